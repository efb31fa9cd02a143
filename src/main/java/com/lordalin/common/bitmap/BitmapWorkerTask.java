/*
 * Loads a bitmap into an ImageView off the UI thread, taking it from a local file, a static map
 * image built from database coordinates, or a remote download, in that order. doInBackground first
 * tries decodeBitmap on the given path, which is sampled, scaled to the target size and rotated by
 * EXIF orientation. When that fails it either builds map markers from a DaoSqliteSt cursor and
 * saves the fetched map to the path, or downloads the file through MobbiWS. AsyncDrawable links an
 * ImageView to its task through a weak reference, and onPostExecute uses that link to drop stale
 * results.
 */
package com.lordalin.common.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lordalin.common.ImageHelper;
import com.lordalin.conexion.MobbiWS;
import com.lordalin.datos.DaoSqliteSt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Expected params are [0] the local path, [1] latitude, [2] longitude, and [3] a record id for the
 * TIPO_FOTO, TIPO_PREVENTIVO and TIPO_PREVENTIVO_FORM queries.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * The tipo values pick which DAO query supplies marker coordinates, and any positive tipo
     * turns on the map branch when the local file is missing.
     */
    public static final int TIPO_REPORTE = 100;
    public static final int TIPO_FOTO = 200;
    public static final int TIPO_PREVENTIVO = 300;
    public static final int TIPO_PREVENTIVO_FORM = 400;

    /**
     * Set from params[0] in doInBackground and used both as the file to decode and as the place
     * where a fetched map is saved.
     */
    public String path = "";
    private int tipo = -1;
    private final WeakReference<ImageView> 	imagenRef;
    private String urlIconoPoste = "http://www.icons.example/tools/icon/ic_marker_poste.png";
    private String urlIconoCto = "http://www.icons.example/tools/icon/ic_marker_cto.png";
    private String urlIconoTerminal = "http://www.icons.example/tools/icon/ic_marker_terminal.png";
    private String urlIconoEmpalme = "http://www.icons.example/tools/icon/ic_marker_empalme.png";
    private String urlIconoArmario = "http://www.icons.example/tools/icon/ic_marker_armario.png";
    private String urlIconoCable = "http://www.icons.example/tools/icon/ic_marker_cable.png";
    private String urlIconoVerde = "http://www.icons.example/tools/icon/ic_marker_green.png";
    /**
     * Sent as the size parameter of the map request; only the seven-argument constructor replaces
     * it.
     */
    private String tamano = "250x125";
    /**
     * Read only when the file is missing and the map branch was not taken.
     */
    private boolean	bajarFoto = false;
    /**
     * Made visible in onPreExecute and hidden in onPostExecute, both on the UI thread.
     */
    private View vistaCarga = null;

    /**
     * Requested output size, which decodeBitmap shrinks along one axis to keep the photo's aspect
     * ratio.
     */
    private int anchoDestino;
    private int altoDestino;

    DaoSqliteSt dao;

    private Context contexto;

    public BitmapWorkerTask(ImageView imagen, Context pContext, int pWidth, int pHeight, int tipo, DaoSqliteSt dao) {
        this.imagenRef = new WeakReference<ImageView>(imagen);
        this.contexto = pContext;
        this.anchoDestino = pWidth;
        this.altoDestino = pHeight;
        this.tipo = tipo;
        this.dao = dao;
    }

    public BitmapWorkerTask(ImageView imagen, Context pContext, int pWidth, int pHeight, int tipo, DaoSqliteSt dao, String pTamano) {
        this.imagenRef = new WeakReference<ImageView>(imagen);
        this.contexto = pContext;
        this.anchoDestino = pWidth;
        this.altoDestino = pHeight;
        this.tipo = tipo;
        this.dao = dao;
        this.tamano = pTamano;
    }

    /**
     * Leaves tipo at -1, so the map branch never runs and a missing file is fetched only after
     * setBajarFoto(true).
     */
    public BitmapWorkerTask(ImageView imagen, Context pContext, int pWidth, int pHeight, View vistaCarga) {
        this.imagenRef = new WeakReference<ImageView>(imagen);
        this.contexto = pContext;
        this.anchoDestino = pWidth;
        this.altoDestino = pHeight;
        this.vistaCarga = vistaCarga;
    }

    /**
     * Returns the task tied to the view's current drawable, or null for a null view or any other
     * kind of drawable.
     */
    public static BitmapWorkerTask getBitmapWorkerTask(ImageView imagenView) {    //obtiene bitmapWorkerTask de un imageView a partir de su drawable si es un AsyncDrawable
        if (imagenView != null) {
            final Drawable drawable = imagenView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * An empty markers string returns null before any request is made, so the map depends entirely
     * on the markers built in doInBackground.
     */
    public static Bitmap getGoogleMapThumbnail(String lat, String lng, String markers, String tamano){
        if(!markers.isEmpty()){

            String URL = "http://maps.google.com/maps/api/staticmap?size=" + tamano + "&sensor=false";

            if(markers.isEmpty()) markers = "&markers=color:green%7Clabel:I%7C" + lat + "," + lng; // Markers Inicial
            URL += markers;

            // Skips the request when the only marker is the blue F marker with "null,null"
            // coordinates, which happens when the photo row has no position.
            if(!URL.contentEquals("http://maps.google.com/maps/api/staticmap?size=" + tamano + "&sensor=false&markers=color:blue%7Clabel:F%7Cnull,null")){	// No Pide URL si F es nula
                Log.i("BitmapWorkerTask", URL);
                return getBitmapFromURL2(URL);
            }
            else return null;
        }
        else return null;
    }

    /**
     * Closes the input stream before disconnecting, and turns any IOException into a logged null
     * result.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            Log.i("BitmapWorkerTask", "getBitmapFromURL: " + src);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Log exception
            Log.e("BitmapWorkerTask", "getBitmapFromURL ERROR: " + e.getMessage());
            return null;
        }
    }

    /**
     * Spaces become underscores, so "a b.png" is requested as "a_b.png". Each call creates its own
     * client and shuts down its connection manager in finally, and any exception leaves the result
     * null.
     */
    public static Bitmap getBitmapFromURL2(String fullImageUrl) { // Descarga el string como url y reemplaza espacios por "_"
        fullImageUrl = fullImageUrl.replace(" ", "_");

        HttpClient httpclient = new DefaultHttpClient();

        HttpGet httpget = new HttpGet(fullImageUrl);
        HttpResponse response;
        Bitmap bitmap = null;
        try {
            response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();

            InputStream input = entity.getContent();

            bitmap = BitmapFactory.decodeStream(input);

            input.close() ;

        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }

        return bitmap;
    }

    public void setBajarFoto(boolean bajarFoto) {
        this.bajarFoto = bajarFoto;
    }

    @Override
    protected void onPreExecute(){
        if(vistaCarga != null) vistaCarga.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap mapa = null;

        this.path = params[0];

        Log.i("BitmapWorkerTask", "Path: " + this.path);

        if(this.path != null){ // se chequea que lo que llegue por parametros sea valido

            mapa = decodeBitmap(this.path);

            if(mapa == null){
                // Reads params[1] and params[2], so at least three params are needed here, and
                // four for any tipo other than TIPO_REPORTE.
                if(this.tipo > 0 && params[1] != null && params[2] != null){

                    String markers = "";

                    //conecta Dao para levantar el markers
                    if(dao != null && dao.isDbOpen()){
                        Cursor cursor = null;

                        // A tipo not listed leaves cursor null, so markers stays empty and no map
                        // is requested.
                        switch (this.tipo){
                            case TIPO_REPORTE:
                                cursor = dao.getLatLngFotosReporte(this.path);
                                break;
                            case TIPO_FOTO:
                                cursor = dao.getLatLngFotosReporteById(params[3]);
                                break;
                            case TIPO_PREVENTIVO:
                                cursor = dao.getPreventivosFormByFkId(params[3]);
                                break;
                            case TIPO_PREVENTIVO_FORM:
                                cursor = dao.getPreventivoFormElementoById(params[3]);
                                break;
                        }

                        if (cursor != null && cursor.moveToFirst())
                        {
                            int pos_lat = cursor.getColumnIndex("nu_latitud"); 						// Foto Reporte
                            int pos_lng = cursor.getColumnIndex("nu_longitud");
                            int pos_lat_elem = cursor.getColumnIndex("nu_latitud_elemento"); 		// Elemento
                            int pos_lng_elem = cursor.getColumnIndex("nu_longitud_elemento");
                            int pos_elem = cursor.getColumnIndex("cd_elemento"); 					// Codigo Elemento
                            // Form queries return the element type rather than a code, so its
                            // column is used for icon and label when cd_elemento is absent.
                            if(pos_elem < 0) pos_elem = cursor.getColumnIndex("tx_tipo_elemento"); // Formulario

                            // Each row adds its own markers, so rows with the same coordinates
                            // produce repeated markers.
                            do {
                                if(!cursor.isNull(pos_lat_elem) && !cursor.isNull(pos_lng_elem) && !cursor.isNull(pos_elem)){ // Elementos
                                    String elem = cursor.getString(pos_elem);

                                    Log.i("BitmapWorkerTask", "Elemento: " + elem);

                                    // The first match wins: an exact single-letter code or a
                                    // lowercase substring, checked as armario, caja, poste,
                                    // empalme, cto, then cable_cu/cable_fo. For example "Caja 12"
                                    // gives the terminal icon, "CTO-3" the cto icon, and anything
                                    // unmatched the green icon. The label is the raw element
                                    // value.
                                    markers += "&markers=icon:" + (elem.contentEquals("A") || elem.toLowerCase().contains("armario") ? urlIconoArmario :
                                            (elem.contentEquals("T") || elem.toLowerCase().contains("caja") ? urlIconoTerminal :
                                                    (elem.contentEquals("P") || elem.toLowerCase().contains("poste") ? urlIconoPoste :
                                                            (elem.contentEquals("E") || elem.toLowerCase().contains("empalme") ? urlIconoEmpalme :
                                                                    (elem.contentEquals("C") || elem.toLowerCase().contains("cto") ? urlIconoCto : (elem.toLowerCase().contains("cable_cu") || elem.toLowerCase().contains("cable_fo") ? urlIconoCable : urlIconoVerde))))))
                                            + "%7Clabel:" + cursor.getString(pos_elem) + "%7C" + cursor.getString(pos_lat_elem) + "," + cursor.getString(pos_lng_elem);
                                }
                                // Adds the blue F marker at the photo position, only when both
                                // photo columns were found at an index above zero.
                                if(pos_lat > 0 && pos_lng > 0) markers += "&markers=color:blue%7Clabel:F%7C" + cursor.getString(pos_lat) + "," + cursor.getString(pos_lng);
                            } while (cursor.moveToNext());
                        }
                        else if(this.tipo == TIPO_PREVENTIVO_FORM || this.tipo == TIPO_PREVENTIVO){
                            if(cursor != null) cursor.close();
                            return null;
                        }
                        if(cursor != null) cursor.close();
                    }

                    // If dao is null or closed, markers stays empty and this returns null.
                    mapa = getGoogleMapThumbnail(params[1], params[2], markers, this.tamano);
                    // Saving to path lets a later task decode the map from disk without another
                    // request.
                    if(mapa != null) saveImageToExternalStorage(mapa, this.path, this.contexto); // Guarda el mapa obtenido en el path
                }
                else if(this.bajarFoto){

                    // Extrae nombre del archivo de la ruta
                    String nombre = new File(path).getName();
                    // The download is given the bare file name, such as "foto.jpg" from
                    // "/dir/foto.jpg", plus the full path, and after a true result the path is
                    // decoded again.
                    MobbiWS mobbiWS = new MobbiWS(this.contexto);

                    try {
                        if(!mobbiWS.bajarArchivo("Sigest", nombre, path)) {
                            return null; // Resultado nulo, no se pudo bajar
                        }
                        else mapa = decodeBitmap(this.path); // Resultado OK
                    } catch (Exception e) {
                        // An exception leaves mapa null, so nothing is shown.
                        e.printStackTrace();
                    }
                }
                else Log.i("BitmapWorkerTask", "NoesMapa || params[1] == null || params[2] == null");
            }
            else Log.i("BitmapWorkerTask", "mapa != null");
        }

        return mapa;
    }

    @Override
    protected void onPostExecute(Bitmap mapa) {

        // A cancelled task discards its bitmap but still hides the loading view.
        if (isCancelled()) mapa = null;

        if(vistaCarga != null) vistaCarga.setVisibility(View.GONE);

        if (imagenRef != null && mapa != null) {

            final ImageView imageView = imagenRef.get();

            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            // Sets the bitmap only if this task is still the one linked to the view, so a view
            // reused for another request keeps the newer image.
            if (this == bitmapWorkerTask && imageView != null) imageView.setImageBitmap(mapa);
        }
    }

    /**
     * Placeholder drawable set on the ImageView while loading. It keeps only a weak reference, so
     * it does not hold the task in memory.
     */
    public static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference<BitmapWorkerTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap mapa, BitmapWorkerTask task) {
            super(res, mapa);
            taskRef = new WeakReference<BitmapWorkerTask>(task);

        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskRef.get();
        }
    }

    /**
     * Two passes: the first reads bounds only, to get the photo size and a sample size from
     * ImageHelper.calculateInSampleSize, and the second decodes with that sample. A missing file
     * returns null before EXIF is read.
     */
    private Bitmap decodeBitmap(String path){

        Log.i("BitmapWorkerTask", "decodeBitmapFromPath: " + path);

        Bitmap bmImage = null;

        if(!new File(path).exists()) return bmImage;

        // Obtiene la orientacion de la imagen seleccionada
        Matrix matrix = getMatrix(path);

        int targetW = this.anchoDestino;	// Tamaño del ImageView horizontal
        int targetH = this.altoDestino;	// Tamaño del ImageView vertical

        // Obtiene tamaño de la imagen
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        Log.i("BitmapWorkerTask", "photoW: " + photoW +  " photoH: " + photoH + " || targetW: " + targetW + " targetH: "+ targetH);

        // Ajusta el destino a la razon de aspecto de la foto si sus medidas son validas
        if(photoH != targetH && photoW != targetH && photoH > 0 && photoW > 0){
            if (photoH > photoW)
                targetW = (int)((float)targetW *((float)photoW/(float)photoH)); 	// Vertical
            else if (photoH < photoW)
                targetH = (int)((float)targetH *((float)photoH/(float)photoW)); 	// Horizontal
        }

        // Determina el factor de escalado
        int scaleFactor = ImageHelper.calculateInSampleSize(bmOptions, targetW, targetH);



        // Decodifica el Bitmap con el factor de escalado
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(path, bmOptions);
        // Undecodable data returns null instead of failing on scaling.
        if(bm == null) return null;

        // Antes de rotar re-mide resize la foto
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, targetW, targetH, true);
        if(matrix != null) resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);

        return resizedBitmap;
    }

    /**
     * Orientation falls back to "1" when the file can't be read or has no tag, which leaves the
     * matrix without rotation.
     */
    private Matrix getMatrix(String path){

        String orientacion = "1";
        try {
            // Lee la orientacion EXIF de la imagen
            ExifInterface exif = new ExifInterface(path);
            orientacion = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        }
        catch (IOException e) {
            Log.e("BitmapWorkerTask", "getMatrix ERROR:" + e.getMessage());
        }
        if (orientacion == null) orientacion = "1";

        Matrix matrix = new Matrix();

        // Los casos caen uno en el siguiente: las rotaciones se suman
        switch (Integer.parseInt(orientacion)) {

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(90);

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
        }
        matrix.postRotate(0);

        return matrix;

    }

    /**
     * mkdirs returns false when the directory already exists, and writing goes ahead anyway. The
     * bitmap is written as JPEG at quality 90, and any exception makes the result false.
     */
    public boolean saveImageToExternalStorage(Bitmap finalBitmap, String path, Context context) {

        boolean save = true;

        try
        {
            File archivo = new File(path);

            // Crea el directorio por las dudas que no exista
            if(archivo.getParentFile().mkdirs())
                Log.i("BitmapWorkerTask", "saveImageToExternalStorage: Directorio creado");

            // Crea en la sd
            OutputStream fOut = new FileOutputStream(archivo);
            // Comprime el Bitmap
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut); // Guarda como jpeg
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            save = false;
            Log.e("BitmapWorkerTask", "saveToExternalStorage() ERROR: " + e.getMessage());
        }

        return save;
    }
} // fin : BitmapWorkerTask
