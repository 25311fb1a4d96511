/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId, which needs a Firebase configuration
 * to reach its server: an id made on this device, and no push token.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String id;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    /** No token: there is no messaging server to register with. */
    public String getToken() {
        return null;
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = null;
    }
}
