/*
 * Registers the sync account and its periodic schedule, and requests immediate syncs.
 * CreateSyncAccount builds the account from the username in the "Login" preferences and adds it if
 * it is new. It re-registers the periodic sync once when the stored schedule version is below the
 * current one. After a new registration or a re-registration, or while setup is not yet marked
 * complete, it requests an expedited manual sync through TriggerRefresh.
 */
package com.lordalin.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class SyncUtils {

    public static final String CONTENT_AUTHORITY  = "com.lordalin.mobbiar.auth";
    public static final String ACCOUNT_TYPE = "com.lordalin.mobbiar.auth";
    //PREF_SYNC_VERSION es la version de ejecucion, actualmente en 5.
    private static final String PREF_SETUP_COMPLETE = "setup_complete";
    private static final String PREF_SYNC_VERSION = "SyncUtils.PREF_SYNC_VERSION";

    public static Account CreateSyncAccount(Context context) {
        boolean isNew = false;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean setupComplete = preferences.getBoolean(PREF_SETUP_COMPLETE, false);
        // The value is -1 when nothing has been stored, so an install that never saved a version
        // counts as older than version 5.
        int syncVersion = preferences.getInt(PREF_SYNC_VERSION,-1);
        int syncVersionActual = 5;

        // Create account
        Account newAccount = getAccount(ACCOUNT_TYPE, context);
        // With no username saved under "Login", no account can be built, so nothing is registered
        // and the caller gets null.
        if (newAccount == null) {
            return null;
        }


        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, which sends existing
        // installs to the version check below.
        if (accountManager.addAccountExplicitly(newAccount,null, null)){
            /*
             * If you don't set android:syncable="true" in
             * in your <provider> element in the manifest,
             * then call context.setIsSyncable(account, AUTHORITY, 1)
             * here.
             */
            ContentResolver.setIsSyncable(newAccount, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(newAccount, CONTENT_AUTHORITY, true);
            //cada 1 hs mas un extra aleatorio de hasta 2 hs
            ContentResolver.addPeriodicSync(newAccount, CONTENT_AUTHORITY,
                    new Bundle(), 3600 + randomInRange(0,7200));
            isNew = true;

        }else{
            // Only an account that already has a periodic sync is upgraded; with none listed, the
            // stored version stays unchanged. The break limits the rescheduling to one pass.
            for (PeriodicSync periodicSync : ContentResolver.getPeriodicSyncs(newAccount, CONTENT_AUTHORITY)){
                Log.d("SyncUtils", "Periodo " + periodicSync.period + " " + periodicSync.account);
                if(syncVersion<syncVersionActual) {
                    ContentResolver.removePeriodicSync(newAccount, CONTENT_AUTHORITY, new Bundle());
                    ContentResolver.setIsSyncable(newAccount, CONTENT_AUTHORITY, 1);
                    ContentResolver.setSyncAutomatically(newAccount, CONTENT_AUTHORITY, true);
                    // cada 1 hs mas un extra aleatorio de hasta 2 hs
                    ContentResolver.addPeriodicSync(newAccount, CONTENT_AUTHORITY, new Bundle(), 3600 + randomInRange(0, 7200));
                    // Storing the current version stops later calls from rescheduling again.
                    preferences.edit().putInt(PREF_SYNC_VERSION, syncVersionActual).apply();
                    isNew = true;
                    break;
                }
            }

        }


        // This also runs on the first call even if the account already existed; once
        // setup_complete is stored, later calls stay quiet.
        if(isNew || !setupComplete) {
            TriggerRefresh(context);
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true)
                    .apply();
        }

        return newAccount;

    }

    // Desde Math.random() = 0 hasta 0,99... obtenemos un entero entre min y max inclusive.
    static int randomInRange(int min, int max) {
        // Example: with min 0 and max 7200, Math.random() in [0,1) scales to [0,7201) and
        // truncates to 0..7200, so the sync interval is 3600 to 10800 seconds.
        return (int) ((max - min + 1) * Math.random()) + min;
    }

    public static void TriggerRefresh(Context context) {
        Log.i("SyncUtils", "TriggerRefresh");

        Bundle b = new Bundle();

        // The manual and expedited flags ask the framework to run this sync right away instead of
        // waiting for the periodic schedule.
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // CONTENT_AUTHORITY holds the same string as ACCOUNT_TYPE, so this resolves the same
        // account that CreateSyncAccount registers.
        ContentResolver.requestSync(
                getAccount(CONTENT_AUTHORITY, context),
                CONTENT_AUTHORITY,
                b);

    }

    public static Account getAccount(String type, Context context){
        SharedPreferences prefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);

        String username = prefs.getString("usuario","");

        if(username.isEmpty()){
            return null;
        }
        else{
            return new Account(username, type);
        }
    }
}
