/*
 * Stand-in for a cloud message (an outside service; the served builds are AndroidX ones): the
 * data map a server sent to this device.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
