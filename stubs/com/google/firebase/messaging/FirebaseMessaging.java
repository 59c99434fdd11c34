// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no Firebase project or Google services
// are reachable here, so getToken never succeeds; it delivers no messages.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Works with no FirebaseApp here; Firebase's getInstance throws IllegalStateException until
     * the default app is initialized.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new Task<>(null);
    }

    public Task<Void> deleteToken() {
        return new Task<>(null);
    }
}
