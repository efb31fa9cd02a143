package com.lordalin.common;

/**
 * Utilidades de texto.
 */
public class WordUtils {

    /**
     * Limpia un texto libre antes de guardarlo o enviarlo: las comillas, que cortan los
     * parametros que se envian entre comillas simples, y los saltos de linea pasan a espacio.
     */
    public static String limpiarTexto(String texto) {
        if (texto == null) {
            return "";
        }
        return texto.replaceAll("['\"`\\\\]", " ").replaceAll("[\\r\\n\\t]+", " ").trim();
    }

    /**
     * Pasa a mayuscula la primera letra de cada palabra; el resto queda como esta.
     */
    public static String capitalize(String texto) {
        return capitalizar(texto, false);
    }

    /**
     * Pasa a mayuscula la primera letra de cada palabra y a minuscula el resto.
     */
    public static String capitalizeFully(String texto) {
        return capitalizar(texto, true);
    }

    private static String capitalizar(String texto, boolean resto) {
        if (texto == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(texto.length());
        boolean inicio = true;
        for (char c : texto.toCharArray()) {
            if (Character.isWhitespace(c)) {
                inicio = true;
                sb.append(c);
            } else if (inicio) {
                sb.append(Character.toTitleCase(c));
                inicio = false;
            } else {
                sb.append(resto ? Character.toLowerCase(c) : c);
            }
        }
        return sb.toString();
    }

    /**
     * Primera letra de cada palabra.
     */
    public static String initials(String texto) {
        if (texto == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String palabra : texto.trim().split("\\s+")) {
            if (!palabra.isEmpty()) {
                sb.append(palabra.charAt(0));
            }
        }
        return sb.toString();
    }

    /**
     * Corta la palabra a max caracteres y le agrega el sufijo; si no supera max queda igual.
     */
    public static String abbreviateWord(String palabra, int max, String sufijo) {
        if (palabra == null || palabra.length() <= max) {
            return palabra;
        }
        return palabra.substring(0, max) + sufijo;
    }
}
