// Stand-in for Google Play services' FusedLocationProviderClient: the last position comes from the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public final class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The newest last known fix of the GPS and network providers, or null. */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location ultima = null;
        for (String proveedor : FusedLocationProviderApi.proveedores(manager)) {
            Location l = manager.getLastKnownLocation(proveedor);
            if (l != null && (ultima == null || l.getTime() > ultima.getTime())) {
                ultima = l;
            }
        }
        return new Task<>(ultima);
    }
}
