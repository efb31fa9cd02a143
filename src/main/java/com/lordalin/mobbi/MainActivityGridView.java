/*
 * Runs the app's home screen: a grid of module tiles and a navigation drawer, both built from
 * integer flags in the "Inicio" preferences plus unread and pending counts read from the SQLite
 * DAO. onCreate loads preferences, views, the drawer and the log file. onResume rebuilds the grid,
 * reloads login and profile state, then either sends the user to the login or privacy screen or
 * starts a background sync through syncData, refreshModules and TasaWap. Many fields are static so
 * that setRefresh, buildMenuItems and actualizarLista can run without an instance, and they only
 * work once onCreate and onCreateOptionsMenu have filled those fields. The options menu covers
 * sync, update download, password renewal, log export by email, theme choice and a speed test run
 * by the nested SpeedTestTask.
 */
package com.lordalin.mobbi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.lordalin.common.ActividadesMain;
import com.lordalin.common.EncriptaArchivos;
import com.lordalin.common.GPSTracker;
import com.lordalin.common.ImageHelper;
import com.lordalin.common.LogToFile;
import com.lordalin.common.MainGrid;
import com.lordalin.common.NTLMSchemeFactory;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;
import com.lordalin.model.DatosEquipo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("Override")
public class MainActivityGridView extends BaseActivity  {

	public final static String EXTRA_MESSAGE = "message";
	/**
	 * Sender id passed to GoogleCloudMessaging.register in registerGcm.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Keys in the GCM preferences file: storeRegistrationId writes both and getRegistrationId
	 * reads them back to decide whether a stored id is still usable.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Set to this activity in onCreate and used by static code and listeners as the context for
	 * intents, toasts and dialogs; it is null until the first onCreate has run.
	 */
	private static Context appContext; 
	/**
	 * Static log file created in onCreate and flushed in onStop; other methods of this class
	 * append to it, so they must not run before onCreate.
	 */
	public static LogToFile logtofile;

	/**
	 * Names of SharedPreferences files; INICIO holds the module flags, profile data, theme and
	 * refresh state read throughout this class.
	 */
	public static final String INICIO = "Inicio";
	public static final String ACTUACIONES = "Actuaciones";
	public static final String TWEETS = "Tweets";
	public static final String DOCUMENTOS = "Documentos";
	public static final String INCENTIVOI = "IncentivoI";
	public static final String REFRESH = "refreshing";
	/**
	 * Key inside the INICIO file; onResume uses it when sapId is 0 to choose between the privacy
	 * screen and the login screen.
	 */
	public static final String PRIVACY = "PRIVACY";

	/**
	 * Read by SpeedTestTask to build NTLM credentials and loaded from the Login preferences in
	 * onResume, so a speed test started before any resume would send empty credentials.
	 */
	private static String userName;
	/**
	 * Static so setRefresh can swap its action view; it stays null until onCreateOptionsMenu runs,
	 * and until then setRefresh does nothing.
	 */
	private static MenuItem syncMenuItem;
	private String lastActuacionesDate;
	private static String password;
	private static String domain;
	private String employeeName;
	private String role;
	private static String docNumber;
	/**
	 * A value of 0 is treated by onResume as a reset device and sends the user to the login or
	 * privacy screen instead of syncing.
	 */
	private int sapId = 0;
	private String registrationId;
	private GoogleCloudMessaging gcm;
	private EstadoConexion connectionState;
	private boolean privacyAccepted = false;
	/**
	 * Shared across instances; onStop closes it, so each entry point (onCreate, buildActivityList,
	 * onResume) reopens it when it is null or closed.
	 */
	private static DaoSqliteSt dao;

	// shared preferences general
	TextView nameView;
	TextView roleView;
	File externalDir;
	File updateDir;
	Date now;
	Date lastUpdateDate;
	/**
	 * Epoch milliseconds of the last full sync (last_milis in INICIO); onResume and the sync menu
	 * action compare it with the current time.
	 */
	long lastMillis;
	/**
	 * Epoch milliseconds of the last actuaciones sync; it triggers an actuaciones-only sync after
	 * two hours.
	 */
	long lastActuacionesMillis;
	private DatosEquipo deviceData;
	GridView mainGrid;
	ImageButton avatarButton;
	/**
	 * Backs the grid; gridItemClickListener indexes it by position, so onResume assigns it and the
	 * grid adapter from the same list.
	 */
	List<ActividadesMain> activities;

	// Abre la actividad elegida en la grilla
	AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
		// Opens the tile's activity with CLEAR_TOP. The card tile gets origen=MAIN. The map tile
		// checks the GPS provider: with GPS on it is blocked only when there is no internet; with
		// GPS off it shows the GPS settings alert and, since launch stays true, still starts the
		// map.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			boolean launch = true;
			ActividadesMain main = activities.get(position);
			Intent intent = new Intent(MainActivityGridView.appContext, main.getClase());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (main.getClase() == TarjetaActivity.class) {
				intent.putExtra("origen", "MAIN");
			} else if (main.getClase() == MapasElementosActivity.class) {
				if (((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					if (!connectionState.isInternet()) {
						launch = false;
						Toast.makeText(MainActivityGridView.appContext, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
					}
				} else {
					GPSTracker.showSettingsAlert(MainActivityGridView.appContext);
				}
			}
			if (launch) {
				startActivity(intent);
			}
		}
	};

	private static MenuItem renewMenuItem;
	private MenuItem updateMenuItem;
	/**
	 * Badge counts are static so the static buildMenuItems can read them; they are refreshed from
	 * the DAO in onCreate, buildActivityList and onResume, and must be refreshed before the menu
	 * is rebuilt.
	 */
	private static int unreadTweetCount = 0;
	private static int pendingActCount = 0;
	private static int unreadDocCount = 0;
	private static int pendingQuizCount = 0;
	/**
	 * Days until the password expires (tx_dias_restantes, default 1000). Below 6 onResume shows
	 * the renewal dialog; below 11 the renew menu icon is active and the action opens the renewal
	 * screen.
	 */
	private int daysLeft;
	private Boolean updateFlag;
	private Boolean blocked;
	private TasaWap tasaWapTask;
	private int month;
	private int year;
	private static String loginDate;

	//Shared preferences almacenados
	SimpleDateFormat dateFormat;
	/**
	 * Static so the static showCancelRefreshDialog and buildMenuItems and the MenuAdapter can use
	 * them; assigned in onCreate.
	 */
	static SharedPreferences inicioPrefs;
	static SharedPreferences.Editor inicioEditor;
	static SharedPreferences loginPrefs;
	/**
	 * Static so actualizarLista can refresh the drawer from outside an instance; set in
	 * setupDrawer.
	 */
	private static ListView drawerList;
	private DrawerLayout drawerLayout;
	ActionBarDrawerToggle drawerToggle;
	private static MenuAdapter drawerAdapter;
	SharedPreferences actuacionesPrefs;
	SharedPreferences tweetsPrefs;
	SharedPreferences documentosPrefs;
	SharedPreferences incentivoPrefs;
	SharedPreferences actualizarPrefs;
	SharedPreferences pdlaPrefs;
	SharedPreferences.Editor tweetsEditor;
	SharedPreferences.Editor actuacionesEditor;
	SharedPreferences.Editor documentosEditor;

	/**
	 * Shared with MenuAdapter: the radio listener flips enabled on the entry at the clicked
	 * position directly in this list.
	 */
	static ArrayList<MenuEntry> menuItems;
	/**
	 * Row layout for the drawer adapter, chosen in onCreate from the tx_tema preference.
	 */
	static int layoutResId;

	int appUpdateState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarIcon(R.drawable.ic_launcher_center, false);
		
		// Status bar coloring needs API 21; on older versions the system default stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
		} 
		
		//---------------------
		// shared preferences generales
		//---------------------
		loginPrefs 			= getSharedPreferences("Login", Context.MODE_PRIVATE);
		pdlaPrefs 			= getSharedPreferences("pruebaPdla", Context.MODE_PRIVATE);
		inicioPrefs 		= getSharedPreferences(INICIO, Context.MODE_PRIVATE);

		actuacionesPrefs 	= getSharedPreferences(ACTUACIONES, Context.MODE_PRIVATE);
		tweetsPrefs 		= getSharedPreferences(TWEETS, Context.MODE_PRIVATE);
		documentosPrefs 	= getSharedPreferences(DOCUMENTOS, Context.MODE_PRIVATE);
		incentivoPrefs		= getSharedPreferences(INCENTIVOI, Context.MODE_PRIVATE);
		actualizarPrefs		= getSharedPreferences("actualizar", Context.MODE_PRIVATE);
		// Editors are kept in fields and reused; inicioEditor in particular is shared with the
		// cancel-refresh and theme dialogs.
		actuacionesEditor 	= actuacionesPrefs.edit();

		inicioEditor 		= inicioPrefs.edit();
		documentosEditor 	= documentosPrefs.edit();
		tweetsEditor 		= tweetsPrefs.edit();
		// When no tx_tema has been stored the default "white" picks the light row layout; only
		// "white" selects it, and any other stored value gives the dark one.
		if (inicioPrefs.getString("tx_tema", "white").contentEquals("white")) { 
			layoutResId = R.layout.list_main_white;
		} else {
			layoutResId = R.layout.list_main;
		}

		// The first grid is built here without assigning activities; onResume replaces the adapter
		// and assigns activities before any tile can be tapped.
		MainGrid grid = new MainGrid(this, buildActivityList());
		mainGrid = (GridView)findViewById(R.id.grid);

