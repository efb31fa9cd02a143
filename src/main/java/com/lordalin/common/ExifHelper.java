package com.lordalin.common;

/**
 * Conversiones para los datos EXIF de las fotos.
 */
public class ExifHelper {

    /**
     * Coordenada en grados decimales al formato racional del EXIF, como PhotoHandler.
     */
    public static String convert(double coordenada) {
        return PhotoHandler.toExifFormat(coordenada);
    }
}
