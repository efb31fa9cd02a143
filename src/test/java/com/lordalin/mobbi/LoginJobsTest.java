package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
import com.lordalin.common.ActividadesMain;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Primer arranque, ingreso y pantalla de inicio, como los recorre el técnico.
 */
@RunWith(MobbiTestRunner.class)
public class LoginJobsTest {

    private Application app;
    private StubServer servidor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Corre el hilo principal y las tareas hasta que la app abra otra pantalla (máximo 30 s). */
    private Intent esperarPantalla() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent siguiente = shadowOf(app).getNextStartedActivity();
            if (siguiente != null) {
                return siguiente;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static java.util.List<Class> modulos(Activity home) {
        ListAdapter grilla = ((GridView) home.findViewById(R.id.grid)).getAdapter();
        java.util.List<Class> clases = new java.util.ArrayList<>();
        for (int i = 0; i < grilla.getCount(); i++) {
            clases.add(((ActividadesMain) grilla.getItem(i)).getClase());
        }
        return clases;
    }

    /** Sesión de un usuario ya ingresado (lo que deja el ingreso), con los módulos que habilitó el servidor. */
    private void sesion(String... modulos) {
        SharedPreferences.Editor inicio = app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putBoolean("PRIVACY", true).putInt("cd_idsap", 41234).putString("cd_nro_doc", "20123456")
                .putString("tx_empleado_informal", "Juan Pérez").putString("tx_funcion", "TECNICO")
                .putLong("last_milis", System.currentTimeMillis());
        for (String fl : new String[]{"fl_actuaciones", "fl_nius", "fl_documentos", "fl_incentivo", "fl_camara",
                "fl_encuestas", "fl_indicadores", "fl_tarjeta", "fl_elementos", "fl_equipo", "fl_cnc", "fl_toa",
                "fl_credenciales", "fl_horas_extras", "fl_ajuste_stock"}) {
            inicio.putInt(fl, 0);
        }
        for (String fl : modulos) {
            inicio.putInt(fl, 1);
        }
        inicio.apply();
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").apply();
    }

    /** La pantalla de ingreso como la abre la app tras aceptar la política. */
    private LoginActivity abrirIngreso() {
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit().putBoolean("PRIVACY", true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void ingresar(LoginActivity login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.txtUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(clave);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void primerArranqueLlevaALaPoliticaYLuegoAlIngreso() {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, lanzador).setup();
        Intent privacidad = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacidad.getComponent().getClassName());

        PrivacyActivity politica = Robolectric.buildActivity(PrivacyActivity.class, privacidad).setup().get();
        politica.findViewById(R.id.btnAceptar).performClick();
        Intent ingreso = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), ingreso.getComponent().getClassName());
        assertTrue(app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).getBoolean("PRIVACY", false));
    }

    @Test
    public void ingresoDeUnUsuarioNuevoLlegaAlInicioConSusModulos() throws Exception {
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        dao.insertTwit(new String[]{"1", "de otro usuario", "", "", "", "", "2026-01-01 00:00:00", "2099-01-01 00:00:00"});
        dao.close();

        ingresar(abrirIngreso(), "jperez", "Mobbi2026");
        Intent inicio = esperarPantalla();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());

        Map<String, String> login = servidor.recibidas().get(0);
        assertEquals("jperez", login.get("user"));
        assertTrue(login.get("_ruta").endsWith("views/login.aspx"));
        dao = new DaoSqliteSt(app);
        dao.openw();
        assertEquals(0, dao.getCantTwitsNoRead());
        dao.close();
        assertTrue(new File(app.getFilesDir(), "20123456.jpg").exists());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
        assertEquals("Juan Pérez", ((TextView) home.findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("TECNICO", ((TextView) home.findViewById(R.id.txtFuncion)).getText().toString());
        // Pruebas is off unless the server enables it (fl_pruebas)
        assertTrue(modulos(home).contains(PruebasListaActivity.class));
    }

    @Test
    public void ingresoRechazaUsuarioVacioClaveCortaYSinConexion() {
        LoginActivity login = abrirIngreso();
        ingresar(login, "", "Mobbi2026");
        assertEquals(login.getString(R.string.error_campo_requerido), error(login, R.id.txtUsuario));
        ingresar(login, "jperez", "corta");
        assertEquals(login.getString(R.string.error_contra_requisito), error(login, R.id.password));
        assertEquals(null, error(login, R.id.txtUsuario));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ingresar(login, "jperez", "Mobbi2026");
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        assertTrue(servidor.recibidas().isEmpty());
    }

    @Test
    public void claveIncorrectaVuelveAlIngresoAvisando() throws Exception {
        ingresar(abrirIngreso(), "jperez", "Otra2026x");
        Intent otra = esperarPantalla();
        assertEquals(LoginActivity.class.getName(), otra.getComponent().getClassName());
        assertTrue(otra.getBooleanExtra(LoginActivity.ERROR401, false));
        assertEquals("Verifique su Usuario y Contraseña", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).getInt("cd_idsap", 0));
    }

    @Test
    public void inicioMuestraLosModulosConSusNoLeidosYElMenuLateralLosOculta() {
        sesion("fl_nius", "fl_encuestas", "fl_preventivo");
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        dao.insertTwit(new String[]{"7", "Corte programado", "", "Jefe", "", "", "2026-12-15 08:00:00", "2099-12-31 00:00:00"});
        dao.insertTwit(new String[]{"8", "Reunion a las 9", "", "Jefe", "", "", "2026-12-15 08:05:00", "2099-12-31 00:00:00"});
        dao.close();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grilla = (GridView) home.findViewById(R.id.grid);
        assertEquals(java.util.Arrays.asList(MensajesActivity.class, QuizActivity.class, PreventivoActivity.class), modulos(home));
        assertEquals(2, ((ActividadesMain) grilla.getAdapter().getItem(0)).getCantidad());

        grilla.performItemClick(null, 1, 1);
        assertEquals(QuizActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // el menú lateral apaga Mensajes: desaparece de la grilla y queda así al volver a abrir
        ListView lateral = (ListView) home.findViewById(R.id.left_drawer);
        ListAdapter menu = ((HeaderViewListAdapter) lateral.getAdapter()).getWrappedAdapter();
        assertEquals(3, menu.getCount());
        View fila = menu.getView(0, null, lateral);
        assertEquals("2", ((TextView) fila.findViewById(R.id.btnListCantidad)).getText().toString());
        fila.findViewById(R.id.rbLista).performClick();
        assertEquals(java.util.Arrays.asList(QuizActivity.class, PreventivoActivity.class), modulos(home));

        MainActivity otraVez = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(java.util.Arrays.asList(QuizActivity.class, PreventivoActivity.class), modulos(otraVez));
    }
}
