/*
 * Runs the app's home screen: a grid of feature tiles and a side drawer, both driven by integer
 * flags in the "Inicio" preferences, with badge counts read through DaoSqliteSt. onCreate builds
 * the grid and drawer. onResume reloads user and preference state, then either sends a user with
 * no stored idSap to the login or privacy screen, starts a data refresh, or attaches a sync-status
 * observer. Many fields are static (grid, drawer adapter, preferences, counts, menu items,
 * appContext), so static helpers such as updateButton, setRefresh and actualizarLista act on
 * whichever instance last stored them. Refreshes run through TasaWap tasks and MobbiWSService;
 * that service's local broadcast makes the screen rebuild its grid. The options menu adds password
 * renewal, theme choice, log sending and a SpeedTestTask connectivity check.
 */
package com.lordalin.mobbi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.lordalin.auth.SyncUtils;
import com.lordalin.common.ActividadesMain;
import com.lordalin.common.Data;
import com.lordalin.common.EncriptaArchivos;
import com.lordalin.common.GPSTracker;
import com.lordalin.common.ImageHelper;
import com.lordalin.common.LogToFile;
import com.lordalin.common.MainGrid;
import com.lordalin.common.NTLMSchemeFactory;
import com.lordalin.common.PlayServicesUtils;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.conexion.RegistrationIntentService;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteCecs;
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

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class MainActivity extends BaseActivity {
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String REFRESH = "refreshing";
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /*
   * User credential for authentication VAR
   */
    private static String domain;
    /**
     * userName and userPassword, together with domain above, are loaded from the Login preferences
     * in onResume. SpeedTestTask reads them to build NTLM credentials, so the speed test
     * authenticates with whatever onResume last loaded; before that the values are null.
     */
    private static String userName;
    private static String userPassword;
    private static String loginDate;
    /**
     * Shared dd/MM/yyyy format used by getDayCount and by onResume to format today.
     * SimpleDateFormat keeps internal state, so it should only be used from one thread, here the
     * main thread.
     */
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Assigned in onCreateOptionsMenu. Until the menu is inflated, syncItem is null and setRefresh
     * does nothing, which is why onCreateOptionsMenu applies the refresh state again itself.
     */
    private static MenuItem renewItem;
    private static MenuItem syncItem;

    /**
     * Drawer state shared across instances. setupDrawer creates all three, and actualizarLista
     * rebuilds menuItems and pushes it into drawerAdapter. actualizarLista therefore needs
     * setupDrawer to have run first, or drawerAdapter is null.
     */
    private static ArrayList<MenuItemData> menuItems;
    private static MenuAdapter drawerAdapter;
    private static ListView drawerList;

    /**
     * Reports sync activity changes for the app's authority. The callback may arrive off the main
     * thread, so it posts to the UI thread before touching the action bar item. onResume registers
     * it and stores the handle in statusHandle; onPause removes it.
     */
    private SyncStatusObserver syncObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Active or pending both count as refreshing. account is assigned in onResume
                    // just before the observer is registered, and onResume also calls the observer
                    // once directly so the indicator matches the current state at once.
                    boolean syncActive = ContentResolver.isSyncActive(
                            account, AUTHORITY);
                    boolean syncPending = ContentResolver.isSyncPending(
                            account, AUTHORITY);
                    Log.d("MainActivity", "onStatusChanged");
                    setRefresh(syncActive || syncPending);
                }
            });
        }
    };

    /**
     * Employee id from cd_idsap. 0 means no user is stored; onResume then finishes and opens the
     * login or privacy screen. A few hard-coded values also show the export item and allow renewal
     * at any time.
     */
    private int idSap = 0;
    private static GridView gridView;
    private static MainGrid gridAdapter;

    /**
     * Tracker obtained from MainApp in onCreate; each onResume sends one screen-view hit through
     * it.
     */
    private Tracker tracker;

    /**
     * Document number from cd_nro_doc. It names the camera and gallery target in generarFile and
     * the stored selfie, so it must be loaded before either path is built; onActivityResult
     * reloads it for that reason.
     */
    private static String docNumber;

    /**
     * Tiles currently in the grid. gridItemClickListener indexes it by click position, so it has
     * to be the same list the current gridAdapter was built from; every rebuild assigns both
     * together.
     */
    private static List<ActividadesMain> actividades;

    /**
     * Listener handed to TasaWap tasks by startSync. onResume creates it and onPause clears it, so
     * a sync started while paused receives a null listener. Its finish callback re-checks the
     * version and reloads the avatar.
     */
    private TasaWap.OnUpdateTransaction updateListener;
    private TasaWap tasaTask;

    /**
     * Read from the PRIVACY key in onResume; when idSap is 0 it decides between the login screen
     * (accepted) and the privacy screen (not yet accepted).
     */
    private boolean privacyAccepted;
    /**
     * File logger created in onCreate under the app's files directory. onStop calls commit on it;
     * other methods only append.
     */
    public static LogToFile logtofile;
    /**
     * Editor on the Inicio preferences created in onCreate. It is static so the static
     * cancel-refresh dialog can write through it, which means that dialog must not run before an
     * onCreate.
     */
    static SharedPreferences.Editor prefsEditor;
    /**
     * Days left before the password expires, from tx_dias_restantes, defaulting to 1000. Below 6
     * onResume offers renewal; below 11 the renew menu icon turns on and the action opens the
     * renewal screen.
     */
    private int diasRestantes;
    /**
     * Inicio preferences: fl_ keys mark a feature as available and set_ keys record whether the
     * user shows it, alongside theme, identity and refresh bookkeeping. Static because static
     * builders and the adapter read it.
     */
    static SharedPreferences inicioPrefs;
    private String empleadoNombre;
    private int month;
    private int year;
    /**
     * Login preferences with usuario, contrasena, domain and fechaLogin. buildActividades and
     * CreateSyncAccount read it statically, so onCreate assigns it before its first
     * buildActividades call.
     */
    static SharedPreferences loginPrefs;
    SharedPreferences pruebaPrefs;
    SharedPreferences actuacionesPrefs;
    SharedPreferences tweetsPrefs;
    SharedPreferences documentosPrefs;
    SharedPreferences incentivoPrefs;
    SharedPreferences actualizarPrefs;
    SharedPreferences.Editor actuacionesEditor;
    SharedPreferences.Editor tweetsEditor;
    SharedPreferences.Editor documentosEditor;

    /**
     * Unread or pending counts from the database. onCreate, onResume and buildActividades refresh
     * them; they become tile badges directly and drawer badges via buildMenuItems, which reads
     * these statics rather than querying.
     */
    private static int cantTwits = 0;
    private static int cantActuaciones = 0;
    private static int cantDocs = 0;
    private static int cantQuiz = 0;
    SimpleDateFormat isoDateFormat;
    Date ultimaAct;
    Date now;
    /**
     * lastMilis mirrors last_milis in Inicio. onResume forces a full refresh once it is more than
     * a week old, and the sync action allows a real refresh only after five minutes.
     */
    long lastMilisAct;
    long lastMilis;
    /**
     * bloqueado is true when fl_bloqueado is 1; cleanOldApk then shows a blocked warning.
     * actualizar mirrors the actualizar flag in its own preferences file.
     */
    private Boolean bloqueado;
    private Boolean actualizar;

    /**
     * Single static database handle. onStop closes it, so buildActividades and onResume reopen it
     * when it is null or closed before reading counts.
     */
    private static DaoSqliteSt dao;

    /**
     * External storage root and its Mobbi/Actualizacion folder. cleanOldApk looks in the folder
     * for the downloaded APK of the running version; limpiarFotos prunes
     * externalDir/Mobbi/Imagenes.
     */
    File externalDir;
    File actualizacionDir;
    /**
     * Connection-state helper created in onCreate. Tiles, sync, log sending and Play Services
     * recovery consult it before doing network work.
     */
    private EstadoConexion connection;

    /**
     * Sync account returned by SyncUtils.CreateSyncAccount. It stays null until onResume takes the
     * observer branch, and syncObserver queries sync state with it.
     */
    Account account;

    /**
     * Read from ts_ultimo_act, falling back to the epoch date, and parsed with isoDateFormat into
     * ultimaAct in onResume.
     */
    private String ultimoAct;// Fecha de la última actuación guardada
    private String funcion;
    TextView nombreText;
    TextView funcionText;
    ImageButton avatarButton;

    /**
     * Drawer row layout chosen in onCreate from tx_tema: the white theme, which is also the
     * default, uses list_main_white. setupDrawer passes it to MenuAdapter, so the theme only
     * changes when onCreate runs again.
     */
    static int listLayout;
    /**
     * Overwritten with the stored usuario by CreateSyncAccount before the Account object is built.
     */
    public static String ACCOUNT = "dummyaccount";

    /**
     * The most recent MainActivity, set in onCreate and onResume. Static dialogs, toasts and
     * intents use it as their Context; AlertDialog needs an Activity context, which this is.
     */
    private static Context appContext;

    /**
     * One string serves both as the content authority for sync calls and as the account type of
     * the sync account.
     */
    public static final String AUTHORITY = "com.lordalin.mobbiar.auth";
    public static final String ACCOUNT_TYPE = "com.lordalin.mobbiar.auth";
    /**
     * Handle returned by addStatusChangeListener; null whenever no observer is registered, which
     * onPause relies on to avoid a second removal.
     */
    private Object statusHandle;
    private DrawerLayout drawerLayout;
    private DatosEquipo equipo;
    private String regId;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Set by the package scan in onCreate; true makes onCreate show the uninstall prompt for the
     * older package.
     */
    private boolean oldAppInstalled = false;
    private MenuItem updateItem;

    /**
     * Names of the SharedPreferences files opened in onCreate, except PRIVACY, which is a boolean
     * key inside the Inicio file.
     */
    static final public String INICIO = "Inicio";
    static final public String ACTUACIONES = "Actuaciones";
    static final public String TWEETS = "Tweets";
    static final public String DOCUMENTOS = "Documentos";
    static final public String INCENTIVOI = "IncentivoI";
    static final public String PRIVACY = "PRIVACY";

    /**
     * Opens the Activity class of the tapped tile with CLEAR_TOP. Some tiles first check a
     * precondition or replace the launch with a dialog, as the branches below show.
     */
    AdapterView.OnItemClickListener gridItemClickListener = new GridView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Starts true. Any branch that shows a dialog, a settings prompt, a toast or a
            // permission request sets it false, and the intent built below is then dropped.
            Boolean launch = true;
            ActividadesMain v = actividades.get(pos);

            Intent intent = new Intent(appContext, v.getClase());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The card screen is told it was opened from this grid through the origen extra.
            if (v.getClase() == TarjetaActivity.class) {
                intent.putExtra("origen", "MAIN");
            } else if (v.getClase() == MapaSinplex.class) {
                // The map tile needs both GPS and internet. With GPS off the settings alert
                // appears; with GPS on but no connection a toast appears. In both cases nothing
                // launches.
                LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (!connection.isInternet()) {
                        Toast.makeText(appContext, "Sin conexi\u00f3n a internet", Toast.LENGTH_SHORT).show();
                        launch = false;
                    }
                } else {
                    GPSTracker.showSettingsAlert(MainActivity.this);
                    launch = false;
                }
            } else if (v.getClase() == ToaActivity2.class) {
                launch = false;
                showToaDialog(appContext);
            } else if (v.getClase() == CredencialesListActivity.class) {
                launch = false;
                showCredentialsDialog();
            } else if (v.getClase() == DocumentoListActivity.class) {
                if (!weHavePermissionToWrite()) {
                    launch = false;
                    requestWritePermissionFirst();
                }
            }

            if (launch) {
                startActivity(intent);
            }
        }
    };

    /**
     * Rebuilds grid tiles and drawer entries from current preferences and fresh database counts.
     * It does nothing unless given an Activity and a grid already exists, which requires some
     * onCreate to have run. Because gridView is static, it affects the most recent MainActivity.
     * toggleSetting calls it after flipping a set_ flag.
     */
    public static void updateButton(Context context) {
        if (context != null && gridView != null && context instanceof Activity) {
            actividades = buildActividades(context);
            gridAdapter = new MainGrid(context, actividades);
            gridView.invalidateViews();
            gridView.setAdapter(gridAdapter);
            actualizarLista(context);
        }
    }

    //Enviar SMS desde el celular
    public static void sendSms(String message, String phone) {
        // Sends one SMS through the default SmsManager. The null PendingIntents mean no sent or
        // delivery status comes back; the call needs the SEND_SMS permission to succeed.
        SmsManager sm = SmsManager.getDefault();

        sm.sendTextMessage(phone, null, message, null, null);
        Log.i("MainActivity", phone + " " + message.toString());
    }

    /**
     * Set the state of the Refresh button. If a refresh is in progress, we replace the Refresh
     * button with a progress bar.
     *
     * @param refreshing True if an active Sync is occuring, false otherwise.
     */
    public static void setRefresh(boolean refreshing) {
        // Before onCreateOptionsMenu runs, syncItem is null and the call is ignored;
        // onCreateOptionsMenu re-evaluates the stored refresh state once the item exists.
        if (syncItem != null) {
            if (refreshing) {
                // Setting an action view replaces the sync icon with an indeterminate progress
                // layout. Long-pressing that view offers to cancel; returning false leaves the
                // long click unconsumed.
                syncItem.setActionView(R.layout.actionbar_indeterminate_progress);
                syncItem.getActionView().setLongClickable(true);
                syncItem.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCancelRefreshDialog(appContext);
                        return false;
                    }
                });
            } else {
                // A null action view restores the plain sync icon.
                syncItem.setActionView(null);
            }
        }
    }

    /**
     * Get the version code for this application (AndroidManifest.xml's android:versionCode).
     */
    private static int appVersionCode(Context context) {
        // Reads this package's versionCode. checkVersion compares it with cd_ultima_version from
        // preferences. The catch wraps the lookup failure in a RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * versionName of this package. It names the APK that cleanOldApk deletes and appears in the
     * about dialog and the startup log line.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Builds drawer entries from inicioPrefs. An entry appears only when its fl_ flag is exactly 1
     * (absent counts as 0), and it is enabled when its set_ flag is 1 (absent counts as 1). Unlike
     * the grid, disabled entries still appear, so the user can switch them back on. Badges come
     * from the static counts, and inicioPrefs must already be assigned.
     */
    private static ArrayList<MenuItemData> buildMenuItems() {
        ArrayList<MenuItemData> menuItems = new ArrayList<MenuItemData>();
        int i = 0;

        if (inicioPrefs.getInt("fl_actuaciones", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_actuaciones, String.valueOf(i), R.drawable.actuaciones_states, cantActuaciones, inicioPrefs.getInt("set_actuaciones", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_nius", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_mensajes, String.valueOf(i++), R.drawable.twitter_states, cantTwits, inicioPrefs.getInt("set_mensajes", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_documentos", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_documentos, String.valueOf(i++), R.drawable.documentos_states, cantDocs, inicioPrefs.getInt("set_documentos", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_incentivo", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_incentivo, String.valueOf(i++), R.drawable.trofeo_states, 0, inicioPrefs.getInt("set_incentivo", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_camara", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_camara, String.valueOf(i++), R.drawable.camara_states, 0, inicioPrefs.getInt("set_camara", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_reporte", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_preventivos, String.valueOf(i++), R.drawable.reportes_states, 0, inicioPrefs.getInt("set_reporte", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_encuestas", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_quiz, String.valueOf(i++), R.drawable.quiz_states, cantQuiz, inicioPrefs.getInt("set_encuestas", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_indicadores", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_indicadores, String.valueOf(i++), R.drawable.productividad_states, 0, inicioPrefs.getInt("set_indicadores", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_tarjeta", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_tarjeta, String.valueOf(i++), R.drawable.tarjeta_abonado_states, 0, inicioPrefs.getInt("set_tarjeta", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_elementos", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_elementos, String.valueOf(i++), R.drawable.elementos_states, 0, inicioPrefs.getInt("set_elementos", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_equipo", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_contacto_list, String.valueOf(i++), R.drawable.equipo_states, 0, inicioPrefs.getInt("set_equipo", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_cnc", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_casos, String.valueOf(i++), R.drawable.casos_states, 0, inicioPrefs.getInt("set_cnc", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_toa", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_toa, String.valueOf(i++), R.drawable.toa_states, 0, inicioPrefs.getInt("set_toa", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_credenciales", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_credenciales, String.valueOf(i++), R.drawable.credencial_states, 0, inicioPrefs.getInt("set_credenciales", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_horas_extras", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_horas_extras, String.valueOf(i++), R.drawable.horas_extras_states, 0, inicioPrefs.getInt("set_horas_extras", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_ajuste_stock", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.activity_stock, String.valueOf(i++), R.drawable.ajuste_stock_states, 0, inicioPrefs.getInt("set_ajuste_stock", 1) == 1));
        }
        // Supervision uses upper-case key names; toggleSetting and MenuAdapter repeat the same two
        // keys, so all three places must change together.
        if (inicioPrefs.getInt("SUPERVISION_FL", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_supervision_list, String.valueOf(i++), R.drawable.supervision_states, 0, inicioPrefs.getInt("SUPERVISION_SET", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_cecs", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_cecs, String.valueOf(i++), R.drawable.cecs_states, 0, inicioPrefs.getInt("set_cecs", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_onts", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_ont, String.valueOf(i++), R.drawable.onts_states, 0, inicioPrefs.getInt("set_onts", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_ctos", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_cto_tab, String.valueOf(i++), R.drawable.ctos_states, 0, inicioPrefs.getInt("set_ctos", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_preventivo", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_preventivos, String.valueOf(i++), R.drawable.preventivo_states, 0, inicioPrefs.getInt("set_preventivo", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_riesgo", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_riesgo, String.valueOf(i++), R.drawable.riesgo_states, 0, inicioPrefs.getInt("set_riesgo", 1) == 1));
        }
        if (inicioPrefs.getInt("fl_pruebas", 0) == 1) {
            menuItems.add(new MenuItemData(R.string.title_activity_pruebas_lista, String.valueOf(i++), R.drawable.pruebas_states, 0, inicioPrefs.getInt("set_pruebas", 1) == 1));
        }

        Log.d("MainActivity", "Cantidad de actividades: " + menuItems.size());
        return menuItems;
    }

    /**
     * Refreshes counts from the database and returns grid tiles in fixed order. A tile appears
     * when both its fl_ and set_ flags are nonzero. The fl_ defaults differ: actuaciones through
     * ajuste_stock (except reporte) default to 1, reporte and the later ones default to 0. For
     * example, with no keys stored, actuaciones shows and cecs does not. It needs loginPrefs, and
     * it reopens dao if onStop closed it.
     */
    private static List<ActividadesMain> buildActividades(Context context) {
        inicioPrefs = context.getSharedPreferences(INICIO, Context.MODE_PRIVATE);

        List<ActividadesMain> lista = new ArrayList<>();
        inicioPrefs = context.getSharedPreferences(INICIO, Context.MODE_PRIVATE);

        loginDate = loginPrefs.getString("fechaLogin", "");

        // onStop closes dao, so the handle is reopened here before any count query.
        if (dao == null || !dao.isDbOpen()) {
            dao = new DaoSqliteSt(context);
            dao.openw();
        }

        // These statics also feed the drawer badges built later by actualizarLista, which is why
        // updateButton and refreshGrid call this method first.
        cantTwits = dao.getCantTwitsNoRead();
        cantDocs = dao.getCantDocsNoRead();
        cantActuaciones = dao.getCantActByNow();
        cantQuiz = dao.getCantQuizNoAnswer();
        Log.i("MainActivity", "Cantidad Actuaciones: " + cantActuaciones);

        if (inicioPrefs.getInt("fl_actuaciones", 1) != 0 && inicioPrefs.getInt("set_actuaciones", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_actuaciones, context.getString(R.string.activity_actuaciones), cantActuaciones, ActuacionesActivity.class));
        }  else {
            Log.i("MainActivity", "Agregando actuaciones");
        }

        if (inicioPrefs.getInt("fl_nius", 1) != 0 && inicioPrefs.getInt("set_mensajes", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_twitter, context.getString(R.string.title_activity_mensajes), cantTwits, MensajesActivity.class));
        }
        if (inicioPrefs.getInt("fl_documentos", 1) != 0 && inicioPrefs.getInt("set_documentos", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_documents, context.getString(R.string.activity_documentos), cantDocs, DocumentoListActivity.class));
        }
        if (inicioPrefs.getInt("fl_incentivo", 1) != 0 && inicioPrefs.getInt("set_incentivo", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_trofeo, context.getString(R.string.activity_incentivo), 0, IncentivoActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_camara", 1) != 0 && inicioPrefs.getInt("set_camara", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_camara, context.getString(R.string.activity_camara), 0, FotosListActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_reporte", 0) != 0 && inicioPrefs.getInt("set_reporte", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_camara, context.getString(R.string.activity_reporte), 0, ReportesActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_encuestas", 1) != 0 && inicioPrefs.getInt("set_encuestas", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_quiz, context.getString(R.string.title_activity_quiz), cantQuiz, QuizActivity.class));
        }
        if (inicioPrefs.getInt("fl_indicadores", 1) != 0 && inicioPrefs.getInt("set_indicadores", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_produccion, context.getString(R.string.activity_indicadores), 0, IndicadoresActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_tarjeta", 1) != 0 && inicioPrefs.getInt("set_tarjeta", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_tarjeta_abonado, context.getString(R.string.activity_tarjeta), 0, TarjetaActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_elementos", 1) != 0 && inicioPrefs.getInt("set_elementos", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_elementos, context.getString(R.string.activity_elementos), 0, MapaSinplex.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_equipo", 1) != 0 && inicioPrefs.getInt("set_equipo", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_equipo, context.getString(R.string.title_contacto_list), 0, ContactoListActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_cnc", 1) != 0 && inicioPrefs.getInt("set_cnc", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_casos, context.getString(R.string.title_casos), 0, CasosListActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_toa", 1) != 0 && inicioPrefs.getInt("set_toa", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_toa, context.getString(R.string.title_toa), 0, ToaActivity2.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_credenciales", 1) != 0 && inicioPrefs.getInt("set_credenciales", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_credencial, context.getString(R.string.title_credenciales), 0, CredencialesListActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_horas_extras", 1) != 0 && inicioPrefs.getInt("set_horas_extras", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_horas_extras, context.getString(R.string.title_activity_horas_extras), 0, HorasExtrasActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_ajuste_stock", 1) != 0 && inicioPrefs.getInt("set_ajuste_stock", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_ajuste_stock, context.getString(R.string.activity_stock), 0, StockListActivity.class));//TODO hay que ponerle visibilidad al icono
        }

        if (inicioPrefs.getInt("SUPERVISION_FL", 0) != 0 && inicioPrefs.getInt("SUPERVISION_SET", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_launcher, context.getString(R.string.title_supervision_list), 0, SupervisionListActivity.class));
        }
        if (inicioPrefs.getInt("fl_cecs", 0) != 0 && inicioPrefs.getInt("set_cecs", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_cecs, context.getString(R.string.title_cecs), 0, CecListActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_onts", 0) != 0 && inicioPrefs.getInt("set_onts", 1) != 0) {
            lista.add(new ActividadesMain(R.drawable.ic_onts, context.getString(R.string.title_activity_ont), 0, OntActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        // From ctos on the test is == 1 instead of != 0, so a stored value such as 2 hides these
        // tiles while it would still show the earlier ones.
        if (inicioPrefs.getInt("fl_ctos", 0) == 1 && inicioPrefs.getInt("set_ctos", 1) == 1) {
            lista.add(new ActividadesMain(R.drawable.ic_ctos, context.getString(R.string.title_activity_cto_tab), 0, CtoTabActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_preventivo", 0) == 1 && inicioPrefs.getInt("set_preventivo", 1) == 1) {
            lista.add(new ActividadesMain(R.drawable.ic_preventivo, context.getString(R.string.title_activity_preventivos), 0, PreventivoActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_riesgo", 0) == 1 && inicioPrefs.getInt("set_riesgo", 1) == 1) {
            lista.add(new ActividadesMain(R.drawable.ic_riesgo, context.getString(R.string.title_activity_riesgo), 0, RiesgoElectricoActivity.class));//TODO hay que ponerle visibilidad al icono
        }
        if (inicioPrefs.getInt("fl_pruebas", 0) == 1 && inicioPrefs.getInt("set_pruebas", 1) == 1) {
            lista.add(new ActividadesMain(R.drawable.ic_dash, context.getString(R.string.title_activity_pruebas_lista), 0, PruebasListaActivity.class));//TODO hay que ponerle visibilidad al icono
        }

        return lista;
    }

    /**
     * Rebuilds drawer entries from preferences and the current static counts and swaps them into
     * the adapter. Counts are only as fresh as the last buildActividades or onResume query. It
     * needs setupDrawer to have assigned drawerAdapter and drawerList.
     */
    public static void actualizarLista(Context context) {
        menuItems = buildMenuItems();
        drawerAdapter.notifyDataSetInvalidated();
        // updateItems replaces both the adapter's internal list and the items list that getView
        // reads, so the two stay the same object.
        drawerAdapter.updateItems(menuItems);
        drawerAdapter.notifyDataSetChanged();
        drawerList.refreshDrawableState();
    }

    /**
     * Exportar copia de la DB al almacenamiento externo
     */
    public static void exportDatabase(Context context, String databaseName) {
        // Copies the named database into Mobbi/ on external storage under the same file name,
        // creating the folder when missing. It skips without a message when the folder cannot be
        // written or the database file does not exist. Any exception, such as a missing storage
        // permission, is only logged.
        try {
            File sd = Environment.getDataDirectory();
            File data = Environment.getExternalStorageDirectory();

            File dir = new File(data.getAbsolutePath() + "/Mobbi/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (dir.canWrite()) {
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//" + databaseName;
                String backupDBPath;

                if (databaseName.contentEquals("stmat.db")) {
                    backupDBPath = "stmat.db";
                } else {
                    backupDBPath = databaseName;
                }
                // getDatabasePath gives the database's real location on this device; this File is
                // what gets copied.
                File currentDB = context.getDatabasePath(databaseName);
                File backupDB = new File(dir, backupDBPath);
                Log.i("MainActivity", backupDB.getAbsolutePath());

                if (currentDB.exists()) {
                    Log.i("MainActivity", currentDB.getAbsolutePath());

                    // transferFrom copies src.size() bytes starting at position 0. The nested
                    // finally blocks close dst and then src even when the copy throws.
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
            Log.e("MainActivity", "exportDatabase", e);
        }
    }

    /**
     * Confirms stopping the refresh indicator. It changes flags and the indicator only; no running
     * task or service is cancelled here. Uses the static prefsEditor, so an onCreate must have
     * run.
     */
    private static void showCancelRefreshDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage("Desea interrumpir el refresco actual?").setTitle("Cancelar").setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRefresh(false);
                SharedPreferences prefs = context.getSharedPreferences("incidencia", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Marks the incidencia work as finished; commit writes synchronously, unlike the
                // apply below.
                editor.putBoolean("fl_terminado", true);
                editor.commit();

                prefsEditor.putBoolean("refresh", false);

                Calendar c = Calendar.getInstance();
                long tiempo = c.getTimeInMillis();
                // Backdating the timestamp by five minutes closes the indicator window that
                // onResume and onCreateOptionsMenu check (refresh true and under five minutes
                // old). Example: at 12:00:00 the stored value becomes 11:55:00, the difference is
                // 300000 ms, not below 300000, so the indicator stays off.
                prefsEditor.putLong("refresh_general_ts", tiempo - 1000 * 60 * 5);
                prefsEditor.apply();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Asks whether to get the newer version; the positive button opens the store listing through
     * openAppInGooglePlay. Uses the static appContext, so it shows on the most recent
     * MainActivity.
     */
    private static void showUpdateDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);

        alert.setMessage("Hay una nueva versi\u00f3n de mobbi, \u00bfdesea bajarla?").setTitle("Actualizaci\u00f3n disponible").setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("Google Play", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppInGooglePlay(appContext);
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Tries the market: URI first, which needs an installed store app. When none handles it,
     * ActivityNotFoundException falls back to the store's web page, opened by any browser.
     */
    public static void openAppInGooglePlay(Context context) {
        String appId = context.getPackageName();

        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));

        try {
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * Pregunta dónde abrir TOA: en el navegador o en mobbi.
     */
    private static void showToaDialog(final Context context) {
        // No dialog is built per tile tap beyond this one; the cancelable choice either opens a
        // fixed web address in a browser or starts ToaActivity2 in this app.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage("TOA en mobbi es una actividad que ofrece opciones avanzadas pero todav\u00eda est\u00e1 en etapa de pruebas, por lo que puede tener errores. \u00bfD\u00f3nde desea abrir TOA?").setTitle("Ir a TOA").setCancelable(true)
                .setNegativeButton("En navegador", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://toa.example/m"));
                        context.startActivity(i);
                    }
                }).setPositiveButton("En mobbi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The in-app choice uses CLEAR_TOP, so an existing ToaActivity2 in the task is
                // reused and anything above it is finished.
                Intent i = new Intent(context, ToaActivity2.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Starts the system uninstall screen for the older package com.lordalin.stmat. onCreate calls
     * it when the package scan finds that package. The dialog is cancelable, so dismissing it
     * leaves the package installed, and the prompt returns on the next onCreate.
     */
    public static void showDesinstalar(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage("Se ha detectado un versi\u00f3n antig\u00fca de mobbi, debe desinstalarla para evitar conflictos").setTitle("Desinstalar versi\u00f3n antig\u00fca").setCancelable(true)
                .setPositiveButton("Proceder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setData(Uri.parse("package:com.lordalin.stmat"));
                        context.startActivity(intent);
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Enviar log
     */
    private static void sendLogEmail(Context context, String nota, String database) {
        // Prepares an email with two file attachments, the log under external Mobbi/Logs and the
        // database copy under external Mobbi/. It first exports the database and runs
        // EncriptaArchivos on the internal log file. The attachment paths are fixed and are not
        // checked for existence. Any Throwable becomes a toast asking to try again.
        try {
            context.getSharedPreferences("crash_report", Context.MODE_PRIVATE);

            String filename = "mobbilog";
            String extension = ".log";
            //prepara la BD
            exportDatabase(context, database);
            File dir = new File(context.getFilesDir(), "/Logs/");
            File file = new File(dir, filename + extension);

            EncriptaArchivos enc = new EncriptaArchivos(file.getAbsolutePath(), "ENCRYPTION_KEY_PLACEHOLDER", context);
            enc.encriptar();

            File extdir = Environment.getExternalStorageDirectory();
            String myfile = extdir.getAbsolutePath() + "/Mobbi/Logs/" + filename + extension;
            String mydb = extdir.getAbsolutePath() + "/Mobbi/" + database;

            File file2 = new File(myfile);
            File file3 = new File(mydb);

            Uri uri = Uri.parse("file://" + file2);
            Uri uriDB = Uri.parse("file://" + file3);

            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String[] destinatario = new String[1];

            // The message/rfc822 type makes the chooser offer email apps rather than every share
            // target.
            sendIntent.setType("message/rfc822");

            destinatario[0] = "support@app.example";
            sendIntent.putExtra(Intent.EXTRA_EMAIL, destinatario);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MOBBILOG");

            ArrayList<Uri> uris = new ArrayList<Uri>();
            if (uri != null)
                uris.add(uri);
            if (uriDB != null)
                uris.add(uriDB);

            ArrayList<String> cuerpo = new ArrayList<String>();
            cuerpo.add(nota);

            sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
            sendIntent.putExtra(Intent.EXTRA_TEXT, nota);

            context.startActivity(Intent.createChooser(sendIntent, "Enviando correo..."));

        } catch (Throwable t) {
            Toast.makeText(context, "Intente nuevamente: " + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a note dialog with the given subtitle. Save hands the typed note and stmat.db to
     * sendLogEmail and closes; Cancel only closes. Needs an Activity context for the Dialog.
     */
    public static void showSendLog(final Context context, String subtitulo) {
        final EditText notaEdit;
        final Button btnCancelar;
        final Button btnInsertar;
        final TextView subTitulo;
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.custom_send_log);
        dialog.setTitle("Enviar a desarrollador");
        notaEdit = (EditText) dialog.findViewById(R.id.editNota);
        subTitulo = (TextView) dialog.findViewById(R.id.txtSubTitulo);
        subTitulo.setText(subtitulo);

        btnCancelar = (Button) dialog.findViewById(R.id.btnCancel);
        // if button is clicked, close the custom dialog
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnInsertar = (Button) dialog.findViewById(R.id.btnSave);
        // if button is clicked, send the log and close the custom dialog
        btnInsertar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLogEmail(context, notaEdit.getText().toString(), "stmat.db");
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Create a new account for the sync adapter
     *
     */
    public static Account CreateSyncAccount(Context context) {
        // Names the account after the stored usuario, replacing the static ACCOUNT. When
        // addAccountExplicitly adds it, the method stores sync_config_flag, makes the authority
        // syncable with automatic sync, and turns global auto-sync on. When the account already
        // exists or cannot be added, it only logs; the returned Account names it either way.
        ACCOUNT = loginPrefs.getString("usuario", "");
        // Create the account type and default account
        Account newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);
        // Get an instance of the Android account manager
        AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
        /*
         * Add the account and account type, no password or user data
         * If successful, return the Account object, otherwise report an error.
         */
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            loginPrefs.edit().putBoolean("sync_config_flag", true).apply();

            ContentResolver.setSyncAutomatically(newAccount, AUTHORITY, true);
            ContentResolver.setIsSyncable(newAccount, AUTHORITY, 1);
            ContentResolver.setMasterSyncAutomatically(true);
        } else {
            /*
             * The account exists or some other error occurred. Log this.
             */
            Log.d("MainActivity", "The account exists or some other error occurred");
        }

        return newAccount;
    }

    /**
     * Shows the update dialog only when the given version is strictly greater than this build's
     * versionCode; callers pass -1 when cd_ultima_version is absent, which never triggers it.
     */
    private static void checkVersion(int version) {
        if (version > appVersionCode(appContext))
            showUpdateDialog();
    }

    /**
     * Returns Mobbi/<docNumber>.jpg on external storage, creating the folders and an empty file
     * when missing. Returns null only when external storage is not mounted; if creation fails, the
     * error is logged and the File is still returned.
     */
    public static File generarFile_Old() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            String photPath = root + "/Mobbi/" + docNumber + ".jpg";

            file = new File(photPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
            } catch (IOException e) {
                Log.e("MainActivity", "No se pudo crear el archivo.", e);
            }
            Log.i("MainActivity", photPath);
        }
        return file;
    }


    /**
     * Whole days from startDate to endDate, both dd/MM/yyyy. Dividing by 8.64E7, the milliseconds
     * in a day, and rounding absorbs a one-hour daylight-saving shift. Two dates ten days apart
     * give 10, and a reversed pair gives a negative count. Any parse failure, including an empty
     * string, returns -1.
     */
    public static long getDayCount(String startDate, String endDate) {
        long difference = -1;
        try {
            Date date1 = simpleDateFormat.parse(startDate);
            Date date2 = simpleDateFormat.parse(endDate);
            difference = Math.round((date2.getTime() - date1.getTime()) / 8.64E7);
        } catch (Exception e) {

        }
        return difference;
    }

    /**
     * Create a File for saving an image or video
     */
    public static File generarFile() {
        // Target file for both camera and gallery results: <docNumber>.jpeg in the public DCIM
        // folder. Unlike generarFile_Old it creates nothing and never returns null;
        // onActivityResult copies from it and then deletes it.
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        return new File(mediaStorageDir, docNumber + ".jpeg");
    }

    /**
     * Instance form of updateButton without its guards: it rebuilds counts and tiles, resets the
     * grid adapter and refreshes the drawer. It assumes onCreate has already set gridView.
     */
    private void refreshGrid() {
        actividades = buildActividades(MainActivity.this);
        gridAdapter = new MainGrid(appContext, actividades);
        gridView.invalidateViews();
        gridView.setAdapter(gridAdapter);
        actualizarLista(MainActivity.this);
    }

    /**
     * Registered in onStart and removed in onStop, so broadcasts arrive only while the screen is
     * started. Every broadcast, whatever its status, hides the indicator and rebuilds the grid and
     * drawer; the status, -1 when absent, is only logged.
     */
    private BroadcastReceiver mobbiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setRefresh(false);
            intent.getStringExtra("MobbiWSService_message");
            int status = intent.getIntExtra("MobbiWSService_status", -1);
            Log.i("MainActivity", "BroadcastReceiver status: " + status);
            refreshGrid();
        }
    };

    /**
     * Sets up the screen once per instance. It opens the preference files, chooses the theme
     * layout, builds the grid and drawer from database counts, prepares connection and log
     * helpers, and prompts to uninstall the older package if it is found. It seeds the CECS tables
     * when empty and loads the avatar. Per-visit routing and refresh decisions are left to
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivity", "onCreate");
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();

        inicioPrefs = getSharedPreferences(INICIO, Context.MODE_PRIVATE);
        actuacionesPrefs = getSharedPreferences(ACTUACIONES, Context.MODE_PRIVATE);
        tweetsPrefs = getSharedPreferences(TWEETS, Context.MODE_PRIVATE);
        documentosPrefs = getSharedPreferences(DOCUMENTOS, Context.MODE_PRIVATE);
        incentivoPrefs = getSharedPreferences(INCENTIVOI, Context.MODE_PRIVATE);
        actualizarPrefs = getSharedPreferences("actualizar", Context.MODE_PRIVATE);

        actuacionesEditor = actuacionesPrefs.edit();
        // The static editor is created here; the cancel-refresh dialog and the theme dialog write
        // through it later.
        prefsEditor = inicioPrefs.edit();
        documentosEditor = documentosPrefs.edit();
        tweetsEditor = tweetsPrefs.edit();

        
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);

        pruebaPrefs = getSharedPreferences("pruebaPdla", Context.MODE_PRIVATE);


        // The theme must be known before setupDrawer, which hands listLayout to MenuAdapter.
        if (inicioPrefs.getString("tx_tema", "white").contentEquals("white"))
            listLayout = R.layout.list_main_white;
        else
            listLayout = R.layout.list_main;

        // buildActividades reads loginPrefs, assigned just above, and opens dao when needed.
        gridAdapter = new MainGrid(this, buildActividades(MainActivity.this));
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(gridItemClickListener);

        avatarButton = (ImageButton) findViewById(R.id.btnAvatar);
        nombreText = (TextView) findViewById(R.id.txtNombre);
        funcionText = (TextView) findViewById(R.id.txtFuncion);

        loginDate = loginPrefs.getString("fechaLogin", "");
        empleadoNombre = inicioPrefs.getString("tx_empleado_informal", "");
        funcion = inicioPrefs.getString("tx_funcion", "");


        // A fresh handle replaces any handle a previous instance left in the static field.
        dao = new DaoSqliteSt(this);
        dao.openw();

        cantTwits = dao.getCantTwitsNoRead();
        cantDocs = dao.getCantDocsNoRead();
        cantActuaciones = dao.getCantActByNow();
        cantQuiz = dao.getCantQuizNoAnswer();


        nombreText.setText(empleadoNombre);
        funcionText.setText(funcion);

        // Runs after listLayout and the counts are set, because buildMenuItems reads both.
        setupDrawer();
        connection = new EstadoConexion(getApplicationContext());

        logtofile = new LogToFile(getFilesDir().getAbsolutePath(), "MainActivity");

        externalDir = Environment.getExternalStorageDirectory();
        actualizacionDir = new File(externalDir.getAbsolutePath() + "/Mobbi/Actualizacion/");
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // The break stops at the first match, so a later package cannot reset the flag to false.
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.contentEquals("com.lordalin.stmat")) {
                oldAppInstalled = true;
                break;
            } else
                oldAppInstalled = false;
        }

        if (oldAppInstalled)
            showDesinstalar(this);

        logtofile.appendLog("VersionName: ", getAppVersionName(this));

        appContext = this;

        // Hardware volume keys control the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SharedPreferences.Editor loginEditor = loginPrefs.edit();
        loginEditor.putString("fechaLogin", loginDate).apply();
        // Resets pdlaActuacion in the pruebaPdla preferences to -1 on every creation.
        pruebaPrefs.edit().putInt("pdlaActuacion", -1).apply();

        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        //CECS
        DaoSqliteCecs daoCecs = new DaoSqliteCecs(appContext);
        daoCecs.openw();
        Cursor cecs = daoCecs.getCecs();
        // The CECS tables are seeded only when the query returns no rows. JSON failures are
        // printed, and the cursor is closed either way.
        if (!cecs.moveToFirst()) {
            try {
                daoCecs.actualizaCecs();
                daoCecs.actualizaSectores();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        cecs.close();

        loadSelfie();
    }

    /**
     * Builds device data and writes it to the log as JSON only when its serial differs from the
     * stored serial, then stores the new serial, so each serial is logged once. It needs the
     * read-phone permission, which is why it runs only from readThePhone after a grant or from
     * onResume when the permission is held.
     */
    private void sendDeviceInfo() {
        equipo = new DatosEquipo(this);
        if (!inicioPrefs.getString("serial", "").contentEquals(equipo.tx_serial)) {
            Gson gson = new Gson();
            logtofile.appendLog("2804607614", gson.toJson(equipo.getObj()));

            prefsEditor.putString("serial", equipo.tx_serial);
            prefsEditor.apply();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_grid;
    }

    /**
     * Result of the read-phone permission request: a grant sends the device info, a refusal
     * finishes this screen. super is called in both cases.
     */
    @Override
    protected void readThePhone(Boolean granted) {
        if (granted) {
            sendDeviceInfo();
        } else
            finish();

        super.readThePhone(granted);
    }

    /**
     * Starts listening for MobbiWSService local broadcasts; the receiver rebuilds the grid when
     * work completes.
     */
    @Override
    protected void onStart() {
        Log.i("MainActivity", "onStart");

        super.onStart();

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mobbiReceiver, new IntentFilter("MobbiWSService"));
    }

    /**
     * Closes dao, which buildActividades or onResume reopen, and deletes photos older than 31
     * days. It drops the tasaTask reference without cancelling the task, flushes the log and stops
     * the receiver. Errors from unregistering are only printed.
     */
    @Override
    public void onStop() {
        Log.i("MainActivity", "onStop");
        dao.close();
        limpiarFotos();
        tasaTask = null;
        logtofile.commit();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    mobbiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears updateListener and detaches syncObserver; onResume re-creates both. Clearing
     * statusHandle prevents a second removal.
     */
    @Override
    public void onPause() {
        Log.i("MainActivity", "onPause");
        updateListener = null;

        if (statusHandle != null) {
            ContentResolver.removeStatusChangeListener(statusHandle);
            statusHandle = null;
        }
        
        super.onPause();
    }

    /**
     * Runs on each return to the screen. Its main work happens only when the Play Services check
     * passes: reopen the database, rebuild the grid, reload identity and preference values, and
     * check password age. It then routes a user without idSap to login or privacy, or starts a
     * refresh or the sync observer, and restores the indicator. updateListener is set in every
     * case.
     */
    @Override
    public void onResume() {
        Log.i("MainActivity", "onResume");
        tracker.setScreenName("MainActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // sendDeviceInfo needs the read-phone permission; without it the request is made and
        // readThePhone continues later.
        if (weHavePermissionToReadPhone()) {
            sendDeviceInfo();
        } else
            requestReadPhonePermissionFirst();

        if (PlayServicesUtils.checkGooglePlaySevices(this)) {
            // onStop closed the handle, so it is reopened before any count query.
            if (dao == null || !dao.isDbOpen()) {
                dao = new DaoSqliteSt(this);
                dao.openw();
            }
            appContext = this;

            actividades = buildActividades(appContext);
            gridAdapter = new MainGrid(this, actividades);
            gridView.setAdapter(gridAdapter);

            Calendar calendar = Calendar.getInstance();

            // An empty regid makes refreshData start RegistrationIntentService before syncing.
            regId = inicioPrefs.getString("regid", "");//Hay que registrar al usuario cuando no exista el regid
            userName = loginPrefs.getString("usuario", "");
            userPassword = loginPrefs.getString("contrasena", "");
            domain = loginPrefs.getString("domain", "TASA");
            loginDate = loginPrefs.getString("fechaLogin", "");
            ultimoAct = actuacionesPrefs.getString("ts_ultimo_act", "1970-01-01");
            empleadoNombre = inicioPrefs.getString("tx_empleado_informal", "");
            docNumber = inicioPrefs.getString("cd_nro_doc", "");
            idSap = inicioPrefs.getInt("cd_idsap", 0);

            bloqueado = inicioPrefs.getInt("fl_bloqueado", 0) == 1;

            month = incentivoPrefs.getInt("cd_month", calendar.get(Calendar.MONTH));
            year = incentivoPrefs.getInt("cd_year", calendar.get(Calendar.YEAR));
            diasRestantes = inicioPrefs.getInt("tx_dias_restantes", 1000);
            actualizar = actualizarPrefs.getBoolean("actualizar", false);
            idSap = inicioPrefs.getInt("cd_idsap", 0);
            privacyAccepted = inicioPrefs.getBoolean(PRIVACY, false);
            lastMilisAct = actuacionesPrefs.getLong("last_milis", 0);
            lastMilis = inicioPrefs.getLong("last_milis", 0);
            cantTwits = dao.getCantTwitsNoRead();
            cantDocs = dao.getCantDocsNoRead();
            cantActuaciones = dao.getCantActByNow();
            cantQuiz = dao.getCantQuizNoAnswer();

            // While a refresh is marked in progress, the old APK is not touched.
            if (!inicioPrefs.getBoolean("refresh", false))
                cleanOldApk();

            long diasLogin = 0;
            int maxDias = inicioPrefs.getInt("tx_max_dias", 90);
            String ultimoCambio = inicioPrefs.getString("tx_ultimo_cambio", "");

            // Days since tx_ultimo_cambio. At or above tx_max_dias (default 90) a toast says the
            // password expired; otherwise diasRestantes below 6 offers renewal. With ultimoCambio
            // empty, getDayCount returns -1, which is never at or above maxDias, so only
            // diasRestantes decides.
            diasLogin = getDayCount(ultimoCambio, simpleDateFormat.format(new Date()));

            Log.i("MainActivity", "Dias desde la \u00faltima renovaci\u00f3n: " + diasLogin);

            if (diasLogin >= maxDias)
                Toast.makeText(this, getString(R.string.error_contra_vencida), Toast.LENGTH_LONG).show();
            else if (diasRestantes < 6)
                showRenewDialog(ultimoCambio, String.valueOf(diasRestantes));

            ultimoAct = actuacionesPrefs.getString("ts_ultimo_act", "1970-01-01");

            ultimaAct = new Date();

            try {
                // A parse failure leaves ultimaAct as the current time set just above.
                ultimaAct = isoDateFormat.parse(ultimoAct);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            now = new Date();

            // finish only schedules destruction, so the startActivity calls below still run.
            // setFlags replaces any earlier flags, and CLEAR_TOP is then added.
            if (idSap == 0) {
                finish();
                if (privacyAccepted) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PrivacyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                // More than a week since last_milis forces a full module refresh; with last_milis
                // absent (0) this always holds. Otherwise, when a user name is stored, it ensures
                // the sync account, registers syncObserver for active and pending changes, and
                // calls it once so the indicator reflects the current state.
                if (now.getTime() - lastMilis > DateUtils.WEEK_IN_MILLIS) {
                    refreshData(Data.MODULOS_REFRESH);
                } else {
                    if (!loginPrefs.getString("usuario", "").isEmpty()) {
                        account = SyncUtils.CreateSyncAccount(this);
                        statusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING, syncObserver);
                        syncObserver.onStatusChanged(0);
                    }
                }
            }

            actualizar = actualizarPrefs.getBoolean("actualizar", false);

            // Only a non-null closed handle is reopened here; the earlier check in this method
            // already covered a null one.
            if (dao != null && !dao.isDbOpen()) {
                dao = new DaoSqliteSt(this);
                dao.openw();
            }
            Calendar c = Calendar.getInstance();
            long tiempo = c.getTimeInMillis();
            // The indicator shows when refresh is true and refresh_general_ts is under five
            // minutes old. If the timestamp is absent, the default equals now, the difference is
            // 0, and it shows. A timestamp six minutes old hides it even with refresh still true.
            if (inicioPrefs.getBoolean("refresh", false) && (tiempo - inicioPrefs.getLong("refresh_general_ts", tiempo)) < 1000 * 60 * 5) {
                setRefresh(true);
            } else
                setRefresh(false);

            checkVersion(inicioPrefs.getInt("cd_ultima_version", -1));

            bloqueado = inicioPrefs.getInt("fl_bloqueado", 0) == 1;
            cantTwits = dao.getCantTwitsNoRead();
            cantDocs = dao.getCantDocsNoRead();
            cantActuaciones = dao.getCantActByNow();
            cantQuiz = dao.getCantQuizNoAnswer();
        }

        // Only finish does work: after a TasaWap task completes, it re-checks the stored version
        // against this build and reloads the avatar in case a new photo arrived.
        updateListener = new TasaWap.OnUpdateTransaction() {

            @Override
            public void update(String... tag) {
            }

            @Override
            public void start(String... tag) {
            }

            @Override
            public void finish(String... tag) {
                checkVersion(inicioPrefs.getInt("cd_ultima_version", -1));
                loadSelfie();
            }
        };
        super.onResume();
    }

    /**
     * Loads <filesDir>/<cd_nro_doc>.jpg into avatarButton, fitted inside a square of densityDpi/2
     * pixels with its aspect ratio kept and corners rounded. Example: densityDpi 480 gives a 240
     * box; a 1000x2000 photo gets width 240*0.5=120, height 240 and radius 240. The click listener
     * is set even when no photo exists.
     */
    private void loadSelfie() {
        String path = getFilesDir().getAbsolutePath() + "/" + inicioPrefs.getString("cd_nro_doc", "") + ".jpg";
        File file = new File(path);
        if (file.exists()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int densityDpi = metrics.densityDpi;
            int scaleW = densityDpi / 2;
            int scaleH = densityDpi / 2;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions into options without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int photoW = options.outWidth;
            int photoH = options.outHeight;
            Log.i("MainActivity", "photoW: " + photoW + " photoH: "
                    + photoH + " || targetW: " + scaleW + " targetH: " + scaleH);
            // If the bounds could not be read, the sizes are not positive and the square box is
            // kept; this also avoids dividing by zero.
            if (photoH > 0 && photoW > 0) {
                if (photoH > photoW)
                    scaleW = (int) (scaleW * ((float) photoW / photoH));
                else if (photoH < photoW)
                    scaleH = (int) (scaleH * ((float) photoH / photoW));
            }
            Log.i("MainActivity", "Scaled Hight: " + scaleH + " Scaled With: " + scaleW);
            int radius = scaleH > scaleW ? scaleH : scaleW;

            options.inJustDecodeBounds = false;
            // The full image is decoded and then scaled to the computed box by createScaledBitmap.
            Bitmap bp = BitmapFactory.decodeFile(path);
            if (bp != null) {
                bp = Bitmap.createScaledBitmap(bp, scaleW, scaleH, true);
                bp = ImageHelper.getRoundedCornerBitmap(bp, radius);
                avatarButton.setImageBitmap(bp);
            } else
                Log.i("MainActivity", "bp is null: " + path);
        } else {
            Log.i("MainActivity", "selfie no encontrada:" + path);
        }

        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showChangePhotoDialog();
            }
        });
    }

    /**
     * Offers gallery (request 4001) or camera (request 3001); both ask for a 200x200 square JPEG
     * saved to generarFile. The dialog appears only when some app handles the
     * com.android.camera.action.CROP action for images; otherwise a toast says the photo cannot be
     * changed.
     */
    private void showChangePhotoDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage("\u00bfQuisiera cambiar su foto?").setTitle("Cambiar foto").setCancelable(true)
                .setNegativeButton("Galer\u00eda", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File photoUri = generarFile();
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("outputX", 200);
                        intent.putExtra("outputY", 200);
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("return-data", true);
                        intent.putExtra("scale", true);
                        intent.putExtra("scaleUpIfNeeded", true);
                        intent.putExtra("output", Uri.withAppendedPath(Uri.fromFile(photoUri.getParentFile()), photoUri.getName()));
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                        // Before KitKat, ACTION_GET_CONTENT picks an image; from KitKat on,
                        // ACTION_PICK is pointed at the external images table.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        } else {
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        startActivityForResult(intent, 4001);
                    }
                }).setPositiveButton("C\u00e1mara", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File photoUri = generarFile();
                Log.i("MainActivity", "photoUri: " + Uri.fromFile(photoUri));
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Without a camera app that resolves the intent, this choice does nothing.
                if (i.resolveActivity(getPackageManager()) != null) {
                    i.putExtra("crop", "true");
                    i.putExtra("outputX", 200);
                    i.putExtra("outputY", 200);
                    i.putExtra("aspectX", 1);
                    i.putExtra("aspectY", 1);
                    i.putExtra("scale", true);
                    i.putExtra("scaleUpIfNeeded", true);
                    i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    // The parent directory URI with the file name appended is the file URI of the
                    // generarFile target.
                    i.putExtra("output", Uri.withAppendedPath(Uri.fromFile(photoUri.getParentFile()), photoUri.getName()));
                    startActivityForResult(i, 3001);
                }
            }
        });
        AlertDialog alertDialog = alert.create();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = appContext.getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();
        if (size == 0) {
            Toast.makeText(appContext, "No puede cambiar la foto en este equipo", Toast.LENGTH_SHORT).show();
        } else {
            // The first crop handler found is only logged; its presence is all that gates the
            // dialog.
            ResolveInfo res = list.get(0);

            Log.e("MainActivity", "Crop app: " + res);
            alertDialog.show();
        }

    }

    /**
     * Copies src to dst through a 1 KB buffer; the nested finally blocks close the output and then
     * the input. It returns true on success and false after logging any IOException, for example a
     * missing source or an unwritable destination.
     */
    public boolean copyFile(File src, File dst) {
        try {
            FileInputStream in = new FileInputStream(src);
            try {
                FileOutputStream out = new FileOutputStream(dst);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("MainActivity", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes Actualizacion/mobi_<versionName>.apk, the downloaded package matching the version
     * now running. Only when that delete succeeds and internet is available does it show the
     * indicator and start a TasaWap "inicio" task. Afterwards it toasts a blocked warning when
     * fl_bloqueado is 1. onResume and onCreateOptionsMenu both call it while no refresh is marked.
     */
    private void cleanOldApk() {
        bloqueado = inicioPrefs.getInt("fl_bloqueado", 0) == 1;
        actualizar = actualizarPrefs.getBoolean("actualizar", false);

        //TODO aca hay que borrar las APK descargadas
        String path = actualizacionDir.getAbsolutePath() + "/mobi_" + getAppVersionName(this) + ".apk";
        File file = new File(path);
        if (file.delete()) {
            if (connection.isInternet()) {

                setRefresh(true);
                tasaTask = new TasaWap(this, "inicio");
                tasaTask.execute();
            }
            Log.i("MainActivity", "Se borr\u00f3: " + path);
            logtofile.appendLog("Se borr\u00f3: " + path);
        }

        if (bloqueado) {
            Log.d("MainActivity", "BLOQUEADO");
            logtofile.appendLog("BLOQUEADO");
            Toast.makeText(appContext, "Mobbi ha sido bloqueado, pongase en contacto con el servicio t\u00e9cnico", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Inflates the menu and keeps the sync, renew and update items. The renew icon is on when
     * diasRestantes is below 11 and dimmed otherwise. Export is shown only for one hard-coded
     * idSap. The refresh indicator is re-evaluated here with the same five-minute rule as
     * onResume, because syncItem exists only from this point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_grid, menu);

        syncItem = (MenuItem) menu.findItem(R.id.action_sync);
        MenuItem actionExport = (MenuItem) menu.findItem(R.id.action_export);

        renewItem = (MenuItem) menu.findItem(R.id.action_renew);
        updateItem = (MenuItem) menu.findItem(R.id.action_update);

        renewItem.setVisible(true);

        if (!inicioPrefs.getBoolean("refresh", false))
            cleanOldApk();

        if (diasRestantes < 11) {
            renewItem.setIcon(R.drawable.ic_renew);
        } else {
            renewItem.setIcon(R.drawable.ic_renew_off);
            // Only an item with a custom action view can be dimmed this way; a plain icon item has
            // none.
            if (renewItem.getActionView() != null) {
                renewItem.getActionView().setAlpha((float) 0.5);
            }
        }

        if (idSap == 151231) {
            actionExport.setVisible(true);
        }

        Calendar c = Calendar.getInstance();
        long tiempo = c.getTimeInMillis();
        if (inicioPrefs.getBoolean("refresh", false) && (tiempo - inicioPrefs.getLong("refresh_general_ts", tiempo)) < 1000 * 60 * 5) {
            setRefresh(true);
        } else
            setRefresh(false);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles menu actions. The drawer toggle gets the first chance so the home button opens and
     * closes the drawer. Each case returns true, and unknown items also return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Just toggle the button
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
        int netId;

        // The Wi-Fi network id is read up front; only the send-log case uses it, where a value of
        // 0 or less counts as not joined to a network.
        netId = ((WifiManager) getBaseContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getNetworkId();

        switch (item.getItemId()) {
            case R.id.action_renew:
                // Renewal opens when diasRestantes is below 11 or for a fixed set of idSap values.
                // Otherwise the toast shows days until it unlocks; for example, diasRestantes 15
                // reads "faltan 5".
                if (diasRestantes < 11 || idSap == 151231 || idSap == 1497211 || idSap == 149085 || idSap == 141162 || idSap == 149851 || idSap == 149024 || idSap == 145279) {
                    intent = new Intent(this, RenovarContraActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                    Toast.makeText(appContext, "La renovaci\u00f3n estar\u00e1 disponible 10 (diez) d\u00edas antes del vencimiento, faltan " + (diasRestantes - 10) + " d\u00edas...", Toast.LENGTH_LONG).show();
                return true;
            // Brings up the home screen without finishing this activity.
            case R.id.action_exit:
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(homeIntent);
                return true;
            // intent still holds the APN settings intent built before the switch.
            case R.id.action_apn:
                startActivity(intent);
                return true;
            case R.id.action_conexion:
                new SpeedTestTask(this).execute();
                return true;
            // Requests the actuaciones list for the stored user id from MobbiWSService when the id
            // is set and fl_actuaciones is 1 (absent also counts as 1).
            case R.id.action_export:
                String toaId = inicioPrefs.getString("cd_usuario_toa", "");
                if (!toaId.isEmpty() && inicioPrefs.getInt("fl_actuaciones", 1) == 1)
                    MobbiWSService.startAction(appContext, "com.lordalin.conexion.action.ACTION_GET_ACTUACIONES_POR_USUARIO", toaId);
                return true;
            // Exports cecs.db first. When isGaudiOnline is true and Wi-Fi is off or no network is
            // joined, it opens APN settings instead of the send dialog; otherwise showSendLog
            // runs, and its send step exports stmat.db.
            case R.id.action_send_log:
                exportDatabase(this, "cecs.db");
                WifiManager wifi = (WifiManager) getBaseContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (connection.isGaudiOnline() && (!wifi.isWifiEnabled() || netId <= 0)) {
                    startActivity(new Intent(Settings.ACTION_APN_SETTINGS));
                    Toast.makeText(this, "Cambie de APN o conecte a WiFi", Toast.LENGTH_LONG).show();
                } else
                    showSendLog(this, getString(R.string.title_send_log));
                return true;
            case R.id.action_about:
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                TextView txtVersion;
                TextView txtDescripcion;
                TextView txtDescripcionMas;
                TextView txtAutor;
                TextView txtMail;
                Button btnOk;
                ImageView ivIcon;
                dialog.setContentView(R.layout.custom);

                txtVersion = (TextView) dialog.findViewById(R.id.txtAboutMat);
                txtDescripcion = (TextView) dialog.findViewById(R.id.txtAboutDesc);
                txtDescripcionMas = (TextView) dialog.findViewById(R.id.txtAboutDescMas);
                txtAutor = (TextView) dialog.findViewById(R.id.txtAboutAutor);
                txtMail = (TextView) dialog.findViewById(R.id.txtAboutMail);
                txtDescripcionMas.setVisibility(View.INVISIBLE);

                txtVersion.setText("mobbi Ver: " + getAppVersionName(this));
                txtDescripcion.setText("m\u00e1s cerca, m\u00e1s \u00e1gil");
                txtDescripcionMas.setText("Desarrollado por el equipo de");
                txtAutor.setText("Desarrollo Operativo");
                txtMail.setText("support@app.example");

                ivIcon = (ImageView) dialog.findViewById(R.id.image);
                ivIcon.setImageResource(R.drawable.ic_launcher);

                btnOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                // if button is clicked, close the custom dialog
                btnOk.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            case R.id.action_settings:
                intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            // One hard-coded idSap always refreshes. Others refresh only when last_milis is over
            // five minutes old; otherwise the indicator is only shown for two seconds. Example: a
            // refresh three minutes ago gives the two-second indicator and no network work.
            case R.id.action_sync:
                lastMilis = inicioPrefs.getLong("last_milis", 0);
                now = new Date();

                if (idSap == 151231) {
                    refreshData(Data.MODULOS_REFRESH);
                    String myId = inicioPrefs.getString("cd_usuario_toa", "");
                    if (inicioPrefs.getInt("fl_actuaciones", 0) == 1 && !myId.isEmpty())
                        MobbiWSService.startAction(appContext, "com.lordalin.conexion.action.ACTION_GET_ACTUACIONES_POR_USUARIO", myId);

                } else if (now.getTime() - lastMilis > DateUtils.MINUTE_IN_MILLIS * 5) {
                    refreshData(Data.MODULOS_REFRESH);
                    String myId = inicioPrefs.getString("cd_usuario_toa", "");
                    if (inicioPrefs.getInt("fl_actuaciones", 0) == 1 && !myId.isEmpty())
                        MobbiWSService.startAction(appContext, "com.lordalin.conexion.action.ACTION_GET_ACTUACIONES_POR_USUARIO", myId);

                } else {
                    setRefresh(true);

                    // Muestra el indicador de refresco por 2 segundos
                    Handler h = new Handler();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            setRefresh(false);
                        }
                    };
                    h.postDelayed(r, 2000);
                }
                return true;
            case R.id.action_tema:
                showThemeDialog();
                return true;
            // Starts a TasaWap task tagged actualizar and tells the user to install once the
            // download ends.
            case R.id.action_update:
                startSync(new String[]{"actualizar"});
                Toast.makeText(appContext, "Al terminar la descarga, instale la actualizacion...", Toast.LENGTH_LONG).show();
                return true;
        }

        return true;
    }

    /**
     * syncState runs after state restoration so the drawer icon matches whether the drawer is
     * open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Forwards configuration changes so the drawer toggle can adjust its icon.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        drawerToggle.onConfigurationChanged(config);
    }

    /**
     * With internet, shows the indicator and runs a TasaWap task with the given tags and the
     * current updateListener; each call replaces tasaTask. Without internet, only a toast appears.
     */
    private void startSync(String[] tag) {
        if (connection.isInternet()) {
            setRefresh(true);
            tasaTask = new TasaWap(this, tag);
            tasaTask.setOnEventListener(updateListener);
            tasaTask.execute();
        } else {
            Toast.makeText(this, "Sin conexi\u00f3n a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no regId: if Play Services is usable, it registers through RegistrationIntentService
     * (skipped for one device brand), shows the indicator and syncs; if not usable, nothing syncs.
     * With a regId, it requests the actuaciones list when allowed, syncs, and writes regId back
     * synchronously. regId must already be loaded, since a null value would make the log call and
     * isEmpty throw.
     */
    private void refreshData(String[] tag) {
        Log.i("MainActivity.regid", regId);
        logtofile.appendLog("RegId: ", regId);
        if (regId.isEmpty()) {
            if (playServicesAvailable()) {
                if (equipo == null || !equipo.tx_marca.contentEquals("'RIM'"))
                    startService(new Intent(this, RegistrationIntentService.class));

                setRefresh(true);
                startSync(tag);
            }
        } else {
            String myId = inicioPrefs.getString("cd_usuario_toa", "");
            if (!myId.isEmpty() && inicioPrefs.getInt("fl_actuaciones", 1) == 1)
                MobbiWSService.startAction(appContext, "com.lordalin.conexion.action.ACTION_GET_ACTUACIONES_POR_USUARIO", myId);
            startSync(tag);

            prefsEditor.putString("regid", regId);
            prefsEditor.commit();
        }
    }

    /**
     * Returns true without checking for one device brand. Otherwise GooglePlayServicesUtil
     * decides: recoverable errors go to recoverPlayServices, others toast and finish the activity,
     * and both paths return false.
     */
    private boolean playServicesAvailable() {
        boolean resp = true;
        if (equipo == null || !equipo.tx_marca.contentEquals("'RIM'")) {
            // Si el PlayServices no es compatible cierra la aplicación.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                    recoverPlayServices(resultCode);
                else {
                    Toast.makeText(this, "Equipo no soportado", Toast.LENGTH_LONG).show();
                    finish();
                }
                resp = false;
            }
        }
        return resp;
    }

    /**
     * Only acts with internet. When isGaudiOnline, it opens APN settings and asks the user to
     * switch; otherwise it starts a TasaWap "bajarLibreria" download and tells the user to install
     * the package. The indicator is set in both connected paths.
     */
    void recoverPlayServices(final int resultCode) {
        if (connection.isInternet()) {
            setRefresh(true);
            if (connection.isGaudiOnline()) {
                startActivity(new Intent(Settings.ACTION_APN_SETTINGS));
                Toast.makeText(this, "Cambie de APN o conecte a WiFi", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Descargando libreria necesaria, esto se har\u00e1 por \u00fanica vez", Toast.LENGTH_LONG).show();
                Toast.makeText(this, "Cuando termine la descarga instale el paquete", Toast.LENGTH_LONG).show();
                TasaWap task = new TasaWap(this, "bajarLibreria");
                task.execute();
            }
        } else
            Toast.makeText(this, "Sin conexi\u00f3n a internet", Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes files in external Mobbi/Imagenes whose last-modified time is strictly earlier than
     * now minus 31 days. A file 40 days old is deleted and one 30 days old is kept. lastModified
     * returns 0 for an unreadable entry, so such entries also fall before the cutoff. A missing
     * folder is only logged.
     */
    public void limpiarFotos() {
        // borra las imagenes de mas de 31 dias
        Calendar yesterdayTime = Calendar.getInstance();
        yesterdayTime.add(Calendar.DAY_OF_MONTH, -31);

        Calendar filetime = Calendar.getInstance();
        File folder = new File(externalDir.getAbsolutePath() + "/Mobbi/Imagenes/");
        File[] files = folder.listFiles();

        if (files != null) {
            for (File f : files) {
                filetime.setTimeInMillis(f.lastModified());

                if (filetime.before(yesterdayTime)) {
                    String path = f.getName();
                    if (f.delete())
                        Log.i("MainActivity", "Imagen borrada: " + path);
                }
            }
        } else {
            Log.i("MainActivity", "No existe el path: " + folder.getAbsolutePath());
        }
    }


    /**
     * Para solicitar al usuario que renueve su contraseña
     *
     * @param lastChange La fecha del ultimo cambio.
     * @param days       La cantidad de dias restantes para la renovación.
     */
    private void showRenewDialog(String lastChange, String days) {
        // Cancelable prompt; No only closes it, so it reappears on each onResume while
        // diasRestantes stays below 6. Yes opens the renewal screen with CLEAR_TOP.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage("Desea renovar su contrase\u00f1a ahora?\n" + "Su \u00faltimo cambio fue el d\u00eda: " + lastChange + "\n" + "Le quedan " + days + " d\u00edas para su vencimiento").setTitle("Renovar contrase\u00f1a").setCancelable(true)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(appContext, RenovarContraActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Theme and NFC dialog. The NFC switch applies at once: it saves nfc_enable and enables or
     * disables the NfcLauncher component without killing the app. The theme is saved only on
     * Aceptar, after which MainActivity is started with CLEAR_TOP. In the standard launch mode
     * this finishes and re-creates the screen, so onCreate reads tx_tema again.
     */
    private void showThemeDialog() {
        final Button btnInsertar;
        final RadioButton rdOscuro;
        final RadioButton rdClaro;
        final TextView txtTema;
        final LinearLayout llTema;
        final Switch simpleSwitch;

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_tema);

        txtTema = (TextView) dialog.findViewById(R.id.txtTema);
        rdOscuro = (RadioButton) dialog.findViewById(R.id.rdOscuro);
        rdClaro = (RadioButton) dialog.findViewById(R.id.rdClaro);
        llTema = (LinearLayout) dialog.findViewById(R.id.llTema);
        simpleSwitch = (Switch) dialog.findViewById(R.id.swNfc);

        // Only the white theme is preselected here; otherwise the radio buttons keep their layout
        // defaults. The preview colours follow the current theme.
        if (inicioPrefs.getString("tx_tema", "white").contentEquals("white")) {
            rdClaro.setChecked(true);
            txtTema.setTextColor(getResources().getColor(R.color.corp_background));
            llTema.setBackgroundColor(getResources().getColor(R.color.corp_foreground));
            simpleSwitch.setTextColor(getResources().getColor(R.color.corp_background));
        }

        simpleSwitch.setChecked(inicioPrefs.getBoolean("nfc_enable", true));
        simpleSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                inicioPrefs.edit().putBoolean("nfc_enable", isChecked).apply();

                Log.i("MainActivity", "Checked NFC! " + isChecked);
                if (isChecked)
                    getPackageManager().setComponentEnabledSetting(new ComponentName("com.lordalin.mobbiar", "com.lordalin.mobbi.NfcLauncher"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                else
                    getPackageManager().setComponentEnabledSetting(new ComponentName("com.lordalin.mobbiar", "com.lordalin.mobbi.NfcLauncher"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        });

        // Recolours only the dialog as a preview; nothing is stored until Aceptar.
        OnClickListener listenerTema = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rdOscuro.isChecked()) {
                    txtTema.setTextColor(getResources().getColor(R.color.corp_foreground));
                    simpleSwitch.setTextColor(getResources().getColor(R.color.corp_foreground));
                    llTema.setBackgroundColor(getResources().getColor(R.color.corp_background));
                } else if (rdClaro.isChecked()) {
                    txtTema.setTextColor(getResources().getColor(R.color.corp_background));
                    simpleSwitch.setTextColor(getResources().getColor(R.color.corp_background));
                    llTema.setBackgroundColor(getResources().getColor(R.color.corp_foreground));
                }
            }
        };

        rdOscuro.setOnClickListener(listenerTema);
        rdClaro.setOnClickListener(listenerTema);

        btnInsertar = (Button) dialog.findViewById(R.id.btnAceptar);
        // if button is clicked, save the theme and restart the activity
        btnInsertar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rdOscuro.isChecked())
                    prefsEditor.putString("tx_tema", "black");
                else
                    prefsEditor.putString("tx_tema", "white");
                prefsEditor.apply();
                dialog.dismiss();
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Flips the set_ flag for the drawer entry at position, identified by its iconRes. The new
     * value is the inverse of the stored one, with absent counting as 1, so the first toggle
     * writes 0. An unlisted icon changes nothing but still rebuilds. position must be a valid
     * index into menuItems, and updateButton then rebuilds grid and drawer.
     */
    private void toggleSetting(int position, boolean bEnabled) {
        int iconRes = menuItems.get(position).iconRes;

        switch (iconRes) {
            case R.drawable.actuaciones_states:
                if (inicioPrefs.getInt("set_actuaciones", 1) == 0)
                    prefsEditor.putInt("set_actuaciones", 1);
                else
                    prefsEditor.putInt("set_actuaciones", 0);
                break;
            case R.drawable.quiz_states:
                if (inicioPrefs.getInt("set_encuestas", 1) == 0)
                    prefsEditor.putInt("set_encuestas", 1);
                else
                    prefsEditor.putInt("set_encuestas", 0);
                break;
            case R.drawable.toa_states:
                if (inicioPrefs.getInt("set_toa", 1) == 0)
                    prefsEditor.putInt("set_toa", 1);
                else
                    prefsEditor.putInt("set_toa", 0);
                break;
            case R.drawable.equipo_states:
                if (inicioPrefs.getInt("set_equipo", 1) == 0)
                    prefsEditor.putInt("set_equipo", 1);
                else
                    prefsEditor.putInt("set_equipo", 0);
                break;
            case R.drawable.twitter_states:
                if (inicioPrefs.getInt("set_mensajes", 1) == 0)
                    prefsEditor.putInt("set_mensajes", 1);
                else
                    prefsEditor.putInt("set_mensajes", 0);
                break;
            case R.drawable.casos_states:
                if (inicioPrefs.getInt("set_cnc", 1) == 0)
                    prefsEditor.putInt("set_cnc", 1);
                else
                    prefsEditor.putInt("set_cnc", 0);
                break;
            case R.drawable.ajuste_stock_states:
                if (inicioPrefs.getInt("set_ajuste_stock", 1) == 0)
                    prefsEditor.putInt("set_ajuste_stock", 1);
                else
                    prefsEditor.putInt("set_ajuste_stock", 0);
                break;
            case R.drawable.credencial_states:
                if (inicioPrefs.getInt("set_credenciales", 1) == 0)
                    prefsEditor.putInt("set_credenciales", 1);
                else
                    prefsEditor.putInt("set_credenciales", 0);
                break;
            case R.drawable.camara_states:
                if (inicioPrefs.getInt("set_camara", 1) == 0)
                    prefsEditor.putInt("set_camara", 1);
                else
                    prefsEditor.putInt("set_camara", 0);
                break;
            case R.drawable.documentos_states:
                if (inicioPrefs.getInt("set_documentos", 1) == 0)
                    prefsEditor.putInt("set_documentos", 1);
                else
                    prefsEditor.putInt("set_documentos", 0);
                break;
            case R.drawable.trofeo_states:
                if (inicioPrefs.getInt("set_incentivo", 1) == 0)
                    prefsEditor.putInt("set_incentivo", 1);
                else
                    prefsEditor.putInt("set_incentivo", 0);
                break;
            case R.drawable.onts_states:
                if (inicioPrefs.getInt("set_onts", 1) == 0)
                    prefsEditor.putInt("set_onts", 1);
                else
                    prefsEditor.putInt("set_onts", 0);
                break;
            case R.drawable.elementos_states:
                if (inicioPrefs.getInt("set_elementos", 1) == 0)
                    prefsEditor.putInt("set_elementos", 1);
                else
                    prefsEditor.putInt("set_elementos", 0);
                break;
            case R.drawable.tarjeta_abonado_states:
                if (inicioPrefs.getInt("set_tarjeta", 1) == 0)
                    prefsEditor.putInt("set_tarjeta", 1);
                else
                    prefsEditor.putInt("set_tarjeta", 0);
                break;
            case R.drawable.horas_extras_states:
                if (inicioPrefs.getInt("set_horas_extras", 1) == 0)
                    prefsEditor.putInt("set_horas_extras", 1);
                else
                    prefsEditor.putInt("set_horas_extras", 0);
                break;
            case R.drawable.productividad_states:
                if (inicioPrefs.getInt("set_indicadores", 1) == 0)
                    prefsEditor.putInt("set_indicadores", 1);
                else
                    prefsEditor.putInt("set_indicadores", 0);
                break;
            case R.drawable.riesgo_states:
                if (inicioPrefs.getInt("set_riesgo", 1) == 0)
                    prefsEditor.putInt("set_riesgo", 1);
                else
                    prefsEditor.putInt("set_riesgo", 0);
                break;
            case R.drawable.ctos_states:
                if (inicioPrefs.getInt("set_ctos", 1) == 0)
                    prefsEditor.putInt("set_ctos", 1);
                else
                    prefsEditor.putInt("set_ctos", 0);
                break;
            case R.drawable.preventivo_states:
                if (inicioPrefs.getInt("set_preventivo", 1) == 0)
                    prefsEditor.putInt("set_preventivo", 1);
                else
                    prefsEditor.putInt("set_preventivo", 0);
                break;
            case R.drawable.cecs_states:
                if (inicioPrefs.getInt("set_cecs", 1) == 0)
                    prefsEditor.putInt("set_cecs", 1);
                else
                    prefsEditor.putInt("set_cecs", 0);
                break;
            case R.drawable.pruebas_states:
                if (inicioPrefs.getInt("set_pruebas", 1) == 0)
                    prefsEditor.putInt("set_pruebas", 1);
                else
                    prefsEditor.putInt("set_pruebas", 0);
                break;
            case R.drawable.supervision_states:
                if (inicioPrefs.getInt("SUPERVISION_SET", 1) == 0)
                    prefsEditor.putInt("SUPERVISION_SET", 1);
                else
                    prefsEditor.putInt("SUPERVISION_SET", 0);
                break;
            case R.drawable.reportes_states:
                if (inicioPrefs.getInt("set_reporte", 1) == 0)
                    prefsEditor.putInt("set_reporte", 1);
                else
                    prefsEditor.putInt("set_reporte", 0);
                break;
        }

        prefsEditor.apply();

        updateButton(this);
    }

    /**
     * The header is added as non-selectable, so it takes no clicks and does not shift adapter
     * positions in getView. The adapter uses listLayout, so the theme must already be chosen. The
     * toggle rebuilds the options menu each time the drawer opens or closes.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        // Set the adapter for the list view

        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_drawer_main, drawerList, false);
        drawerList.addHeaderView(header, null, false);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        menuItems = MainActivity.buildMenuItems();

        drawerAdapter = new MenuAdapter(this, listLayout, menuItems);

        drawerList.setAdapter(drawerAdapter);
        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.action_home, R.string.action_volver) {
            @Override
            public void onDrawerClosed(View view) {
                // creates call to onPrepareOptionsMenu()

                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // creates call to onPrepareOptionsMenu()
                invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /* The click listener for ListView in the navigation drawer */
    class DrawerItemClickListener implements ListView.OnItemClickListener {

        /**
         * Row clicks do nothing; each entry reacts through its own buttons wired in
         * MenuAdapter.getView.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        }
    }

    /**
     * Asks for the stored password before opening CredencialesListActivity. The typed text must
     * equal contrasena from Login exactly; a mismatch sets an error on the field and keeps the
     * dialog open. The user name is shown read-only from usuario.
     */
    void showCredentialsDialog() {
        final EditText passwordEdit;
        final TextView userEdit;
        final Button btnCancelar;
        final Button btnInsertar;
        final CheckBox btnMostrar;

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_credenciales);

        userEdit = (TextView) dialog.findViewById(R.id.etUsuario);
        passwordEdit = (EditText) dialog.findViewById(R.id.etContrasena);

        btnMostrar = (CheckBox) dialog.findViewById(R.id.cbMostrar);
        // shows or hides the password
        btnMostrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    // Switching input type resets the cursor, so it is moved back to the end when
                    // there is text.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (passwordEdit.getText().toString().length() > 0) {
                        passwordEdit.setSelection(passwordEdit.getText().toString().length());
                    }
                } else {
                    // Adding the two constants equals OR-ing them, because the class and variation
                    // flags share no bits.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                if (passwordEdit.getText().toString().length() > 0) {
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            }
        });

        userEdit.setText(loginPrefs.getString("usuario", ""));

        btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        // if button is clicked, close the custom dialog
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnInsertar = (Button) dialog.findViewById(R.id.btnAceptar);
        // if the password matches, open the credentials list
        btnInsertar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordEdit.getText().toString().contentEquals(loginPrefs.getString("contrasena", ""))) {
                    Intent intent = new Intent(appContext, CredencialesListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    dialog.dismiss();
                } else
                    passwordEdit.setError(getString(R.string.error_incorrect_password));
            }
        });

        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(this, dialog));
        dialog.show();
    }


    /**
     * Handles the avatar results. Camera (3001) copies the generarFile target into
     * <filesDir>/<cd_nro_doc>.jpg and deletes the DCIM copy. Gallery (4001) resolves the picked
     * URI to a path and copies it, deleting the source only when it is the generarFile target.
     * Either success reloads the avatar and sets new_selfie.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Se recibe el intent con la información del resultado de la captura de imagen
        if (requestCode == 3001) {
            // Se informa al usuario si la imagen fue capturada correctamente o
            // si se produjo algún error
            if (resultCode == Activity.RESULT_OK) {
                // The statics are reloaded because the process may have been recreated while the
                // camera app was in front, leaving docNumber empty.
                inicioPrefs = getSharedPreferences(INICIO, Context.MODE_PRIVATE);
                docNumber = inicioPrefs.getString("cd_nro_doc", "");
                File file = generarFile();

                if (file != null) {
                    File dst = new File(getFilesDir().getAbsolutePath() + "/" + inicioPrefs.getString("cd_nro_doc", "") + ".jpg");
                    Log.d("MainActivity", "Copy from: " + file + " to: " + dst);
                    // A camera result may carry no intent, so its data is logged only when
                    // present.
                    Log.d("MainActivity", "Data: " + (intent != null ? intent.getData() : null));
                    boolean copied = copyFile(file, dst);
                    if (copied) {
                        loadSelfie();
                        inicioPrefs.edit().putBoolean("new_selfie", true).apply();
                        file.delete();
                    } else
                        Log.e("MainActivity", "Ocurri\u00f3 un error al copiar la foto");
                }
            } else
                Log.e("MainActivity", "Ocurri\u00f3 un error al agregar la foto");

        } else if (requestCode == 4001) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("MainActivity", "Data: " + intent.getData());
                File src = null;
                inicioPrefs = getSharedPreferences(INICIO, Context.MODE_PRIVATE);
                docNumber = inicioPrefs.getString("cd_nro_doc", "");
                try {
                    // getPath returns null for a null URI; new File(null) then throws, is caught,
                    // and src stays null.
                    src = new File(getPath(intent.getData()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File dst = new File(getFilesDir().getAbsolutePath() + "/" + inicioPrefs.getString("cd_nro_doc", "") + ".jpg");
                Log.e("MainActivity", "Copy from: " + src + " to: " + dst);
                // A null src short-circuits, so copyFile never receives null.
                boolean copied = src != null && copyFile(src, dst);
                if (copied) {
                    loadSelfie();
                    inicioPrefs.edit().putBoolean("new_selfie", true).apply();
                    // Only the generarFile target is removed; an image picked from the user's
                    // gallery is left alone.
                    if (src.getAbsolutePath().equals(generarFile().getAbsolutePath()))
                        src.delete();
                } else
                    Log.e("MainActivity", "Ocurri\u00f3 un error al copiar la foto");

            } else
                Log.e("MainActivity", "Ocurri\u00f3 un error al agregar la foto");
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI to get a file path. When the query yields no
     * cursor, it falls back to the URI's own path. Returns null for a null URI, and the cursor is
     * closed in every case.
     */
    public String getPath(Uri uri) {
        // just some safety built in
        if (uri == null) {
            return null;
        }
        // try to retrieve the image from the media store first
        // this will only work for images selected from gallery
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        // this is our fallback here
        return uri.getPath();
    }

    /**
     * Returns the DATA path of the last row in the provider's default order of the external images
     * table. It uses managedQuery, so the Activity manages the cursor's lifecycle.
     */
    public String getOriginalImagePath() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToLast();
        return cursor.getString(column_index);
    }

    /**
     * Caches a drawer row's child views once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public Button mainButton;
        public Button countButton;
        public TextView titleText;
        public RadioButton checkBox;
    }

    /**
     * One drawer entry: title and icon resources, badge count, and enabled mirroring its set_
     * flag. iconRes also serves as the entry's identity in toggleSetting and in click routing, so
     * two entries must never share an icon.
     */
    static class MenuItemData {
        int titleRes;
        String countText;
        int iconRes;
        int count;
        boolean enabled;

        public MenuItemData(int titleRes, String countText, int iconRes, int count, boolean enabled) {
            this.titleRes = titleRes;
            this.countText = countText;
            this.iconRes = iconRes;
            this.count = count;
            this.enabled = enabled;
        }
    }

    /**
     * ArrayAdapter that also keeps its own items reference; getView reads items, so updateItems
     * must replace both together.
     */
    class MenuAdapter extends ArrayAdapter<MenuItemData> {
        int layoutRes;
        private ArrayList<MenuItemData> items;

        public MenuAdapter(Context context, int layout, ArrayList<MenuItemData> menuItems) {
            super(context, layout, menuItems);

            this.items = menuItems;
            this.layoutRes = layout;
        }

        /**
         * clear and addAll each notify the list by default, after the local reference is swapped.
         */
        public void updateItems(ArrayList<MenuItemData> menuItems) {
            this.items = menuItems;
            clear();
            addAll(menuItems);
        }

        /**
         * Binds a drawer row: icon, title, badge, enabled radio button and click routing. Stored
         * set_ flags decide the final checked state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutRes, null);

                holder = new ViewHolder();
                holder.mainButton = (Button) convertView.findViewById(R.id.btnListMain);
                holder.countButton = (Button) convertView.findViewById(R.id.btnListCantidad);
                holder.titleText = (TextView) convertView.findViewById(R.id.txtActividad);
                holder.checkBox = (RadioButton) convertView.findViewById(R.id.rbLista);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MenuItemData item = items.get(position);
            if (item != null) {

                holder.mainButton.setBackgroundResource(item.iconRes);
                holder.countButton.setText(String.valueOf(item.count));
                holder.titleText.setText(getResources().getString(item.titleRes));

                // Flips enabled on the entry in the static menuItems and persists it through
                // toggleSetting, which rebuilds everything. item and menuItems.get(position) are
                // the same object because updateItems keeps items and menuItems as one list.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.enabled) {
                            ((RadioButton) v).setChecked(false);
                            menuItems.get(position).enabled = false;
                            toggleSetting(position, false);
                        } else {
                            ((RadioButton) v).setChecked(true);
                            menuItems.get(position).enabled = true;
                            toggleSetting(position, true);
                        }
                    }
                });

                // Routes by iconRes, with MensajesActivity as the default for any unmatched icon.
                // The TOA and credentials entries go through the same dialogs as the grid tiles.
                holder.mainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Class toStart = MensajesActivity.class;

                        switch (item.iconRes) {
                            case R.drawable.equipo_states:
                                toStart = ContactoListActivity.class;
                                break;
                            case R.drawable.camara_states:
                                toStart = FotosListActivity.class;
                                break;
                            case R.drawable.quiz_states:
                                toStart = QuizActivity.class;
                                break;
                            case R.drawable.tarjeta_abonado_states:
                                toStart = TarjetaActivity.class;
                                break;
                            case R.drawable.twitter_states:
                                toStart = MensajesActivity.class;
                                break;
                            case R.drawable.documentos_states:
                                toStart = DocumentoListActivity.class;
                                break;
                            case R.drawable.credencial_states:
                                toStart = CredencialesListActivity.class;
                                break;
                            case R.drawable.actuaciones_states:
                                toStart = ActuacionesActivity.class;
                                break;
                            case R.drawable.productividad_states:
                                toStart = IndicadoresActivity.class;
                                break;
                            case R.drawable.trofeo_states:
                                toStart = IncentivoActivity.class;
                                break;
                            case R.drawable.reportes_states:
                                toStart = ReportesActivity.class;
                                break;
                            case R.drawable.casos_states:
                                toStart = CasosListActivity.class;
                                break;
                            case R.drawable.elementos_states:
                                toStart = MapaSinplex.class;
                                break;
                            case R.drawable.toa_states:
                                toStart = ToaActivity2.class;
                                break;
                            case R.drawable.ajuste_stock_states:
                                toStart = StockListActivity.class;
                                break;
                            case R.drawable.horas_extras_states:
                                toStart = HorasExtrasActivity.class;
                                break;
                            case R.drawable.cecs_states:
                                toStart = CecListActivity.class;
                                break;
                            case R.drawable.onts_states:
                                toStart = OntActivity.class;
                                break;
                            case R.drawable.ctos_states:
                                toStart = CtoTabActivity.class;
                                break;
                            case R.drawable.preventivo_states:
                                toStart = PreventivoActivity.class;
                                break;
                            case R.drawable.riesgo_states:
                                toStart = RiesgoElectricoActivity.class;
                                break;
                            case R.drawable.supervision_states:
                                toStart = SupervisionListActivity.class;
                                break;
                            case R.drawable.pruebas_states:
                                toStart = PruebasListaActivity.class;
                                break;

                        }

                        if (toStart == ToaActivity2.class) {
                            showToaDialog(appContext);
                        } else if (toStart == CredencialesListActivity.class) {
                            showCredentialsDialog();
                        } else {
                            Intent i = new Intent(appContext, toStart);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }
                });

                // This preliminary state from item.enabled is overridden by the stored set_ flag
                // in the switch below, so the preferences win.
                if (item.enabled) {
                    holder.checkBox.setChecked(true);
                } else
                    holder.checkBox.setChecked(false);

                // The badge shows only for a positive count; GONE also frees its space in the row.
                if (item.count > 0)
                    holder.countButton.setVisibility(View.VISIBLE);
                else
                    holder.countButton.setVisibility(View.GONE);

                switch (item.iconRes) {
                    case R.drawable.actuaciones_states:
                        if (inicioPrefs.getInt("set_actuaciones", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.quiz_states:
                        if (inicioPrefs.getInt("set_encuestas", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.toa_states:
                        if (inicioPrefs.getInt("set_toa", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.equipo_states:
                        if (inicioPrefs.getInt("set_equipo", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.twitter_states:
                        if (inicioPrefs.getInt("set_mensajes", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.casos_states:
                        if (inicioPrefs.getInt("set_cnc", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.ajuste_stock_states:
                        if (inicioPrefs.getInt("set_ajuste_stock", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.credencial_states:
                        if (inicioPrefs.getInt("set_credenciales", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.camara_states:
                        if (inicioPrefs.getInt("set_camara", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.documentos_states:
                        if (inicioPrefs.getInt("set_documentos", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.trofeo_states:
                        if (inicioPrefs.getInt("set_incentivo", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.onts_states:
                        if (inicioPrefs.getInt("set_onts", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.elementos_states:
                        if (inicioPrefs.getInt("set_elementos", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.tarjeta_abonado_states:
                        if (inicioPrefs.getInt("set_tarjeta", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.horas_extras_states:
                        if (inicioPrefs.getInt("set_horas_extras", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.productividad_states:
                        if (inicioPrefs.getInt("set_indicadores", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.preventivo_states:
                        if (inicioPrefs.getInt("set_preventivo", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.riesgo_states:
                        if (inicioPrefs.getInt("set_riesgo", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.ctos_states:
                        if (inicioPrefs.getInt("set_ctos", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.cecs_states:
                        if (inicioPrefs.getInt("set_cecs", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.pruebas_states:
                        if (inicioPrefs.getInt("set_pruebas", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.supervision_states:
                        if (inicioPrefs.getInt("SUPERVISION_SET", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                    case R.drawable.reportes_states:
                        if (inicioPrefs.getInt("set_reporte", 1) == 0)
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        break;
                }
            }

            return convertView;
        }
    }

    /**
     * Menu-driven connectivity test. onPreExecute picks two hosts, a base URL and an image size
     * from the connection type and shows the dialog. doInBackground requests each host, falling
     * back to a reachability check, then downloads the image twice to measure speed. onPostExecute
     * shows the speed and logs the dialog text. The activity is held through a WeakReference, but
     * the Dialog is built from it.
     */
    static class SpeedTestTask extends AsyncTask<Void, String, Boolean> {
        final String successTag = "exito";
        final String failTag = "fracaso";
        final Dialog dialog;
        EstadoConexion connection;
        LogToFile log;
        TextView infoText;
        TextView urlText;
        ProgressBar connProgress;
        ProgressBar url1Progress;
        ProgressBar url2Progress;
        Button cancelButton;
        ArrayList<String> hosts;
        /**
         * Position of the host being checked; published with each result so onProgressUpdate marks
         * icon1 for 0 and icon2 for any other value.
         */
        int index = 0;
        boolean gaudi = false;
        String baseUrl = "";
        String fileName = "";
        /**
         * Byte size of the chosen image, passed to measureDownload as size; the reported rate uses
         * the bytes actually read.
         */
        int fileSize = 0;
        SpeedResult result;
        ImageView icon1;
        ImageView icon2;
        WeakReference<MainActivity> activityRef;

        /**
         * Expects a live activity; get() is called right after the reference is made, while the
         * caller still holds it.
         */
        public SpeedTestTask(MainActivity context) {
            activityRef = new WeakReference<MainActivity>(context);
            dialog = new Dialog(activityRef.get());
            connection = new EstadoConexion(activityRef.get());
            log = new LogToFile(activityRef.get().getFilesDir().getAbsolutePath(), "SpeedTest");
            hosts = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_conexion);

            infoText = (TextView) dialog.findViewById(R.id.txtInfo);
            urlText = (TextView) dialog.findViewById(R.id.txtUrl1);
            connProgress = (ProgressBar) dialog.findViewById(R.id.pbConexion);
            url1Progress = (ProgressBar) dialog.findViewById(R.id.pbUrl1);
            url2Progress = (ProgressBar) dialog.findViewById(R.id.pbUrl2);
            cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
            icon1 = (ImageView) dialog.findViewById(R.id.ivIcon1);
            icon2 = (ImageView) dialog.findViewById(R.id.ivIcon2);

            // With no internet, hosts stays empty and baseUrl stays empty. The host loop is then
            // skipped, and the download URL is just the file name, which has no protocol. URL
            // rejects it with MalformedURLException, so result is null.
            if (!connection.isInternet()) {
                infoText.setText("Sin conexi\u00f3n");
            } else if (connection.isWifi()) {
                Log.i("MainActivity", "Ip: " + connection.getWifiIp());
                infoText.setText("Conexion activa: WiFi\n");
                infoText.append("Ip: " + connection.getWifiIp() + "\n");
                hosts.add("www.google.com");
                hosts.add("www.wap.example");
                baseUrl = "http://app2.example/aplicacion3/speedtest/";
            } else {
                infoText.setText("Conexion activa: " + connection.getApn() + "\n");
                if (connection.isGaudiOnline()) {
                    gaudi = true;
                    urlText.setText("GAUDI");
                    hosts.add("gateway1.example:7780");
                    hosts.add("tools.example");
                    baseUrl = "http://tools.example/android/";
                } else {
                    hosts.add("www.google.com");
                    hosts.add("www.wap.example");
                    baseUrl = "http://www.wap.example/tools/";
                }
                // EDGE or anything containing GPRS is labelled 2G; every other network type is
                // labelled 3G.
                infoText.append("Tipo: " + connection.getTipoRed() + (connection.getTipoRed().contentEquals("EDGE") || connection.getTipoRed().contains("GPRS") ? " 2G (lento)" : " 3G (veloz)") + "\n");
            }

            // Slow connections get the smaller image so the test finishes sooner.
            if (connection.isInternetLenta()) {
                fileName = "random350x350.jpg";
                fileSize = 245388;
            } else {
                fileName = "random750x750.jpg";
                fileSize = 1118012;
            }

            // if button is clicked, cancel the test and close the custom dialog
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpeedTestTask.this.cancel(true);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            publishProgress("START");
            // Six seconds to connect, 30 seconds between received data, and 30 seconds to obtain a
            // pooled connection.
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);// 6secs
            HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);// 30secs
            // timeout value until we
            // get some data
            ConnManagerParams.setTimeout(httpParams, 30 * 1000);// 30secs until
            // we get a
            // connection
            // from the pool

            boolean chequeo = false;
            for (String token : hosts) {
                // Cancellation is checked only between hosts, so a request in progress runs until
                // it completes or times out.
                if (isCancelled()) {
                    return chequeo;
                }
                // NTLM is registered and the static user credentials are set on every pass; both
                // come from values onResume loaded.
                httpClient.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
                httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials(userName, userPassword, "", domain));

                if (gaudi) {
                    try {
                        HttpGet getRequest = new HttpGet("http://" + token);
                        HttpResponse response = httpClient.execute(getRequest);
                        int statusCode = response.getStatusLine().getStatusCode();

                        if (statusCode == 200) {
                            chequeo = true;
                        } else
                            chequeo = false;

                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        chequeo = false;
                    } catch (HttpHostConnectException e) {
                        e.printStackTrace();
                        chequeo = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        chequeo = false;
                    }
                } else {
                    try {
                        HttpGet getRequest = new HttpGet("http://" + token);
                        HttpResponse response = httpClient.execute(getRequest);
                        int statusCode = response.getStatusLine().getStatusCode();

                        if (statusCode == 200) {
                            chequeo = true;
                        } else
                            chequeo = false;

                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        chequeo = false;
                    } catch (HttpHostConnectException e) {
                        e.printStackTrace();
                        chequeo = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        chequeo = false;
                    }
                }

                // A failed HTTP check falls back to connection.isAlcanzable. Either way the
                // outcome is published with the host's index, and SEGUNDA then completes the first
                // bar and starts the second.
                if (chequeo) {
                    publishProgress(chequeo ? successTag : failTag, String.valueOf(index));
                } else {
                    chequeo = connection.isAlcanzable(token);
                    publishProgress(chequeo ? successTag : failTag, String.valueOf(index));
                }

                publishProgress("SEGUNDA");
                index++;
            }

            Log.i("MainActivity", baseUrl + fileName);
            // The same URL appears twice, so two full downloads are timed together.
            result = measureDownload(new String[]{baseUrl + fileName, baseUrl + fileName}, fileSize);

            // The returned value reflects only the last host checked.
            return chequeo;
        }

        @Override
        protected void onProgressUpdate(String... str) {
            // START spins the first bar. SEGUNDA fills it and spins the second. The success and
            // fail tags set the icon picked by the index in str[1].
            if (str[0].contentEquals("START")) {
                url1Progress.setIndeterminate(true);
            } else if (str[0].contentEquals("SEGUNDA")) {
                url1Progress.setIndeterminate(false);
                url1Progress.setProgress(url1Progress.getMax());

                url2Progress.setIndeterminate(true);
            } else if (str[0].contentEquals(successTag)) {
                if (str[1].contentEquals("0")) {
                    icon1.setImageResource(R.drawable.ic_bien);
                } else {
                    icon2.setImageResource(R.drawable.ic_bien);
                }
            } else if (str[0].contentEquals(failTag)) {
                if (str[1].contentEquals("0")) {
                    icon1.setImageResource(R.drawable.ic_mal);
                } else {
                    icon2.setImageResource(R.drawable.ic_mal);
                }
            }
        }

        /**
         * Turns Cancel into OK, fills the second bar and hides the overall spinner. It appends the
         * speed, formatted with one decimal in the default locale, and writes the whole dialog
         * text to the SpeedTest log.
         */
        @Override
        protected void onPostExecute(Boolean resultado) {
            MainActivity mainActivity = activityRef.get();
            cancelButton.setText("OK");
            url2Progress.setIndeterminate(false);
            url2Progress.setProgress(url1Progress.getMax());
            connProgress.setVisibility(View.GONE);

            if (result != null) {
                infoText.append("Velocidad Descarga: " + String.format("%.1f", result.value) + result.unit + "\n");
            } else
                Log.i("MainActivity", "Error al probar velocidad");

            if (mainActivity != null && !mainActivity.isFinishing()) {
                if (resultado) {

                }
                Log.i("MainActivity", "Resultado de prueba de conexion: " + resultado);
            } else
                Log.i("MainActivity", "Activity null");

            log.appendLog(infoText.getText().toString());
        }

        @Override
        protected void onCancelled() {
            dialog.dismiss();
        }

        /**
         * Downloads each URL in turn, one byte per read(), counting every byte. Time runs from
         * before the first connection until after the last stream closes and is raised to 1 ms
         * when zero. TrafficStats deltas and latencia are only logged. A malformed URL or IO error
         * returns null, and the finally block closes any open stream.
         */
        private SpeedResult measureDownload(String[] urlArray, int size) {
            long tRxStart = TrafficStats.getTotalRxBytes();
            long tTxStart = TrafficStats.getTotalTxBytes();
            String[] traffic = new String[2];

            InputStream localInputStream = null;
            int byteCount = 0;
            long sTime = System.currentTimeMillis();
            SpeedResult res = null;

            try {
                long downTime;
                long latencia = 0;
                for (String urlString : urlArray) {
                    long sDowntime = System.currentTimeMillis();
                    URL url = new URL(urlString);
                    URLConnection localURLConnection = url.openConnection();

                    localURLConnection.setUseCaches(false);
                    long eDownTime = System.currentTimeMillis();
                    latencia += eDownTime - sDowntime;

                    // speed check
                    localInputStream = localURLConnection.getInputStream();

                    long curTimeReading = 0;
                    downTime = System.currentTimeMillis();

                    while (localInputStream.read() != -1) {
                        byteCount++;

                        if (curTimeReading >= 300)
                            downTime = System.currentTimeMillis();

                        curTimeReading = System.currentTimeMillis() - downTime;
                    }
                    localInputStream.close();
                }

                long eTime = System.currentTimeMillis();
                long time = (eTime - sTime);
                if (time == 0) {
                    time = 1;
                }
                long tRxEnd = TrafficStats.getTotalRxBytes();
                long tTxEnd = TrafficStats.getTotalTxBytes();

                double rx = tRxEnd - tRxStart;
                double tx = tTxEnd - tTxStart;

                Log.i("MainActivity", "Rx: " + rx + "\nTx: " + tx + "\nTimeDiference: " + time + "\nLatencia: " + latencia);
                if (rx == 0 || tx == 0) {
                    traffic[0] = "No uploaded or downloaded bytes.";
                } else {
                    double rxBSec = rx / (time / 1000);
                    double txBSec = tx / (time / 1000);
                    traffic[0] = String.valueOf(rxBSec) + "bps. Total rx = " + rx;
                    traffic[1] = String.valueOf(txBSec) + "bps. Total tx = " + tx;
                }
                Log.i("MainActivity", traffic[0] + " \n" + traffic[1]);

                res = buildResult(time, byteCount);

            } catch (MalformedURLException localMalformedURLException) {
                Log.e("MainActivity", localMalformedURLException.getMessage());
                res = null;
            } catch (IOException localIOException) {
                Log.e("MainActivity", localIOException.getMessage());
                res = null;
            } finally {
                if (localInputStream != null)
                    try {
                        localInputStream.close();
                    } catch (IOException localIOException) {
                        /* empty */
                    }
            }

            return res;
        }

        /**
         * Bytes per second is tamanio*1000/time in integer math, kbps is that times 8 over 1024,
         * and mbps is kbps over 1024. The largest unit whose value exceeds 1 is shown. Example:
         * 2236024 bytes in 8000 ms gives 279503 B/s, 2183.6 Kbps and 2.13 Mbps, displayed as 2.1
         * Mbps.
         */
        private SpeedResult buildResult(long time, long tamanio) {
            Log.i("MainActivity", "Tiempo total: " + time + "\nBytes descargados:" + tamanio);
            SpeedResult result = new SpeedResult();

            long bytesSeg = (tamanio * 1000) / time;
            double kbps = bytesSeg * 8.0 / 1024.0;
            double mbps = kbps / 1024;

            result.setBps(bytesSeg);
            result.setKbps(kbps);
            result.setMbps(mbps);

            if (mbps > 1) {
                result.value = mbps;
                result.unit = " Mbps";
            } else if (kbps > 1) {
                result.value = kbps;
                result.unit = " Kbps";
            } else {
                result.value = bytesSeg;
                result.unit = " Bps";
            }

            return result;
        }

        /**
         * value and unit are what the dialog shows; the three rate fields are only filled through
         * their setters.
         */
        static class SpeedResult {
            public double value = 0.0;
            public String unit = "";
            private double kbps = 0.0;
            private double mbps = 0.0;
            private double bps = 0.0;

            public void setKbps(double value) {
                this.kbps = value;
            }
            public void setMbps(double value) {
                this.mbps = value;
            }
            public void setBps(double value) {
                this.bps = value;
            }
        }
    }
}
