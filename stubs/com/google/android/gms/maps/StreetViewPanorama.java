// Stand-in for Google Play services maps' StreetViewPanorama: no imagery; it stands where it is put and keeps its camera.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.util.Locale;

public final class StreetViewPanorama {

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private StreetViewPanoramaLocation location;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private OnStreetViewPanoramaChangeListener alCambiar;

    /** Stands at the point and tells the change listener on the main thread. */
    public void setPosition(LatLng position) {
        location = new StreetViewPanoramaLocation(position,
                String.format(Locale.US, "%.6f,%.6f", position.latitude, position.longitude));
        final StreetViewPanoramaLocation nueva = location;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (alCambiar != null) {
                    alCambiar.onStreetViewPanoramaChange(nueva);
                }
            }
        });
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    /** Turns at once: the stand-in has no animation. */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        alCambiar = listener;
    }
}
