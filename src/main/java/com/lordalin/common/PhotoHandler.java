/*
 * onPictureTaken is the single entry point: it writes the camera's JPEG bytes to photoFile, reads
 * the size back, decodes with a sample size that brings the image near 1920x1080, recompresses it
 * in place at quality 85, and passes coordinates and angles to writeExif. toExifFormat builds the
 * GPS strings, and exifOrientation and getOrientation turn an angle into two different code sets.
 * Control then leaves by one of three exits: a result to the calling Activity when extras exist,
 * RelevamientoActivity for origen "actuaciones", or FotosEnvioActivity otherwise. Any exception
 * along the way goes to logcat, to LogToFile and to a Toast.
 */
package com.lordalin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lordalin.mobbi.FotosEnvioActivity;
import com.lordalin.mobbi.RelevamientoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera callback that saves the shot, downsizes it, writes GPS and orientation into its EXIF,
 * then opens the next screen chosen by origen, or hands the photo back to the form that asked.
 */
public class PhotoHandler implements Camera.PictureCallback {

    public final String LISTA = "lista";
    public final String ACTUACION = "actuacion";
    private static final String logTag = "PhotoHandler";
    /**
     * Must be an Activity whenever extras are set, because onPictureTaken casts it to call
     * setResult and finish.
     */
    private final Context context;
    private double latitude;
    private double longitude;
    private double altitude;
    private double precision;
    /**
     * Holds whatever the caller passes in this position; the Bundle constructor passes azimuth
     * here, and it leaves as the nu_azimuth extra.
     */
    private double speed;
    private double pitch;
    /**
     * From ornt or roll; the source of both the EXIF orientation and the cd_orientacion code.
     */
    private double rotation;
    private String actuacionCode;
    private File photoFile;
    private LogToFile log;
    private String origen;
    /**
     * Starts empty, so a null argument still sends an empty CLASIFICACION extra instead of null.
     */
    private String clasificacion = "";
    /**
     * Set only by the Bundle constructor; being non-null selects the return-to-caller branch.
     */
    private Bundle extras;

    public PhotoHandler(Context context, double lat, double lng, double alt, double accuracy, double speed, double pitch, double ornt, String code, File photoFile, String origen, String clasificacion) {
        this.context = context;
        this.latitude = lat;
        this.longitude = lng;
        this.altitude = alt;
        this.precision = accuracy;
        this.speed = speed;
        this.pitch = pitch;
        this.rotation = ornt;
        this.actuacionCode = code;
        this.photoFile = photoFile;
        this.origen = origen;
        if (clasificacion != null) {
            this.clasificacion = clasificacion;
            Log.i(logTag, clasificacion);
        }
        // The log file lives under the app's internal files directory and is written only in the
        // catch block of onPictureTaken.
        this.log = new LogToFile(context.getFilesDir().getAbsolutePath(), logTag);
    }

    /**
     * Camara2Activity: the photo goes back to the form that opened the camera, with the extras it
     * was given (VIEW_ID, ID).
     */
    public PhotoHandler(Context context, double lat, double lng, double alt, double accuracy, double azimuth, double pitch, double roll, File photoFile, Bundle extras) {
        // origen is null on this path, so extras must be non-null; otherwise onPictureTaken
        // reaches origen.contentEquals with origen null.
        this(context, lat, lng, alt, accuracy, azimuth, pitch, roll, "", photoFile, null, null);
        this.extras = extras;
    }

