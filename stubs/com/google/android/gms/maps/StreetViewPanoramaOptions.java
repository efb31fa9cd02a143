// Stand-in for Google Play services maps' StreetViewPanoramaOptions (the app builds one and passes it nowhere).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanoramaOptions {

    public StreetViewPanoramaOptions position(LatLng position) {
        return this;
    }
}
