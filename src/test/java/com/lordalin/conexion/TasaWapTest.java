package com.lordalin.conexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.lordalin.datos.DaoSqliteSt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One action through the merged TasaWap against a loopback server: login, request built from the
 * preferences, reply parsed and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TasaWapTest {

	private HttpServer server;
	private final List<String> rutas = new ArrayList<>();
	private final List<Map<String, String>> formularios = new ArrayList<>();
	private int estadoLogin = 200;
	private String respuestaLogin = "{\"result\":\"SUCCESS\",\"items\":[{\"tx_dias_restantes\":1000,\"tx_ultimo_cambio\":\"01/12/2026\",\"tx_max_dias\":90}]}";
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobbiws/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String ruta = ex.getRequestURI().getPath();
				Map<String, String> form = leerFormulario(ex.getRequestBody());
				synchronized (rutas) {
					rutas.add(ruta);
					formularios.add(form);
				}
				int estado = 200;
				String cuerpo;
				if (ruta.endsWith("views/loginsafe.aspx")) {
					estado = estadoLogin;
					cuerpo = respuestaLogin;
				} else if ("SHARED.dbo.PA_MOBBI_TWEETS".equals(form.get("stored"))) {
					cuerpo = "{\"result\":\"SUCCESS\",\"items\":[" +
							"{\"cd_twit\":7,\"tx_twit\":\"Corte programado en la central\",\"tx_empleado\":\"Jefe\",\"ts_creacion\":\"2026-12-15 08:00:00\",\"ts_expiracion\":\"2099-12-31 00:00:00\"}," +
							"{\"cd_twit\":8,\"tx_twit\":\"Reunion a las 9\",\"tx_empleado\":\"Jefe\",\"ts_creacion\":\"2026-12-15 08:05:00\",\"ts_expiracion\":\"2099-12-31 00:00:00\"}]}";
				} else {
					estado = 404;
					cuerpo = "";
				}
				byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
				OutputStream os = ex.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
		server.start();

		ctx = RuntimeEnvironment.getApplication();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobbiws/";
		ctx.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
				.putString("tx_dominio", base)
				.putInt("cd_idsap", 4242)
				.putString("regid", "tok")
				.apply();
		ctx.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
				.putString("usuario", "tecnico")
				.putString("contrasena", "clave")
				.putString("domain", "TASA")
				.apply();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void mensajesLogsInAsksForTheTechniciansMessagesAndStoresThem() throws Exception {
		assertEquals("OK", ejecutar("mensajes"));

		assertEquals("/mobbiws/views/loginsafe.aspx", rutas.get(0));
		assertEquals("tecnico", formularios.get(0).get("user"));
		assertNotEquals("clave", formularios.get(0).get("pwd"));
		assertEquals("/mobbiws/views/home.aspx", rutas.get(1));
		assertEquals("{\"idsap\":\"4242\"}", formularios.get(1).get("param"));

		DaoSqliteSt dao = new DaoSqliteSt(ctx);
		dao.openw();
		Cursor twits = dao.getTwits();
		assertEquals(2, twits.getCount());
		List<String> textos = new ArrayList<>();
		while (twits.moveToNext()) {
			textos.add(twits.getString(twits.getColumnIndex("tx_twit")));
		}
		assertTrue(textos.contains("Corte programado en la central"));
		assertTrue(textos.contains("Reunion a las 9"));
		twits.close();
		dao.close();
	}

	@Test
	public void aRefusedLoginEndsTheTaskWithoutRunningTheAction() throws Exception {
		estadoLogin = 401;
		respuestaLogin = "{\"result\":\"401\",\"codigo\":\"ACCOUNT_LOCKED_OUT\"}";
		assertEquals("BLOQUEADO", ejecutar("mensajes"));

		estadoLogin = 200;
		respuestaLogin = "no es json";
		assertTrue(ejecutar("mensajes").startsWith("miError"));

		assertEquals(2, rutas.size());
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

	private static Map<String, String> leerFormulario(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<>();
		for (String par : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int i = par.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
			}
		}
		return form;
	}
}
