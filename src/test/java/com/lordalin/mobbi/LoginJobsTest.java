package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
import com.lordalin.common.ActividadesMain;
import com.lordalin.common.MD5;
import com.lordalin.conexion.MiHttpClient;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.datos.SQLiteST;
import com.lordalin.mobbiar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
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
        // cada prueba es un proceso nuevo de la app: sin la base ni el cliente http de la anterior
        for (Field estatico : new Field[]{SQLiteST.class.getDeclaredField("instance"), MainActivity.class.getDeclaredField("dao")}) {
            estatico.setAccessible(true);
            estatico.set(null, null);
        }
        MiHttpClient.nullificar();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // los sonidos de la app (res/raw) se pueden reproducir
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Las tareas que la prueba dejó corriendo (una sincronización) terminan antes de la siguiente. */
    @After
    public void tearDown() throws Exception {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 600 && tareas.getActiveCount() > 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /** El servidor de reemplazo, solo en las pruebas que hablan con él. */
    private StubServer servidor() throws Exception {
        if (servidor == null) {
            servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido"));
        }
        return servidor;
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

    private static List<Class> modulos(Activity home) {
        ListAdapter grilla = ((GridView) home.findViewById(R.id.grid)).getAdapter();
        List<Class> clases = new ArrayList<>();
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
        servidor();
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        dao.insertTwit(new String[]{"1", "de otro usuario", "", "", "", "", "2026-01-01 00:00:00", "2099-01-01 00:00:00"});
        dao.close();

        LoginActivity ingreso = abrirIngreso();
        ingreso.findViewById(R.id.rbCsrta).performClick();
        ingresar(ingreso, "jperez", "Mobbi2026");
        Intent inicio = esperarPantalla();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());

        Map<String, String> login = servidor.recibidas().get(0);
        assertEquals("jperez", login.get("user"));
        assertEquals("CSRTA", login.get("domain"));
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
    }

    @Test
    public void claveIncorrectaVuelveAlIngresoAvisando() throws Exception {
        servidor();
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
        assertEquals(Arrays.asList(MensajesActivity.class, QuizActivity.class, PreventivoActivity.class), modulos(home));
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
        assertEquals(Arrays.asList(QuizActivity.class, PreventivoActivity.class), modulos(home));

        MainActivity otraVez = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(QuizActivity.class, PreventivoActivity.class), modulos(otraVez));
    }

    @Test
    public void sincronizarTraeLosModulosDelServidorYActualizaLaGrilla() throws Exception {
        servidor();
        sesion("fl_nius");
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putLong("last_milis", System.currentTimeMillis() - 6 * 60 * 1000).apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(MensajesActivity.class), modulos(home));

        shadowOf(home).clickMenuItem(R.id.action_sync);
        for (int i = 0; i < 300 && !modulos(home).contains(PruebasListaActivity.class); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(modulos(home).contains(PruebasListaActivity.class));
        assertEquals(2, ((ActividadesMain) ((GridView) home.findViewById(R.id.grid)).getAdapter().getItem(1)).getCantidad());
        // el menú lateral también muestra los módulos nuevos
        ListAdapter menu = ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.left_drawer)).getAdapter()).getWrappedAdapter();
        MainActivity.MenuItemData ultimo = (MainActivity.MenuItemData) menu.getItem(menu.getCount() - 1);
        assertEquals(R.drawable.pruebas_states, ultimo.iconRes);
        Set<String> pedidos = new HashSet<>();
        for (Map<String, String> p : servidor.recibidas()) {
            pedidos.add(p.get("stored"));
        }
        assertTrue(pedidos.toString(), pedidos.containsAll(Arrays.asList("SHARED.dbo.PA_MOBBI_STARTUP_V2",
                "SHARED.dbo.PA_MOBBI_TWEETS", "SHARED.dbo.PA_MOBBI_DOCS_DOCUMENTOS", "SHARED.dbo.PA_MOBBI_UENC_PREGUNTAS")));
    }

    @Test
    public void renovarLaClaveDesdeElAvisoDeVencimiento() throws Exception {
        servidor();
        sesion();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putInt("tx_dias_restantes", 5).putString("tx_ultimo_cambio", "01/10/2026").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog aviso = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(aviso).getMessage().toString().contains("Le quedan 5 días"));
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RenovarContraActivity.class.getName(), intent.getComponent().getClassName());

        RenovarContraActivity renovar = Robolectric.buildActivity(RenovarContraActivity.class, intent).setup().get();
        renovar("Mobbi2026", "corta", "corta", renovar);
        assertEquals(renovar.getString(R.string.error_contra_requisito), error(renovar, R.id.passNuevo1));
        renovar("Mobbi2026", "Nueva2027", "Nueva2028", renovar);
        assertEquals(renovar.getString(R.string.error_contra_iguales), error(renovar, R.id.passNuevo2));
        renovar("Otra2026x", "Nueva2027", "Nueva2027", renovar);
        assertEquals(renovar.getString(R.string.error_incorrect_password), error(renovar, R.id.password));
        assertTrue(servidor.recibidas().isEmpty());
        // si el servidor ya no acepta la clave guardada, su 401 lleva de vuelta al ingreso
        servidor.usuario("jperez", "Cambiada2026");
        renovar("Mobbi2026", "Nueva2027", "Nueva2027", renovar);
        Intent ingreso = esperarPantalla();
        assertEquals(LoginActivity.class.getName(), ingreso.getComponent().getClassName());
        assertTrue(ingreso.getBooleanExtra("error401", false));
        servidor.usuario("jperez", "Mobbi2026");

        renovar("Mobbi2026", "Nueva2027", "Nueva2027", renovar);
        Intent vuelta = esperarPantalla();
        assertEquals(MainActivity.class.getName(), vuelta.getComponent().getClassName());
        assertEquals("Renovación exitosa!", ShadowToast.getTextOfLatestToast());
        Map<String, String> pedido = servidor.recibidas().get(0);
        assertTrue(pedido.get("_ruta").endsWith("views/renew.aspx"));
        assertEquals("Nueva2027", pedido.get("newpwd"));
        assertEquals("Nueva2027", app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("contrasena", ""));
        assertEquals(90, app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).getInt("tx_dias_restantes", 0));
    }

    private static void renovar(String actual, String nueva, String repetida, Activity a) {
        ((EditText) a.findViewById(R.id.password)).setText(actual);
        ((EditText) a.findViewById(R.id.passNuevo1)).setText(nueva);
        ((EditText) a.findViewById(R.id.passNuevo2)).setText(repetida);
        a.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void conLaClaveVencidaElInicioAvisa() {
        sesion();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putString("tx_ultimo_cambio", "01/01/2020").putInt("tx_max_dias", 90).apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(home.getString(R.string.error_contra_vencida), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void temaOscuroYLanzadorNfcDesdeElDialogoDeTema() {
        sesion("fl_nius");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_tema);
        Dialog tema = ShadowDialog.getLatestDialog();
        Switch nfc = (Switch) tema.findViewById(R.id.swNfc);
        assertTrue(nfc.isChecked());
        nfc.performClick();
        ComponentName lanzador = new ComponentName(app.getPackageName(), "com.lordalin.mobbi.NfcLauncher");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(lanzador));

        tema.findViewById(R.id.rdOscuro).performClick();
        tema.findViewById(R.id.btnAceptar).performClick();
        Intent otraVez = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), otraVez.getComponent().getClassName());
        assertEquals("black", app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).getString("tx_tema", ""));
    }

    @Test
    public void cambiarElAvatarConLaCamaraYEnviarlo() throws Exception {
        servidor();
        sesion("fl_nius");
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putLong("last_milis", System.currentTimeMillis() - 6 * 60 * 1000).apply();
        // el equipo tiene cámara y una app que recorta fotos
        ResolveInfo aplicacion = new ResolveInfo();
        aplicacion.activityInfo = new ActivityInfo();
        aplicacion.activityInfo.packageName = "com.android.camera";
        aplicacion.activityInfo.name = "Camara";
        Intent recorte = new Intent("com.android.camera.action.CROP");
        recorte.setType("image/*");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(recorte, aplicacion);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), aplicacion);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnAvatar).performClick();
        AlertDialog cambiar = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(cambiar.isShowing());
        cambiar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent camara = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());

        // la cámara deja la foto donde se le pidió
        File foto = MainActivity.generarFile();
        foto.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(foto)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camara, Activity.RESULT_OK, new Intent());
        assertTrue(new File(app.getFilesDir(), "20123456.jpg").exists());

        shadowOf(home).clickMenuItem(R.id.action_sync);
        Map<String, String> selfie = null;
        for (int i = 0; i < 300 && selfie == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            for (Map<String, String> p : servidor.recibidas()) {
                if ("SHARED.dbo.PA_MOBBI_SELFIE".equals(p.get("stored"))) {
                    selfie = p;
                }
            }
        }
        assertEquals("20123456.jpg", selfie.get("_archivo"));
        assertEquals("41234", selfie.get("param.cd_idsap"));
    }

    @Test
    public void enviarElLogPorCorreoDesdeElInicioYDesdeElIngreso() throws Exception {
        sesion("fl_nius");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().get();
        File log = new File(app.getFilesDir(), "Logs/mobbilog.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("VersionName"));

        shadowOf(home).clickMenuItem(R.id.action_send_log);
        Dialog envio = ShadowDialog.getLatestDialog();
        ((EditText) envio.findViewById(R.id.editNota)).setText("se cierra al sacar fotos");
        envio.findViewById(R.id.btnSave).performClick();
        Intent correo = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, correo.getAction());
        assertEquals("se cierra al sacar fotos", correo.getStringExtra(Intent.EXTRA_TEXT));
        Uri adjunto = correo.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        byte[] cifrado = Files.readAllBytes(new File(adjunto.getPath()).toPath());
        assertTrue(cifrado.length > 16);
        assertTrue(!new String(cifrado, "ISO-8859-1").contains("VersionName"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_reporte);
        Dialog problema = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.title_problemas_login),
                ((TextView) problema.findViewById(R.id.txtSubTitulo)).getText().toString());
        problema.findViewById(R.id.btnSave).performClick();
        Intent otro = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MOBBILOG", otro.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void actualizarDescargaLaAppRevisaSuMd5YPideInstalarla() throws Exception {
        servidor();
        sesion("fl_nius");
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putString("tx_md5", MD5.calculateMD5(new File("stubs/server/data/archivos/android/ultimo.zip"))).apply();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(home).clickMenuItem(R.id.action_update);
        Intent instalar = esperarPantalla();
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        assertEquals("application/vnd.android.package-archive", instalar.getType());
        File apk = new File(instalar.getData().getPath());
        assertTrue(apk.getPath().contains("/Mobbi/Actualizacion/"));
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/archivos/android/ultimo.zip").toPath()),
                Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void ajustesVuelveAlIngresoYDesdeAhiSeBorranLosDatosDelEquipo() throws Exception {
        sesion("fl_nius");
        File externo = new File(Environment.getExternalStorageDirectory(), "Mobbi/Imagenes/vieja.jpg");
        externo.getParentFile().mkdirs();
        assertTrue(externo.createNewFile());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent ajustes = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), ajustes.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ajustes).setup().get();
        assertEquals("jperez", ((EditText) login.findViewById(R.id.txtUsuario)).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(login).clickMenuItem(R.id.action_clean);
        AlertDialog borrar = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        borrar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(login.isFinishing());
        assertTrue(!app.getDatabasePath("stmat.db").exists());
        assertEquals("", app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("usuario", ""));
        assertEquals(0, app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).getInt("cd_idsap", 0));
        assertTrue(!externo.exists());
    }

    @Test
    public void pruebaDeConexionAlcanzaElHostYMideLaDescarga() throws Exception {
        servidor();
        sesion("fl_nius");
        // el equipo está en datos móviles 4G
        NetworkInfo movil = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.callInstanceMethod(movil, "setSubtype", ReflectionHelpers.ClassParameter.from(int.class, TelephonyManager.NETWORK_TYPE_LTE),
                ReflectionHelpers.ClassParameter.from(String.class, "LTE"));
        shadowOf(movil).setExtraInfo("internet.movil");
        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(red).clearAllNetworks();
        shadowOf(red).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, movil);
        shadowOf(red).setActiveNetworkInfo(movil);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_conexion);
        Dialog prueba = ShadowDialog.getLatestDialog();
        Button boton = (Button) prueba.findViewById(R.id.btnCancel);
        for (int i = 0; i < 600 && !boton.getText().toString().equals("OK"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals("OK", boton.getText().toString());
        ImageView wap = (ImageView) prueba.findViewById(R.id.ivIcon2);
        assertEquals(R.drawable.ic_bien, shadowOf(wap.getDrawable()).getCreatedFromResId());
        String info = ((TextView) prueba.findViewById(R.id.txtInfo)).getText().toString();
        assertTrue(info, info.contains("Velocidad Descarga: "));
        boolean descargo = false;
        for (Map<String, String> p : servidor.recibidas()) {
            descargo |= p.get("_ruta").startsWith("/tools/random");
        }
        assertTrue(descargo);
    }
}
