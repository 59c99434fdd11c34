// Stand-in for Play services' task listener (used by the FCM stand-in).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
