package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
import com.lordalin.conexion.AlarmReceiver;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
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
        ejecutar("envio_notas");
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

        final HistorialActivity historial = abrir(HistorialActivity.class, new Intent(app, HistorialActivity.class).putExtras(linea));
        esperarLista(historial, 1);
        assertEquals("6900", texto(historial, R.id.txtOT));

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
    public void supervisionesListaYDetalle() throws Exception {
        final SupervisionListActivity supervision = abrir(SupervisionListActivity.class,
                new Intent(app, SupervisionListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ListView tecnicos = esperarLista(supervision, 2);
        assertEquals("RUIZ, PABLO", ((TextView) tecnicos.getChildAt(0)).getText().toString());
        assertEquals("151000", ultima("PLANILLA.dbo.SP_GET_TECNICOS_2").get("param.cd_idsap"));

        shadowOf(tecnicos).performItemClick(1);
        Intent detalle = shadowOf(app).getNextStartedActivity();
        assertEquals("151002", detalle.getStringExtra(SupervisionDetailFragment.ARG_ITEM_ID));
        SupervisionDetailActivity pantalla = abrir(SupervisionDetailActivity.class, detalle);
        assertNotNull(pantalla.getSupportFragmentManager().findFragmentById(R.id.supervision_detail_container).getView());
    }

    @Test
    public void laAlarmaDeLaCitaAbreLaActuacion() throws Exception {
        ejecutar("actuaciones");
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

    // ---------------------------------------------------------------------------------------

    private <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T actividad = Robolectric.buildActivity(clase, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return actividad;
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
