// Stand-in for Google Play services' FusedLocationProviderApi: hands on to the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** Listens to the device's GPS and network providers until the client disconnects. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener puente = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        for (String proveedor : proveedores(manager)) {
            manager.requestLocationUpdates(proveedor, 0L, 0f, puente, Looper.getMainLooper());
        }
        client.alDesconectar(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(puente);
            }
        });
    }

    static List<String> proveedores(LocationManager manager) {
        List<String> lista = new ArrayList<>();
        List<String> existentes = manager.getAllProviders();
        if (existentes.contains(LocationManager.GPS_PROVIDER)) {
            lista.add(LocationManager.GPS_PROVIDER);
        }
        if (existentes.contains(LocationManager.NETWORK_PROVIDER)) {
            lista.add(LocationManager.NETWORK_PROVIDER);
        }
        return lista;
    }
}
