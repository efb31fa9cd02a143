package com.lordalin.common;

import android.content.Context;

import com.lordalin.mobbi.MapasActivity;

public class PlayServicesUtils {

    /**
     * Si Google Play Services esta disponible, con la misma comprobacion de MapasActivity.
     */
    public static boolean checkGooglePlaySevices(Context context) {
        return MapasActivity.checkPlayServices(context);
    }
}
