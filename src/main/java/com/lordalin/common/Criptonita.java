package com.lordalin.common;

import java.nio.charset.Charset;

/**
 * Encriptacion ARC4 de los datos guardados en los TAG NFC. Conserva el largo, asi cada byte
 * queda en la misma posicion de la pagina del TAG.
 */
public class Criptonita {

    private static final byte[] CLAVE = "MobbiNfcTag".getBytes(Charset.forName("US-ASCII"));

    public static byte[] encryptArc(byte[] datos) {
        return arc4(datos);
    }

    public static byte[] decyptArc(byte[] datos) {
        return arc4(datos);
    }

    private static byte[] arc4(byte[] datos) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (CLAVE[i % CLAVE.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] salida = new byte[datos.length];
        for (int n = 0, i = 0, j = 0; n < datos.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            salida[n] = (byte) (datos[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return salida;
    }
}
