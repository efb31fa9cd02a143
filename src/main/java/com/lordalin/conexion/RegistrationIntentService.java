/*
 * Runs on the IntentService worker thread: gets a GCM registration token from InstanceID for the
 * sender id in resources, hands it to sendTokenToServer, then updates topic subscriptions and
 * stores the outcome in the "Inicio" preferences. Topic changes come from two string sets in those
 * preferences: the global BROADCAST topic and every added topic are subscribed, and every deleted
 * topic is unsubscribed. Only the deleted set is cleared afterwards, so added topics are
 * subscribed again on each run.
 */
package com.lordalin.conexion;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lordalin.mobbiar.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * The value is the same string as the preference key written in onHandleIntent.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            // A blocking network call; an IOException here skips subscription and both success
            // writes.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);

            sendTokenToServer(token);

            // Runs before the flags are saved, so a subscription failure also leads to
            // sentTokenToServer being stored as false.
            subscribeTopics(token);

            // Guardamos si el token quedó registrado y el propio token.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            sharedPreferences.edit().putString("regid", token).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // The failure path writes no "regid", so any earlier stored token stays.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    /**
     * Envío del token al servidor; sin implementación.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {
    }

    private void subscribeTopics(String token) throws IOException {
        SharedPreferences sharedPreferences = getSharedPreferences("Inicio", MODE_PRIVATE);
//        Todos los tópicos agregados

        Set<String> stringSet = sharedPreferences.getStringSet("set_topics_add", new HashSet<String>());
        Iterator<String> stringIteratorAdd = stringSet.iterator();

//        Todos los tópicos eliminados
        Set<String> stringSetDel = sharedPreferences.getStringSet("set_topics_del", new HashSet<String>());
        Iterator<String> stringIteratorDel = stringSetDel.iterator();

        String topic;
        GcmPubSub pubSub;
        pubSub = GcmPubSub.getInstance(this);
        /**
         * Topico global de BROADCAST
         */
        pubSub.subscribe(token, "/topics/BROADCAST", null);
        while (stringIteratorAdd.hasNext()) {
            topic = stringIteratorAdd.next();
            // Stored names may carry "#", which is stripped before prefixing, e.g. "#news" becomes
            // "/topics/news".
            pubSub.subscribe(token, "/topics/" + topic.replace("#", ""), null);
            Log.i(TAG, "Subscribing to topic: " + topic);
        }

        // Unsubscribing happens after all subscriptions, so a topic found in both sets ends up
        // unsubscribed.
        while (stringIteratorDel.hasNext()) {
            topic = stringIteratorDel.next();
            pubSub.unsubscribe(token, "/topics/" + topic.replace("#", ""));
            Log.i(TAG, "Unsubscribing to topic: " + topic);
        }

//        Eliminamos los tópicos dados de baja
        sharedPreferences.edit().remove("set_topics_del").apply();

    }
}
