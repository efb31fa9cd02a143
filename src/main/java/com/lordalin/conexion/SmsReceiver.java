package com.lordalin.conexion;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.lordalin.common.LogToFile;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbi.PruebasActivity;
import com.lordalin.mobbiar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsReceiver extends BroadcastReceiver {

	public final static int    IDACTUALIZA = 1001;
    public final static String  ACCION      = "tx_accion";
    public final static String PRIORIDAD   = "tx_prioridad";
    public final static String ACTUALIZAR    = "actualizar";
    public final static String  URL  = "tx_url";
    // Emisor de los mensajes push de configuracion
    public final static String SENDERPUSH ="05550100100";
    
    private LogToFile logger;
    boolean active = false;
    // Encargado de recibir los SMS que lleguen al celular con ani pdla
	MediaPlayer mediaPlayer = null;
	
	Context context;
	private DaoSqliteSt database;
	
	private String displayDate;
	
	private final String estPrefix = "EST: ";
	private final String testProblemMessage = "Problemas en sistema de testeo,";
	private final String operationFailedMessage = "No fue posible realizar la operacion. Por favor intente mas tarde.";
	private final String missingAniMessage = "Debe especificar el ani";
	private final String lineBusyMessage = "EST: Linea ocupada";
	
	private final String logTag = "SmsReceiver";
	 private JSONObject mConfigJson;

	Vibrator vibrator;
	NotificationManager notificationManager;
	Notification notification;
	 
	public SmsReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {

    	// Saltar si el Intent es BOOT_COMPLETED
    	if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) 
    		return;
    	
		this.context = context;
		
		// Instancia de interaccion con la BD
		database = new DaoSqliteSt(context);
		database.openw();

		logger = new LogToFile(context.getFilesDir().getAbsolutePath(), logTag);

		String aniEntrante  = "";
		
		Bundle bundle = intent.getExtras();
    	SmsMessage[] msgs = null;
    	String msgInfo = "";
		String sender = "";
		String diag = "";
		String conec = "";
		String sincro = "";
		String ani = "";
		String[] arrayPruebaPdla, arrayDiag, arrayConec, arrayParseSincro;
		SharedPreferences prefs = context.getSharedPreferences("pruebaPdla", Context.MODE_PRIVATE);
		
		SharedPreferences utilValues = context.getSharedPreferences("Actuaciones", Context.MODE_PRIVATE);
		displayDate = utilValues.getString("mostrar_fecha", "");
		
		// Crear un editor para guardar datos
		SharedPreferences.Editor editor = prefs.edit();
		
		Log.i(logTag,"Fecha actual:" + displayDate);
		
		if (bundle != null)
        {
			// Crear instancia de vibrator, para hacer vibrar el celular
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			
			// Crear instancia de notification manager
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
			// Creacion de instancia de notificacion
			notification = new Notification();
			
			//---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
		
            for (int i=0; i<msgs.length; i++){
            	msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
            	
            	sender = msgs[i].getOriginatingAddress();
             	
            	if (sender.equals("321")) {
            		Log.i(logTag,"Abortando broadcast de: "+sender);
            		// Descartar el broadcast
            		abortBroadcast();
            	}
             	
            	msgInfo += msgs[i].getMessageBody().toString();
            	
            	Log.i("SMS Recibido", sender+" : "+msgInfo);
             				
 				//Extraer el ani de la informacion
 				if (sender.contains("16540") && msgInfo.length() > 17) {
 					aniEntrante = msgInfo.substring(8,18);
 				} else {
 					aniEntrante = "";
 				}
            }
			
			// Leer ani y guardarlo
			if (sender.equals("321")) {
				String aniPruebasSP = extractAni(msgInfo);
	       		SharedPreferences prefs_inicio = context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
	     	    SharedPreferences.Editor editor_prefs = prefs_inicio.edit();
	     	    editor_prefs.putString("mi_ani", aniPruebasSP);
	     	    editor_prefs.apply();
	     	    Log.i(logTag,"Agregado nuevo ani: "+aniPruebasSP);
			}

			// Verificar si es el emisor correspondiente
			if((!aniEntrante.isEmpty()) && (sender.contains("16540"))){
			 
				logger.appendLog(msgInfo);
				
				// Verificar tipo de prueba
				if (msgInfo.contains("SINCRO: ")) {
					// Prueba ADLS
					diag = prefs.getString("DIAG", "");
					conec = prefs.getString("CONEC", "");
					
					// parsear mensaje de sincro
					arrayParseSincro = parseSincroMessage(msgInfo);
					
					if (arrayParseSincro[0].contains(prefs.getString("ANI", ""))) {
						if (!conec.isEmpty() && !diag.isEmpty()) {
							// Insertar en la BD
							database.insertPruebaAdlsSincro(arrayParseSincro);

							arrayConec = parseConecMessage(conec);
							database.uPruebaAdlsConec(arrayConec); //UPDATE de CONEC en Prueba Adls
							database.uPruebaAdlsDiag(parseDiagMessage(diag)); //UPDATE de DIAG en Prueba Adls
					        
					    	//Reiniciar Strings
					        editor.putString("CONEC", "");
					        editor.putString("DIAG", "");
					        editor.putString("SINCRO", "");
					        editor.putString("ANI", "77777");
					    	
							//Reproducir sonido de notificaciones
					    	playDefaultRingtone();
					        		        
					        sendLocalBroadcast(arrayConec[0], "prueba_adsl");
						}
						else {
							editor.putString("SINCRO", msgInfo);
						}
						Log.i(logTag,arrayParseSincro[0] + " vs " + prefs.getString("ANI", ""));
					}
					
					editor.apply();
					
										
				} else if (msgInfo.contains("CONEC: ")) {
					// Prueba ADLS
					sincro = prefs.getString("SINCRO", "");
					diag = prefs.getString("DIAG", "");
					
					arrayConec = parseConecMessage(msgInfo);
					
					if (arrayConec[0].contains(prefs.getString("ANI", ""))) {
						if (!sincro.isEmpty() && !diag.isEmpty()) {
							// Insertar en la BD
							database.insertPruebaAdlsSincro(parseSincroMessage(sincro)); //INSERT de SINCRO ahora en Prueba Adls
							database.uPruebaAdlsConec(arrayConec); //UPDATE de CONEC en Prueba Adls
							database.uPruebaAdlsDiag(parseDiagMessage(diag)); //UPDATE de DIAG en Prueba Adls
					        
					    	//Reiniciar Strings
					        editor.putString("CONEC", "");
					        editor.putString("SINCRO", "");
					        editor.putString("DIAG", "");
					        editor.putString("ANI", "77777");
					    	
							//Reproducir sonido de notificaciones
					    	playDefaultRingtone();
					        		        
					        sendLocalBroadcast(arrayConec[0], "prueba_adsl");
						}
						else {
							editor.putString("CONEC", msgInfo);
						}
						Log.i(logTag,arrayConec[0] + " vs " + prefs.getString("ANI", ""));
					}
										
					editor.apply();
										
				} else if (msgInfo.contains("DIAG: ")) {
					// Prueba ADLS
					sincro = prefs.getString("SINCRO", "");
					conec = prefs.getString("CONEC", "");
					
					arrayDiag = parseDiagMessage(msgInfo);
					Log.i(logTag,"Diag: " + arrayDiag[0] + " vs " + prefs.getString("ANI", ""));
					
					if (arrayDiag[0].contains(prefs.getString("ANI", ""))) {
						if (!sincro.isEmpty() && !conec.isEmpty()) {
							// Insertar en la BD
							database.insertPruebaAdlsSincro(parseSincroMessage(sincro)); //INSERT de SINCRO ahora en Prueba Adls
							database.uPruebaAdlsConec(parseConecMessage(conec)); //UPDATE de CONEC en Prueba Adls
							database.uPruebaAdlsDiag(arrayDiag); //UPDATE de DIAG en Prueba Adls
					        
					    	//Reiniciar Strings
					        editor.putString("CONEC", "");
					        editor.putString("SINCRO", "");
					        editor.putString("DIAG", "");
					        editor.putString("ANI", "77777");
					    	
							//Reproducir sonido de notificaciones
					    	playDefaultRingtone();
					        		        
					        sendLocalBroadcast(arrayDiag[0], "prueba_adsl");
						}
						else {
							editor.putString("DIAG", msgInfo);
						}
					}
										
					editor.apply();
					
				} else if (!msgInfo.contains(estPrefix) && !msgInfo.contains(testProblemMessage) &&
						!msgInfo.contains(operationFailedMessage) && !msgInfo.contains(lineBusyMessage) && !msgInfo.contains(missingAniMessage)) {
					// SMS entrante es una notificacion masiva
		    		Toast.makeText(context, msgInfo, Toast.LENGTH_LONG).show();
				} else {
					// Prueba PDLA
					ani = prefs.getString("ANI", "77777");
					editor.putString("ANI", "77777");
					editor.apply();
					
					// Verificar que el mensaje de prueba sea valido
					if (msgInfo.contains(estPrefix) || msgInfo.contains(lineBusyMessage)) { 
						
						if (!ani.contentEquals("77777")) {
							
							// Crear un arreglo de respuesta de la prueba Y AGREGAR EL ANI
							Log.i(logTag,ani + " - " + parseTestResult(msgInfo, ani));
							
							database.insertPruebaPdlaSMS(parseTestResult(msgInfo, ani));
							
							// Mostrar la actividad de resultados
							Intent intent_p = new Intent(context,PruebasActivity.class);
							intent_p.putExtra("MI_PDLA", ani);
							
							//Agregar flag para iniciar la actividad sin un contexto
							intent_p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							// Iniciar actividad
							context.startActivity(intent_p);
							
					    	// Vibrar el celular por 400 ms
					    	vibrator.vibrate(400L);
					    	
							mediaPlayer = MediaPlayer.create(context, R.raw.pdla);
							mediaPlayer.setWakeMode(context,
							                  PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
							releaseOnCompletion(mediaPlayer);
							mediaPlayer.start();
					        
						}
						
					} else {
					       Toast.makeText(context, msgInfo, Toast.LENGTH_LONG).show();
					}
				}
			}
			else { 
				// Mensaje push de configuracion
				if(sender.contentEquals(SENDERPUSH)) {
					
					abortBroadcast();
					
					String args="";
					try {
					    mConfigJson = new JSONObject(msgInfo);
					    args=mConfigJson.getString(SmsReceiver.ACCION);
					
					} catch (JSONException e) {
						e.printStackTrace();
			        }

					if (mConfigJson != null) {
						if(args.contentEquals("actualizar"))
						{
							try {
								applyConfig(mConfigJson);                
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} 
				}
			}
		}//bundle
	    
        database.close(); // Cerrar base de datos
	}
	
	private void sendLocalBroadcast(String aniToBroadcast, String tipo) {
		// crear un Intent que enviara un Broadcast local
		Intent localSender = new Intent("BROADCAST_PRUEBAS");
		
		// Adjuntar el mismo ani que ya esta siendo usado
		localSender.putExtra("mi_ani", aniToBroadcast);
		
		
		// Especificar si es PdlA o ADLS
		localSender.putExtra("tipo", tipo);
		
		// Enviar broadcast local para refrescar la actividad en ejecucion
		LocalBroadcastManager.getInstance(context).sendBroadcast(localSender);
	}
	
	private void playDefaultRingtone() {
        // Reproducir mensaje para notificacion por defecto
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notificationSound != null) {
            mediaPlayer = MediaPlayer.create(context, notificationSound);
            releaseOnCompletion(mediaPlayer);
            mediaPlayer.start();
        }
	}
	
	static void releaseOnCompletion(MediaPlayer player) {
		// Liberar el reproductor al terminar la reproduccion
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}
	
	// Funcion que parsea el resultado de las pruebas PDLA
	private String[] parseTestResult(String sms, String minumero) {
		String[] arrayPrueba = {"","","","","","","","0"};
		Scanner scanner = new Scanner(sms);
			
		String linea;
		
		while (scanner.hasNextLine())
		{
			linea = scanner.nextLine();

			if (linea.contains("EST:")) {
				arrayPrueba[1] = linea.substring(5,linea.length());
			} else if (linea.contains("DESP:")) {
				arrayPrueba[2] = linea.substring(6,linea.length());
			} else if (linea.contains("LNG:")) {
				arrayPrueba[3] = linea.substring(5,linea.length());
				Double longitudActual = 0.;
				try {
				    longitudActual =  Double.parseDouble(arrayPrueba[3]);
				    
				    // Verificar si el valor es Double (tiene decimales)
				    if (Math.ceil(longitudActual) != longitudActual)
				    	arrayPrueba[3] = String.valueOf(longitudActual * 1000);
				    
				} catch (NumberFormatException e) {
				    Log.e(logTag,e.toString());
				}
			} else if (linea.contains("TRM:")) {
				arrayPrueba[5] = linea.substring(5,linea.length());
			} else if (linea.contains("DESB:")) {
				arrayPrueba[4] = linea.substring(6,linea.length());
			}
		}
		
		scanner.close();
		
		// Agregar la fecha actual al final de la cadena
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String formattedDate = simpleDateFormat.format(Calendar.getInstance().getTime());
		arrayPrueba[6] = formattedDate;
		
		// Guardar tambien el ANI de la prueba
		arrayPrueba[0] = minumero;
		
		return arrayPrueba;
		
	}
	
	private String[] parseConecMessage(String sms) {
		String[] arrayPrueba = {"","","","","","",""};
		Scanner scanner = new Scanner(sms);
		
		String linea;
		
		while (scanner.hasNextLine()){
			linea = scanner.nextLine();
			if (linea.contains("CONEC:"))
			{
				arrayPrueba[0] = linea.substring(7,linea.length());
				continue;
			}
			else if (linea.contains("Conectado:"))
			{
				arrayPrueba[1] = linea.substring(11,linea.length());
				continue;
			}
			else if (linea.contains("USUARIO:"))
			{
				arrayPrueba[2] = linea.substring(9,linea.length());
				continue;
			}
			else if (linea.contains("INICIO:"))
			{
				arrayPrueba[3] = linea.substring(8,linea.length());
				continue;
			}
			else if (linea.contains("INFO:"))
			{
				arrayPrueba[4] = linea.substring(6,linea.length());
				continue;
			}
		}
		
		scanner.close();
			
		return arrayPrueba;
	}
	
	private String[] parseDiagMessage(String sms){
		String[] arrayPrueba = {"","","","","",""};
		Scanner scanner = new Scanner(sms);
		
		String linea;
		
		while (scanner.hasNextLine())
		{
			linea = scanner.nextLine();
			if (linea.contains("DIAG:"))
			{
				arrayPrueba[0] = linea.substring(6,linea.length());
			}	
			else if (linea.contains("PERF MAL"))
			{
				arrayPrueba[1] = "NOK";
			}
			else if (linea.contains("PERF OK"))	
			{
				arrayPrueba[1] = "OK";
			}
			else if(linea.contains("Perfil Homologado"))
			{
				arrayPrueba[2] = linea.substring(18,linea.length());
			}
			else if(linea.contains("SINC OK")||linea.contains("Sincro: MAL")){
				// Las lineas de sincronizacion se ignoran
				continue;
			}
			else if (linea.contains("VEL DW"))
			{
				arrayPrueba[3] = linea.substring(7,linea.length());
			}
			else if(linea.contains("VEL UP"))
			{
				arrayPrueba[4] = linea.substring(7,linea.length());
			}
			else if (linea.contains("EST:"))
			{
				arrayPrueba[5] = linea.substring(5,linea.length());
			}
		}

		scanner.close();

		return arrayPrueba;
	}

	private String[] parseSincroMessage(String sms) {
		String[] arraySincro = {"","","","","","","","","","","","","","","","","0","true","true","true","true","true","true","true","","","false","false","false",""};
		Scanner scanner = new Scanner(sms);
			
		String linea;
		
		while (scanner.hasNextLine())
		{
			linea = scanner.nextLine();
			
			if (linea.contains("SINCRO:"))
			{
				arraySincro[0] = linea.substring(8,linea.length());
				continue;
			}
			else if (linea.contains("Dist:"))
			{
				arraySincro[1] = linea.substring(6,linea.length());
				continue;
			}
			else if (linea.contains("VCont:"))
			{
				arraySincro[2] = linea.substring(7,linea.length());
				continue;
			}
			else if (linea.contains("SNC:"))
			{
				arraySincro[3] = linea.substring(5,linea.length());
				continue;
			}
			
			else if (linea.contains("Sincro:"))
			{
				arraySincro[3] = linea.substring(8,linea.length());
				continue;
			}
			
			else if (linea.contains("Perf:"))
			{
				arraySincro[4] = linea.substring(6,linea.length());
				continue;
			}
			
			else if (linea.contains("VSnc:"))
			{
				arraySincro[5] = linea.substring(6,linea.indexOf("/"));
				arraySincro[6] = linea.substring(linea.indexOf("/")+1,linea.length());
			}
			
			else if (linea.contains("VMax:"))
			{
				arraySincro[7] = linea.substring(6,linea.indexOf("/"));
				arraySincro[8] = linea.substring(linea.indexOf("/")+1,linea.length());
			}
			
			else if (linea.contains("ATN:"))
			{
				arraySincro[9] = linea.substring(5,linea.indexOf("/"));
				arraySincro[10] = linea.substring(linea.indexOf("/")+1,linea.length());
			}
			
			else if (linea.contains("SR:"))
			{
				arraySincro[11] = linea.substring(4,linea.indexOf("/"));
				arraySincro[12] = linea.substring(linea.indexOf("/")+1,linea.length());
			}
			
			else if (linea.contains("ReSnc:"))
			{
				arraySincro[13] = linea.substring(7,linea.length());
				continue;
			}
			
			else if (linea.contains("OPT:"))
			{
				arraySincro[14] = linea.substring(5,linea.length());
			}
			
		}
		
		scanner.close();
		
		// Agregar la fecha actual al final de la cadena
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
		String formattedDate = simpleDateFormat.format(Calendar.getInstance().getTime());
		arraySincro[15] = formattedDate;

		return arraySincro;
	}
	

    private String extractAni(final String input)
	{
    	// El ANI de pruebas viene despues del texto de bienvenida del mensaje
		return input.substring(22);
	}
    private void applyConfig(JSONObject config) throws JSONException {
	}
    
}
