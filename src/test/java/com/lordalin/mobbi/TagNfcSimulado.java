package com.lordalin.mobbi;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Un tag NTAG215 (MIFARE Ultralight) de prueba: memoria de 135 páginas de 4 bytes, contraseña
 * (PWD_AUTH) y PACK, atendido por el servicio de tags que usa el sistema. Nace con los valores de
 * fábrica (PWD FF FF FF FF, PACK 00 00, AUTH0 FF).
 */
class TagNfcSimulado {

    private static final int PAGINAS = 135;
    private static final int PAG_AUTH0 = 0x83;
    private static final int PAG_PWD = 0x85;
    private static final int PAG_PACK = 0x86;

    final byte[] memoria = new byte[PAGINAS * 4];

    TagNfcSimulado() {
        memoria[3 * 4] = (byte) 0xE1;
        memoria[3 * 4 + 1] = 0x10;
        memoria[3 * 4 + 2] = 0x3E;
        memoria[PAG_AUTH0 * 4 + 3] = (byte) 0xFF;
        Arrays.fill(memoria, PAG_PWD * 4, PAG_PWD * 4 + 4, (byte) 0xFF);
    }

    /** El tag tal como el sistema lo entrega a la app al acercarlo. */
    Tag tag() throws Exception {
        Class<?> interfaz = Class.forName("android.nfc.INfcTag");
        Object servicio = Proxy.newProxyInstance(interfaz.getClassLoader(), new Class[]{interfaz}, new InvocationHandler() {
            public Object invoke(Object proxy, Method metodo, Object[] args) throws Exception {
                switch (metodo.getName()) {
                    case "transceive":
                        return resultado((byte[]) args[1]);
                    case "isTagUpToDate":
                    case "isPresent":
                        return true;
                    default:
                        Class<?> tipo = metodo.getReturnType();
                        return tipo == int.class ? 0 : tipo == boolean.class ? false : null;
                }
            }
        });
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean("isulc", false);
        byte[] id = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        Tag tag = Tag.class.getConstructor(byte[].class, int[].class, Bundle[].class, int.class, long.class, interfaz)
                .newInstance(id, new int[]{1, 9}, new Bundle[]{nfcA, ultralight}, 1, 1L, servicio);
        // Robolectric's connect() of the tag technologies only marks the object connected; the tag
        // itself is marked connected to MIFARE Ultralight (9) here, as the real connect() does.
        java.lang.reflect.Field conectada = Tag.class.getDeclaredField("mConnectedTechnology");
        conectada.setAccessible(true);
        conectada.setInt(tag, 9);
        return tag;
    }

    /** El intent con que el sistema avisa el tag (despacho en primer plano o lanzador). */
    Intent intent(String accion) throws Exception {
        return new Intent(accion).putExtra(NfcAdapter.EXTRA_TAG, tag()).putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04});
    }

    private Object resultado(byte[] comando) throws Exception {
        byte[] respuesta = responder(comando);
        int codigo = respuesta == null ? 1 : 0;
        Class<?> clase = Class.forName("android.nfc.TransceiveResult");
        return clase.getConstructor(int.class, byte[].class).newInstance(codigo, respuesta);
    }

    private byte[] responder(byte[] comando) {
        if (comando.length == 0) {
            return new byte[]{0x0A};
        }
        switch (comando[0]) {
            case 0x30: {
                byte[] leido = new byte[16];
                for (int i = 0; i < 16; i++) {
                    leido[i] = memoria[((comando[1] & 0xFF) * 4 + i) % memoria.length];
                }
                return leido;
            }
            case (byte) 0xA2: {
                int pagina = comando[1] & 0xFF;
                System.arraycopy(comando, 2, memoria, pagina * 4, Math.min(4, comando.length - 2));
                return new byte[]{0x0A};
            }
            case 0x1B: {
                byte[] pwd = Arrays.copyOfRange(comando, 1, 5);
                if (!Arrays.equals(pwd, Arrays.copyOfRange(memoria, PAG_PWD * 4, PAG_PWD * 4 + 4))) {
                    return null;
                }
                return Arrays.copyOfRange(memoria, PAG_PACK * 4, PAG_PACK * 4 + 2);
            }
            default:
                return null;
        }
    }

    /** El contenido de usuario (páginas 4 en adelante) tal como quedó grabado. */
    String contenido() {
        return new String(memoria, 16, 122 * 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
