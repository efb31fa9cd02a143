package com.lordalin.conexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.os.Process;
import android.util.Base64;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.lordalin.MobbiTestRunner;
import com.lordalin.auth.SyncService;
import com.lordalin.auth.SyncUtils;
import com.lordalin.common.Data;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.datos.SQLiteST;
import com.lordalin.mobbi.MainActivity;
import com.lordalin.mobbiar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Sincronización en segundo plano, mensajes push y registro, como los pone en marcha el sistema
 * (la cuenta y el adaptador, el receptor de GCM) contra el servidor de reemplazo.
 */
@RunWith(MobbiTestRunner.class)
public class SyncPushJobsTest {

    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private Application app;
    private StubServer servidor;
    private TimeZone zona;

    @Before
    public void setUp() throws Exception {
        zona = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        // cada prueba es un proceso nuevo de la app: sin la base ni el cliente http de la anterior
        for (Field estatico : new Field[]{SQLiteST.class.getDeclaredField("instance"), MainActivity.class.getDeclaredField("dao")}) {
            estatico.setAccessible(true);
            estatico.set(null, null);
        }
        MiHttpClient.nullificar();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido-sync"));
        // la sesión que deja el ingreso
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").commit();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putBoolean("PRIVACY", true).putInt("cd_idsap", 41234).putString("cd_nro_doc", "20123456")
                .putLong("last_milis", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zona);
    }

    // ---------------------------------------------------------------- 1. sincronización periódica

    @Test
    public void laCuentaSeCreaYLaSincronizacionRefrescaSegunLaHora() throws Exception {
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit().putString("cd_usuario_toa", "TEC01").commit();
        Robolectric.buildActivity(MainActivity.class).setup();

        Account cuenta = AccountManager.get(app).getAccountsByType(SyncUtils.ACCOUNT_TYPE)[0];
        assertEquals("jperez", cuenta.name);
        assertTrue(ContentResolver.getSyncAutomatically(cuenta, SyncUtils.CONTENT_AUTHORITY));
        List<PeriodicSync> periodicas = ContentResolver.getPeriodicSyncs(cuenta, SyncUtils.CONTENT_AUTHORITY);
        assertEquals(1, periodicas.size());
        assertTrue(periodicas.get(0).period >= 3600 && periodicas.get(0).period <= 10800);

        // a mediodía solo trae las actuaciones de TOA; de noche, nada
        sincronizar(cuenta, 12);
        Intent toa = shadowOf(app).getNextStartedService();
        assertEquals(MobbiWSService.ACTION_GET_ACTUACIONES_POR_USUARIO, toa.getAction());
        assertEquals("TEC01", toa.getStringExtra("com.lordalin.conexion.extra.PARAM"));
        sincronizar(cuenta, 22);
        assertNull(shadowOf(app).getNextStartedService());

        // a la mañana además refresca los módulos contra el servidor
        sincronizar(cuenta, 7);
        assertEquals(MobbiWSService.ACTION_GET_ACTUACIONES_POR_USUARIO, shadowOf(app).getNextStartedService().getAction());
        esperarRefresco(1);
        assertTrue(pedidos().containsAll(Arrays.asList("SHARED.dbo.PA_MOBBI_STARTUP_V2", "SHARED.dbo.PA_MOBBI_TWEETS",
                "SHARED.dbo.PA_MOBBI_DOCS_DOCUMENTOS", "SHARED.dbo.PA_MOBBI_UENC_PREGUNTAS")));
        int inicios = 0;
        for (Map<String, String> p : servidor.recibidas()) {
            if ("SHARED.dbo.PA_MOBBI_STARTUP_V2".equals(p.get("stored"))) {
                inicios++;
            }
        }
        // las tareas corren en orden: si el mediodía o la noche hubieran refrescado, habría más
        assertEquals(1, inicios);
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        assertEquals(2, dao.getCantTwitsNoRead());
        dao.close();
    }

