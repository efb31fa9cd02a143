package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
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
 * Certificación de CTO, ONT, mapas de elementos de red y tags NFC, como los recorre el técnico
 * contra el servidor de reemplazo.
 */
@RunWith(MobbiTestRunner.class)
public class CtoJobsTest {

    private StubServer servidor;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido-cto"));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").commit();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putInt("cd_idsap", 151000).putString("regid", "tok").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void ontSeAgregaConElSerialEscaneadoYLuegoSeVerifica() throws Exception {
        final OntActivity ont = abrir(OntActivity.class, new Intent(app, OntActivity.class));

        shadowOf(ont).clickMenuItem(R.id.action_add);
        escaneo(ont, "48575443-ABCD1234");
        Dialog alta = ShadowDialog.getLatestDialog();
        assertEquals("48575443ABCD1234", ((EditText) alta.findViewById(R.id.etSerie)).getText().toString());
        ((EditText) alta.findViewById(R.id.etAni)).setText("1145551234");
        alta.findViewById(R.id.btnAgregar).performClick();
        esperarTexto(ont, R.id.txtSerie, "48575443ABCD1234");
        assertEquals("ONT 48575443ABCD1234 asociada a la línea 1145551234", texto(ont, R.id.txtResultado));
        Map<String, String> pedido = ultimaPrueba("ONT_ADD");
        assertEquals("1145551234", pedido.get("ani"));
        assertEquals("48575443ABCD1234", pedido.get("extra"));

        shadowOf(ont).clickMenuItem(R.id.action_ver);
        escaneo(ont, "48575443-FFFF0001");
        Dialog ver = ShadowDialog.getLatestDialog();
        ver.findViewById(R.id.btnVerificar).performClick();
        esperarTexto(ont, R.id.txtSerie, "48575443FFFF0001");
        assertEquals("48575443FFFF0001", ultimaPrueba("ONT_VER").get("ani"));
    }

    // ---------------------------------------------------------------------------------------

    /** El lector de códigos (zxing) devuelve lo leído a la pantalla que lo abrió. */
    private void escaneo(Activity pantalla, String leido) {
        Intent lector = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", lector.getAction());
        Intent resultado = new Intent().putExtra("SCAN_RESULT", leido).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        shadowOf(pantalla).receiveResult(lector, Activity.RESULT_OK, resultado);
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T actividad = Robolectric.buildActivity(clase, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return actividad;
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private static void esperarTexto(final Activity actividad, final int id, final String valor) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                TextView v = (TextView) actividad.findViewById(id);
                return v != null && valor.equals(v.getText().toString());
            }
        });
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

    private Map<String, String> ultimaPrueba(String tipo) {
        List<Map<String, String>> recibidas = servidor.recibidas();
        for (int i = recibidas.size() - 1; i >= 0; i--) {
            if (tipo.equals(recibidas.get(i).get("tipo"))) {
                return recibidas.get(i);
            }
        }
        throw new AssertionError("no llegó " + tipo);
    }
}
