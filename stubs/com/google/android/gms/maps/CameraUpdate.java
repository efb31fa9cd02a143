// Stand-in for Google Play services maps' CameraUpdate: a change a map applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition posicion;
    private final LatLng destino;

    CameraUpdate(CameraPosition posicion, LatLng destino) {
        this.posicion = posicion;
        this.destino = destino;
    }

    CameraPosition aplicar(CameraPosition actual) {
        if (posicion != null) {
            return posicion;
        }
        return new CameraPosition(destino, actual.zoom, actual.tilt, actual.bearing);
    }
}
