package com.lordalin.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash MD5 de archivos, en 32 digitos hexadecimales en minuscula.
 */
public class MD5 {

    private static final String TAG = "MD5";

    /**
     * @return true si el archivo tiene el hash esperado
     */
    public static boolean checkMD5(String md5, File archivo) {
        if (md5 == null || md5.isEmpty() || archivo == null) {
            Log.e(TAG, "MD5 o archivo vacio");
            return false;
        }
        String calculado = calculateMD5(archivo);
        return calculado != null && calculado.equalsIgnoreCase(md5);
    }

    /**
     * @return el hash del archivo, o null si no se pudo leer
     */
    public static String calculateMD5(File archivo) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(archivo);
            try {
                byte[] buffer = new byte[8192];
                int leidos;
                while ((leidos = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, leidos);
                }
            } finally {
                is.close();
            }
            return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
        } catch (NoSuchAlgorithmException | IOException e) {
            Log.e(TAG, "No se pudo calcular el MD5 de " + archivo + ": " + e.getMessage());
            return null;
        }
    }
}
