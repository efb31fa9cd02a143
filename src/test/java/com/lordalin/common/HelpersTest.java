package com.lordalin.common;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.lordalin.common.pdla.IPDLA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The log reaches Logs/mobbilog.log only on commit; the mail job then encrypts it and it decrypts back. */
    @Test
    public void logEscritoEnCommitEncriptadoYDesencriptado() throws Exception {
        LogToFile log = new LogToFile(context.getFilesDir().getAbsolutePath(), "MainActivity");
        File archivo = new File(context.getFilesDir(), "/Logs/mobbilog.log");
        log.appendLog("tx_marca", "'Samsung'");
        assertFalse(archivo.exists());
        log.commit();
        byte[] original = Files.readAllBytes(archivo.toPath());
        String texto = new String(original, "UTF-8");
        assertTrue(texto, texto.contains("MainActivity: tx_marca 'Samsung'"));

        new EncriptaArchivos(archivo.getAbsolutePath(), "clave", context).encriptar();
        File encriptado = new File(Environment.getExternalStorageDirectory(), "/Mobbi/Logs/mobbilog.log");
        byte[] cifrado = Files.readAllBytes(encriptado.toPath());
        assertFalse(new String(cifrado, "ISO-8859-1").contains("Samsung"));

        // the path form the backup download restores to
        String destino = "//data//" + context.getPackageName() + "//databases//credentials.db";
        assertTrue(new EncriptaArchivos(encriptado.getAbsolutePath(), "clave", context).decriptar(destino));
        assertArrayEquals(original, Files.readAllBytes(context.getDatabasePath("credentials.db").toPath()));
    }

    @Test
    public void md5DeArchivo() throws Exception {
        File archivo = new File(context.getFilesDir(), "backup.zip");
        FileOutputStream out = new FileOutputStream(archivo);
        out.write("abc".getBytes("US-ASCII"));
        out.close();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.calculateMD5(archivo));
        assertTrue(MD5.checkMD5("900150983cd24fb0d6963f7d28e17f72", archivo));
        assertFalse(MD5.checkMD5("d7ea46dd80bb8dcae5732fa1e5067fef", archivo));
    }

    @Test
    public void numerosDeTextos() {
        assertEquals(Arrays.asList("12", "7"), RegexUtils.extractNumbers("|12|7"));
        assertEquals("0452", RegexUtils.extractNumbers("Armario 0452 B").get(0));
    }

    @Test
    public void resultadoPdlaLeidoEnIpdla() {
        String json = "{\"ani\":\"1145551234\",\"aislacionAB\":{\"unidad\":\"Mohm\",\"valor1\":50.5,\"valor1Specified\":true},"
                + "\"capacitanciaMutua\":{\"unidad\":\"nF\",\"valor1\":12.0,\"valor1Specified\":true},"
                + "\"circLineaAT\":{\"unidad\":\"ohm\",\"valor1Specified\":false},"
                + "\"corrienteBT\":{\"unidad\":\"mA\",\"valor1\":0.2,\"valor1Specified\":true}}";
        IPDLA ipdla = new Gson().fromJson(json, IPDLA.class);
        assertEquals(50.5, ipdla.getAislacionAB().getValor1(), 0);
        assertEquals("Mohm", ipdla.getAislacionAB().getUnidad());
        assertEquals(12, ipdla.getCapacitanciaMutua().getValor1().intValue());
        assertFalse(ipdla.getCircLineaAT().getValor1Specified());
        assertEquals(0.2, ipdla.getCorrienteBT().getValor1(), 0);
        assertEquals(null, ipdla.getAislacionBT());
    }
}
