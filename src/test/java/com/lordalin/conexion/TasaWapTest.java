package com.lordalin.conexion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.lordalin.MobbiTestRunner;
import com.lordalin.common.GeoCodificador;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbi.Esperas;
import com.lordalin.mobbi.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * One action through the merged TasaWap against the stand-in server: login, request built from
 * the preferences, reply parsed and stored.
 */
@RunWith(MobbiTestRunner.class)
public class TasaWapTest {

	private StubServer servidor;
	private Application ctx;

	@Before
	public void setUp() throws Exception {
		servidor = StubServer.iniciar(new File("stubs/server/data"), new File("target/stubserver/recibido"));
		ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
				.putInt("cd_idsap", 4242)
				.putString("regid", "tok")
				.apply();
		ctx.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
				.putString("usuario", "jperez")
				.putString("contrasena", "Mobbi2026")
				.putString("domain", "TASA")
				.apply();
	}

	@Test
	public void mensajesLogsInAsksForTheTechniciansMessagesAndStoresThem() throws Exception {
		assertEquals("OK", ejecutar("mensajes"));

		List<Map<String, String>> recibidas = servidor.recibidas();
		assertEquals(2, recibidas.size());
		assertEquals("/mobbiws/views/login.aspx", recibidas.get(0).get("_ruta"));
		assertEquals("jperez", recibidas.get(0).get("user"));
		assertEquals("/mobbiws/views/home.aspx", recibidas.get(1).get("_ruta"));
		assertEquals("SHARED.dbo.PA_MOBBI_TWEETS", recibidas.get(1).get("stored"));
		assertEquals("4242", recibidas.get(1).get("param.idsap"));

		DaoSqliteSt dao = new DaoSqliteSt(ctx);
		dao.openw();
		Cursor twits = dao.getTwits();
		List<String> textos = new ArrayList<>();
		while (twits.moveToNext()) {
			textos.add(twits.getString(twits.getColumnIndex("tx_twit")));
		}
		twits.close();
		dao.close();
		assertEquals(2, textos.size());
		assertTrue(textos.contains("Mañana corte programado en central Norte de 8 a 10"));
		assertTrue(textos.contains("Recuerden cargar las fotos de cada cierre"));
	}

	@Test
	public void aRefusedLoginRunsNoActionAndSendsTheUserBackToLogin() throws Exception {
		ctx.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("contrasena", "otra").apply();

		assertEquals("Unauthorized", ejecutar("mensajes"));

		assertEquals(1, servidor.recibidas().size());
		Intent login = shadowOf(ctx).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("error401", false));
	}

	/**
	 * The geocoding sync splits street and number also when the address ends right after the number,
	 * and still sends a position whose address has no number.
	 */
	@Test
	public void anAddressEndingInItsNumberIsSplitForGeocoding() throws Exception {
		String direccion = "CLLE: CABILDO NRO: 1200";
		assertArrayEquals(new String[]{"CABILDO", "1200"}, GeoCodificador.separaDireccion(direccion));
		assertArrayEquals(new String[]{"CABILDO", "1200"}, new TasaWap(ctx, "geo").parseDireccion(direccion));

		DaoSqliteSt dao = new DaoSqliteSt(ctx);
		dao.openw();
		ContentValues sinNumero = new ContentValues();
		sinNumero.put("cd_id_ot", "OT1");
		sinNumero.put("tx_domicilio_elemento", "CLLE: CABILDO S/N");
		sinNumero.put("tx_localidad", "Belgrano");
		sinNumero.put("tx_provincia", "Buenos Aires");
		sinNumero.put("nu_lat", -34.5615);
		sinNumero.put("nu_lng", -58.4575);
		sinNumero.put("fl_send_geo", 0);
		dao.insertActuaciones(sinNumero);
		dao.close();
		assertEquals("OK", ejecutar("geo"));
		Map<String, String> enviada = servidor.recibidas().get(servidor.recibidas().size() - 1);
		assertEquals("SHARED.dbo.PA_MOBBI_GEOLOCALIZACION", enviada.get("stored"));
		assertEquals("CLLE: CABILDO S/N", enviada.get("param.tx_domicilio"));
	}

	/** A cancelled sync lets the phone sleep again. */
	@Test
	public void aCancelledSyncReleasesItsWakeLock() throws Exception {
		final TasaWap tarea = new TasaWap(ctx, "mensajes");
		Esperas.comoEnElTelefono(() -> tarea.execute());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		tarea.cancel(true);
		Esperas.esperar(() -> tarea.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(tarea.isCancelled());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Runs the task the way the screens do and returns what the listener receives at the end. */
	private String ejecutar(String... acciones) throws Exception {
		final String[] fin = new String[1];
		TasaWap tarea = new TasaWap(ctx, acciones);
		tarea.setOnEventListener(new TasaWap.OnUpdateTransaction() {
			@Override
			public void start(String... action) {
			}

			@Override
			public void update(String... action) {
			}

			@Override
			public void finish(String... action) {
				fin[0] = action[0];
			}
		});
		tarea.execute();
		tarea.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return fin[0];
	}
}
