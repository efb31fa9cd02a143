package com.lordalin.mobbi;

import static com.lordalin.mobbi.Esperas.abrirDesdeInicio;
import static com.lordalin.mobbi.Esperas.baseNueva;
import static com.lordalin.mobbi.Esperas.ejecutar;
import static com.lordalin.mobbi.Esperas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.ContenidoMapa;
import com.google.android.gms.maps.model.Marker;
import com.lordalin.MobbiTestRunner;
import com.lordalin.conexion.AlarmReceiver;
import com.lordalin.mobbiar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
        baseNueva();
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
        assertEquals("No tiene tono. Avisar al 11-5555-0003", texto(actuaciones, R.id.txtObservaciones));

        actuaciones.findViewById(R.id.btnCallAbonado).performClick();
        assertEquals("tel:%2331%231145551234", shadowOf(app).getNextStartedActivity().getDataString());
        actuaciones.findViewById(R.id.btnCallReferencia).performClick();
        assertEquals("tel:%2331%231155550003", shadowOf(app).getNextStartedActivity().getDataString());
        actuaciones.findViewById(R.id.btnPrueba).performClick();
        Intent prueba = shadowOf(app).getNextStartedActivity();
        assertEquals(PruebasActivity.class.getName(), prueba.getComponent().getClassName());
        assertEquals("1145551234", prueba.getStringExtra("MI_PDLA"));
        actuaciones.findViewById(R.id.btnHistorial).performClick();
        Intent historial = shadowOf(app).getNextStartedActivity();
        assertEquals(HistorialActivity.class.getName(), historial.getComponent().getClassName());
        assertEquals("4555", historial.getStringExtra("URBANO"));
        assertEquals("A7001", historial.getStringExtra("ACTUACION"));

        actuaciones.findViewById(R.id.editNota).performClick();
        Dialog nota = ShadowDialog.getLatestDialog();
        ((EditText) nota.findViewById(R.id.editNota)).setText("Cliente ausente");
        nota.findViewById(R.id.btnSave).performClick();
        assertEquals("Cliente ausente", texto(actuaciones, R.id.editNota));

        ejecutar(app, "envio_notas");
        Map<String, String> enviada = ultima("PRODUCCION.dbo.PA_MOBBI_AGREGAR_NOTA_ACTUACIONES");
        assertEquals("Cliente ausente", enviada.get("param.nota"));
        assertEquals("A7001", enviada.get("param.actuacion"));
    }


    @Test
    public void tarjetasDeAbonadoSeAgreganBloqueanYLlevanNota() throws Exception {
        final TarjetaActivity tarjetas = abrir(TarjetaActivity.class,
                new Intent(app, TarjetaActivity.class).putExtra("origen", "MAIN"));
        shadowOf(tarjetas).clickMenuItem(R.id.action_add);
        AlertDialog alta = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText linea = (EditText) shadowOf(alta).getView();
        linea.setText("11-4555-1234");
        alta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final ViewPager pager = (ViewPager) tarjetas.findViewById(R.id.pager);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() == 1 && tarjetas.findViewById(R.id.txtNombre) != null;
            }
        });
        assertEquals("11-4555-1234", texto(tarjetas, R.id.txtAni));
        assertEquals("Ana Gómez", texto(tarjetas, R.id.txtNombre));
        assertEquals("DATOSRED", servidor.recibidas().get(servidor.recibidas().size() - 1).get("tipo"));

        tarjetas.findViewById(R.id.btnDetalle).performClick();
        assertTrue(TarjetaActivity.lock);
        assertEquals(View.GONE, tarjetas.findViewById(R.id.txtNombre).getVisibility());
        tarjetas.findViewById(R.id.btnDetalle).performClick();
        assertEquals(View.VISIBLE, tarjetas.findViewById(R.id.txtNombre).getVisibility());

        tarjetas.findViewById(R.id.btnCallAbonado).performClick();
        Intent llamada = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:%2331%2311-4555-1234".replace("-", ""), llamada.getDataString());

        tarjetas.findViewById(R.id.btnEdit).performClick();
        Dialog nota = ShadowDialog.getLatestDialog();
        ((EditText) nota.findViewById(R.id.editNota)).setText("Timbre roto");
        nota.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Timbre roto", texto(tarjetas, R.id.editNota));
        ejecutar(app, "envio_notas");
        Map<String, String> enviada = ultima("PRODUCCION.dbo.PA_MOBBI_AGREGAR_NOTA_ACTUACIONES");
        assertEquals("Timbre roto", enviada.get("param.nota"));
        assertEquals("11-4555-1234", enviada.get("param.ani"));
    }

    @Test
    public void notasHistorialYCajasDoblesConSusLineas() throws Exception {
        Bundle linea = new Bundle();
        linea.putString("INTERURBANO", "11");
        linea.putString("URBANO", "4555");
        linea.putString("LINEA", "1234");
        final NotasActivity notas = abrir(NotasActivity.class, new Intent(app, NotasActivity.class).putExtras(linea));
        esperarLista(notas, 1);
        assertEquals("Perro bravo en el patio", texto(notas, R.id.txtNota));

        // con una actuación aún sin fin, que deja vacía la fecha de la fila que reusa
        String finalizadas = "stored/PRODUCCION.dbo.PA_MOBBI_ACTUACIONES_FINALIZADAS.json";
        String datos = new String(java.nio.file.Files.readAllBytes(new File("stubs/server/data/" + finalizadas).toPath()), "UTF-8").trim();
        servidor.dato(finalizadas, datos.substring(0, datos.length() - 1) + ",{\"cd_id_ot\":6901,\"cd_tecnico_gaudi\":\"RUIZ PABLO\","
                + "\"ts_inicio_actuacion\":\"2026-11-21 09:00:00\",\"ts_fin_actuacion\":\"\"}]");
        final HistorialActivity historial = abrir(HistorialActivity.class, new Intent(app, HistorialActivity.class).putExtras(linea));
        ListView filas = esperarLista(historial, 2);
        assertEquals("6900", texto(historial, R.id.txtOT));
        View fila = filas.getAdapter().getView(0, null, filas);
        assertEquals("", ((TextView) filas.getAdapter().getView(1, fila, filas).findViewById(R.id.txtFin)).getText().toString());

        // TOA abre las cajas en doble del cable y par de su actividad.
        final CajasDoblesActivity cajas = abrir(CajasDoblesActivity.class, new Intent(app, CajasDoblesActivity.class)
                .putExtra("ani", "1145551234").putExtra("externo", true).putExtra("elemento", "12")
                .putExtra("par", "345").putExtra("tipo", "rigido"));
        final ListView lista = esperarLista(cajas, 2);
        shadowOf(lista).performItemClick(0);
        Intent abreLineas = shadowOf(app).getNextStartedActivity();
        assertEquals(LineasCajaActivity.class.getName(), abreLineas.getComponent().getClassName());
        final LineasCajaActivity lineas = abrir(LineasCajaActivity.class, abreLineas);
        esperarLista(lineas, 2);
        assertEquals("Ana Gómez", texto(lineas, R.id.txtTitular));
        Map<String, String> pedido = ultima("DATAWAREHOUSE.dbo.PA_MOBBI_LINEAS_POR_CAJA");
        assertEquals("101", pedido.get("param.central"));
        assertEquals("15", pedido.get("param.manzana"));
        assertEquals("3", pedido.get("param.caja"));
    }

    @Test
    public void supervisionesSeAbrenDesdeElInicioTrasIngresarConListaYDetalle() throws Exception {
        // la respuesta de inicio del ingreso habilita las supervisiones (SUPERVISION_FL)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity ingreso = abrir(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) ingreso.findViewById(R.id.txtUsuario)).setText("jperez");
        ((EditText) ingreso.findViewById(R.id.password)).setText("Mobbi2026");
        ingreso.findViewById(R.id.sign_in_button).performClick();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent abre = abrirDesdeInicio(app, SupervisionListActivity.class);
        final SupervisionListActivity supervision = abrir(SupervisionListActivity.class, abre);
        ListView tecnicos = esperarLista(supervision, 2);
        assertEquals("RUIZ, PABLO", ((TextView) tecnicos.getChildAt(0)).getText().toString());
        assertEquals("41234", ultima("PLANILLA.dbo.SP_GET_TECNICOS_2").get("param.cd_idsap"));

        shadowOf(tecnicos).performItemClick(1);
        Intent detalle = shadowOf(app).getNextStartedActivity();
        assertEquals("151002", detalle.getStringExtra(SupervisionDetailFragment.ARG_ITEM_ID));
        SupervisionDetailActivity pantalla = abrir(SupervisionDetailActivity.class, detalle);
        assertNotNull(pantalla.getSupportFragmentManager().findFragmentById(R.id.supervision_detail_container).getView());
    }

    @Test
    public void laAlarmaDeLaCitaAbreLaActuacion() throws Exception {
        ejecutar(app, "actuaciones");
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarma = alarmas.getNextScheduledAlarm();
        assertNotNull(alarma);
        Intent aviso = shadowOf(alarma.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, aviso);

        NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificacion = shadowOf(notificaciones).getNotification(aviso.getIntExtra("id_cita", 0));
        assertEquals("Cita " + aviso.getStringExtra("cd_elemento"), shadowOf(notificacion).getContentTitle().toString());
        Intent abre = shadowOf(notificacion.contentIntent).getSavedIntent();
        ActuacionesActivity actuaciones = abrir(ActuacionesActivity.class, abre);
        ViewPager pager = (ViewPager) actuaciones.findViewById(R.id.pager);
        assertEquals(aviso.getStringExtra("cd_actuacion"), pager.getCurrentItem() == 0 ? "A7001" : "A7002");
        assertEquals(null, shadowOf(notificaciones).getNotification(aviso.getIntExtra("id_cita", 0)));
    }

    @Test
    public void toaEnLaWebViewLeeLaActividadYAgregaLasTarjetasDeHoy() throws Exception {
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("toa_user", "jperez").putString("toa_password", "toa123").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ToaActivity2 toa = abrir(ToaActivity2.class, new Intent(app, ToaActivity2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        WebView web = (WebView) toa.findViewById(R.id.toa_webview);
        assertEquals(ToaActivity2.URI_TOA_MOVIL, shadowOf(web).getLastLoadedUrl());

        // La página de la actividad, como la entrega TOA a la interfaz HTMLOUT.
        ToaActivity2.LoadListener pagina = (ToaActivity2.LoadListener) shadowOf(web).getJavascriptInterface("HTMLOUT");
        pagina.processHTML("<html><body><div id='content'>"
                + "<span class='title-text'>Teléfono</span><span class='cl-value-holder'>1145551234</span>"
                + "<span class='title-text'>Observ.</span><span class='cl-value-holder'>Llamar antes al 11-5555-0002</span>"
                + "</div></body></html>");
        toa.onMenuItemClick(new RoboMenuItem(R.id.action_llamar_observaciones));
        assertEquals("tel:%2331%231155550002", shadowOf(app).getNextStartedActivity().getDataString());

        pagina.getMd("[{\"astatus\":\"pending\",\"position_in_route\":2,\"custumer_number\":\"11-4555-1234\","
                + "\"observ\":\"<table><tr><td>Nota</td><td>Texto</td><td>Perro suelto</td></tr></table>\"},"
                + "{\"astatus\":\"complete\",\"position_in_route\":1,\"custumer_number\":\"11-4555-9999\",\"observ\":\"\"},"
                + "{\"astatus\":\"pending\",\"position_in_route\":1,\"custumer_number\":\"11-4555-7777\",\"observ\":\"\"}]");
        ListView menu = (ListView) toa.findViewById(R.id.right_drawer);
        shadowOf(menu).performItemClick(4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                Intent siguiente = shadowOf(app).peekNextStartedActivity();
                return siguiente != null && siguiente.getComponent() != null;
            }
        });
        Intent tarjetas = shadowOf(app).getNextStartedActivity();
        assertEquals(TarjetaActivity.class.getName(), tarjetas.getComponent().getClassName());
        assertEquals("4555", ultima("SHARED.dbo.PA_MOBBI_TARJETA_DE_ABONADO").get("param.urbano"));
        // las tarjetas se piden en el orden de la ruta
        List<String> lineas = new ArrayList<>();
        for (Map<String, String> pedido : servidor.recibidas()) {
            if ("SHARED.dbo.PA_MOBBI_TARJETA_DE_ABONADO".equals(pedido.get("stored"))) {
                lineas.add(pedido.get("param.linea"));
            }
        }
        assertEquals(java.util.Arrays.asList("7777", "1234"), lineas);
        TarjetaActivity tarjeta = abrir(TarjetaActivity.class, tarjetas);
        assertEquals("11-4555-1234", texto(tarjeta, R.id.txtAni));
        assertEquals("Perro suelto", texto(tarjeta, R.id.editNota));
    }

    @Test
    public void mapaDeLasActuacionesConSuListaYMiUbicacion() throws Exception {
        ejecutar(app, "actuaciones");
        ActuacionesActivity actuaciones = abrir(ActuacionesActivity.class, new Intent(app, ActuacionesActivity.class));
        shadowOf(actuaciones).clickMenuItem(R.id.action_mapa);
        MapasActivity mapa = mapaPedido();
        assertEquals("2300", ultima("SHARED.dbo.PA_MOBBI_GEOCODIFICACION").get("param.nu_altura_elemento"));
        assertEquals(2, marcadores(mapa).size());

        ListView lista = (ListView) mapa.findViewById(R.id.left_drawer);
        assertEquals(2, lista.getAdapter().getCount());
        shadowOf(lista).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertTrue(marcadores(mapa).contains("11-4555-1234"));

        LocationManager ubicacion = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-34.5625);
        aqui.setLongitude(-58.4585);
        shadowOf(ubicacion).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        mapa.findViewById(R.id.btnLocation).performClick();
        assertTrue(marcadores(mapa).contains("Estoy aquí"));
    }

    /** Sin posición del servidor, con Wi-Fi el mapa ubica las actuaciones con el geocodificador. */
    @Test
    public void mapaConWifiUbicaLasActuacionesSinPosicion() throws Exception {
        servidor.dato("stored/SHARED.dbo.PA_MOBBI_GEOCODIFICACION.json", "[]");
        ConnectivityManager redes = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(redes).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(redes).setActiveNetworkInfo(wifi);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        ejecutar(app, "actuaciones");
        ActuacionesActivity actuaciones = abrir(ActuacionesActivity.class, new Intent(app, ActuacionesActivity.class));
        shadowOf(actuaciones).clickMenuItem(R.id.action_mapa);
        MapasActivity mapa = mapaPedido();
        assertEquals(2, marcadores(mapa).size());
    }

    // ---------------------------------------------------------------------------------------

    @After
    public void tearDown() throws Exception {
        baseNueva();
    }

    private <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T actividad = Robolectric.buildActivity(clase, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return actividad;
    }

    /** Espera a que se pida el mapa y lo abre. */
    private MapasActivity mapaPedido() throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                Intent siguiente = shadowOf(app).peekNextStartedActivity();
                return siguiente != null && MapasActivity.class.getName().equals(siguiente.getComponent().getClassName());
            }
        });
        return abrir(MapasActivity.class, shadowOf(app).getNextStartedActivity());
    }

    private static ListView esperarLista(Activity actividad, final int filas) throws Exception {
        final ListView lista = (ListView) actividad.findViewById(R.id.listView1);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return lista.getAdapter() != null && lista.getAdapter().getCount() == filas;
            }
        });
        lista.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 720, 1280);
        return lista;
    }

    /** Títulos de los marcadores que muestra el mapa (el mapa de reemplazo de Play services). */
    private static List<String> marcadores(MapasActivity mapa) throws Exception {
        Fragment fragmento = mapa.getSupportFragmentManager().findFragmentById(R.id.map);
        java.lang.reflect.Field campo = fragmento.getClass().getDeclaredField("mapa");
        campo.setAccessible(true);
        Object googleMap = campo.get(fragmento);
        campo = googleMap.getClass().getDeclaredField("contenido");
        campo.setAccessible(true);
        List<String> titulos = new ArrayList<String>();
        for (Marker m : ((ContenidoMapa) campo.get(googleMap)).marcadores) {
            titulos.add(m.getTitle());
        }
        return titulos;
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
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