		mainGrid.setAdapter(grid);
		mainGrid.setOnItemClickListener(gridItemClickListener);
		avatarButton = (ImageButton)findViewById(R.id.btnAvatar);
		nameView = (TextView)findViewById(R.id.txtNombre);
		roleView = (TextView)findViewById(R.id.txtFuncion);

		loginDate = loginPrefs.getString("fechaLogin", "");
		employeeName = inicioPrefs.getString("tx_empleado_informal", "");
		role = inicioPrefs.getString("tx_funcion", "");
		// The DAO must be open before the counts below, and the counts must be loaded before
		// setupDrawer because buildMenuItems puts them into the drawer entries.
		if (dao == null || !dao.isDbOpen()){
			dao = new DaoSqliteSt(this);
			dao.openw();
		}
		unreadTweetCount=dao.getCantTwitsNoRead();
		unreadDocCount=dao.getCantDocsNoRead();
		pendingActCount=dao.getCantActByNow();
		pendingQuizCount=dao.getCantQuizNoAnswer();
		nameView.setText(employeeName);
		roleView.setText(role);
		// Needs employeeName and role already loaded, since the drawer header and the
		// closed-drawer title show them.
		setupDrawer();

		connectionState = new EstadoConexion(getApplicationContext());
		// Guardar errores en un archivo log.
		logtofile		= new LogToFile(getFilesDir().getAbsolutePath(),"MainActivity");
		// externalDir must be set before renombrarAMobbi and limpiarFotos, which both build paths
		// from it.
		externalDir		= Environment.getExternalStorageDirectory();// directorio sd card
		// cleanOldUpdate looks for the downloaded update APK in this directory.
		updateDir		= new File(externalDir.getAbsolutePath() + "/Mobbi/Actualizacion/") ;// directorio de actualizacion
		renombrarAMobbi();
		appContext		= this;
		Log.i("MainActivity", "VersionName: " + this.getAppVersionName(this));
		logtofile.appendLog("VersionName: ", this.getAppVersionName(this));

		//---------------------
		// seteando variable
		//---------------------
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		SharedPreferences.Editor loginEdit = loginPrefs.edit();
		loginEdit.putString("fechaLogin", loginDate);
		loginEdit.commit();

		// pdlaActuacion is reset to -1 each time the activity is created.
		SharedPreferences.Editor pdlaEdit = pdlaPrefs.edit();
		pdlaEdit.putInt("pdlaActuacion", -1);
		pdlaEdit.commit();


		//		preferencias otros
		deviceData = new DatosEquipo(this);
		Log.i("MainActivity", inicioPrefs.getString("serial", "") + " es igual a? " + deviceData.tx_serial);
		// A stored serial that differs from the device serial, including the empty default on
		// first run, logs the device data as JSON and stores the new serial; the commit below runs
		// either way.
		if (!inicioPrefs.getString("serial", "").contentEquals(deviceData.tx_serial)) {
			Gson gson = new Gson();
			logtofile.appendLog("5550100000", gson.toJson(deviceData.getObj()));
			inicioEditor.putString("serial", deviceData.tx_serial);
		} 
		inicioEditor.commit();

		//---------------------

		Log.d("MainActivity.fechaInc", "Mes: " + String.valueOf(month) + " |Año: "+ String.valueOf(year));
		// Must exist before onResume, which parses ts_ultimo_act with it.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	}

	@Override
	protected int getLayoutResource() {
		// Content layout holding the grid, avatar, name and role views and the drawer that
		// onCreate looks up.
		return R.layout.activity_main_grid;
	}

	/**
	 * Builds one tile per module whose fl_ and set_ flags are both non-zero, in a fixed order of
	 * ten modules; missing keys default to 1, so a fresh install shows all ten. Only actuaciones,
	 * mensajes, documentos and quiz carry a badge, taken from DAO counts refreshed here.
	 */
	private List<ActividadesMain> buildActivityList() {
		List<ActividadesMain> items = new ArrayList<ActividadesMain>();
		// Re-read so the flags reflect changes made elsewhere since onCreate.
		inicioPrefs = getSharedPreferences(INICIO, Context.MODE_PRIVATE);
		loginDate = loginPrefs.getString("fechaLogin", "");
		if (dao == null || !dao.isDbOpen()){
			dao = new DaoSqliteSt(this);
			dao.openw();
		}
		unreadTweetCount=dao.getCantTwitsNoRead();
		unreadDocCount=dao.getCantDocsNoRead();
		pendingActCount=dao.getCantActByNow();
		pendingQuizCount=dao.getCantQuizNoAnswer();

		// Example: fl_actuaciones=1 with set_actuaciones=0 hides the tile here, but the drawer
		// still lists the module, because buildMenuItems checks only the fl_ flag and shows set_
		// as the radio state.
		if (inicioPrefs.getInt("fl_actuaciones",1)!=0
				&& inicioPrefs.getInt("set_actuaciones", 1)!=0){
			items.add(new ActividadesMain(R.drawable.ic_actuaciones, this.getString(R.string.activity_actuaciones), pendingActCount, ActuacionesActivity.class));
		} else {
			Log.i("MainActivity", "Agregando actuaciones");
		}

		if (inicioPrefs.getInt("fl_nius",1)!=0
				&& inicioPrefs.getInt("set_mensajes", 1)!=0){
			items.add(new ActividadesMain(R.drawable.ic_twitter, this.getString(R.string.title_activity_mensajes), unreadTweetCount, MensajesActivity.class));
		}

		if (inicioPrefs.getInt("fl_documentos", 1) !=0
				&& inicioPrefs.getInt("set_documentos", 1) !=0){
			items.add(new ActividadesMain(R.drawable.ic_documents, this.getString(R.string.activity_documentos), unreadDocCount, DocumentoListActivity.class));
		}

		if (inicioPrefs.getInt("fl_incentivo", 1) !=0
				&& inicioPrefs.getInt("set_incentivo", 1) !=0){
			items.add(new ActividadesMain(R.drawable.ic_trofeo, this.getString(R.string.activity_incentivo), 0, IncentivoActivity.class));
		}

		if (inicioPrefs.getInt("fl_camara", 1) !=0
				&& inicioPrefs.getInt("set_camara", 1) !=0){
			items.add(new ActividadesMain(R.drawable.ic_camara, this.getString(R.string.activity_camara), 0, FotosListActivity.class));
		}

		if (inicioPrefs.getInt("fl_encuestas", 1) !=0
				&& inicioPrefs.getInt("set_encuestas", 1) !=0){
			items.add(new ActividadesMain(R.drawable.ic_quiz, this.getString(R.string.title_activity_quiz), pendingQuizCount, QuizActivity.class));
		}
		
		if (inicioPrefs.getInt("fl_indicadores", 1) !=0
				&& inicioPrefs.getInt("set_indicadores", 1) !=0){
			items.add(new ActividadesMain(R.drawable.ic_produccion, this.getString(R.string.activity_indicadores), 0, ProduccionActivity.class));
		}

		if (inicioPrefs.getInt("fl_tarjeta", 1) !=0
				&& inicioPrefs.getInt("set_tarjeta", 1) !=0){
			items.add(new ActividadesMain(R.drawable.ic_tarjeta_abonado, this.getString(R.string.activity_tarjeta), 0, TarjetaActivity.class));
		}

		if (inicioPrefs.getInt("fl_elementos", 1) !=0
				&& inicioPrefs.getInt("set_elementos", 1) !=0){
			items.add(new ActividadesMain(R.drawable.ic_elementos, this.getString(R.string.activity_elementos), 0, MapasElementosActivity.class));
		}

		if (inicioPrefs.getInt("fl_equipo", 1) !=0
				&& inicioPrefs.getInt("set_equipo", 1) !=0){
			items.add(new ActividadesMain(R.drawable.ic_equipo, this.getString(R.string.title_contacto_list), 0, ContactoListActivity.class));
		}
		return items;

	}

	@Override
	public void onStop(){
		// Closing here is why each resume path checks isDbOpen and reopens the DAO.
		dao.close();
		// Old images are deleted each time the screen stops, not only on exit.
		limpiarFotos();
		tasaWapTask = null;
		// Flushes buffered log entries while the activity is still valid.
		logtofile.commit();
		super.onStop();
	}

