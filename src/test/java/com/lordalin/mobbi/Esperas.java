package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.lordalin.common.ActividadesMain;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.SQLiteST;
import com.lordalin.mobbiar.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Ayudas que comparten las pruebas de los trabajos: esperas acotadas, sincronización, módulos del inicio y base nueva. */
public final class Esperas {

    private Esperas() {
    }

    /** Corre la acción en el hilo principal con el nombre que tiene en el teléfono, "main". */
    public static void comoEnElTelefono(Runnable accion) {
        String hilo = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
        try {
            accion.run();
        } finally {
            Thread.currentThread().setName(hilo);
        }
    }

    /** Corre el hilo principal hasta que se cumpla la condición; falla pasados 30 s. */
    public static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 30000;
        while (!condicion.call()) {
            assertTrue("tiempo agotado", System.currentTimeMillis() < fin);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Corre el hilo principal y las tareas hasta que se cumpla la condición (máximo 30 s); dice si se cumplió. */
    static boolean seCumple(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condicion.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Corre acciones de TasaWap como lo hace la sincronización del inicio y espera su fin. */
    static void ejecutar(Context app, String... acciones) throws Exception {
        final boolean[] fin = new boolean[1];
        TasaWap tarea = new TasaWap(app, acciones);
        tarea.setOnEventListener(new TasaWap.OnUpdateTransaction() {
            public void start(String... a) {
            }

            public void update(String... a) {
            }

            public void finish(String... a) {
                fin[0] = true;
            }
        });
        tarea.execute();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return fin[0];
            }
        });
    }

    /** Abre el módulo desde su mosaico en el inicio, como el técnico. */
    static Intent abrirDesdeInicio(Application app, Class<? extends Activity> modulo) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grilla = (GridView) home.findViewById(R.id.grid);
        for (int i = 0; i < grilla.getAdapter().getCount(); i++) {
            if (((ActividadesMain) grilla.getAdapter().getItem(i)).getClase() == modulo) {
                grilla.performItemClick(null, i, i);
                Intent intent = shadowOf(app).getNextStartedActivity();
                assertEquals(modulo.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        throw new AssertionError("sin mosaico " + modulo);
    }

    /** SQLiteST guarda una sola base por proceso: cada prueba (y la clase siguiente) parte de una vacía. */
    static void baseNueva() throws Exception {
        Field unica = SQLiteST.class.getDeclaredField("instance");
        unica.setAccessible(true);
        SQLiteST base = (SQLiteST) unica.get(null);
        if (base != null) {
            base.close();
        }
        unica.set(null, null);
    }
}
