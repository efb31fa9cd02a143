package com.lordalin.conexion;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;
import com.lordalin.common.DetallesSendB;
import com.lordalin.common.GeoCodificador;
import com.lordalin.common.LogToFile;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbi.FotosEnvioActivity;
import com.lordalin.mobbi.LoginActivity;
import com.lordalin.mobbi.MapasActivity;
import com.lordalin.mobbiar.R;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class TasaWap extends AsyncTask<String, String, String> {

    /**
     * Static, so one client is shared by every instance of this task.
     */
    public static MiHttpClient httpclient;
    String nombreImagen;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    SharedPreferences prefs;
    // Sqlite
    DaoSqliteSt dao;
    String baseUrl;
    String descripcion;
    private boolean debug = false;
    private Context context;
    private LogToFile logFile;

    /**
     * The positive button opens the system date and time settings.
     */
    private void mostrarDialogoFechaHora() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("La fecha y hora de su equipo no coincide con la del servidor y no puede sincronizar. Verifique que la misma este seteada en automático")
                .setTitle("Ajustar fecha y hora")
                .setCancelable(true)
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Ajustar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stores the pending image's data under the "incidencia" preferences. Numbers are kept as
     * strings. apply() writes asynchronously.
     */
    private void guardarIncidencia(String comentario, double latitud, double longitud, double azimuth, double inclinacion, double precision, String rutaCompleta, String nombreImagen, String idOt, String ani, int idIncidencia, String arbol, String elemento, String ipid, String central, String manzana, String caja, String armario, String orientacion) {

        SharedPreferences viewer = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
        SharedPreferences.Editor incidencia = viewer.edit();
        incidencia.putString("tx_nombre_archivo", nombreImagen);
        incidencia.putString("num_latitud", String.valueOf(latitud));
        incidencia.putString("num_longitud", String.valueOf(longitud));
        incidencia.putString("num_azimuth", String.valueOf(azimuth));
        incidencia.putString("num_precision", String.valueOf(precision));
        incidencia.putString("num_inclinacion", String.valueOf(inclinacion));
        incidencia.putString("cd_id_ot", idOt);
        incidencia.putString("cd_ani", ani);
        incidencia.putString("tx_comentario", comentario);
        incidencia.putInt("cd_incidencia", idIncidencia);
        incidencia.putString("tx_nombre_archivo", nombreImagen);
        incidencia.putString("cd_orientacion", orientacion);
        incidencia.putString("tx_path_completo", rutaCompleta);
        incidencia.putString("cd_arbol", arbol);
        incidencia.putString("elemento", elemento);
        incidencia.putString("central", central);
        incidencia.putString("manzana", manzana);
        incidencia.putString("caja", caja);
        incidencia.putString("armario", armario);
        incidencia.putString("ipid", ipid);

        incidencia.apply();
    }

    public void cancelar() {
        Log.e("TasaWap", "Cancelado");
        cancel(true);
    }

    /**
     * Reads the file name and path saved by guardarIncidencia, so that must have run first.
     */
    private void mostrarErrorEnvio(String mensaje) {
        SharedPreferences incidencia = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
        String nombreArchivo = incidencia.getString("tx_nombre_archivo", "");
        String rutaArchivo = incidencia.getString("tx_path_completo", "");

        dao.uEstadoIncidencia("ERROR", nombreArchivo);

        Intent intent = new Intent(context, FotosEnvioActivity.class);
        if (mensaje != null)
            intent.putExtra("mensaje", mensaje);
        intent.putExtra("error", true);
        intent.putExtra("nombreArchivo", nombreArchivo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A fixed id, so each new failure replaces the previous notification instead of adding
        // one.
        int idNotificacion = 102;
        // Request code 0 with FLAG_UPDATE_CURRENT means the extras of the latest failure overwrite
        // the pending intent of earlier ones.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (debug) {
            Log.i("TasaWap", "Cantidad de intentos superada");
        }
        Bitmap icono;
        BitmapFactory.Options opciones = new BitmapFactory.Options();

        if (debug) {
            Log.e("TasaWap", "Error imagen: " + rutaArchivo);
        }
        icono = BitmapFactory.decodeFile(rutaArchivo, opciones);
        // The notification is still shown when the image cannot be decoded, just without a large
        // icon.
        if (icono == null) {
            Log.e("TasaWap", "Imagen null");
        }
        java.util.Date fecha = new Date();
        // The later setWhen call wins, so the timestamp is the current time.
        notificationBuilder.setContentTitle("Conexión fallida")
                .setWhen(102)
                .setContentText("Click para reenviar la imagen")
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_camera_fw)
                .setLargeIcon(icono)
                .setWhen(fecha.getTime())
                .setAutoCancel(true)
                .setContentIntent(pintent);
        Notification notificacion = notificationBuilder.build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(idNotificacion, notificacion);

    }

    /**
     * Sends the user to login flagged with error401 and then cancels this task.
     */
    private void mostrarErrorAutenticacion() {
        Toast.makeText(context, "Verifique su Usuario y Contraseña", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("error401", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        cancel(true);
    }

    /**
     * Uses notificationBuilder and notificationManager as they are, so both must be set before the
     * first call. Progress is determinate.
     */
    private void mostrarProgreso(int idNotificacion, String titulo, String texto, Bitmap icono, int progresoMax,
                                 int progreso, PendingIntent pintent) {
        java.util.Date fecha = new Date();
        notificationBuilder.setContentTitle(titulo)
                .setContentText(texto)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(icono)
                .setAutoCancel(false)
                .setWhen(fecha.getTime())
                .setContentIntent(pintent);
        notificationBuilder.setProgress(progresoMax, progreso, false);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(idNotificacion, notification);
    }

    /**
     * Returns {barrio, número}. When no "NRO:" is found in the old format, or it sits at index 0,
     * both entries stay null.
     */
    public String[] parseDireccion(String nomenclatura) {
        String[] equipos = new String[2];
        if (nomenclatura.contains("BARR:"))  //Nueva nomenclatura
        {
            DetallesSendB detalles = new DetallesSendB(nomenclatura);
            equipos[0] = detalles.barrio();
            equipos[1] = detalles.numTipo();
        } else //Nomenclatura vieja
        {
            int inicioNumero = nomenclatura
                    .indexOf("NRO:");
            // The offset 5 skips "NRO:" plus one following space. With "NRO:" at index 20, the
            // number is read from index 25 up to the next space.
            int finLineaTel = nomenclatura.indexOf(" ", inicioNumero + 5);
            if (inicioNumero > 0) {
                Scanner sc = new Scanner(nomenclatura.substring(
                        inicioNumero + 5, finLineaTel).trim());

                // The name is taken from index 6 up to "NRO:", with dashes turned into spaces.
                equipos[0] = nomenclatura.substring(6, inicioNumero).replace("-"," ").trim();

                // A number that is not an integer is returned as "0".
                String numero = sc.hasNextInt() ? nomenclatura.substring(
                        inicioNumero + 5, finLineaTel).trim() : "0";

                equipos[1] = numero;
            }
        }
        return equipos;
    }

    HttpResponse ejecutarConReintentos(HttpPost request, String tipoRequest) {

        int maximosReintentos = 3;
        long tiempoEspera = 2000; //2 seg
        // The first wait is 2000 ms plus 0–999 ms of jitter, doubled after each wait. A base of
        // 2500 gives waits of 2500 then 5000 ms. No wait follows the last attempt.
        long backoff = tiempoEspera + new Random().nextInt(1000);

        SharedPreferences incidencia = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE);

        if (!tipoRequest.contentEquals("actualizar") && !tipoRequest.contentEquals("bajarDocumento")) {
            if (tipoRequest.contentEquals("InfoPic")) {
                String rutaArchivo = incidencia.getString("tx_path_completo", "");
                BitmapFactory.Options opciones = new BitmapFactory.Options();
                BitmapFactory.decodeFile(rutaArchivo, opciones);
            }
        }

        HttpResponse response = null;
        String mensajeError = "";

        // Up to 3 attempts. A 200 response returns at once. A non-200 response is logged and the
        // next attempt starts with no wait. Only an IOException sleeps before retrying.
        for (int i = 1; i <= maximosReintentos; i++) {
            // Checked before each attempt, so cancelar() stops retries between attempts.
            if (isCancelled()) {
                break;
            }
            if (debug) {
                Log.d("TasaWap", "Backoff intent nro: " + String.valueOf(i));
            }
            logFile.appendLog("Backoff intent nro: " + String.valueOf(i));
            try {

                response = httpclient.execute(request);

                if (response != null) {
                    if (response.getStatusLine().toString().contains("200")) {
                        return response;
                    } else {
                        if (debug) {
                            Log.e("TasaWap", "StatusLine " + response.getStatusLine().toString());
                        }
                        logFile.appendLog("StatusLine " + response.getStatusLine().toString());
                    }
                }
            } catch (IOException e) {
                if (debug) {
                    Log.e("TasaWap", e.toString());
                }
                logFile.appendLog(e.toString());
                mensajeError = e.toString();
                if (i == maximosReintentos)
                    break;
                try {
                    // cancel(true) interrupts this sleep. The interrupt flag is restored and null
                    // is returned without the error notification.
                    Thread.sleep(backoff);
                    backoff *= 2;
                } catch (InterruptedException e2) {
                    Thread.currentThread().interrupt();
                    return null;
                }


            }
        }
        // After all attempts fail, the error notification is skipped for CASOS and CECS. The last
        // response, which may be null or non-200, is still returned.
        if (!tipoRequest.contentEquals("CASOS") && !tipoRequest.contentEquals("CECS")) {
            mostrarErrorEnvio(mensajeError);
        }

        return response;

    }

    /**
     * Does nothing when the cursor is empty. Geocoding runs off the UI thread and only over Wi-Fi,
     * before the map opens.
     */
    private void abrirMapa(final Cursor cursor, final int fragmentPos, final String actuacion) {
        Toast.makeText(context, "Cargando el mapa\ny su contenido, espere...", Toast.LENGTH_SHORT).show();
        if (cursor.moveToFirst()) {
            final EstadoConexion conexion = new EstadoConexion(context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (conexion.isWifi()) {
                        GeoCodificador geocode = new GeoCodificador(context);
                        geocode.cargarFromApi();
                    }
                    Intent intentMap = new Intent(context, MapasActivity.class);
                    intentMap.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentMap.putExtra("posCursor", fragmentPos);
                    intentMap.putExtra(MapasActivity.ACTUACION, actuacion);
                    context.startActivity(intentMap);
                }
            }).start();
        }
    }

    /**
     * True only when the server time differs from the device time by more than 3 minutes (180000
     * ms). The server time is read as dd-MM-yyyy HH:mm:ss in the device time zone. Unparseable
     * text gives false.
     */
    private boolean fechaDesfasada(String fechaServidor) {
        SimpleDateFormat espLocal = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        long datetimeActual = new Date().getTime();

        Date adate;
        try {
            adate = espLocal.parse(fechaServidor);
            long diff = Math.abs(adate.getTime() - datetimeActual);
            int minutos = 3;
            if (diff > minutos * 60 * 1000)
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    class PeticionHttp {
        /**
         * Stays null until assigned by the caller.
         */
        HttpUriRequest request;
        String action;

        public PeticionHttp(String action) {
            this.action = action;
        }

        public HttpUriRequest getRequest() {
            return this.request;
        }
    }


}
