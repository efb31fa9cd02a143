package com.lordalin.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encripta un archivo con una clave (AES/CBC, el IV al comienzo del archivo encriptado) y lo
 * desencripta.
 */
public class EncriptaArchivos {

    private static final String TAG = "EncriptaArchivos";
    private final File archivo;
    private final String clave;
    private final LogToFile log;
    private final Context context;

    /**
     * @param archivo ruta absoluta del archivo a encriptar o desencriptar
     * @param clave   clave de encriptacion
     */
    public EncriptaArchivos(String archivo, String clave, Context context) {
        this.archivo = new File(archivo);
        this.clave = clave;
        this.context = context;
        this.log = new LogToFile(context.getFilesDir().getAbsolutePath(), TAG);
    }

    /**
     * Encripta el archivo en la carpeta Mobbi/Logs del almacenamiento externo, con el mismo nombre.
     */
    public boolean encriptar() {
        return encriptar("/Mobbi/Logs/" + archivo.getName());
    }

    /**
     * @param destino ruta del archivo encriptado, relativa al almacenamiento externo
     */
    public boolean encriptar(String destino) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            File salida = new File(Environment.getExternalStorageDirectory(), destino);
            salida.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(salida);
            out.write(iv);
            copiar(new FileInputStream(archivo), new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv)));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "No se pudo encriptar " + archivo + ": " + e.getMessage());
            log.appendLog("Error encriptando", archivo.getName(), String.valueOf(e.getMessage()));
            log.commit();
            return false;
        }
    }

    /**
     * @param destino ruta del archivo desencriptado, relativa a la carpeta de datos del sistema;
     *                "/data/<paquete>/..." es la carpeta de datos de la app
     * @return false si el archivo no se pudo desencriptar, por ejemplo con otra clave
     */
    public boolean decriptar(String destino) {
        File salida = new File(Environment.getDataDirectory(), destino);
        String app = new File("/data/" + context.getPackageName()).getPath() + "/";
        String ruta = new File("/" + destino).getPath();
        if (ruta.startsWith(app)) {
            salida = new File(context.getApplicationInfo().dataDir, ruta.substring(app.length()));
        }
        File temporal = new File(salida.getPath() + ".tmp");
        try {
            InputStream in = new FileInputStream(archivo);
            byte[] iv = new byte[16];
            if (in.read(iv) != iv.length) {
                in.close();
                throw new java.io.IOException("Archivo incompleto");
            }
            salida.getParentFile().mkdirs();
            copiar(new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv)), new FileOutputStream(temporal));
            return temporal.renameTo(salida);
        } catch (Exception e) {
            temporal.delete();
            Log.e(TAG, "No se pudo desencriptar " + archivo + ": " + e.getMessage());
            log.appendLog("Error desencriptando", archivo.getName(), String.valueOf(e.getMessage()));
            log.commit();
            return false;
        }
    }

    private Cipher cipher(int modo, byte[] iv) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(clave.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(modo, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void copiar(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
