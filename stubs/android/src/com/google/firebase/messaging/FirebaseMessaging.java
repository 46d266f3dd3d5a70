// Stand-in for Firebase Cloud Messaging (its servers can't be reached from here): getToken()
// answers with a registration token made on the device, from a random UUID, once per process;
// no push message is ever received. Not the real library.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** A task completed with this process's token (the same on every call). */
    public Task<String> getToken() {
        String value;
        synchronized (this) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "")
                        + ":" + UUID.randomUUID().toString().replace("-", "");
            }
            value = token;
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(value);
        return source.getTask();
    }
}
