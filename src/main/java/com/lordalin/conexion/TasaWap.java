/*
 * Sends queued field data to a form-based web service and pulls fresh data back, all on an
 * AsyncTask. The constructor loads credentials and server settings from shared preferences.
 * doInBackground logs in, then walks the action list, reading pending rows from SQLite and handing
 * each one to the inner PeticionHttp: its buildRequest shapes the POST, and its processResponse
 * turns the reply into a code and stores data through ActualizarDB. Progress arrays flow through
 * publishProgress to onProgressUpdate and the listener, and onPostExecute maps the final string to
 * screens, toasts, notifications and file openings. The "Inicio", "Login" and "incidencia"
 * preference files, the wake lock and one notification builder are shared across these steps.
 */
package com.lordalin.conexion;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import com.lordalin.common.LogToFile;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbi.CajasDoblesActivity;
import com.lordalin.mobbi.CredencialesListFragment;
import com.lordalin.mobbi.FotosListActivity;
import com.lordalin.mobbi.IncentivoActivity;
import com.lordalin.mobbi.MainActivity;
import com.lordalin.mobbi.ProduccionActivity;
import com.lordalin.mobbi.PruebasActivity;
import com.lordalin.mobbi.TarjetaActivity;
import com.lordalin.model.DatosEquipo;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import android.database.Cursor;
import com.google.gson.Gson;
import com.lordalin.common.GeoCodificador;
import com.lordalin.datos.DaoSqliteBarrio;
import com.lordalin.datos.DaoSqliteCecs;
import com.lordalin.mobbiar.R;
import com.lordalin.model.simplex.Armario;
import com.lordalin.model.simplex.Caja;
import com.lordalin.model.simplex.ElementosRed;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;
import android.widget.Toast;
import com.lordalin.mobbi.CasosListFragment;
import com.lordalin.mobbi.CecListFragment;
import com.lordalin.mobbi.ContactoListFragment;
import com.lordalin.mobbi.CtoInfoFragment;
import com.lordalin.mobbi.CtoMapaFragment;
import com.lordalin.mobbi.CtoTabActivity;
import com.lordalin.mobbi.HistorialActivity;
import com.lordalin.mobbi.HorasExtrasActivity;
import com.lordalin.mobbi.LineasCajaActivity;
import com.lordalin.mobbi.MapasActivity;
import com.lordalin.mobbi.MapasElementosActivity;
import com.lordalin.mobbi.NotasActivity;
import com.lordalin.mobbi.OntActivity;
import com.lordalin.mobbi.RelevamientoActivity;
import com.lordalin.mobbi.StockListFragment;
import com.lordalin.mobbi.SupervisionListActivity;
import com.lordalin.mobbi.ToaActivity2;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.lordalin.common.EncriptaArchivos;
import com.lordalin.common.MD5;
import com.lordalin.mobbi.ActuacionesActivity;
import com.lordalin.mobbi.DocumentoDetailFragment;
import com.lordalin.mobbi.DocumentosActivity;
import com.lordalin.mobbi.IndicadoresActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import com.lordalin.common.DetallesSendB;
import com.lordalin.mobbi.FotosEnvioActivity;
import com.lordalin.mobbi.LoginActivity;
import java.text.ParseException;
import java.util.Random;
import java.util.Scanner;
import com.lordalin.common.Criptosharp;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import com.lordalin.datos.ActualizarDB;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import org.apache.http.StatusLine;
import org.json.JSONArray;

//Thread para envio de requests/peticiones al servidor
/**
 * Background task whose behaviour is selected by the first action string; the remaining strings
 * travel with it to the listener.
 *
 * Runs a list of server actions in order on a background thread, after a login unless the first
 * action is "renovar". The result is "OK", the failed login result, "Unauthorized", "errorinterno"
 * or a text starting with "miError".
 *
 * Background task whose progress values are String arrays; actions[0] picks the screen to refresh,
 * and the progress and cancel callbacks run on the UI thread.
 */
public class TasaWap extends AsyncTask<String, String, String> {

	/**
	 * Tag for logcat and the name handed to LogToFile, so the file log and logcat entries carry
	 * the same label; most log calls below repeat the same literal instead of using the constant.
	 */
	public static final String TAG = "TasaWap";
	/**
	 * Static, so every TasaWap shares one client object: the login request and all action requests
	 * of a run go through it. Each constructor reassigns it from MiHttpClient.getInstance, and a
	 * successful renovar in onPostExecute sets it to null until the next TasaWap is constructed.
	 */
	public static MiHttpClient httpclient;

	// Global listener
	private OnUpdateTransaction listener;

	/**
	 * Used as a plain Context almost everywhere and as an Activity where an instanceof test allows
	 * it. For HORAS_EXTRAS, ONT_ADD and ONT_VER errors the caller must pass an Activity, because
	 * those branches of onPostExecute cast it without a test.
	 */
	private Context context;
	/**
	 * The "Inicio" preference file. It holds the server root, the idsap and document number, the
	 * shared "refresh" flag, and the refresh_*_ts and *_ts timestamps that gate repeat downloads.
	 * prefsEditor writes to this same file from both the UI thread and the worker thread.
	 */
	SharedPreferences prefs;
	/**
	 * The "pruebaPdla" file; this class only removes its TS_PDLA and TS_ASSIA keys, and only after
	 * a failed line test.
	 */
	SharedPreferences pruebaPrefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * The login domain from the "Login" file. It is sent as the domain field on login and renovar,
	 * and as dominio in the inicio JSON.
	 */
	private String authStatus;
	private String userName;
	/**
	 * cd_idsap from "Inicio" turned into text; an unset value becomes "0". Most payloads send it
	 * as idsap or cd_idsap.
	 */
	private String deviceId;
	/**
	 * Password from "Login". buildRequest sends it as is over https and through
	 * Criptosharp.encrypt for any other scheme; renovar always sends it as is.
	 */
	private String loginPassword;
	/**
	 * Server root; every request URL is this plus a views/....aspx page. onPreExecute may swap it
	 * for CECS, and for prueba_pdla when the device has no registration id.
	 */
	String baseUrl;
	private String docNumber;
	String loginDate;
	// Variables de ejecución
	private String[] actions;
	/**
	 * It is the same array object as params in doInBackground, not a copy, so cto_certifica's
	 * overwrites of entries 13 to 19 are visible to onPostExecute through data[0] and the rest.
	 */
	private String[] data; // array para llamadas a tareas intermedias de actualizacion de la interfaz, recibe parametros.
	public boolean onResumeActivity = true;
	/**
	 * Created anew in each onPreExecute. It is acquired there for main-thread runs and again by
	 * every downloadFile call. Wake locks are reference counted by default, which is why
	 * onPostExecute and onCancelled release in a loop until isHeld turns false.
	 */
	PowerManager.WakeLock wakeLock;
	NotificationManager notificationManager;
	/**
	 * One builder shared by mostrarProgreso, the download progress updates in onProgressUpdate and
	 * mostrarErrorEnvio. A builder keeps what was set on it, so the title, icon, intent and
	 * defaults from one notification carry into the next one built from it unless they are set
	 * again.
	 */
	NotificationCompat.Builder notificationBuilder;
    // Sqlite
	DaoSqliteSt dao;

	/**
	 * Fetched in onPreExecute only to create the partial wake lock.
	 */
	PowerManager powerManager;
	String descripcion;

	String userPassword;

	String nombreImagen;
	/**
	 * True when EstadoConexion reports the device online but not on Wi-Fi. It is computed once in
	 * the constructor and not refreshed during the run.
	 */
	boolean onMobileData = false;

	/**
	 * Target name for downloads. buildRequest sets it on the worker thread for bajarDocumento,
	 * CRED_DOWNLOAD and bajarFoto; downloadFile builds the document path from it, and
	 * onPostExecute reads it again to log and open the saved document.
	 */
	private String fileName;
	/**
	 * Text log in the app's private files directory. appendLog runs whether debug is on or not, so
	 * form pairs and reply bodies always reach it; onPostExecute calls verificarTamaño on it at
	 * the end of each run.
	 */
	private LogToFile logFile;

	private Boolean running = false;
	// variable que indica si se ha cancelado la peticion.
	private boolean cancelled = false;
	/**
	 * Registration id from DatosEquipo with single quotes stripped. Only its emptiness is used, in
	 * onPreExecute, to pick the server for prueba_pdla.
	 */
	private String deviceRegId = "";
	/**
	 * Turned on only for one fixed test user name. It gates the logcat calls; the file log is
	 * written either way.
	 */
	private boolean debug = false; // mostrar logs
	private String resultado;

	NotificationCompat.Builder mBuilder;

	/**
	 * Action names compared in processResponse and onProgressUpdate. The value of CAJAS_CERCA
	 * doubles as the "Inicio" key where the raw nearby-box JSON is kept for the cajas_datos and
	 * armarios actions.
	 */
	private final String CAJAS_CERCA = "cajas_cerca";
	private final String ONT_CERCA = "ont_cerca";
	private final String SUPERVISIONES = "SUPERVISIONES";
	private final String CTO_CERTIFICA = "cto_certifica";
	/**
	 * Returned by processResponse when a JSON 401 result carries a ts_server more than three
	 * minutes away from the device clock; onPostExecute answers it with the date settings dialog.
	 */
	private final String SERVERDATE = "SERVERDATE";
	/**
	 * Returned for the ACCOUNT_DISABLED and ACCOUNT_LOCKED_OUT codes. onPostExecute matches it
	 * with contains, so it also catches texts that merely include the word.
	 */
	private final String BLOQUEADO = "BLOQUEADO";
	private final String CRED_INFO = "CRED_INFO";
	private final String CRED_DOWNLOAD = "CRED_DOWNLOAD";
	private final String GEOCODIFICAR = "geocodificar_dinamico";

	/**
	 * Per-request success value from processResponse. It is lower case, unlike the "OK" that
	 * doInBackground returns for the whole run, which sends onPostExecute to its success branch.
	 */
	private static final String OK = "ok";
	/**
	 * Produced only for an HTTP 500 reply. doInBackground stops on it for the download and query
	 * actions, but the upload loops only log it.
	 */
	private static final String E_INTERNO = "errorinterno";
	/**
	 * Default result: also given for a null response and for any status other than 200, 401 and
	 * 500.
	 */
	private static final String NOK = "nok";
	/**
	 * Compared as a literal in every branch of doInBackground; a match ends the run, and
	 * onPostExecute then opens the login screen.
	 */
	private static final String Un = "Unauthorized";


