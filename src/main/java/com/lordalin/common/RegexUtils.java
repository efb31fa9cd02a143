package com.lordalin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * Secuencias de digitos del texto, en el orden en que aparecen.
     */
    public static List<String> extractNumbers(String texto) {
        List<String> numeros = new ArrayList<>();
        if (texto == null) {
            return numeros;
        }
        Matcher m = Pattern.compile("\\d+").matcher(texto);
        while (m.find()) {
            numeros.add(m.group());
        }
        return numeros;
    }
}
