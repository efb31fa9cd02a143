package com.lordalin.mobbi;

import static com.lordalin.mobbi.Esperas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lordalin.MobbiTestRunner;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.datos.SQLiteST;
import com.lordalin.mobbiar.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
    private final List<ActivityController<?>> abiertas = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        baseNueva();
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido-cto"));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").commit();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putInt("cd_idsap", 151000).putString("regid", "tok").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** El técnico sale de las pantallas que abrió (como al volver al inicio). */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> control : abiertas) {
            if (!control.get().isDestroyed()) {
                control.pause().stop().destroy();
            }
        }
        ShadowLooper.idleMainLooper();
        baseNueva();
    }

    /**
     * SQLiteST guarda una sola base por proceso: cada prueba (y la clase siguiente) parte de una
     * vacía, como un proceso nuevo, sin los accesos a la base ni la última lista que las pantallas
     * guardan en campos estáticos.
     */
    private static void baseNueva() throws Exception {
        Field unica = SQLiteST.class.getDeclaredField("instance");
        unica.setAccessible(true);
        SQLiteST base = (SQLiteST) unica.get(null);
        if (base != null) {
            base.close();
        }
        unica.set(null, null);
        for (String[] estatico : new String[][]{{"CtoMapaFragment", "dao"}, {"CtoMapaFragment", "datoJson"},
                {"CtoInfoFragment", "daoSqlite"}, {"CtoInfoFragment", "marcador"}, {"MapasElementosActivity", "dao"}}) {
            Field campo = Class.forName("com.lordalin.mobbi." + estatico[0]).getDeclaredField(estatico[1]);
            campo.setAccessible(true);
            campo.set(null, null);
        }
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


    @Test
    public void ctoCercanaSeCertificaConSerieFotoYPotencia() throws Exception {
        CtoTabActivity cto = elegirCtoCercana();

        // Serie de la ONT: el lector la devuelve a la página, se elige el modelo y se guarda.
        cto.findViewById(R.id.btnSerie).performClick();
        escaneo(cto, "48575443-ABCD1234");
        Dialog serie = ShadowDialog.getLatestDialog();
        ((Spinner) serie.findViewById(R.id.spPerfil)).setSelection(2);
        ShadowLooper.idleMainLooper();
        serie.findViewById(R.id.btnVerificar).performClick();
        assertEquals("48575443ABCD1234", texto(cto, R.id.btnSerie));

        // Foto de la CTO con la cámara del equipo, y la potencia medida.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        camaraInstalada();
        cto.findViewById(R.id.ibFoto).performClick();
        fotografiar(cto);
        ((EditText) cto.findViewById(R.id.etPotencia)).setText("17");

        shadowOf(cto).clickMenuItem(R.id.action_upload);
        esperarTexto(cto, R.id.txtMensaje, "CTO certificada");
        Map<String, String> certificacion = ultimaPrueba("CTO_CERT");
        JSONObject extra = new JSONObject(certificacion.get("extra"));
        assertEquals("48575443ABCD1234", extra.getString("serie"));
        assertEquals("HG8245H", extra.getString("perfil"));
        assertEquals("CTO-NORTE-15-7", extra.getString("cto"));
        final Map<String, String> foto = esperarPedido("stored", "SHARED.dbo.PA_MOBBI_CTOS");
        assertEquals("-17", foto.get("param.nu_atenuacion_medida"));
        assertEquals("CTO certificada", foto.get("param.tx_mensaje"));
        assertTrue(foto.containsKey("file"));
        esperarSnackbar(cto, "Foto enviada correctamente");
        assertFalse("sin diálogo de error", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fotosDeCtoPendientesSeSubenDesdeElMenu() throws Exception {
        CtoTabActivity cto = elegirCtoCercana();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        camaraInstalada();
        cto.findViewById(R.id.ibFoto).performClick();
        fotografiar(cto);

        shadowOf(cto).clickMenuItem(R.id.action_send_fotos);
        esperarSnackbar(cto, "Fotos enviadas");
        Map<String, String> foto = ultimo("stored", "SHARED.dbo.PA_MOBBI_CTOS");
        assertEquals("CTO-NORTE-15-7", foto.get("param.cd_cto"));
        assertTrue(foto.get("file").endsWith("101_15_7.jpg"));

        shadowOf(cto).clickMenuItem(R.id.action_send_fotos);
        esperarSnackbar(cto, "No hay fotos pendientes");
    }

    @Test
    public void terminalCercanaSeAdjuntaAlReporteDeFotos() throws Exception {
        // El reporte de fotos abre el mapa de elementos en la posición de sus fotos (ReporteFotosFragment).
        Intent pedido = new Intent(app, MapasElementosActivity.class).putExtra("origen", "ReporteFotosFragment")
                .putExtra("LATITUD", -34.5613).putExtra("LONGITUD", -58.4572).putExtra("posicion_manual", true);
        MapasElementosActivity elementos = abrir(MapasElementosActivity.class, pedido);
        SupportMapFragment vista = (SupportMapFragment) elementos.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap mapa = mapaDe(vista);

        Map<String, String> cerca = esperarPedido("latitud", "-34.5613");
        assertEquals("100", cerca.get("precision"));
        esperarFilas((ListView) elementos.findViewById(R.id.left_drawer), 2);

        Dialog terminal = tocarHastaDialogo(vista, mapa, new LatLng(-34.5611, -58.4571));
        assertTrue(((TextView) terminal.findViewById(R.id.txtTitulo)).getText().toString().startsWith("Terminal cable 12"));
        assertEquals("3", ((TextView) terminal.findViewById(R.id.txtCaja)).getText().toString());
        terminal.findViewById(R.id.btnAdjuntar).performClick();

        assertTrue(elementos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(elementos).getResultCode());
        Intent adjunto = shadowOf(elementos).getResultIntent();
        assertEquals("101|15|3", adjunto.getStringExtra("elemento"));
        assertEquals("9001", adjunto.getStringExtra("ipic"));
        assertEquals("-34.5611", adjunto.getStringExtra("LATITUD"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void posicionManualYPosteAgregadoEnElMapaDeElementos() throws Exception {
        MapasElementosActivity elementos = abrir(MapasElementosActivity.class, new Intent(app, MapasElementosActivity.class));
        SupportMapFragment vista = (SupportMapFragment) elementos.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap mapa = mapaDe(vista);
        posicion(-34.5614, -58.4575, 8);
        assertEquals("150", esperarPedido("latitud", "-34.5614").get("precision"));

        // Con el mapa bloqueado, mantener presionado un punto y buscar allí.
        elementos.findViewById(R.id.btnLock).performClick();
        tocar(vista, mapa, new LatLng(-34.5630, -58.4590), true);
        tocarTexto(elementos, "Buscar aquí");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Map<String, String> manual = esperarPedido("precision", "100");
        assertEquals(-34.5630, Double.parseDouble(manual.get("latitud")), 0.0005);

        // Un poste nuevo en otro punto, que queda en la capa de agregados.
        tocar(vista, mapa, new LatLng(-34.5620, -58.4580), true);
        tocarTexto(elementos, "Agregar elemento");
        Dialog poste = ShadowDialog.getLatestDialog();
        ((Spinner) poste.findViewById(R.id.spTipo)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) poste.findViewById(R.id.etCentral)).setText("101");
        ((EditText) poste.findViewById(R.id.etMna)).setText("15");
        ((EditText) poste.findViewById(R.id.etDireccion)).setText("Cabildo");
        ((EditText) poste.findViewById(R.id.etNumeracion)).setText("1250");
        ((EditText) poste.findViewById(R.id.etLocalidad)).setText("Belgrano");
        poste.findViewById(R.id.btnAgregar).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(poste.isShowing());
        assertTrue("capa de agregados", buscarTexto(elementos.getWindow().getDecorView(), "Agregados"));
        ListView lista = (ListView) elementos.findViewById(R.id.left_drawer);
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void elementosSinplexSeAgreganYSeEligenParaElFormulario() throws Exception {
        // El formulario preventivo pide una caja de cobre cerca de la posición del reporte.
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit().putInt("fl_preventivo", 1).commit();
        Intent pedido = new Intent(app, MapaSinplex.class).putExtra(MapaSinplex.ACCION, MapaSinplex.ACCION_ELEGIR)
                .putExtra("MapaSinplex.ipid", "").putExtra("MapaSinplex.tipoElemento", MapaSinplex.CAJA_CU)
                .putExtra("MapaSinplex.latitud_inicial", -34.5613).putExtra("MapaSinplex.longitud_inicial", -58.4572);
        MapaSinplex sinplex = abrir(MapaSinplex.class, pedido);
        SupportMapFragment vista = (SupportMapFragment) sinplex.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap mapa = mapaDe(vista);
        final ListView lista = (ListView) sinplex.findViewById(R.id.left_drawer);

        shadowOf(sinplex).clickMenuItem(R.id.action_todos);
        servicioMobbiWS();
        esperarFilas(lista, 2);
        assertTrue(ultimo("api", "ELEMENTOS").get("parametros").contains("elemento=343"));

        // Con el mapa bloqueado, agrega una caja en su posición.
        sinplex.findViewById(R.id.btnLock).performClick();
        sinplex.findViewById(R.id.fab).performClick();
        Dialog alta = ShadowDialog.getLatestDialog();
        ((EditText) alta.findViewById(R.id.etCentral)).setText("101");
        ((EditText) alta.findViewById(R.id.etCable)).setText("12");
        ((EditText) alta.findViewById(R.id.etDesde)).setText("11");
        ((EditText) alta.findViewById(R.id.etHasta)).setText("20");
        ((EditText) alta.findViewById(R.id.etCalle)).setText("Cabildo");
        ((EditText) alta.findViewById(R.id.etNumero)).setText("1300");
        alta.findViewById(R.id.btnAgregar).performClick();
        servicioMobbiWS();
        esperarFilas(lista, 1);
        String agregado = ultimo("api", "AGREGAR").get("parametros");
        assertTrue(agregado, agregado.startsWith("cdelem=343&ct=101&lat=-34.561300&long=-58.457200&dir=Cabildo 1300"));

        // Una nueva búsqueda vuelve a traer los elementos cercanos, y se elige la caja.
        shadowOf(sinplex).clickMenuItem(R.id.action_todos);
        servicioMobbiWS();
        esperarFilas(lista, 2);
        tocar(vista, mapa, new LatLng(-34.5611, -58.4571), false);
        tocarTexto(sinplex, "Seleccionar");
        assertEquals(Activity.RESULT_OK, shadowOf(sinplex).getResultCode());
        assertEquals("9001", shadowOf(sinplex).getResultIntent().getStringExtra("MapaSinplex.ipid"));
    }

    // ---------------------------------------------------------------------------------------

    /** Corre el hilo principal y las tareas hasta que la app abra otra pantalla. */
    private Intent esperarPantalla() throws Exception {
        final Intent[] siguiente = new Intent[1];
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                siguiente[0] = shadowOf(app).getNextStartedActivity();
                return siguiente[0] != null;
            }
        });
        return siguiente[0];
    }

    /** Corre el servicio MobbiWS que la pantalla pidió, como lo haría el sistema. */
    private void servicioMobbiWS() {
        Intent servicio = shadowOf(app).getNextStartedService();
        assertTrue("sin servicio pedido", servicio != null);
        Robolectric.buildService(MobbiWSService.class, servicio).create().startCommand(0, 1);
    }

    private static void esperarFilas(final ListView lista, final int filas) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return lista.getAdapter() != null && lista.getAdapter().getCount() == filas;
            }
        });
    }

    /**
     * Abre la certificación de CTO como desde el inicio; con la posición del GPS la app busca las
     * CTO cercanas (ont_cerca), el técnico toca una en el mapa y la adjunta.
     */
    private CtoTabActivity elegirCtoCercana() throws Exception {
        CtoTabActivity cto = abrir(CtoTabActivity.class, new Intent(app, CtoTabActivity.class));
        assertEquals(View.GONE, cto.findViewById(R.id.tab_layout).getVisibility());
        Fragment pagMapa = cto.getSupportFragmentManager().getFragments().get(0);
        SupportMapFragment vista = (SupportMapFragment) pagMapa.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap mapa = mapaDe(vista);

        posicion(-34.5614, -58.4575, 8);
        assertEquals("-34.5614", esperarPedido("api", "CTO").get("latitud"));

        Dialog ficha = tocarHastaDialogo(vista, mapa, new LatLng(-34.5612, -58.4573));
        assertEquals("9201", ((TextView) ficha.findViewById(R.id.txtTitulo)).getText().toString());
        ficha.findViewById(R.id.btnAdjuntar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, cto.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(1, ((ViewPager) cto.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("CTO-NORTE-15-7", texto(cto, R.id.txtCto));
        return cto;
    }

    /** Hay una app de cámara que atiende ACTION_IMAGE_CAPTURE. */
    private void camaraInstalada() {
        ComponentName camara = new ComponentName("com.android.camera", "com.android.camera.Camera");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camara);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camara, filtro);
    }

    /** La cámara escribe la foto donde la app le pidió y vuelve con RESULT_OK. */
    private void fotografiar(Activity pantalla) throws Exception {
        Intent pedido = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
        Uri destino = pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap imagen = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        imagen.eraseColor(Color.GRAY);
        FileOutputStream salida = new FileOutputStream(destino.getPath());
        imagen.compress(Bitmap.CompressFormat.JPEG, 90, salida);
        salida.close();
        shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
    }

    /** Espera el Snackbar con ese texto en la pantalla y el fin de la tarea que lo muestra. */
    private static void esperarSnackbar(final Activity pantalla, final String mensaje) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return buscarTexto(pantalla.getWindow().getDecorView(), mensaje);
            }
        });
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Toca la vista (botón, ítem de menú) que muestra ese texto. */
    private static void tocarTexto(Activity pantalla, String texto) {
        View vista = conTexto(pantalla.getWindow().getDecorView(), texto);
        assertTrue("no se ve " + texto, vista != null);
        vista.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View conTexto(View vista, String texto) {
        if (vista instanceof TextView && texto.equals(((TextView) vista).getText().toString())) {
            return vista;
        }
        if (vista instanceof ActionMenuItemView && texto.equals(((ActionMenuItemView) vista).getItemData().getTitle().toString())) {
            return vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View hallada = conTexto(((ViewGroup) vista).getChildAt(i), texto);
                if (hallada != null) {
                    return hallada;
                }
            }
        }
        return null;
    }

    private static boolean buscarTexto(View vista, String texto) {
        if (vista instanceof TextView && texto.equals(((TextView) vista).getText().toString())) {
            return true;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                if (buscarTexto(((ViewGroup) vista).getChildAt(i), texto)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** El GPS del equipo informa una posición. */
    private void posicion(double latitud, double longitud, float precision) {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(latitud);
        fijo.setLongitude(longitud);
        fijo.setAccuracy(precision);
        fijo.setTime(System.currentTimeMillis());
        fijo.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
        ShadowLooper.idleMainLooper();
    }

    /** El mapa (de reemplazo) que muestra la página. */
    private static GoogleMap mapaDe(SupportMapFragment vista) {
        final GoogleMap[] mapa = new GoogleMap[1];
        vista.getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap listo) {
                mapa[0] = listo;
            }
        });
        ShadowLooper.idleMainLooper();
        return mapa[0];
    }

    private static View vistaMapa(SupportMapFragment fragmento) {
        View vista = fragmento.getView();
        if (vista.getWidth() == 0) {
            View raiz = vista.getRootView();
            raiz.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            raiz.layout(0, 0, 720, 1280);
        }
        return vista;
    }

    /** Toca (o mantiene presionado) el mapa en un punto, como el dedo del técnico. */
    private static void tocar(SupportMapFragment fragmento, GoogleMap mapa, LatLng punto, boolean mantener) {
        View vista = vistaMapa(fragmento);
        CameraPosition camara = mapa.getCameraPosition();
        double mundo = 256 * vista.getResources().getDisplayMetrics().density * Math.pow(2, camara.zoom);
        double[] centro = mercator(camara.target, mundo);
        double[] p = mercator(punto, mundo);
        float x = (float) (vista.getWidth() / 2.0 + p[0] - centro[0]);
        float y = (float) (vista.getHeight() / 2.0 + p[1] - centro[1]) - 4;
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(mantener ? 1000 : 50, TimeUnit.MILLISECONDS);
        vista.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private static Dialog tocarHastaDialogo(final SupportMapFragment fragmento, final GoogleMap mapa, final LatLng punto) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                tocar(fragmento, mapa, punto, false);
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static double[] mercator(LatLng p, double mundo) {
        double seno = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * mundo,
                (0.5 - Math.log((1 + seno) / (1 - seno)) / (4 * Math.PI)) * mundo};
    }

    private Map<String, String> esperarPedido(final String campo, final String valor) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return ultimo(campo, valor) != null;
            }
        });
        return ultimo(campo, valor);
    }

    private Map<String, String> ultimo(String campo, String valor) {
        List<Map<String, String>> recibidas = servidor.recibidas();
        for (int i = recibidas.size() - 1; i >= 0; i--) {
            if (valor.equals(recibidas.get(i).get(campo))) {
                return recibidas.get(i);
            }
        }
        return null;
    }

    /** El lector de códigos (zxing) devuelve lo leído a la pantalla que lo abrió. */
    private void escaneo(Activity pantalla, String leido) {
        Intent lector = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", lector.getAction());
        Intent resultado = new Intent().putExtra("SCAN_RESULT", leido).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        shadowOf(pantalla).receiveResult(lector, Activity.RESULT_OK, resultado);
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> control = Robolectric.buildActivity(clase, intent).setup();
        abiertas.add(control);
        T actividad = control.get();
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

    private Map<String, String> ultimaPrueba(String tipo) {
        Map<String, String> pedido = ultimo("tipo", tipo);
        assertTrue("no llegó " + tipo, pedido != null);
        return pedido;
    }
}