	/**
	 * Reads every setting the run needs up front: user, password and domain from "Login", and
	 * server root, document number and idsap from "Inicio". It also opens the SQLite store for
	 * writing; dao is closed again in onPostExecute or onCancelled. The varargs become the action
	 * list, and at least one action is required because every callback reads actions[0].
	 */
	public TasaWap(Context cont, String... param) {
		context = cont;

		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Establezco el timeout de respuesta de cliente a 4 minutos
		int socketTimeout = 240000;
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

		// Reassigned on each construction, which also brings the shared client back after renovar
		// has set it to null.
		httpclient = MiHttpClient.getInstance(cont);
		logFile = new LogToFile(cont.getFilesDir().getAbsolutePath(), TasaWap.TAG);
		// Three preference files are in play: "Login" for credentials, "Inicio" for settings and
		// flags, and "pruebaPdla" for line-test timestamps.
		SharedPreferences loginPrefs = cont.getSharedPreferences("Login", Context.MODE_PRIVATE);
		prefs = cont.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		pruebaPrefs = cont.getSharedPreferences("pruebaPdla", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		userName = loginPrefs.getString("usuario", "");
		loginPassword = loginPrefs.getString("contrasena", "");
		authStatus = loginPrefs.getString("domain", "TASA");
		// Fallback server root, used only when tx_dominio has never been saved.
		baseUrl = prefs.getString("tx_dominio", "https://webapp.example:45032/mobbiws/");
		docNumber = prefs.getString("cd_nro_doc", "1111");
		// getInt defaults to 0, so an unset id is sent as "0" in every payload that uses deviceId.
		deviceId = String.valueOf(prefs.getInt("cd_idsap", 0));
		loginDate = loginPrefs.getString("fechaLogin", "1970-01-01");

		notificationManager = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(cont);

		// A one-time snapshot of the connection, used only to set onMobileData below.
		EstadoConexion estado = new EstadoConexion(cont);

		dao = new DaoSqliteSt(cont);
		// Opened writable here and closed in whichever of onPostExecute or onCancelled ends the
		// task.
		dao.openw();

		DatosEquipo mDatos = new DatosEquipo(cont);
		// Quotes are removed before onPreExecute tests this value for emptiness.
		deviceRegId = mDatos.tx_regid.replace("'", "");

		// Mobile data means the connection check reports online while Wi-Fi is not the active
		// network.
		if (estado.isGaudiOnline() && !estado.isWifi()) {
			onMobileData = true;
		} else {
			onMobileData = false;
		}

		// Exact, case-sensitive match on the stored user name; every other user leaves debug
		// false.
		if (userName.contentEquals("tecnicoprueba")){
			debug = true;
		}

		// When param is null, actions stays null and onPreExecute throws on actions[0], so callers
		// always pass at least one action.
		if (param != null) {
			this.actions = param;
		}

	}

	/**
	 * Re-reads the UTF-8 bytes of s as ISO-8859-1, one char per byte. For example "ñ" (bytes C3
	 * B1) becomes the two-char text "Ã±", while plain ASCII comes back unchanged.
	 * UrlEncodedFormEntity then percent-encodes that text as UTF-8 again. The method returns null
	 * only when a charset is unsupported, and s must not be null.
	 */
	public static String convertToUTF8(String s) {
		try {
			String out = null;
			out = new String(s.getBytes("UTF-8"), "ISO-8859-1");
			return out;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Only one listener is kept, and a later call replaces it. It must be set before execute for
	 * start to see the action list; every callback checks for null, so running without one is
	 * allowed.
	 */
	public void setOnEventListener(OnUpdateTransaction listener) {
		this.listener = listener;
	}

	/**
	 * Runs on the thread that calls execute, before doInBackground. It tells the listener the run
	 * has started and marks a refresh in "Inicio" (except for crash_report). It then logs the
	 * network type, raises screen busy flags, adjusts baseUrl for a few actions and clears the
	 * failure notification.
	 */
	@Override
	protected void onPreExecute() {


		// start receives the constructor's actions, not the execute arguments, which
		// doInBackground receives later.
		if (listener != null)
			listener.start(this.actions);

		// crash_report is left out so that sending a crash report does not set the shared
		// "refresh" flag that downloadFile polls, nor move refresh_general_ts.
		if (!actions[0].contentEquals("crash_report")) {
			prefsEditor.putBoolean("refresh", true);
			// refresh_general_ts records when this run started, in epoch milliseconds.
			prefsEditor.putLong("refresh_general_ts", Calendar.getInstance().getTimeInMillis());
			prefsEditor.apply();
		}

		// A fresh connection snapshot, used here only for the log lines; the file log gets them
		// even when debug is off.
		EstadoConexion cnx = new EstadoConexion(context);

		if (cnx.isWifi()) {
			if (debug)
				Log.i(TAG, "Conexión WIFI:" + cnx.getWifiSpeed() + "/" + cnx.getWifiIp());

			logFile.appendLog("Conexión WIFI:" + cnx.getWifiSpeed() + "/" + cnx.getWifiIp());
		} else {
			if (debug)
				Log.i(TAG, "Conexión :" + cnx.getTipoRed() + " | " + cnx.getDetalle());

			logFile.appendLog("Conexión :" + cnx.getTipoRed() + " | " + cnx.getDetalle());
		}

		if (debug)
			Log.i(TAG, "¿Conexión Lenta? :" + cnx.isDataSlow());

		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Created here but not yet acquired. Only the main-thread branch below and downloadFile
		// acquire it, and the release loops at the end of the run do nothing for a lock that was
		// never taken.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "refreshidlock");

		if (debug)
			Log.i(TAG, "Thread: " + Thread.currentThread().getName());

		// Whenever execute is called from the thread named main, this branch wins for every action
		// except geo and barrios. The later branches therefore run only for geo, barrios or calls
		// made off that thread, and this is the only branch that acquires the wake lock.
		if (!actions[0].contentEquals("geo") && !actions[0].contentEquals("barrios") && Thread.currentThread().getName().contentEquals("main")) {
			MainActivity.setRefresh(true);
			IncentivoActivity.setRefresh(true);
			ProduccionActivity.setRefresh(true);
			TarjetaActivity.setRefresh(true);
			PruebasActivity.setRefresh(true);
			CajasDoblesActivity.setRefresh(true);
			wakeLock.acquire();

		} else if (actions[0].contentEquals("InfoPic") || (actions[0].contentEquals("SubirFoto") && Thread.currentThread().getName().contentEquals("main"))) {
			// Because the first branch catches main-thread runs, InfoPic gets here only when
			// started off the main thread; the photo list is put in its busy state.
			FotosListActivity.setRefresh(true);
			if (debug)
				Log.i(TAG, "Progreso indeterminado activado");

		} else if (actions[0].contentEquals("CRED_DOWNLOAD") || actions[0].contentEquals("CRED_INFO")) {
			// Like InfoPic, CRED_DOWNLOAD and CRED_INFO reach this only off the main thread; the
			// action name is passed along with the flag.
			CredencialesListFragment.setRefresh(true, actions[0]);
			if (debug)
				Log.i(TAG, "Progreso indeterminado activado");

		}else if (actions[0].contentEquals("CRED_UPLOAD")  && Thread.currentThread().getName().contentEquals("main")) {
			CredencialesListFragment.setRefresh(true, actions[0]);
			if (debug)
				Log.i(TAG, "Progreso indeterminado activado");

		}

		// removeTarjetas clears the stored cards before a multiple lookup, so only this batch's
		// results remain afterwards.
		if (actions[0].contentEquals("tarjeta_abonado_multiple")) {
			dao.removeTarjetas();
		}
		else if (actions[0].contentEquals("prueba_pdla") && deviceRegId.isEmpty()) {

			// Without a registration id the PDLA run switches baseUrl to a fixed tools server.
			// buildRequest still prefers tx_dominio_pdla when that is stored, and uses baseUrl
			// only as its default.
			baseUrl = "http://www.tools.example/tools/";

		} else if (actions[0].contentEquals("CECS")) {
			// CECS always goes to the fixed tools server, and because login also builds on
			// baseUrl, the login for this run goes there too.
			baseUrl = "http://www.tools.example/tools/";
		}

		// This local prefs hides the "Inicio" field for the rest of the method; the three fields
		// filled here are copies of the "Login" values.
		SharedPreferences prefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		descripcion = prefs.getString("usuario", "");
		userPassword = prefs.getString("contrasena", "");
		nombreImagen = prefs.getString("domain", "TASA");

		// Removes the "Conexión fallida" notification that mostrarErrorEnvio posts under id 102,
		// so a new run does not leave an old failure on screen.
		notificationManager.cancel(102);
	}

	/**
	 * Runs on the AsyncTask worker thread. params are the execute arguments; they are kept in data
	 * for the callbacks and shared by every action in the list. Every outcome is a returned
	 * string: the catch blocks at the end turn HTTP, JSON and buildRequest exceptions into
	 * "miError" texts.
	 */
	@Override
	protected String doInBackground(String... params) {
		// execute() with no arguments passes an empty array rather than null, so branches test
		// params.length before indexing into it.
		if (params!=null){
			this.data=params;
		}
		try 
		{
			if(debug) Log.i("TasaWap","Logeando: "+userName);
			logFile.appendLog("Logeando: ", userName);
						
			String resul="";
			String resultado="";

            /*
             * VERIFICAR EL LOGIN
             * Si la primer accion es renovar, nada
             */
            boolean renovar;
            // renovar posts the password change with its own credentials, so the run skips the
            // separate login request.
            if (actions[0].contentEquals("renovar")) {
				renovar = true;
			} else {
				renovar=false;
			}

			if (!renovar) {
				// The login request carries the constructor's actions as its values. buildRequest
				// looks at them only to choose the PDLA server when the run is exactly one
				// prueba_pdla action.
				PeticionHttp peticionLogin=new PeticionHttp("login");

				peticionLogin.addParam(actions);
				HttpResponse response = httpclient.execute(peticionLogin.buildRequest());
				// processResponse has no special case for "login", so the reply takes the generic
				// JSON path. SUCCESS hands the items to ActualizarDB and yields "ok"; a result
				// containing 401 yields "Unauthorized", "BLOQUEADO" or "SERVERDATE"; HTTP 500
				// gives "errorinterno" and any other status "nok".
				resul = peticionLogin.processResponse(response);
				if(debug) Log.i("TasaWap","resulLogin..."+resul);
				// Any login result other than "ok" ends the run and becomes the task result. No
				// action is sent, and onPostExecute handles the login failure.
				if (!resul.contentEquals("ok")) {
					return resul;
				}
			}

            /****************************************************************************************
             * 	RECORRER ACTIONS
             */
			for (String accion: actions ){
				// Actions run in list order through one shared client, and a return inside any
				// branch abandons the rest of the list.
				if(debug) Log.i("TasaWap","Refrescando..."+accion);

				logFile.appendLog("Refrescando...",accion);

				// Si se cancelo, solo se procesa el crash_report
				if(this.isCancelled()&&!accion.contentEquals("crash_report")){
					// After a cancel, every remaining action except crash_report is skipped, so a
					// crash report queued behind other actions still goes out.
					continue;
				}

                // A fresh PeticionHttp per action. Inside the upload loops the same object is
                // reused: each addParam replaces the previous row's values before buildRequest
                // builds the next POST.
                PeticionHttp peticion = new PeticionHttp(accion);
                HttpResponse response;


			    // Uploads the barrio rows not yet sent, one request per row. The values follow the
			    // order buildRequest reads them: name, idsap, type, number, locality, latitude,
			    // longitude and row id.
			    if (accion.contentEquals("barrios")){
			    	
			    	// Uses its own DAO, opened read-only and closed after the loop.
			    	DaoSqliteBarrio daoBarrio= new DaoSqliteBarrio(this.context);
			    	daoBarrio.openr();
			    	
			    	Cursor barriosNoSend =daoBarrio.getBarrioNoSend();
			    	
		    		// No rows means no request, and the cursor is still closed below.
		    		if (barriosNoSend.moveToFirst()) 
					{
			    		do
						{
			    		  // Enviando
							peticion.addParam(	barriosNoSend.getString(barriosNoSend.getColumnIndex("barrio"))	,deviceId,barriosNoSend.getString(barriosNoSend.getColumnIndex("tipo"))	,barriosNoSend.getString(barriosNoSend.getColumnIndex("numero")),barriosNoSend.getString(barriosNoSend.getColumnIndex("localidad")),barriosNoSend.getString(barriosNoSend.getColumnIndex("latitud")),barriosNoSend.getString(barriosNoSend.getColumnIndex("longitud")),String.valueOf(barriosNoSend.getInt(barriosNoSend.getColumnIndex("_id"))));
							// Per-row results other than "Unauthorized" are only logged, so one
							// failed row does not stop the others.
							response = httpclient.execute(peticion.buildRequest());
				    		resultado = peticion.processResponse(response);
				    			if(debug) Log.i("TasaWap","Resultado tratarResponse de "+accion +" : "+resultado );
								logFile.appendLog("Resultado tratarResponse de ",accion," : ",resultado);
				    			if (resultado.contentEquals("Unauthorized")){
				    				return "Unauthorized";
				    				}
			    			 }
			    		  while (barriosNoSend.moveToNext());
					}
		    			
		    		barriosNoSend.close();
			    	daoBarrio.close();

				}else if(accion.contentEquals("envioquiz")) {

                    // Sends each stored answer with idsap, question, answer, answer date and row
                    // id; buildRequest puts the row id in id_envio and quotes only the date.
                    Cursor cursor = dao.getRespuestasAenviar();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando las respuestas
                            peticion.addParam(

                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("cd_pregunta")),
                                    cursor.getString(cursor.getColumnIndex("cd_respuesta")),
                                    cursor.getString(cursor.getColumnIndex("fc_respuesta")),
                                    cursor.getString(cursor.getColumnIndex("_id"))

                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resultado.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


                }else if(accion.contentEquals("envio_registro_docs")) {

                    // Sends each document-read record as file name plus read timestamp;
                    // buildRequest strips the dashes from the timestamp.
                    Cursor cursor = dao.getRegistroDocs();
                    if (cursor.moveToFirst()) {
                        do {

                            // Enviando
                            peticion.addParam(
                                    cursor.getString(cursor.getColumnIndex("tx_nombre")),
                                    cursor.getString(cursor.getColumnIndex("ts_leido"))
                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resultado.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                    // The local records are deleted once the loop ends, whatever each row's result
                    // was; only an Unauthorized return, which leaves the method first, skips the
                    // delete.
                    dao.deleteRegistroDocs();

                }else if(accion.contentEquals("ENVIO_NFC")) {

                    // Nine values per row. buildRequest turns an empty CTO street into "SIN DATOS"
                    // and empty or null numbers into "-1".
                    Cursor cursor = dao.getNFC();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando
                            peticion.addParam(
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("cd_cto")),
                                    cursor.getString(cursor.getColumnIndex("tx_cto_calle")),
                                    cursor.getString(cursor.getColumnIndex("nu_cto_numeracion")),
                                    cursor.getString(cursor.getColumnIndex("tx_ani")),
                                    cursor.getString(cursor.getColumnIndex("tx_drop_calle")),
                                    cursor.getString(cursor.getColumnIndex("nu_drop_numeracion")),
                                    cursor.getString(cursor.getColumnIndex("nu_drop")),
                                    cursor.getString(cursor.getColumnIndex("nu_drop_distancia"))
                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resultado.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


                }else if(accion.contentEquals("bajarFoto")) {

					// params[0] picks the source. "SELFIE" downloads the user's own photo, while
					// "CONTACTOS" or no arguments at all walk the contacts table. Any other first
					// argument does nothing.
					if(params.length>0 && !params[0].contentEquals("CONTACTOS")) {

						if(params.length>0 && params[0].contentEquals("SELFIE")) {

							// The file name is the stored document number plus .jpg, and the same
							// number goes to processResponse so downloadPhoto saves the body under
							// that name.
							String cd_nro_doc=prefs.getString("cd_nro_doc","");


							// Without a stored document number no request is made.
							if(!cd_nro_doc.isEmpty()) {
								peticion.addParam(cd_nro_doc+".jpg");
								try {
                                    // Exceptions here are caught and logged only in debug mode.
                                    // resultado then keeps the value of the previous request, and
                                    // the Unauthorized test below sees that older value.
                                    resultado = peticion.processResponse(httpclient.execute(peticion.buildRequest()),new String[]{cd_nro_doc});
									if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
									logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
								} catch (Exception ex) {
									if(debug) Log.e("TasaWap", ex.getMessage());
								}

								if (resultado.contentEquals("Unauthorized")) {
									return "Unauthorized";
								};
							}
						}

					}else{
					
						// Each contact's photo is fetched by the contact's document number and
						// written by downloadPhoto to the private files directory as <number>.jpg.
						Cursor contactos =dao.getContactos();

						if (contactos.moveToFirst()) {
							do {

								peticion.addParam(contactos.getString(contactos.getColumnIndex("cd_nro_doc"))+".jpg");
								try {
									resultado = peticion.processResponse(httpclient.execute(peticion.buildRequest()),new String[]{contactos.getString(contactos.getColumnIndex("cd_nro_doc"))});
									if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
									logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
									
								} catch (Exception ex) {
									if(debug) Log.e("TasaWap", ex.getMessage() );			
								}
								if (resultado.contentEquals("Unauthorized")){
								   return "Unauthorized";
								}
							}while (contactos.moveToNext());
						}
						contactos.close();
					}

				}else if(accion.contentEquals("envio_prueba_adsl")) {

                    // Eighteen values per row, in the order buildRequest reads them, with the row
                    // id last. The measurement fields may be empty, and buildRequest leaves the
                    // empty ones out of the JSON.
                    Cursor cursor = dao.getPruebasAdslAenviar();
                    if (cursor.moveToFirst()) {
                        do {
                            peticion.addParam(
                                    // Enviando
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("tx_ani")),
                                    cursor.getString(cursor.getColumnIndex("tx_fecha_prueba")),
                                    cursor.getString(cursor.getColumnIndex("tx_conectado")),
                                    cursor.getString(cursor.getColumnIndex("tx_tipo_navegacion")),
                                    cursor.getString(cursor.getColumnIndex("tx_ultima_conexion")),
                                    cursor.getString(cursor.getColumnIndex("nu_atenuacion_down")),
                                    cursor.getString(cursor.getColumnIndex("nu_atenuacion_up")),
                                    cursor.getString(cursor.getColumnIndex("nu_distancia")),
                                    cursor.getString(cursor.getColumnIndex("nu_senal_ruido_down")),
                                    cursor.getString(cursor.getColumnIndex("nu_senal_ruido_up")),
                                    cursor.getString(cursor.getColumnIndex("tx_sincronizado")),
                                    cursor.getString(cursor.getColumnIndex("nu_velocidad_contratada")),
                                    cursor.getString(cursor.getColumnIndex("nu_velocidad_max_down")),
                                    cursor.getString(cursor.getColumnIndex("nu_velocidad_max_up")),
                                    cursor.getString(cursor.getColumnIndex("nu_sincronismo_down")),
                                    cursor.getString(cursor.getColumnIndex("nu_sincronismo_up")),
                                    cursor.getString(cursor.getColumnIndex("_id"))

                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resultado.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


                }else if(accion.contentEquals("envio_prueba_pdla")) {

                    // Nine values per row. The test date must have the form yyyyMMddHHmmss,
                    // because buildRequest parses it with that pattern and a parse failure ends
                    // the run with a miError text.
                    Cursor cursor = dao.getPruebasPdlaAenviar();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando
                            peticion.addParam(
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("tx_ani")),
                                    cursor.getString(cursor.getColumnIndex("tx_estado")),
                                    cursor.getString(cursor.getColumnIndex("nu_largo_cable")),
                                    cursor.getString(cursor.getColumnIndex("tx_desbalance")),
                                    cursor.getString(cursor.getColumnIndex("nu_diagnostico")),
                                    cursor.getString(cursor.getColumnIndex("tx_terminacion")),
                                    cursor.getString(cursor.getColumnIndex("tx_fecha_prueba")),
                                    cursor.getString(cursor.getColumnIndex("_id"))

                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resultado.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


				}else if(accion.contentEquals("cajas_datos")) {
				    // Reuses the JSON that processResponse stored under "cajas_cerca" after the
				    // last successful nearby-box query. Gson returns null for an empty string, so
				    // with nothing stored the branch sends nothing.
				    String cajasCercaJson=prefs.getString("cajas_cerca","");
                    Gson gson=new Gson();
                    ElementosRed er=gson.fromJson(cajasCercaJson,ElementosRed.class);

                    if (er!=null) {

                        String central = er.getCdCentral();
                        // Without a central code nothing is sent and no toast is shown.
                        if (central!=null) {

                            // Triggers the "Obteniendo datos" toast in onProgressUpdate before the
                            // first upload.
                            publishProgress(accion);

                            if (er.getCaja() != null) {
                                for (Caja caja : er.getCaja()) {
                                    // geoposicion must be "lat,lng". A value without a comma gives
                                    // a one-element array, latLong[1] then throws, and the run
                                    // ends with a miError text.
                                    String[] latLong = caja.getGeoposicion().split(",");

                                    // Only boxes with both a manzana and a number are considered.
                                    if (caja.getManzana() != null && caja.getNumeroCaja() != null) {
                                        // isCaja checks the local store with the raw codes, but
                                        // the codes are sent with every non-digit replaced by 0,
                                        // so "12A" goes out as "120".
                                        if (!dao.isCaja(central, caja.getManzana(),caja.getNumeroCaja() )) {

                                            // Enviando
                                            peticion.addParam(
                                                    central.replaceAll("\\D","0"),
                                                    caja.getManzana().replaceAll("\\D","0"),
                                                    caja.getNumeroCaja().replaceAll("\\D","0"),
                                                    latLong[0],
                                                    latLong[1],
                                                    caja.getIpid()
                                            );

                                            response = httpclient.execute(peticion.buildRequest());
                                            resultado = peticion.processResponse(response);
                                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                                            if (resultado.contentEquals("Unauthorized")) {
                                                return "Unauthorized";
                                            }

                                        }
                                    }
                                }

                            }

                        }
                    }


				}else if(accion.contentEquals("armarios")) {
					// Same source JSON as cajas_datos, but walks the cabinet list. This branch
					// publishes "armarios", which has no toast case in onProgressUpdate.
					String cajasCercaJson=prefs.getString("cajas_cerca","");
					Gson gson=new Gson();
					ElementosRed er=gson.fromJson(cajasCercaJson,ElementosRed.class);

					if (er!=null) {
						String central = er.getCdCentral();

						if (central!=null) {

							publishProgress(accion);

							if (er.getArmario() != null) {

								for (Armario armario : er.getArmario()) {
									String[] latLong = armario.getGeoposicion().split(",");

									// Enviando
                                    if (armario.getNombre()!=null ) {
                                        String nombreArmario = armario.getNombre();
                                        // A cabinet is sent only when it has a name and is missing
                                        // locally for this central. The name is checked raw but
                                        // sent with non-digits turned into 0, so "A5" becomes
                                        // "05".
                                        if (!dao.isArmario(central, nombreArmario )) {
                                            peticion.addParam(
                                                    central.replaceAll("\\D", "0"),
                                                    armario.getNombre().replaceAll("\\D", "0"),
                                                    latLong[0],
                                                    latLong[1],
                                                    armario.getIpid()
                                            );

                                            response = httpclient.execute(peticion.buildRequest());
                                            resultado = peticion.processResponse(response);
                                            if (debug)
                                                Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                                            if (resultado.contentEquals("Unauthorized")) {
                                                return "Unauthorized";
                                            }

                                        }
                                    }

								}

							}
						}
					}


			    }else if(accion.contentEquals("envio_notas")) {
                    // Envio de notas
                    logFile.appendLog("TasaWap","envio_notas");
                    // cd_actuacion and cd_ani are read only if the cursor has those columns, and a
                    // missing one sends an empty string. buildRequest then sends the ani when the
                    // actuación is empty and the actuación otherwise.
                    Cursor cursor = dao.getNotasAEnviar();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando
                            peticion.addParam(
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("tx_notas")),
                                    ((cursor.getColumnIndex("cd_actuacion")>-1)?cursor.getString(cursor.getColumnIndex("cd_actuacion")):""),
                                    ((cursor.getColumnIndex("cd_ani")>-1)?cursor.getString(cursor.getColumnIndex("cd_ani")):"")
                            );
                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resultado.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                }else if(accion.contentEquals("STOCK_AJUSTE")) {
                    logFile.appendLog("TasaWap","STOCK_AJUSTE");
                    // Six values per adjustment, the row id last; buildRequest sends it as id and
                    // cantidad unquoted.
                    Cursor cursor = dao.getStockAjuste();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando
                            peticion.addParam(
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("cd_material")),
                                    cursor.getString(cursor.getColumnIndex("tx_motivo")),
                                    cursor.getString(cursor.getColumnIndex("nu_cantidad")),
                                    cursor.getString(cursor.getColumnIndex("tx_material_lote")),
                                    cursor.getString(cursor.getColumnIndex("_id"))
                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resultado.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }
                            // Published after each row. With STOCK_AJUSTE as the first action,
                            // onProgressUpdate reloads the stock list after every adjustment; the
                            // value itself matches none of the val[0] cases.
                            publishProgress("STOCK_AJUSTE");

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                }else if(accion.contentEquals("geo_error")) {
                    // Envio errores de geolocalización
                    peticion.addParam(params[0],params[1],params[2],params[3]);
                    // geo_error needs four execute arguments: province, locality, street and
                    // height. With fewer, the index fails and the run ends with a miError text.
                    response = httpclient.execute(peticion.buildRequest());
                    resultado = peticion.processResponse(response);
                    if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                    logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                    if (resultado.contentEquals("Unauthorized")) {
                        return "Unauthorized";
                    }
                }else if(accion.contentEquals("geo")) {

                    // Enviando geocodificacion
					Cursor cursor = dao.getElementoGeoNoSend();
					// Sends geocoding results in three passes — elements, then boxes, then
					// cabinets. Each row goes with its address split by parseDireccion into street
					// and number, a fixed source tag and the row id.
					if (cursor.moveToFirst()) {
						do {
                            // For an old-style address without "NRO:" after its start,
                            // parseDireccion returns two nulls. buildRequest then loses tx_calle
                            // and nu_numeracion, because org.json removes a key that is put with
                            // null.
                            String[] datosDireccion=parseDireccion(cursor.getString(cursor.getColumnIndex("tx_domicilio_elemento")));

							peticion.addParam(
								cursor.getString(cursor.getColumnIndex("tx_domicilio_elemento")),
								cursor.getString(cursor.getColumnIndex("tx_localidad")),
								cursor.getString(cursor.getColumnIndex("tx_provincia")),
								cursor.getString(cursor.getColumnIndex("nu_lat")),
								cursor.getString(cursor.getColumnIndex("nu_lng")),
								"googl",
								String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))),
								datosDireccion[0],
								datosDireccion[1]
							);

							response = httpclient.execute(peticion.buildRequest());
							resultado = peticion.processResponse(response);
							if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Elemento: " + resultado);
							logFile.appendLog("Resultado tratarResponse de ", accion, " Elemento: ", resultado);

							if (resultado.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}

						}
						while (cursor.moveToNext());
					}

                        // Box rows read the _caja coordinate columns; the request layout is the
                        // same as for elements.
                        Cursor cursor1 = dao.getCajaGeoNoSend();
                        if (cursor1.moveToFirst()) {
                            do {
                                String[] datosDireccion=parseDireccion(cursor1.getString(cursor1.getColumnIndex("tx_domicilio_caja")));
                                peticion.addParam(
                                        cursor1.getString(cursor1.getColumnIndex("tx_domicilio_caja")),
                                        cursor1.getString(cursor1.getColumnIndex("tx_localidad")),
                                        cursor1.getString(cursor1.getColumnIndex("tx_provincia")),
                                        cursor1.getString(cursor1.getColumnIndex("nu_lat_caja")),
                                        cursor1.getString(cursor1.getColumnIndex("nu_lng_caja")),
                                        "googl",
                                        String.valueOf(cursor1.getInt(cursor1.getColumnIndex("_id"))),
                                        datosDireccion[0],
                                        datosDireccion[1]
                                );

                                response = httpclient.execute(peticion.buildRequest());
                                resultado = peticion.processResponse(response);
                                if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Caja: " + resultado);
                                logFile.appendLog("Resultado tratarResponse de " + accion + " Caja: " + resultado);

                                if (resultado.contentEquals("Unauthorized")) {
                                    return "Unauthorized";
                                }
                            }
                            while (cursor1.moveToNext());
                        }

                        // Cabinet rows read the _armario columns and are sent the same way.
                        Cursor cursor2 = dao.getArmarioGeoNoSend();
                        if (cursor2.moveToFirst()) {
                            do {
                                String[] datosDireccion=parseDireccion(cursor2.getString(cursor2.getColumnIndex("tx_domicilio_armario")));
                                peticion.addParam(
                                        cursor2.getString(cursor2.getColumnIndex("tx_domicilio_armario")),
                                        cursor2.getString(cursor2.getColumnIndex("tx_localidad")),
                                        cursor2.getString(cursor2.getColumnIndex("tx_provincia")),
                                        cursor2.getString(cursor2.getColumnIndex("nu_lat_armario")),
                                        cursor2.getString(cursor2.getColumnIndex("nu_lng_armario")),
                                        "googl",
                                        String.valueOf(cursor2.getInt(cursor2.getColumnIndex("_id"))),
                                        datosDireccion[0],
                                        datosDireccion[1]
                                );

                                response = httpclient.execute(peticion.buildRequest());
                                resultado = peticion.processResponse(response);
                                if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Armario: " + resultado);
                                logFile.appendLog("Resultado tratarResponse de " + accion + " Armario: " + resultado);

                                if (resultado.contentEquals("Unauthorized")) {
                                    return "Unauthorized";
                                }
                            }
                            while (cursor2.moveToNext());
                        }

                        cursor2.close();



				}else if(accion.contentEquals("InfoPic")) {
                    // NUEVO ENVIO
                    if(params.length==0) {

                            // With no arguments, the photo to send is the one the caller already
                            // described in the "incidencia" preferences; buildRequest reads path,
                            // coordinates and ids from there.
                            SharedPreferences preferences =this.context.getSharedPreferences("incidencia",Context.MODE_PRIVATE);

                            // The state goes to ENVIANDO before the send and to ENVIADO or ERROR
                            // after it, keyed by the file name stored in the preferences.
                            dao.uEstadoIncidencia("ENVIANDO", preferences.getString("tx_nombre_archivo", ""));
                            // These one-value updates make onProgressUpdate reload the photo list.
                            // The busy flag changes only for arrays with more than one value.
                            publishProgress("ENVIANDO");

                            // Enviando
                            peticion.addParam(new String[0]);

                            // Up to three tries. If all fail, ejecutarConReintentos also posts
                            // notification 102 through mostrarErrorEnvio.
                            HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

                            // processResponse runs before the status test below; a null response
                            // comes back as "nok".
                            resultado = peticion.processResponse(httpResponse);

                            // A null response, as left by failed tries or a cancel, counts as an
                            // error for the photo.
                            if (httpResponse!=null) {
                                if (httpResponse.getStatusLine().getStatusCode()==200){
                                    dao.uEstadoIncidencia("ENVIADO", preferences.getString("tx_nombre_archivo", ""));
                                }else{
                                    dao.uEstadoIncidencia("ERROR",preferences.getString("tx_nombre_archivo", ""));
                                }
                            }else{
                                dao.uEstadoIncidencia("ERROR",preferences.getString("tx_nombre_archivo", ""));
                            }

                            publishProgress("ENVIADO");

                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
                            logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);

							if (resultado.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}


                    }else{
						Cursor cursorIncidencias=null;

						// PENDIENTE or ERROR resends every pending photo, or only those of the
						// actuación in params[1] when that argument is given. Any other first
						// argument sends nothing.
						if(params[0].contentEquals("PENDIENTE") || params[0].contentEquals("ERROR")){

							if (params.length > 1)
								cursorIncidencias = dao.getIncidenciasPendientesByActuacion(params[1]);
							else
								cursorIncidencias = dao.getIncidenciasPendientes();

							int cNombreArchivo = cursorIncidencias.getColumnIndex("tx_nombre_archivo");
							int lat = cursorIncidencias.getColumnIndex("nu_latitud");
							int lng = cursorIncidencias.getColumnIndex("nu_longitud");
							int azi = cursorIncidencias.getColumnIndex("nu_azimuth");
							int inc = cursorIncidencias.getColumnIndex("nu_inclinacion");
							int pre = cursorIncidencias.getColumnIndex("nu_precision");
							int desc = cursorIncidencias.getColumnIndex("tx_comentario");
							int idinc = cursorIncidencias.getColumnIndex("cd_incidencia");
							int nombreFoto = cursorIncidencias.getColumnIndex("tx_path_completo");
							int _idOT = cursorIncidencias.getColumnIndex("cd_id_ot");
							int idEjecucion = cursorIncidencias.getColumnIndex("cd_arbol");
							int idElemento = cursorIncidencias.getColumnIndex("cd_elemento");
							int ipid = cursorIncidencias.getColumnIndex("cd_ipid");
							int central = cursorIncidencias.getColumnIndex("cd_central");
							int manzana = cursorIncidencias.getColumnIndex("cd_manzana");
							int caja = cursorIncidencias.getColumnIndex("cd_caja");
							int armario = cursorIncidencias.getColumnIndex("cd_armario");
							int orientacion = cursorIncidencias.getColumnIndex("cd_orientacion");

							if (cursorIncidencias.moveToFirst()) {

								do {
									// Each row is first copied into the "incidencia" preferences,
									// because buildRequest's InfoPic branch builds the upload from
									// those preferences rather than from the cursor. apply updates
									// the in-memory values at once, so the next buildRequest sees
									// them. The coordinate columns must parse as doubles; an empty
									// or null value throws and ends the run with a miError text.
									guardarIncidencia(cursorIncidencias.getString(desc),
											Double.parseDouble(cursorIncidencias.getString(lat)),
											Double.parseDouble(cursorIncidencias.getString(lng)),
											Double.parseDouble(cursorIncidencias.getString(azi)),
											Double.parseDouble(cursorIncidencias.getString(inc)),
											Double.parseDouble(cursorIncidencias.getString(pre)),
											cursorIncidencias.getString(nombreFoto),
											cursorIncidencias.getString(cNombreArchivo),
											cursorIncidencias.getString(_idOT),
											cursorIncidencias.getString(_idOT),
											cursorIncidencias.getInt(idinc),
											cursorIncidencias.getString(idEjecucion),
											cursorIncidencias.getString(idElemento),
                                            cursorIncidencias.getString(ipid),
											cursorIncidencias.getString(central),
											cursorIncidencias.getString(manzana),
											cursorIncidencias.getString(caja),
											cursorIncidencias.getString(armario),
											cursorIncidencias.getString(orientacion)
									);

									dao.uEstadoIncidencia("ENVIANDO", cursorIncidencias.getString(cNombreArchivo));
									publishProgress("ENVIANDO");
									// Enviando
									peticion.addParam(new String[0]);

							            HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

										if (httpResponse!=null) {
											if (httpResponse.getStatusLine().getStatusCode()==200){
												dao.uEstadoIncidencia("ENVIADO", cursorIncidencias.getString(cNombreArchivo));
											}else{
												dao.uEstadoIncidencia("ERROR",cursorIncidencias.getString(cNombreArchivo));
											}
										}else{
											dao.uEstadoIncidencia("ERROR",cursorIncidencias.getString(cNombreArchivo));
										}

									publishProgress("ENVIADO");

                                    // Read after the state update. Here "nok" does not stop the
                                    // loop; only "Unauthorized" does.
                                    resultado = peticion.processResponse(httpResponse);

								    if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
								    logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);

									if (resultado.contentEquals("Unauthorized")) {
										return "Unauthorized";
									}
								}

								while (cursorIncidencias.moveToNext()&&!this.isCancelled());

							}
							// The loop also stops after a cancel; photos not reached keep their
							// pending state and are picked up by the next PENDIENTE run.
							cursorIncidencias.close();

				        }
                    }


				/**********************************************************************************
				 * 	NUEVO ENVIO
				 */
			    }else if(accion.contentEquals("ENVIO_FOTOS_REPORTE")) {

				    if (resul.contentEquals("Unauthorized")) {
				        return "Unauthorized";
				    }

                    /************************************************************
                     * 		PROCESANDO FOTOS
                     */
                    int fotosPendientes;
		           	 	// cursor con las fotos para cada reporte
				    	Cursor cursorFotos=dao.getFotosReporteAEnviarById(params[0]);
					   	// params[0] must be the report id; the cursor holds that report's photos
					   	// that are still to be sent.
					   	int cNombreArchivo = cursorFotos.getColumnIndex("tx_nombre_archivo");
					   	int lat = cursorFotos.getColumnIndex("nu_latitud");
					   	int lng = cursorFotos.getColumnIndex("nu_longitud");
					   	int azi = cursorFotos.getColumnIndex("nu_azimuth");
					   	int pre = cursorFotos.getColumnIndex("nu_precision");
					   	int inc = cursorFotos.getColumnIndex("nu_inclinacion");
					   	int ori = cursorFotos.getColumnIndex("cd_orientacion");
					   	int ipid = cursorFotos.getColumnIndex("cd_ipid");
					   	int cen = cursorFotos.getColumnIndex("cd_central");
					   	int man = cursorFotos.getColumnIndex("cd_manzana");
					   	int caj = cursorFotos.getColumnIndex("cd_caja");
					   	int arm = cursorFotos.getColumnIndex("cd_armario");
					   	int path = cursorFotos.getColumnIndex("tx_path_completo");
                        int cd_clasificacion = cursorFotos.getColumnIndex("cd_clasificacion");
						int cd_reporte= cursorFotos.getColumnIndex("cd_reporte");
						int tx_observaciones= cursorFotos.getColumnIndex("tx_observaciones");
						int cd_ani= cursorFotos.getColumnIndex("tx_ani");
						int _id= cursorFotos.getColumnIndex("cd_foto");

				    	// fotosPendientes is the total and pendienteActual the zero-based cursor
				    	// position. For a report with 3 photos the listener sees positions 0, 1
				    	// and 2, then "TERMINADO" with 3 and 3.
				    	if (cursorFotos.moveToFirst()) {
				    	//hay fotos
				    		fotosPendientes=cursorFotos.getCount();

					    	do {
					    		//Actualizamos foto
                                int pendienteActual=cursorFotos.getPosition();

						    	// The order matters, since buildRequest reads these by index. [16]
						    	// is the photo id and [17] the file path: a null photo id uploads
						    	// the file as multipart, while a set one sends only the data
						    	// fields as a form.
						    	String[] parametros={
													    	cursorFotos.getString(cNombreArchivo),
									    			    	cursorFotos.getString(lat),
									    			    	cursorFotos.getString(lng),
									    			    	cursorFotos.getString(azi),
									    					cursorFotos.getString(pre),
									    			    	cursorFotos.getString(inc),
									    			    	cursorFotos.getString(ori),
									    					cursorFotos.getString(ipid),
									    					cursorFotos.getString(cen),
									    					cursorFotos.getString(man),
									    					cursorFotos.getString(caj),
									    					cursorFotos.getString(arm),
															cursorFotos.getString(cd_clasificacion),
															cursorFotos.getString(cd_reporte),
															cursorFotos.getString(tx_observaciones),
															cursorFotos.getString(cd_ani),
															cursorFotos.getString(_id)	,
                                                            cursorFotos.getString(path)
								    			    };

					    	    dao.uEstadoReporte("ENVIANDO", cursorFotos.getString(cNombreArchivo));

								// These four-value updates (state, total, position, file name) are
								// meant for the listener; onProgressUpdate itself has no case for
								// this action.
								publishProgress("ENVIANDO", String.valueOf(fotosPendientes),String.valueOf(pendienteActual),cursorFotos.getString(cNombreArchivo));

								// Enviando
								peticion.addParam(parametros);

										HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

										if (httpResponse!=null) {
											if (httpResponse.getStatusLine().getStatusCode()==200){
												dao.uEstadoReporte("ENVIADO", cursorFotos.getString(cNombreArchivo));
											}else{
												dao.uEstadoReporte("ERROR", cursorFotos.getString(cNombreArchivo));
											}
										}else{
											dao.uEstadoReporte("ERROR", cursorFotos.getString(cNombreArchivo));
										}

									publishProgress("ENVIADO",String.valueOf(fotosPendientes),String.valueOf(pendienteActual),cursorFotos.getString(cNombreArchivo));
									resultado = peticion.processResponse(httpResponse);

								if(debug) Log.i("TasaWap","Resultado tratarResponse de "+accion+": "+ resultado );
                                logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);

								// "nok" ends the run as "miError". That is also what failed tries
								// produce, since processResponse maps a null response to "nok".
								if (resultado.contentEquals("nok")) {
									return "miError";
								}

					    	}while (cursorFotos.moveToNext()&&!this.isCancelled());

						// Published only when the report had photos. It follows the loop even when
						// a cancel cut the loop short.
						publishProgress("TERMINADO", String.valueOf(fotosPendientes),String.valueOf(fotosPendientes),"");

                    }//FIN DE LAS FOTOS

                    cursorFotos.close();


                /***************************************************************************************************************
                 * 		CREDENCIALES
                 */
				}else if(accion.contentEquals("CRED_UPLOAD")) {


                    // The backup file and its md5 come from the "Inicio" preferences, not from
                    // arguments, so the request is built from an empty value list.
                    publishProgress("ENVIANDO");

                    // Enviando
                    peticion.addParam(new String[0]);
                    // Retried up to three times; a final failure also posts notification 102
                    // through mostrarErrorEnvio.
                    response = ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);
                    resultado = peticion.processResponse(response);

                    publishProgress("ENVIADO");


                    if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
					if (resultado.contentEquals("Unauthorized")) {
						return "Unauthorized";
					}


	            /***************************************************************************************************************
                * 		CASOS
                */
				}else if(accion.contentEquals("CASOS")) {

					// Sends every pending case row with its photo fields; rows that belong to one
					// case share the same id_caso.
					String casoref="";
					Boolean nuevoCaso=false;

					Cursor cursorCasosAEnviar=dao.getCasosAEnviar();

						// Progress for CasosListFragment: the flag "true", a step (0 at the start,
						// 1 while sending, -1 when done or failed), the row count and the current
						// case id.
						publishProgress("CASOS","true", String.valueOf(0),String.valueOf(cursorCasosAEnviar.getCount()),"");

                        //hay casos
						if (cursorCasosAEnviar.moveToFirst()) {

							//actualizo el caso
							dao.uEstadoCaso("ENVIANDO", cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("id_caso")));

							publishProgress("CASOS","true", String.valueOf(0),String.valueOf(cursorCasosAEnviar.getCount()),"");

                            do {

								nuevoCaso=!casoref.contentEquals(cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("id_caso")));
								casoref=cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("id_caso"));

                                // Seventeen values in buildRequest's CASOS order. [8] is cd_arbol,
                                // [9] the file name that switches the photo fields on, and [16]
                                // the file path that selects a multipart upload.
                                String[] parametros={

                                        casoref,
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("id_elemento")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("tx_domicilio")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_central")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_manzana")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_caja")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_armario")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_ipid")),

                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_arbol")),

                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("tx_nombre_archivo")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_latitud")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_longitud")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_azimuth")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_precision")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_inclinacion")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_orientacion")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("tx_path_completo"))
                                };

                                if(debug) Log.i("TasaWap","Procesando "+parametros[0] +" | "+parametros[1]+" | "+parametros[9]);

                                publishProgress("CASOS","true",String.valueOf(1),String.valueOf(cursorCasosAEnviar.getCount()),casoref);

                                // Enviando
                                peticion.addParam(parametros);

									// For CASOS, ejecutarConReintentos does not post the photo
									// error notification; this loop handles its own failure below.
									HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

                                    resultado = peticion.processResponse(httpResponse);

                                    // Only a 200 reply counts. Anything else marks the current
                                    // case ERROR, reports step -1 and ends the run with "miError",
                                    // leaving the later cases unsent.
                                    if (httpResponse!=null && httpResponse.getStatusLine().getStatusCode()==200) {
										if(debug) Log.i("TasaWap","Actualizando "+parametros[0] +" | "+parametros[1]+" | "+parametros[9]);
										if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
										logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
										if (resultado.contentEquals("Unauthorized")) {
											return "Unauthorized";
										}
									}else{
										dao.uEstadoCaso("ERROR",casoref);
										publishProgress("CASOS","true",String.valueOf(-1),String.valueOf(cursorCasosAEnviar.getCount()),casoref);
										return "miError";

									}

                                } while (cursorCasosAEnviar.moveToNext()&&!this.isCancelled());

                                // Closes the batch with step -1 and the id of the last case sent.
                                publishProgress("CASOS","true",String.valueOf(-1),String.valueOf(cursorCasosAEnviar.getCount()),casoref);
                            }

					cursorCasosAEnviar.close();

					/**
					 * 		CECS
					 */
				}else if(accion.contentEquals("CECS")) {

					// A CECS-specific DAO hides the shared dao inside this branch and is opened
					// writable here.
					DaoSqliteCecs dao= new DaoSqliteCecs(this.context);
					dao.openw();

					/**
					 * 		CASOS
					 */

					String casoref="";
					// casoEstado starts as ENVIANDO and becomes ENVIADO after the first 200 reply,
					// and whenever the case id changes the previous case is stamped with it. Trace
					// for rows A, A, B: row 1 stamps the empty id and sends A; row 3 stamps A as
					// ENVIADO and sends B; after the loop B is stamped ENVIADO.
					String casoEstado="ENVIANDO";
					Boolean nuevoCaso=false;
					Cursor cursorCasos;



						cursorCasos=dao.getCasosAEnviar();

						// Same progress layout as CASOS, addressed to CecListFragment through the
						// "CECS" tag.
						publishProgress("CECS","true", String.valueOf(0),String.valueOf(cursorCasos.getCount()),"");
                        //hay casos
						if (cursorCasos.moveToFirst()) {

							//actualizo el caso
							dao.uEstadoCaso("ENVIANDO", cursorCasos.getString(cursorCasos.getColumnIndex("id_caso")));

							publishProgress("CECS","true", String.valueOf(0),String.valueOf(cursorCasos.getCount()),"");

                            do {
								nuevoCaso=!casoref.contentEquals(cursorCasos.getString(cursorCasos.getColumnIndex("id_caso")));

								if (nuevoCaso){
									dao.uEstadoCaso(casoEstado, casoref);
								}

								casoref=cursorCasos.getString(cursorCasos.getColumnIndex("id_caso"));

                                // Nine values for buildRequest's CECS branch. [7] is the file
                                // name, and [8] the file path that selects a multipart upload when
                                // it is not null.
                                String[] parametros={

                                    	casoref,
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("id_elemento")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_comentario")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_nombre_cec")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_zona_cec")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_sector_cec")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_elemento_cec")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_nombre_archivo")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_path_completo"))
                                };

                                if(debug) Log.i("TasaWap","Procesando "+parametros[0] +" | "+parametros[1]+" | "+parametros[8]);
                                publishProgress("CECS","true",String.valueOf(1),String.valueOf(cursorCasos.getCount()),casoref);

                                // Enviando
                                peticion.addParam(parametros);
                                HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

                                resultado = peticion.processResponse(httpResponse);

								if (httpResponse!=null && httpResponse.getStatusLine().getStatusCode()==200) {

									if (debug) Log.i("TasaWap", "Actualizando " + parametros[0] + " | " + parametros[1] + " | " + parametros[8]);
									casoEstado = "ENVIADO";

									if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
									logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);

									if (resultado.contentEquals("Unauthorized")) {
										return "Unauthorized";
									}
								}else{
									// A failed send marks only the current case as ERROR; cases
									// already stamped keep ENVIADO.
									dao.uEstadoCaso("ERROR",casoref);
									publishProgress("CECS","true",String.valueOf(-1),String.valueOf(cursorCasos.getCount()),casoref);
									return "miError";
								}
                            } while (cursorCasos.moveToNext() && !this.isCancelled());

							dao.openw();
							// After the loop the last case is marked ENVIADO, unless the task was
							// cancelled before its last row; then it keeps its state and is sent again.
							if (cursorCasos.isAfterLast() || !casoref.contentEquals(cursorCasos.getString(cursorCasos.getColumnIndex("id_caso"))))
								dao.uEstadoCaso("ENVIADO", casoref);
                            publishProgress("CECS","true",String.valueOf(-1),String.valueOf(cursorCasos.getCount()),casoref);
						}
						cursorCasos.close();

				}else if(accion.contentEquals("VALIDA_CASOS")) {

                    // Sends each pending case id for validation, one request per case, stopping
                    // only on Unauthorized.
                    Cursor cursor =dao.getCasosPendientes();

                    if (cursor.moveToFirst()) {
                    	// barro PENDIENTES
                        do {
                            peticion.addParam(cursor.getString(cursor.getColumnIndex("id_caso")));
                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if(debug) Log.i("TasaWap","Resultado tratarResponse de " +accion+" Resultado: " +resultado );
							logFile.appendLog("Resultado tratarResponse de "  + accion+" Resultado: " +resultado);

							if (resultado.contentEquals("Unauthorized")){
								return "Unauthorized";
							};
                         }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


				/**********************************************************************************
                 * 	Relevamiento
                 */
			    }else if(accion.contentEquals("Relevamiento")) {
					// Needs two execute arguments, since params[1] is the actuación whose
					// network-state rows are sent. With only one argument the index fails and the
					// run ends with a miError text.
					if (params.length>0) {
						Cursor cursor = dao.getEstadoRedByActuacion(params[1]);
						int c_idOT = cursor.getColumnIndex("cd_id_ot");
						int c_elemento = cursor.getColumnIndex("tx_elemento");
						int c_estado = cursor.getColumnIndex("tx_estado");
						int c_idIncidencia = cursor.getColumnIndex("cd_incidencia");
						int c_id=cursor.getColumnIndex("_id");

						if (cursor.moveToFirst()) {
							do {
								// Enviando
								peticion.addParam(
										cursor.getString(c_idOT),
										cursor.getString(c_elemento),
										cursor.getString(c_estado),
										cursor.getString(c_idIncidencia),
										String.valueOf(cursor.getInt(c_id))
								);
								response = httpclient.execute(peticion.buildRequest());
								resultado = peticion.processResponse(response);
								if(debug) Log.i("TasaWap","Resultado tratarResponse de " +accion+" Resultado: " +resultado );
								logFile.appendLog("Resultado tratarResponse de "  + accion+" Resultado: " +resultado);
								if (resultado.contentEquals("Unauthorized")){
									return "Unauthorized";
								}

							}
							while (cursor.moveToNext());
						}
						cursor.close();
					}
				/**********************************************************************************
                 * 	GEOCODIFICAR
                 */
			    }else if(accion.contentEquals("geocodificar_dinamico")) {
					// The date comes from params[0] or, by default, is today formatted as
					// yyyy-MM-dd in the default locale.
					String fecha;
					if (params.length>0) {
						fecha=params[0];
					}else{
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date date = new Date();
						fecha = dateFormat.format(date);
					}
					if(debug) Log.i("TasaWap","geocodificar_dinamico fecha:"+fecha);
					Cursor cursor=dao.getActuacionesByFecha(fecha);

					int cElemento=cursor.getColumnIndex("tx_domicilio_elemento");
					int cCaja=cursor.getColumnIndex("tx_domicilio_caja");
					int cArmario=cursor.getColumnIndex("tx_domicilio_armario");
					int cLocalidad=cursor.getColumnIndex("tx_localidad");
					int cProvincia=cursor.getColumnIndex("tx_provincia");
					int cId=cursor.getColumnIndex("_id");

					int cElementoLat=cursor.getColumnIndex("nu_lat");
					int cCajaLat=cursor.getColumnIndex("nu_lat_caja");
					int cArmarioLat=cursor.getColumnIndex("nu_lat_armario");

					if (cursor.moveToFirst()) {
						do {

							// Only rows with no latitude at all — element, box and cabinet all
							// null — are sent for geocoding.
							if (cursor.isNull(cElementoLat) && cursor.isNull(cCajaLat) && cursor.isNull(cArmarioLat)) {

								// separaDireccion splits each address into two parts; the first is
								// sent quoted and the second as is.
								String[] geoElemento = GeoCodificador.separaDireccion(cursor.getString(cElemento));
								String[] geoCaja = GeoCodificador.separaDireccion(cursor.getString(cCaja));
								String[] geoArmario = GeoCodificador.separaDireccion(cursor.getString(cArmario));

								peticion.addParam(
										cursor.getString(cProvincia).replace("_", " "),
										cursor.getString(cLocalidad).replace("_", " "),
										"'" + geoElemento[0] + "'",
										geoElemento[1],
										"'" + geoCaja[0] + "'",
										geoCaja[1],
										"'" + geoArmario[0] + "'",
										geoArmario[1],
										String.valueOf(cursor.getInt(cId))
								);

								response = httpclient.execute(peticion.buildRequest());
								// The element code and priority ride along as params.
								// processResponse hands them, together with the items, to
								// MapasActivity.marcaLista through publishProgress.
								resultado = peticion.processResponse(
										response,
										cursor.getString(cursor.getColumnIndex("cd_elemento")),
										cursor.getString(cursor.getColumnIndex("fl_prioridad"))
								);
								if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Resultado: " + resultado);
								logFile.appendLog("Resultado tratarResponse de " + accion + " Resultado: " + resultado);

								if (resultado.contentEquals("Unauthorized")) {
									return "Unauthorized";
								}
							}

						}
						while (cursor.moveToNext());
					}
					cursor.close();
				}else if(accion.contentEquals("geocodificar")) {
					// Same date rule and row filter as geocodificar_dinamico, but processResponse
					// publishes no map markers for this action.
					String fecha;
					if (params.length>0) {
						fecha=params[0];
					}else{
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date date = new Date();
						fecha = dateFormat.format(date);
					}
					if(debug) Log.i("TasaWap","geocodificar fecha:"+fecha);
					Cursor cursor=dao.getActuacionesByFecha(fecha);

					int cElemento=cursor.getColumnIndex("tx_domicilio_elemento");
					int cCaja=cursor.getColumnIndex("tx_domicilio_caja");
					int cArmario=cursor.getColumnIndex("tx_domicilio_armario");
					int cLocalidad=cursor.getColumnIndex("tx_localidad");
					int cProvincia=cursor.getColumnIndex("tx_provincia");
					int cId=cursor.getColumnIndex("_id");

					int cElementoLat=cursor.getColumnIndex("nu_lat");
					int cCajaLat=cursor.getColumnIndex("nu_lat_caja");
					int cArmarioLat=cursor.getColumnIndex("nu_lat_armario");

					if (cursor.moveToFirst()) {
						do {

							if (cursor.isNull(cElementoLat) && cursor.isNull(cCajaLat) && cursor.isNull(cArmarioLat)) {

                                String[] geoElemento=GeoCodificador.separaDireccion(cursor.getString(cElemento));
                                String[] geoCaja=GeoCodificador.separaDireccion(cursor.getString(cCaja));
                                String[] geoArmario=GeoCodificador.separaDireccion(cursor.getString(cArmario));

								peticion.addParam(
										cursor.getString(cProvincia).replace("_"," "),
										cursor.getString(cLocalidad).replace("_"," "),
										"'"+geoElemento[0]+"'",
										geoElemento[1],
										"'"+geoCaja[0]+"'",
										geoCaja[1],
										"'"+geoArmario[0]+"'",
										geoArmario[1],
										String.valueOf(cursor.getInt(cId))
								);

                                response = httpclient.execute(peticion.buildRequest());
                                resultado = peticion.processResponse(response);
                                if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Resultado: " + resultado);
								logFile.appendLog("Resultado tratarResponse de " + accion + " Resultado: " + resultado);

								if (resultado.contentEquals("Unauthorized")) {
									return "Unauthorized";
								}
							}

						}
						while (cursor.moveToNext());
					}
					cursor.close();
                }else if(accion.contentEquals("respuestas")) {

                    // For each question without answers, asks the server for its answers. Only a
                    // 200 reply is processed; any other status becomes a "Hubo un problema" text
                    // that is logged and passed over.
                    Cursor cursor =dao.getPreguntasSinRespuesta();

                    int cCasoPregunta=cursor.getColumnIndex("cd_encuesta");

                    if (cursor.moveToFirst()) {
                        // barro las respuestas
                        do {
                            peticion.addParam(String.valueOf(cursor.getInt(cCasoPregunta)));
                            response = httpclient.execute(peticion.buildRequest());

                            if (response!=null){
                                if (response.getStatusLine().getStatusCode()==200){
                                    resultado = peticion.processResponse(response);
                                }else{
                                    resultado ="Hubo un problema: "+response.getStatusLine().toString();
                                }
                            }else{
                                resultado ="Hubo un problema: Respuesta nula";
                            }

							if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
							logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);

							if (resultado.contentEquals("Unauthorized")){
								return "Unauthorized";
							}
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

			    }else if(accion.contentEquals("actuaciones")) {

					if(debug) Log.i("TasaWap","actuaciones Milis refresh: "+prefs.getLong("refresh_actuaciones_ts", Calendar.getInstance().getTimeInMillis())+ " vs "+prefs.getLong("actuaciones_ts",1412530154));
			    	if (prefs.getLong("refresh_actuaciones_ts", Calendar.getInstance().getTimeInMillis())< prefs.getLong("actuaciones_ts",1412530154)){
					}

					// Enviando
					peticion.addParam(params);
			    	// Sent on every run. The execute arguments go to addParam, but the standard
			    	// branch of buildRequest sends only idsap.
			    	response = httpclient.execute(peticion.buildRequest());
			    	resultado = peticion.processResponse(response);
			    	if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
					if (resultado.contentEquals("Unauthorized")){
						return "Unauthorized";
					};
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					};

			    }else if(accion.contentEquals("tarjeta_abonado")) {
					// Enviando
					peticion.addParam(params);

					// params[0] to [2] are the three parts of the number. The card itself is
					// requested first, then DATOSRED for the same number joined with dashes.
					response = httpclient.execute(peticion.buildRequest());
					resultado = peticion.processResponse(response);

					if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
					if (resultado.contentEquals("Unauthorized")){
						return "Unauthorized";
					}
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					}

					PeticionHttp peticionDatosRed=new PeticionHttp("DATOSRED");
					// For example, arguments "A", "B" and "C" are sent to DATOSRED as "A-B-C".
					peticionDatosRed.addParam(params[0]+"-"+params[1]+"-"+params[2]);

					response = httpclient.execute(peticionDatosRed.buildRequest());
					// Passed as an array, the extra value arrives in processResponse as params[0],
					// which hands it to ActualizarDB.actualizarDatosRed.
					resultado = peticionDatosRed.processResponse(response,new String[]{"tarjeta_abonado"});

					if(debug) Log.i("TasaWap","Resultado tratarResponse de"+"DATOSRED"+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+"DATOSRED"+": "+resultado);

					if (resultado.contentEquals("Unauthorized")){
						return "Unauthorized";
					}
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					}

				}else if(accion.contentEquals("cto_certifica")) {

	                        // Needs at least twenty execute arguments: buildRequest uses [0] to
	                        // [5] for the certification, and cto_foto uses all of [0] to [19].
	                        peticion.addParam(params);
							response = httpclient.execute(peticion.buildRequest());
							resultado = peticion.processResponse(response);
			 			if(debug) Log.i("TasaWap","Resultado tratarResponse de "+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de "+accion+": "+resultado);

						// The raw reply is published once more here; processResponse already
						// published it with the "cto_certifica" tag for CtoInfoFragment.
						publishProgress(resultado);

					if (resultado.contentEquals("Unauthorized")){
						return "Unauthorized";
					}
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					}

					// Parsing comes after the Unauthorized and errorinterno tests. A "nok" text is
					// not JSON, so a failed certification request ends the run here with a miError
					// text.
					JSONObject jsonObject = new JSONObject(resultado);

					PeticionHttp peticionFoto=new PeticionHttp("cto_foto");

					// These overwrite the caller's array, which is also data, so onPostExecute
					// sees the server's ids and message in place of the original entries.
					params[16] = jsonObject.optString("idMensaje","-1");
					params[17] = jsonObject.optString("idOperacion","-1");
					params[18] = jsonObject.optString("mensaje","Ocurrió un error");

					boolean fotoObligatoria=true;

					if(debug) Log.i("TasaWap","resultadoOk "+jsonObject.optBoolean("resultadoOk",false));

					// Si no se certificó el CTO quito los parametros
					if (!jsonObject.optBoolean("resultadoOk",false)){
						// Without a certification the photo entries are cleared. new File("") does
						// not exist, so buildRequest sends the data to home.aspx without a file.
						params[13]="";
						params[19]="";
						fotoObligatoria=false;
					}

					peticionFoto.addParam(params);

					response = httpclient.execute(peticionFoto.buildRequest());
					resultado = peticionFoto.processResponse(response,new String[]{"cto_foto"});

					if(debug) Log.i("TasaWap","Resultado tratarResponse de "+"cto_foto"+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de "+"cto_foto"+": "+resultado);

					// A success message is shown only when the photo was required, while a failure
					// message is shown either way; onProgressUpdate passes it to
					// CtoTabActivity.fotoEnviada when the context is that activity.
					if (resultado.contentEquals("ok")){
                        if (fotoObligatoria) publishProgress("cto_foto","Foto enviada correctamente");
					}else{
						publishProgress("cto_foto","Ocurrió un error al enviar la foto");
					}

					if (resultado.contentEquals("Unauthorized")){
						return "Unauthorized";
					}
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					};

				}else if(accion.contentEquals("CTO_FOTO_PENDIENTES")) {

					// Uploads the pending CTO photos whose files still exist. Missing files are
					// passed over without a request and are not counted in actual.
					Cursor c= dao.getCtFotoPendiente();

					int pendientes = c.getCount();
					int actual=0;
					if (c.moveToFirst()) {
						PeticionHttp peticionFoto = new PeticionHttp("cto_foto");
						do {
							File file = new File(c.getString(c.getColumnIndex("tx_path_completo")));
							if (file.exists()) {
								// actual is published before it is incremented, so the first photo
								// reports 0 of pendientes.
								publishProgress("CTO_FOTO_PENDIENTES", String.valueOf(actual),String.valueOf(pendientes),"Subiendo "+file.getName());
								actual++;
								// Twenty values in cto_foto order. The serial and the three
								// message fields are empty, and the technician coordinates are
								// "0". The OTDR name is the photo name with every "jpg" replaced
								// by "pdf", and a non-empty power reading gets a leading minus, so
								// "18.5" is sent as "-18.5" while an empty one becomes "0".
								peticionFoto.addParam(
										c.getString(c.getColumnIndex("cd_fibra")),
										"",
										c.getString(c.getColumnIndex("cd_pelo")),
										c.getString(c.getColumnIndex("cd_cto")),
										c.getString(c.getColumnIndex("nu_latitud")),
										c.getString(c.getColumnIndex("nu_longitud")),
										c.getString(c.getColumnIndex("cd_ipid")),
										c.getString(c.getColumnIndex("cd_central")),
										c.getString(c.getColumnIndex("cd_manzana")),
										c.getString(c.getColumnIndex("cd_caja")),
										"0",
										"0",
										file.getName().replace("jpg","pdf"),
										"\\\\fileserver.example\\uploads\\ctos\\"+file.getName(),
										c.getString(c.getColumnIndex("nu_potencia_rec")),
										c.getString(c.getColumnIndex("nu_potencia")).isEmpty()?"0":"-"+c.getString(c.getColumnIndex("nu_potencia")),
										"",
										"",
										"",
										file.getAbsolutePath()
								);
								response = httpclient.execute(peticionFoto.buildRequest());
								resultado = peticionFoto.processResponse(response);

								if (debug)
									Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Resultado: " + resultado);
								logFile.appendLog("Resultado tratarResponse de " + accion + " Resultado: " + resultado);
								if (resultado.contentEquals("Unauthorized")) {
									return "Unauthorized";
								}

							}

						} while (c.moveToNext());

						// -1 marks the end, with either the finished text or, below, the no-photos
						// text.
						publishProgress("CTO_FOTO_PENDIENTES", String.valueOf(-1),String.valueOf(pendientes),context.getString(R.string.txt_fin_ok));

					} else {

						publishProgress("CTO_FOTO_PENDIENTES", String.valueOf(-1),String.valueOf(pendientes),context.getString(R.string.txt_no_fotos));
					}

					c.close();


				}else if(accion.contentEquals("tarjeta_abonado_multiple")) {
			    	// Each argument is one number as "a-b-c": it is split on the dashes for the
			    	// card request and sent whole for DATOSRED.
			    	if (params.length>0){

						for (String datoAbonado : params) {
							// Each number is published, and onProgressUpdate shows it as
							// "Agregando <number>" on the multiple-card screen.
							publishProgress(datoAbonado);
							// Enviando
							peticion.addParam(datoAbonado.split("-"));

							response = httpclient.execute(peticion.buildRequest());
							resultado = peticion.processResponse(response);

							if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
							logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);

							if (resultado.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}
							if (resultado.contentEquals("errorinterno")) {
								return "errorinterno";
							}

							PeticionHttp peticionDatosRed = new PeticionHttp("DATOSRED");
							peticionDatosRed.addParam(datoAbonado);

							response = httpclient.execute(peticionDatosRed.buildRequest());
							resultado = peticionDatosRed.processResponse(response, new String[]{"tarjeta_abonado"});

							if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + "DATOSRED" + ": " + resultado);
							logFile.appendLog("Resultado tratarResponse de" + "DATOSRED" + ": " + resultado);

							if (resultado.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}
							if (resultado.contentEquals("errorinterno")) {
								return "errorinterno";
							}
						}
					}
			    }else if(accion.contentEquals("mensajes")) {

					// Sent only while refresh_mensajes_ts, which buildRequest stamps whenever it
					// builds this request, is at or after mensajes_ts, which this class never
					// writes. A missing key takes its default; with both missing, the current
					// millisecond clock is far above 1412530154, so the request goes out.
					if (prefs.getLong("refresh_mensajes_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("mensajes_ts",1412530154)){

						// Enviando
						peticion.addParam(params);
						response = httpclient.execute(peticion.buildRequest());
						resultado = peticion.processResponse(response);

						if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
						if (resultado.contentEquals("Unauthorized")){
							return "Unauthorized";
						};
						if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
			    	}


                }else if(accion.contentEquals("documentos")) {

                    // Same gate for documentos, with refresh_documentos_ts against documentos_ts.
                    if (prefs.getLong("refresh_documentos_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("documentos_ts",1412530154)){

                        // Enviando
                        peticion.addParam(params);
                        response = httpclient.execute(peticion.buildRequest());
                        resultado = peticion.processResponse(response);

                        if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
                        logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
                        if (resultado.contentEquals("Unauthorized")){
                            return "Unauthorized";
                        };

                        if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
                    }

                } else if(accion.contentEquals("quiz")) {

					if (prefs.getLong("refresh_encuestas_ts", Calendar.getInstance().getTimeInMillis())< prefs.getLong("encuestas_ts",1412530154)){
					}

					// Enviando
					peticion.addParam(params);
					response = httpclient.execute(peticion.buildRequest());
					resultado = peticion.processResponse(response);

					if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
					if (resultado.contentEquals("Unauthorized")){
						return "Unauthorized";
					};
					if (resultado.contentEquals( "errorinterno")) {
						return "errorinterno";
					}


                }else if(accion.contentEquals("arbol_fotos")) {
			    	// Same gate for the photo tree. A skipped refresh only logs the difference
			    	// between the two timestamps in debug mode.
			    	if (prefs.getLong("refresh_arbol_fotos_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("arbol_fotos_ts",1412530154)){

						// Enviando
						peticion.addParam(params);
						response = httpclient.execute(peticion.buildRequest());
						resultado = peticion.processResponse(response);

						if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
						if (resultado.contentEquals("Unauthorized")){
							return "Unauthorized";
						};
						if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
			    	}else{
			    		 if(debug) Log.i("TasaWap","Estado refresh no actualizable para "+accion+" .Diferencia: "+(prefs.getLong("refresh_arbol_fotos_ts",  Calendar.getInstance().getTimeInMillis())-prefs.getLong("arbol_fotos_ts",1412530154)));
			    	}
			    }else if(accion.contentEquals("CENTRALES")) {
					// CENTRALES also needs fl_cnc and set_cnc both equal to 1; each reads as 1
					// when unset.
					if(prefs.getInt("fl_cnc",1) == 1 && prefs.getInt("set_cnc",1) == 1) {
						if(debug) Log.i("TasaWap","TS refresh: "+prefs.getLong("refresh_centrales_ts",0)+ " vs TS centrales: "+prefs.getLong("centrales_fotos_ts",0));
						if (prefs.getLong("refresh_centrales_ts", Calendar.getInstance().getTimeInMillis()) >= prefs.getLong("centrales_fotos_ts", 1412530154)) {

							// Enviando
							peticion.addParam(params);
							response = httpclient.execute(peticion.buildRequest());
							resultado = peticion.processResponse(response);

							if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
							logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);
							if (resultado.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}

							;
							if (resultado.contentEquals("errorinterno")) {
								return "errorinterno";
							}

							;
						}
					}
                }else if(accion.contentEquals("STOCK_MATERIALES")) {
					if(debug) Log.i("TasaWap","TS refresh: "+prefs.getLong("refresh_stock_materiales_ts",0)+ " vs TS materiales stock: "+prefs.getLong("stock_materiales_ts",0));
					// buildRequest for this action stamps refresh_centrales_ts, so the
					// refresh_stock_materiales_ts read here keeps whatever value was stored
					// before, or the current time when unset.
					if (prefs.getLong("refresh_stock_materiales_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("stock_materiales_ts",1412530154)){

						// Enviando
						peticion.addParam(params);
						response = httpclient.execute(peticion.buildRequest());
						resultado = peticion.processResponse(response);

						if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
						if (resultado.contentEquals("Unauthorized")){
							return "Unauthorized";
						};
						if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
					}

                }else if(accion.contentEquals("STOCK_MOTIVOS")) {
					if(debug) Log.i("TasaWap","TS refresh: "+prefs.getLong("refresh_stock_motivos_ts",0)+ " vs TS materiales motivos: "+prefs.getLong("stock_motivos_ts",0));
					// Same gate shape for the stock reasons; buildRequest here also stamps
					// refresh_centrales_ts.
					if (prefs.getLong("refresh_stock_motivos_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("stock_motivos_ts",1412530154)){

						// Enviando
						peticion.addParam(params);
						response = httpclient.execute(peticion.buildRequest());
						resultado = peticion.processResponse(response);

						if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
						if (resultado.contentEquals("Unauthorized")){
							return "Unauthorized";
						};
						if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
					}

				}else if(accion.contentEquals("new_selfie")) {
					// Runs only when new_selfie is true in "Inicio". The flag is cleared after the
					// attempt, even when the file was missing and nothing was sent.
					if (prefs.getBoolean("new_selfie",false)==true){

						// Enviando
						peticion.addParam(params);
						HttpUriRequest httpUriRequest=peticion.buildRequest();

						// buildRequest returns null when the selfie file does not exist, and then
						// no request is executed.
						if (httpUriRequest!=null) {
							response = httpclient.execute(httpUriRequest);
							resultado = peticion.processResponse(response);

							if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + ": " + resultado);
							logFile.appendLog("Resultado tratarResponse de " + accion + ": " + resultado);
							if (resultado.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}

							;
							if (resultado.contentEquals("errorinterno")) {
								return "errorinterno";
							}
							;

						}

						prefs.edit().putBoolean("new_selfie", false).apply();
					}

               }else {

					// Enviando
					peticion.addParam(params);
					// Default path for the remaining actions: the execute arguments go straight to
					// buildRequest.
					response = httpclient.execute(peticion.buildRequest());
					resultado = peticion.processResponse(response);

					if(debug) Log.i("TasaWap","Resultado tratarResponse de " +accion+": "+resultado);
					logFile.appendLog("Resultado tratarResponse de " +accion+": "+resultado);
					// For prueba_pdla and ONT_ADD a "nok" reply ends the run as "miError", so
					// onPostExecute runs their error handling; for other actions "nok" is only
					// logged.
					if ((accion.contentEquals("prueba_pdla")) &&  resultado.contentEquals("nok")){
						return "miError";
					};
					if ((accion.contentEquals("ONT_ADD")) &&  resultado.contentEquals("nok")){
						return "miError";
					};

					if (resultado.contentEquals("Unauthorized")){
						return "Unauthorized";
					};
					if (resultado.contentEquals("errorinterno")) {
						return "errorinterno";
					}

				}

				// An empty update after each action lets onProgressUpdate refresh the screen tied
				// to actions[0], and gives the listener an update call with no values.
				publishProgress();

                }
			
	    }catch (UnsupportedEncodingException e1) {
			// Java requires the IOException subclasses to be caught before IOException itself.
			// Each handler returns "miError" plus the exception text; the last four put a space
			// before the colon.
			e1.printStackTrace();
			return "miError: "+e1.toString();
		} catch (HttpHostConnectException e1) {
			e1.printStackTrace();
			return "miError: "+e1.toString();
		} catch (HttpResponseException e1) {
			e1.printStackTrace();
			return "miError: "+e1.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "miError: "+e.toString();
		}catch (ClientProtocolException e) {
            e.printStackTrace();
            return "miError: "+e.toString();
		} catch (IllegalStateException e3) {
            e3.printStackTrace();
           return "miError: "+e3.toString();
		} catch (UnknownHostException e4) {
            e4.printStackTrace();
            return "miError : "+e4.toString();
		}catch (SocketTimeoutException e5) {
            e5.printStackTrace();
            return "miError : "+e5.toString();
		}catch (IOException e6) {
            e6.printStackTrace();
            return "miError : "+e6.toString();
		}catch (Exception e) {
            e.printStackTrace();
            return "miError : "+e.toString();
		}
        // Upper-case "OK" sends onPostExecute to its success branch. It is returned even when
        // individual uploads failed with "nok" along the way.
        return "OK";
	}

	/**
	 * Runs on the UI thread for each publishProgress. The first chain routes by actions[0] to the
	 * screen that started the run. The second routes by val[0], the kind of update, and falls back
	 * to actions[0] for tarjeta_abonado_multiple and SUPERVISIONES. Arrays have a different shape
	 * for each sender, so each case indexes val only as its sender fills it.
	 */
	@Override
	protected void onProgressUpdate(String... val)
	{
		// The listener gets every update, including the empty one sent after each action.
		if(listener != null)
			listener.update(val);

        if(actions[0].contentEquals("geo") || actions[0].contentEquals("barrios") || actions[0].contentEquals("actualizar"));

		// The photo list reloads for any InfoPic update, the empty one included.
		if(actions[0].contentEquals("InfoPic"))
		{
			FotosListActivity.actualizarLista(context);

			// The busy flag changes only for updates with more than one value; the single-value
			// ENVIANDO and ENVIADO sent by doInBackground just reload the list.
			if(val.length > 1)
			{
				if(val[0].contentEquals("ENVIANDO"))
				{
					FotosListActivity.setRefresh(true);
				}
				else if(val[0].contentEquals("ENVIADO"))
				{
					FotosListActivity.setRefresh(false);
				}
			}

		}
		else if(actions[0].contentEquals("CRED_UPLOAD"))
		{
			if(val.length > 1)
			{
				if(val[0].contentEquals("ENVIANDO"))
				{
				}
				else if(val[0].contentEquals("ENVIADO"))
				{
				}				
			}
		}
		else if(actions[0].contentEquals("cajas_dobles"))
		{
			// cajas_dobles updates carry the execute arguments as processResponse republishes
			// them: [1] the central and [2], [3] the next two values. An empty central falls back
			// to cd_central in "Inicio". The length test passes over the empty update after each
			// action, but a real update needs at least four entries.
			if(val.length > 0)
			{
				String idCentral = val[1].isEmpty() ? prefs.getString("cd_central", "") : val[1];
				CajasDoblesActivity.actualizarLista(context, idCentral, val[2], val[3]);
			}
		}
		else if(actions[0].contentEquals("lineas_caja"))
		{
			// val[0] is the raw JSON reply that processResponse published for this action.
			if(val.length > 0)

				LineasCajaActivity.displayListView(context, val[0]);
		}
		else if(actions[0].contentEquals("historial"))
		{
			if(val.length > 0)
				HistorialActivity.displayListView(context, val[0]);
		}
		else if(actions[0].contentEquals("HORAS_EXTRAS"))
		{
			// Needs an Activity context; the raw JSON reply is passed on as is.
			if(val.length > 0 && context instanceof Activity)
			{
				HorasExtrasActivity.actualizarLista((Activity)context, val[0]);
			}
		}
		else if(actions[0].contentEquals("ONT_ADD"))
		{
			// ONT_ADD and ONT_VER pass the action name, so OntActivity can tell which result
			// arrived.
			if(val.length > 0 && context instanceof Activity)
			{
				OntActivity.actualizar((Activity)context, actions[0], val[0]);
			}
		}
		else if(actions[0].contentEquals("ONT_VER"))
		{
			if(val.length > 0 && context instanceof Activity)
			{
				OntActivity.actualizar((Activity)context, actions[0], val[0]);
			}
		}
		else if(actions[0].contentEquals("GET_NOTAS"))
		{
			if(val.length > 0)
				NotasActivity.displayListView(context, val[0]);
		}
		else if(actions[0].contentEquals("CONTACTOS"))
		{
			// CONTACTOS reloads on every update, including the empty one after each action.
			ContactoListFragment.actualizarLista(context);
		}
		else if(actions[0].contentEquals("STOCK_AJUSTE"))
		{
			// 12 is the code passed while adjustments are sent; onPostExecute passes 11 on success
			// and 10 on error.
			StockListFragment.actualizarLista(context, 12);
		}
		
		if(val.length > 0)
		{
			// Download progress from downloadFile: val[1] the size in KB, val[2] the KB read so
			// far, val[3] the notification id. For a 2 MB file on Wi-Fi the first update comes
			// after 10241 bytes and shows 10 of 2048.
			if(val[0].contentEquals("actualizar") || val[0].contentEquals("bajarDocumento") || val[0].contentEquals("bajarLibreria") || val[0].contentEquals("CRED_DOWNLOAD"))
			{
				// val[1]: total, val[2]: current, val[3]: notification id
				int totalRegistros = Integer.parseInt(val[1].trim());
				int registrosActuales = Integer.parseInt(val[2].trim());

		        if(debug)
		        	Log.i("TasaWap", "Progreso "+registrosActuales +" de "+ totalRegistros);

		        // The shared builder keeps the title, icon and intent set by mostrarProgreso, so
		        // only the progress changes here.
		        notificationBuilder.setProgress(totalRegistros, registrosActuales, false);

				if(val[3].contentEquals("false"))
				{
					notificationManager.cancel(Integer.parseInt(val[3]));
				}
				else
				{
					// Posting again under the same id updates the existing notification rather
					// than adding a new one.
					notificationManager.notify(Integer.parseInt(val[3]), notificationBuilder.build());
				}	
			}
			else if(val[0].contentEquals("actuaciones") || val[0].contentEquals("mensajes") || val[0].contentEquals("documentos") || val[0].contentEquals("quiz"))
			{
				// A finished actuaciones, mensajes, documentos or quiz refresh updates the main
				// screen's buttons.
				MainActivity.updateButton(context);
			}
			else if(val[0].contentEquals("cajas_cerca"))
			{
				// val[1] is the nearby-box JSON, which processResponse also saved under
				// "cajas_cerca" in "Inicio".
				MapasElementosActivity.marcaLista(val[1]);
			}						
			else if(val[0].contentEquals("ont_cerca"))
			{
				CtoMapaFragment.marcaLista(val[1]);
			}
			else if(val[0].contentEquals("cto_certifica"))
			{
				// val[1] is the certification reply text, the same text cto_certifica later parses
				// in doInBackground.
				CtoInfoFragment.actualizarUI(val[1]);
			}
			else if(val[0].contentEquals("CRED_INFO"))
			{
				// val[1] is the credentials info JSON published by processResponse.
				CredencialesListFragment.showInfo(val[1], context);				
			}
			else if(val[0].contentEquals("cajas_datos"))
			{
				// Shown when cajas_datos is about to send boxes, that is, once per run that found
				// a central code.
				Toast alerta = Toast.makeText(context, "Obteniendo datos de los elementos...", Toast.LENGTH_SHORT);
				alerta.show();
			}
			else if(val[0].contentEquals("geocodificar_dinamico"))
			{
				// [1] the items JSON, [2] the element code and [3] the priority, as
				// processResponse publishes them for geocodificar_dinamico.
				MapasActivity.marcaLista(context, "tasawap", val[1], val[2], val[3]);
			}			
			else if(val[0].contentEquals("CTO_FOTO_PENDIENTES"))
			{
				// [1] the current index, [2] the total and [3] a text; an index of -1 marks the
				// end.
				CtoTabActivity.actualizarLista(context, Integer.parseInt(val[1]), Integer.parseInt(val[2]), val[3]);
			}
			else if (val[0].contentEquals("CASOS"))
			{
				// [1] the flag, [2] the step (0, 1 or -1), [3] the row count and [4] the case id,
				// as doInBackground publishes them.
				CasosListFragment.actualizarLista(context,Boolean.parseBoolean(val[1]), Integer.parseInt(val[2]), Integer.parseInt(val[3]), val[4]);
			}
			else if (val[0].contentEquals("CECS"))
			{
				// Same layout as CASOS, sent to the CEC list.
				CecListFragment.actualizarLista(context,Boolean.parseBoolean(val[1]), Integer.parseInt(val[2]), Integer.parseInt(val[3]), val[4]);
			}
			else if (val[0].contentEquals("VALIDA_CASOS"))
			{
				CasosListFragment.actualizarLista(context,Boolean.parseBoolean(val[1]), Integer.parseInt(val[2]), Integer.parseInt(val[3]), val[4]);
			}
			else if(val[0].contentEquals("cto_foto"))
			{
				// The photo result text reaches CtoTabActivity only when that activity is the
				// context.
				if(val.length > 1 && context instanceof CtoTabActivity)
				{
					((CtoTabActivity) context).fotoEnviada(val[1]);
				}
			}
			else if(actions[0].contentEquals("tarjeta_abonado_multiple"))
			{
				// Any other update of a multiple-card run is treated as the number currently being
				// added.
				ToaActivity2.setRefresh(true, "Agregando "+ val[0]);
			}
			else if(actions[0].contentEquals("SUPERVISIONES"))
			{
				// val[1] is the SUPERVISIONES JSON that processResponse publishes.
				if(val.length > 1)
					SupervisionListActivity.actualizarTecnicos(val[1]);
			}
		}
	}
	

	
	/**
	 * Runs on the UI thread instead of onPostExecute after a cancel. It tells the listener
	 * "CANCELADO", clears the screens' busy flags, resets "refresh", marks the photo flow finished
	 * in "incidencia", releases the wake lock and closes dao.
	 */
	@Override
	protected void onCancelled()
	{
		if(debug)
			Log.i("TasaWap", "Se cancel\u00f3 el refresh");

		// The listener's finish gets the fixed text "CANCELADO" instead of a result.
		if(listener != null)
			listener.finish("CANCELADO");
		
		MainActivity.setRefresh(false);
		IncentivoActivity.setRefresh(false);
		RelevamientoActivity.setRefresh(false);
		ProduccionActivity.setRefresh(false);
		TarjetaActivity.setRefresh(false);
		PruebasActivity.setRefresh(false);		
		CajasDoblesActivity.setRefresh(false);
		MapasElementosActivity.setRefresh(false);
		HistorialActivity.setRefresh(false);
		NotasActivity.setRefresh(false);
		LineasCajaActivity.setRefresh(false);
		ContactoListFragment.setRefresh(false);
		
		// This uses the field editor on "Inicio"; the locals declared below then hide prefs and
		// prefsEditor for the "incidencia" file.
		prefsEditor.putBoolean("refresh", false);
		prefsEditor.apply();
		
		SharedPreferences prefs = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();		
		// fl_terminado is set to true here just as in onPostExecute's photo branch, so cancelled
		// and finished runs leave the same mark.
		prefsEditor.putBoolean("fl_terminado", true);
		prefsEditor.apply();		
		
		// Wake locks count acquisitions, and one run may acquire twice (onPreExecute and
		// downloadFile), so release repeats until none is held.
		while (this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}

		// Closed here because onPostExecute, which would otherwise close it, does not run after a
		// cancel.
		dao.close();
	}

	/**
	 * Runs on the UI thread with doInBackground's result. The listener hears the result first;
	 * then the screen flags and "refresh" are reset and the wake lock released. The result then
	 * picks one branch: Unauthorized, SERVERDATE, the unreachable-host text, BLOQUEADO,
	 * errorinterno, any miError text, nok, or else success handling by action. It ends with the
	 * photo-flow flag, a log size check and dao.close().
	 */
	@Override
	protected void onPostExecute(String result) {
		// Interactua con cliente determinado desde que se llama a TasaWap
		if (listener != null) {
			// The listener is always told first. prueba_pdla and the two optimisation tests may
			// call finish a second time further down, with the action and data[0].
			listener.finish(result);
		}

		// Resetting refresh flags
		MainActivity.setRefresh(false);
		IncentivoActivity.setRefresh(false);
		RelevamientoActivity.setRefresh(false);
		ProduccionActivity.setRefresh(false);
		TarjetaActivity.setRefresh(false);
		PruebasActivity.setRefresh(false);
		CajasDoblesActivity.setRefresh(false);
		MapasElementosActivity.setRefresh(false);
		CtoMapaFragment.setRefresh(false);
		HistorialActivity.setRefresh(false);
		NotasActivity.setRefresh(false);
		LineasCajaActivity.setRefresh(false);
		ContactoListFragment.setRefresh(false);
		CasosListFragment.setRefresh(false);
		CecListFragment.setRefresh(false);
		ToaActivity2.setRefresh(false, "");
		// These three also take the action name along with the flag.
		CredencialesListFragment.setRefresh(false, actions[0]);
		StockListFragment.setRefresh(false, actions[0]);
		OntActivity.setRefresh(false, actions[0]);

		if (debug) {
			Log.i("TasaWap", result);
		}

		// With fewer than 11 days left (1000 when unset), three long toasts show: renew, the date
		// of the last change and the days left; a stored 10, for example, shows "Quedan 10 días
		// restantes".
		if (prefs.getInt("tx_dias_restantes", 1000) < 11) {
			Toast.makeText(context, "Tiene que renovar su contraseña",
					Toast.LENGTH_LONG).show();
			Toast.makeText(context,
					"Su último cambio fue: "
							+ prefs.getString("tx_ultimo_cambio", ""),
					Toast.LENGTH_LONG).show();
			Toast.makeText(context,
					"Quedan " + prefs.getInt("tx_dias_restantes", 0)
							+ " días restantes", Toast.LENGTH_LONG).show();
		}

		// Reseteando variable refresh
		prefsEditor.putBoolean("refresh", false);
		prefsEditor.apply();

		// Same counted release as in onCancelled, so a download's extra acquisition is dropped
		// too.
		while (this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}

		if (debug) {
			Log.i("TasaWap", "onPostExecute Resultado: " + result
					+ " Estado Refresh " + prefs.getBoolean("refresh", false)
					+ " lenght parametros: " + actions.length);
		}
		logFile.appendLog("onPostExecute Resultado: " + result);

		// The results are tested in this order, so a miError text that also contains "BLOQUEADO"
		// or the unreachable-host message is caught by those branches first.
		if (result.contentEquals("Unauthorized")) {
			// mostrarErrorAutenticacion opens the login screen with the error401 extra and cancels
			// the task.
			mostrarErrorAutenticacion();
		} else if (result.contentEquals("SERVERDATE")) {
			// The date dialog needs an Activity window, so other contexts get nothing.
			if (context instanceof Activity) {
				mostrarDialogoFechaHora();
			}
		} else if (result
				.contains("No se puede llegar al destino, verifique la conexión y vuelva a intentarlo")) {
			// Shown for any result containing the unreachable-host text, whatever action produced
			// it.
			Toast.makeText(
					context,
					"No se puede llegar al destino, verifique la conexión y vuelva a intentarlo",
					Toast.LENGTH_LONG).show();
			// Only single-action runs update a screen, and for HORAS_EXTRAS and the ONT actions
			// the context must be an Activity, because it is cast without a test.
			if (actions.length == 1) {
				if (actions[0].contentEquals("HORAS_EXTRAS")) {
					HorasExtrasActivity.actualizarLista((Activity) context,
							"error");
				} else if (actions[0].contentEquals("ONT_ADD")) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				} else if (actions[0].contentEquals("ONT_VER")) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				}
			}

		} else if (result.contains("BLOQUEADO")) {
			// BLOQUEADO only produces a toast; no screen is opened.
			Toast.makeText(
					context,
					"Su usuario de red ha sido bloqueado, pongase en contacto con un administrador o ingrese a SGI para desbloquearlo",
					Toast.LENGTH_LONG).show();
		} else if (result.contentEquals("errorinterno")) {
			// Vibrates for 400 ms, plays the raw pdla sound with a screen-bright wake mode, and
			// lets SmsReceiver release the player when playback completes.
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(400);
			MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.pdla);
			mediaPlayer.setWakeMode(context, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
			mediaPlayer.start();
			SmsReceiver.releaseOnCompletion(mediaPlayer);
			Toast.makeText(context,
					"Se produjo un error al procesar la consulta, intente nuevamente",
					Toast.LENGTH_LONG).show();

			// ONT_ADD is updated only while its Activity is not finishing.
			if (actions[0].contentEquals("ONT_ADD")) {
				if (context instanceof Activity
						&& !((Activity) context).isFinishing()) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				}
			}

		} else if (result.contains("miError")) {
			if (result.contains("UnknownHostException")) {
			}
			if (actions[0].contentEquals("ONT_ADD")) {
				if (context instanceof Activity
						&& !((Activity) context).isFinishing()) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				}
			}

			// The "miError" marker is cut out of the message: "miError :
			// java.net.SocketTimeoutException" shows as "Ocurrió un error  :
			// java.net.SocketTimeoutException", followed by the retry line.
			Toast.makeText(
					context,
					"Ocurrió un error "
							+ result.replace("miError", "")
							+ "\n Vuelva a intentarlo",
					Toast.LENGTH_LONG).show();

			// Cleanup per action happens only for single-action runs; runs with several actions
			// just get the toast above.
			if (actions.length == 1) {
				if (actions[0].contentEquals("actualizar")) {
					// A failed update download still writes actualizado as 1 and clears the
					// actualizar request, then cancels progress notification 101. Unlike the
					// success path, it leaves fl_bloqueado as it is.
					SharedPreferences prefs = context.getSharedPreferences(
							"actualizar", Context.MODE_PRIVATE);
					SharedPreferences prefsActualizar = context
							.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
					SharedPreferences.Editor editorUp = prefs.edit();
					SharedPreferences.Editor editorIn = prefsActualizar.edit();
					editorIn.putInt("actualizado", 1);
					editorUp.putBoolean("actualizar", false);
					editorUp.apply();
					editorIn.apply();
					notificationManager.cancel(101);
				} else if (actions[0].contentEquals("CTO_FOTO_PENDIENTES")) {
					CtoTabActivity.actualizarLista(context, -1, 0, "");
				} else if (actions[0].contentEquals("geocodificar")) {
					// geocodificar opens the map even after a failure, after the same APN check as
					// on success.
					if (MapasActivity.checkPlayServices(context)) {
						EstadoConexion net = new EstadoConexion(context);
						WifiManager wm = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						if (net.isGaudiOnline() && !wm.isWifiEnabled()) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_APN_SETTINGS);
							context.startActivity(intent);
							Toast.makeText(context,
									"Cambie de APN o conecte a WiFi",
									Toast.LENGTH_LONG).show();
						} else {
							abrirMapa(dao.getActuacionesByFecha(data[0]),
									Integer.parseInt(data[1]), data[2]);
						}
					}

				} else if (actions[0].contentEquals("bajarDocumento")) {
					// commit writes synchronously, so "finish" is on disk before the toast and the
					// notification cancel.
					SharedPreferences prefs = context.getSharedPreferences(
							"Documentos", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("finish", true);
					editor.commit();
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					notificationManager.cancel(103);
				} else if (actions[0].contentEquals("HORAS_EXTRAS")) {
					HorasExtrasActivity.actualizarLista((Activity) context,
							"error");
				} else if (actions[0].contentEquals("ONT_ADD")) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				} else if (actions[0].contentEquals("ONT_VER")) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				} else if (actions[0].contentEquals("CRED_DOWNLOAD")) {
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					notificationManager.cancel(107);
				} else if (actions[0].contentEquals("bajarLibreria")) {
					notificationManager.cancel(107);
				} else if (actions[0].contentEquals("InfoPic")) {
					// mostrarErrorEnvio marks the photo named in "incidencia" as ERROR and posts
					// notification 102 with the error text; the list is then reloaded.
					mostrarErrorEnvio(result);
					FotosListActivity.actualizarLista(context);
				} else if (actions[0].contentEquals("CRED_UPLOAD")) {
					Toast.makeText(context,
							"Ocurrió un error al subir el backup, intente nuevamente",
							Toast.LENGTH_SHORT).show();
				} else if (actions[0].contentEquals("prueba_pdla")) {
					// On failure the PDLA timestamp is removed from "pruebaPdla", the default
					// notification sound plays when one exists, and the phone vibrates.
					pruebaPrefs.edit().remove("TS_PDLA").apply();
					Toast.makeText(context,
							"Ocurrió un error, intente nuevamente",
							Toast.LENGTH_SHORT).show();
					// getDefaultUri can return null, in which case only the toast and vibration
					// remain.
					Uri notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					if (notification != null) {
						try {
							if (debug) {
								Log.i("TasaWap", notification.toString());
							}
							MediaPlayer mp = MediaPlayer.create(context,
									notification);
							mp.setScreenOnWhilePlaying(true);
							mp.start();
							SmsReceiver.releaseOnCompletion(mp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);
				} else if (actions[0].contentEquals("STOCK")) {
					Toast.makeText(context,
							"Ocurrió un error, intente nuevamente",
							Toast.LENGTH_SHORT).show();
					// 10 is the error code for the stock list; success passes 11, and adjustments
					// 12.
					StockListFragment.actualizarLista(context, 10);
				} else if (actions[0].contentEquals("prueba_adsl")
						|| actions[0].contentEquals("PRUEBA_ONT")
						|| actions[0].contains("ASSIA_OPTIMIZA")) {

					// The ADSL, ONT and optimisation tests share this toast and a 400 ms
					// vibration.
					Toast.makeText(context,
							"Ocurrió un error, intente nuevamente",
							Toast.LENGTH_SHORT).show();
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);

				} else if (actions[0].contentEquals("cto_certifica")) {
					// finRefresh ends the certification screen's busy state after a failure.
					CtoInfoFragment.finRefresh();
				} else if (actions[0].contentEquals("stock_historial")) {
					Toast.makeText(context,
							"Ocurrió un error, intente nuevamente",
							Toast.LENGTH_SHORT).show();
				} else if (actions[0].contains("ASSIA_OPTIMIZA")) {
					pruebaPrefs.edit().remove("TS_ASSIA").apply();
				}

			}

		} else if (result.contentEquals("nok")) {
			// A whole-run result of "nok" comes only from a failed login; the actions' own "nok"
			// replies either are ignored or come back as "miError".
			if (actions[0].contentEquals("cto_certifica")) {
				CtoInfoFragment.finRefresh();
			} else if (actions[0].contentEquals("ONT_ADD")) {
				OntActivity.actualizar((Activity) context, actions[0], "error");
			}

			Toast.makeText(context, "Ocurrió un error, intente nuevamente",
					Toast.LENGTH_SHORT).show();
		} else { // SETEO
			// A two-action inicio run opens the main screen here and then also goes through the
			// multi-action block below, because that block covers every length other than 1.
			if (actions.length == 2) {
				if (actions[0].contentEquals("inicio")) {
					Intent i = new Intent(context, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}
			}
			// Success handling for runs of exactly one action, chosen by its name.
			if (actions.length == 1) {
				if (debug) {
					Log.i("TasaWap", "Parámetro 0: " + actions[0]);
				}
				if (actions[0].contentEquals("inicio")) {
					Intent i = new Intent(context, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				} else if (actions[0].contentEquals("actuaciones")) {
					// A finished actuaciones refresh posts notification 105 through
					// GcmIntentService, passing data[0] as the first argument, and only when an
					// argument was given.
					Intent intent = new Intent(context, ActuacionesActivity.class);

					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, intent, 0);

					if (data.length > 0) {
						GcmIntentService.sendNotification(data[0],
								"Actuaciones disponibles", "", pendingIntent,
								R.drawable.ic_actuaciones, 105, true, context);
					}
				} else if (actions[0].contentEquals("InfoPic")) {
					// InfoPic success just reloads the photo list; the ENVIADO state was already
					// written during the run.
					FotosListActivity.actualizarLista(context);
				} else if (actions[0].contentEquals("CRED_UPLOAD")) {
					Toast.makeText(context, "Se subió el backup",
							Toast.LENGTH_SHORT).show();
					prefs.edit().putBoolean("fl_upload_credenciales", false)
							.apply();
					CredencialesListFragment.actualizarLista(context);
				} else if (actions[0].contentEquals("geocodificar")) {
					// On success, geocodificar needs three execute arguments: the date, the map
					// tab position and the actuación. On mobile data without Wi-Fi it opens the
					// APN settings instead of the map.
					if (MapasActivity.checkPlayServices(context)) {
						EstadoConexion net = new EstadoConexion(context);
						WifiManager wm = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						if (net.isGaudiOnline() && !wm.isWifiEnabled()) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_APN_SETTINGS);
							context.startActivity(intent);
							Toast.makeText(context,
									"Cambie de APN o conecte a WiFi",
									Toast.LENGTH_LONG).show();
						} else {
							abrirMapa(dao.getActuacionesByFecha(data[0]),
									Integer.parseInt(data[1]), data[2]);
						}
					}
				} else if (actions[0].contentEquals("geocodificar_dinamico")) {
					// The dynamic variant refreshes positions on the open map only when Wi-Fi is
					// enabled or the device is offline by that check.
					EstadoConexion net = new EstadoConexion(context);
					WifiManager wm = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);

					if (net.isGaudiOnline() && !wm.isWifiEnabled()) {
					} else {
						MapasActivity.updateLatLng(context);
					}
				} else if (actions[0].contentEquals("renovar")) {
					SharedPreferences prefs = context.getSharedPreferences(
							"Login", Context.MODE_PRIVATE);
					// renovarOk is read from "Login", and this class never writes it. On success
					// the shared client is dropped, and the next constructor assigns it again from
					// MiHttpClient.getInstance.
					if (prefs.getBoolean("renovarOk", false)) {
						Toast.makeText(context, "Renovación exitosa!",
								Toast.LENGTH_LONG).show();
						httpclient = null;
					} else {
						Toast.makeText(
								context,
								"Hubo un error al procesar el cambio, intente nuevamente más tarde",
								Toast.LENGTH_LONG).show();
					}
					// Both outcomes return to the main screen with CLEAR_TOP.
					Intent intent = new Intent(context, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else if (actions[0].contentEquals("Produccion")) {
					if (debug) {
						Log.i("TasaWap", "Lanzando Produccion");
					}
					// Produccion success opens ProduccionActivity on top of a cleared stack.
					Intent intent = new Intent(context,
							ProduccionActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else if (actions[0].contentEquals("Indicadores")) {
					if (debug) {
						Log.i("TasaWap", "PosExecutre INDICADORES");
					}
					IndicadoresActivity.actualizarLista(context);
				} else if (actions[0].contentEquals("tarjeta_abonado")
						|| actions[0].contentEquals("tarjeta_abonado_multiple")) {
					// Inside TarjetaActivity the list is refreshed in place while the activity is
					// alive, and isDestroyed is consulted only from JELLY_BEAN_MR2 up. Any other
					// context starts TarjetaActivity with origen set to "TasaWap".
					if (context instanceof TarjetaActivity) {
						if (!((Activity) context).isFinishing()
								&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
										|| !((Activity) context).isDestroyed())) {
							if (actions[0].contentEquals("tarjeta_abonado")) {
								// The number is the three arguments joined without a separator, so
								// "A", "B" and "C" give "ABC".
								TarjetaActivity.actualizarLista(context, data[0]
										+ data[1] + data[2]);
							} else {
								TarjetaActivity.actualizarLista(context, "");
							}
						}
					} else {
						Intent intent = new Intent(context,
								TarjetaActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("origen", "TasaWap");
						if (actions[0].contentEquals("tarjeta_abonado")) {
							intent.putExtra("ani", data[0] + data[1] + data[2]);
						}
						context.startActivity(intent);
					}

				} else if (actions[0].contentEquals("bajarDocumento")) {
					// Document downloads signal completion through "finish" in the "Documentos"
					// file.
					SharedPreferences prefs = context.getSharedPreferences(
							"Documentos", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("finish", true);
					editor.apply();

					if (debug) {
						Log.i("TasaWap",
								"onPostEjecture Descarga Documento Completada");
					}
					logFile.appendLog("onPostEjecture Descarga Documento Completada");
					notificationBuilder
							.setContentText("Descarga Completada")
							.setProgress(0, 0, false)
							.setDefaults(
									Notification.DEFAULT_VIBRATE
											| Notification.DEFAULT_SOUND
											| Notification.DEFAULT_LIGHTS);
					// Notification 103 is posted with sound, vibration and lights and then
					// cancelled right away.
					notificationManager.notify(103,
							notificationBuilder.build());
					notificationManager.cancel(103);
					// Obteniendo id del documento
					long idDocumento = prefs.getLong("id_documento", 1000);
					if (debug) {
						Log.i("TasaWap", "Id del doc a actualizar "
								+ idDocumento);
					}
					// idDocumento comes from "Documentos" (1000 when unset). uDocLocal marks it as
					// stored locally, and the log names fileName, which buildRequest set during
					// this run.
					logFile.appendLog("Id del doc a actualizar " + idDocumento);
					// Cambiando valor de doc local para que muestre no mas el
					// bajar.

					if (idDocumento > 0
							&& dao.uDocLocal("1", String.valueOf(idDocumento))) {
						if (debug) {
							Log.i("TasaWap", "BAJARDOC Se guardo le registro de "
									+ idDocumento + "Id: " + fileName);
						}
						logFile.appendLog("BAJARDOC Se guardo le registro de "
								+ idDocumento + "Id: " + fileName);
					}

					// The same folder downloadFile wrote to, so routeFile points at the document
					// just saved.
					File rootfile = Environment.getExternalStorageDirectory();
					File doc = new File(rootfile.getAbsolutePath()
							+ "/Mobbi/Documentos/");
					if (!doc.exists()) {
						doc.mkdirs();
					}

					String routeFile = doc.getAbsolutePath() + "/" + fileName;
					String mimeType = DocumentosActivity.getMime(fileName);

					SimpleDateFormat formatoDelTexto = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
					String fecha = formatoDelTexto.format(new Date());

					// With a null MIME type for the name, the document is neither marked read nor
					// opened.
					if (mimeType != null) {
						// Actualizando registro local
						dao.uDocLeido(fecha, String.valueOf(idDocumento));
						// Actualizando fragment
						DocumentoDetailFragment.actualizarLista(context);
						// Abriendo archivo
						File file = new File(routeFile);
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), mimeType);
						// When no app handles the type, a toast shows instead of a viewer.
						if (intent.resolveActivity(context.getPackageManager()) != null) {
							context.startActivity(intent);
						} else {
							Toast.makeText(context, R.string.no_app,
									Toast.LENGTH_LONG).show();
						}
					}

				} else if (actions[0].contentEquals("actualizar")) {
					// Committed synchronously before the installer starts: actualizado becomes 1,
					// fl_bloqueado 0, and the actualizar request is cleared.
					SharedPreferences prefs = context.getSharedPreferences(
							"actualizar", Context.MODE_PRIVATE);
					SharedPreferences prefsActualizar = context
							.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
					SharedPreferences.Editor editorUp = prefs.edit();
					SharedPreferences.Editor editorIn = prefsActualizar.edit();
					editorIn.putInt("actualizado", 1);
					editorIn.putInt("fl_bloqueado", 0);
					editorUp.putBoolean("actualizar", false);
					editorUp.commit();
					editorIn.commit();
					if (debug) {
						Log.i("TasaWap",
								"onPostEjecture Descarga Actualizacion Completada");
					}

					logFile.appendLog("onPostEjecute Descarga Actualizacion Completada");
					notificationBuilder
							.setContentText("Descarga Completada")
							.setProgress(0, 0, false)
							.setDefaults(
									Notification.DEFAULT_VIBRATE
											| Notification.DEFAULT_SOUND
											| Notification.DEFAULT_LIGHTS);
					// Notification 101 is posted with its defaults and cancelled at once, as for
					// documents.
					notificationManager.notify(101,
							notificationBuilder.build());
					notificationManager.cancel(101);

					File rootfile = Environment.getExternalStorageDirectory();
					File doc = new File(rootfile.getAbsolutePath()
							+ "/Mobbi/Actualizacion/");
					if (!doc.exists()) {
						doc.mkdirs();
					}
					// The versioned apk name built from tx_version, the same path downloadFile
					// wrote; tx_version must not change between the download and this point.
					String routeFile = doc.getAbsolutePath() + "/mobi_"
							+ prefsActualizar.getString("tx_version", "")
							+ ".apk";

					String mimeType = DocumentosActivity.getMime("mobi.apk");

					File file = new File(routeFile);
					if (debug) {
						Log.i("TasaWap", prefsActualizar.getString("tx_md5", ""));
					}
					// Installs only when the file matches tx_md5. A mismatch deletes the file and
					// asks the user to try again.
					if (MD5.checkMD5(prefsActualizar.getString("tx_md5", ""),
							file)) {
						if (mimeType != null) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.fromFile(file), mimeType);

							context.startActivity(intent);
						}
					} else {
						file.delete();
						Toast.makeText(
								context,
								"Hubo un error al descargar el archivo, intente nuevamente",
								Toast.LENGTH_LONG).show();
					}

					// Unless fl_quiet is set, the phone vibrates and plays the download sound;
					// fl_quiet is written back as false only in that case.
					if (!prefsActualizar.getBoolean("fl_quiet", false)) {
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(400);
						MediaPlayer mediaPlayer = MediaPlayer.create(context,
								R.raw.download);
						mediaPlayer.setWakeMode(context,
								PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
						mediaPlayer.start();
						SmsReceiver.releaseOnCompletion(mediaPlayer);
						editorIn.putBoolean("fl_quiet", false);
						editorIn.apply();
					}

					try {
						this.wakeLock.release();
					} catch (Throwable th) {
						// ignoring this exception, probably wakeLock was
						// already released
					}

				} else if (actions[0].contentEquals("CRED_DOWNLOAD")) {
					if (debug) {
						Log.i("TasaWap",
								"onPostEjecture Descarga CRED_DOWNLOAD");
					}
					logFile.appendLog("onPostEjecute Descarga CRED_DOWNLOAD");
					// Credentials backup success: notification 107 is posted and cancelled, then
					// the temp file is checked and restored.
					notificationBuilder
							.setContentText("Descarga Completada")
							.setProgress(0, 0, false)
							.setDefaults(
									Notification.DEFAULT_VIBRATE
											| Notification.DEFAULT_SOUND
											| Notification.DEFAULT_LIGHTS);
					notificationManager.notify(107,
							notificationBuilder.build());
					notificationManager.cancel(107);

					File rootfile = Environment.getExternalStorageDirectory();
					File doc = new File(rootfile.getAbsolutePath()
							+ "/Mobbi/temp/");
					if (!doc.exists()) {
						doc.mkdirs();
					}
					String routeFile = doc.getAbsolutePath() + "/backup.db";

					File file = new File(routeFile);
					if (debug) {
						Log.i("TasaWap", prefs.getString("credenciales_md5", ""));
					}
					// The downloaded backup must match credenciales_md5 from "Inicio"; the fixed
					// default applies only when none is stored.
					if (MD5.checkMD5(
							prefs.getString("credenciales_md5",
									"d7ea46dd80bb8dcae5732fa1e5067fef"), file)) {
						// The key is the stored document number followed by a fixed suffix.
						// EncriptaArchivos decrypts routeFile with it into the app's credentials
						// database path.
						String key = prefs.getString("cd_nro_doc",
								"abracadabra")
								+ "BACKUP_KEY_PLACEHOLDER";
						EncriptaArchivos encripta = new EncriptaArchivos(
								routeFile, key, context);
						// The login of this task reopened the database (saveLogin); it is closed
						// again so the list reads the restored file, not the replaced one.
						new com.lordalin.datos.DaoSqliteCredenciales(context).close();
						if (encripta
								.decriptar("//data//" + context.getPackageName()
										+ "//databases//credentials.db")) {
							prefs.edit().putBoolean("fl_upload_credenciales",
									false).apply();
						} else {
							Toast.makeText(
									context,
									"Hubo un error al desencriptar el archivo, vuelva a subir un backup para solucionar el problema",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								context,
								"Hubo un error al descargar el archivo, intente nuevamente",
								Toast.LENGTH_LONG).show();
					}
					// The temp backup is deleted whether or not decryption worked, and the
					// credentials list reloads.
					file.delete();
					CredencialesListFragment.actualizarLista(context);

				} else if (actions[0].contentEquals("bajarLibreria")) {
					if (debug) {
						Log.i("TasaWap",
								"onPostEjecture Descarga Libreria Completada");
					}

					logFile.appendLog("onPostEjecute Descarga Libreria Completada");
					notificationBuilder
							.setContentText("Descarga Completada")
							.setProgress(0, 0, false)
							.setDefaults(
									Notification.DEFAULT_VIBRATE
											| Notification.DEFAULT_SOUND
											| Notification.DEFAULT_LIGHTS);
					notificationManager.notify(107,
							notificationBuilder.build());
					notificationManager.cancel(107);

					File rootfile = Environment.getExternalStorageDirectory();
					File doc = new File(rootfile.getAbsolutePath()
							+ "/Mobbi/librerias/");
					if (!doc.exists()) {
						doc.mkdirs();
					}
					String routeFile = doc.getAbsolutePath()
							+ "/androidgsm.apk";
					// The library apk path matches the one downloadFile wrote for bajarLibreria.
					String mimeType = DocumentosActivity.getMime("androidgsm.apk");
					if (mimeType != null) {
						File file = new File(routeFile);

						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(file), mimeType);

						context.startActivity(intent);
					}

					try {
						this.wakeLock.release();
					} catch (Throwable th) {
						// ignoring this exception, probably wakeLock was
						// already released
					}

				} else if (actions[0].contentEquals("STOCK")) {
					// 11 is the stock list's success code.
					StockListFragment.actualizarLista(context, 11);
				} else if (actions[0].contentEquals("prueba_pdla")) {
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);
					// With a listener, the test result goes back through a second finish call
					// carrying the line; otherwise PruebasActivity opens with the line under
					// MI_PDLA.
					if (listener != null) {
						listener.finish(actions[0], data[0]);
					} else {
						Bundle bundle = new Bundle();

						// Pasando a la activity de pruebas

						bundle.putString("MI_PDLA", data[0]);

						Intent intent = new Intent(context,
								PruebasActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}

				} else if (actions[0].contentEquals("prueba_adsl")) {
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);
					// Line test results go out as a local "BROADCAST_PRUEBAS" broadcast with the
					// line and test type, so receivers must be registered with
					// LocalBroadcastManager.
					Intent intent = new Intent("BROADCAST_PRUEBAS");
					intent.putExtra("mi_ani", data[0]);
					intent.putExtra("tipo", actions[0]);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				} else if (actions[0].contentEquals("ASSIA_OPTIMIZA_DO")
						|| actions[0].contentEquals("ASSIA_OPTIMIZA_CHECK")) {
					// The optimisation tests report to the listener when there is one, and
					// otherwise use the same local broadcast.
					if (listener != null) {
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(400);
						listener.finish(actions[0], data[0]);
					} else {
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(400);
						Intent intent = new Intent("BROADCAST_PRUEBAS");
						intent.putExtra("mi_ani", data[0]);
						intent.putExtra("tipo", actions[0]);
						LocalBroadcastManager.getInstance(context)
								.sendBroadcast(intent);
					}

				} else if (actions[0].contentEquals("PRUEBA_ONT")) {
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);
					Intent intent = new Intent("BROADCAST_PRUEBAS");
					intent.putExtra("mi_ani", data[0]);
					intent.putExtra("tipo", actions[0]);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				} else if (actions[0].contentEquals("cto_certifica")) {
					// Ends the certification screen's busy state after a successful run.
					CtoInfoFragment.finRefresh();
				} else if (actions[0].contentEquals("ont_cerca")) {
					CtoMapaFragment.actualizarLista(context);
				}
			} else {
				// Runs with more than one action: the nearby and contacts screens reload here.
				if (actions[0].contentEquals("cajas_cerca")) {
					MapasElementosActivity.actualizarLista(context);
				} else if (actions[0].contentEquals("CONTACTOS")) {
					ContactoListFragment.actualizarLista(context);
				} else if (actions[0].contentEquals("ont_cerca")) {
					CtoMapaFragment.actualizarLista(context);
				}

				// geo and barrios runs skip this. Extra arguments are logged, and a single
				// "Incentivo" argument opens IncentivoActivity without animation.
				if (!actions[0].contentEquals("geo")
						&& !actions[0].contentEquals("barrios") && data != null) {

					for (String s : data) {
						if (debug) {
							Log.i("TasaWap", "Extra data: " + s);
						}

						logFile.appendLog("Extra data: " + s);
					}

					if (data.length == 1) {
						if (data[0].contentEquals("Incentivo")) {
							Intent i = new Intent(context,
									IncentivoActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NO_ANIMATION);
							context.startActivity(i);
						}
					}
				}

				// Verificando que el equipo esté en hora
				if (!prefs.getBoolean("fl_ontime", true)
						&& context instanceof Activity) {
					// fl_ontime false in "Inicio" (this class never writes false) shows a custom
					// dialog. Its button opens the system date and time setup screen and sets
					// fl_ontime back to true.
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.show_error_fecha);
					EditText text = (EditText) dialog
							.findViewById(R.id.editNota);
					TextView txttitulo = (TextView) dialog
							.findViewById(R.id.txtTitulo);

					text.setText("Verifique que el equipo tenga configurada la hora y fecha correctas");
					txttitulo.setText("Fecha/hora incorrecta");
					Button btnAceptar = (Button) dialog
							.findViewById(R.id.btnFecha);
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent2 = new Intent();
							intent2.setComponent(new ComponentName(
									"com.android.settings",
									"com.android.settings.DateTimeSettingsSetupWizard"));
							context.startActivity(intent2);
							prefsEditor.putBoolean("fl_ontime", true)
									.apply();
							dialog.dismiss();
						}
					});
					dialog.show();
				}

				// Runs with more than two actions store last_milis, the current epoch
				// milliseconds.
				if (actions.length > 2) {
					Date date = new Date();
					prefsEditor.putLong("last_milis", date.getTime()).apply();
				}

				if (context instanceof Activity) {

				}
			}
		}

		// Photo runs always end by setting fl_terminado in "incidencia", written with commit so it
		// is on disk before the method returns; the busy flag is reset only on the main thread.
		if (actions[0].contentEquals("InfoPic")
				|| actions[0].contentEquals("SubirFoto")) {
			if (Thread.currentThread().getName().contentEquals("main")) {
				FotosListActivity.setRefresh(false);
			}

			SharedPreferences preferencesIncidencia;
			preferencesIncidencia = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
			SharedPreferences.Editor editorIncidencia = preferencesIncidencia
					.edit();
			editorIncidencia.putBoolean("fl_terminado", true);
			editorIncidencia.commit();

		}

		logFile.verificarTamaño();
		// dao closes here, and AsyncTask refuses a second execute, so each TasaWap serves a single
		// run.
		dao.close();
	}

    /**
     * Shown for a SERVERDATE result when the context is an Activity. "Ajustar" opens
     * ACTION_DATE_SETTINGS and "Cancelar" only closes the dialog.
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
     * Writes one photo's data to the "incidencia" file under the keys buildRequest's InfoPic
     * branch reads, such as num_latitud, tx_path_completo, elemento and central. The doubles are
     * stored as text, so -34.5 becomes "-34.5". apply makes the values visible in memory at once,
     * so the build that follows sees them.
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

    /**
     * Public cancel entry. It logs at error level even without debug, then calls cancel(true),
     * which may interrupt the worker thread; doInBackground then skips further actions, and
     * onCancelled runs instead of onPostExecute. downloadFile calls it when "refresh" turns false.
     */
    public void cancelar() {
        Log.e("TasaWap", "Cancelado");
        cancel(true);
    }

    /**
     * Marks the photo named in "incidencia" as ERROR and posts notification 102; tapping it
     * reopens FotosEnvioActivity in a new task with the message, the error flag and the file name.
     * It reads the "incidencia" file whatever request failed, since ejecutarConReintentos calls it
     * for every type except CASOS and CECS.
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

        int idNotificacion = 102;
        // Request code 0 with FLAG_UPDATE_CURRENT, so a later failure replaces the extras of the
        // earlier pending intent.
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
        // The large icon is decoded from the photo file; an unreadable or missing file leaves it
        // null.
        icono = BitmapFactory.decodeFile(rutaArchivo, opciones);
        if (icono == null) {
            Log.e("TasaWap", "Imagen null");
        }
        java.util.Date fecha = new Date();
        // Built on the shared builder. setWhen is called twice, and the later call with the
        // current time wins.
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
        // The manager is fetched again here because this runs on the worker thread from
        // ejecutarConReintentos as well as from onPostExecute.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(idNotificacion, notificacion);

    }

    /**
     * Handles an Unauthorized result: a toast, then LoginActivity with error401 set, started with
     * EXCLUDE_FROM_RECENTS, NEW_TASK and CLEAR_TOP (setFlags, then addFlags keeps all three), then
     * cancel(true).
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
     * Posts or updates an ongoing progress notification with the system download icon, auto-cancel
     * off and the current time. The max and the progress are in KB, as downloadFile computes them.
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
     * Splits an address into [street, number]. Addresses containing "BARR:" go to DetallesSendB.
     * Otherwise the text after "NRO:" up to the next space is the number, and characters 6 up to
     * "NRO:" are the street, with dashes turned into spaces. Trace: "CALLE:RIO-AZUL NRO: 123 X"
     * gives ["RIO AZUL", "123"]; a non-integer number gives "0"; no "NRO:" after position 0 leaves
     * both entries null.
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
            // +5 skips "NRO:" and the one character after it; with no later space, the number runs
            // to the end of the text.
            int finLineaTel = nomenclatura.indexOf(" ", inicioNumero + 5);
            if (finLineaTel < 0) finLineaTel = nomenclatura.length();
            if (inicioNumero > 0) {
                Scanner sc = new Scanner(nomenclatura.substring(
                        inicioNumero + 5, finLineaTel).trim());

                equipos[0] = nomenclatura.substring(6, inicioNumero).replace("-"," ").trim();

                // hasNextInt tests the whole piece up to the space, so "12B" is not an integer and
                // is sent as "0".
                String numero = sc.hasNextInt() ? nomenclatura.substring(
                        inicioNumero + 5, finLineaTel).trim() : "0";

                equipos[1] = numero;
            }
        }
        return equipos;
    }

    /**
     * Executes the same POST up to three times and returns the first reply whose status line
     * contains "200"; otherwise it returns the last reply, or null. Only an IOException waits
     * before the next try, while a non-200 reply is logged and retried at once.
     */
    HttpResponse ejecutarConReintentos(HttpPost request, String tipoRequest) {

        int maximosReintentos = 3;
        long tiempoEspera = 2000; //2 seg
        // Wait starts at 2000 ms plus up to 999 ms of jitter and doubles: with 2500 ms, the waits
        // are 2.5 s and 5 s, and the third failure stops without waiting.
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

        for (int i = 1; i <= maximosReintentos; i++) {
            // A cancel stops the retries; the method then falls through to the error notification
            // with an empty message.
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
                    // Matches the text of the status line, such as "HTTP/1.1 200 OK".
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
                // No sleep after the last try.
                if (i == maximosReintentos)
                    break;
                try {
                    Thread.sleep(backoff);
                    backoff *= 2;
                } catch (InterruptedException e2) {
                    // An interrupt, which cancel(true) can cause, restores the flag and returns
                    // null at once, with no error notification.
                    Thread.currentThread().interrupt();
                    return null;
                }


            }
        }
        // CASOS and CECS handle their own failures, so only the other types post notification 102
        // here, also for a run cut short by a cancel.
        if (!tipoRequest.contentEquals("CASOS") && !tipoRequest.contentEquals("CECS")) {
            mostrarErrorEnvio(mensajeError);
        }

        return response;

    }

    /**
     * Opens MapasActivity for an actuación list, but only when the cursor has rows. The work runs
     * on a new thread: on Wi-Fi GeoCodificador.cargarFromApi runs first, and the map starts after
     * that call returns, with fragmentPos and actuacion as extras.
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
     * True when the server time, parsed as dd-MM-yyyy HH:mm:ss in the device's default zone, is
     * more than 3 minutes (180000 ms) from the device clock in either direction. Server 10:00:00
     * against device 10:04:00 on the same day gives 240000 and true. A parse failure returns
     * false, so the 401 is then reported as Unauthorized.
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

    //Arma la peticion HTTP que corresponde a una accion
    class PeticionHttp {
        /**
         * Stays null until buildRequest assigns it.
         */
        HttpUriRequest request;
        /**
         * Action name that selects both the request layout in buildRequest and the reply handling
         * in processResponse.
         */
        String action;
        /**
         * Values of the current request, replaced on each addParam; each action has fixed meanings
         * for its indexes.
         */
        String[] valores;

        public PeticionHttp(String action) {
            this.action = action;
        }

        public HttpUriRequest getRequest() {
            return this.request;
        }

        /**
         * Replaces rather than appends, so a loop can call addParam and then buildRequest per row
         * on one object. A single array argument becomes valores itself, not a copy.
         */
        public void addParam(String... valores) {
            this.valores = valores;
        }

        /**
         * Builds a fresh POST for action from valores, the preferences and the fields. request is
         * reset first, so CRED_UPLOAD and new_selfie return null when their file is missing. Most
         * actions post a form to views/home.aspx with stored, param (a JSON object), a Criptosharp
         * token, __VIEWSTATE and submit. Tests go to pruebas.aspx, downloads to download.aspx and
         * photos to upload.aspx as multipart. Any exception is rethrown unchanged.
         */
        public HttpUriRequest buildRequest() {
            try {
                request = null;
                String stored = "";
                String url = "";
                if (!prefs.getBoolean("refresh", true)) {}
                String param;
                if (action.contentEquals("login")) {
                    //Si la acción viene con un parametro (usado como llave), cambia el URL al guardado en configuración
                    String urlLogin;
                    // The PDLA server is used only when the run is exactly the single action
                    // prueba_pdla; otherwise baseUrl applies.
                    if (valores != null && valores.length == 1 && valores[0].contentEquals("prueba_pdla")) {
                        urlLogin = prefs.getString("tx_dominio_pdla", baseUrl);
                    } else {
                        urlLogin = baseUrl;
                    }
                    //Criptografio el password en el caso de usar LoginSafe
                    String passwordCifrada = Criptosharp.encrypt(loginPassword);

                    //Armo los datos POST para hacer el login
                    List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("user", userName));
                    //Si el servidor es https la contraseña va en texto plano, si no va cifrada
                    if (urlLogin.substring(0, 5).contentEquals("https")) {
                        url = urlLogin + "views/login.aspx";
                        nameValuePairs.add(new BasicNameValuePair("pwd", loginPassword));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("pwd", passwordCifrada));
                        url = urlLogin + "views/loginsafe.aspx";
                    }
                    nameValuePairs.add(new BasicNameValuePair("domain", authStatus));
                    // The token is derived from the user name, and every request built here
                    // carries one.
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    // stored and param here only feed the log line at the end, which for login
                    // shows domain/user and no password.
                    stored = authStatus + "/" + userName;
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    param = "";
                } else if (action.contentEquals("renovar")) {
                    // Password change: the current password and nuevacontrasena from "Login" go as
                    // plain form fields to renew.aspx on baseUrl, whatever its scheme.
                    SharedPreferences prefsLogin = context.getSharedPreferences("Login", Context.MODE_PRIVATE);

                    //Armo los datos POST para renovar la contraseña
                    List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("user", userName));
                    nameValuePairs.add(new BasicNameValuePair("pwd", loginPassword));
                    nameValuePairs.add(new BasicNameValuePair("newpwd", prefsLogin.getString("nuevacontrasena", "")));
                    nameValuePairs.add(new BasicNameValuePair("domain", authStatus));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    stored = authStatus + "/" + userName;
                    url = baseUrl + "views/renew.aspx";
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    param = "";
                } else if (action.contentEquals("cajas_datos")) {
                    // Text codes are wrapped in single quotes inside the JSON, numbers are not.
                    // The values "120", "045", "3", "1.5", "2.5", "99" give
                    // {"central":"'120'","manzana":"'045'","caja":"'3'","latitud":"1.5","longitud":"2.5","ipid":"99"}.
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("central", "'" + valores[0] + "'");
                    jsonObject.put("manzana", "'" + valores[1] + "'");
                    jsonObject.put("caja", "'" + valores[2] + "'");
                    jsonObject.put("latitud", valores[3]);
                    jsonObject.put("longitud", valores[4]);
                    jsonObject.put("ipid", valores[5]);
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "DATAWAREHOUSE.dbo.PA_MOBBI_DOMICILIO_CAJA";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    // The form pairs, param included, go to the file log even when debug is off.
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("armarios")) {
                    // Five values: central, cabinet name, latitude, longitude and ipid.
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("central", "'" + valores[0] + "'");
                    jsonObject.put("armario", "'" + valores[1] + "'");
                    jsonObject.put("latitud", valores[2]);
                    jsonObject.put("longitud", valores[3]);
                    jsonObject.put("ipid", valores[4]);
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "DATAWAREHOUSE.dbo.PA_MOBBI_ARMARIOS";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("historial")) {
                    // Three values, each quoted: interurbano, urbano and linea.
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("interurbano", "'" + valores[0] + "'");
                    jsonObject.put("urbano", "'" + valores[1] + "'");
                    jsonObject.put("linea", "'" + valores[2] + "'");
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "PRODUCCION.dbo.PA_MOBBI_ACTUACIONES_FINALIZADAS";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("GET_NOTAS")) {
                    // The three values are joined into one quoted ani, so "A", "B" and "C" become
                    // "'ABC'".
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ani", "'" + valores[0] + valores[1] + valores[2] + "'");
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "PRODUCCION.dbo.PA_MOBBI_NOTAS_POR_ANI";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("lineas_caja")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("central", "'" + valores[0] + "'");
                    jsonObject.put("manzana", "'" + valores[1] + "'");
                    jsonObject.put("caja", "'" + valores[2] + "'");
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "DATAWAREHOUSE.dbo.PA_MOBBI_LINEAS_POR_CAJA";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("cajas_cerca")) {
                    // Not JSON: latitude, longitude, precision and a count go as separate form
                    // fields to simplex.aspx, and valores needs four entries. param here is only
                    // log text.
                    param = "latitud: " + valores[0] + " longitud: " + valores[1] + " precision: " + valores[2];
                    List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("latitud", valores[0]));
                    nameValuePairs.add(new BasicNameValuePair("longitud", valores[1]));
                    nameValuePairs.add(new BasicNameValuePair("precision", valores[2]));
                    nameValuePairs.add(new BasicNameValuePair("cantidad", valores[3]));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    url = baseUrl + "views/simplex.aspx";
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "";
                } else if (action.contentEquals("ont_cerca")) {
                    param = "latitud: " + valores[0] + " longitud: " + valores[1] + " precision: " + valores[2];
                    List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    // Same layout with api=CTO added.
                    nameValuePairs.add(new BasicNameValuePair("api", "CTO"));
                    nameValuePairs.add(new BasicNameValuePair("latitud", valores[0]));
                    nameValuePairs.add(new BasicNameValuePair("longitud", valores[1]));
                    nameValuePairs.add(new BasicNameValuePair("precision", valores[2]));
                    nameValuePairs.add(new BasicNameValuePair("cantidad", valores[3]));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    url = baseUrl + "views/simplex.aspx";
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "";
                } else if (action.contentEquals("CRED_INFO")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    JSONObject jsonObject = new JSONObject();
                    // idsap is read from "Inicio" again and sent quoted.
                    jsonObject.put("idsap", "'" + prefs.getInt("cd_idsap", 0) + "'");
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_CRED_INFO";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    HttpPost httppost = new HttpPost(url);
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("inicio")) {
                    //Actualizo timestamp del último inicio de Mobbi para forzar los otros refrescos
                    prefsEditor.putLong("refresh_startup_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    // Stamps refresh_startup_ts above and sends the device description. imei and
                    // ani are left out when empty, and the ani is quoted when present.
                    DatosEquipo equipo = new DatosEquipo(context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("usuario", userName);
                    jsonObject.put("dominio", authStatus);
                    if (!equipo.tx_imei.isEmpty()) {
                        jsonObject.put("imei", equipo.tx_imei);
                    }
                    jsonObject.put("serial", equipo.tx_serial);
                    jsonObject.put("marca", equipo.tx_marca);
                    jsonObject.put("modelo", equipo.tx_modelo);
                    jsonObject.put("firmware", equipo.tx_firmware);
                    jsonObject.put("versionApp", equipo.tx_versionApp);
                    jsonObject.put("regid", equipo.tx_regid);
                    if (!equipo.tx_ani.isEmpty()) {
                        jsonObject.put("ani", "'" + equipo.tx_ani + "'");
                    }
                    param = jsonObject.toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_STARTUP_V2";
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("respuestas")) {
                    param = new JSONObject().put("pregunta", valores[0]).toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_UENC_RESPUESTAS";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("prueba_pdla")) {
                    //Obtengo el dato del DA
                    DatosEquipo equipo = new DatosEquipo(context);
                    String linea = valores[0];
                    // valores[0] is the line. The test type comes from tx_prueba_pdla (IPDLA when
                    // unset) and the server from tx_dominio_pdla, falling back to baseUrl.
                    String tipoPrueba = prefs.getString("tx_prueba_pdla", "IPDLA");
                    //Obtengo de configuración el URL a usar para la prueba
                    url = prefs.getString("tx_dominio_pdla", baseUrl) + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", tipoPrueba));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = tipoPrueba;
                    param = linea + " - " + equipo.tx_regid;
                } else if (action.contentEquals("cto_certifica")) {
                    url = baseUrl + "views/pruebas.aspx";
                    // Six values plus PERFIL_ONT from "Inicio" form the extra JSON, sent with tipo
                    // CTO_CERT.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fibra", valores[0]);
                    jsonObject.put("serie", valores[1]);
                    jsonObject.put("pelo", valores[2]);
                    jsonObject.put("cto", valores[3]);
                    jsonObject.put("perfil", prefs.getString("PERFIL_ONT", ""));
                    jsonObject.put("latitud", valores[4]);
                    jsonObject.put("longitud", valores[5]);
                    param = jsonObject.toString();
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("extra", param));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "CTO_CERT"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "CTO_CERT";
                } else if (action.contentEquals("STOCK")) {
                    url = baseUrl + "views/toa.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("api", "mobile"));
                    nameValuePairs.add(new BasicNameValuePair("metodo", "get_resource_inventory_list"));
                    // One fixed idsap gets a fixed usuario value; every other device sends "DNI-"
                    // followed by cd_nro_doc (1111 when unset).
                    if (deviceId.contentEquals("151231")) {
                        nameValuePairs.add(new BasicNameValuePair("usuario", "DNI-12345678"));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("usuario",
                                "DNI-" + prefs.getString("cd_nro_doc", "1111")));
                    }
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "TOA";
                    param = "mobile/get_resource_inventory_list";
                } else if (action.contentEquals("prueba_adsl")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "SPEEDY"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "SPEEDY";
                    param = linea;
                } else if (action.contentEquals("ASSIA_OPTIMIZA_DO")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "ASSIA_OPTIMIZA_DO"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "ASSIA_OPTIMIZA_DO";
                    param = linea;
                } else if (action.contentEquals("ASSIA_OPTIMIZA_CHECK")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    // tipo is the action name itself; the line is valores[0].
                    nameValuePairs.add(new BasicNameValuePair("tipo", action));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = action;
                    param = linea;
                } else if (action.contentEquals("PRUEBA_ONT")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    // PRUEBA_ONT goes out with tipo ONT_PRUEBA.
                    nameValuePairs.add(new BasicNameValuePair("tipo", "ONT_PRUEBA"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "ONT_PRUEBA";
                    param = linea;
                } else if (action.contentEquals("ONT_ADD")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", action));
                    // ONT_ADD sends valores[1] unchanged as extra.
                    nameValuePairs.add(new BasicNameValuePair("extra", valores[1]));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = action;
                    param = linea;
                } else if (action.contentEquals("ONT_VER")) {
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", action));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = action;
                    param = linea;
                } else if (action.contentEquals("DATOSRED")) {
                    // valores[0] is the whole number as one string, which the callers join with
                    // dashes.
                    String linea = valores[0];
                    url = baseUrl + "views/pruebas.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("ani", linea));
                    nameValuePairs.add(new BasicNameValuePair("tipo", "DATOSRED"));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    stored = "DATOSRED";
                    param = linea;
                } else if (action.contentEquals("arbol_fotos")) {
                    //Actualizo timestamp del último refresco del árbol de fotos
                    prefsEditor.putLong("refresh_arbol_fotos_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    // param is a fixed dummy entry; the timestamp written above is what the
                    // arbol_fotos gate in doInBackground compares.
                    param = new JSONObject().put("dummy", "'dummy'").toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_FOTOS_CLASIFICACION_ARBOL";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("stock_historial")) {
                    //Solicito el historial de materiales para un técnico
                    param = new JSONObject().put("idsap", deviceId).toString();
                    // The history is requested for deviceId, sent unquoted.
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_STOCK_HISTORIAL";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("CENTRALES")) {
                    // Stamps refresh_centrales_ts, which the CENTRALES gate compares with
                    // centrales_fotos_ts.
                    prefsEditor.putLong("refresh_centrales_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    param = new JSONObject().put("dummy", "'dummy'").toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_CENTRALES";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("STOCK_MATERIALES")) {
                    // Also stamps refresh_centrales_ts, as the STOCK_MOTIVOS branch does; idsap is
                    // read from "Inicio" and quoted.
                    prefsEditor.putLong("refresh_centrales_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    param = new JSONObject().put("idsap", "'" + prefs.getInt("cd_idsap", 0) + "'")
                            .toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_STOCK_MATERIALES";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (action.contentEquals("STOCK_MOTIVOS")) {
                    prefsEditor.putLong("refresh_centrales_ts", Calendar.getInstance().getTimeInMillis());
                    prefsEditor.apply();
                    param = new JSONObject().put("idsap", "'" + prefs.getInt("cd_idsap", 0) + "'")
                            .toString();
                    url = baseUrl + "views/home.aspx";
                    stored = "SHARED.dbo.PA_MOBBI_STOCK_MOTIVOS";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } else if (!action.contentEquals("mensajes") && !action.contentEquals("actuaciones")
                        && !action.contentEquals("estado_refresh") && !action.contentEquals("CONTACTOS")
                        && !action.contentEquals("documentos")) {
                    // Incentivo actions go to the last else of this chain; everything else not
                    // handled above is matched below.
                    if (!action.contentEquals("IncentivoI") && !action.contentEquals("IncentivoG")) {
                        // ultima carries dao.getMaxPregunta(), the highest question number stored
                        // locally; refresh_encuestas_ts is stamped first.
                        if (action.contentEquals("quiz")) {
                            //Actualizo timestamp del último refresco de encuestas
                            prefsEditor.putLong("refresh_encuestas_ts", Calendar.getInstance().getTimeInMillis());
                            prefsEditor.apply();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            context.getSharedPreferences("Produccion", Context.MODE_PRIVATE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", deviceId);
                            jsonObject.put("ultima", String.valueOf(dao.getMaxPregunta()));
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_UENC_PREGUNTAS";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("Produccion")) {
                            // Year and month come from the "Produccion" file, or from today.
                            // Calendar.MONTH counts from 0, so with nothing stored, March is sent
                            // as "2".
                            Calendar c = Calendar.getInstance();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            SharedPreferences prefProduccion = context.getSharedPreferences("Produccion", Context.MODE_PRIVATE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", deviceId);
                            jsonObject.put("year", String.valueOf(prefProduccion.getInt("cd_year", c.get(Calendar.YEAR))));
                            jsonObject.put("month", String.valueOf(prefProduccion.getInt("cd_month", c.get(Calendar.MONTH))));
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "PRODUCCION.dbo.PA_MOBBI_INDICADORES_PERSONALES_DINAMICO";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("Indicadores")) {
                            // Same payload and procedure as Produccion, fed by the same
                            // "Produccion" file.
                            Calendar ca = Calendar.getInstance();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            SharedPreferences prefIndicadores = context.getSharedPreferences("Produccion", Context.MODE_PRIVATE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", deviceId);
                            jsonObject.put("year", String.valueOf(prefIndicadores.getInt("cd_year", ca.get(Calendar.YEAR))));
                            jsonObject.put("month", String.valueOf(prefIndicadores.getInt("cd_month", ca.get(Calendar.MONTH))));
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "PRODUCCION.dbo.PA_MOBBI_INDICADORES_PERSONALES_DINAMICO";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("envio_prueba_adsl")) {
                            // Empty measurements ([6] to [16]) are left out of the JSON rather
                            // than sent empty. [17] is the row id, and origen is always sms.
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", valores[0]);
                            jsonObject.put("ani", valores[1]);
                            jsonObject.put("timestamp", "'" + valores[2] + "'");
                            jsonObject.put("conectado", "'" + valores[3] + "'");
                            jsonObject.put("info", "'" + valores[4] + "'");
                            jsonObject.put("inicio", "'" + valores[5] + "'");
                            if (!valores[6].isEmpty()) {
                                jsonObject.put("atenuacionDown", "'" + valores[6] + "'");
                            }
                            if (!valores[7].isEmpty()) {
                                jsonObject.put("atenuacionUp", "'" + valores[7] + "'");
                            }
                            if (!valores[8].isEmpty()) {
                                jsonObject.put("distancia", "'" + valores[8] + "'");
                            }
                            if (!valores[9].isEmpty()) {
                                jsonObject.put("senalRuidoDown", "'" + valores[9] + "'");
                            }
                            if (!valores[10].isEmpty()) {
                                jsonObject.put("senalRuidoUp", "'" + valores[10] + "'");
                            }
                            if (!valores[11].isEmpty()) {
                                jsonObject.put("sincronizado", "'" + valores[11] + "'");
                            }
                            if (!valores[12].isEmpty()) {
                                jsonObject.put("velocidadContratada", "'" + valores[12] + "'");
                            }
                            if (!valores[13].isEmpty()) {
                                jsonObject.put("velocidadMaximaDown", "'" + valores[13] + "'");
                            }
                            if (!valores[14].isEmpty()) {
                                jsonObject.put("velocidadMaximaUp", "'" + valores[14] + "'");
                            }
                            if (!valores[15].isEmpty()) {
                                jsonObject.put("velocidadSincronizadaDown", "'" + valores[15] + "'");
                            }
                            if (!valores[16].isEmpty()) {
                                jsonObject.put("velocidadSincronizadaUp", "'" + valores[16] + "'");
                            }
                            jsonObject.put("id_registro", "'" + valores[17] + "'");
                            jsonObject.put("origen", "sms");
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_AGREGAR_PRUEBA_ADSL";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("envio_prueba_pdla")) {
                            //Cambio el formato de la fecha (para guardar en SQL)
                            Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(valores[7]);
                            // valores[7] is parsed as yyyyMMddHHmmss and written as yyyyMMdd
                            // HH:mm:ss, so a time part 093015 becomes 09:30:15. A bad value throws
                            // ParseException, which reaches doInBackground.
                            SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", valores[0]);
                            jsonObject.put("LINEA_NUMERO", valores[1]);
                            jsonObject.put("RESULTADO", "'" + valores[2] + "'");
                            jsonObject.put("LARGO_CABLE", "'" + valores[3] + "'");
                            // N/D leaves DESBALANCE out; otherwise the percent sign is removed, so
                            // "12%" becomes "'12'".
                            if (!valores[4].contentEquals("N/D")) {
                                jsonObject.put("DESBALANCE", "'" + valores[4].replace("%", "") + "'");
                            }
                            jsonObject.put("DIAGNOSTICO", "'" + valores[5] + "'");
                            jsonObject.put("TERMINACION", "'" + valores[6] + "'");
                            jsonObject.put("FECHA_RESULTADO", "'" + sdfDestination.format(date) + "'");
                            jsonObject.put("registro", "'" + valores[8] + "'");
                            jsonObject.put("origen", "'sms'");
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_AGREGAR_PRUEBA_PDLA";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("envio_notas")) {
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            JSONObject jsonObject = new JSONObject();
                            // The note is quoted as is. An empty actuación ([2]) sends the ani
                            // ([3]) instead, never both.
                            jsonObject.put("idsap", valores[0]);
                            jsonObject.put("nota", "'" + valores[1] + "'");
                            //Si ingreso una actuacion, la inserto en el campo de actuaciones, de lo contrario va el ani
                            if (valores[2].isEmpty()) {
                                jsonObject.put("ani", "'" + valores[3] + "'");
                            } else {
                                jsonObject.put("actuacion", "'" + valores[2] + "'");
                            }
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "PRODUCCION.dbo.PA_MOBBI_AGREGAR_NOTA_ACTUACIONES";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("STOCK_AJUSTE")) {
                            //Ajusta stock de un material en particular
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            // cantidad and id are sent unquoted; the text fields are quoted.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", valores[0]);
                            jsonObject.put("material", "'" + valores[1] + "'");
                            jsonObject.put("motivo", "'" + valores[2] + "'");
                            jsonObject.put("cantidad", valores[3]);
                            jsonObject.put("lote", "'" + valores[4] + "'");
                            jsonObject.put("id", valores[5]);
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_STOCK_AJUSTE";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            HttpPost httppost = new HttpPost(url);
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("cajas_dobles")) {
                            // valores[0] "flexible" sends [2] as armario, and any other type sends
                            // it as cable. The ani ([4]) is added only when the central ([1]) is
                            // empty.
                            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("central", "'" + valores[1] + "'");
                            if (valores[0].contentEquals("flexible")) {
                                jsonObject.put("armario", "'" + valores[2] + "'");
                            } else {
                                jsonObject.put("cable", "'" + valores[2] + "'");
                            }
                            jsonObject.put("par", "'" + valores[3] + "'");
                            if (valores[1].isEmpty()) {
                                jsonObject.put("ani", "'" + valores[4] + "'");
                            }
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "DATAWAREHOUSE.dbo.PA_MOBBI_CAJAS_EN_DOBLE";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("HORAS_EXTRAS")) {
                            // Year and month from valores[0] and [1], both quoted, with the quoted
                            // idsap.
                            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", "'" + deviceId + "'");
                            jsonObject.put("año", "'" + valores[0] + "'");
                            jsonObject.put("mes", "'" + valores[1] + "'");
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "SHARED.dbo.PA_MOBBI_HHEE_POR_TECNICO";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("SUPERVISIONES")) {
                            // Takes no values; only the quoted idsap is sent.
                            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cd_idsap", "'" + deviceId + "'");
                            param = jsonObject.toString();
                            url = baseUrl + "views/home.aspx";
                            stored = "PLANILLA.dbo.SP_GET_TECNICOS_2";
                            nameValuePairs.add(new BasicNameValuePair("stored", stored));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        } else if (action.contentEquals("bajarLibreria")) {
                            // Requests a fixed archive from the android folder; downloadFile saves
                            // the body as androidgsm.apk.
                            url = baseUrl + "views/download.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            //Encargado de convertir caracteres especiales
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("carpeta", "\\android\\"));
                            nameValuePairs.add(new BasicNameValuePair("archivo", convertToUTF8("androidgms.zip")));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "\\android\\";
                            param = "androidgms.zip";
                        } else if (action.contentEquals("actualizar")) {
                            // Requests the fixed update archive; processResponse streams it
                            // through downloadFile to the versioned apk path.
                            url = baseUrl + "views/download.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            //Encargado de convertir caracteres especiales
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("carpeta", "\\android\\"));
                            nameValuePairs.add(new BasicNameValuePair("archivo", convertToUTF8("ultimo.zip")));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "\\android\\";
                            param = "ultimo.zip";
                        } else if (action.contentEquals("InfoPic")) {
                            //VARIOS datos
                            ContentType contentType = ContentType.create("text/plain", "UTF-8");
                            // Everything comes from the "incidencia" file, which guardarIncidencia
                            // or the caller fills first. cd_actuacion is added only when cd_id_ot
                            // is set.
                            SharedPreferences infoPicSP = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
                            JSONObject picture = new JSONObject();
                            picture.put("nu_latitud", infoPicSP.getString("num_latitud", ""));
                            picture.put("nu_longitud", infoPicSP.getString("num_longitud", ""));
                            picture.put("nu_azimuth", infoPicSP.getString("num_azimuth", ""));
                            //Va entre comillas para que no se recorte el string al recuperarlo
                            picture.put("tx_nombre_archivo",
                                    "'" + infoPicSP.getString("tx_nombre_archivo", "") + "'");
                            picture.put("nu_inclinacion", infoPicSP.getString("num_inclinacion", ""));
                            picture.put("cd_idsap", deviceId);
                            picture.put("tx_comentario", "'" + infoPicSP.getString("tx_comentario", "") + "'");
                            if (!infoPicSP.getString("cd_id_ot", "").isEmpty()) {
                                picture.put("cd_actuacion", "'" + infoPicSP.getString("cd_id_ot", "") + "'");
                            }
                            picture.put("nu_precision", infoPicSP.getString("num_precision", ""));
                            picture.put("cd_arbol", "'" + infoPicSP.getString("cd_arbol", "") + "'");
                            picture.put("tx_elemento", "'" + infoPicSP.getString("elemento", "") + "'");
                            picture.put("cd_orientacion", "'" + infoPicSP.getString("cd_orientacion", "") + "'");
                            picture.put("cd_central", "'" + infoPicSP.getString("central", "") + "'");
                            picture.put("cd_manzana", "'" + infoPicSP.getString("manzana", "") + "'");
                            picture.put("cd_caja", "'" + infoPicSP.getString("caja", "") + "'");
                            picture.put("armario", "'" + infoPicSP.getString("armario", "") + "'");
                            picture.put("ipid", "'" + infoPicSP.getString("ipid", "") + "'");
                            param = picture.toString();

                            //IMAGEN
                            MultipartEntityBuilder myMultipartEntityBuilder = MultipartEntityBuilder.create();
                            myMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            // The photo itself is the file part. The text parts use text/plain
                            // UTF-8, except __VIEWSTATE and Subir.
                            File myFile = new File(infoPicSP.getString("tx_path_completo", ""));
                            if (debug) {
                                Log.i("TasaWap", myFile.getAbsolutePath());
                            }
                            myMultipartEntityBuilder.addPart("file", new FileBody(myFile));
                            myMultipartEntityBuilder.addTextBody("param", param, contentType);
                            myMultipartEntityBuilder.addTextBody("stored", "SHARED.dbo.PA_MOBBI_FOTOS", contentType);
                            myMultipartEntityBuilder.addTextBody("token", Criptosharp.setToken(userName), contentType);
                            myMultipartEntityBuilder.addTextBody("__VIEWSTATE", "");
                            myMultipartEntityBuilder.addTextBody("Subir", "Submit");
                            HttpEntity myMultipartEntity = myMultipartEntityBuilder.build();
                            url = baseUrl + "views/upload.aspx";
                            HttpPost httppost = new HttpPost(url);
                            request = httppost;
                            httppost.setEntity(myMultipartEntity);
                            stored = "SHARED.dbo.PA_MOBBI_FOTOS";
                        } else if (action.contentEquals("ENVIO_FOTOS_REPORTE")) {
                            //VARIOS datos
                            ContentType cType = ContentType.create("text/plain", "UTF-8");
                            // Sixteen data fields come from valores[0] to [15]; [16] and [17] only
                            // choose how the data travels.
                            JSONObject jsonReporte = new JSONObject();
                            jsonReporte.put("tx_nombre_archivo", "'" + valores[0] + "'");
                            jsonReporte.put("nu_latitud", valores[1]);
                            jsonReporte.put("nu_longitud", valores[2]);
                            jsonReporte.put("nu_azimuth", valores[3]);
                            jsonReporte.put("nu_precision", valores[4]);
                            jsonReporte.put("nu_inclinacion", valores[5]);
                            jsonReporte.put("cd_orientacion", valores[6]);
                            jsonReporte.put("cd_ipid", valores[7]);
                            jsonReporte.put("cd_central", valores[8]);
                            jsonReporte.put("cd_manzana", valores[9]);
                            jsonReporte.put("cd_caja", valores[10]);
                            jsonReporte.put("cd_armario", valores[11]);
                            jsonReporte.put("cd_arboles", "'" + valores[12] + "'");
                            jsonReporte.put("cd_reporte", "'" + valores[13] + "'");
                            jsonReporte.put("tx_observaciones", "'" + valores[14] + "'");
                            jsonReporte.put("cd_ani", "'" + valores[15] + "'");
                            jsonReporte.put("cd_idsap", deviceId);
                            param = jsonReporte.toString();
                            // A null photo id sends the file at valores[17] as multipart to
                            // upload.aspx; a set id sends only the data as a form to home.aspx.
                            if (valores[16] == null) {
                                //IMAGEN
                                MultipartEntityBuilder myMEB = MultipartEntityBuilder.create();
                                myMEB.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                File file = new File(valores[17]);
                                if (debug) {
                                    Log.i("TasaWap", file.getAbsolutePath());
                                }
                                myMEB.addPart("file", new FileBody(file));
                                myMEB.addTextBody("param", param, cType);
                                myMEB.addTextBody("stored", "SHARED.dbo.PA_MOBBI_REPORTES", cType);
                                myMEB.addTextBody("token", Criptosharp.setToken(userName), cType);
                                myMEB.addTextBody("__VIEWSTATE", "");
                                myMEB.addTextBody("Subir", "Submit");
                                HttpEntity myMultipartEntity = myMEB.build();
                                url = baseUrl + "views/upload.aspx";
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMultipartEntity);
                            } else {
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_REPORTES"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            }
                            stored = "SHARED.dbo.PA_MOBBI_REPORTES";
                        } else if (action.contentEquals("cto_foto")) {
                            //VARIOS datos
                            ContentType cont = ContentType.create("text/plain", "UTF-8");
                            // Twenty values: [4] and [5] are the CTO coordinates, [10] and [11]
                            // the technician's, [16] to [18] the server's message ids and text,
                            // and [19] the file path.
                            if (debug) {
                                Log.i("TasaWap", "Ipid " + valores[6]);
                            }
                            JSONObject jsonCto = new JSONObject();
                            jsonCto.put("cd_cable", "'" + valores[0] + "'");
                            jsonCto.put("cd_serial", "'" + valores[1] + "'");
                            jsonCto.put("cd_pelo", "'" + valores[2] + "'");
                            jsonCto.put("cd_cto", "'" + valores[3] + "'");
                            jsonCto.put("nu_latitud_cto", valores[4]);
                            jsonCto.put("nu_longitud_cto", valores[5]);
                            jsonCto.put("cd_idsap", deviceId);
                            jsonCto.put("cd_ipid", valores[6]);
                            jsonCto.put("cd_central", valores[7]);
                            jsonCto.put("cd_manzana", valores[8]);
                            jsonCto.put("cd_caja", valores[9]);
                            jsonCto.put("nu_latitud_tecnico", valores[10]);
                            jsonCto.put("nu_longitud_tecnico", valores[11]);
                            jsonCto.put("tx_archivo_otdr", "'" + valores[12] + "'");
                            jsonCto.put("tx_path_foto", "'" + valores[13] + "'");
                            jsonCto.put("nu_atenuacion_simplex", valores[14]);
                            jsonCto.put("nu_atenuacion_medida", valores[15]);
                            jsonCto.put("cd_mensaje", "'" + valores[16] + "'");
                            jsonCto.put("cd_operacion", "'" + valores[17] + "'");
                            jsonCto.put("tx_mensaje", "'" + valores[18] + "'");
                            param = jsonCto.toString();

                            //IMAGEN
                            MultipartEntityBuilder myMEB = MultipartEntityBuilder.create();
                            myMEB.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            File myF = new File(valores[19]);
                            if (debug) {
                                Log.i("TasaWap", myF.getAbsolutePath());
                            }
                            // A missing file, including the empty path cto_certifica sets when the
                            // CTO was not certified, falls back to a form post without the file.
                            if (myF.exists()) {
                                myMEB.addPart("file", new FileBody(myF));
                                myMEB.addTextBody("param", param, cont);
                                myMEB.addTextBody("stored", "SHARED.dbo.PA_MOBBI_CTOS", cont);
                                myMEB.addTextBody("token", Criptosharp.setToken(userName), cont);
                                myMEB.addTextBody("__VIEWSTATE", "");
                                myMEB.addTextBody("Subir", "Submit");
                                HttpEntity myME = myMEB.build();
                                url = baseUrl + "views/upload.aspx";
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myME);
                            } else {
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_CTOS"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            }
                            stored = "SHARED.dbo.PA_MOBBI_CTOS";
                        } else if (action.contentEquals("CRED_UPLOAD")) {
                            //SUBIR ARCHIVO DE BACKUP PARA CREDENCIALES
                            ContentType contUpload = ContentType.create("text/plain", "UTF-8");
                            // The file is credenciales_path plus credenciales_archivo from
                            // "Inicio"; when it does not exist, request stays null.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("idsap", prefs.getInt("cd_idsap", 0));
                            jsonObject.put("archivo", "'" + prefs.getString("credenciales_archivo", "") + "'");
                            jsonObject.put("md5", "'" + prefs.getString("credenciales_md5", "") + "'");
                            param = jsonObject.toString();

                            //Archivo a subir
                            MultipartEntityBuilder myMultipartEntityBuilder = MultipartEntityBuilder.create();
                            myMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            File myFile = new File(prefs.getString("credenciales_path", "")
                                    + prefs.getString("credenciales_archivo", ""));
                            if (debug) {
                                Log.i("TasaWap", myFile.getAbsolutePath());
                            }
                            if (myFile.exists()) {
                                myMultipartEntityBuilder.addPart("file", new FileBody(myFile));
                                myMultipartEntityBuilder.addTextBody("param", param, contUpload);
                                myMultipartEntityBuilder.addTextBody("stored", "SHARED.dbo.PA_MOBBI_CRED_AGREGA_BACKUP", contUpload);
                                myMultipartEntityBuilder.addTextBody("token", Criptosharp.setToken(userName), contUpload);
                                myMultipartEntityBuilder.addTextBody("__VIEWSTATE", "");
                                myMultipartEntityBuilder.addTextBody("Subir", "Submit");
                                HttpEntity myMultipartEntity = myMultipartEntityBuilder.build();
                                url = baseUrl + "views/upload.aspx";
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMultipartEntity);
                            }
                            stored = "SHARED.dbo.PA_MOBBI_CRED_AGREGA_BACKUP";
                        } else if (action.contentEquals("new_selfie")) {
                            //SELFIES
                            ContentType cu = ContentType.create("text/plain", "UTF-8");
                            // The selfie is <cd_nro_doc>.jpg in the private files directory, the
                            // same name downloadPhoto writes. A missing file leaves request null,
                            // and doInBackground then skips the send.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cd_idsap", prefs.getInt("cd_idsap", 0));
                            param = jsonObject.toString();

                            //Archivo a subir
                            MultipartEntityBuilder myMultipartEntityBuilder = MultipartEntityBuilder.create();
                            myMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            File myFile = new File(context.getFilesDir().getAbsolutePath() + "/"
                                    + prefs.getString("cd_nro_doc", "") + ".jpg");
                            if (debug) {
                                Log.i("TasaWap", myFile.getAbsolutePath());
                            }
                            if (myFile.exists()) {
                                myMultipartEntityBuilder.addPart("file", new FileBody(myFile));
                                myMultipartEntityBuilder.addTextBody("param", param, cu);
                                myMultipartEntityBuilder.addTextBody("stored", "SHARED.dbo.PA_MOBBI_SELFIE", cu);
                                myMultipartEntityBuilder.addTextBody("token", Criptosharp.setToken(userName), cu);
                                myMultipartEntityBuilder.addTextBody("__VIEWSTATE", "");
                                myMultipartEntityBuilder.addTextBody("Subir", "Submit");
                                HttpEntity myMultipartEntity = myMultipartEntityBuilder.build();
                                url = baseUrl + "views/upload.aspx";
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMultipartEntity);
                            }
                            stored = "SHARED.dbo.PA_MOBBI_SELFIE";
                        } else if (action.contentEquals("CASOS")) {
                            //Cuando se agrega una foto a un caso
                            ContentType cf = ContentType.create("text/plain", "UTF-8");
                            // The location codes [3] to [7] are left out when null or empty. The
                            // photo fields [10] to [15] are sent only when a file name [9] is
                            // present.
                            JSONObject jsonCaso = new JSONObject();
                            jsonCaso.put("id_caso", valores[0]);
                            jsonCaso.put("id_elemento", valores[1]);
                            jsonCaso.put("tx_domicilio", "'" + valores[2].trim() + "'");
                            //Evita pasar NULO o VACIO
                            if (valores[3] != null && !valores[3].isEmpty()) {
                                jsonCaso.put("cd_central", valores[3]);
                            }
                            if (valores[4] != null && !valores[4].isEmpty()) {
                                jsonCaso.put("cd_manzana", valores[4]);
                            }
                            if (valores[5] != null && !valores[5].isEmpty()) {
                                jsonCaso.put("cd_caja", valores[5]);
                            }
                            if (valores[6] != null && !valores[6].isEmpty()) {
                                jsonCaso.put("cd_armario", valores[6]);
                            }
                            if (valores[7] != null && !valores[7].isEmpty()) {
                                jsonCaso.put("cd_ipid", valores[7]);
                            }
                            jsonCaso.put("cd_arbol", valores[8]);
                            if (valores[9] != null && !valores[9].isEmpty()) {
                                jsonCaso.put("tx_nombre_archivo", "'" + valores[9].trim() + "'");
                                jsonCaso.put("nu_latitud", valores[10]);
                                jsonCaso.put("nu_longitud", valores[11]);
                                jsonCaso.put("nu_azimuth", valores[12]);
                                jsonCaso.put("nu_precision", valores[13]);
                                jsonCaso.put("nu_inclinacion", valores[14]);
                                jsonCaso.put("cd_orientacion", valores[15]);
                            }
                            jsonCaso.put("cd_idsap", deviceId);
                            param = jsonCaso.toString();
                            //IMAGEN
                            if (valores[16] != null) {
                                // A non-null path [16] uploads the photo as multipart; a null one
                                // sends the data as a form.
                                url = baseUrl + "views/upload.aspx";
                                MultipartEntityBuilder myMEBCase = MultipartEntityBuilder.create();
                                myMEBCase.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                File myFCase = new File(valores[16]);
                                if (debug) {
                                    Log.i("TasaWap", myFCase.getAbsolutePath());
                                }
                                myMEBCase.addPart("file", new FileBody(myFCase));
                                myMEBCase.addTextBody("param", param, cf);
                                myMEBCase.addTextBody("stored", "SHARED.dbo.PA_MOBBI_FOTOS_CASOS", cf);
                                myMEBCase.addTextBody("token", Criptosharp.setToken(userName), cf);
                                myMEBCase.addTextBody("__VIEWSTATE", "");
                                myMEBCase.addTextBody("Subir", "Submit");
                                HttpEntity myMECase = myMEBCase.build();
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMECase);
                            } else {
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_FOTOS_CASOS"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            }
                            stored = "SHARED.dbo.PA_MOBBI_FOTOS_CASOS";
                        } else if (action.contentEquals("CECS")) {
                            //Cuando se solicita agregar un nuevo CEC
                            ContentType cCECS = ContentType.create("text/plain", "UTF-8");
                            // Comment, CEC name, zone, sector and element go quoted, the file name
                            // only when present, plus the user name.
                            JSONObject jsonCECS = new JSONObject();
                            jsonCECS.put("id_caso", valores[0]);
                            jsonCECS.put("id_elemento", valores[1]);
                            jsonCECS.put("tx_comentario", "'" + valores[2].trim() + "'");
                            jsonCECS.put("tx_nombre_cec", "'" + valores[3] + "'");
                            jsonCECS.put("tx_zona_cec", "'" + valores[4] + "'");
                            jsonCECS.put("tx_sector_cec", "'" + valores[5] + "'");
                            jsonCECS.put("tx_elemento_cec", "'" + valores[6] + "'");
                            //Evita pasar NULO o VACIO
                            if (valores[7] != null && !valores[7].isEmpty()) {
                                jsonCECS.put("tx_nombre_archivo", "'" + valores[7].trim() + "'");
                            }
                            jsonCECS.put("usuario", userName);
                            param = jsonCECS.toString();
                            //IMAGEN
                            if (valores[8] != null) {
                                url = baseUrl + "views/upload.aspx";
                                MultipartEntityBuilder myMEBCECS = MultipartEntityBuilder.create();
                                myMEBCECS.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                File myFCECS = new File(valores[8]);
                                if (debug) {
                                    Log.i("TasaWap", myFCECS.getAbsolutePath());
                                }
                                myMEBCECS.addPart("file", new FileBody(myFCECS));
                                myMEBCECS.addTextBody("param", param, cCECS);
                                myMEBCECS.addTextBody("stored", "SHARED.dbo.PA_MOBBI_CECS_UPLOAD", cCECS);
                                myMEBCECS.addTextBody("token", Criptosharp.setToken(userName), cCECS);
                                myMEBCECS.addTextBody("__VIEWSTATE", "");
                                myMEBCECS.addTextBody("Subir", "Submit");
                                HttpEntity myMECECS = myMEBCECS.build();
                                HttpPost httppost = new HttpPost(url);
                                request = httppost;
                                httppost.setEntity(myMECECS);
                            } else {
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_CECS_UPLOAD"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            }
                            stored = "SHARED.dbo.PA_MOBBI_CECS_UPLOAD";
                        } else if (action.contentEquals("VALIDA_CASOS")) {
                            // One quoted case id per request.
                            JSONObject jsonCasoValidado = new JSONObject();
                            jsonCasoValidado.put("id_caso", "'" + valores[0].trim() + "'");
                            url = baseUrl + "views/home.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            param = jsonCasoValidado.toString();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_FOTOS_CASOS_VALIDAR"));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "SHARED.dbo.PA_MOBBI_FOTOS_CASOS_VALIDAR";
                        } else if (action.contentEquals("Relevamiento")) {
                            // cd_foto is the incidencia id and cd_id the row id, both sent
                            // unquoted.
                            JSONObject relevamientoObject = new JSONObject();
                            relevamientoObject.put("cd_actuacion", "'" + valores[0].trim() + "'");
                            relevamientoObject.put("tx_elemento", "'" + valores[1].trim() + "'");
                            relevamientoObject.put("tx_estado", "'" + valores[2].trim() + "'");
                            relevamientoObject.put("cd_foto", valores[3]);
                            relevamientoObject.put("cd_id", valores[4]);
                            relevamientoObject.put("cd_idsap", deviceId);
                            url = baseUrl + "views/home.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            param = relevamientoObject.toString();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_RELEVAMIENTO"));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "SHARED.dbo.PA_MOBBI_RELEVAMIENTO";
                        } else if (!action.contentEquals("tarjeta_abonado") && !action.contentEquals("tarjeta_abonado_multiple")) {
                            if (!action.contentEquals("geocodificar") && !action.contentEquals("geocodificar_dinamico")) {
                                if (action.contentEquals("geo_error")) {
                                    JSONObject jsonGeo = new JSONObject();
                                    // Underscores in province and locality become spaces, and all
                                    // text is trimmed and quoted.
                                    jsonGeo.put("tx_provincia", "'" + valores[0].replace("_", " ").trim() + "'");
                                    jsonGeo.put("tx_localidad", "'" + valores[1].replace("_", " ").trim() + "'");
                                    jsonGeo.put("tx_calle", "'" + valores[2].trim() + "'");
                                    jsonGeo.put("nu_altura", valores[3]);
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = jsonGeo.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored",
                                            "SHARED.dbo.PA_MOBBI_REPORTE_GEOCODIFICACION"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_REPORTE_GEOCODIFICACION";
                                } else if (action.contentEquals("barrios")) {
                                    JSONObject jsonBarrios = new JSONObject();
                                    jsonBarrios.put("tx_nombre_barrio", "'" + valores[0].replace("-", " ").trim() + "'");
                                    jsonBarrios.put("cd_idsap", valores[1]);
                                    jsonBarrios.put("tx_tipo", "'" + valores[2].trim() + "'");
                                    jsonBarrios.put("nu_numeracion", valores[3].trim());
                                    jsonBarrios.put("tx_localidad", "'" + valores[4] + "'");
                                    jsonBarrios.put("nu_latitud", valores[5]);
                                    jsonBarrios.put("nu_longitud", valores[6]);
                                    jsonBarrios.put("id", valores[7]);
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_BARRIO"));
                                    nameValuePairs.add(new BasicNameValuePair("param", ""));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    param = "";
                                } else if (action.contentEquals("crash_report")) {
                                    // Crash report values: report kind, idsap, app version,
                                    // Android version, build and stack trace. The stack trace goes
                                    // into the JSON quoted, as is.
                                    JSONObject jsonReporte = new JSONObject();
                                    //REPORTE: UNDER CONSTRUCTION, REPORTE, REPORTE GRAVE
                                    jsonReporte.put("reporte", "'" + valores[0] + "'");
                                    jsonReporte.put("idsap", valores[1]);
                                    jsonReporte.put("version_mobbi", "'" + valores[2].trim() + "'");
                                    jsonReporte.put("version_android", "'" + valores[3] + "'");
                                    jsonReporte.put("build", "'" + valores[4] + "'");
                                    jsonReporte.put("stack_trace", "'" + valores[5] + "'");
                                    url = baseUrl + "views/home.aspx";
                                    param = jsonReporte.toString();
                                    if (debug) {
                                        Log.i("TasaWap",
                                                "URL:" + url
                                                + " - Stored:REPORTES.dbo.PA_MOBBI_AGREGA_REPORTE - Parametros: " + param);
                                    }
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "REPORTES.dbo.PA_MOBBI_AGREGA_REPORTE"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "REPORTES.dbo.PA_MOBBI_AGREGA_REPORTE";
                                } else if (action.contentEquals("geo")) {
                                    JSONObject jsonGeo = new JSONObject();
                                    // Single quotes inside the address and the street are doubled
                                    // before quoting, so "A'B" becomes "'A''B'". A null street or
                                    // number removes its key, because org.json drops keys put with
                                    // null.
                                    jsonGeo.put("tx_domicilio", "'" + valores[0].replace("'", "''").trim() + "'");
                                    jsonGeo.put("tx_localidad", valores[1]);
                                    jsonGeo.put("tx_provincia", "'" + valores[2].trim() + "'");
                                    jsonGeo.put("num_latitud", valores[3]);
                                    jsonGeo.put("num_longitud", valores[4]);
                                    jsonGeo.put("cd_fuente", valores[5]);
                                    jsonGeo.put("nu_id", valores[6]);
                                    jsonGeo.put("tx_calle", valores[7] == null ? null : "'" + valores[7].replace("'", "''").trim() + "'");
                                    jsonGeo.put("nu_numeracion", valores[8]);
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = jsonGeo.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_GEOLOCALIZACION"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_GEOLOCALIZACION";
                                } else if (action.contentEquals("SubirFoto")) {
                                    //Obtenemos las preferencias
                                    SharedPreferences infoPicturesSP = context.getSharedPreferences("incidencia",
                                            Context.MODE_PRIVATE);
                                    // Same "incidencia" source as InfoPic, but with num_* field
                                    // names, a fixed upload folder, tx_elemento and tx_accion. The
                                    // text parts use the builder's default content type.
                                    JSONObject picturesFT = new JSONObject();
                                    picturesFT.put("num_latitud", infoPicturesSP.getString("num_latitud", ""));
                                    picturesFT.put("num_longitud", infoPicturesSP.getString("num_longitud", ""));
                                    picturesFT.put("num_azimuth", infoPicturesSP.getString("num_azimuth", ""));
                                    picturesFT.put("tx_nombre_archivo",
                                            "'" + infoPicturesSP.getString("tx_nombre_archivo", "") + "'");
                                    picturesFT.put("num_inclinacion", infoPicturesSP.getString("num_inclinacion", ""));
                                    picturesFT.put("cd_idsap", deviceId);
                                    picturesFT.put("tx_comentario",
                                            "'" + infoPicturesSP.getString("tx_comentario", "") + "'");
                                    picturesFT.put("cd_id_ot", "'" + infoPicturesSP.getString("cd_id_ot", "") + "'");
                                    picturesFT.put("num_precision", infoPicturesSP.getString("num_precision", ""));
                                    picturesFT.put("tx_uri_carpeta", "'\\\\files.example\\android\\uploads'");
                                    picturesFT.put("tx_elemento", infoPicturesSP.getString("tx_elemento", ""));
                                    picturesFT.put("tx_accion", infoPicturesSP.getString("tx_accion", ""));
                                    param = picturesFT.toString();
                                    MultipartEntityBuilder myMBuilder = MultipartEntityBuilder.create();
                                    myMBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                    File fileToUpload = new File(infoPicturesSP.getString("tx_path_completo", ""));
                                    myMBuilder.addPart("file", new FileBody(fileToUpload));
                                    myMBuilder.addTextBody("param", param);
                                    myMBuilder.addTextBody("stored", "SHARED.dbo.PA_MOBBI_FOTOS");
                                    myMBuilder.addTextBody("token", Criptosharp.setToken(userName));
                                    myMBuilder.addTextBody("__VIEWSTATE", "");
                                    myMBuilder.addTextBody("Subir", "Submit");
                                    HttpEntity httpMEntity = myMBuilder.build();
                                    url = baseUrl + "views/upload.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    httppost.setEntity(httpMEntity);
                                    stored = "SHARED.dbo.PA_MOBBI_FOTOS";
                                } else if (action.contentEquals("bajarDocumento")) {
                                    SharedPreferences prefe = context.getSharedPreferences("Documentos",
                                            Context.MODE_PRIVATE);
                                    // tx_path_documentos loses its host prefix, leaving a folder
                                    // path. fileName is set here for downloadFile and
                                    // onPostExecute.
                                    String path = prefe.getString("tx_path_documentos", "\\android\\docs\\")
                                            .replace("\\\\files.example", "");
                                    String doctoName = prefe.getString("nombre_documento", "");
                                    fileName = doctoName;
                                    url = baseUrl + "views/download.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("carpeta", path));
                                    nameValuePairs.add(new BasicNameValuePair("archivo", doctoName));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = path;
                                    param = doctoName;
                                } else if (action.contentEquals("CRED_DOWNLOAD")) {
                                    // The backup name is the idsap plus .zip, so 42 gives
                                    // "42.zip"; downloadFile still saves it as temp/backup.db.
                                    String credencialesBackup = prefs.getInt("cd_idsap", 0) + ".zip";
                                    fileName = credencialesBackup;
                                    url = baseUrl + "views/download.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("carpeta", "\\uploads\\credenciales\\"));
                                    nameValuePairs.add(new BasicNameValuePair("archivo", credencialesBackup));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "\\uploads\\credenciales\\";
                                    param = credencialesBackup;
                                } else if (action.contentEquals("bajarFoto")) {
                                    // valores[0] is the file name, e.g. "<number>.jpg", fetched
                                    // from the low-resolution selfie folder; convertToUTF8
                                    // prepares it for the form encoding.
                                    String lowPictureSelfie = valores[0];
                                    fileName = lowPictureSelfie;
                                    url = baseUrl + "views/download.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    request = httppost;
                                    //Encargado de convertir caracteres especiales
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("carpeta", "\\android\\selfie_low\\"));
                                    nameValuePairs.add(new BasicNameValuePair("archivo", convertToUTF8(lowPictureSelfie)));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "\\android\\selfie_low\\";
                                    param = lowPictureSelfie;
                                } else if (action.contentEquals("envioquiz")) {
                                    // idsap, question, answer and envio id go unquoted; only the
                                    // answer date is quoted.
                                    JSONObject quizJSONObject = new JSONObject();
                                    quizJSONObject.put("cd_idsap", valores[0]);
                                    quizJSONObject.put("cd_pregunta", valores[1]);
                                    quizJSONObject.put("cd_respuesta", valores[2]);
                                    quizJSONObject.put("fc_respuesta", "'" + valores[3] + "'");
                                    quizJSONObject.put("id_envio", valores[4]);
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = quizJSONObject.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_UENC_POR_EMPLEADO"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_UENC_POR_EMPLEADO";
                                } else if (action.contentEquals("envio_registro_docs")) {
                                    // Every dash in the timestamp is removed, so a yyyy-MM-dd
                                    // prefix becomes yyyyMMdd.
                                    JSONObject docsJSONObject = new JSONObject();
                                    docsJSONObject.put("cd_idsap", deviceId);
                                    docsJSONObject.put("tx_archivo", "'" + valores[0] + "'");
                                    docsJSONObject.put("ts_fecha", "'" + valores[1].replace("-", "") + "'");
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = docsJSONObject.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_DOCS_REGISTRO"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_DOCS_REGISTRO";
                                } else if (action.contentEquals("ENVIO_NFC")) {
                                    // An empty CTO street becomes "SIN DATOS", and empty CTO, drop
                                    // or distance numbers become "-1".
                                    JSONObject nfcJSONObject = new JSONObject();
                                    nfcJSONObject.put("idsap", valores[0]);
                                    nfcJSONObject.put("cd_cto", "'" + valores[1] + "'");
                                    nfcJSONObject.put("tx_cto_calle", "'" + (valores[2].isEmpty() ? "SIN DATOS" : valores[2]) + "'");
                                    nfcJSONObject.put("nu_cto_numeracion", valores[3].isEmpty() ? "-1" : valores[3]);
                                    nfcJSONObject.put("tx_ani", valores[4]);
                                    nfcJSONObject.put("tx_drop_calle", "'" + valores[5] + "'");
                                    nfcJSONObject.put("nu_drop_numeracion", valores[6] != null && !valores[6].isEmpty() ? valores[6] : "-1");
                                    nfcJSONObject.put("nu_drop", valores[7]);
                                    nfcJSONObject.put("nu_drop_distancia", valores[8] != null && !valores[8].isEmpty() ? valores[8] : "-1");
                                    url = baseUrl + "views/home.aspx";
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    param = nfcJSONObject.toString();
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_NFC_CTO"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_MOBBI_NFC_CTO";
                                } else if (action.contentEquals("respuestas")) {
                                    param = new JSONObject().put("pregunta", valores[0]).toString();
                                    url = baseUrl + "views/home.aspx";
                                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                    nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_UENC_RESPUESTAS"));
                                    nameValuePairs.add(new BasicNameValuePair("param", param));
                                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                    if (debug) {
                                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                    }
                                    logFile.appendLog(nameValuePairs.toString());
                                    HttpPost httppost = new HttpPost(url);
                                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                    request = httppost;
                                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    stored = "SHARED.dbo.PA_UENC_RESPUESTAS";
                                } else {
                                    // Any other action gets no request, and buildRequest returns
                                    // null.
                                    param = "";
                                }
                            } else {
                                // Nine values: province, locality, then street and height for
                                // element, box and cabinet, and the row id sent as cd_actuacion.
                                JSONObject jsonGeo = new JSONObject();
                                jsonGeo.put("tx_provincia", "'" + valores[0].trim() + "'");
                                jsonGeo.put("tx_localidad", "'" + valores[1].trim() + "'");
                                jsonGeo.put("tx_calle_elemento", valores[2].trim());
                                jsonGeo.put("nu_altura_elemento", valores[3]);
                                jsonGeo.put("tx_calle_caja", valores[4].trim());
                                jsonGeo.put("nu_altura_caja", valores[5]);
                                jsonGeo.put("tx_calle_armario", valores[6].trim());
                                jsonGeo.put("nu_altura_armario", valores[7]);
                                jsonGeo.put("cd_actuacion", valores[8]);
                                url = baseUrl + "views/home.aspx";
                                HttpPost httppost = new HttpPost(url);
                                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                                request = httppost;
                                param = jsonGeo.toString();
                                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                                nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_GEOCODIFICACION"));
                                nameValuePairs.add(new BasicNameValuePair("param", param));
                                nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                                nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                                nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                                if (debug) {
                                    Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                                }
                                logFile.appendLog(nameValuePairs.toString());
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                stored = "SHARED.dbo.PA_MOBBI_GEOCODIFICACION";
                            }
                        } else {
                            // Each of the three number parts is trimmed and quoted.
                            JSONObject jsonTarjetaAbonado = new JSONObject();
                            jsonTarjetaAbonado.put("interurbano", "'" + valores[0].trim() + "'");
                            jsonTarjetaAbonado.put("urbano", "'" + valores[1].trim() + "'");
                            jsonTarjetaAbonado.put("linea", "'" + valores[2].trim() + "'");
                            url = baseUrl + "views/home.aspx";
                            HttpPost httppost = new HttpPost(url);
                            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            request = httppost;
                            param = jsonTarjetaAbonado.toString();
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            nameValuePairs.add(new BasicNameValuePair("stored", "SHARED.dbo.PA_MOBBI_TARJETA_DE_ABONADO"));
                            nameValuePairs.add(new BasicNameValuePair("param", param));
                            nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                            nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                            nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                            if (debug) {
                                Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                            }
                            logFile.appendLog(nameValuePairs.toString());
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            stored = "SHARED.dbo.PA_MOBBI_TARJETA_DE_ABONADO";
                        }
                    } else {
                        // IncentivoI picks the individual procedure and IncentivoG the group one.
                        // Year and month come from the "Incentivo" file, or from today with the
                        // zero-based month.
                        Calendar hoy = Calendar.getInstance();
                        List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                        SharedPreferences prefIncentivos = context.getSharedPreferences("Incentivo", Context.MODE_PRIVATE);
                        JSONObject contJSonObject = new JSONObject();
                        contJSonObject.put("idsap", deviceId);
                        contJSonObject.put("year", String.valueOf(prefIncentivos.getInt("cd_year", hoy.get(Calendar.YEAR))));
                        contJSonObject.put("month", String.valueOf(prefIncentivos.getInt("cd_month", hoy.get(Calendar.MONTH))));
                        param = contJSonObject.toString();
                        url = baseUrl + "views/home.aspx";
                        if (action.contentEquals("IncentivoI")) {
                            nameValuePairs.add(new BasicNameValuePair("stored",
                                    "INCENTIVO.dbo.PA_MOBBI_INCENTIVO_PERSONAL_INDIVIDUAL"));
                            stored = "INCENTIVO.dbo.PA_MOBBI_INCENTIVO_PERSONAL_INDIVIDUAL";
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("stored",
                                    "INCENTIVO.dbo.PA_MOBBI_INCENTIVO_PERSONAL_GRUPAL"));
                            stored = "INCENTIVO.dbo.PA_MOBBI_INCENTIVO_PERSONAL_GRUPAL";
                        }
                        nameValuePairs.add(new BasicNameValuePair("param", param));
                        nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                        nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                        nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                        if (debug) {
                            Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                        }
                        logFile.appendLog(nameValuePairs.toString());
                        HttpPost httppost = new HttpPost(url);
                        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        request = httppost;
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    }
                } else {
                    //funcionalidades standard, una sola manera de armar la peticion
                    param = new JSONObject().put("idsap", deviceId).toString();
                    // Standard actions send only idsap. mensajes, actuaciones and documentos also
                    // stamp their refresh_*_ts key, the value doInBackground's gates compare.
                    if (action.contentEquals("mensajes")) {
                        //Actualizo timestamp del último refresco de mensajes
                        prefsEditor.putLong("refresh_mensajes_ts", Calendar.getInstance().getTimeInMillis());
                        prefsEditor.apply();
                        stored = "SHARED.dbo.PA_MOBBI_TWEETS";
                    } else if (action.contentEquals("quiz")) {
                        prefsEditor.putLong("refresh_encuestas_ts", Calendar.getInstance().getTimeInMillis());
                        prefsEditor.apply();
                        stored = "SHARED.dbo.PA_MOBBI_UENC_PREGUNTAS";
                    } else if (action.contentEquals("actuaciones")) {
                        //Actualizo timestamp del último refresco de actuaciones
                        prefsEditor.putLong("refresh_actuaciones_ts", Calendar.getInstance().getTimeInMillis());
                        prefsEditor.apply();
                        stored = "PRODUCCION.dbo.PA_MOBBI_ACTUACIONES_POR_TECNICO_V2";
                    } else if (action.contentEquals("estado_refresh")) {
                        stored = "SHARED.dbo.PA_MOBBI_REFRESCO_ESTADO_ACTIVIDADES";
                    } else if (action.contentEquals("CONTACTOS")) {
                        stored = "SHARED.dbo.PA_MOBBI_CONTACTOS";
                    } else if (action.contentEquals("documentos")) {
                        //Actualizo timestamp del último refresco de documentos
                        prefsEditor.putLong("refresh_documentos_ts", Calendar.getInstance().getTimeInMillis());
                        prefsEditor.apply();
                        stored = "SHARED.dbo.PA_MOBBI_DOCS_DOCUMENTOS";
                    }
                    url = baseUrl + "views/home.aspx";
                    List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                    nameValuePairs.add(new BasicNameValuePair("stored", stored));
                    nameValuePairs.add(new BasicNameValuePair("param", param));
                    nameValuePairs.add(new BasicNameValuePair("token", Criptosharp.setToken(userName)));
                    nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));
                    nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
                    if (debug) {
                        Log.i("TasaWap", "nameValuePairs: " + nameValuePairs);
                    }
                    logFile.appendLog(nameValuePairs.toString());
                    HttpPost httppost = new HttpPost(url);
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    request = httppost;
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                }
                // url, stored and param describe every request in the log; downloads log the
                // folder as stored and the file name as param.
                if (debug) {
                    Log.i("TasaWap", "URL:" + url + " - Stored:" + stored + " - Parametros: " + param);
                }
                logFile.appendLog("URL:" + url + " - Stored:" + stored + " - Parametros: " + param);
            } catch (Throwable thrown) {
                // rethrow lets checked exceptions from JSON, form encoding and date parsing leave
                // this method without a throws clause; doInBackground's catch clauses then sort
                // them.
                throw rethrow(thrown);
            }
            return request;
        }

		/**
		 * Turns a reply into a result code for the current action. Downloads are streamed to
		 * files, nearby and certification queries are stored or published raw, and test actions
		 * hand the body to ActualizarDB. Everything else is parsed as JSON with result, items,
		 * detalle and codigo, and the items go to ActualizarDB.actualiza under the action name.
		 * params carries extra values some actions need.
		 */
		private String processResponse(HttpResponse response, String... params) throws Exception {
			String codigo = action;

			String resultado = NOK;

			// analizar respuesta entrante de servidor
			JSONObject respuesta = null;
			JSONArray datos = null;
			String resultadostring = "";
			String descrip = "";
			String coderror = "";
			String jsonText;

			if (response != null) {

				StatusLine statusResponse = response.getStatusLine();

				if (debug)
					Log.i(TAG, statusResponse.getReasonPhrase() + "\n" + response);
				logFile.appendLog(statusResponse.getReasonPhrase() + "\n" + response);

				if (statusResponse.getStatusCode() == 200) {

					if (codigo.contentEquals("actualizar")) {

						// The download handlers write the file and report "ok"; onPostExecute then
						// checks or opens it.
						downloadFile(response, codigo);
						resultado = OK;

					} else if (codigo.contentEquals("bajarDocumento")) {

						downloadFile(response, codigo);
						resultado = OK;

					} else if (codigo.contentEquals(CRED_DOWNLOAD)) {

						downloadFile(response, codigo);
						resultado = OK;

					} else if (codigo.contentEquals("bajarFoto")) {

						// Only a photo that replaced a different, existing image is recorded, as a
						// one-entry array with the document number under idsap. A first download
						// is saved but not recorded.
						if (downloadPhoto(response, params[0])) {

							JSONArray fotos = new JSONArray();
							JSONObject foto = new JSONObject();
							foto.put("idsap", params[0]);
							fotos.put(foto);

							new ActualizarDB(fotos, context).actualiza(codigo);
						}

						resultado = OK;

					} else if (codigo.contentEquals("bajarLibreria")) {

						downloadFile(response, codigo);
						resultado = OK;

					} else if (codigo.contentEquals(CAJAS_CERCA)) {

						// The whole body is buffered in memory and decoded as UTF-8.
						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						// Stored under "cajas_cerca" for the cajas_datos and armarios actions, and
						// published for the map screen.
						prefsEditor.putString("cajas_cerca", jsonText);
						prefsEditor.apply();
						publishProgress("cajas_cerca", jsonText);

						resultado = OK;

					} else if (codigo.contentEquals(ONT_CERCA)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						// Stored under "set_fibra_cerca", not under the action name.
						prefsEditor.putString("set_fibra_cerca", jsonText);
						prefsEditor.apply();
						publishProgress(ONT_CERCA, jsonText);

						resultado = OK;

					} else if (codigo.contentEquals(CTO_CERTIFICA)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						publishProgress("cto_certifica", jsonText);

						// Here the JSON text itself is the result, which cto_certifica in
						// doInBackground parses.
						resultado = jsonText;

					} else if (codigo.contentEquals(CRED_INFO)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						publishProgress(CRED_INFO, jsonText);

						resultado = OK;

					} else if (codigo.contentEquals(SUPERVISIONES)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						publishProgress(SUPERVISIONES, jsonText);

						resultado = OK;

					} else {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						if (codigo.contentEquals("prueba_pdla")) {
							respuesta = new JSONObject(jsonText);
							// For these test actions ActualizarDB decides the result string
							// itself.
							resultado = new ActualizarDB(null, context).actualizarPDLA(respuesta, jsonText);

						} else if (codigo.contentEquals("STOCK")) {
							respuesta = new JSONObject(jsonText);
							resultado = new ActualizarDB(null, context).actualizarStock(respuesta);

						} else if (codigo.contentEquals("PRUEBA_ONT")) {
							respuesta = new JSONObject(jsonText);
							resultado = new ActualizarDB(null, context).actualizarOntPrueba(respuesta, jsonText);

						} else if (codigo.contentEquals("ASSIA_OPTIMIZA_DO")) {
							resultado = new ActualizarDB(null, context).actualizarAssiaOptimizaDo(jsonText);

						} else if (codigo.contentEquals("ASSIA_OPTIMIZA_CHECK")) {
							resultado = new ActualizarDB(null, context).actualizarAssiaOptimizaCheck(jsonText);

						} else if (codigo.contentEquals("DATOSRED")) {
							// params[0] is the caller's tag, "tarjeta_abonado" for both single and
							// multiple lookups.
							resultado = new ActualizarDB(context).actualizarDatosRed(jsonText, params[0]);

						} else if (codigo.contentEquals("ONT_ADD")) {

							// These three publish the raw body and call actualiza with datos still
							// null.
							publishProgress(jsonText);
							new ActualizarDB(datos, context).actualiza(codigo);
							resultado = OK;

						} else if (codigo.contentEquals("stock_historial")) {

							publishProgress(jsonText);
							new ActualizarDB(datos, context).actualiza(codigo);
							resultado = OK;

						} else if (codigo.contentEquals("ONT_VER")) {

							publishProgress(jsonText);
							new ActualizarDB(datos, context).actualiza(codigo);
							resultado = OK;

						} else {

							// A body that is not JSON, or that lacks "result", throws
							// JSONException here, and the run ends with a miError text.
							respuesta = new JSONObject(jsonText);

							resultadostring = respuesta.getString("result");

							if (respuesta.has("detalle"))
								descrip = respuesta.getString("detalle");

							if (respuesta.has("codigo"))
								coderror = respuesta.getString("codigo");

							// items arrives as a string holding a JSON array, so it is parsed a
							// second time.
							if (resultadostring.contentEquals("SUCCESS"))

								datos = new JSONArray(respuesta.getString("items"));
							else if (resultadostring.contains("401")) {

								// The clock test comes first: a ts_server more than 3 minutes off
								// returns SERVERDATE. After that, disabled or locked-out codes
								// give BLOQUEADO, and anything else gives Unauthorized.
								if (respuesta.has("ts_server") && fechaDesfasada(respuesta.getString("ts_server")))
									return SERVERDATE;

								if (coderror.contentEquals("ACCOUNT_DISABLED") || coderror.contentEquals("ACCOUNT_LOCKED_OUT"))
									return resultado = BLOQUEADO;
								else
									return Un;
							}

							// Reached for SUCCESS and for any other result without 401. In the
							// latter case datos is null and the result is still "ok".
							new ActualizarDB(datos, context).actualiza(codigo);

							// cajas_dobles republishes the execute arguments, and onProgressUpdate
							// reads [1] to [3] from them.
							if (codigo.contentEquals("cajas_dobles")) { // actualizar progreso

								if (debug)
									Log.i(TAG, data[1] + " " + data[2] + " " + data[3]);
								publishProgress(data);

							} else if (codigo.contentEquals("actuaciones")) {

								publishProgress("actuaciones");

							} else if (codigo.contentEquals("mensajes")) {

								publishProgress("mensajes");

							} else if (codigo.contentEquals("documentos")) {

								publishProgress("documentos");

							} else if (codigo.contentEquals("historial")) {

								publishProgress(jsonText);

							} else if (codigo.contentEquals("HORAS_EXTRAS")) {

								publishProgress(jsonText);

							} else if (codigo.contentEquals("GET_NOTAS")) {

								publishProgress(jsonText);

							} else if (codigo.contentEquals("lineas_caja")) {

								publishProgress(jsonText);

							} else if (codigo.contentEquals("quiz")) {

								publishProgress("quiz");

							} else if (codigo.contentEquals(GEOCODIFICAR)) {

								// Also hands over the element code and priority passed in by
								// doInBackground.
								publishProgress(GEOCODIFICAR, respuesta.getString("items"), params[0], params[1]);

							}

							resultado = OK;

						}

					}

				} else if (statusResponse.getStatusCode() == 401) {

					// HTTP 401 never checks ts_server. A JSON body with disabled or locked codes
					// gives BLOQUEADO; any other body, JSON or not, gives Unauthorized.
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					outstream.close();

					jsonText = new String(outstream.toByteArray(), "UTF-8");

					if (debug)
						Log.i(TAG, jsonText);
					logFile.appendLog(jsonText);

					try {

						resultado = Un;

						respuesta = new JSONObject(jsonText);

						resultadostring = respuesta.getString("result");

						if (respuesta.has("detalle"))
							descrip = respuesta.getString("detalle");

						if (respuesta.has("codigo"))
							coderror = respuesta.getString("codigo");

						if (resultadostring.contentEquals("SUCCESS"))
							datos = new JSONArray(respuesta.getString("items"));
						else if (resultadostring.contains("401")) {

							if (coderror.contentEquals("ACCOUNT_DISABLED") || coderror.contentEquals("ACCOUNT_LOCKED_OUT"))
								return BLOQUEADO;
							else
								return Un;

						}

					} catch (JSONException e) {

						if (debug)
							Log.e(TAG, jsonText + "\n" + e.getMessage());

						resultado = Un;
					}

				} else if (statusResponse.getStatusCode() == 500) {

					// The body is read only for the log; the result is "errorinterno" whatever it
					// holds.
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					outstream.close();

					jsonText = new String(outstream.toByteArray(), "UTF-8");

					if (debug)
						Log.i(TAG, jsonText);
					logFile.appendLog(jsonText);

					resultado = E_INTERNO;

				} else {

					if (debug)
						Log.e(TAG, statusResponse.toString());
					logFile.appendLog(statusResponse.toString());

					if (debug)
						Log.e(TAG, statusResponse.getReasonPhrase());

					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					outstream.close();

					jsonText = new String(outstream.toByteArray(), "UTF-8");
					if (debug)
						Log.e(TAG, jsonText);
					logFile.appendLog(jsonText);

					resultado = NOK;
				}

			} else {

				if (debug)
					Log.e(TAG, "RESPUESTA NULL");
				logFile.appendLog("RESPUESTA NULL");

				// With no response at all the result is "nok", which several loops only log.
				resultado = NOK;
			}

			return resultado;
		}

		/**
		 * Streams a download body to a fixed path for each action while posting a progress
		 * notification and polling "refresh" so the copy can be cancelled. actualizar writes the
		 * versioned apk, bajarDocumento writes fileName under Documentos, bajarLibreria writes
		 * androidgsm.apk, and CRED_DOWNLOAD writes temp/backup.db, all in the app's folder on
		 * external storage.
		 */
		private void downloadFile(HttpResponse response, String codigo) throws Exception {

			// downloading apk file file code
			String pathTofile = "";

			// Acquires the task's wake lock for the copy; the release loops at the end of the run
			// drop it.
			wakeLock.acquire();

			Date current = new Date();

			int MAX_INICIAL;

			Intent notificationIntent;
			String descr = "";
			int nota = 0;
			String titulo ="";
			Bitmap icon = null;

			File path = Environment.getExternalStorageDirectory();

			File f = new File(path.getAbsolutePath() + "/Mobbi/");

			if (codigo.contentEquals("actualizar")) {

				SharedPreferences p = context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
				f = new File(path.getAbsolutePath() + "/Mobbi/Actualizacion/");
				pathTofile = f.getAbsolutePath() + "/mobi_" + p.getString("tx_version", "") + ".apk";
				nota = 101;
				titulo = "Actualizando mobbi";
				descr = "Descargando actualización";
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

			} else if (codigo.contentEquals("bajarDocumento")) {

				f = new File(path.getAbsolutePath() + "/Mobbi/Documentos/");

				pathTofile = f.getAbsolutePath() + "/" + fileName;

				// Rejects a document name whose canonical path falls outside the Documentos
				// folder, such as one starting with "../", by throwing IOException before anything
				// is written.
				if (!new File(pathTofile).getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator))
					throw new IOException("Nombre de documento no válido: " + fileName);

				nota = 103;
				titulo ="Descargando documento";
				descr = fileName;
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_documents);

			} else if (codigo.contentEquals("bajarLibreria")) {

				f = new File(path.getAbsolutePath() + "/Mobbi/librerias/");

				pathTofile = f.getAbsolutePath() + "/androidgsm.apk";
				nota = 107;
				titulo ="Actualizando";
				descr = "Descargando libreria";
				icon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_dialog_map);

			} else if (codigo.contentEquals(CRED_DOWNLOAD)) {

				f = new File(path.getAbsolutePath() + "/Mobbi/temp/");
				pathTofile = f.getAbsolutePath() + "/backup.db";

				nota = 107;
				titulo ="Credenciales";
				descr = "Descargando";
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_credencial);
			}

			if (!f.exists())
				f.mkdirs();

			/** Obtenemos el tamaño del archivo a descargar */
			long downloadSize = response.getEntity().getContentLength();

			if (debug)
				Log.i(TAG, "downloadSize: " + downloadSize);
			logFile.appendLog( "downloadSize: " + downloadSize);

			/** Creamos el buffer para la lectura */
			BufferedInputStream buf = new BufferedInputStream(response.getEntity().getContent());

			if (debug)
				Log.i(TAG, "pathTofile: " + pathTofile);
			logFile.appendLog( "pathTofile: " + pathTofile);

			BufferedOutputStream baos = new BufferedOutputStream(new FileOutputStream(new File(pathTofile)));

			// Size in whole KB for the progress bar. An unknown length of -1 gives 0, and 1536000
			// bytes give 1500.
			MAX_INICIAL = (int) (downloadSize / 1024);

			// Muestra la notificacion de progreso
			notificationIntent = new Intent();

			PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

			mostrarProgreso(nota, titulo, descr, icon, MAX_INICIAL, 0, intent);

			// ////////////////////////ESCRITURA/////////////////////////////////////////////
			long tiempo = System.currentTimeMillis();
			long tiempo_anotado = 0;

			// LECTURA DEL BUFFER
			int byteread = 0;
			int bytesread = 0;
			int cont = 0;

			int umbral;

			final EstadoConexion conn = new EstadoConexion(context);

			// Progress is published every 10240 bytes on Wi-Fi and every 5120 otherwise. cont
			// resets only after passing the threshold, so each step is the threshold plus one
			// byte.
			if (conn.isWifi())
				umbral = 10240;
			else
				umbral = 5120;

			// Reads one byte per call through the buffered stream until the end of the body.
			while (((byteread = buf.read()) != -1)) {

				baos.write(byteread);
				bytesread++;
				cont++;

				if (cont > umbral) {

					cont = 0;

					tiempo = System.currentTimeMillis();
					publishProgress(codigo, String.valueOf(MAX_INICIAL), String.valueOf(bytesread / 1024), String.valueOf(nota));
				}

				// SOLO COMPRUEBA LA CANCELACION CADA MEDIO SEGUNDO
				if (tiempo - tiempo_anotado > 500) {


					if (!prefs.getBoolean("refresh", true)) {
						cancelar(); // cancela la tarea si se ha desactivado el refresco
						break;
					}

					tiempo_anotado = tiempo;
				}

			}

			buf.close();
			baos.close();

		}

		private boolean downloadPhoto(HttpResponse response, String photoName) throws Exception {

			String pathTofile = "";
			boolean retorno = true;

			File myFilesDir;
			String myfile_name = photoName + ".jpg";

			myFilesDir = context.getFilesDir();

			pathTofile = myFilesDir.getAbsolutePath() + "/" + myfile_name;

			File f = new File(pathTofile);

			Date current = new Date();
			current.setTime(f.lastModified());

			/** Objeto que maneja los flujos */
			BufferedInputStream buf = null;

			Bitmap actual;

			actual = BitmapFactory.decodeFile(pathTofile);

			/** Obtenemos el tamaño del archivo a descargar */
			long downloadSize = response.getEntity().getContentLength();

			if (debug)
				Log.i(TAG, "downloadSize: " + downloadSize);
			logFile.appendLog( "downloadSize: " + downloadSize);

			/** Creamos el buffer para la lectura */
			buf = new BufferedInputStream(response.getEntity().getContent());

			if (debug)
				Log.i(TAG, "grabando archivo: " + myfile_name);

			// Abrimos el canal de escritura
			try (FileOutputStream fos = context.openFileOutput(myfile_name, Context.MODE_PRIVATE)) {
				int byteread = 0;
				while (((byteread = buf.read()) != -1)) {
					fos.write(byteread);
				}
			}

			buf.close();

			Bitmap nueva = BitmapFactory.decodeFile(pathTofile);

			if (actual != null && !actual.sameAs(nueva)) {

				if (debug)
					Log.i(TAG, "Foto actualizable: " + myfile_name);
			} else
				retorno = false;

			return retorno;
		}
    }

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public interface OnUpdateTransaction {
		void start(String... action);

		void update(String... action);

		void finish(String... action);
	}

}
