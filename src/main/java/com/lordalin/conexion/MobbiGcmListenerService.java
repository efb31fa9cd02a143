package com.lordalin.conexion;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.lordalin.common.Data;
import com.lordalin.common.LogToFile;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.mobbi.ActuacionesActivity;
import com.lordalin.mobbi.FotosEnvioActivity;
import com.lordalin.mobbi.LoginActivity;
import com.lordalin.mobbi.MainActivity;
import com.lordalin.mobbi.MensajesActivity;
import com.lordalin.mobbi.PreventivoFormActivity;
import com.lordalin.mobbi.PruebasActivity;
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

public class MobbiGcmListenerService extends GcmListenerService {


    private LogToFile logFile;
    private int idSap;
    /**
     * Called when message is received.
     *
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        logFile = new LogToFile(getApplicationContext().getFilesDir().getAbsolutePath() , "MobbiGcmListenerService");
        SharedPreferences inicio = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        idSap = inicio.getInt("cd_idsap",0);
        String TAG = "MobbiGcmListenerService";
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        String modulo = data.getString("modulo");
        String mensaje = data.getString("mensaje");
        String idsap = data.getString("idsap");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + mensaje);
        logFile.appendLog(modulo,mensaje);
        try {
            String respuesta = processMessage(modulo,mensaje,Integer.parseInt(idsap));
            Log.i(TAG,respuesta);
            logFile.appendLog(respuesta);
        } catch (JSONException e) {
            logFile.appendLog(e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Create and show a simple notification containing the given message.
     *
     * @param message message shown in the notification.
     */
    public static  void sendNotification(String message, String titulo, String subtitle, PendingIntent pendingIntent, int icono, int id_not, boolean auto_cancel, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(auto_cancel)
                .setSmallIcon(icono)
                .setContentTitle(titulo)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setLights(Color.RED, 500, 500)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{100, 200, 100, 500})
                .setContentText(message);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify( id_not, notificationBuilder.build());
    }

    public static void sendNotificationNew(String resumen_msadd, String titulo_add, String msadd, String[] lineas, PendingIntent pendingIntent, int icono, int id_not, boolean auto_cancel, Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int color = context.getResources().getColor(R.color.accent);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icono)
                .setGroup("prueba_pdla")
                .setColor(color)
                .setContentTitle(titulo_add)
                .setContentText(resumen_msadd)
                .setAutoCancel(auto_cancel)
                .setLights(Color.RED, 500, 500)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{100, 200, 100, 500});
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(msadd);
        for (int i=0;i<lineas.length;i++) inboxStyle.addLine(lineas[i]);
        notificationBuilder.setStyle(inboxStyle);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify( id_not, notificationBuilder.build());
    }
    private String processMessage(String modulo, String mensajetmp, int idsap) throws JSONException
    {
        String TAG = "MobbiGcmListenerService";
        String resultado = "";
        String mensaje = mensajetmp;
        String obu = "";
        if (idsap != idSap && idsap != 0)
        {
            return "Mensaje descartado";
        }
        if (Base64.isArrayByteBase64(mensaje.getBytes(Charset.defaultCharset())))
        {
            byte[] decodedBytes = android.util.Base64.decode(mensaje, android.util.Base64.DEFAULT);
            mensaje = new String(decodedBytes, StandardCharsets.UTF_8);
        }
        Log.i(TAG,mensaje);
        JSONObject json = new JSONObject(mensaje);
        JSONArray json_items = null;
        if (!json.isNull("result")) {
            obu = json.optString("result");
        }

        int idnotificacion = 0;
        String titulo = "";
        String subtitle = "";
        String message = "";
        Boolean normal = true;
        int icono = R.drawable.ic_launcher;
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.clear();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR),Calendar.JANUARY,1);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, 0);
        if (obu.contentEquals("SUCCESS") && !modulo.contentEquals("login")) json_items = new JSONArray(json.getString("items"));
        if (!modulo.contentEquals("mensajes") && !modulo.contentEquals("twits"))
        {
            if (modulo.contentEquals("actuaciones_add"))
            {
                JSONArray items = json.getJSONArray("items");
                JSONObject item = items.getJSONObject(0);
                message = item.getString("cd_elemento");
                normal = true;
                Intent act_intent = new Intent(this, ActuacionesActivity.class);
                act_intent.putExtra("cd_actuacion", json.getJSONArray("items").getJSONObject(0).getString("cd_actuacion"));
                idnotificacion = (int) (Calendar.getInstance().getTimeInMillis()-calendar.getTimeInMillis());
                pendingIntent = PendingIntent.getActivity(this, idnotificacion, act_intent, PendingIntent.FLAG_ONE_SHOT);
                icono = R.drawable.ic_actuaciones;
                ActualizarDB au_db = new ActualizarDB(json_items, getApplicationContext());
                normal = au_db.agregaActuacion();
                titulo = "Nueva actuacion";
                subtitle = "asignacion de:";
            }
            else if (modulo.contentEquals("actuaciones_del"))
            {
                JSONArray items = json.getJSONArray("items");
                JSONObject item = items.getJSONObject(0);
                message = item.getString("cd_actuacion");
                normal = true;
                Intent act_intent = new Intent(this, ActuacionesActivity.class);
                act_intent.putExtra("cd_actuacion", json.getJSONArray("items").getJSONObject(0).getString("cd_actuacion"));
                idnotificacion = (int) (Calendar.getInstance().getTimeInMillis()-calendar.getTimeInMillis());
                pendingIntent = PendingIntent.getActivity(this, idnotificacion, act_intent, PendingIntent.FLAG_ONE_SHOT);
                icono = R.drawable.ic_actuaciones;
                ActualizarDB au_db = new ActualizarDB(json_items, getApplicationContext());
                au_db.actualiza(modulo);
                titulo = "Se le quitó una actuación";
                subtitle = message;
            }
            else if (modulo.contentEquals("actuaciones_end"))
            {
                JSONArray items = json.getJSONArray("items");
                JSONObject item = items.getJSONObject(0);
                message = item.getString("cd_actuacion");
                normal = true;
                Intent act_intent = new Intent(this, ActuacionesActivity.class);
                act_intent.putExtra("cd_actuacion", message);
                idnotificacion = (int) (Calendar.getInstance().getTimeInMillis()-calendar.getTimeInMillis());
                pendingIntent = PendingIntent.getActivity(this, idnotificacion, act_intent, PendingIntent.FLAG_ONE_SHOT);
                Log.i(TAG,"Ahora: "+Calendar.getInstance().getTimeInMillis() + " primero de año:" + calendar.getTimeInMillis());
                icono = R.drawable.ic_actuaciones;
                ActualizarDB au_db = new ActualizarDB(json_items, getApplicationContext());
                au_db.actualiza(modulo);
                titulo = "Se cerró una actuación";
                subtitle = message;
            }
            else if (modulo.contentEquals("bloquear"))
            {
                JSONArray items = json.getJSONArray("items");
                JSONObject item = items.getJSONObject(0);
                String imei = item.getString("cd_imei");
                DatosEquipo de = new DatosEquipo(this);
                normal = true;
                idnotificacion = 105;
                icono = R.drawable.ic_mal;
                Intent act_intent = new Intent(this, LoginActivity.class);
                act_intent.putExtra("bloqueado", true);
                pendingIntent = PendingIntent.getActivity(this, 0, act_intent, 0);
                ActualizarDB au_db = new ActualizarDB(json_items, getApplicationContext());
                if (!imei.contentEquals(de.tx_imei.replace("'","")))
                {
                    return "NO COINCIDE "+ imei +" vs " + de.tx_imei;
                }
                au_db.actualiza(modulo);
                titulo = "mobbi bloqueado";
                subtitle = "La aplicación ha sido bloqueada, vuelva a autenticarse";
                message = subtitle;
            }
            else if (modulo.contentEquals("actualizar"))
            {
                JSONArray items = json.getJSONArray("items");
                JSONObject item = items.getJSONObject(0);
                String version = item.getString("tx_version");
                String md5 = item.getString("tx_md5");
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("Inicio", Context.MODE_PRIVATE);

                if (compareVersions(MainActivity.getAppVersionName(this), version) < 0)
                {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("tx_version",version);
                    editor.putString("tx_md5",md5);
                    editor.putInt("actualizado",0);
                    editor.apply();
                    checkForUpdate();
                    titulo = "Mobi Ver."+version;
                    message = "Acepte la instalación al finalizar la descarga";
                    normal = true;//muestra la notificacion
                    idnotificacion = 101;
                    pendingIntent = null;
                    icono = R.drawable.ic_launcher;//cambiar por Mobi
                    subtitle = null;
                }
                else  normal = false;

            }
            else if (modulo.contentEquals("enviar_ani"))
            {
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("Inicio",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                JSONArray items = json.getJSONArray("items");
                JSONObject item = items.getJSONObject(0);
                String tx_ani_sms = item.getString("tx_ani_sms");
                if (!tx_ani_sms.isEmpty())  editor.putString("anisms",tx_ani_sms);
                else tx_ani_sms = "5550100000";
                editor.apply();
                sendDeviceInfoSms(tx_ani_sms);
                return "SIN NOTIFICACION";
            }
            else if (modulo.contentEquals("InfoPic"))
            {
                JSONArray items = json.getJSONArray("items");
                JSONObject item = items.getJSONObject(0);
                message = item.getString("mensaje");
                String tx_nombre_archivo = item.getString("tx_nombre_archivo");
                titulo = item.getString("tx_titulo");
                String remitente = item.getString("tx_remitente");
                String correo = item.getString("tx_correo");
                normal = true;
                idnotificacion = (int) (Calendar.getInstance().getTimeInMillis()-calendar.getTimeInMillis());
                Intent fotos_intent = new Intent(this, FotosEnvioActivity.class);
                fotos_intent.putExtra("mensaje",message);
                fotos_intent.putExtra("nombreArchivo",tx_nombre_archivo);
                fotos_intent.putExtra("Titulo_infopic",titulo);
                fotos_intent.putExtra("origen","GcmIntentService");
                fotos_intent.putExtra("remitente",remitente);
                fotos_intent.putExtra("correo",correo);
                pendingIntent = PendingIntent.getActivity(this, idnotificacion, fotos_intent, PendingIntent.FLAG_ONE_SHOT);
                icono = R.drawable.ic_camara;//cambiar por icono info pic
                subtitle = message;
            }
            else if (modulo.contentEquals("preventivo"))
            {
                message = json.getString("mensaje");
                titulo = json.getString("titulo");
                normal = true;
                idnotificacion = (int) (Calendar.getInstance().getTimeInMillis()-calendar.getTimeInMillis());
                Intent prev_intent = new Intent(this, PreventivoFormActivity.class);
                prev_intent.putExtra("ARG_ITEM_MENSAJE",mensaje);
                pendingIntent = PendingIntent.getActivity(this, idnotificacion, prev_intent, PendingIntent.FLAG_ONE_SHOT);
                icono = R.drawable.ic_preventivo;
                subtitle = message;
            }
            else if (modulo.contentEquals("refresh"))
            {
                normal = false;
                message = json.getJSONArray("items").getJSONObject(0).getString("mensaje");
                if (json.getJSONArray("items").getJSONObject(0).getString("tx_nombre_actividad").contentEquals("actuaciones"))
                {
                    refreshModules(new String[]{"actuaciones"}, new String[]{message});
                }
                else
                {
                    refreshModules(new String[]{"inicio", "actuaciones", "mensajes", "documentos", "quiz", "respuestas", "arbol_fotos", "quiz", "geocodificar", "envioquiz"}, new String[]{});
                }
                titulo = "";
                subtitle = "";
            }
            else if (modulo.contentEquals(Data.DOMAIN_CHANGE))
            {
                normal = false;
                JSONArray items = json.getJSONArray("items");
                JSONObject item = items.getJSONObject(0);
                String tx_dominio = item.getString("tx_dominio");
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("Inicio",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("tx_dominio",tx_dominio);
                editor.apply();
                titulo = "";
                message = "";
                subtitle = "";
            }
            else if (modulo.contentEquals("prueba_pdla"))
            {
                String completa = "Prueba Completa";
                String []bigtext = new String[1];
                String mi_ani = json.optString("ani");
                String m_resultado = json.optString("mensajeResultado");
                String titulo_msadd = "Prueba PDLA";
                String big_title_msgadd = "";
                if (json.isNull("diagnostico")) big_title_msgadd = "Error en la prueba de "+ mi_ani;
                else big_title_msgadd = json.optString("diagnostico") +" de "+ mi_ani;
                if (m_resultado.contentEquals(completa))
                {
                    bigtext = new String[4];
                    bigtext[0] = "Aislación: " + json.optString("aislacion");
                    bigtext[1] = "Condición: " + json.optString("condicionLinea");
                    bigtext[2] = "Terminación: " + json.optString("aparatos");
                    bigtext[3] = "Largo: " + json.optString("largoCable");
                }

                Bundle datos = new Bundle();
                datos.putString("mi_ani", json.getString("ani"));
                datos.putString("mi_origen","TarjetaActivity");
                datos.putInt("con_adsl",1);

                Intent pru_intent = new Intent(this, PruebasActivity.class);
                pru_intent.putExtras(datos);
                pru_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, (int) (Calendar.getInstance().getTimeInMillis()-calendar.getTimeInMillis()), pru_intent, PendingIntent.FLAG_ONE_SHOT);
                ActualizarDB prueba_db = new ActualizarDB(json_items, getApplicationContext());
                Boolean normal_pdla = prueba_db.actualizarPDLA(json);
                icono = R.drawable.ic_dash_menu;
                if (normal_pdla) sendNotificationNew(m_resultado, titulo_msadd, big_title_msgadd, bigtext, pendingIntent, icono, 700001, normal, this);
                Intent intent_actualizar = new Intent("BROADCAST_PRUEBAS");
                intent_actualizar.putExtra("tipo","prueba_pdla");
                intent_actualizar.putExtra("mi_ani",mi_ani);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent_actualizar);
                return "OK";
            }
            else
            {
                message = "";
                subtitle = "";
                titulo = "";
            }
        }
        //para mensajes o nuevo mensajes
        else
        {
            //se actualiza la base
            idnotificacion = (int) (Calendar.getInstance().getTimeInMillis()-calendar.getTimeInMillis());

            JSONArray items = json.getJSONArray("items");
            JSONObject item = items.getJSONObject(0);
            message = item.getString("tx_twit");
            Intent menss_intent = new Intent(this, MensajesActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 910, menss_intent, 0);
            icono = R.drawable.ic_twitter;
            ActualizarDB twit_db = new ActualizarDB(json_items, getApplicationContext());
            if (twit_db.actualizarTwits() <= 0)
            {
                normal = false;
            }
            subtitle = "nuevo mensaje";
            titulo = "Mensaje de Mobbi";
        }
        Log.i(TAG,"Notificacion Id:"+idnotificacion);
        if (normal)
        {
            sendNotification(message, titulo, subtitle, pendingIntent, icono, idnotificacion, normal, this);
            resultado = "OK";
        }
        else
        {
            resultado = "SIN NOTIFICACION";
        }
        return resultado;
    }
    private void sendDeviceInfoSms(String anisms)
    {
        DatosEquipo de = new DatosEquipo(getApplicationContext());
        Gson gson = new Gson();
        String texto = gson.toJson(de.getObj());
        String TAG = "MobbiGcmListenerService";
        MainActivity.sendSms(texto,anisms);
        Log.i(TAG,texto);
     }

    private void checkForUpdate() {
        EstadoConexion edc = new EstadoConexion(getApplicationContext());
        if (edc.isInternet() && !edc.isGaudiOnline())
        {
            TasaWap tasawap = new TasaWap(this, "actualizar");
            tasawap.execute();
        }
    }

    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                long x = Long.parseLong(sa);
                long y = Long.parseLong(sb);
                c = x < y ? -1 : (x > y ? 1 : 0);
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    private void refreshModules(String[] servlet_name, String[] json_elemento)
    {
        EstadoConexion edc = new EstadoConexion(getApplicationContext());
        if (edc.isInternet() && !edc.isGaudiOnline())
        {
            TasaWap tasawap = new TasaWap(this, servlet_name);
            tasawap.execute(json_elemento);
        }

    }
}
