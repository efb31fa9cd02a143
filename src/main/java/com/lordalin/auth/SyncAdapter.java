/*
 * Runs the background sync by clock hour. In the morning and evening windows it starts a module
 * refresh through TasaWap. During the day it asks MobbiWSService to fetch the day's actuaciones
 * for the stored user. Whether it acts depends only on the current hour and the "Inicio"
 * preferences.
 */
package com.lordalin.auth;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.lordalin.common.Data;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.conexion.TasaWap;

import java.util.Calendar;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    ContentResolver contentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Log.d("SyncAdapter", "SyncAdapter>>Constructor");
        contentResolver = context.getContentResolver();
    }

    @TargetApi(11)
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        contentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        Log.d("SyncAdapter", "onPerformSync:" + authority);

        // HOUR_OF_DAY is 0 to 23 in local time, so each inclusive range covers whole hours: 7..8
        // means 07:00 to 08:59.
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Refresco los modulos de 7 a 8 hs y de 18 a 19 hs
        if((hora >= 7 && hora <= 8)||(hora >= 18 && hora <= 19)){
            new TasaWap(getContext(), Data.MODULOS_REFRESH).execute();
        }

        // Example: at 18:30 hora is 18, so both the module refresh and the actuaciones request
        // run; at 20:00 neither runs.
        if(hora >= 7 && hora <= 19) {

            // Obtengo las actuaciones del dia
            SharedPreferences PrefsInicio = getContext().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
            String usuario_toa = PrefsInicio.getString("cd_usuario_toa", "");

            // A missing flag counts as 1, so the request is sent unless another value was stored;
            // an empty cd_usuario_toa skips it.
            int fl_actuaciones = PrefsInicio.getInt("fl_actuaciones", 1);

            if (!usuario_toa.isEmpty() && fl_actuaciones==1){
                MobbiWSService.startAction(getContext(), "com.lordalin.conexion.action.ACTION_GET_ACTUACIONES_POR_USUARIO", usuario_toa);
            }
        }
    }
}
