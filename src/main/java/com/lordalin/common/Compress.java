package com.lordalin.common;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Clase de compresion de archivos en formato ZIP
 */
public class Compress {

    private String[] files;
    private String zipPath;

    /**
     * @param files   rutas de los archivos a comprimir
     * @param zipPath ruta del archivo zip a generar
     */
    public Compress(String[] files, String zipPath) {
        this.files = files;
        this.zipPath = zipPath;
    }

    /**
     * Agrega cada archivo al zip con su nombre sin ruta.
     *
     * @return false si no se pudo armar el zip completo
     */
    public boolean zip() {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            FileOutputStream dest = new FileOutputStream(zipPath);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[2048];
            for (int i = 0; i < files.length; i++) {
                Log.v("Compress", "Agregando: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, 2048);

                // The entry name is the part after the last "/". Two inputs with the same name in
                // different folders collide, and ZipOutputStream rejects the duplicate entry.
                ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                // Copies in 2048-byte chunks until read returns -1 at end of file.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(origin);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

}
