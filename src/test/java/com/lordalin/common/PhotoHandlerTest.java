package com.lordalin.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoHandlerTest {

    /**
     * Camara2Activity's shot: the JPEG is saved scaled down with its position in the EXIF, and the
     * photo goes back to the form that asked for it, with the view and form ids it sent.
     */
    @Test
    public void fotoVuelveAlFormulario() throws Exception {
        Activity camara = Robolectric.buildActivity(Activity.class).setup().get();
        File foto = new File(camara.getFilesDir(), "m123.jpeg");
        Bitmap bitmap = Bitmap.createBitmap(3840, 2160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Bundle pedido = new Bundle();
        pedido.putInt("VIEW_ID", 7);
        pedido.putLong("ID", 42L);

        new PhotoHandler(camara, -34.6, -58.5, 25, 12.5f, 200, 5, 90, foto, pedido)
                .onPictureTaken(jpeg.toByteArray(), null);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(foto.getPath(), bounds);
        assertEquals(1920, bounds.outWidth);
        ExifInterface exif = new ExifInterface(foto.getPath());
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("34/1,36/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));

        assertTrue(camara.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camara).getResultCode());
        Intent resultado = shadowOf(camara).getResultIntent();
        assertEquals(foto.getAbsolutePath(), resultado.getStringExtra("PATH"));
        assertEquals(7, resultado.getIntExtra("VIEW_ID", 0));
        assertEquals(42L, resultado.getLongExtra("ID", 0));
        assertEquals(-34.6, resultado.getDoubleExtra("nu_latitud", 0), 0);
        assertEquals(200, resultado.getDoubleExtra("nu_azimuth", 0), 0);
        assertEquals(90, resultado.getDoubleExtra("nu_rotacion", 0), 0);
        assertEquals("3", resultado.getStringExtra("cd_orientacion"));
    }
}
