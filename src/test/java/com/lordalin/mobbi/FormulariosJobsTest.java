package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.lordalin.MobbiTestRunner;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs of area 12: preventive-maintenance and electrical-risk forms, photo reports. */
@RunWith(MobbiTestRunner.class)
@Config(shadows = {TabHostReal.class, TabHostReal.TabSpecReal.class})
public class FormulariosJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).edit()
                .putString("cd_nro_doc", "20123456").putInt("cd_idsap", 4242).apply();
    }

    @Test
    public void preventivo() throws Exception {
        ActivityController<PreventivoActivity> lista = Robolectric.buildActivity(PreventivoActivity.class).setup();
        lista.get().findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent abierta = shadowOf(lista.get()).getNextStartedActivity();
        assertEquals(PreventivoFormActivity.class.getName(), abierta.getComponent().getClassName());
        ActivityController<PreventivoFormActivity> form = Robolectric.buildActivity(PreventivoFormActivity.class, abierta);
        try { form.setup(); } catch (Throwable t) {
            android.support.v4.app.FragmentTabHost th = form.get().findViewById(android.R.id.tabhost);
            System.out.println("DBG th=" + th + " tw=" + th.getTabWidget() + " n=" + th.getTabWidget().getChildCount() + " tabs=" + th.findViewById(android.R.id.tabs) + " cur=" + th.getCurrentTab() + " tc=" + th.getTabWidget().getTabCount() + " ctv=" + th.getCurrentTabView() + " par=" + (th.getCurrentTabView()==null?null:th.getCurrentTabView().getParent()));
            th.addTab(th.newTabSpec("x").setIndicator("x"), android.support.v4.app.Fragment.class, null); System.out.println("DBG2 tc=" + th.getTabWidget().getTabCount() + " n=" + th.getTabWidget().getChildCount()); t.printStackTrace(System.out);
            throw t;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
