package com.lordalin.datos;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import com.lordalin.common.Credencial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoSqliteCredencialesTest {

	@Test
	public void savedCredentialIsReadBackAndMarkedForUpload() {
		Context ctx = RuntimeEnvironment.getApplication();
		DaoSqliteCredenciales dao = new DaoSqliteCredenciales(ctx);
		dao.openw();
		ContentValues cv = new ContentValues();
		cv.put("tx_titulo", "TOA");
		cv.put("tx_usuario", "tecnico");
		cv.put("tx_contrasena", "secreto");
		cv.put("ts_desde", "20261201 08:00:00");
		long id = dao.insert(cv);

		assertTrue(dao.update(new String[]{"TOA", "tecnico2", "otra", "", "20261201 08:00:00", null, ""}, id));
		Credencial c = dao.getCredencialById(id);
		assertEquals("tecnico2", c.getTx_usuario());
		assertNotNull(c.getFc_desde());
		assertNull(c.getFc_hasta());
		assertEquals(id, dao.getTituloId("TOA"));
		assertNull(dao.getCredencialById(id + 1));
		assertTrue(ctx.getSharedPreferences("Inicio", Context.MODE_PRIVATE).getBoolean("fl_upload_credenciales", false));
	}
}
