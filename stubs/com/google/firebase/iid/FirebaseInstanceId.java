/*
 * Stand-in for the cloud messaging instance id (an outside service; the served builds are
 * AndroidX ones). Gives this app process one token, the address the stand-in server
 * (com.alvinix.standin.StandInServer) keeps this device's messages under.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
