// Stand-in for the host's sync-status service, which Robolectric's ContentResolver lacks.
package com.lordalin;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Estado de sincronización de la cuenta: los observadores quedan registrados hasta que se quitan;
 * no hay sincronizaciones pendientes, porque el host no corre el adaptador por su cuenta.
 */
@Implements(ContentResolver.class)
public class ShadowEstadoSync extends ShadowContentResolver {

    private static final List<SyncStatusObserver> observadores = new ArrayList<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        synchronized (observadores) {
            observadores.add(callback);
        }
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        synchronized (observadores) {
            observadores.remove(handle);
        }
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return false;
    }
}
