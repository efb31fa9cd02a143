package com.lordalin.conexion;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.lordalin.common.LogToFile;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.mobbi.ActuacionesActivity;
import com.lordalin.mobbi.FotosEnvioActivity;
import com.lordalin.mobbi.LoginActivity;
import com.lordalin.mobbi.MainActivity;
import com.lordalin.mobbi.MensajesActivity;
import com.lordalin.mobbi.PreventivoFormActivity;
import com.lordalin.mobbiar.R;
import com.lordalin.model.DatosEquipo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    private int sapId;
    public static final String TAG = "GcmIntentService";
    private LogToFile logFile;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static void sendNotification(String msg, String titulo, String modulo, PendingIntent pIntent, int icono,  int NOTIFY_ID, boolean autoCancelar, Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(autoCancelar)
                        .setSmallIcon(icono)
                        .setContentTitle(titulo)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setLights(Color.RED,500,500)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{100L, 200L, 100L, 500L})
                        ;

        mBuilder.setContentText(msg);
        mBuilder.setContentIntent(pIntent);
        notificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        logFile = new LogToFile(getApplicationContext().getFilesDir().getAbsolutePath(),"GcmIntentService");
        String idSap;
        SharedPreferences prefs = getSharedPreferences("Inicio", MODE_PRIVATE);
        sapId = prefs.getInt("cd_idsap", 0);
        Bundle extras = intent.getExtras();
        String result = "";

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // El tipo de mensaje lo determina GCM
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filtrar los mensajes para determinar qué tipo de mensaje GCM fue recibido.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {}
            /**
             * Mensaje eliminado en el servidor
             */
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {}
            /**
             * Se definen los case para procesar los mensajes
             */
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String mensaje;
                String modulo = extras.getString("modulo");
                mensaje = extras.getString("mensaje");
                idSap = extras.getString("idsap");
                Log.i(TAG,"Recibido: " + extras.toString());
                logFile.appendLog(extras.toString());
                if(idSap!= null) {
                    try {
                        Log.i(TAG,"Modulo: "+modulo+" Mensaje: "+mensaje);
                        result = processMessage(modulo, mensaje, Integer.parseInt(idSap));
                        logFile.appendLog(modulo,mensaje);
                        Log.i(TAG,result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Libera la wake lock proporcionada por GcmBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private String processMessage(String modulo,String mensaje,int msg_idsap) throws JSONException {
        String titulo = "";
        String texto = "";
        int icono = R.drawable.ic_launcher;
        PendingIntent intent = null;
        Boolean sonar = true;
        int notificId = 0;
        Boolean cancelaNotific = true;
        String result = "";
        JSONObject json;
        JSONArray items = null;
        byte[] data;
        GregorianCalendar primeraFechaAnio = new GregorianCalendar();
        primeraFechaAnio.clear();
        primeraFechaAnio.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1);
        if (msg_idsap == sapId || msg_idsap == 0 ) {
            if (Base64.isArrayByteBase64(mensaje.getBytes(Charset.defaultCharset()))) {
                data = android.util.Base64.decode(mensaje,0);
                mensaje = new String(data, StandardCharsets.UTF_8);
            }
            json = new JSONObject(mensaje);

            String status = json.optString("result");


            intent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), 0);

            if(status.contentEquals("SUCCESS") && !modulo.contentEquals("login")) {
                items = new JSONArray(json.getString("items"));
            }


            if(modulo.contentEquals("mensajes") || modulo.contentEquals("twits")){
                texto = "nuevo mensaje";
                notificId = (int) (Calendar.getInstance().getTimeInMillis() - primeraFechaAnio.getTimeInMillis()) ;
                mensaje = json.getJSONArray("items").getJSONObject(0).getString("tx_twit");
                intent = PendingIntent.getActivity(this, 910,
                        new Intent(this, MensajesActivity.class), 0);
                titulo = "Mensaje de Mobbi";
                icono = R.drawable.ic_twitter;
                ActualizarDB actualizarDB = new ActualizarDB(items,getApplicationContext());
                long lastId = actualizarDB.actualizarTwits();
                if(lastId <= 0)sonar = false;
            }

            else if(modulo.contentEquals("actuaciones_add")){
                titulo = "Nueva actuacion";
                String cdElemento = json.getJSONArray("items").getJSONObject(0).getString("cd_elemento");
                texto = "asignacion de:";
                mensaje = cdElemento;
                icono = R.drawable.ic_actuaciones;
                Intent intentA = new Intent(this, ActuacionesActivity.class);
                intentA.putExtra("cd_actuacion",json.getJSONArray("items").getJSONObject(0).getString("cd_actuacion"));
                notificId = (int) (Calendar.getInstance().getTimeInMillis() - primeraFechaAnio.getTimeInMillis()) ;
                intent = PendingIntent.getActivity(this, notificId, intentA, PendingIntent.FLAG_ONE_SHOT);
                ActualizarDB actualizarDB = new ActualizarDB(items,getApplicationContext());
                sonar = actualizarDB.agregaActuacion();
            }

            else if(modulo.contentEquals("actuaciones_end")){
                titulo = "Se cerró una actuación";
                String cdActuacion = json.getJSONArray("items").getJSONObject(0).getString("cd_actuacion");
                texto = cdActuacion;
                mensaje = cdActuacion;
                icono = R.drawable.ic_actuaciones;
                Intent intentA = new Intent(this, ActuacionesActivity.class);
                intentA.putExtra("cd_actuacion",cdActuacion);
                notificId = (int) (Calendar.getInstance().getTimeInMillis() - primeraFechaAnio.getTimeInMillis()) ;
                intent = PendingIntent.getActivity(this, notificId, intentA, PendingIntent.FLAG_ONE_SHOT);
                Log.i(TAG,"Ahora: " + Calendar.getInstance().getTimeInMillis() + " primero de año:" + primeraFechaAnio.getTimeInMillis());
                ActualizarDB actualizarDB = new ActualizarDB(items,getApplicationContext());
                actualizarDB.actualiza(modulo);
            }


            else if(modulo.contentEquals("actuaciones_del")){
                titulo = "Se le quitó una actuación";
                String cdActuacion = json.getJSONArray("items").getJSONObject(0).getString("cd_actuacion");
                texto = cdActuacion;
                mensaje = cdActuacion;
                icono = R.drawable.ic_actuaciones;
                Intent intentA = new Intent(this, ActuacionesActivity.class);
                intentA.putExtra("cd_actuacion",json.getJSONArray("items").getJSONObject(0).getString("cd_actuacion"));
                notificId = (int) (Calendar.getInstance().getTimeInMillis() - primeraFechaAnio.getTimeInMillis());
                intent = PendingIntent.getActivity(this, notificId, intentA, PendingIntent.FLAG_ONE_SHOT);
                ActualizarDB actualizarDB = new ActualizarDB(items,getApplicationContext());
                actualizarDB.actualiza(modulo);
            }

            else if(modulo.contentEquals("actualizar")){
                String version = json.getJSONArray("items").getJSONObject(0).getString("tx_version");
                String md5 = json.getJSONArray("items").getJSONObject(0).getString("tx_md5");
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("Inicio", MODE_PRIVATE);

                if (MobbiGcmListenerService.compareVersions(MainActivity.getAppVersionName(this), version) < 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("tx_version", version);
                    editor.putString("tx_md5", md5);
                    editor.putInt("actualizado", 0);
                    editor.apply();
                    titulo = "Mobi Ver." + version;
                    mensaje = "Acepte la instalación al finalizar la descarga";
                    texto = null;
                    intent = null;
                    checkAppUpdate();
                    notificId = 101;
                    sonar= true;
                }
                else sonar = false;
            }

            else if(modulo.contentEquals("bloquear")){
                String imei = json.getJSONArray("items").getJSONObject(0).getString("cd_imei");
                DatosEquipo datosEquipo = new DatosEquipo(this);
                intent = PendingIntent.getActivity(this, 0,
                        new Intent(this, LoginActivity.class).putExtra("bloqueado", true), 0);
                texto = "La aplicación ha sido bloqueada, vuelva a autenticarse";
                mensaje = texto;
                titulo = "mobbi bloqueado";
                notificId = 105;
                icono = R.drawable.ic_mal;
                ActualizarDB actualizarDB = new ActualizarDB(items,getApplicationContext());
                if(imei.contentEquals(datosEquipo.tx_imei.replace("'",""))) {
                    actualizarDB.actualiza(modulo);
                }else{
                    return "NO COINCIDE " + imei + " vs " + datosEquipo.tx_imei;
                }
            }

            else if(modulo.contentEquals("preventivo")){
                // El formulario recibe el mensaje completo decodificado
                String mensajeOriginal = mensaje;
                titulo = json.getString("titulo");
                mensaje = json.getString("mensaje");
                texto = mensaje;
                notificId = (int) (Calendar.getInstance().getTimeInMillis() - primeraFechaAnio.getTimeInMillis());
                Intent mIntent = new Intent(this, PreventivoFormActivity.class);
                mIntent.putExtra("ARG_ITEM_ID", json.getString("appt_number"));
                mIntent.putExtra("ARG_ITEM_MENSAJE", mensajeOriginal);
                intent = PendingIntent.getActivity(this, notificId, mIntent, PendingIntent.FLAG_ONE_SHOT);
                icono = R.drawable.ic_preventivo;
            }
            else if(modulo.contentEquals("InfoPic")){
                mensaje = json.getJSONArray("items").getJSONObject(0).getString("mensaje");

                String nombreArchivo = json.getJSONArray("items").getJSONObject(0).getString("tx_nombre_archivo");
                titulo = json.getJSONArray("items").getJSONObject(0).getString("tx_titulo");
                String remitente = json.getJSONArray("items").getJSONObject(0).getString("tx_remitente");
                String correo = json.getJSONArray("items").getJSONObject(0).getString("tx_correo");

                notificId = (int) (Calendar.getInstance().getTimeInMillis() - primeraFechaAnio.getTimeInMillis());
                Intent intentA = new Intent(this, FotosEnvioActivity.class);
                intentA.putExtra("mensaje",mensaje);
                intentA.putExtra("nombreArchivo",nombreArchivo);
                intentA.putExtra("Titulo_infopic",titulo);
                intentA.putExtra("origen", "GcmIntentService");
                intentA.putExtra("remitente", remitente);
                intentA.putExtra("correo", correo);
                intent = PendingIntent.getActivity(this, notificId, intentA, PendingIntent.FLAG_ONE_SHOT);
                texto = mensaje;
                icono = R.drawable.ic_camara;
            }

            else if(modulo.contentEquals("refresh")){
                sonar = false;
                mensaje = json.getJSONArray("items").getJSONObject(0).getString("mensaje");
                String moduloRefresh = json.getJSONArray("items").getJSONObject(0).getString("tx_nombre_actividad");
                if(moduloRefresh.contentEquals("actuaciones")){
                    String[] modulos = {"actuaciones"};
                    String[] listasRefresh = {mensaje};
                    refreshModules(modulos,listasRefresh);
                }
                else {
                    String[] modulos = {"inicio","actuaciones","mensajes","documentos","quiz","respuestas","arbol_fotos","quiz","geocodificar","envioquiz"};
                    String[] listasRefresh = {};
                    refreshModules(modulos,listasRefresh);
                }
            }

            else if(modulo.contentEquals("enviar_ani")){
                String celular;
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Inicio", MODE_PRIVATE).edit();
                celular = json.getJSONArray("items").getJSONObject(0).getString("tx_ani_sms");
                if(!celular.isEmpty()){
                    editor.putString("anisms",celular);
                }else{
                    celular = "5550100000";
                }
                editor.apply();
                sendDeviceInfo(celular);
                return "SIN NOTIFICACION";
            }

            else {
                mensaje = "";
            }

            Log.i(TAG, "Notificacion Id:"+notificId);
            if (sonar) {
                sendNotification(mensaje, titulo, texto, intent, icono, notificId, cancelaNotific, this);
                result = "OK";
            }
            else result = "SIN NOTIFICACION";
        }else{
            result = "Mensaje descartado";
        }
        return result;
    }

    private void sendDeviceInfo(String celular){
        DatosEquipo datosEquipo = new DatosEquipo(this.getApplicationContext());
        String msg = new Gson().toJson(datosEquipo.getObj());
        MainActivity.sendSms(msg,celular);
        Log.i(TAG,msg);
        logFile.appendLog(msg);
    }

    private void checkAppUpdate(){
        EstadoConexion estadoConexion = new EstadoConexion(getApplicationContext());
        if(estadoConexion.isInternet() && !estadoConexion.isGaudiOnline()) {
            new TasaWap(this, "actualizar").execute();
        }
    }

    private void refreshModules(String[] modulos, String[] listasRefresh){
        EstadoConexion estadoConexion = new EstadoConexion(getApplicationContext());
        if(estadoConexion.isInternet() && !estadoConexion.isGaudiOnline()) {
            new TasaWap(this, modulos).execute(listasRefresh);
        }
    }
}
