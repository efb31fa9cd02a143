package com.lordalin.mobbi;

import static com.lordalin.mobbi.Esperas.seCumple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ListFragment;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
import com.lordalin.conexion.MobbiGcmListenerService;
import com.lordalin.datos.DaoSqliteCecs;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import stubserver.StubServer;

/**
 * Casos CNC, inspecciones de CEC, registro de fotos, relevamiento y posición, como los recorre el técnico.
 */
@RunWith(MobbiTestRunner.class)
public class FotosCasosJobsTest {

    private Application app;
    private StubServer servidor;


    /** La cámara del teléfono: entrega un JPEG real al sacar la foto (la de Robolectric entrega 0 bytes). */
    @Implements(Camera.class)
    public static class CamaraConFoto extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback obturador, Camera.PictureCallback crudo, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
                jpeg.onPictureTaken(bytes.toByteArray(), null);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }


    /** Un teléfono con cámara trasera, sonidos de cámara y el GPS encendido. */
    private void prepararCamaraYGps() {
        Camera.CameraInfo trasera = new Camera.CameraInfo();
        trasera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, trasera);
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Un fix del GPS de 8 m y el disparo de la cámara (apretar y soltar). */
    private void fixYDisparo(CamaraActivity camara) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.5601);
        fix.setLongitude(-58.4560);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        View disparo = camara.findViewById(R.id.buttonShot);
        disparo.dispatchTouchEvent(toque(MotionEvent.ACTION_DOWN));
        disparo.dispatchTouchEvent(toque(MotionEvent.ACTION_UP));
        ShadowLooper.idleMainLooper();
    }

    private static MotionEvent toque(int accion) {
        return MotionEvent.obtain(0, 0, accion, 10, 10, 0);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido"));
    }


    /** Deja al técnico con sesión, como tras el ingreso (usuario del servidor de reemplazo). */
    private void sesion() {
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").commit();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putInt("cd_idsap", 20123456).putString("regid", "tok").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Red móvil 4G (la de Robolectric por omisión es EDGE, que la app toma por lenta para subir fotos)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    /** El árbol de clasificación de fotos que trae el ingreso (arbol_fotos), con la rama CNC. */
    private void cargarArbol() {
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        dao.insertArbolFotos(new String[]{"4", "3", "1", "1", "CNC", "Caja", "Tapa rota"});
        dao.insertArbolFotos(new String[]{"5", "3", "4", "4", "CNC", "Armario", "Puerta abierta"});
    }

    /** Lo que la cámara del teléfono deja en el archivo pedido: un JPEG chico. */
    private static void escribirJpeg(File destino) throws Exception {
        destino.getParentFile().mkdirs();
        BufferedImage imagen = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(imagen, "jpg", destino);
    }

    /** Hace que el teléfono tenga una app de cámara para ACTION_IMAGE_CAPTURE. */
    private void instalarCamara() {
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.android.camera";
        camara.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
    }

    private String estadoDelCaso() {
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openr();
        Cursor caso = dao.getCasos();
        return caso.moveToFirst() ? caso.getString(caso.getColumnIndex("tx_estado")) : null;
    }

    private String estadoDeLaFoto() {
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openr();
        Cursor fila = dao.getIncidencias();
        return fila.moveToFirst() ? fila.getString(fila.getColumnIndex("tx_estado")) : null;
    }

    private Map<String, String> recibida(String stored) {
        for (Map<String, String> r : servidor.recibidas()) {
            if (stored.equals(r.get("stored"))) {
                return r;
            }
        }
        return null;
    }

    private void cargarCentrales() throws Exception {
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.updateCentrales(new JSONArray("[{\"cd_central\":101,\"tx_central\":\"NORTE\",\"tx_prestador\":\"TASA\","
                + "\"nu_latitud\":\"-34.5601\",\"nu_longitud\":\"-58.4560\",\"tx_localidad\":\"Belgrano\",\"tx_provincia\":\"Buenos Aires\"}]"),
                app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void nuevoCasoDesdeLaSugerenciaDeCentral() throws Exception {
        cargarCentrales();
        ActivityController<CasosListActivity> casos = Robolectric.buildActivity(CasosListActivity.class).setup();

        // Las sugerencias del buscador salen del proveedor de centrales
        Cursor sugerencias = app.getContentResolver().query(
                Uri.parse("content://com.lordalin.common.CentralProvider/centrales/search_suggest_query/NOR"), null, null, null, null);
        assertTrue(sugerencias.moveToFirst());
        String elegida = sugerencias.getString(sugerencias.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        assertEquals("NORTE", elegida);

        // El buscador entrega la sugerencia elegida a la pantalla (singleTop)
        Intent vista = new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, elegida);
        casos.newIntent(vista);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("101", ((EditText) dialogo.findViewById(R.id.etCentral)).getText().toString());
        assertEquals("Belgrano", ((EditText) dialogo.findViewById(R.id.etLocalidad)).getText().toString());
        assertTrue(!((CheckBox) dialogo.findViewById(R.id.cbExterno)).isChecked());
        String fecha = ((EditText) dialogo.findViewById(R.id.etFecha)).getText().toString();
        dialogo.findViewById(R.id.btnAceptar).performClick();

        Intent elementos = shadowOf(app).getNextStartedActivity();
        assertEquals(ElementosCasoActivity.class.getName(), elementos.getComponent().getClassName());
        assertEquals("101" + fecha, elementos.getStringExtra("nombre_caso"));
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openr();
        assertEquals("PENDIENTE", estadoDelCaso());

        // una búsqueda escrita no arrastra el prestador ni la ubicación de la central anterior
        casos.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "OESTE"));
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPrestador)).getText().toString());
    }

    @Test
    public void elementoConFotoYEnvioDelCaso() throws Exception {
        sesion();
        cargarArbol();
        instalarCamara();
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        long idCaso = dao.insertCaso("10120261216", "PENDIENTE", "Belgrano", "NORTE", "-34.5601", "-58.4560", "TASA");

        // Del caso al alta de un elemento
        Intent alCaso = new Intent(app, ElementosCasoActivity.class).putExtra("id_caso", idCaso).putExtra("nombre_caso", "10120261216");
        ElementosCasoActivity elementos = Robolectric.buildActivity(ElementosCasoActivity.class, alCaso).setup().get();
        shadowOf(elementos).clickMenuItem(R.id.action_add_elemento);
        Intent alElemento = shadowOf(app).getNextStartedActivity();
        assertEquals(FotosElementoActivity.class.getName(), alElemento.getComponent().getClassName());
        FotosElementoActivity fotos = Robolectric.buildActivity(FotosElementoActivity.class, alElemento).setup().get();
        ShadowLooper.idleMainLooper();

        Dialog alta = ShadowDialog.getLatestDialog();
        ((EditText) alta.findViewById(R.id.etDireccion)).setText("Cabildo 2000");
        alta.findViewById(R.id.btnAgregar).performClick();
        assertEquals("Cabildo 2000", ((TextView) fotos.findViewById(R.id.txtDireccion)).getText().toString());

        // La foto: la cámara del teléfono escribe el archivo pedido y vuelve
        shadowOf(fotos).clickMenuItem(R.id.action_add_elemento);
        ShadowActivity.IntentForResult captura = shadowOf(fotos).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.intent.getAction());
        Uri salida = captura.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        escribirJpeg(new File(salida.getPath()));
        shadowOf(fotos).receiveResult(captura.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        ListView lista = (ListView) fotos.findViewById(R.id.listView1);
        assertEquals(1, lista.getAdapter().getCount());

        // Envío de los casos pendientes desde la lista de casos
        final CasosListActivity casos = Robolectric.buildActivity(CasosListActivity.class).setup().get();
        shadowOf(casos).clickMenuItem(R.id.action_pendientes);
        assertTrue(seCumple(() -> recibida("SHARED.dbo.PA_MOBBI_FOTOS_CASOS") != null));
        assertEquals("{\"id_caso\":\"'10120261216'\"}", recibida("SHARED.dbo.PA_MOBBI_FOTOS_CASOS_VALIDAR").get("param"));
        Map<String, String> envio = recibida("SHARED.dbo.PA_MOBBI_FOTOS_CASOS");
        assertEquals(new File(salida.getPath()).getName(), envio.get("_archivo"));
        assertTrue(seCumple(() -> "ENVIADO".equals(estadoDelCaso())));

        // Exportar el caso elegido en la lista: planilla y fotos en un zip que se comparte
        ListView listaCasos = ((ListFragment) casos.getFragmentManager().findFragmentById(R.id.caso_list)).getListView();
        listaCasos.setItemChecked(0, true);
        ActionMode seleccion = ReflectionHelpers.getField(listaCasos, "mChoiceActionMode");
        seleccion.getMenu().performIdentifierAction(R.id.action_export, 0);
        Dialog exportar = ShadowDialog.getLatestDialog();
        ((EditText) exportar.findViewById(R.id.etEquipo)).setText("Equipo 4");
        exportar.findViewById(R.id.btnAceptar).performClick();
        assertTrue(seCumple(() -> {
            Intent siguiente = shadowOf(app).peekNextStartedActivity();
            return siguiente != null && Intent.ACTION_CHOOSER.equals(siguiente.getAction());
        }));
        Intent compartir = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File zip = new File(((Uri) compartir.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("export_10120261216.zip", zip.getName());
        try (ZipFile archivo = new ZipFile(zip)) {
            assertNotNull(archivo.getEntry(new File(salida.getPath()).getName()));
            HSSFWorkbook planilla = new HSSFWorkbook(archivo.getInputStream(archivo.getEntry("export_10120261216.xls")));
            assertEquals("Cabildo 2000", planilla.getSheetAt(0).getRow(8).getCell(1).getStringCellValue());
        }

        // si falta el archivo de una foto no se comparte un zip trunco
        new File(salida.getPath()).delete();
        listaCasos.setItemChecked(0, true);
        ((ActionMode) ReflectionHelpers.getField(listaCasos, "mChoiceActionMode")).getMenu().performIdentifierAction(R.id.action_export, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        assertTrue(seCumple(() -> "Error al exportar el caso".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void inspeccionDeCecConFotoYEnvio() throws Exception {
        sesion();
        instalarCamara();
        // Los CEC y sus sectores que la pantalla de inicio carga la primera vez
        DaoSqliteCecs cecs = new DaoSqliteCecs(app);
        cecs.openw();
        cecs.actualizaCecs();
        cecs.actualizaSectores();

        ActivityController<CecListActivity> lista = Robolectric.buildActivity(CecListActivity.class).setup();
        Cursor sugerencias = app.getContentResolver().query(
                Uri.parse("content://com.lordalin.common.CecsProvider/cecs/search_suggest_query/HONDU"), null, null, null, null);
        assertTrue(sugerencias.moveToFirst());
        String elegido = sugerencias.getString(sugerencias.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        assertEquals("CEC HONDURAS", elegido);
        lista.newIntent(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, elegido));
        Dialog nuevo = ShadowDialog.getLatestDialog();
        assertEquals("AMBA NORTE", ((TextView) nuevo.findViewById(R.id.txLocalidad)).getText().toString());
        String idCaso = ((TextView) nuevo.findViewById(R.id.txCaso)).getText().toString();
        assertTrue(idCaso.startsWith("CH"));
        nuevo.findViewById(R.id.btnAceptar).performClick();

        // Un elemento del CEC, con su sector y comentario
        Intent alCaso = shadowOf(app).getNextStartedActivity();
        assertEquals(CecElementosActivity.class.getName(), alCaso.getComponent().getClassName());
        CecElementosActivity elementos = Robolectric.buildActivity(CecElementosActivity.class, alCaso).setup().get();
        shadowOf(elementos).clickMenuItem(R.id.action_add_elemento);
        ShadowLooper.idleMainLooper();
        Dialog alta = ShadowDialog.getLatestDialog();
        ((EditText) alta.findViewById(R.id.etComentario)).setText("Vidrio roto");
        alta.findViewById(R.id.btnAgregar).performClick();

        Intent alElemento = shadowOf(app).getNextStartedActivity();
        assertEquals(CecFotosActivity.class.getName(), alElemento.getComponent().getClassName());
        CecFotosActivity fotos = Robolectric.buildActivity(CecFotosActivity.class, alElemento).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(fotos).clickMenuItem(R.id.action_add_elemento);
        ShadowActivity.IntentForResult captura = shadowOf(fotos).getNextStartedActivityForResult();
        Uri salida = captura.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        escribirJpeg(new File(salida.getPath()));
        shadowOf(fotos).receiveResult(captura.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) fotos.findViewById(R.id.listView1)).getAdapter().getCount());

        // Envío de las inspecciones pendientes
        shadowOf(lista.get()).clickMenuItem(R.id.action_pendientes);
        assertTrue(seCumple(() -> recibida("SHARED.dbo.PA_MOBBI_CECS_UPLOAD") != null));
        Map<String, String> envio = recibida("SHARED.dbo.PA_MOBBI_CECS_UPLOAD");
        assertEquals(new File(salida.getPath()).getName(), envio.get("_archivo"));
        assertTrue(envio.get("param").contains("'Vidrio roto'"));

        // con más de 26 elementos la planilla sigue en otra hoja
        cecs = new DaoSqliteCecs(app);
        cecs.openw();
        for (int i = 2; i <= 27; i++) {
            ContentValues otro = new ContentValues();
            otro.put("id_caso", alCaso.getStringExtra("id_caso"));
            otro.put("fk_id", alCaso.getLongExtra("id_caso_numero", 0));
            otro.put("tx_sector_cec", "ZZ");
            otro.put("tx_elemento_cec", "Elemento " + (100 + i));
            cecs.insertElemento(otro);
        }

        // Exportar la inspección: planilla y fotos en un zip que se comparte
        ListView listaCasos = ((ListFragment) lista.get().getFragmentManager().findFragmentById(R.id.caso_list)).getListView();
        listaCasos.setItemChecked(0, true);
        ActionMode seleccion = ReflectionHelpers.getField(listaCasos, "mChoiceActionMode");
        seleccion.getMenu().performIdentifierAction(R.id.action_export, 0);
        Dialog exportar = ShadowDialog.getLatestDialog();
        exportar.findViewById(R.id.btnAceptar).performClick();
        assertTrue(seCumple(() -> {
            Intent siguiente = shadowOf(app).peekNextStartedActivity();
            return siguiente != null && Intent.ACTION_CHOOSER.equals(siguiente.getAction());
        }));
        Intent compartir = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File zip = new File(((Uri) compartir.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (ZipFile archivo = new ZipFile(zip)) {
            assertNotNull(archivo.getEntry(new File(salida.getPath()).getName()));
            ZipEntry planilla = null;
            for (ZipEntry e : Collections.list(archivo.entries())) {
                if (e.getName().endsWith(".xls")) {
                    planilla = e;
                }
            }
            HSSFWorkbook libro = new HSSFWorkbook(archivo.getInputStream(planilla));
            assertEquals("Vidrio roto", libro.getSheetAt(0).getRow(7).getCell(6).getStringCellValue());
            assertEquals("27", libro.getSheetAt(1).getRow(7).getCell(0).getStringCellValue());
        }
    }

    @Test
    @Config(shadows = CamaraConFoto.class)
    public void fotoGeorreferenciadaClasificadaYEnviada() throws Exception {
        sesion();
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        dao.insertArbolFotos(new String[]{"1", "1", "1", "1", "Red", "Caja", "Tapa rota"});
        prepararCamaraYGps();

        // Registro de fotos → cámara
        FotosListActivity registro = Robolectric.buildActivity(FotosListActivity.class).setup().get();
        shadowOf(registro).clickMenuItem(R.id.action_camera);
        Intent alaCamara = shadowOf(app).getNextStartedActivity();
        assertEquals(CamaraActivity.class.getName(), alaCamara.getComponent().getClassName());
        CamaraActivity camara = Robolectric.buildActivity(CamaraActivity.class, alaCamara).setup().get();

        fixYDisparo(camara);

        // La foto guardada abre la pantalla de envío: se clasifica y se envía
        Intent alEnvio = shadowOf(app).getNextStartedActivity();
        assertEquals(FotosEnvioActivity.class.getName(), alEnvio.getComponent().getClassName());
        SharedPreferences incidencia = app.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
        File foto = new File(incidencia.getString("tx_path_completo", ""));
        assertTrue(foto.length() > 0);
        FotosEnvioActivity envio = Robolectric.buildActivity(FotosEnvioActivity.class, alEnvio).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) envio.findViewById(R.id.txtNota)).setText("Tapa de la caja rota");
        // sin conexión la pantalla sigue abierta con la foto, para volver a intentarlo
        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo movil = red.getActiveNetworkInfo();
        shadowOf(red).setActiveNetworkInfo(null);
        envio.findViewById(R.id.btnSend).performClick();
        assertFalse(envio.isFinishing());
        shadowOf(red).setActiveNetworkInfo(movil);
        envio.findViewById(R.id.btnSend).performClick();

        assertTrue(seCumple(() -> recibida("SHARED.dbo.PA_MOBBI_FOTOS") != null));
        Map<String, String> subida = recibida("SHARED.dbo.PA_MOBBI_FOTOS");
        assertEquals(foto.getName(), subida.get("_archivo"));
        assertTrue(subida.get("param").contains("-34.5601"));
        assertTrue(subida.get("param").contains("'1'"));
        assertTrue(seCumple(() -> "ENVIADO".equals(estadoDeLaFoto())));

        // Tras el envío vuelve al registro, que muestra la foto enviada
        Intent alRegistro = shadowOf(app).getNextStartedActivity();
        assertEquals(FotosListActivity.class.getName(), alRegistro.getComponent().getClassName());
        registro = Robolectric.buildActivity(FotosListActivity.class, alRegistro).setup().get();
        ListView lista = (ListView) registro.findViewById(R.id.listView1);
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals(foto.getName(), ((TextView) fila.findViewById(R.id.txtNombreImg)).getText().toString());
        assertEquals("ENVIADO", ((TextView) fila.findViewById(R.id.txtEstado)).getText().toString());
    }

    @Test
    @Config(shadows = CamaraConFoto.class)
    public void relevamientoConEstadoYFotoDeLaCaja() throws Exception {
        sesion();
        prepararCamaraYGps();
        Intent alRelevamiento = new Intent(app, RelevamientoActivity.class).putExtra("origen", "actuaciones").putExtra("cd_actuacion", "7001");
        RelevamientoActivity relevamiento = Robolectric.buildActivity(RelevamientoActivity.class, alRelevamiento).setup().get();

        // Estado de la caja y su foto
        Spinner caja = (Spinner) relevamiento.findViewById(R.id.spnCaja);
        caja.setSelection(2);
        ShadowLooper.idleMainLooper();
        relevamiento.findViewById(R.id.ivCameraCaja).performClick();
        Intent alaCamara = shadowOf(app).getNextStartedActivity();
        assertEquals(CamaraActivity.class.getName(), alaCamara.getComponent().getClassName());
        assertEquals("caja", alaCamara.getStringExtra("elemento"));
        CamaraActivity camara = Robolectric.buildActivity(CamaraActivity.class, alaCamara).setup().get();
        fixYDisparo(camara);

        // La foto guardada vuelve al relevamiento; enviar lleva a las fotos de la actuación, que las sube
        Intent deVuelta = shadowOf(app).getNextStartedActivity();
        assertEquals(RelevamientoActivity.class.getName(), deVuelta.getComponent().getClassName());
        relevamiento = Robolectric.buildActivity(RelevamientoActivity.class, deVuelta).setup().get();
        assertEquals("Mal estado", ((Spinner) relevamiento.findViewById(R.id.spnCaja)).getSelectedItem().toString());
        shadowOf(relevamiento).clickMenuItem(R.id.action_pendientes);
        Intent aFotos = shadowOf(app).getNextStartedActivity();
        assertEquals(FotosListActivity.class.getName(), aFotos.getComponent().getClassName());
        FotosListActivity fotos = Robolectric.buildActivity(FotosListActivity.class, aFotos).setup().get();
        shadowOf(fotos).clickMenuItem(R.id.action_pendientes);

        assertTrue(seCumple(() -> recibida("SHARED.dbo.PA_MOBBI_RELEVAMIENTO") != null));
        Map<String, String> estado = recibida("SHARED.dbo.PA_MOBBI_RELEVAMIENTO");
        assertTrue(estado.get("param").contains("'Mal estado'"));
        assertTrue(estado.get("param").contains("'7001'"));
        assertTrue(recibida("SHARED.dbo.PA_MOBBI_FOTOS").get("param").contains("'7001'"));
    }

    @Test
    public void posicionEnElMapaConStreetView() throws Exception {
        sesion();
        // Como la abre el reporte de fotos: con la posición de la foto elegida
        Intent alMapa = new Intent(app, PosicionActivity.class)
                .putExtra(PosicionActivity.EXTRA_LOCATION_LATITUD, -34.5601).putExtra(PosicionActivity.EXTRA_LOCATION_LONGITUD, -58.4560)
                .putExtra("ids_array", new String[]{"3"});
        PosicionActivity posicion = Robolectric.buildActivity(PosicionActivity.class, alMapa).setup().get();
        ShadowLooper.idleMainLooper();

        // Mantener apretado un punto del mapa → Street View
        mantenerApretado(posicion.findViewById(R.id.map));
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Desea posicionar la foto en este punto?", shadowOf(pregunta).getMessage().toString());
        pregunta.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult alStreetView = shadowOf(posicion).getNextStartedActivityForResult();
        assertEquals(StreetViewActivity.class.getName(), alStreetView.intent.getComponent().getClassName());
        double latitudPunto = alStreetView.intent.getDoubleExtra("LATITUD", 0);
        assertTrue(latitudPunto != -34.5601 && latitudPunto != 0);

        // Street View vuelve con el punto del panorama
        ActivityController<StreetViewActivity> calle = Robolectric.buildActivity(StreetViewActivity.class, alStreetView.intent).setup();
        ShadowLooper.idleMainLooper();
        calle.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(calle.get()).getResultCode());
        Intent vuelta = shadowOf(calle.get()).getResultIntent();
        assertEquals(latitudPunto, vuelta.getDoubleExtra("LATITUD", 0), 1e-9);
        shadowOf(posicion).receiveResult(alStreetView.intent, Activity.RESULT_OK, vuelta);

        // Se confirma un punto: vuelve al reporte con la posición y lo que trajo
        mantenerApretado(posicion.findViewById(R.id.map));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(posicion.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(posicion).getResultCode());
        Intent resultado = shadowOf(posicion).getResultIntent();
        assertTrue(resultado.getDoubleExtra(PosicionActivity.EXTRA_LOCATION_LATITUD, 0) != -34.5601);
        assertEquals("3", resultado.getStringArrayExtra("ids_array")[0]);
    }

    /** Mantiene apretado el mapa cerca de una esquina (lejos del marcador, que está en el centro). */
    private static void mantenerApretado(View vista) {
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 30, 40, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void avisoDelServidorSobreUnaFotoAbreSuEnvioConLasObservaciones() throws Exception {
        sesion();
        File foto = new File(Environment.getExternalStorageDirectory(), "Mobbi/Imagenes/20261216_101010_20123456.jpg");
        escribirJpeg(foto);
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        dao.insertIncidencia(new String[]{foto.getName(), "-34.5601", "-58.4560", "10", "8", "0", "0", "Tapa rota", "", "ENVIADO",
                "10:10:10 16/12/2026", foto.getPath(), "1", "", "1", "", "", "", "", ""});

        // El mensaje InfoPic que manda el servidor llega al servicio de mensajes y queda como notificación
        Bundle datos = new Bundle();
        datos.putString("modulo", "InfoPic");
        datos.putString("idsap", "20123456");
        datos.putString("mensaje", "{\"items\":[{\"mensaje\":\"La foto no muestra la caja\",\"tx_nombre_archivo\":\"" + foto.getName()
                + "\",\"tx_titulo\":\"Foto observada\",\"tx_remitente\":\"Supervisor\",\"tx_correo\":\"supervisor@example.com\"}]}");
        Robolectric.buildService(MobbiGcmListenerService.class).create().get().onMessageReceived("123", datos);
        List<Notification> avisos = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, avisos.size());

        // Al tocarla se abre el envío de esa foto con las observaciones del supervisor
        Intent alEnvio = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
        FotosEnvioActivity envio = Robolectric.buildActivity(FotosEnvioActivity.class, alEnvio).setup().get();
        Dialog observaciones = ShadowDialog.getLatestDialog();
        assertEquals("La foto no muestra la caja", ((EditText) observaciones.findViewById(R.id.editNota)).getText().toString());
        assertEquals("Supervisor", ((TextView) observaciones.findViewById(R.id.txtRemitente)).getText().toString());
        assertEquals("Tapa rota", ((EditText) envio.findViewById(R.id.txtNota)).getText().toString());
    }
}