    /**
     * Maps an azimuth in degrees to a code by 90-degree sector centred on north: 30 gives 1, 100
     * gives 3, -170 gives 6 and -90 gives 8; exactly -180 and anything beyond ±180 fall through to
     * 1.
     */
    public static String getOrientation(int azimuth) {
        String orientation;
        if (azimuth > -45 && azimuth <= 45) {
            orientation = "1";              //Norte
        } else if (azimuth > 45 && azimuth <= 135) {
            orientation = "3";              //Este
        } else if ((azimuth > 135 && azimuth <= 180) || (azimuth > -180 && azimuth <= -135)) {
            orientation = "6";              //Sur
        } else if (azimuth > -135 && azimuth <= -45) {
            orientation = "8";              //Oeste
        } else {
            orientation = "1";
        }
        return orientation;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        File pictureFile = new File(photoFile.getPath());
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try {
                // The raw bytes are saved first because the size probe and the decode below both
                // read from the file, not from data.
                fos.write(data);
            } finally {
                fos.close();
            }

            //CALCULATE SCALE FACTOR
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFile.getPath(), options);
            // the actual dimensions of the source image
            int photoW = options.outWidth;
            int photoH = options.outHeight;

            int targetW = 1920;
            int targetH = 1080;
            Log.i(logTag,"photoW:"+photoW+" targetW"+targetW+" photoH:"+photoH+" targetH:"+targetH);
            // Figure out the scale factor
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
            if (scaleFactor == 1 && photoH > targetH) {
                scaleFactor = 2;
            }

            // Decodify image adjusting size
            options.inJustDecodeBounds = false;
            // Each side shrinks by the sample size, so 2 turns 2592x1944 into about 1296x972; the
            // decoder rounds values that are not powers of two down, so 3 acts as 2.
            options.inSampleSize = scaleFactor;
            options.inPurgeable = true;
            Bitmap originalBm = BitmapFactory.decodeFile(photoFile.getPath(), options);

            //Compress rewrites the original file with compressed image
            FileOutputStream out = new FileOutputStream(pictureFile);
            try {
                originalBm.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
            } finally {
                out.close();
            }

            Log.i(logTag, String.valueOf("Bytes: " + originalBm.getByteCount()) + " Scale Factor: " +                                                                                                            scaleFactor + " Original Height:" +
                                                                                                                   photoH + " Original With:" + photoW + " Height: " +
                                                                                                                    String.valueOf(originalBm.getHeight()) + " Width: " +
                                                                                                                    String.valueOf(originalBm.getWidth()));

            // Both values lose their sign in toExifFormat; hemisphere comes only from the fixed
            // refs in writeExif.
            String lat = toExifFormat(latitude);
            String lng = toExifFormat(longitude);

            //Metodo que graba parametros relevantes en el exif del archivo de la foto. Orientacion, Latitud, Longitud,
            // Altitud y precision
            writeExif(pictureFile, lat, lng, String.valueOf(altitude), String.valueOf(precision), String.valueOf((int) speed), (int) pitch, (int) rotation, actuacionCode);

