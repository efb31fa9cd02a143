package com.lordalin.mobbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lordalin.MobbiTestRunner;
import com.lordalin.mobbiar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Primer arranque, ingreso y pantalla de inicio, como los recorre el técnico.
 */
@RunWith(MobbiTestRunner.class)
public class LoginJobsTest {

    @Test
    public void primerArranqueLlevaALaPoliticaYLuegoAlIngreso() {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, lanzador).setup();
        Intent privacidad = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacidad.getComponent().getClassName());

        PrivacyActivity politica = Robolectric.buildActivity(PrivacyActivity.class, privacidad).setup().get();
        politica.findViewById(R.id.btnAceptar).performClick();
        Intent ingreso = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), ingreso.getComponent().getClassName());
        assertTrue(app.getSharedPreferences("Inicio", Context.MODE_PRIVATE).getBoolean("PRIVACY", false));
    }
}
