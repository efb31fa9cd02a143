package com.lordalin.mobbi;

import static com.lordalin.mobbi.Esperas.baseNueva;
import static com.lordalin.mobbi.Esperas.ejecutar;
import static com.lordalin.mobbi.Esperas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.lordalin.MobbiTestRunner;
import com.lordalin.common.Data;
import com.lordalin.mobbiar.R;
import com.zenrano.MultiChoiceRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
        baseNueva();
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido-pruebas"));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").commit();
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putInt("cd_idsap", 151000).putString("regid", "tok").commit();
        // el equipo tiene sus sonidos: el reproductor los abre como en el teléfono
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource fuente) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
    }

    /** Cierra las pantallas: sus receptores de resultados no deben quedar para la prueba siguiente. */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controlador : abiertas) {
            controlador.pause().stop().destroy();
        }
        baseNueva();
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
        assertEquals("Sin acciones", texto(pruebas, R.id.txtMensaje));
        assertEquals("Voltajes: OK", texto(pruebas, R.id.btnVoltajes));
        assertEquals("Capacitancia: OK", texto(pruebas, R.id.btnCapacitancia));
        assertEquals("Aislación: OK", texto(pruebas, R.id.btnAislacion));
        pruebas.findViewById(R.id.btnAislacion).performClick();
        Dialog detalle = ShadowDialog.getLatestDialog();
        assertEquals("50.0 M\u2126", ((TextView) detalle.findViewById(R.id.txtAT)).getText().toString());

        View fila = fila(abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class)), 0);
        assertEquals("1143211234", texto(fila, R.id.txtTitulo));
        assertEquals("Línea en buen estado", texto(fila, R.id.txtResultado));
        assertEquals("OK", texto(fila, R.id.txtDiagnostico));
    }

    @Test
    public void listaDeLineasAbrirYBorrarVarias() throws Exception {
        PruebasListaActivity lista = abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class));
        nuevaPrueba(lista, "1143211234", "1143219999", true);
        nuevaPrueba(lista, "1145551234", "", false);
        nuevaPrueba(lista, "1147770000", "", true);

        lista = abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class));
        MultiChoiceRecyclerView filas = (MultiChoiceRecyclerView) lista.findViewById(R.id.pruebas_list);
        assertEquals(3, filas.getAdapter().getItemCount());
        assertEquals("1143211234 - 1143219999", texto(fila(lista, 2), R.id.txtTitulo));

        fila(lista, 1).performClick();
        Intent abierta = shadowOf(lista).getNextStartedActivity();
        assertEquals(PruebasActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals("1145551234", abierta.getStringExtra("MI_PDLA"));
        assertEquals(PruebasActivity.TIPO_FIBRA, abierta.getIntExtra("tipo", 0));

        fila(lista, 0).performLongClick();
        fila(lista, 2).performLongClick();
        Toolbar barra = (Toolbar) lista.findViewById(R.id.toolbar);
        assertEquals("2", barra.getTitle().toString());
        barra.getMenu().performIdentifierAction(R.id.action_delete, 0);
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, filas.getAdapter().getItemCount());
        assertEquals("1145551234", texto(fila(lista, 0), R.id.txtTitulo));
    }

    @Test
    public void pruebaPdlaSinRedOFallidaSeReintentaYLaSiguienteEspera90Segundos() throws Exception {
        PruebasListaActivity lista = abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class));
        final PruebasActivity pruebas = abrir(PruebasActivity.class, nuevaPrueba(lista, "1143211234", "", true));

        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conectada = red.getActiveNetworkInfo();
        shadowOf(red).setActiveNetworkInfo(null);
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        shadowOf(red).setActiveNetworkInfo(conectada);

        servidor.dato("pruebas/IPDLA.json", null);
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return "Ocurrió un error, intente nuevamente".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        servidor.dato("pruebas/IPDLA.json", new String(Files.readAllBytes(
                new File("stubs/server/data/pruebas/IPDLA.json").toPath()), StandardCharsets.UTF_8));
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        esperarVista(pruebas, R.id.txtEstado);
        assertEquals("Línea en buen estado", texto(pruebas, R.id.txtEstado));

        int pedidas = servidor.recibidas().size();
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        ShadowLooper.idleMainLooper();
        assertTrue(texto(pruebas, android.support.design.R.id.snackbar_text).matches("Espere (89|90) segundos..."));
        assertEquals(pedidas, servidor.recibidas().size());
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
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        pruebas.findViewById(R.id.btnResetear).performClick();
        assertEquals("reset-puerto 1143219999", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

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

    @Test
    public void pruebaPdlaPorSms() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        PruebasListaActivity lista = abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class));
        PruebasActivity pruebas = abrir(PruebasActivity.class, nuevaPrueba(lista, "1143211234", "1143219999", true));

        shadowOf(pruebas).clickMenuItem(R.id.chkTipoSms);
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        ShadowSmsManager.TextSmsParams enviado = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("16540", enviado.getDestinationAddress());
        assertEquals("PDLAPRUEBA 1143211234", enviado.getText());

        // el resultado llega en dos partes del mismo SMS
        recibirSms("16540", "PDLA OK 1143211234\nEST: Linea abierta\nDESP: 0\n", "LNG: 1.25\nTRM: Sin aparato\nDESB: 3%");
        Intent resultado = shadowOf(app).getNextStartedActivity();
        assertEquals(PruebasActivity.class.getName(), resultado.getComponent().getClassName());
        PruebasActivity abierta = abrir(PruebasActivity.class, resultado);
        assertEquals("Linea abierta", texto(abierta, R.id.txtEstado));
        assertEquals("1250.0 mts", texto(abierta, R.id.txtLargo));
        assertEquals("Sin aparato", texto(abierta, R.id.txtTerminacion));

        sincronizar();
        Map<String, String> subida = ultima("SHARED.dbo.PA_MOBBI_AGREGAR_PRUEBA_PDLA");
        assertEquals("1143211234", subida.get("param.LINEA_NUMERO"));
        assertEquals("Linea abierta", subida.get("param.RESULTADO"));
        assertEquals("1250.0", subida.get("param.LARGO_CABLE"));
        assertEquals("3", subida.get("param.DESBALANCE"));
        int pedidas = servidor.recibidas().size();
        sincronizar();
        assertEquals("ya subida, no se repite", 0, cuantas("SHARED.dbo.PA_MOBBI_AGREGAR_PRUEBA_PDLA", pedidas));
    }

    @Test
    public void pruebaAdslPorSms() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        PruebasListaActivity lista = abrir(PruebasListaActivity.class, new Intent(app, PruebasListaActivity.class));
        PruebasActivity pruebas = abrir(PruebasActivity.class, nuevaPrueba(lista, "1143211234", "1143219999", true));

        shadowOf(pruebas).clickMenuItem(R.id.chkTipoSms);
        ((TabLayout) pruebas.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        ShadowSmsManager.TextSmsParams enviado = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("16540", enviado.getDestinationAddress());
        assertEquals("DIAG 1143219999", enviado.getText());

        recibirSms("16540", "SINCRO: 1143219999\nDist: 1250\nVCont: 3000\nSNC: SI\nPerf: 3M\nVSnc: 3072/512"
                + "\nVMax: 8000/1000\nATN: 22/11\nSR: 12/14\nReSnc: 0\nOPT: NO");
        recibirSms("16540", "CONEC: 1143219999\nConectado: SI\nUSUARIO: u1143219999@speedy\nINICIO: 07:12\nINFO: PPPoE");
        recibirSms("16540", "DIAG: 1143219999\nPERF OK\nPerfil Homologado 3M\nVEL DW OK\nVEL UP OK\nEST: OK");
        esperarVista(pruebas, R.id.txtVelSincDown);
        assertEquals("3072 Kbps", texto(pruebas, R.id.txtVelSincDown));
        assertEquals("u1143219999@speedy", texto(pruebas, R.id.txtUsuario));
        assertEquals("3M", texto(pruebas, R.id.txtPerfil));

        sincronizar();
        Map<String, String> subida = ultima("SHARED.dbo.PA_MOBBI_AGREGAR_PRUEBA_ADSL");
        assertEquals("1143219999", subida.get("param.ani"));
        assertEquals("SI", subida.get("param.conectado"));
        assertEquals("3072", subida.get("param.velocidadSincronizadaDown"));
    }

    @Test
    public void elAniDelEquipoLlegaPorSmsYSeInformaAlServidor() throws Exception {
        recibirSms("321", "Bienvenido a Pruebas: 1149998888");
        sincronizar();
        assertEquals("1149998888", ultima("SHARED.dbo.PA_MOBBI_STARTUP_V2").get("param.ani"));
    }

    @Test
    public void pruebaAbiertaDesdeSuEnlace() throws Exception {
        Intent enlace = new Intent(Intent.ACTION_VIEW, Uri.parse("mobbi://pruebas/linea?pdla=1143211234&pdr=1143219999"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo destino = app.getPackageManager().resolveActivity(enlace, 0);
        assertEquals(PruebasActivity.class.getName(), destino.activityInfo.name);
        // otra línea, abierta antes del enlace
        PruebasActivity anterior = abrir(PruebasActivity.class,
                new Intent(app, PruebasActivity.class).putExtra(PruebasActivity.MI_ID_PDLA, "1143215555"));

        PruebasActivity pruebas = abrir(PruebasActivity.class, enlace.setClassName(app, destino.activityInfo.name));
        assertEquals("1143211234", pruebas.getTitle().toString());
        ((TabLayout) pruebas.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(pruebas).clickMenuItem(R.id.action_probar);
        esperarVista(pruebas, R.id.txtVelSincDown);
        assertEquals("1143219999", ultima("pruebas.aspx").get("ani"));

        // la pantalla anterior prueba según su propia pestaña
        shadowOf(anterior).clickMenuItem(R.id.action_probar);
        esperarVista(anterior, R.id.txtEstado);
        assertEquals("IPDLA", ultima("pruebas.aspx").get("tipo"));
        assertEquals("1143215555", ultima("pruebas.aspx").get("ani"));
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

    /** Entrega un SMS entrante como lo hace el sistema: broadcast ordenado con su PDU SMS-DELIVER. */
    private void recibirSms(String remitente, String... partes) {
        Object[] pdus = new Object[partes.length];
        for (int p = 0; p < partes.length; p++) {
            pdus[p] = pdu(remitente, partes[p]);
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", pdus);
        sms.putExtra("format", "3gpp");
        app.sendOrderedBroadcast(sms, null);
        ShadowLooper.idleMainLooper();
    }

    private byte[] pdu(String remitente, String texto) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // sin centro de mensajes
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(remitente.length());
        pdu.write(0x81);
        String digitos = remitente.length() % 2 == 0 ? remitente : remitente + "F";
        for (int i = 0; i < digitos.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digitos.charAt(i + 1) + digitos.charAt(i), 16));
        }
        pdu.write(0x00); // protocolo
        pdu.write(0x00); // alfabeto GSM de 7 bits
        byte[] hora = {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00};
        pdu.write(hora, 0, hora.length);
        byte[] datos;
        try {
            datos = GsmAlphabet.stringToGsm7BitPacked(texto);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        pdu.write(datos, 0, datos.length);
        return pdu.toByteArray();
    }

    /** Corre la sincronización periódica (la del SyncAdapter y del menú del inicio) y espera su fin. */
    private void sincronizar() throws Exception {
        ejecutar(app, Data.MODULOS_REFRESH);
    }

    private <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> controlador = Robolectric.buildActivity(clase, intent).setup();
        abiertas.add(controlador);
        T actividad = controlador.get();
        ShadowLooper.idleMainLooper();
        return actividad;
    }

    private static View fila(PruebasListaActivity lista, int posicion) {
        MultiChoiceRecyclerView filas = (MultiChoiceRecyclerView) lista.findViewById(R.id.pruebas_list);
        filas.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        filas.layout(0, 0, 480, 4000);
        return filas.findViewHolderForAdapterPosition(posicion).itemView;
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /** Peticiones con ese stored recibidas desde la número desde. */
    private int cuantas(String stored, int desde) {
        int n = 0;
        List<Map<String, String>> recibidas = servidor.recibidas();
        for (int i = desde; i < recibidas.size(); i++) {
            if (stored.equals(recibidas.get(i).get("stored"))) {
                n++;
            }
        }
        return n;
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
