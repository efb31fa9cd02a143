package com.lordalin.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log de la aplicacion en archivo. Las lineas se acumulan en memoria y se escriben al final de
 * Logs/mobbilog.log, bajo la carpeta indicada, solo cuando se llama a commit.
 */
public class LogToFile {

    public static final String CARPETA = "Logs";
    public static final String ARCHIVO = "mobbilog.log";
    public static final long TAMANIO_MAXIMO = 1024 * 1024;

    private final File archivo;
    private final String tag;
    private final StringBuilder buffer = new StringBuilder();

    /**
     * @param dir carpeta base, la de archivos de la app
     * @param tag etiqueta que encabeza cada linea
     */
    public LogToFile(String dir, String tag) {
        this.archivo = new File(new File(dir, CARPETA), ARCHIVO);
        this.tag = tag;
    }

    /**
     * Agrega una linea con fecha, etiqueta y las partes separadas por espacio.
     */
    public synchronized void appendLog(String... partes) {
        buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
                .append(' ').append(tag).append(':');
        for (String parte : partes) {
            buffer.append(' ').append(parte);
        }
        buffer.append('\n');
    }

    /**
     * Escribe en el archivo las lineas acumuladas y vacia el buffer.
     */
    public synchronized void commit() {
        if (buffer.length() == 0) {
            return;
        }
        try {
            archivo.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(archivo, true);
            try {
                writer.write(buffer.toString());
            } finally {
                writer.close();
            }
            buffer.setLength(0);
        } catch (IOException e) {
            Log.e("LogToFile", "No se pudo escribir el log: " + e.getMessage());
        }
    }

    /**
     * Al final de una tarea: vacia el archivo si paso TAMANIO_MAXIMO y escribe las lineas acumuladas.
     */
    public synchronized void verificarTamaño() {
        if (archivo.length() > TAMANIO_MAXIMO) {
            archivo.delete();
        }
        commit();
    }
}