            // Return path: the caller's own extras are copied back and the photo path and sensor
            // values are added next to them.
            if (extras != null) {

                // Camara2Activity: the form that started it reads these extras in onActivityResult
                Intent intent = new Intent();
                intent.putExtras(extras);
                intent.putExtra("PATH", pictureFile.getAbsolutePath());
                intent.putExtra("nu_latitud", latitude);
                intent.putExtra("nu_longitud", longitude);
                // Carries speed, which on this path is the azimuth passed to the Bundle
                // constructor.
                intent.putExtra("nu_azimuth", speed);
                intent.putExtra("nu_precision", precision);
                intent.putExtra("nu_inclinacion", pitch);
                intent.putExtra("nu_rotacion", rotation);
                // Uses getOrientation, so the codes differ from the EXIF tag: a rotation of 90
                // gives 3 here but 6 in the file.
                intent.putExtra("cd_orientacion", getOrientation((int) rotation));
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();

            } else if(origen.contentEquals("actuaciones")){

                // FLAG_ACTIVITY_NO_HISTORY removes RelevamientoActivity from the back stack once
                // the user leaves it.
                Intent intent = new Intent(context, RelevamientoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("origen", origen);
                bundle.putString("cd_actuacion", actuacionCode);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);

            }else {

                Intent intent = new Intent(context, FotosEnvioActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("origen", origen);
                bundle.putString("CLASIFICACION", clasificacion);
                intent.putExtras(bundle);
                // NEW_TASK with CLEAR_TASK discards the current task so FotosEnvioActivity becomes
                // its root; CLEAR_TASK only takes effect together with NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, from file writes to a null bitmap, ends here: no screen is opened and
            // no result is set.
            Log.e(logTag, "File: " + photoFile + " no guardada: " + e.getMessage());
            log.appendLog("Error File "+photoFile+" no guardada: ", e.getMessage());
            Toast.makeText(context, "La imagen no puede ser guardada", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Metodo que graba parametros relevantes en el exif del archivo de la foto. Orientacion, Latitud, Longitud,
     * Altitud y precision
     *
     * @param file     Archivo a modificar
     * @param lat      Latitud en formato Exif
     * @param lng      Longitud en formato Exif
     * @param alt      Altitud
     * @param accuracy Precision
     */

    static void writeExif(File file, String lat, String lng, String alt, String accuracy, String velocidad, int
            azimuth, int roll, String origen) {
        // Declared outside the try so the log block below can tell whether the file was opened.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation(roll));
            // Latitude is always tagged south and longitude west, and the values from toExifFormat
            // are unsigned.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");

            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
            // Ref 0 means above sea level; the altitude string is the double as printed, such as
            // 25.3.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, "0");
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, alt);
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, alt);
            // Cuts the text to six characters: "12.345678" becomes "12.345"; shorter strings pass
            // unchanged.
            String preci = (accuracy.length() > 6 ? accuracy.substring(0, 6) : accuracy);
            // The note is the origen parameter, which at the call site receives actuacionCode, so
            // the Bundle path writes an empty note.
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "Precisión: " + preci + " .Nota: " + origen);

            // saveAttributes rewrites the file; if it throws, the tags set above are lost but exif
            // stays non-null.
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e(logTag, e.toString());
            e.printStackTrace();
        }
        //Logcat de control de datos ingresados al archivo EXIF
        if (exif != null) {
            Log.i(logTag, "onActivityResult: " + exif.getAttribute(ExifInterface.TAG_ORIENTATION)
                    + "\n" + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
                    + "\n" + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                    + "\n" + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
                    + "\n" + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
                    + "\n" + exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
                    + "\n" + exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        }

    }

    /**
     * Maps a roll in degrees to EXIF orientation values: 30 gives 1 (normal), 90 gives 6 (rotate
     * 90 clockwise), 170 gives 3 (rotate 180) and -90 gives 8; -180 and out-of-range input give 1.
     */
    static String exifOrientation(int orientation) {
        String newOrientation;
        if (orientation > -45 && orientation <= 45) {
            newOrientation = "1";
        } else if (orientation > 45 && orientation <= 135) {
            newOrientation = "6";
        } else if ((orientation > 135 && orientation <= 180) || (orientation > -180 && orientation <= -135)) {
            newOrientation = "3";
        } else if (orientation > -135 && orientation <= -45) {
            newOrientation = "8";
        } else {
            newOrientation = "1";
        }
        return newOrientation;
    }

    //Conversion de formato de coordenadas geograficas a formato legible por el Exif
    public static String toExifFormat(double coordinate) {
        // Produces degrees, minutes and thousandths of a second as rationals; -10.3125 gives 10,
        // then 0.3125*60 = 18.75 giving 18 minutes, then 0.75*60*1000 = 45000, so
        // "10/1,18/1,45000/1000". The sign is dropped and truncation never rounds up.
        coordinate = Math.abs(coordinate);
        long degrees = (long) coordinate;
        coordinate -= degrees;
        coordinate *= 60;
        long minutes = (long) coordinate;
        coordinate -= minutes;
        coordinate *= 60;
        coordinate *= 1000;
        long seconds = (long) coordinate;
        return String.valueOf(degrees) + "/1," + String.valueOf(minutes) + "/1," + String.valueOf(seconds) + "/1000";

    }


}
