package com.lordalin.mobbi;

import static com.lordalin.mobbi.Esperas.abrirDesdeInicio;
import static com.lordalin.mobbi.Esperas.comoEnElTelefono;
import static com.lordalin.mobbi.Esperas.seCumple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.LinearLayout;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalin.MobbiTestRunner;
import com.lordalin.common.ActividadesMain;
import com.lordalin.conexion.MiHttpClient;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.datos.SQLiteCredenciales;
import com.lordalin.datos.SQLiteST;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import com.lordalin.datos.DaoSqliteSt;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/**
 * Documentos, contactos, mensajes, encuestas, credenciales, stock e indicadores, como los usa el técnico.
 */
@RunWith(MobbiTestRunner.class)
public class DocumentosJobsTest {

    private Application app;
    private StubServer servidor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // cada prueba es una instalación nueva: sin las bases ni el cliente http de la anterior
        for (Field unica : new Field[]{SQLiteST.class.getDeclaredField("instance"),
                SQLiteCredenciales.class.getDeclaredField("instance"), MainActivity.class.getDeclaredField("dao")}) {
            unica.setAccessible(true);
            unica.set(null, null);
        }
        MiHttpClient.nullificar();
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences.Editor inicio = app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putBoolean("PRIVACY", true).putInt("cd_idsap", 41234).putString("cd_nro_doc", "20123456")
                .putString("tx_empleado_informal", "Juan Pérez").putString("tx_funcion", "TECNICO")
                .putLong("last_milis", System.currentTimeMillis());
        for (String fl : new String[]{"fl_actuaciones", "fl_nius", "fl_documentos", "fl_incentivo", "fl_camara",
                "fl_encuestas", "fl_indicadores", "fl_tarjeta", "fl_elementos", "fl_equipo", "fl_cnc", "fl_toa",
                "fl_credenciales", "fl_horas_extras", "fl_ajuste_stock"}) {
            inicio.putInt(fl, 1);
        }
        inicio.apply();
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("usuario", "jperez").putString("contrasena", "Mobbi2026").putString("domain", "TASA").apply();
        // los tipos que conoce el equipo
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("docx",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    }

    /** Lo que deja la sincronización del inicio para un módulo (home.aspx). */
    private void sincronizar(final String modulo) throws Exception {
        final TasaWap tarea = new TasaWap(Robolectric.buildActivity(MainActivity.class).setup().get(), modulo);
        tarea.execute();
        assertTrue(seCumple(() -> tarea.getStatus() == android.os.AsyncTask.Status.FINISHED));
    }

