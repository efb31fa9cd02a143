package com.lordalin.conexion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/**
 * Recibe las posiciones difundidas con la accion com.lordalin.mobbi.ACTION_LOCATION_CHANGED y
 * las entrega a onLocationChanged.
 */
public abstract class LocationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location != null) {
            onLocationChanged(context, location);
        }
    }

    public abstract void onLocationChanged(Context context, Location location);
}
