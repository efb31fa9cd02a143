/*
 * Reacts to a refreshed Instance ID token by logging the event and starting
 * RegistrationIntentService, so registration runs again whenever the token changes; the class
 * holds no state.
 */
package com.lordalin.conexion;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    private final String logTag = "IDListenerService";
    /**
     * Called when the InstanceID token is updated; restarts the registration.
     */
    @Override
    public void onTokenRefresh() {
        Log.i(logTag, "onTokenRefresh");

        startRegistrationService();
    }

    /**
     * Starts {@link RegistrationIntentService}.
     */
    private void startRegistrationService() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
