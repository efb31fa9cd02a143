package com.lordalin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utilidades de imagenes: escalado de fotos con sus datos EXIF, avatar redondeado.
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";
    private static final int ANCHO_MAX = 1920;
    private static final int ALTO_MAX = 1080;

    /**
     * Mayor potencia de dos que deja la imagen igual o mas grande que el tamaño pedido.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Codigo de orientacion de la foto, el mismo que usa PhotoHandler.
     */
    public static String getOrientation(int grados) {
        return PhotoHandler.getOrientation(grados);
    }

    public static int guardarFotoEscalada(File foto, double latitud, double longitud, double altitud, double precision,
                                          double azimut, double inclinacion, double rotacion, String comentario) {
        return guardarFotoEscalada(foto.getAbsolutePath(), latitud, longitud, altitud, precision, azimut, inclinacion, rotacion, comentario);
    }

    public static int guardarFotoEscalada(String path, double latitud, double longitud, double altitud, double precision,
                                          double azimut, double inclinacion, double rotacion, String comentario) {
        return guardarFotoEscalada(path, path, latitud, longitud, altitud, precision, azimut, inclinacion, rotacion, comentario, null);
    }

    public static int guardarFotoEscalada(String path, double latitud, double longitud, double altitud, double precision,
                                          double azimut, double inclinacion, double rotacion, String comentario, String orientacionExif) {
        return guardarFotoEscalada(path, path, latitud, longitud, altitud, precision, azimut, inclinacion, rotacion, comentario, orientacionExif);
    }

    /**
     * Escala la foto origen a lo sumo a 1920x1080, la guarda como JPEG en destino y le graba en el
     * EXIF la posicion, la orientacion y el comentario, como PhotoHandler.
     *
     * @param orientacionExif orientacion EXIF a grabar; si es null se calcula de la rotacion
     * @return 1 si la foto quedo guardada, 0 si no
     */
    public static int guardarFotoEscalada(String origen, String destino, double latitud, double longitud, double altitud,
                                          double precision, double azimut, double inclinacion, double rotacion,
                                          String comentario, String orientacionExif) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(origen, options);
            options.inSampleSize = calculateInSampleSize(options, ANCHO_MAX, ALTO_MAX);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(origen, options);
            if (bitmap == null) {
                Log.e(TAG, "No se pudo leer la foto: " + origen);
                return 0;
            }
            if (bitmap.getWidth() > ANCHO_MAX || bitmap.getHeight() > ALTO_MAX) {
                float escala = Math.min((float) ANCHO_MAX / bitmap.getWidth(), (float) ALTO_MAX / bitmap.getHeight());
                Bitmap escalado = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
                        Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
                if (escalado != bitmap) {
                    bitmap.recycle();
                    bitmap = escalado;
                }
            }
            try {
                FileOutputStream out = new FileOutputStream(destino);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                bitmap.recycle();
            }

            File archivo = new File(destino);
            PhotoHandler.writeExif(archivo, PhotoHandler.toExifFormat(latitud), PhotoHandler.toExifFormat(longitud),
                    String.valueOf(altitud), String.valueOf(precision), String.valueOf((int) azimut),
                    (int) inclinacion, (int) rotacion, comentario);
            if (orientacionExif != null) {
                ExifInterface exif = new ExifInterface(destino);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientacionExif);
                exif.saveAttributes();
            }
            return 1;
        } catch (IOException e) {
            Log.e(TAG, "Foto " + destino + " no guardada: " + e.getMessage());
            return 0;
        }
    }
}