    /** Lo que hace el sistema a la hora dada: liga el servicio del adaptador y le pide una sincronización. */
    private void sincronizar(Account cuenta, int hora) throws Exception {
        Calendar ahora = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minutos = ((hora * 60 + 30) - (ahora.get(Calendar.HOUR_OF_DAY) * 60 + ahora.get(Calendar.MINUTE)) + 24 * 60) % (24 * 60);
        if (minutos > 12 * 60) {
            minutos -= 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutos < 0 ? "-" : "+",
                Math.abs(minutos) / 60, Math.abs(minutos) % 60)));

        Intent enlace = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        List<ResolveInfo> servicios = app.getPackageManager().queryIntentServices(enlace, 0);
        assertEquals(SyncService.class.getName(), servicios.get(0).serviceInfo.name);
        Service servicio = Robolectric.buildService(SyncService.class, enlace).create().get();
        ISyncAdapter adaptador = ISyncAdapter.Stub.asInterface(servicio.onBind(enlace));
        final SyncResult[] resultado = new SyncResult[1];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // como el sistema, vuelve a pedirla mientras la anterior no terminó de soltar su hilo
        while (resultado[0] == null || resultado[0].syncAlreadyInProgress) {
            resultado[0] = null;
            adaptador.startSync(new ISyncContext.Stub() {
                public void sendHeartbeat() {
                }

                public void onFinished(SyncResult r) {
                    resultado[0] = r;
                }
            }, SyncUtils.CONTENT_AUTHORITY, cuenta, new android.os.Bundle());
            esperar(new Callable<Boolean>() {
                public Boolean call() {
                    return resultado[0] != null;
                }
            });
        }
        assertFalse(resultado[0].toString(), resultado[0].hasError());
    }

    // ---------------------------------------------------------------- 3. registro

    @Test
    public void elRegistroGuardaElTokenSuscribeLosTopicosYElInicioLoEnvia() throws Exception {
        final SharedPreferences inicio = app.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        inicio.edit().putLong("last_milis", 0).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return !inicio.getStringSet("set_topics_add", new HashSet<String>()).isEmpty();
            }
        });
        esperarRefresco(1);
        correrRegistro();

        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        assertEquals(token, inicio.getString("regid", ""));
        assertTrue(inicio.getBoolean("sentTokenToServer", false));
        Set<String> topicos = GcmPubSub.getInstance(app).getTopics();
        assertTrue(topicos.toString(), topicos.containsAll(Arrays.asList("/topics/BROADCAST", "/topics/GER_SUR",
                "/topics/GER_SUR_JEF_CENTRO_CEL_12_TECNICO", "/topics/DNI-20123456", "/topics/41234")));

        // una semana después cambia de jefatura: los tópicos viejos se dan de baja y el inicio lleva el token
        servidor.dato("stored/SHARED.dbo.PA_MOBBI_STARTUP_V2.json", new String(java.nio.file.Files.readAllBytes(
                new File("stubs/server/data/stored/SHARED.dbo.PA_MOBBI_STARTUP_V2.json").toPath()), StandardCharsets.UTF_8)
                .replace("JEF_CENTRO", "JEF_OESTE"));
        inicio.edit().putLong("last_milis", 0).commit();
        final int antes = servidor.recibidas().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return inicio.getStringSet("set_topics_add", new HashSet<String>()).contains("JEF_OESTE");
            }
        });
        esperarRefresco(2);
        correrRegistro();
        topicos = GcmPubSub.getInstance(app).getTopics();
        assertTrue(topicos.contains("/topics/GER_SUR_JEF_OESTE_CEL_12_TECNICO"));
        assertFalse(topicos.contains("/topics/GER_SUR_JEF_CENTRO_CEL_12_TECNICO"));
        String param = null;
        for (Map<String, String> p : servidor.recibidas().subList(antes, servidor.recibidas().size())) {
            if ("SHARED.dbo.PA_MOBBI_STARTUP_V2".equals(p.get("stored"))) {
                param = p.get("param");
            }
        }
        assertTrue(param, param.contains(token));

        // cuando Play services renueva el token, el registro vuelve a correr
        Intent renovado = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        assertEquals(MyInstanceIDListenerService.class.getName(), app.getPackageManager().resolveService(renovado, 0).serviceInfo.name);
        Robolectric.buildService(MyInstanceIDListenerService.class, renovado).create().startCommand(0, 1);
        correrRegistro();
    }

    /** Corre los registros que la app pidió (el servicio de GCM los atiende en su hilo). */
    private void correrRegistro() {
        int corridos = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (RegistrationIntentService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildIntentService(RegistrationIntentService.class, i).create().handleIntent();
                corridos++;
            }
        }
        assertTrue(corridos > 0);
    }

    // ---------------------------------------------------------------- 2. mensajes push

    @Test
    public void losMensajesPushTerminanEnNotificacionesFilasYPreferencias() throws Exception {
        DaoSqliteSt dao = new DaoSqliteSt(app);
        SharedPreferences inicio = app.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        String twit = "{\"result\":\"SUCCESS\",\"items\":[{\"cd_twit\":9,\"tx_twit\":\"Corte en central Sur\","
                + "\"tx_empleado\":\"Ana\",\"ts_creacion\":\"2026-12-15 08:00:00\",\"ts_expiracion\":\"2099-12-31 23:59:59\"}]}";

        // un mensaje para otro técnico se descarta; el propio deja la fila y avisa
        push("twits", twit, "55555");
        assertTrue(notificaciones().isEmpty());
        push("twits", twit, "41234");
        Notification aviso = notificacion("Mensaje de Mobbi");
        assertEquals("Corte en central Sur", aviso.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.lordalin.mobbi.MensajesActivity.class.getName(),
                shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
        dao.openw();
        assertEquals(1, dao.getCantTwitsNoRead());
        dao.close();
        // el mismo mensaje otra vez no vuelve a sonar
        push("twits", twit, "0");
        assertEquals(1, notificaciones().size());

        push(Data.DOMAIN_CHANGE.toString(), "{\"result\":\"SUCCESS\",\"items\":[{\"tx_dominio\":\"https://app2.example/mobbiws/\"}]}", "0");
        assertEquals("https://app2.example/mobbiws/", inicio.getString("tx_dominio", ""));
        assertEquals(1, notificaciones().size());
        inicio.edit().remove("tx_dominio").commit();

        push("prueba_pdla", "{\"ani\":\"1143210000\",\"mensajeResultado\":\"Prueba Completa\",\"diagnostico\":\"Linea OK\","
                + "\"aislacion\":\"Buena\",\"condicionLinea\":\"Normal\",\"aparatos\":\"Si\",\"largoCable\":\"350\",\"codigoResultado\":\"0\"}", "41234");
        aviso = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(700001);
        assertEquals("Prueba PDLA", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Linea OK de 1143210000", aviso.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Largo: 350", aviso.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[3].toString());
        dao.openw();
        Cursor pruebas = dao.getPruebaPdlabyAni("1143210000");
        assertEquals(1, pruebas.getCount());
        pruebas.close();
        dao.close();

        push("preventivo", "{\"titulo\":\"Preventivo CTO 12\",\"mensaje\":\"Revisar la caja\",\"appt_number\":\"A123\"}", "41234");
        aviso = notificacion("Preventivo CTO 12");
        Intent formulario = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(com.lordalin.mobbi.PreventivoFormActivity.class.getName(), formulario.getComponent().getClassName());
        assertTrue(formulario.getStringExtra("ARG_ITEM_MENSAJE").contains("A123"));

        push("InfoPic", "{\"result\":\"SUCCESS\",\"items\":[{\"mensaje\":\"Falta la tapa\",\"tx_nombre_archivo\":\"cto12.jpg\","
                + "\"tx_titulo\":\"Foto observada\",\"tx_remitente\":\"Ana\",\"tx_correo\":\"ana@correo.example\"}]}", "41234");
        Intent foto = shadowOf(notificacion("Foto observada").contentIntent).getSavedIntent();
        assertEquals(com.lordalin.mobbi.FotosEnvioActivity.class.getName(), foto.getComponent().getClassName());
        assertEquals("cto12.jpg", foto.getStringExtra("nombreArchivo"));
        // el origen con el que la pantalla de fotos carga la foto observada y muestra el aviso
        assertEquals("GcmIntentService", foto.getStringExtra("origen"));

        // el pedido de datos del equipo sale por SMS al número indicado, que queda guardado
        push("enviar_ani", "{\"result\":\"SUCCESS\",\"items\":[{\"tx_ani_sms\":\"1155550199\"}]}", "41234");
        assertEquals("1155550199", inicio.getString("anisms", ""));
        assertEquals("1155550199", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

        // una actuación asignada queda en la base y avisa
        String hoy = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
        push("actuaciones_add", "{\"result\":\"SUCCESS\",\"items\":[{\"cd_id_ot\":7009,\"cd_actuacion\":\"A7009\","
                + "\"cd_elemento\":\"11-4555-9999\",\"tx_estado\":\"PENDIENTE\",\"ts_actualizacion\":\"" + hoy + "\","
                + "\"ts_inicio_actuacion\":\"" + hoy + "\"}]}", "41234");
        aviso = notificacion("Nueva actuacion");
        assertEquals("11-4555-9999", aviso.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("A7009", shadowOf(aviso.contentIntent).getSavedIntent().getStringExtra("cd_actuacion"));
        dao.openw();
        assertEquals(1, dao.getCantActByNow());

        // el pedido de refresco trae los módulos del servidor
        push("refresh", "{\"result\":\"SUCCESS\",\"items\":[{\"mensaje\":\"A7001\",\"tx_nombre_actividad\":\"actuaciones\"}]}", "41234");
        final DaoSqliteSt base = dao;
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                base.openw();
                return base.getCantActByNow() == 3;
            }
        });
        assertTrue(pedidos().contains("PRODUCCION.dbo.PA_MOBBI_ACTUACIONES_POR_TECNICO_V2"));
    }

    @Test
    public void elReceptorDeGcmPasaElMensajeAlServicioQueAvisa() throws Exception {
        Intent mensaje = new Intent(RECEIVE).addCategory(app.getPackageName())
                .putExtra("modulo", "mensajes").putExtra("idsap", "41234").putExtra("mensaje", base64(
                        "{\"result\":\"SUCCESS\",\"items\":[{\"cd_twit\":5,\"tx_twit\":\"Reunion a las 9\",\"ts_expiracion\":\"2099-12-31 23:59:59\"}]}"));
        app.sendBroadcast(mensaje);
        ShadowLooper.idleMainLooper();
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, servicio).create().handleIntent();
        Notification aviso = notificacion("Mensaje de Mobbi");
        assertEquals("Reunion a las 9", aviso.extras.getString(Notification.EXTRA_TEXT));
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        assertEquals(1, dao.getCantTwitsNoRead());
        dao.close();

        SharedPreferences inicio = app.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        // el bloqueo solo vale para este equipo, y borra sus datos
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        push("bloquear", "{\"result\":\"SUCCESS\",\"items\":[{\"cd_imei\":\"111111111111111\"}]}", "41234");
        assertEquals(41234, inicio.getInt("cd_idsap", 0));
        push("bloquear", "{\"result\":\"SUCCESS\",\"items\":[{\"cd_imei\":\"356938035643809\"}]}", "41234");
        aviso = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(105);
        assertEquals("mobbi bloqueado", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, inicio.getInt("cd_idsap", 0));
    }

    /** Un mensaje de GCM como lo entrega Play services: al servicio que escucha RECEIVE, con el remitente y los datos. */
    private void push(String modulo, String json, String idsap) {
        Intent mensaje = new Intent(RECEIVE).setPackage(app.getPackageName());
        assertEquals(MobbiGcmListenerService.class.getName(), app.getPackageManager().resolveService(mensaje, 0).serviceInfo.name);
        mensaje.putExtra("from", "/topics/BROADCAST").putExtra("modulo", modulo).putExtra("idsap", idsap)
                .putExtra("mensaje", base64(json));
        Robolectric.buildService(MobbiGcmListenerService.class, mensaje).create().startCommand(0, 1);
    }

    private static String base64(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private List<Notification> notificaciones() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notificacion(String titulo) {
        for (Notification n : notificaciones()) {
            if (titulo.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        throw new AssertionError("sin aviso " + titulo + " en " + notificaciones().size());
    }

    // ---------------------------------------------------------------- utilidades

    /** Espera a que el refresco número n llegue a sus últimos pedidos (los motivos de stock). */
    private void esperarRefresco(final int n) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                int veces = 0;
                for (Map<String, String> p : servidor.recibidas()) {
                    if ("SHARED.dbo.PA_MOBBI_STOCK_MOTIVOS".equals(p.get("stored"))) {
                        veces++;
                    }
                }
                return veces >= n;
            }
        });
    }

    private Set<String> pedidos() {
        Set<String> s = new HashSet<>();
        for (Map<String, String> p : servidor.recibidas()) {
            s.add(p.get("stored"));
        }
        return s;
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
}
