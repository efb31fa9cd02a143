package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lordalin.MobbiTestRunner;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Casos CNC, inspecciones de CEC, registro de fotos, relevamiento y posición, como los recorre el técnico.
 */
@RunWith(MobbiTestRunner.class)
public class FotosCasosJobsTest {

    private Application app;
    private StubServer servidor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido"));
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
        Cursor caso = dao.getCasos();
        assertTrue(caso.moveToFirst());
        assertEquals("PENDIENTE", caso.getString(caso.getColumnIndex("tx_estado")));
    }
}
