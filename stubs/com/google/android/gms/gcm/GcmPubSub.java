// Stand-in for Google Play services' GcmPubSub: keeps the topics the app's token is subscribed to.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GcmPubSub {

    private static GcmPubSub instancia;
    private final Set<String> topicos = new HashSet<>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instancia == null) {
            instancia = new GcmPubSub();
        }
        return instancia;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        topicos.add(topic);
    }

    public synchronized void unsubscribe(String registrationToken, String topic) throws IOException {
        topicos.remove(topic);
    }

    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new HashSet<>(topicos));
    }
}
