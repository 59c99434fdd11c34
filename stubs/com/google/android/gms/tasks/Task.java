// Stand-in for Play services' Task: an already finished result (used by the FCM stand-in).
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        // A null result counts as failure here, unlike Play services, where a successful
        // Task<Void> still has a null result.
        return result != null;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