	@Override
	public void onDestroy() {  
		super.onDestroy();        
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume() {

		// The DAO may have been closed by onStop, so it is reopened before the counts and grid are
		// rebuilt.
		if (dao == null || !dao.isDbOpen()){
			dao = new DaoSqliteSt(this);
			dao.openw();
		}

		// Rebuilt on every resume so flag and count changes made on other screens appear in the
		// grid.
		activities = buildActivityList();
		mainGrid.setAdapter(new MainGrid(this, activities));
		Log.i("MainActivity", "onResume");
		Calendar cal = Calendar.getInstance();

		userName 					= loginPrefs.getString("usuario", "");
		password   					= loginPrefs.getString("contrasena", "");
		// DOMINIO is used when no domain was saved, and it ends up in the NTLM credentials of the
		// speed test.
		domain   					= loginPrefs.getString("domain", "DOMINIO");
		loginDate  					= loginPrefs.getString("fechaLogin", "");
		lastActuacionesDate 		= actuacionesPrefs.getString("ts_ultimo_act", "1970-01-01");

		employeeName 				= inicioPrefs.getString("tx_empleado_informal", "");
		docNumber 					= inicioPrefs.getString("cd_nro_doc", "");
		sapId 						= inicioPrefs.getInt("cd_idsap", 0);
		blocked						= (inicioPrefs.getInt("fl_bloqueado", 0) == 1);
		// Defaults come from Calendar, so month is zero-based when nothing is stored.
		month						= incentivoPrefs.getInt("cd_month", cal.get(Calendar.MONTH));
		year	 					= incentivoPrefs.getInt("cd_year", cal.get(Calendar.YEAR));
		appUpdateState				= inicioPrefs.getInt("actualizado", -1);
		daysLeft 					= inicioPrefs.getInt("tx_dias_restantes", 1000);
		updateFlag					= actualizarPrefs.getBoolean("actualizar", false);
		sapId 						= inicioPrefs.getInt("cd_idsap", 0);
		privacyAccepted 			= inicioPrefs.getBoolean(PRIVACY, false);
		lastActuacionesMillis		= actuacionesPrefs.getLong("last_milis", 0);
		lastMillis					= inicioPrefs.getLong("last_milis", 0);

		unreadTweetCount= dao.getCantTwitsNoRead() ;
		unreadDocCount 	= dao.getCantDocsNoRead();
		pendingActCount = dao.getCantActByNow();
		pendingQuizCount=dao.getCantQuizNoAnswer();

		// Skipped while a refresh is flagged as running, so the APK check cannot start a second
		// TasaWap on top of it.
		if(!inicioPrefs.getBoolean("refresh", false)) {
			cleanOldUpdate();
		}

		//verificar recambio de contraseña
		if (daysLeft < 6){
			// Example: daysLeft 5 shows the dialog on every resume; 6 or more shows nothing.
			showRenewPasswordDialog(inicioPrefs.getString("tx_ultimo_cambio", ""), String.valueOf(daysLeft));
		}
		
		lastActuacionesDate 		= actuacionesPrefs.getString("ts_ultimo_act", "1970-01-01");
		// Falls back to the current time if parsing fails; the 1970-01-01 default itself parses.
		lastUpdateDate = new Date();
		try {
			lastUpdateDate 			= dateFormat.parse(lastActuacionesDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now		= new Date();

		// chequeando si hubo un reseteo
		if (sapId == 0){
			Intent intent;
			if (privacyAccepted){
				intent = new Intent(MainActivityGridView.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				intent = new Intent(MainActivityGridView.this, PrivacyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		} else if (((now.getTime() - lastMillis) > AlarmManager.INTERVAL_HOUR * 2)){
			// sincronizar todo si la ultima actualizacion es de hace mas de 2 horas
			this.syncData(new String[] {"estado_refresh", "inicio", "actuaciones", "mensajes", "documentos", "quiz", "respuestas", "arbol_fotos", "quiz", "envioquiz", "envio_notas"});
		} else if (((now.getTime() - lastActuacionesMillis) > AlarmManager.INTERVAL_HOUR * 2) && (inicioPrefs.getInt("fl_actuaciones",1)==1)) {
			this.syncData(new String[] {"actuaciones"});
		}

		updateFlag					= actualizarPrefs.getBoolean("actualizar", false);
		if (dao != null && !dao.isDbOpen()){
			dao = new DaoSqliteSt(this);
			dao.openw();
		}

		// The value is epoch milliseconds despite its name.
		long currentTimeSeconds = Calendar.getInstance().getTimeInMillis();
		// INTERVAL_HOUR/12 is 300,000 ms (five minutes). Example: refresh=true with
		// refresh_general_ts three minutes ago gives 180,000 < 300,000 and keeps the spinner. A
		// missing timestamp defaults to now (difference 0) and also keeps it; a flag older than
		// five minutes turns it off.
		if (inicioPrefs.getBoolean("refresh", false)
				&& ((currentTimeSeconds - inicioPrefs.getLong("refresh_general_ts", currentTimeSeconds)) < (AlarmManager.INTERVAL_HOUR / 12))) {
			// si esta refrescando y el tiempo es menor a cinco minutos, por las dudas para que no siga queriendo refrescar
			setRefresh(true);
		} else {
			setRefresh(false);
		}

		appUpdateState				= inicioPrefs.getInt("actualizado", -1);
		Log.d("MainActivity.fl_Actua", String.valueOf(appUpdateState));

		blocked						=  inicioPrefs.getInt("fl_bloqueado", 0) == 1;

		unreadTweetCount= dao.getCantTwitsNoRead() ;
		unreadDocCount 	= dao.getCantDocsNoRead();
		pendingActCount = dao.getCantActByNow();
		pendingQuizCount=dao.getCantQuizNoAnswer();
		// Must follow the read of docNumber above, because the photo file is named after it.
		loadProfilePhoto();
		// super.onResume is called last, after all state has been reloaded.
		super.onResume();
	}

	private void loadProfilePhoto(){
		// The avatar is read from <filesDir>/<docNumber>.jpg; with no file the button keeps its
		// current image.
		String imagePath = this.getFilesDir().getAbsolutePath()
				+ "/" + docNumber + ".jpg";

		File photo = new File(imagePath);
		Bitmap bmp;
		if (photo.exists()) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int densityDensity = metrics.densityDpi ;
			// modificar medidas
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// A bounds-only decode reads the photo's width and height without loading its pixels.
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, bmOptions);
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;
			// The target box is half the screen density in both sides, and the shorter side of the
			// photo is then scaled by its aspect ratio. Example: densityDpi 320 gives 160x160; a
			// 600x800 portrait photo gives relation 0.75, so targetW=120 and targetH=160.
			int targetW 	= densityDensity / 2;
			int targetH 	= densityDensity / 2;  
			Log.i("MainActivity", "photoW: " + photoW + " photoH: " + photoH + " || targetW: " + targetW + " targetH: " + targetH);
			// Zero sizes (an undecodable file) and square photos keep the square target.
			if (photoH > 0 && photoW > 0){
				if (photoH > photoW){
					float relation = (float)photoW / (float)photoH;
					targetW = (int) ((float)targetW * relation); 
				} else if (photoH < photoW) {
					float relation = (float)photoH / (float)photoW;
					targetH = (int) ((float)targetH * relation); 
				}
			}
			Log.i("ContactoListFragment", "Scaled Hight: " + targetH + " Scaled With: " + targetW);
			// The larger target side is passed to ImageHelper as its second argument; in the
			// 600x800 example that is 160.
			int largest = (targetH > targetW) ? targetH : targetW;
			// fin modificar
			bmOptions.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(imagePath);
			// decodeFile may return null for a corrupt image, in which case the avatar is left
			// untouched.
			if (bmp != null){
				bmp = Bitmap.createScaledBitmap(bmp, targetW, targetH, true);
				bmp = ImageHelper.getRoundedCornerBitmap(bmp, largest);
				avatarButton.setImageBitmap(bmp);
			}
		}
	}

	/**
	 * Deletes the update APK named after the current version name; only a successful delete (the
	 * file existed) starts an inicio refresh, and only with internet. A blocked profile
	 * (fl_bloqueado 1) gets a long toast on every call.
	 */
	private void cleanOldUpdate() {
		blocked						=  inicioPrefs.getInt("fl_bloqueado", 0) == 1;
		updateFlag					= actualizarPrefs.getBoolean("actualizar", false);
		// chequear si ya borró el apk de actualización
		String filePath = updateDir.getAbsolutePath() + "/mobi_" + getAppVersionName(this) + ".apk";
		File updatedFile = new File(filePath);
		// File.delete returns false when the file is absent, so this block runs at most once per
		// downloaded APK.
		if(updatedFile.delete()){
			if (connectionState.isInternet()){
				setRefresh(true);
				tasaWapTask = new TasaWap(this, "inicio");
				tasaWapTask.execute();
			}
			Log.i("MainActivity", "Se borró: " + filePath);
			logtofile.appendLog("Se borró: " + filePath);
		} 

		if (blocked){
			Log.d("MainActivity", "BLOQUEADO");
			logtofile.appendLog("BLOQUEADO");
			Toast.makeText(MainActivityGridView.appContext, "Mobbi ha sido bloqueado, pongase en contacto con el servicio técnico", Toast.LENGTH_LONG).show();
		}
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_grid, menu);

		// Kept in a static field so setRefresh can show the progress view on it from anywhere.
		syncMenuItem = menu.findItem(R.id.action_sync);
		MenuItem exportItem = menu.findItem(R.id.action_export);

		renewMenuItem = menu.findItem(R.id.action_renew);
		updateMenuItem = menu.findItem(R.id.action_update);
		// The check below also runs from here; onResume skips it while refresh is true.
		renewMenuItem.setVisible(true);
		if(!inicioPrefs.getBoolean("refresh", false)) {
			cleanOldUpdate();
		}

		// Same threshold as the renew action: below 11 days the active icon is shown, otherwise
		// the off icon, plus half opacity when an action view exists.
		if(daysLeft < 11) {
			Log.i("MainActivity", "Password días restantes: " + daysLeft + " true");
			renewMenuItem.setIcon(R.drawable.ic_renew);
		} else  {
			Log.i("MainActivity", "Password días restantes: " + daysLeft + " false");
			renewMenuItem.setIcon(R.drawable.ic_renew_off);
			if (renewMenuItem.getActionView() != null){
				renewMenuItem.getActionView().setAlpha(0.5f);
			}

		}

		// The export item is shown only for one specific sapId.
		if (sapId == 151231){
			exportItem.setVisible(true);
		}
		// onResume runs before this menu exists on first start, when setRefresh finds syncMenuItem
		// null and does nothing; so the same five-minute spinner rule is applied again here.
		long currentTimeSeconds = Calendar.getInstance().getTimeInMillis();
		if (inicioPrefs.getBoolean("refresh", false)
				&& ((currentTimeSeconds - inicioPrefs.getLong("refresh_general_ts", currentTimeSeconds)) < (AlarmManager.INTERVAL_HOUR / 12))) {
			// si esta refrescando y el tiempo es menor a cinco minutos, por las dudas para que no siga queriendo refrescar
			setRefresh(true);
		} else {
			setRefresh(false);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// El ActionBarDrawToggle maneja los eventos del drawer 
		if (drawerToggle.onOptionsItemSelected(item)) {
			// Taps on the home/drawer icon are consumed by the toggle before the menu switch.
			return true;
		}

		// Default intent for the APN item; the Wi-Fi network id read below is used by the send-log
		// case.
		Intent intent = new Intent (Settings.ACTION_APN_SETTINGS);
		final WifiManager wifi = (WifiManager)getBaseContext().getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		int networkId = info.getNetworkId();

		// Manejar la seleccion de Items en el Menu
		switch (item.getItemId()) {

		case R.id.action_settings:
			intent = new Intent(MainActivityGridView.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case R.id.action_about:
			final Dialog alertDialog = new Dialog(MainActivityGridView.this);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.setContentView(R.layout.custom);
			TextView appName = (TextView) alertDialog.findViewById(R.id.txtAboutMat);
			TextView infoText = (TextView) alertDialog.findViewById(R.id.txtAboutDesc);
			TextView infoText2 = (TextView) alertDialog.findViewById(R.id.txtAboutDescMas);
			TextView autorText = (TextView) alertDialog.findViewById(R.id.txtAboutAutor);
			TextView mailText = (TextView) alertDialog.findViewById(R.id.txtAboutMail);
			infoText2.setVisibility(View.INVISIBLE);
			appName.setText("mobbi Ver: " + getAppVersionName(this));
			infoText.setText("más cerca, más ágil");
			infoText2.setText("Desarrollado por el equipo de");
			autorText.setText("Desarrollo Operativo Dedicado");
			mailText.setText("soporte@example.com");
			ImageView image = (ImageView) alertDialog.findViewById(R.id.image);
			image.setImageResource(R.drawable.ic_launcher);
			Button dialogButton = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}}
					);
			alertDialog.show();
			break;

		case R.id.action_apn:
			startActivity(intent);
			break;

		// The database is copied to external storage before the dialog, so the email can attach
		// it. The note dialog opens when not Gaudi online or when Wi-Fi is on with a positive
		// network id; otherwise the user is sent to APN settings.
		case R.id.action_send_log:
			exportDatabse("stmat.db");
			WifiManager wifiManager = (WifiManager)getBaseContext().getApplicationContext().getSystemService(WIFI_SERVICE);
			if (!connectionState.isGaudiOnline() || (wifiManager.isWifiEnabled() && networkId > 0)){
				showSendLogDialog();
			}else{
				startActivity(new Intent (Settings.ACTION_APN_SETTINGS));
				Toast.makeText(this, "Cambie de APN o conecte a WiFi", Toast.LENGTH_LONG).show();
			}
			break;

		// One specific sapId always syncs. Others sync only if more than 300,000 ms (five minutes)
		// have passed since last_milis, e.g. four minutes gives just a two-second spinner with no
		// network work.
		case R.id.action_sync:
			lastMillis		= inicioPrefs.getLong("last_milis", 0);
			now				= new Date();
			Log.i("MainActivity", "Diferencia en Last Milis: " + (now.getTime() - lastMillis) + ", regid:" + registrationId);
			if (sapId == 151231){
				this.syncData(new String[] {"estado_refresh", "inicio", "actuaciones", "mensajes", "documentos", "quiz", "respuestas", "arbol_fotos", "envioquiz", "envio_notas"});
			} else if ((now.getTime() - lastMillis) > 300000){ // tiempo entre ultimo ingreso y actual superior a 5 minutos
				this.syncData(new String[] {"estado_refresh", "inicio", "actuaciones", "mensajes", "documentos", "quiz", "respuestas", "arbol_fotos", "envioquiz", "envio_notas"});
			} else {
				setRefresh(true);
				// The Handler is created on the UI thread, so the delayed reset runs there too.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						MainActivityGridView.setRefresh(false);
					}
				}, 2000);
			}
			break;

		case R.id.action_update: // descargar
			// Starts the actualizar download through TasaWap when internet is available; the toast
			// tells the user to install once it finishes.
			this.refreshModules(new String[] {"actualizar"});
			Toast.makeText(MainActivityGridView.appContext, "Al terminar la descarga, instale la actualizacion...", Toast.LENGTH_LONG).show();
			break;

		case R.id.action_renew:
			// Renewal opens when fewer than 11 days remain or the sapId is in a fixed set;
			// otherwise the toast shows days until it opens, e.g. daysLeft 25 gives 15.
			if (daysLeft < 11 || sapId == 151231 || sapId == 1497211
					|| sapId == 149085 || sapId == 141162 
					|| sapId == 149851 || sapId == 149024
					|| sapId == 145279){
				Intent inte = new Intent(MainActivityGridView.this, RenovarContraActivity.class);
				inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inte);
			} else {
				Toast.makeText(MainActivityGridView.appContext, "La renovación estará disponible 10 (diez) días antes del vencimiento, faltan " + (daysLeft-10) + " días...", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.action_conexion: // testear velocidad de conexion
			// Passing the activity lets the task keep it only through a WeakReference.
			SpeedTestTask speedTest = new SpeedTestTask(this);
			speedTest.execute();
			break;

		case R.id.action_exit:
			// Sends the user to the home screen; this activity is not finished.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		case R.id.action_tema: // cambia tema
			showThemeDialog();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Needs drawerToggle, created in setupDrawer during onCreate.
		drawerToggle.syncState(); //anima la apertura del drawer y cambia la imagen cuando se abre o cierra
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	public static void sendSms(String text, String number ){
		// Sends through the default SmsManager with no sent or delivery PendingIntents, so no
		// outcome is reported back; only the number and text are logged.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(number, null, text, null, null);
		Log.i("MainActivity", number + " " + text.toString());
	}

	/**
	 * true replaces the sync item's view with an indeterminate progress layout whose long-press
	 * asks to cancel the refresh; false restores the normal icon. Static, so background code can
	 * call it without an instance.
	 */
	public static void setRefresh(boolean refreshState) {
		if (syncMenuItem != null){
			if (refreshState) {
				syncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
				syncMenuItem.getActionView().setLongClickable(true);
				syncMenuItem.getActionView().setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Uses the static appContext as the dialog context.
						showCancelRefreshDialog(appContext);
						return false;
					}
				});
			}else
				syncMenuItem.setActionView(null);
		}
	}

	private String getRegistrationId(Context context) {
		// Returns "" when no id is stored or when the stored version code differs from the
		// installed one; syncData treats "" as needing registration.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("MainRegistraGCS", "Registration not found.");
			logtofile.appendLog("RegistraGCS: ", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// Integer.MIN_VALUE as the default makes an id saved without a version count as a
		// mismatch.
		int currentVersion = getAppVersionCode(context);
		if (registeredVersion != currentVersion) {
			Log.i("MainRegistraGCS", "App version changed.");
			logtofile.appendLog("RegistraGCS: ", "App version changed.");
			return "";
		}
		return registrationId;
	}

	public SharedPreferences getGCMPreferences(Context context) {
		// Preferences file named after this class's simple name, holding the GCM keys.
		return getSharedPreferences(MainActivityGridView.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's version name from the {@code PackageManager}.
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void registerGcm() {
		// Tries registration up to five times, sleeping between failures with a backoff that
		// starts at 2000–2999 ms and doubles, e.g. 2500, 5000, 10000, 20000 ms for four sleeps.
		// Success stores the id with the version code and stops; an interrupt restores the flag
		// and stops. The message is logged on the UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				int maxAttempts = 5;
				int backoff = new Random().nextInt(1000) + 2000;// delay de al menos dos segundos
				for (int i = 1; i <= maxAttempts; i++) {
					try {
						// intenta 5 veces con reintentos exponenciales, para registrarse en gcm
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(appContext);
						}
						// Writes the instance field from the background thread.
						registrationId = gcm.register(SENDER_ID);
						msg = "Device registered, registration ID=" + registrationId;
						onGcmRegistered();
						// Persist the regID - no need to register again.
						storeRegistrationId(appContext, registrationId);
						break;
					} catch (IOException ex) {
						ex.printStackTrace();
						msg = "Error :" + ex.getMessage();
						Log.e("MainActivity", ex.toString());
						// No sleep after the final attempt.
						if (i == maxAttempts) break;
						try {
							Log.d("MainActivity", "Durmiendo por " + backoff
									+ " ms antes de intentar nuevamente");
							Thread.sleep(backoff);
						} catch (InterruptedException e1) {
							// Activity finished before we complete - exit.
							Log.d("MainActivity", "Thread interrumpido, se cancela");
							// Restores the interrupt flag that sleep cleared before leaving the
							// loop.
							Thread.currentThread().interrupt();
							msg = e1.getMessage();
							break;
						}
						// Doubling happens only after a failed attempt that slept.
						backoff *= 2;
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				logResult(msg);
			}

			protected void logResult(String msg) {
				Log.i("MainActivity.GCS-Result", msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// Storing the current version code next to the id lets getRegistrationId discard it after
		// an app update.
		int appVersion = getAppVersionCode(context);
		Log.i("MainRegistrarID", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Called once the device is registered.
	 */
	private void onGcmRegistered() {
	}

	/**
	 * Copies the database to external storage, encrypts the internal log file with
	 * EncriptaArchivos, then opens an email chooser with the log and database paths under the
	 * external Mobbi folder attached and the user's note as body. Any Throwable is shown in a
	 * toast.
	 */
	private void showMessage(String note){
		try {
			appContext.getSharedPreferences("crash_report", Context.MODE_PRIVATE);
			exportDatabse("stmat.db");
			// encrypt file
			File backupDB = new File(appContext.getFilesDir(), "/Logs/mobbilog.log"); // ubicacion
			EncriptaArchivos archivo = new EncriptaArchivos(backupDB.getAbsolutePath(), "ENCRYPTION_KEY", this);
			archivo.encriptar();

				// ATTACH FILE
				File root 				= Environment.getExternalStorageDirectory();
				String filePath 		= root.getAbsolutePath()+"/Mobbi/Logs/mobbilog.log";
				String filePath2		= root.getAbsolutePath()+"/Mobbi/stmat.db";

				Uri uri 				= Uri.parse("file://" + filePath);
				Uri uri2 				= Uri.parse("file://" + filePath2);


				// --------------------------------------------------------------------------------------
				// send to developer
				Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE); 
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"soporte@example.com"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MOBBILOG");
				ArrayList<Uri> uriList = new ArrayList<Uri>();
				if (uri != null) {
					uriList.add(uri);
				}
				if (uri2 != null) {
					uriList.add(uri2);
				}
				emailIntent.putExtra(Intent.EXTRA_STREAM, uriList);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, note);
				startActivity(Intent.createChooser(emailIntent, "Enviando correo..."));

			} catch (Throwable e1) {
				Toast.makeText(this, "Intente nuevamente: " + e1.toString(), Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Save passes the typed note to showMessage and then closes the dialog; Cancel only closes
		 * it.
		 */
		private void showSendLogDialog(){
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.custom_send_log);
			dialog.setTitle("Enviar a desarrollador");
			final EditText editText = (EditText) dialog.findViewById(R.id.editNota);
			Button dialogCancel = (Button) dialog.findViewById(R.id.btnCancel);
			// if button is clicked, close the custom dialog
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button dialogSave = (Button) dialog.findViewById(R.id.btnSave);
			// if button is clicked, send the note and close the custom dialog
			dialogSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String nota = editText.getText().toString();
					showMessage(nota);
					dialog.dismiss();
				}
			});

			dialog.show();
		}

		/**
		 * Yes stops the spinner, sets fl_terminado in the incidencia preferences, clears refresh
		 * and backdates refresh_general_ts by 300,000 ms. With that timestamp the five-minute
		 * check in onResume and onCreateOptionsMenu yields exactly 300,000, not below the limit,
		 * so the spinner stays off.
		 */
		private static void showCancelRefreshDialog(final Context context) {
			AlertDialog.Builder builder = new 
					AlertDialog.Builder(context);
			builder.setMessage("Desea interrumpir el refresco actual?")
			.setTitle("Cancelar")
			.setCancelable(false)
			.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog, int id) {
				}
			})
			.setPositiveButton("Si", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					MainActivityGridView.setRefresh(false);
					SharedPreferences setTasaWap = context.getSharedPreferences("incidencia", MODE_PRIVATE);
					SharedPreferences.Editor edit = setTasaWap.edit();
					edit.putBoolean("fl_terminado", true);
					edit.commit();
					inicioEditor.putBoolean("refresh", false);
					inicioEditor.putLong("refresh_general_ts", Calendar.getInstance().getTimeInMillis() - 300000L);
					// apply writes asynchronously, but later reads through the same preferences
					// see the new values at once.
					inicioEditor.apply();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}

		/**
		 * Starts a TasaWap for the given modules only when internet is available, showing the
		 * spinner first; without internet only a toast appears. onStop clears the task field.
		 */
		private void refreshModules(String [] arrMods){
			// get myconnection
			if (connectionState.isInternet()){
				setRefresh(true);
				tasaWapTask = new TasaWap(this, arrMods);
				tasaWapTask.execute();
			}else{
				Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
			}		
		}

		/**
		 * Copies /data/data/<package>/databases/<databaseName> to <external>/Mobbi/stmat.db,
		 * whatever name was passed. It does nothing if the folder is not writable or the database
		 * file is missing; exceptions are logged, not thrown.
		 */
		public void exportDatabse(String databaseName) {
			try {
				File sd = Environment.getDataDirectory();
				File appContext = Environment.getExternalStorageDirectory();
				File backuFolder = new File(appContext.getAbsolutePath()+"/Mobbi/");
				if (!backuFolder.exists() ) 
					backuFolder.mkdirs();

				if (backuFolder.canWrite()) { 
					String  currentDBPath= "//data//" + getPackageName() + "//databases//"+databaseName+"";
					File currentDB = new File(sd, currentDBPath);

					File backupDB = new File(backuFolder, "stmat.db"); // ubicacion y nombre de la copia
					Log.i("MainActivity",backupDB.getAbsolutePath());
					if (currentDB.exists()) { 
						Log.i("MainActivity",currentDB.getAbsolutePath());
						// The nested try/finally blocks close both channels even when the transfer
						// fails.
						FileChannel src = new FileInputStream(currentDB).getChannel(); 
						try {
							FileChannel dst = new FileOutputStream(backupDB).getChannel(); 
							try {
								dst.transferFrom(src, 0, src.size()); 
							} finally {
								dst.close(); 
							}
						} finally {
							src.close(); 
						}
					} 
				} 
			} catch (Exception e) {
				Log.e("MainActivity", "exportDatabse", e);
				logtofile.appendLog("exportDatabse: ", e.toString());
			} 
		}

		/**
		 * Does nothing while refresh is true. Without a stored registration id it needs Play
		 * Services: Gaudi online without a Wi-Fi network sends the user to APN settings, otherwise
		 * it refreshes and registers with GCM except on RIM devices. With an id it refreshes and
		 * saves the id as regid in INICIO.
		 */
		private void syncData(String [] modArr){
			if (!inicioPrefs.getBoolean("refresh", false)){
				Intent intent = new Intent (Settings.ACTION_APN_SETTINGS);
				final WifiManager wifi = (WifiManager)getBaseContext().getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				int networkId = info.getNetworkId();
				gcm = GoogleCloudMessaging.getInstance(this);
				registrationId = getRegistrationId(appContext);
				Log.i("MainActivity.regid", registrationId);
				logtofile.appendLog("RegId: ", registrationId);

				// An empty id also results from an app update, through getRegistrationId's version
				// check.
				if (registrationId.isEmpty()) {
					if (checkPlayServices()){
						// gaudi online y wifi online
						if (connectionState.isGaudiOnline() && (!wifi.isWifiEnabled() || networkId <= 0)){
							startActivity(intent);
							Toast.makeText(this, "Cambie de APN o conecte a WiFi", Toast.LENGTH_LONG).show();
						} else {
							setRefresh(true);
							refreshModules(modArr);
							// The brand is compared including the single quotes, which is the
							// format this check expects in tx_marca.
							if(!deviceData.tx_marca.contentEquals("'RIM'")) {// si no es blackberry
								registerGcm();// registrar si es necesario
							}
						}
					}
				} else {
					// This branch does not check Gaudi or Wi-Fi; refreshModules still requires
					// internet.
					refreshModules(modArr);
					inicioEditor.putString("regid", registrationId);
					inicioEditor.commit();
				}
			}
		}

		/**
		 * Non-RIM devices without usable Play Services get false: a recoverable error triggers
		 * downloadLibrary, any other error shows a toast and finishes the activity. RIM devices
		 * skip the check and get true.
		 */
		private boolean checkPlayServices() {
			if(!deviceData.tx_marca.contentEquals("'RIM'")) {
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
				if (resultCode != ConnectionResult.SUCCESS) {
					if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
						downloadLibrary(resultCode);
					} else {
						Toast.makeText(this, "Equipo no soportado", Toast.LENGTH_LONG).show();
						finish();
					}
					return false;
				}
			}
			return true;
		}

		void downloadLibrary(int errorCode){
			// Both connected branches turn the spinner on; only the non-Gaudi branch starts the
			// bajarLibreria TasaWap.
			if (connectionState.isInternet()){
				setRefresh(true);

				// gaudi online y wifi online
				if (connectionState.isGaudiOnline()){
					startActivity(new Intent (Settings.ACTION_APN_SETTINGS));
					Toast.makeText(this, "Cambie de APN o conecte a WiFi", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, "Descargando libreria necesaria, esto se hará por única vez", Toast.LENGTH_LONG).show();
					Toast.makeText(this, "Cuando termine la descarga instale el paquete", Toast.LENGTH_LONG).show();
					new TasaWap(this, "bajarLibreria").execute();
				}
			}else{
				Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
			}		
		}

		/**
		 * Deletes direct entries of <external>/Mobbi/Imagenes last modified more than 31 days ago,
		 * e.g. a file modified 40 days ago is removed and one modified 20 days ago is kept.
		 * listFiles returns null when the folder is missing, which is only logged.
		 */
		public void limpiarFotos(){
			Calendar monthAgo = Calendar.getInstance();
			monthAgo.add(Calendar.DATE, -31);
			Calendar temp = Calendar.getInstance();
			File appContext = new File(externalDir.getAbsolutePath() + "/Mobbi/Imagenes/");// directorio de imagenes
			String name = "";

			File[] listFiles;
			listFiles = appContext.listFiles();
			if(listFiles!=null){
				for(File file : listFiles){
					temp.setTimeInMillis(file.lastModified());
					if(temp.before(monthAgo)) {// comparar fechas
						name = file.getName();
						if (file.delete()){// borrar si es mas viejo al mes
							Log.i("MainActivity", "Imagen borrada: " + name);
						}
					}
				}
			}else{
				Log.i("MainActivity", "No existe el path: " + appContext.getAbsolutePath());
			}
		}

		/**
		 * Renames an existing external Mobi folder to Mobbi, so later paths under Mobbi find the
		 * old files; the rename result is not checked.
		 */
		public void renombrarAMobbi(){
			File appContextOld = new File(externalDir.getAbsolutePath() + "/Mobi/");
			File appContextNew = new File(externalDir.getAbsolutePath() + "/Mobbi/");
			if (appContextOld.exists()){ // renombrar directorio
				appContextOld.renameTo(appContextNew);
			}
		}

		/**
		 * Yes opens the renewal screen with CLEAR_TOP; No and cancelling the dialog only close it.
		 */
		private void showRenewPasswordDialog(String lastChange, String expiredDateIn){
			AlertDialog.Builder builder = new 
					AlertDialog.Builder(this);
			builder.setMessage("Desea renovar su contraseña ahora?" +
					"\nSu último cambio fue el día: " + lastChange + 
					"\nLe quedan "+ expiredDateIn + " días para su vencimiento")
					.setTitle("Renovar contraseña")
					.setCancelable(true)
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {
						}
					})
					.setPositiveButton("Si", 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(MainActivityGridView.appContext, RenovarContraActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * The radio buttons only preview colors. Accept saves tx_tema as black or white and starts
		 * this activity with CLEAR_TOP, which finishes the current instance and creates a new one,
		 * so onCreate picks the row layout for the new theme.
		 */
		private void showThemeDialog(){
			final Dialog dialog 		= new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_tema);

			final TextView txtTema 	= (TextView) dialog.findViewById(R.id.txtTema);
			final RadioButton rdOscuro 	= (RadioButton) dialog.findViewById(R.id.rdOscuro);
			final RadioButton rdClaro 	= (RadioButton) dialog.findViewById(R.id.rdClaro);
			final LinearLayout llTema 	= (LinearLayout) dialog.findViewById(R.id.llTema);
			// Only the light theme pre-checks a radio and sets the preview colors when the dialog
			// opens.
			if (inicioPrefs.getString("tx_tema", "white").contentEquals("white")){
				rdClaro.setChecked(true);
				txtTema.setTextColor(getResources().getColor(R.color.corp_background));
				llTema.setBackgroundColor(getResources().getColor(R.color.corp_foreground));
			}

			View.OnClickListener theme = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rdOscuro.isChecked()){
						txtTema.setTextColor(getResources().getColor(R.color.corp_foreground));
						llTema.setBackgroundColor(getResources().getColor(R.color.corp_background));
					} else if (rdClaro.isChecked()){
						txtTema.setTextColor(getResources().getColor(R.color.corp_background));
						llTema.setBackgroundColor(getResources().getColor(R.color.corp_foreground));
					}
				}
			};

			rdOscuro	.setOnClickListener(theme);
			rdClaro		.setOnClickListener(theme);

			// if button is clicked, close the custom dialog
			Button dialogButton = (Button) dialog.findViewById(R.id.btnAceptar);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rdOscuro.isChecked()){
						inicioEditor.putString("tx_tema", "black");
					} else {
						inicioEditor.putString("tx_tema", "white");
					}
					inicioEditor.apply();
					dialog.dismiss();
					Intent intent = new Intent(MainActivityGridView.appContext, MainActivityGridView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			dialog.show();
		}

		// --------------------------------------- menu
		private void setupDrawer() {
			// sacar del xml el drawer layout
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// Adds a non-selectable header showing name and role, fills the list from
			// buildMenuItems with the theme row layout, and attaches a toggle that switches the
			// action bar title between the employee name and Actividades.
			drawerList = (ListView) findViewById(R.id.left_drawer);

			ViewGroup drawerHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.header_drawer_main, drawerList, false);
			// The header takes list position 0, but row clicks are handled by the buttons inside
			// each row, not by list positions.
			drawerList.addHeaderView(drawerHeader, null, false);
			((TextView)drawerHeader.findViewById(R.id.txtNombre)).setText(employeeName);
			((TextView)drawerHeader.findViewById(R.id.txtFuncion)).setText(role);

			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

			// Setear el adaptador para la lista del navigation drawer
			menuItems = buildMenuItems();
			// The adapter and the static menuItems share one list, so the radio listener's writes
			// to menuItems are seen by the adapter.
			drawerAdapter = new MenuAdapter(this, layoutResId, menuItems );
			drawerList.setAdapter(drawerAdapter);
			drawerList.setOnItemClickListener(new DrawerItemClickListener());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			//habilita el ActionBarDrawerToggle
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
					R.string.action_home, R.string.action_volver) {
				/** Se llama cuando el drawer se cierra */
				public void onDrawerClosed(View view) {
					MainActivityGridView.this.getSupportActionBar().setTitle(employeeName);
					// Redraws the options menu when the drawer closes or opens.
					MainActivityGridView.this.invalidateOptionsMenu();// vuelve a crear el menu de opciones
				}

				/** Se llama cuando el drawer se abre */
				public void onDrawerOpened(View drawerView) {
					MainActivityGridView.this.getSupportActionBar().setTitle("Actividades");
					MainActivityGridView.this.invalidateOptionsMenu();// vuelve a crear el menu de opciones
				}
			};
			//Establecer el ActionBarDrawerToggle como el DrawerListener
			drawerLayout.setDrawerListener(drawerToggle);

		}

		// The click listener for ListView in the navigation drawer; no hace nada
		private class DrawerItemClickListener implements ListView.OnItemClickListener {
			/**
			 * Intentionally empty: navigation and toggling are wired on the buttons inside each
			 * row by MenuAdapter.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		}

		/**
		 * Includes a module only when its fl_ flag is exactly 1 (the grid accepts any non-zero
		 * value) and marks it enabled when its set_ flag is 1. Counts come from the static fields,
		 * so they must be refreshed from the DAO first. Codes run from 0 to 9 in the grid's order.
		 */
		private static ArrayList<MenuEntry> buildMenuItems(){
			ArrayList<MenuEntry> list = new ArrayList<MainActivityGridView.MenuEntry>(); 
			if (inicioPrefs.getInt("fl_actuaciones", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_actuaciones, "0", R.drawable.actuaciones_states , pendingActCount, inicioPrefs.getInt("set_actuaciones", 1) == 1); 
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_nius", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_mensajes, "1", R.drawable.twitter_states , unreadTweetCount, inicioPrefs.getInt("set_mensajes", 1) == 1); 
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_documentos", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_documentos, "2", R.drawable.documentos_states , unreadDocCount, inicioPrefs.getInt("set_documentos", 1) == 1); 
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_incentivo", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_incentivo, "3", R.drawable.trofeo_states , 0, inicioPrefs.getInt("set_incentivo", 1) == 1); 
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_camara", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_camara, "4", R.drawable.camara_states , 0, inicioPrefs.getInt("set_camara", 1) == 1); 
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_encuestas", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_quiz, "5", R.drawable.quiz_states , pendingQuizCount, inicioPrefs.getInt("set_encuestas", 1) == 1); 
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_indicadores", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_indicadores, "6", R.drawable.productividad_states , 0, inicioPrefs.getInt("set_indicadores", 1) == 1); 
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_tarjeta", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_tarjeta, "7", R.drawable.tarjeta_abonado_states, 0, inicioPrefs.getInt("set_tarjeta", 1) == 1);
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_elementos", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_activity_elementos, "8", R.drawable.elementos_states, 0, inicioPrefs.getInt("set_elementos", 1) == 1);
				list.add(entry);
			}

			if (inicioPrefs.getInt("fl_equipo", 1) == 1){
				MainActivityGridView.MenuEntry entry = new MainActivityGridView.MenuEntry(R.string.title_contacto_list, "9", R.drawable.equipo_states, 0, inicioPrefs.getInt("set_equipo", 1) == 1);
				list.add(entry);
			}

			Log.d("MainActivity", "Cantidad de actividades: "+ list.size());
			return list;
		}

		/**
		 * Rebuilds the entries from current preferences and counts and hands them to the adapter;
		 * drawerAdapter must have been created by setupDrawer, or this call fails. getCount and
		 * getView read the replaced list.
		 */
		public static void actualizarLista(Context context){
			menuItems = buildMenuItems();
			drawerAdapter.notifyDataSetInvalidated();
			drawerAdapter.updateItems(menuItems);
			drawerAdapter.notifyDataSetChanged();
			drawerList.refreshDrawableState();
		}

		/**
		 * One drawer row. iconRes also acts as the key that MenuAdapter maps to the target
		 * activity and to the set_ preference deciding the radio state.
		 */
		static class MenuEntry {
			int count;
			int titleRes;
			String code;
			int iconRes;
			boolean enabled;

			public MenuEntry(int titleRes, String code, int iconRes, int count, boolean enabled) {
				this.titleRes = titleRes;
				this.code = code;
				this.iconRes = iconRes;
				this.count = count;
				this.enabled = enabled;
			}
		}

		/**
		 * Inner, not static, because rows call the activity's getResources and startActivity.
		 */
		class MenuAdapter extends ArrayAdapter<MenuEntry>{
			private ArrayList<MenuEntry> items;
			int layoutRes;

			public MenuAdapter(Context context, int textViewResourceId, ArrayList<MenuEntry> items) {
				super(context, textViewResourceId, items);
				this.items = items;
				layoutRes = textViewResourceId;
			}

			public void updateItems(ArrayList<MenuEntry> items){
				this.items = items;
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				MenuViewHolder holder;
				// A recycled row reuses its holder from the view tag; a new row inflates the
				// layout and caches its four views.
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(layoutRes, null);

					holder = new MenuViewHolder();
					holder.mainButton = (Button) convertView.findViewById(R.id.btnListMain);
					holder.countButton = (Button) convertView.findViewById(R.id.btnListCantidad);
					holder.titleText = (TextView) convertView.findViewById(R.id.txtActividad);
					holder.radioButton = (RadioButton) convertView.findViewById(R.id.rbLista);

					convertView.setTag(holder);
				} else {
					holder = (MenuViewHolder) convertView.getTag();
				}

				final MenuEntry entry = items.get(position);
				if(entry != null) {
					holder.mainButton.setBackgroundResource(entry.iconRes);
					holder.countButton.setText(String.valueOf(entry.count));
					holder.titleText.setText(getResources().getString(entry.titleRes));
					// Tapping the radio flips enabled on this entry and on menuItems at the same
					// position, but writes no preference. On the next getView the switch below
					// resets the check from the set_ preference.
					holder.radioButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (entry.enabled){
								((RadioButton) v).setChecked(false);
								MainActivityGridView.menuItems.get(position).enabled = false;
							} else {
								((RadioButton) v).setChecked(true);
								MainActivityGridView.menuItems.get(position).enabled = true;
							} 
						}
					});

					holder.mainButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// MensajesActivity is the fallback when the icon matches none of the
							// cases.
							Class intentRef = MensajesActivity.class;
							switch(entry.iconRes){
							case R.drawable.actuaciones_states:
								intentRef = ActuacionesActivity.class;
								break;
							case R.drawable.twitter_states:
								intentRef = MensajesActivity.class;
								break;
							case R.drawable.documentos_states:
								intentRef = DocumentoListActivity.class;
								break;
							case R.drawable.trofeo_states:
								intentRef = IncentivoActivity.class;
								break;
							case R.drawable.camara_states:
								intentRef = FotosListActivity.class;
								break;
							case R.drawable.quiz_states:
								intentRef = QuizActivity.class;
								break;
							case R.drawable.productividad_states:
								intentRef = ProduccionActivity.class;
								break;
							case R.drawable.tarjeta_abonado_states:
								intentRef = TarjetaActivity.class;
								break;
							case R.drawable.elementos_states:
								intentRef = MapasElementosActivity.class;
								break;
							case R.drawable.equipo_states:
								intentRef = ContactoListActivity.class;
								break;
							}
							Intent intent = new Intent(MainActivityGridView.appContext, intentRef);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
					if(entry.enabled) {
						holder.radioButton.setChecked(true);
					} else {
						holder.radioButton.setChecked(false);
					}
					// The count button is hidden when the count is zero, e.g. a module with no
					// pending items shows no badge.
					if(entry.count > 0) {
						holder.countButton.setVisibility(View.VISIBLE);
					} else {
						holder.countButton.setVisibility(View.GONE);
					}

					// Runs after the enabled check above and overrides it, so the displayed radio
					// follows the stored set_ preference.
					switch(entry.iconRes){
					case R.drawable.actuaciones_states:
						if (inicioPrefs.getInt("set_actuaciones", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.twitter_states:
						if (inicioPrefs.getInt("set_mensajes", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.documentos_states:
						if (inicioPrefs.getInt("set_documentos", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.trofeo_states:
						if (inicioPrefs.getInt("set_incentivo", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.camara_states:
						if (inicioPrefs.getInt("set_camara", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.quiz_states:
						if (inicioPrefs.getInt("set_encuestas", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.productividad_states:
						if (inicioPrefs.getInt("set_indicadores", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.tarjeta_abonado_states:
						if (inicioPrefs.getInt("set_tarjeta", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.elementos_states:
						if (inicioPrefs.getInt("set_elementos", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;

					case R.drawable.equipo_states:
						if (inicioPrefs.getInt("set_equipo", 1) == 0){
							holder.radioButton.setChecked(false);
						} else {
							holder.radioButton.setChecked(true);
						}
						break;
					}
				}

				return convertView;
			}
		}

		/**
		 * Caches the row's views in the row's tag so getView avoids repeated findViewById calls.
		 */
		static class MenuViewHolder {
			public Button mainButton;
			public Button countButton;
			public TextView titleText;
			public RadioButton radioButton;
		}

		/**
		 * Runs the connection test. onPreExecute picks hosts, base URL and test file by connection
		 * type; doInBackground sends an HTTP GET to each host, using NTLM when Gaudi is online,
		 * falling back to isAlcanzable, then times two downloads of the file. onPostExecute shows
		 * the speed and logs the dialog text. Static with a WeakReference so it holds no strong
		 * reference to the activity.
		 */
		static class SpeedTestTask extends AsyncTask<Void, String, Boolean> {
			final String successTag = "exito";
			final String failTag = "fracaso";
			final Dialog dialog;
			EstadoConexion connection;
			ProgressBar connectionBar;
			ProgressBar url1Bar;
			ProgressBar url2Bar;
			Button cancelButton;
			ImageView icon1;
			ImageView icon2;
			TextView infoText;
			LogToFile logFile;
			SpeedResult result;
			/**
			 * Index of the host being probed; 0 updates the first icon and any other value the
			 * second.
			 */
			int urlIndex = 0;
			String baseUrl = "";
			String fileName = "";
			int fileSize = 0;
			boolean isGaudi = false;
			WeakReference<MainActivityGridView> activityRef;
			ArrayList<String> hosts;
			TextView url1Text;


			/**
			 * Clase SpeedResult para guardar la velocidad medida
			 */
			static class SpeedResult{
				private double kbps = 0;
				private double mbps = 0;
				private double bps = 0;
				/**
				 * value and unit are what gets displayed; computeSpeed fills them from the largest
				 * unit that exceeds 1.
				 */
				public double value = 0;
				public String unit = "";

				public void setKbps(double kbps){ this.kbps = kbps; }
				public void setMbps(double mbps){ this.mbps = mbps; }
				public void setBps(double bps){ this.bps = bps; }
			}

			/**
			 * @return download speed
			 * @param time elapsed milliseconds
			 * @param bytes downloaded bytes
			 */
			private SpeedResult computeSpeed(long time, long bytes) {
				Log.i("MainActivity", "Tiempo total: " + time + "\nBytes descargados:" + bytes);
				SpeedResult result = new SpeedResult();
				// Integer bytes per second times 0.0078125 (that is, divided by 128) gives kbps,
				// and kbps divided by 1024 gives mbps. Example: 1,118,012 bytes in 4,000 ms gives
				// 279,503, about 2183.6 kbps and 2.13 mbps, shown in Mbps. time must be above
				// zero; measureDownload makes it at least 1.
				long bps  = (bytes * 1000) / time;
				double kbps = 0.0078125 * bps;
				double mbps = 9.765625E-4 * kbps;
				result.setBps(bps);
				result.setKbps(kbps);
				result.setMbps(mbps);

				if (mbps > 1){
					result.value = mbps;
					result.unit = " Mbps";
				}else if (kbps > 1){
					result.value = kbps;
					result.unit = " Kbps";
				}else{
					result.value = bps;
					result.unit = " Bps";
				}

				return result;
			}

			@Override
			protected void onPreExecute() {
				// objetos del dialog
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Runs on the UI thread before the background work; the no-title feature just
				// above must be requested before setContentView.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(R.layout.dialog_conexion);
				infoText = (TextView) dialog.findViewById(R.id.txtInfo);
				url1Text = (TextView) dialog.findViewById(R.id.txtUrl1);
				connectionBar = (ProgressBar) dialog.findViewById(R.id.pbConexion);
				url1Bar = (ProgressBar) dialog.findViewById(R.id.pbUrl1);
				url2Bar = (ProgressBar) dialog.findViewById(R.id.pbUrl2);
				cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
				icon1 = (ImageView) dialog.findViewById(R.id.ivIcon1);
				icon2 = (ImageView) dialog.findViewById(R.id.ivIcon2);
				// With no internet no hosts are added and baseUrl stays empty, so no pings run and
				// the download URL is just the file name, which fails and yields a null result.
				// Wi-Fi and non-Gaudi mobile use two public hosts; Gaudi sets isGaudi for NTLM.
				if(!connection.isInternet()){
					infoText.setText("Sin conexión");
				}else if (connection.isWifi()){
					Log.i("MainActivity", "Ip: " + connection.getWifiIp());
					infoText.setText("Conexion activa: WiFi\n");
					infoText.append("Ip: " + connection.getWifiIp() + "\n");
					hosts.add("www.google.com");
					hosts.add("wap.example");
					baseUrl = "http://speedtest.example/speedtest/";
				}else{
					infoText.setText("Conexion activa: " + connection.getApn() + "\n");
					if(connection.isGaudiOnline()){
						isGaudi = true;
						url1Text.setText("GAUDI");
						hosts.add("gaudi.example:7780");
						hosts.add("tools.example");
						baseUrl = "http://tools.example/android/";
					}else{
						hosts.add("www.google.com");
						hosts.add("wap.example");
						baseUrl = "http://wap.example/tools/";
					}
					// EDGE, or any type containing GPRS, is labeled 2G; every other type is
					// labeled 3G.
					infoText.append("Tipo: " + connection.getTipoRed() + 
							((!connection.getTipoRed().contentEquals("EDGE") && !connection.getTipoRed().contains("GPRS")) ? " 3G (veloz)" : " 2G (lento)") + 
							"\n");
				}
				// A slow connection gets the smaller image so the test ends sooner.
				if (connection.isInternetLenta()){
					fileName =  "random350x350.jpg";// archivo para la prueba de velocidad
					fileSize = 245388;// tamaño del archivo de prueba
				}else {
					fileName =  "random750x750.jpg";// archivo para la prueba de velocidad
					fileSize = 1118012;// tamaño del archivo de prueba
				}
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// cancel(true) interrupts the background thread; onCancelled then
						// dismisses the dialog again.
						SpeedTestTask.this.cancel(true);
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			@SuppressWarnings("finally")
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean pingSuccess = false;
				this.publishProgress("START");
				// Connect timeout 6 s, read timeout 30 s, and 30 s to get a pooled connection.
				DefaultHttpClient httpClient = new DefaultHttpClient();  
				HttpParams httpParameters = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 6000); // establece el timeout en 6s
				HttpConnectionParams.setSoTimeout(httpParameters, 30000); 
				ConnManagerParams.setTimeout(httpParameters, 30000);

				for (String host : hosts) {
					// Cancellation is checked only before each host, so a request already in
					// flight runs to its timeout.
					if (isCancelled()) return pingSuccess;
					if (isGaudi){
						// Credentials come from the static fields loaded in onResume.
						httpClient.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
						httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials(userName, password, "", domain));
						try {
							HttpResponse httpResponse = httpClient.execute(new HttpGet("http://" + host));
							int statusCode = httpResponse.getStatusLine().getStatusCode();
							pingSuccess = statusCode == 200;
						} catch (UnknownHostException e) {
							pingSuccess = false;
							e.printStackTrace();
						} catch (HttpHostConnectException e) {
							pingSuccess = false;
							e.printStackTrace();
						} catch (IOException e) {
							pingSuccess = false;
							e.printStackTrace();
						}
					} else{
						try {
							HttpResponse httpResponse = httpClient.execute(new HttpGet("http://" + host));
							int statusCode = httpResponse.getStatusLine().getStatusCode();
							pingSuccess = statusCode == 200;
						} catch (UnknownHostException e) {
							pingSuccess = false;
							e.printStackTrace();
						} catch (HttpHostConnectException e) {
							pingSuccess = false;
							e.printStackTrace();
						} catch (IOException e) {
							pingSuccess = false;
							e.printStackTrace();
						}
					}
					// The returned pingSuccess holds only the outcome of the last host probed.
					if (pingSuccess){
						this.publishProgress(pingSuccess ? successTag : failTag, String.valueOf(urlIndex));
					} else{
						// A failed GET falls back to EstadoConexion's reachability check before
						// the icon is marked.
						pingSuccess = connection.isAlcanzable(host);
						this.publishProgress(pingSuccess ? successTag : failTag, String.valueOf(urlIndex));
					}
					// After each host the first bar is completed and the second set to
					// indeterminate.
					this.publishProgress("SEGUNDA");
					urlIndex++;
				}

				Log.i("MainActivity", baseUrl + fileName);

				// The same URL is downloaded twice, and bytes and time are summed over both
				// downloads.
				result = measureDownload(new String [] {baseUrl + fileName, baseUrl + fileName}, fileSize);

				return pingSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog is updated even when the activity has gone; the null and finishing
				// check only affects logging.
				MainActivityGridView activity = activityRef.get();
				cancelButton.setText("OK");
				url2Bar.setIndeterminate(false);
				// The second bar is filled to the first bar's maximum to show completion.
				url2Bar.setProgress(url1Bar.getMax());
				connectionBar.setVisibility(View.GONE);
				if (this.result != null ) 
					infoText.append("Velocidad Descarga: " + String.format("%.1f", this.result.value) + this.result.unit + "\n");
				else
					Log.i("MainActivity", "Error al probar velocidad");

				if (activity == null || activity.isFinishing()) {
					Log.i("MainActivity", "Activity null");
				} else {
					if (result){
					}
					Log.i("MainActivity", "Resultado de prueba de conexion: " + result);
				}

				logFile.appendLog(infoText.getText().toString());
			}

			@Override
			protected void onProgressUpdate(String... values) {
				// The first value selects the action; success and fail messages carry the host
				// index as the second value.
				if (values[0].contentEquals("START")){
					url1Bar.setIndeterminate(true);
				} else if (values[0].contentEquals("SEGUNDA")){
					url1Bar.setIndeterminate(false);
					url1Bar.setProgress(url1Bar.getMax());
					url2Bar.setIndeterminate(true);
				} else if (values[0].contentEquals(successTag)){
					if (values[1].contentEquals("0"))
						icon1.setImageResource(R.drawable.ic_bien);
					else
						icon2.setImageResource(R.drawable.ic_bien);
				} else if (values[0].contentEquals(failTag)){
					if (values[1].contentEquals("0"))
						icon1.setImageResource(R.drawable.ic_mal);
					else
						icon2.setImageResource(R.drawable.ic_mal);
				}
			}

			@Override
			protected void onCancelled() {
				// Also runs after the cancel button, where dismiss was already called.
				dialog.dismiss();
			}

			public SpeedTestTask(MainActivityGridView activity) {
				// The activity is dereferenced right away while the caller still holds it, so
				// these calls see a live activity.
				this.activityRef = new WeakReference<MainActivityGridView>(activity);
				dialog = new Dialog(activityRef.get());
				connection = new EstadoConexion(activityRef.get());
				logFile = new LogToFile(activityRef.get().getFilesDir().getAbsolutePath(), "SpeedTest");
				hosts = new ArrayList<String>();
			}

			/**
			 * Downloads the URLs and times how long it takes to complete.
			 * 
			 * @param urls urls to test internet speed
			 * @return measured download speed, or null on error
			 */
			private SpeedResult measureDownload(String [] urls, int fileSize){
				// The returned speed uses only bytes counted from the streams over the total
				// elapsed time, including connection setup. The TrafficStats deltas and latency
				// figures are only logged. Malformed URLs or IO errors return null.
				long totalRxBytesBefore = TrafficStats.getTotalRxBytes();
				long totalTxBytesBefore = TrafficStats.getTotalTxBytes();
				String [] traficoTotal = new String [2];
				InputStream inputStream = null;
				try {
					long startTime = System.currentTimeMillis();
					long bytesCount = 0;
					long timeDisconnect = 0;
					for (String urlString : urls) { 
						long startDisconnect= System.currentTimeMillis();
						URL url = new URL(urlString);
						URLConnection connection =  url.openConnection();
						connection.setUseCaches(false);
						// Accumulates the time spent creating each URL and connection object; the
						// total is only logged as latency.
						timeDisconnect = (System.currentTimeMillis()+timeDisconnect-startDisconnect);
						// Closes the previous stream before opening the next; the finally block
						// closes the last one.
						if (inputStream != null)
							inputStream.close();
						inputStream = connection.getInputStream();
						long time     = System.currentTimeMillis(); 
						long lastTime = 0;     
						//time starts
						while ((inputStream.read()) != -1) {
							bytesCount  = bytesCount + 1;
							if(lastTime >= 300){
								time = System.currentTimeMillis();  
							}
							lastTime = System.currentTimeMillis() - time;
						}
					}
					long diffTime = (System.currentTimeMillis() - startTime);
					// Guarantees a non-zero divisor for computeSpeed.
					if (diffTime == 0) 
						diffTime = 1;
					long totalRxBytesAfter = TrafficStats.getTotalRxBytes(); 
					long totalTxBytesAfter = TrafficStats.getTotalTxBytes();
					double transImegDown = (double)(totalRxBytesAfter-totalRxBytesBefore);//total recibido
					double transImegUp = (double)(totalTxBytesAfter-totalTxBytesBefore);//total transmitido
					Log.i("MainActivity", "Rx: "+transImegDown+"\nTx: "+transImegUp+"\nTimeDiference: "+diffTime+"\nLatencia: "+timeDisconnect);
					double kbIn;
					double kbOut;
					// These per-second traffic figures are only logged and do not affect the
					// returned result.
					if(transImegDown!=0 && transImegUp!=0){
						kbIn = ((transImegDown/(diffTime/1000))); // cantidad de bytes por segundo
						kbOut = ((transImegUp/(diffTime/1000)));// cantidad de bytes pro segundo
						traficoTotal[0]= String.valueOf(kbIn) + "bps. Total rx = " + transImegDown;
						traficoTotal[1]= String.valueOf(kbOut) + "bps. Total tx = " + transImegUp;
					} else {
						traficoTotal[0] = "No uploaded or downloaded bytes.";
					}
					Log.i("MainActivity", traficoTotal[0]+" \n"+traficoTotal[1]);
					return computeSpeed(diffTime, bytesCount);
				} catch (MalformedURLException e) {
					Log.e("MainActivity", e.getMessage());
					return null;
				} catch (IOException e) {
					Log.e("MainActivity", e.getMessage());
					return null;
				}finally{
					try {
						if(inputStream != null)
							inputStream.close();
					} catch (IOException e) {}
				}
			}
		}
	}