    @Test
    public void documentosPorCategoriaSeBajanYSeAbrenConSuVisor() throws Exception {
        String datos = new String(java.nio.file.Files.readAllBytes(
                new File("stubs/server/data/stored/SHARED.dbo.PA_MOBBI_DOCS_DOCUMENTOS.json").toPath()), "UTF-8").trim();
        servidor.dato("stored/SHARED.dbo.PA_MOBBI_DOCS_DOCUMENTOS.json", datos.substring(0, datos.length() - 1)
                + ",{\"tx_nombre\":\"manual_cierre.docx\",\"tx_descripcion\":\"Cierre de actuaciones\",\"ts_hasta\":\"2099-12-31 00:00:00\",\"tx_categoria\":\"Procedimientos\"}]");
        sincronizar("documentos");
        // el tipo sale de la extensión entera, también la de cuatro letras
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        Cursor procedimientos = dao.getDocumentosByCategoria("Procedimientos");
        java.util.Set<String> tipos = new java.util.HashSet<>();
        while (procedimientos.moveToNext()) {
            tipos.add(procedimientos.getString(procedimientos.getColumnIndex("tx_tipo")));
        }
        dao.close();
        assertTrue(tipos.toString(), tipos.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        DocumentoListActivity lista = Robolectric.buildActivity(DocumentoListActivity.class,
                abrirDesdeInicio(app, DocumentoListActivity.class)).setup().get();
        ListView categorias = ((DocumentoListFragment) lista.getFragmentManager().findFragmentById(R.id.documento_list)).getListView();
        assertEquals(2, categorias.getAdapter().getCount());
        int seguridad = -1;
        for (int i = 0; i < 2; i++) {
            android.database.Cursor c = (android.database.Cursor) categorias.getAdapter().getItem(i);
            if ("Seguridad".equals(c.getString(c.getColumnIndex("tx_categoria")))) {
                seguridad = i;
            }
        }
        categorias.performItemClick(null, seguridad, categorias.getAdapter().getItemId(seguridad));
        Intent detalle = shadowOf(app).getNextStartedActivity();
        assertEquals(DocumentoDetailActivity.class.getName(), detalle.getComponent().getClassName());

        DocumentoDetailActivity docs = Robolectric.buildActivity(DocumentoDetailActivity.class, detalle).setup().get();
        ListView documentos = ((DocumentoDetailFragment) docs.getFragmentManager()
                .findFragmentById(R.id.documento_detail_container)).getListView();
        assertEquals(1, documentos.getAdapter().getCount());
        // hay un visor de texto en el equipo
        Intent ver = new Intent(Intent.ACTION_VIEW);
        ver.setDataAndType(android.net.Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Mobbi/Documentos/seguridad.txt")), "text/plain");
        android.content.pm.ResolveInfo visor = new android.content.pm.ResolveInfo();
        visor.activityInfo = new android.content.pm.ActivityInfo();
        visor.activityInfo.packageName = "com.visor";
        visor.activityInfo.name = "Visor";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(ver, visor);

        comoEnElTelefono(() -> documentos.performItemClick(documentos.getAdapter().getView(0, null, documentos), 0, documentos.getAdapter().getItemId(0)));
        final Intent[] abierto = new Intent[1];
        assertTrue(seCumple(() -> (abierto[0] = shadowOf(app).getNextStartedActivity()) != null));
        // the download lets the phone sleep again
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(Intent.ACTION_VIEW, abierto[0].getAction());
        assertEquals("text/plain", abierto[0].getType());
        File bajado = new File(abierto[0].getData().getPath());
        assertEquals("seguridad.txt", bajado.getName());
        assertTrue(bajado.length() > 0);
        Map<String, String> pedido = servidor.recibidas().get(servidor.recibidas().size() - 1);
        assertTrue(pedido.get("_ruta").endsWith("views/download.aspx"));
    }

    @Test
    public void contactosSeSincronizanConFotosSeBuscanYSeLlamanDesdeElDetalle() throws Exception {
        ActivityController<ContactoListActivity> controlador = Robolectric.buildActivity(ContactoListActivity.class,
                abrirDesdeInicio(app, ContactoListActivity.class)).setup();
        ContactoListActivity lista = controlador.get();
        // la tabla vacía baja los contactos y sus fotos al abrir
        final ListView filas = ((ContactoListFragment) lista.getFragmentManager().findFragmentById(R.id.contacto_list)).getListView();
        final Uri sugerir = Uri.parse("content://com.lordalin.common.ContactosProvider/contactos/search_suggest_query/An");
        assertTrue(seCumple(() -> filas.getAdapter().getCount() == 2 && new File(app.getFilesDir(), "27111222.jpg").length() > 0
                && app.getContentResolver().query(sugerir, null, null, null, null).getCount() > 0));
        Cursor sugerencias = app.getContentResolver().query(sugerir, null, null, null, null);
        sugerencias.moveToFirst();
        assertEquals("Ana", sugerencias.getString(sugerencias.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        controlador.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Ana"));
        assertEquals(1, filas.getAdapter().getCount());
        filas.performItemClick(null, 0, filas.getAdapter().getItemId(0));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactoDetailActivity.class.getName(), intent.getComponent().getClassName());

        ContactoDetailActivity detalle = Robolectric.buildActivity(ContactoDetailActivity.class, intent).setup().get();
        assertEquals("Ana Gómez", ((TextView) detalle.findViewById(R.id.txtNombre)).getText().toString());
        detalle.findViewById(R.id.btnLlamarMovil).performClick();
        Intent llamada = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:1155550101", llamada.getDataString());
        detalle.findViewById(R.id.btnSms).performClick();
        assertEquals("1155550101", shadowOf(app).getNextStartedActivity().getStringExtra("address"));
        detalle.findViewById(R.id.btnCorreo).performClick();
        Intent correo = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("agomez@correo.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(detalle).clickMenuItem(R.id.action_contactos);
        Intent agenda = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, agenda.getAction());
        assertEquals("Ana Gómez", agenda.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("1155550101", agenda.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        ContentValues foto = agenda.<ContentValues>getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).get(0);
        assertEquals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, foto.getAsString(ContactsContract.Data.MIMETYPE));
        assertTrue(foto.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO).length > 0);
    }

    @Test
    public void mensajesSeListanYAlTocarlosQuedanLeidos() throws Exception {
        sincronizar("mensajes");
        MensajesActivity mensajes = Robolectric.buildActivity(MensajesActivity.class,
                abrirDesdeInicio(app, MensajesActivity.class)).setup().get();
        ListView lista = (ListView) mensajes.findViewById(R.id.listView1);
        assertEquals(2, lista.getAdapter().getCount());
        DaoSqliteSt dao = new DaoSqliteSt(app);
        dao.openw();
        assertEquals(2, dao.getCantTwitsNoRead());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertTrue(((TextView) fila.findViewById(R.id.txtListTwit)).getText().toString().startsWith("Recuerden"));
        lista.performItemClick(fila, 0, lista.getAdapter().getItemId(0));
        assertEquals(1, dao.getCantTwitsNoRead());
        dao.close();
    }

    @Test
    public void encuestaSeRespondeYSeEnviaAlServidor() throws Exception {
        sincronizar("quiz");
        sincronizar("respuestas");
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, abrirDesdeInicio(app, QuizActivity.class)).setup().get();
        ListView preguntas = ((QuizListaFragment) quiz.getFragmentManager().findFragmentById(R.id.fragment)).getListView();
        assertEquals(2, preguntas.getAdapter().getCount());
        preguntas.performItemClick(null, 0, preguntas.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        ListView respuestas = ((QuizDetalleFragment) quiz.getFragmentManager().findFragmentById(R.id.fragment)).getListView();
        assertEquals(2, respuestas.getAdapter().getCount());
        Cursor elegida = (Cursor) respuestas.getAdapter().getItem(0);
        String idElegida = elegida.getString(elegida.getColumnIndex("id_respuesta"));
        respuestas.performItemClick(respuestas.getAdapter().getView(0, null, respuestas), 0, respuestas.getAdapter().getItemId(0));
        AlertDialog gracias = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        gracias.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(seCumple(() -> enviado("PA_MOBBI_UENC_POR_EMPLEADO") != null));
        Map<String, String> respuesta = enviado("PA_MOBBI_UENC_POR_EMPLEADO");
        assertEquals("41234", respuesta.get("param.cd_idsap"));
        assertEquals("1", respuesta.get("param.cd_pregunta"));
        assertEquals(idElegida, respuesta.get("param.cd_respuesta"));

        // queda marcada como enviada: la siguiente sincronización no la manda otra vez
        sincronizar("envioquiz");
        assertTrue(respuesta == enviado("PA_MOBBI_UENC_POR_EMPLEADO"));
    }

    /** El último pedido al servidor de esa acción (por su stored o su ruta). */
    private Map<String, String> enviado(String que) {
        Map<String, String> ultimo = null;
        for (Map<String, String> p : servidor.recibidas()) {
            if (String.valueOf(p.get("stored")).contains(que) || String.valueOf(p.get("_ruta")).contains(que)) {
                ultimo = p;
            }
        }
        return ultimo;
    }

    @Test
    public void credencialesTrasLaClaveSeGuardanEditanRespaldanYRecuperan() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grilla = (GridView) home.findViewById(R.id.grid);
        for (int i = 0; i < grilla.getAdapter().getCount(); i++) {
            if (((ActividadesMain) grilla.getAdapter().getItem(i)).getClase() == CredencialesListActivity.class) {
                grilla.performItemClick(null, i, i);
            }
        }
        Dialog clave = ShadowDialog.getLatestDialog();
        ((EditText) clave.findViewById(R.id.etContrasena)).setText("otra");
        clave.findViewById(R.id.btnAceptar).performClick();
        assertEquals(home.getString(R.string.error_incorrect_password), ((EditText) clave.findViewById(R.id.etContrasena)).getError());
        ((EditText) clave.findViewById(R.id.etContrasena)).setText("Mobbi2026");
        clave.findViewById(R.id.btnAceptar).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CredencialesListActivity.class.getName(), intent.getComponent().getClassName());

        CredencialesListActivity lista = Robolectric.buildActivity(CredencialesListActivity.class, intent).setup().get();
        shadowOf(lista).clickMenuItem(R.id.action_add_credencial);
        CredencialesDetailActivity alta = Robolectric.buildActivity(CredencialesDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((Spinner) alta.findViewById(R.id.spTipo)).setSelection(4);
        ShadowLooper.idleMainLooper();
        ((EditText) alta.findViewById(R.id.etUsuario)).setText("jperez_sgi");
        ((EditText) alta.findViewById(R.id.etContrasena)).setText("Sgi.2026");
        shadowOf(alta).clickMenuItem(R.id.action_guardar);

        final ListView filas = ((CredencialesListFragment) lista.getFragmentManager()
                .findFragmentById(R.id.credenciales_container)).getListView();
        CredencialesListFragment.actualizarLista(lista);
        assertTrue(titulos(filas).contains(alta.getString(R.string.cred_red_telefonica)));
        int fila = titulos(filas).indexOf(alta.getString(R.string.cred_sgi));
        assertTrue(fila >= 0);

        // se abre la guardada, se cambia su clave y se guarda
        filas.performItemClick(null, fila, filas.getAdapter().getItemId(fila));
        CredencialesDetailActivity edicion = Robolectric.buildActivity(CredencialesDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) edicion.findViewById(R.id.etContrasena)).setText("Sgi.2027");
        shadowOf(edicion).clickMenuItem(R.id.action_guardar);
        assertEquals("Se guardó la credencial", ShadowToast.getTextOfLatestToast());
        com.lordalin.datos.DaoSqliteCredenciales cred = new com.lordalin.datos.DaoSqliteCredenciales(app);
        cred.openw();
        long id = cred.getTituloId(alta.getString(R.string.cred_sgi));
        assertEquals("Sgi.2027", cred.getCredencialById(id).getTx_contrasena());
        assertEquals("jperez_sgi", cred.getCredencialById(id).getTx_usuario());
        cred.close();

        // respaldo cifrado en el servidor
        shadowOf(lista).clickMenuItem(R.id.action_subir_backup);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(seCumple(() -> enviado("PA_MOBBI_CRED_AGREGA_BACKUP") != null));
        Map<String, String> subida = enviado("PA_MOBBI_CRED_AGREGA_BACKUP");
        assertEquals("41234.zip", subida.get("_archivo"));
        byte[] cifrado = java.nio.file.Files.readAllBytes(servidor.archivoRecibido("41234.zip").toPath());
        assertTrue(!new String(cifrado, "ISO-8859-1").contains("jperez_sgi"));

        // se borra en el equipo y se recupera del respaldo
        cred.openw();
        cred.deleteByItems(java.util.Arrays.asList(String.valueOf(id)));
        cred.close();
        CredencialesListFragment.actualizarLista(lista);
        assertTrue(!titulos(filas).contains(alta.getString(R.string.cred_sgi)));

        shadowOf(lista).clickMenuItem(R.id.action_bajar_backup);
        assertTrue(seCumple(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Bajar backup")));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(seCumple(() -> titulos(filas).contains(alta.getString(R.string.cred_sgi))));
    }

    private static java.util.List<String> titulos(ListView filas) {
        java.util.List<String> t = new java.util.ArrayList<>();
        for (int i = 0; i < filas.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) filas.getAdapter().getItem(i);
            t.add(c.getString(c.getColumnIndex("tx_titulo")));
        }
        return t;
    }

    @Test
    public void stockDesdeOfscAjusteEnvioEHistorial() throws Exception {
        sincronizar("STOCK_MATERIALES");
        sincronizar("STOCK_MOTIVOS");
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit().putString("cd_usuario_toa", "T41234").apply();
        StockListActivity stock = Robolectric.buildActivity(StockListActivity.class,
                abrirDesdeInicio(app, StockListActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // al abrir pide el inventario del técnico a OFSC
        Intent inventario = shadowOf(app).getNextStartedService();
        assertEquals(MobbiWSService.ACTION_GET_INVENTARIO_POR_USUARIO, inventario.getAction());
        Robolectric.buildService(MobbiWSService.class, inventario).create().startCommand(0, 1);
        boolean inv = seCumple(() -> "Materiales actualizados!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + servidor.recibidas(), inv);

        shadowOf(stock).clickMenuItem(R.id.action_add_ajuste);
        Dialog ajuste = ShadowDialog.getLatestDialog();
        ((Spinner) ajuste.findViewById(R.id.spTipo)).setSelection(2);
        ShadowLooper.idleMainLooper();
        Spinner materiales = (Spinner) ajuste.findViewById(R.id.spMaterial);
        for (int i = 0; i < materiales.getCount(); i++) {
            Cursor c = (Cursor) materiales.getItemAtPosition(i);
            if ("5001".equals(c.getString(c.getColumnIndex("cd_material")))) {
                materiales.setSelection(i);
            }
        }
        ((Spinner) ajuste.findViewById(R.id.spMotivo)).setSelection(0);
        ShadowLooper.idleMainLooper();
        ajuste.findViewById(R.id.rd_nuevo).performClick();
        ((EditText) ajuste.findViewById(R.id.etCantidad)).setText("1");
        ajuste.findViewById(R.id.btnMas).performClick();
        ajuste.findViewById(R.id.btnAgregar).performClick();
        ListView ajustes = ((StockListFragment) stock.getFragmentManager()
                .findFragmentById(R.id.stock_list_container)).getListView();
        assertEquals(1, ajustes.getAdapter().getCount());

        shadowOf(stock).clickMenuItem(R.id.action_subir_ajuste);
        assertTrue(seCumple(() -> enviado("PA_MOBBI_STOCK_AJUSTE") != null));
        Map<String, String> envio = enviado("PA_MOBBI_STOCK_AJUSTE");
        assertEquals("5001", envio.get("param.material"));
        assertEquals("2", envio.get("param.cantidad"));
        assertEquals("41234", envio.get("param.idsap"));

        shadowOf(stock).clickMenuItem(R.id.action_historial);
        assertTrue(seCumple(() -> ShadowDialog.getLatestDialog() != ajuste
                && ShadowDialog.getLatestDialog().findViewById(R.id.llHistorial) != null));
        LinearLayout historial = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.llHistorial);
        assertEquals(2, historial.getChildCount());

        // al quitar, la cantidad escrita sale en negativo
        shadowOf(stock).clickMenuItem(R.id.action_add_ajuste);
        Dialog quitar = ShadowDialog.getLatestDialog();
        ((Spinner) quitar.findViewById(R.id.spTipo)).setSelection(1);
        ShadowLooper.idleMainLooper();
        Spinner aQuitar = (Spinner) quitar.findViewById(R.id.spMaterial);
        for (int i = 0; i < aQuitar.getCount(); i++) {
            Cursor c = (Cursor) aQuitar.getItemAtPosition(i);
            if ("5001".equals(c.getString(c.getColumnIndex("cd_material")))) {
                aQuitar.setSelection(i);
            }
        }
        ((Spinner) quitar.findViewById(R.id.spMotivo)).setSelection(0);
        ShadowLooper.idleMainLooper();
        quitar.findViewById(R.id.rd_nuevo).performClick();
        ((EditText) quitar.findViewById(R.id.etCantidad)).setText("3");
        quitar.findViewById(R.id.btnAgregar).performClick();
        shadowOf(stock).clickMenuItem(R.id.action_subir_ajuste);
        assertTrue(seCumple(() -> "-3".equals(enviado("PA_MOBBI_STOCK_AJUSTE").get("param.cantidad"))));
    }

    @Test
    public void indicadoresDelMesDesdeElServidor() throws Exception {
        IndicadoresActivity indicadores = Robolectric.buildActivity(IndicadoresActivity.class,
                abrirDesdeInicio(app, IndicadoresActivity.class)).setup().get();
        final ListView lista = (ListView) indicadores.findViewById(R.id.listView1);
        assertTrue(seCumple(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1));
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Eficiencia", ((TextView) fila.findViewById(R.id.txNombre1)).getText().toString());
        assertEquals("85.0%", ((TextView) fila.findViewById(R.id.nuValor1)).getText().toString().replace(',', '.'));
        assertEquals("42", ((TextView) fila.findViewById(R.id.nuValor2)).getText().toString());
        Map<String, String> pedido = enviado("PA_MOBBI_INDICADORES_PERSONALES_DINAMICO");
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1), pedido.get("param.month"));
    }

    @Test
    public void horasExtrasDelMesElegido() throws Exception {
        java.util.Locale.setDefault(new java.util.Locale("es", "AR"));
        HorasExtrasActivity horas = Robolectric.buildActivity(HorasExtrasActivity.class,
                abrirDesdeInicio(app, HorasExtrasActivity.class)).setup().get();
        AlertDialog meses = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(meses).clickOnItem(2);
        java.util.Calendar anterior = java.util.Calendar.getInstance();
        anterior.add(java.util.Calendar.MONTH, -1);
        assertTrue(seCumple(() -> enviado("PA_MOBBI_HHEE_POR_TECNICO") != null
                && ((TextView) horas.findViewById(R.id.txtTotalHHEE)).getText().toString().equals("5")));
        assertTrue(enviado("PA_MOBBI_HHEE_POR_TECNICO").get("param").contains("'" + (anterior.get(java.util.Calendar.MONTH) + 1) + "'"));
        assertEquals("3", ((TextView) horas.findViewById(R.id.txtHoras50)).getText().toString());
        assertEquals("2", ((TextView) horas.findViewById(R.id.txtHoras100)).getText().toString());
        assertEquals("1", ((TextView) horas.findViewById(R.id.txtAdicional)).getText().toString());
        // el encabezado y un renglón por día
        assertEquals(4, ((android.widget.TableLayout) horas.findViewById(R.id.tbHoras)).getChildCount());
    }

    @Test
    public void incentivoIndividualGrupalYCurvaDelMesElegido() throws Exception {
        java.util.Locale.setDefault(new java.util.Locale("es", "AR"));
        Robolectric.buildActivity(IncentivoActivity.class, abrirDesdeInicio(app, IncentivoActivity.class)).setup();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        final Intent[] otra = new Intent[1];
        assertTrue(seCumple(() -> (otra[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(IncentivoActivity.class.getName(), otra[0].getComponent().getClassName());
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1),
                enviado("PA_MOBBI_INCENTIVO_PERSONAL_INDIVIDUAL").get("param.month"));

        IncentivoActivity incentivo = Robolectric.buildActivity(IncentivoActivity.class, otra[0]).setup().get();
        ShadowLooper.idleMainLooper();
        // individual, grupal y la curva
        assertEquals(3, incentivo.getActionBar().getTabCount());
        assertEquals("38.00", ((TextView) incentivo.findViewById(R.id.txtListValorNetas)).getText().toString().replace(',', '.'));
        assertEquals("%90.00", ((TextView) incentivo.findViewById(R.id.txtListValorResIndiv)).getText().toString().replace(',', '.'));
        ((android.support.v4.view.ViewPager) incentivo.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Productividad de la célula", ((TextView) incentivo.findViewById(R.id.txtListObjetivo)).getText().toString());
        // cada valor con su propia unidad: "Atendidas" va en unidades, sin signo de moneda
        assertEquals("420", ((TextView) incentivo.findViewById(R.id.txtListValor2)).getText().toString());
    }

    @Test
    public void produccionDelMesElegido() throws Exception {
        java.util.Locale.setDefault(new java.util.Locale("es", "AR"));
        Robolectric.buildActivity(ProduccionActivity.class).setup();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        final Intent[] otra = new Intent[1];
        assertTrue(seCumple(() -> (otra[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ProduccionActivity.class.getName(), otra[0].getComponent().getClassName());
        ProduccionActivity produccion = Robolectric.buildActivity(ProduccionActivity.class, otra[0]).setup().get();
        assertEquals("85.00%", ((TextView) produccion.findViewById(R.id.txtEficiencia)).getText().toString().replace(',', '.'));
        assertEquals("40.50", ((TextView) produccion.findViewById(R.id.txtProduccionEquivalente)).getText().toString().replace(',', '.'));
    }
}
