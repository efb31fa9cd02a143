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

/**
 * Background task whose behaviour is selected by the first action string; the remaining strings
 * travel with it to the listener.
 */
public class TasaWap extends AsyncTask<String, String, String> {

	public static final String TAG = "TasaWap";
	public static MiHttpClient httpclient;

	// Global listener
	private OnUpdateTransaction listener;

	private Context context;
	SharedPreferences prefs;
	SharedPreferences pruebaPrefs;
	SharedPreferences.Editor prefsEditor;
	private String authStatus;
	private String userName;
	private String deviceId;
	private String loginPassword;
	String baseUrl;
	private String docNumber;
	String loginDate;
	private String[] actions;
	private String[] data;
	public boolean onResumeActivity = true;
	PowerManager.WakeLock wakeLock;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	DaoSqliteSt dao;

	PowerManager powerManager;
	String descripcion;

	String userPassword;

	String nombreImagen;
	boolean onMobileData = false;

	private String fileName;
	private LogToFile logFile;

	private Boolean running = false;
	private boolean cancelled = false;
	private String deviceRegId = "";
	private boolean debug = false;


	/**
	 * At least one action must be passed, because onPreExecute reads actions[0]; with a null
	 * array, actions stays unset.
	 */
	public TasaWap(Context cont, String... param) {
		context = cont;

		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Establezco el timeout de respuesta de cliente a 4 minutos
		int socketTimeout = 240000;
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

		httpclient = MiHttpClient.getInstance(cont);
		logFile = new LogToFile(cont.getFilesDir().getAbsolutePath(), TasaWap.TAG);
		SharedPreferences loginPrefs = cont.getSharedPreferences("Login", 0);
		prefs = cont.getSharedPreferences("Inicio", 0);
		pruebaPrefs = cont.getSharedPreferences("pruebaPdla", 0);
		prefsEditor = prefs.edit();
		userName = loginPrefs.getString("usuario", "");
		loginPassword = loginPrefs.getString("contrasena", "");
		authStatus = loginPrefs.getString("domain", "TASA");
		baseUrl = prefs.getString("tx_dominio", "https://webapp.example:45032/mobbiws/");
		docNumber = prefs.getString("cd_nro_doc", "1111");
		// An unset cd_idsap yields the string "0".
		deviceId = String.valueOf(prefs.getInt("cd_idsap", 0));
		loginDate = loginPrefs.getString("fechaLogin", "1970-01-01");

		notificationManager = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(cont);

		EstadoConexion estado = new EstadoConexion(cont);

		dao = new DaoSqliteSt(cont);
		dao.openw();

		DatosEquipo mDatos = new DatosEquipo(cont);
		// Single quotes are stripped from the registration id. An empty id later sends prueba_pdla
		// to the tools URL.
		deviceRegId = mDatos.tx_regid.replace("'", "");

		// Counts as mobile data only when online and not on WiFi.
		if (estado.isGaudiOnline() && !estado.isWifi()) {
			onMobileData = true;
		} else {
			onMobileData = false;
		}

		// Only this user turns on Log.i output; the log file is written for every user.
		if (userName.contentEquals("tecnicoprueba")){
			debug = true;
		}

		if (param != null) {
			this.actions = param;
		}

	}

	/**
	 * Re-reads the UTF-8 bytes as ISO-8859-1, one char per byte, so "ñ" (two bytes) becomes two
	 * chars.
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

	public void setOnEventListener(OnUpdateTransaction listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {


		if (listener != null)
			listener.start(this.actions);

		// A crash report neither raises the refresh flag nor updates refresh_general_ts.
		if (!actions[0].contentEquals("crash_report")) {
			prefsEditor.putBoolean("refresh", true);
			prefsEditor.putLong("refresh_general_ts", Calendar.getInstance().getTimeInMillis());
			prefsEditor.apply();
		}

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
		// Partial wake lock keeps the CPU running with the screen off; it is acquired only in the
		// first branch below.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "refreshidlock");

		if (debug)
			Log.i(TAG, "Thread: " + Thread.currentThread().getName());

		// Branch order matters: on the main thread every action except geo and barrios takes this
		// branch, so the later branches see only other threads.
		if (!actions[0].contentEquals("geo") && !actions[0].contentEquals("barrios") && Thread.currentThread().getName().contentEquals("main")) {
			MainActivity.setRefresh(true);
			IncentivoActivity.setRefresh(true);
			ProduccionActivity.setRefresh(true);
			TarjetaActivity.setRefresh(true);
			PruebasActivity.setRefresh(true);
			CajasDoblesActivity.setRefresh(true);
			wakeLock.acquire();

		} else if (actions[0].contentEquals("InfoPic") || (actions[0].contentEquals("SubirFoto") && Thread.currentThread().getName().contentEquals("main"))) {
			FotosListActivity.setRefresh(true);
			if (debug)
				Log.i(TAG, "Progreso indeterminado activado");

		} else if (actions[0].contentEquals("CRED_DOWNLOAD") || actions[0].contentEquals("CRED_INFO")) {
			CredencialesListFragment.setRefresh(true, actions[0]);
			if (debug)
				Log.i(TAG, "Progreso indeterminado activado");

		}else if (actions[0].contentEquals("CRED_UPLOAD")  && Thread.currentThread().getName().contentEquals("main")) {
			CredencialesListFragment.setRefresh(true, actions[0]);
			if (debug)
				Log.i(TAG, "Progreso indeterminado activado");

		}

		// Stored tarjetas are removed before a multiple-subscriber download.
		if (actions[0].contentEquals("tarjeta_abonado_multiple")) {
			dao.removeTarjetas();
		}
		else if (actions[0].contentEquals("prueba_pdla") && deviceRegId.isEmpty()) {

			baseUrl = "http://www.tools.example/tools/";

		} else if (actions[0].contentEquals("CECS")) {
			baseUrl = "http://www.tools.example/tools/";
		}

		// This local prefs reads the Login file and hides the Inicio field of the same name.
		SharedPreferences prefs = context.getSharedPreferences("Login", 0);
		descripcion = prefs.getString("usuario", "");
		userPassword = prefs.getString("contrasena", "");
		nombreImagen = prefs.getString("domain", "TASA");

		notificationManager.cancel(102);
	}


	public interface OnUpdateTransaction {
		void start(String... action);

		void update(String... action);

		void finish(String... action);
	}

}
