package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
import com.lordalin.mobbiar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Pruebas de línea (PDLA, ADSL, ASSIA, ONT) por IP contra el servidor de reemplazo y por SMS, como
 * las hace el técnico desde la lista de pruebas.
 */
@RunWith(MobbiTestRunner.class)
public class PruebasJobsTest {

    private StubServer servidor;
    private Application app;
    private final List<ActivityController<?>> abiertas = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido-pruebas"));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").commit();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putInt("cd_idsap", 151000).putString("regid", "tok").commit();
    }

    /** Cierra las pantallas: sus receptores de resultados no deben quedar para la prueba siguiente. */
    @After
    public void tearDown() {
        for (ActivityController<?> controlador : abiertas) {
            controlador.pause().stop().destroy();
        }
    }

    @Test
    public void pruebaPdlaPorIpDesdeLaLista() throws Exception {
        PruebasListaActivity lista = abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class));
        Intent intent = nuevaPrueba(lista, "1143211234", "", true);
        assertEquals(PruebasActivity.class.getName(), intent.getComponent().getClassName());

        final PruebasActivity pruebas = abrir(PruebasActivity.class, intent);
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        esperarVista(pruebas, R.id.txtEstado);
        Map<String, String> pedida = ultima("pruebas.aspx");
        assertEquals("IPDLA", pedida.get("tipo"));
        assertEquals("1143211234", pedida.get("ani"));
        assertEquals("Línea en buen estado", texto(pruebas, R.id.txtEstado));
        assertEquals("OK", texto(pruebas, R.id.txtDiagnostico));
        assertEquals("1250 mts", texto(pruebas, R.id.txtLargo));
    }

    @Test
    public void pruebaAdslYAssiaVerificarYOptimizar() throws Exception {
        PruebasListaActivity lista = abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class));
        final PruebasActivity pruebas = abrir(PruebasActivity.class, nuevaPrueba(lista, "1143211234", "1143219999", true));
        final TabLayout pestanas = (TabLayout) pruebas.findViewById(R.id.tab_layout);

        pestanas.getTabAt(1).select();
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        esperarVista(pruebas, R.id.txtVelSincDown);
        assertEquals("SPEEDY", ultima("pruebas.aspx").get("tipo"));
        assertEquals("1143219999", ultima("pruebas.aspx").get("ani"));
        assertEquals("3M", texto(pruebas, R.id.txtPerfil));
        assertEquals("3072 Kbps", texto(pruebas, R.id.txtVelSincDown));

        pestanas.getTabAt(2).select();
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        esperarVista(pruebas, R.id.btnOptimizarAssia);
        assertEquals("ASSIA_OPTIMIZA_CHECK", ultima("pruebas.aspx").get("tipo"));
        assertEquals("Optimizada", texto(pruebas, R.id.txtEstado));
        assertEquals("3M_ESTABLE", texto(pruebas, R.id.txtPerfil));

        final int antes = servidor.recibidas().size();
        pruebas.findViewById(R.id.btnOptimizarAssia).performClick();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return pruebas.findViewById(R.id.txtMensaje) != null
                        && texto(pruebas, R.id.txtMensaje).startsWith("Optimización iniciada");
            }
        });
        assertEquals("ASSIA_OPTIMIZA_DO", ultima("pruebas.aspx").get("tipo"));
        assertEquals("Optimización iniciada para 1143219999", texto(pruebas, R.id.txtMensaje));
        assertTrue(servidor.recibidas().size() > antes);

        // una nueva verificación antes de los 90 s se frena
        final int despues = servidor.recibidas().size();
        pruebas.findViewById(R.id.btnVerificar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(despues, servidor.recibidas().size());
    }

    @Test
    public void pruebaOntDeUnaLineaDeFibra() throws Exception {
        PruebasListaActivity lista = abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class));
        PruebasActivity pruebas = abrir(PruebasActivity.class, nuevaPrueba(lista, "1145551234", "", false));
        assertEquals("FTTH", ((TabLayout) pruebas.findViewById(R.id.tab_layout)).getTabAt(0).getText());

        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        esperarVista(pruebas, R.id.txtSincro);
        assertEquals("ONT_PRUEBA", ultima("pruebas.aspx").get("tipo"));
        assertEquals("1145551234", ultima("pruebas.aspx").get("ani"));
        assertEquals("normal", texto(pruebas, R.id.txtStatus));
        assertEquals("-19.50", texto(pruebas, R.id.txtPotenciaRx));
        assertEquals("OLT-NORTE-01", texto(pruebas, R.id.txtNombreRed));
    }

    // ---------------------------------------------------------------------------------------

    /** Agrega una línea desde el botón flotante de la lista y devuelve la pantalla que abre. */
    private Intent nuevaPrueba(PruebasListaActivity lista, String pdla, String pdr, boolean cobre) {
        lista.findViewById(R.id.fab).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.etPdla)).setText(pdla);
        ((EditText) dialogo.findViewById(R.id.etPdr)).setText(pdr);
        ((RadioButton) dialogo.findViewById(cobre ? R.id.rbCobre : R.id.rbFibra)).setChecked(true);
        dialogo.findViewById(R.id.btnAgregar).performClick();
        return shadowOf(lista).getNextStartedActivity();
    }

    private static void esperarVista(final Activity actividad, final int id) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return actividad.findViewById(id) != null;
            }
        });
    }

    private <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> controlador = Robolectric.buildActivity(clase, intent).setup();
        abiertas.add(controlador);
        T actividad = controlador.get();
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

    /** Última petición recibida cuya ruta termina así (o cuyo stored es ese). */
    private Map<String, String> ultima(String rutaOStored) {
        List<Map<String, String>> recibidas = servidor.recibidas();
        for (int i = recibidas.size() - 1; i >= 0; i--) {
            Map<String, String> r = recibidas.get(i);
            if (rutaOStored.equals(r.get("stored")) || String.valueOf(r.get("_ruta")).toLowerCase().endsWith(rutaOStored)) {
                return r;
            }
        }
        throw new AssertionError("no llegó " + rutaOStored);
    }
}
