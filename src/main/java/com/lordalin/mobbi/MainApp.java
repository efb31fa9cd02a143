/*
 * Tracks, through activity lifecycle callbacks registered in onCreate, whether a ToaActivity2 or a
 * PruebasActivity is on screen, and builds the shared analytics Tracker on first request. Each
 * flag turns true on resume and false on stop, and both are static so other classes can read them
 * without the Application instance.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;
import com.lordalin.model.ToaElement;

import java.util.List;

public class MainApp extends Application implements Application.ActivityLifecycleCallbacks {

    public static List<ToaElement> elementosToa;
    /**
     * Read through isInterestingActivityVisible; pruebasVisible, its counterpart for
     * PruebasActivity, is public instead.
     */
    private static boolean interestingActivityVisible =false;
    public static boolean pruebasVisible = false;

    public static boolean isInterestingActivityVisible(){

        return interestingActivityVisible;
    }
    private Tracker tracker;

    @Override
    public void onCreate() {

        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on resume but cleared only on stop, so a flag stays true while its activity is
        // paused yet still partly visible, for example behind a dialog.
        if (activity instanceof ToaActivity2){
            interestingActivityVisible = true;
        } else if (activity instanceof PruebasActivity){
            Log.i("MainApp", "PruebasActivity resumed");
            pruebasVisible = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof ToaActivity2){
            interestingActivityVisible = false;
        } else if (activity instanceof PruebasActivity){
            pruebasVisible = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized so concurrent first callers build only one Tracker from the
        // local_mobbi_tracker configuration; later calls return that same instance.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.local_mobbi_tracker);
        }
        return tracker;
    }

}
