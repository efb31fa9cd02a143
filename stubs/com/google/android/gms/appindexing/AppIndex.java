// Stand-in for Google Play services' AppIndex: the API a GoogleApiClient is built with (nothing is indexed).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}
