package com.lordalin.mobbi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TelNumberTest {

    /** The numbers ToaActivity2 offers to call are read from the free-text observations. */
    @Test
    public void telefonosDeObservaciones() {
        String[] tels = ActuacionesFragment.telNumber("Llamar al 11-4555-1234 o al 1145556789, piso 3");
        assertEquals("1145551234", tels[0]);
        assertEquals("1145556789", tels[1]);
        assertEquals("", ActuacionesFragment.telNumber("sin telefono")[0]);
    }
}
