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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.mobbiar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Jobs of area 12: preventive-maintenance and electrical-risk forms, photo reports. */
@RunWith(MobbiTestRunner.class)
@Config(shadows = {TabHostReal.class, TabHostReal.TabSpecReal.class})
public class FormulariosJobsTest {

    private static StubServer servidor;
    private Application app;

    @Before
    public void setUp() throws Exception {
        instalacionNueva();
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido"));
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putString("cd_nro_doc", "20123456").putInt("cd_idsap", 4242).apply();
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").apply();
    }

    @Test
    public void preventivoSeLlenaYSeSubeASigest() throws Exception {
        ActivityController<PreventivoActivity> lista = Robolectric.buildActivity(PreventivoActivity.class).setup();
        lista.get().findViewById(R.id.fab).performClick();
        Intent abierta = shadowOf(lista.get()).getNextStartedActivity();
        assertEquals(PreventivoFormActivity.class.getName(), abierta.getComponent().getClassName());
        PreventivoFormActivity form = Robolectric.buildActivity(PreventivoFormActivity.class, abierta).setup().get();
        idle();

        // network element "caja_cu", its tasks "Cambiar empalme" with the material "s/ cambio" and
        // "Cambiar bajada", 3 of them
        Fragment er1 = fragmento(form);
        Spinner elemento = er1.getView().findViewById(R.id.spElemento);
        tocar(elemento);
        elemento.setSelection(1);
        idle();
        Dialog tareas = ShadowDialog.getLatestDialog();
        pulsar(tareas, "Cambiar empalme");
        pulsar(tareas, "s/ cambio");
        pulsar(tareas, "Cambiar bajada");
        tareas.findViewById(R.id.btnAgregar).performClick();
        idle();
        TableLayout tabla = er1.getView().findViewById(R.id.tlTareas);
        assertTrue(textos(tabla).contains("Cambiar empalme | s/ cambio"));
        for (int i = 0; i < tabla.getChildCount(); i++) {
            if (textos(tabla.getChildAt(i)).contains("Cambiar bajada")) {
                ((TextView) tabla.getChildAt(i).findViewById(R.id.txtCantidad)).setText("3");
            }
        }

        // photo 1 from the camera
        er1.getView().findViewById(R.id.imgFoto1).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent camara = shadowOf(form).getNextStartedActivity();
        assertEquals(Camara2Activity.class.getName(), camara.getComponent().getClassName());
        File foto = foto("foto1.jpg");
        Intent resultado = new Intent().putExtras(camara.getExtras()).putExtra("PATH", foto.getPath())
                .putExtra("nu_latitud", -34.6).putExtra("nu_longitud", -58.4).putExtra("cd_orientacion", "N");
        shadowOf(form).receiveResult(camara, Activity.RESULT_OK, resultado);
        idle();

        // upload
        shadowOf(form).clickMenuItem(R.id.action_subir);
        Intent envio = shadowOf(app).getNextStartedService();
        assertEquals(MobbiWSService.ACTION_CARGAR_PREVENTIVO, envio.getAction());
        Robolectric.buildService(MobbiWSService.class, envio).create().startCommand(0, 1);
        String estado = esperarEstado("PREVENTIVO", "ENVIADO");
        assertEquals("ENVIADO", estado);
        idle();
        String pantalla = textos(form.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("Se subió con éxito el elemento caja_cu"));
        Map<String, String> sigest = ultima("mobbiws.svc/sigest");
        assertTrue(sigest.get("_cuerpo"), sigest.get("_cuerpo").contains("{\"idTarea\":\"3\",\"cantidad\":1}")
                && sigest.get("_cuerpo").contains("{\"idTarea\":\"5\",\"cantidad\":3}"));
        assertTrue(servidor.archivoRecibido("foto1.jpg").isFile());

        // a second report, then both marked in the list and deleted
        lista.get().findViewById(R.id.fab).performClick();
        lista.pause().resume();
        idle();
        android.support.v7.widget.RecyclerView filas = lista.get().findViewById(R.id.incidencia_list);
        assertEquals(2, filas.getChildCount());
        filas.getChildAt(0).performLongClick();
        filas.getChildAt(1).performLongClick();
        idle();
        assertTrue(lista.get().getToolbar().getMenu().performIdentifierAction(R.id.action_delete, 0));
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, filas.getAdapter().getItemCount());
        assertEquals("0", consulta("SELECT count(*) FROM PREVENTIVO"));
    }

    @Test
    public void preventivoQueSigestNoRecibeQuedaEnErrorYSeReintenta() throws Exception {
        servidor.dato("svc/Sigest.json", null);
        ActivityController<PreventivoActivity> lista = Robolectric.buildActivity(PreventivoActivity.class).setup();
        lista.get().findViewById(R.id.fab).performClick();
        PreventivoFormActivity form = Robolectric.buildActivity(PreventivoFormActivity.class,
                shadowOf(lista.get()).getNextStartedActivity()).setup().get();
        idle();

        shadowOf(form).clickMenuItem(R.id.action_subir);
        Robolectric.buildService(MobbiWSService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("ERROR", esperarEstado("PREVENTIVO", "ERROR"));
        idle();
        String pantalla = textos(form.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("Ocurrió un error"));
        for (android.view.View v : form.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "Reintentar".contentEquals(((TextView) v).getText())) v.performClick();
        }
        assertEquals(MobbiWSService.ACTION_CARGAR_PREVENTIVO, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void preventivoLlegaPorAvisoYSeImporta() throws Exception {
        String orden = "{\"titulo\":\"Preventivo asignado\",\"mensaje\":\"Revisar armario 7\",\"appt_number\":\"P-2002\","
                + "\"tipo_trabajo\":\"MANT_PREV\",\"elemento_red\":{\"ipid\":\"88002\",\"latitud\":-34.61,\"longitud\":-58.42,"
                + "\"rb_fsc\":\"armario\",\"label\":\"Armario 7\",\"lock\":true},\"tareas\":[{\"cod_tarea\":\"15\",\"cant_tarea\":\"4\"}],\"fotos\":[]}";
        Intent aviso = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234")
                .putExtra("modulo", "preventivo").putExtra("mensaje", orden).putExtra("idsap", "4242");
        Robolectric.buildService(com.lordalin.conexion.MobbiGcmListenerService.class, aviso).create().startCommand(0, 1);

        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> avisos = shadowOf(nm).getAllNotifications();
        assertEquals(1, avisos.size());
        Intent toque = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
        // PREVENTIVO_ARBOL comes from the asset database the first time the preventive list opens
        Robolectric.buildActivity(PreventivoActivity.class).setup();
        PreventivoFormActivity form = Robolectric.buildActivity(PreventivoFormActivity.class, toque).setup().get();
        idle();

        String pantalla = textos(form.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("Revisar armario 7") && pantalla.contains("Armario 7") && pantalla.contains("Cambiar cruzadas"));
        assertEquals("P-2002", consulta("SELECT cd_reporte FROM PREVENTIVO"));
        assertEquals("4", consulta("SELECT nu_tarea FROM PREVENTIVO_FORM_TAREAS WHERE cd_arbol = 15"));
    }

    @Test
    public void riesgoLlegaPorEnlaceSeCompletaYSeSube() throws Exception {
        String sigest = "{\"appt_number\":\"R-1001\",\"tipo_trabajo\":\"MANT_PREV\",\"mensaje\":\"Poste inclinado sobre la linea\","
                + "\"elemento_red\":{\"ipid\":\"77001\",\"latitud\":-34.6,\"longitud\":-58.4,\"rb_fsc\":\"Caja\",\"label\":\"Caja 12\",\"lock\":true},"
                + "\"tareas\":[{\"cod_tarea\":\"34310001\",\"cant_tarea\":\"1\"}],\"fotos\":[]}";
        // the technician has the risk module open (it loads the risk task tree) when TOA sends the link
        Robolectric.buildActivity(RiesgoElectricoActivity.class).setup();
        Intent enlace = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mobbi://preventivo/params?xa_work_type=MANT_PREV"
                + "&appt_number=R-1001&resource_id=jperez&extra1=" + android.net.Uri.encode(
                android.util.Base64.encodeToString(sigest.getBytes("UTF-8"), android.util.Base64.NO_WRAP))));
        // Android hands the link to the screens that declare it
        List<android.content.pm.ResolveInfo> destinos = app.getPackageManager().queryIntentActivities(enlace, 0);
        boolean riesgo = false;
        for (android.content.pm.ResolveInfo r : destinos) riesgo |= RiesgoElectricoFormActivity.class.getName().equals(r.activityInfo.name);
        assertTrue(riesgo);
        enlace.setClassName(app, RiesgoElectricoFormActivity.class.getName());
        RiesgoElectricoFormActivity form = Robolectric.buildActivity(RiesgoElectricoFormActivity.class, enlace).setup().get();
        idle();

        Fragment er1 = fragmento(form);
        String pantalla = textos(form.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("Poste inclinado sobre la linea"));
        assertTrue(pantalla, pantalla.contains("Cambiar caja"));

        // photo 1 from the gallery: a picture that carries its GPS position
        er1.getView().findViewById(R.id.imgFoto1).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent galeria = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, galeria.getAction());
        File foto = foto("galeria.jpg");
        android.media.ExifInterface exif = new android.media.ExifInterface(foto.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, "34/1,36/1,0/1");
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, "58/1,24/1,0/1");
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.saveAttributes();
        shadowOf(form).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(foto)));
        idle();
        assertEquals("1", consulta("SELECT count(*) FROM PREVENTIVO_FORM_FOTOS WHERE nu_posicion = 1 AND tx_estado = 'PENDIENTE'"));

        shadowOf(form).clickMenuItem(R.id.action_subir);
        Intent envio = shadowOf(app).getNextStartedService();
        assertEquals(MobbiWSService.ACTION_CARGAR_RIESGO, envio.getAction());
        Robolectric.buildService(MobbiWSService.class, envio).create().startCommand(0, 1);
        assertEquals("ENVIADO", esperarEstado("PREVENTIVO", "ENVIADO"));
        String cuerpo = ultima("mobbiws.svc/sigest").get("_cuerpo");
        assertTrue(cuerpo, cuerpo.contains("\"id\":\"R-1001\"") && cuerpo.contains("\"idTarea\":\"34310001\""));
        String subida = new File(consulta("SELECT tx_path_completo FROM PREVENTIVO_FORM_FOTOS WHERE nu_posicion = 1")).getName();
        assertTrue(subida, servidor.archivoRecibido(subida).isFile());
    }

    @Test
    public void reporteDeFotosConGpsSensoresYElementoSeSube() throws Exception {
        // the photo classification tree the app downloads at the start
        new com.lordalin.conexion.TasaWap(app, "arbol_fotos").execute();
        for (int i = 0; i < 100 && "0".equals(consulta("SELECT count(*) FROM ARBOLFOTOS")); i++) {
            Thread.sleep(100);
            idle();
        }
        // the phone: a camera app, compass and accelerometer, a GPS fix
        android.content.pm.ResolveInfo camaraApp = new android.content.pm.ResolveInfo();
        camaraApp.activityInfo = new android.content.pm.ActivityInfo();
        camaraApp.activityInfo.packageName = "com.camara";
        camaraApp.activityInfo.name = "com.camara.Camara";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camaraApp);
        android.hardware.SensorManager sm = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor brujula = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
        android.hardware.Sensor acelerometro = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(brujula);
        shadowOf(sm).addSensor(acelerometro);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        // new report: type, element, event
        ReportesActivity reportes = Robolectric.buildActivity(ReportesActivity.class).setup().get();
        reportes.findViewById(R.id.fab).performClick();
        idle();
        Dialog alta = ShadowDialog.getLatestDialog();
        alta.findViewById(R.id.ibAdd).performClick();
        ((TextView) alta.findViewById(R.id.etComentario)).setText("Tapa de caja rota");
        alta.findViewById(R.id.btnAgregar).performClick();
        idle();
        Intent abierta = shadowOf(reportes).getNextStartedActivity();
        assertEquals(ReporteFotosActivity.class.getName(), abierta.getComponent().getClassName());
        ReporteFotosActivity fotos = Robolectric.buildActivity(ReporteFotosActivity.class, abierta).setup().get();
        idle();

        // photo from the camera, saved once the GPS fix and the sensors report
        fotos.findViewById(R.id.fab).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent captura = shadowOf(fotos).getNextStartedActivity();
        android.net.Uri salida = captura.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File tomada = new File(salida.getPath());
        tomada.getParentFile().mkdirs();
        java.nio.file.Files.copy(foto("camara.jpg").toPath(), tomada.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(fotos).receiveResult(captura, Activity.RESULT_OK, new Intent());
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6037);
        fix.setLongitude(-58.3816);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(brujula).setValues(new float[]{20f, 0f, -40f}).build());
        shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(acelerometro).setValues(new float[]{0f, 0f, 9.8f}).build());
        for (int i = 0; i < 50 && "0".equals(consulta("SELECT count(*) FROM REPORTE_FOTOS")); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("-34.6037", consulta("SELECT nu_latitud FROM REPORTE_FOTOS"));

        // link the photo to a network element picked on the elements map
        android.support.v7.widget.RecyclerView filas = fotos.findViewById(R.id.recycleviewDetail);
        filas.getChildAt(0).performLongClick();
        idle();
        fotos.getToolbar().getMenu().performIdentifierAction(R.id.action_ipid, 0);
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent mapa = shadowOf(fotos).getNextStartedActivity();
        assertEquals(MapasElementosActivity.class.getName(), mapa.getComponent().getClassName());
        shadowOf(fotos).receiveResult(mapa, Activity.RESULT_OK, new Intent().putExtras(mapa.getExtras())
                .putExtra("ipic", "55123").putExtra("central", "101").putExtra("caja", "12").putExtra("TIPO", 0)
                .putExtra("LATITUD", "-34.6036").putExtra("LONGITUD", "-58.3815"));
        idle();
        assertEquals("55123", consulta("SELECT cd_ipid FROM REPORTE_FOTOS"));

        // upload
        fotos.getToolbar().getMenu().performIdentifierAction(R.id.action_sync, 0);
        assertEquals("ENVIADO", esperarEstado("REPORTE_FOTOS", "ENVIADO"));
        Map<String, String> subida = ultima("views/upload.aspx");
        assertEquals("SHARED.dbo.PA_MOBBI_REPORTES", subida.get("stored"));
        assertEquals("55123", subida.get("param.cd_ipid"));
        assertEquals("Tapa de caja rota", subida.get("param.tx_observaciones"));
    }

    /**
     * Each test is a fresh install: the app's one-per-process HTTP client, database helpers and
     * local broadcast manager (with the receivers of the last test's screens) start again.
     */
    @org.junit.After
    public void instalacionNueva() throws Exception {
        com.lordalin.conexion.MiHttpClient.nullificar();
        for (Class<?> c : new Class<?>[]{com.lordalin.datos.SQLiteST.class, com.lordalin.datos.DaoMobbi.class,
                com.lordalin.datos.DaoToa.class, android.support.v4.content.LocalBroadcastManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField(c == android.support.v4.content.LocalBroadcastManager.class ? "mInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    // --- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment fragmento(FragmentActivity a) {
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        return fs.get(fs.size() - 1);
    }

    private static void tocar(android.view.View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
    }

    private static void pulsar(Dialog d, String texto) {
        for (android.view.View v : d.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("sin " + texto);
    }

    private static String textos(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(textos(g.getChildAt(i)));
        }
        return sb.toString();
    }

    private static File foto(String nombre) throws Exception {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Mobbi/Imagenes");
        dir.mkdirs();
        File f = new File(dir, nombre);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f;
    }

    private String esperarEstado(String tabla, String esperado) throws InterruptedException {
        String estado = null;
        for (int i = 0; i < 100 && !esperado.equals(estado); i++) {
            Thread.sleep(100);
            estado = consulta("SELECT tx_estado FROM " + tabla + " ORDER BY _id DESC LIMIT 1");
        }
        return estado;
    }

    private String consulta(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("stmat.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        String valor = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return valor;
    }

    private static Map<String, String> ultima(String ruta) {
        List<Map<String, String>> rs = servidor.recibidas();
        for (int i = rs.size() - 1; i >= 0; i--) {
            if (String.valueOf(rs.get(i).get("_ruta")).toLowerCase().contains(ruta)) return rs.get(i);
        }
        throw new AssertionError("nada a " + ruta + " en " + rs);
    }
}
