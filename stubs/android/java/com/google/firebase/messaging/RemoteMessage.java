// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served here).
// A host or test delivers a message by passing new RemoteMessage(data) to the service's onMessageReceived.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
