package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Actuaciones, tarjetas de abonado, TOA y supervisiones, como los recorre el técnico contra el
 * servidor de reemplazo.
 */
@RunWith(MobbiTestRunner.class)
public class OrdenesJobsTest {

    private StubServer servidor;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido-ordenes"));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").commit();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putInt("cd_idsap", 151000).putString("regid", "tok").commit();
    }

    @Test
    public void actuacionesDelDiaConSuNotaQueSeEnvia() throws Exception {
        final ActuacionesActivity actuaciones = abrir(ActuacionesActivity.class,
                new Intent(app, ActuacionesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        shadowOf(actuaciones).clickMenuItem(R.id.action_refresh);
        final ViewPager pager = (ViewPager) actuaciones.findViewById(R.id.pager);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() == 2;
            }
        });
        assertEquals("REP", texto(actuaciones, R.id.txtTipo));
        assertEquals("No tiene tono", texto(actuaciones, R.id.txtObservaciones));

        actuaciones.findViewById(R.id.editNota).performClick();
        Dialog nota = ShadowDialog.getLatestDialog();
        ((EditText) nota.findViewById(R.id.editNota)).setText("Cliente ausente");
        nota.findViewById(R.id.btnSave).performClick();
        assertEquals("Cliente ausente", texto(actuaciones, R.id.editNota));

        ejecutar("envio_notas");
        Map<String, String> enviada = ultima("PRODUCCION.dbo.PA_MOBBI_AGREGAR_NOTA_ACTUACIONES");
        assertEquals("Cliente ausente", enviada.get("param.nota"));
        assertEquals("A7001", enviada.get("param.actuacion"));
    }

    // ---------------------------------------------------------------------------------------

    private <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T actividad = Robolectric.buildActivity(clase, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return actividad;
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 30000;
        while (!condicion.call()) {
            assertTrue("tiempo agotado", System.currentTimeMillis() < fin);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Corre acciones de TasaWap como lo hace la sincronización del inicio y espera su fin. */
    private void ejecutar(String... acciones) throws Exception {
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

    private Map<String, String> ultima(String stored) {
        List<Map<String, String>> recibidas = servidor.recibidas();
        for (int i = recibidas.size() - 1; i >= 0; i--) {
            if (stored.equals(recibidas.get(i).get("stored"))) {
                return recibidas.get(i);
            }
        }
        throw new AssertionError("no llegó " + stored);
    }
}
