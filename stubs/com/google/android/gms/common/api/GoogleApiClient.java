// Stand-in for Google Play services' GoogleApiClient: connect() reports onConnected on the main thread; disconnect() drops what was registered through it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Kept for the app's calls: the stand-in services never fail to connect. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> alDesconectar = new ArrayList<>();
    private boolean conectando;
    private boolean conectado;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        if (conectando || conectado) {
            return;
        }
        conectando = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!conectando) {
                    return;
                }
                conectando = false;
                conectado = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        conectando = false;
        conectado = false;
        for (Runnable r : alDesconectar) {
            r.run();
        }
        alDesconectar.clear();
    }

    public boolean isConnected() {
        return conectado;
    }

    public boolean isConnecting() {
        return conectando;
    }

    /** For the stand-in services: the context the client was built with. */
    public Context getContext() {
        return context;
    }

    /** For the stand-in services: work to undo on disconnect (e.g. location updates). */
    public void alDesconectar(Runnable deshacer) {
        alDesconectar.add(deshacer);
    }
}
