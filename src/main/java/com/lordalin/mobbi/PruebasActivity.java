/*
 * Shows the stored line-test results for one subscriber line and lets the user start new tests,
 * either over the network through TasaWap or by SMS. onCreate resolves the line identifiers from
 * intent extras, then from a deep-link URI, then from saved state. It then builds either three
 * copper tabs (PDLA, ADSL, ASSIA) or one fiber tab (FTTH), each backed by a pager adapter that
 * wraps a DAO cursor. The single ViewPager is re-pointed at whichever adapter matches the chosen
 * tab. Results come back through the "BROADCAST_PRUEBAS" local broadcast or through TasaWap's
 * finish callback, and both paths go through updateUi, which swaps in a fresh cursor and shows the
 * matching page set.
 */
package com.lordalin.mobbi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements the tab listener so that tab changes swap the pager's adapter, and
 * TasaWap.OnUpdateTransaction so that a finished network test can reach updateUi.
 */
@SuppressLint("UnlocalizedSms")
public class PruebasActivity extends BaseActivity implements
		android.support.design.widget.TabLayout.OnTabSelectedListener,
		TasaWap.OnUpdateTransaction {

	// variables key para los Intent, SharePrefereces y Ontent
	public static final String MIORIGEN = "mi_origen";
	public static final String CON_ADSL = "con_adsl";
	/**
	 * The value "mi_ani" is also the key under which refresh stores ani in the Inicio preferences
	 * for ASSIA commands.
	 */
	public static final String MI_ID_PDR = "mi_ani";
	public static final String MI_ID_PDLA = "MI_PDLA";
	public static final String MITAB = "mi_tab";
	/**
	 * TS_PDLA and TS_ASSIA are keys in the pruebaPdla preferences that hold the launch time in
	 * milliseconds, which preRefreshTimeOut compares against refreshTimeout.
	 */
	public static final String TS_PDLA = "TS_PDLA";
	public static final String TS_ASSIA = "TS_ASSIA";
	/**
	 * Used twice: onCreate reads TIPO from the launch extras as an int access type, while the
	 * result broadcast carries the test-type string under the same key.
	 */
	public static final String TIPO = "tipo";
	public static final String TIPOPRUEBA = "tipo_prueba";

	/**
	 * The access type decides which tabs and adapters exist; showTab and the probar action both
	 * switch on it.
	 */
	public static final int TIPO_COBRE = 1020;
	public static final int TIPO_FIBRA = 1030;

	// Tiempo de consulta
	private final long refreshTimeout = 90000L;

	// Recibe el resultado de una prueba y actualiza la pantalla
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Here TIPO is read as a String, such as "prueba_pdla" or "PRUEBA_ONT", not as the int
			// access type.
			String tipoPrueba = intent.getStringExtra(TIPO);
			String aniPrueba = intent.getStringExtra(MI_ID_PDR);
			// updateUi reloads the matching cursor and rebinds the pager, so the new result
			// appears without recreating the activity.
			updateUi(tipoPrueba, aniPrueba);
			Snackbar.make(pager, "Prueba realizada", Snackbar.LENGTH_LONG).show();
			// The spinner is cleared and the notification with id 700001 is cancelled only while
			// visible is set, which is true between onCreate or onResume and onStop.
			if (visible) {
				setRefresh(false);
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(700001);
			}
		}
	};

	/**
	 * Each adapter owns the cursor held in its bundle field. Only the adapters for the current
	 * access type are built in onCreate, although updateUi can create ontAdapter later.
	 */
	private PdlaPageAdapter pdlaAdapter;
	private AdslPagerAdapter adslAdapter;
	private OntPagerAdapter ontAdapter;
	private AssiaPagerAdapter assiaAdapter;

	/**
	 * One pager is shared by all adapters; showTab calls setAdapter to choose which test type it
	 * displays.
	 */
	ViewPager pager;

	/**
	 * Opened writable in onCreate, closed in onStop and reopened in onResume, so cursor queries
	 * assume the activity is started.
	 */
	DaoSqliteSt dao;
	/**
	 * inicioPrefs is the "Inicio" file that holds the global refresh flag and timestamp. setPrueba
	 * is "pruebaPdla", which holds the IP/SMS choice, the sms_check opt-out and the launch
	 * timestamps, and prefsEditor writes to setPrueba.
	 */
	SharedPreferences inicioPrefs;
	SharedPreferences.Editor prefsEditor;
	public SharedPreferences setPrueba;

	/**
	 * Holds the most recently started network task, so the lifecycle methods can toggle its
	 * onResumeActivity flag.
	 */
	private TasaWap tasaWap;

	/**
	 * Written by each adapter's getItem with the cursor row it binds, then passed to the ADSL and
	 * PDLA fragments inside their data arrays.
	 */
	int selectedRow = 0;
	/**
	 * ani identifies the line for the ADSL, ASSIA and ONT queries, and pdlaId identifies it for
	 * the PDLA query and the PDLA test. Both may come from extras, the URI or saved state.
	 */
	String ani = "";
	String pdlaId = "";
	/**
	 * initialTab is a tab name from the launch extras, origen names the calling screen for Up
	 * navigation, and savedTab is the restored tab index.
	 */
	String initialTab = "";
	String origen = "";
	int savedTab = 0;

	private Tab pdlaTab;
	private Tab adslTab;
	private Tab ftthTab;
	private Tab assiaTab;

	private TabLayout tabLayout;

	/**
	 * Starts as copper. onCreate can override it from extras or saved state, and updateUi switches
	 * it according to the type of result received.
	 */
	private int tipoAcceso = TIPO_COBRE;
	/**
	 * Gates the broadcast receiver's spinner reset. It is true from onCreate or onResume until
	 * onStop.
	 */
	private boolean visible = false;
	/**
	 * Set in onDestroy and cleared in onResume. While set, showTab does not bind any adapter to
	 * the pager.
	 */
	private boolean destroyed = false;
	private Tracker tracker;

	/**
	 * This field is static so the static setRefresh can reach it. It holds the item of the most
	 * recently created menu until that instance is destroyed.
	 */
	private static MenuItem probarMenuItem;
	/**
	 * The SMS and IP items are a checkable pair that mirror fl_prueba_por_ip. refresh reads
	 * ipMenuItem.isChecked(), so these items must exist, which onCreateOptionsMenu ensures, before
	 * a test is launched.
	 */
	private MenuItem smsMenuItem;
	private MenuItem ipMenuItem;

	/**
	 * This is static because probarMenuItem is static. It does nothing until onCreateOptionsMenu
	 * has stored probarMenuItem. While refreshing, a progress view replaces the action icon.
	 */
	public static void setRefresh(boolean refreshing) {

		if (probarMenuItem != null) {

			if (refreshing) {
				probarMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
				probarMenuItem.getActionView().setLongClickable(true);
				// Returning false leaves the long click unconsumed on the progress view.
				probarMenuItem.getActionView().setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								return false;
							}
						});
			} else {
				// A null action view brings back the item's ordinary icon.
				probarMenuItem.setActionView(null);
			}
		}
	}

	/**
	 * Order matters: identifiers are resolved first, because the DAO queries below use pdlaId and
	 * ani, and the tab listener is registered last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pdlaId = bundle.getString(MI_ID_PDLA, "");
			// When the extras have no MI_ID_PDR, ani falls back to pdlaId. For example, extras
			// holding only MI_PDLA="X" give ani="X".
			ani = bundle.getString(MI_ID_PDR, pdlaId);
			initialTab = bundle.getString(MITAB, "");
			origen = bundle.getString(MIORIGEN, "");
			// Without a TIPO extra the screen is treated as copper. This default is also applied
			// when the extras bundle is null, through the field initializer.
			if (bundle.containsKey(TIPO)) {
				tipoAcceso = bundle.getInt(TIPO, TIPO_COBRE);
			} else {
				tipoAcceso = TIPO_COBRE;
			}
		}

		Intent myIntent = getIntent(); // gets the previously created intent
		// A deep-link URI can override the extras. Only the first "pdla" and "pdr" query values
		// are used, and getQueryParameters returns an empty list when a parameter is absent.
		Uri myUri = myIntent.getData();

		if (myUri != null) {

			String scheme = myUri.getScheme();
			String host = myUri.getHost();

			List<String> segments = myUri.getPathSegments();
			for (String s : segments) {
				Log.i("PruebasActivity", scheme + " - " + host + " : " + s);
			}

			List<String> pdlaList = myUri.getQueryParameters("pdla");
			List<String> pdrList = myUri.getQueryParameters("pdr");

			if (!pdlaList.isEmpty()) {
				pdlaId = pdlaList.get(0);
			}
			if (!pdrList.isEmpty()) {
				ani = pdrList.get(0);
			}
		}

		Log.i("PruebasActivity", "Ani: " + ani + " - " + pdlaId);
		// The title is taken from pdlaId as resolved from extras and URI, before any saved state
		// is applied.
		setTitle(pdlaId);

		// Saved state is applied last, so after recreation it wins over both the extras and the
		// URI. onSaveInstanceState writes every key read here.
		if (savedInstanceState != null) {
			tipoAcceso = savedInstanceState.getInt(TIPO);
			ani = savedInstanceState.getString(MI_ID_PDR);
			pdlaId = savedInstanceState.getString(MI_ID_PDLA);
			savedTab = savedInstanceState.getInt(MITAB);
		}

		pager = (ViewPager) findViewById(R.id.pager);

		setActionBarIcon(0, true);

		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		visible = true;

		// Obtain the shared Tracker instance.
		MainApp application = (MainApp) getApplication();
		tracker = application.getDefaultTracker();

		setPrueba = getSharedPreferences("pruebaPdla", Context.MODE_PRIVATE);
		inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		prefsEditor = setPrueba.edit();
		dao = new DaoSqliteSt(this);
		// openw opens the database writable, and every adapter cursor below is queried from it.
		dao.openw();
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		// If the layout has no tab strip, no adapters are built and no tab listener is added.
		if (tabLayout != null) {
			switch (tipoAcceso) {
			case TIPO_COBRE:
				pdlaTab = tabLayout.newTab().setText("PDLA");
				adslTab = tabLayout.newTab().setText("ADSL");
				assiaTab = tabLayout.newTab().setText("ASSIA");
				tabLayout.addTab(pdlaTab);
				tabLayout.addTab(adslTab);
				tabLayout.addTab(assiaTab);

				// The PDLA cursor is keyed by pdlaId, while ADSL and ASSIA are keyed by ani.
				pdlaAdapter = new PdlaPageAdapter(getSupportFragmentManager(), dao.getPruebaPdlabyAni(pdlaId));
				adslAdapter = new AdslPagerAdapter(getSupportFragmentManager(), dao.getPruebaAdslbyAni(ani));
				assiaAdapter = new AssiaPagerAdapter(getSupportFragmentManager(), dao.getAssiabyAni(ani));

				// The pager starts on the PDLA pages before the initial tab is decided below.
				if (pdlaAdapter != null && pager != null) {
					pager.setAdapter(pdlaAdapter);
					pdlaAdapter.notifyDataSetChanged();
				}

				// An empty or unknown initialTab falls back to PDLA, and a saved tab overrides it.
				// The tab listener is added only after this selection, so these select() calls do
				// not reach onTabSelected, and the pager is set to the selected tab explicitly.
				if (initialTab.contentEquals("ADSL")) {
					adslTab.select();
				} else if (initialTab.contentEquals("PDLA")) {
					pdlaTab.select();
				} else if (initialTab.contentEquals("ASSIA")) {
					assiaTab.select();
				} else {
					pdlaTab.select();
				}
				// getTabAt returns null for an index outside 0..2, and a restored index outside
				// that range is ignored.
				if (savedInstanceState != null) {
					Tab restoredTab = tabLayout.getTabAt(savedTab);
					if (restoredTab != null) {
						restoredTab.select();
					}
				}
				// Binds the adapter of whichever tab ended up selected, because select() above ran
				// before the listener existed.
				showTab(tabLayout.getSelectedTabPosition());

				break;
			case TIPO_FIBRA:
				ftthTab = tabLayout.newTab().setText("FTTH");
				// The fiber layout has only the FTTH tab, and its pages come from the ONT cursor.
				tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
				tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
				tabLayout.addTab(ftthTab);

				Cursor cOnt = dao.getPruebaOntbyAni(ani);
				ontAdapter = new OntPagerAdapter(getSupportFragmentManager(), cOnt);
				if (pager != null) {
					pager.setAdapter(ontAdapter);
					ontAdapter.notifyDataSetChanged();
				}
				break;
			}

			tabLayout.addOnTabSelectedListener(this);
		}

		// Receives "BROADCAST_PRUEBAS" results. It is unregistered in onDestroy, so results only
		// arrive while this instance exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("BROADCAST_PRUEBAS"));
	}

	/**
	 * Recarga los datos de la prueba recibida y muestra su pestaña. Tipos de
	 * prueba: ASSIA_OPTIMIZA_CHECK, ASSIA_OPTIMIZA_DO, prueba_adsl,
	 * PRUEBA_ONT, prueba_pdla
	 */
	private void updateUi(String tipoPrueba, String ani) {

		Log.i("PruebasActivity", "actualizarUI: " + tipoPrueba + "/" + ani);

		// contains() makes both ASSIA_OPTIMIZA_CHECK and ASSIA_OPTIMIZA_DO land in the ASSIA
		// branch. The ani parameter here shadows the field.
		if (tipoPrueba.contentEquals("prueba_pdla") ||
		    tipoPrueba.contentEquals("prueba_adsl") || 
		    tipoPrueba.contains("ASSIA_OPTIMIZA")) {

			// Switching to copper makes showTab use the PDLA, ADSL or ASSIA adapters.
			tipoAcceso = TIPO_COBRE;
			if (tipoPrueba.contentEquals("prueba_pdla")) {
				// setCursor closes the previous cursor and notifies the adapter. showTab then
				// rebinds the pager, but the selected tab in the strip is not changed.
				pdlaAdapter.setCursor(dao.getPruebaPdlabyAni(ani));
				showTab(0);
			} else if (tipoPrueba.contentEquals("prueba_adsl")) {
				adslAdapter.setCursor(dao.getPruebaAdslbyAni(ani));
				showTab(1);
				Snackbar.make(pager, "Prueba realizada", Snackbar.LENGTH_LONG).show();
			} else if (tipoPrueba.contains("ASSIA_OPTIMIZA")) {
				assiaAdapter.setCursor(dao.getAssiabyAni(ani));
				showTab(2);
				Snackbar.make(pager, "Comando ejecutado", Snackbar.LENGTH_LONG).show();
			}

		} else if (tipoPrueba.contentEquals("PRUEBA_ONT")) {
			tipoAcceso = TIPO_FIBRA;
			// The old ONT cursor is captured before the adapter is replaced, and it is closed only
			// after showTab has moved the pager to the new adapter.
			Cursor oldOnt = ontAdapter != null ? ontAdapter.bundle : null;
			ontAdapter = new OntPagerAdapter(getSupportFragmentManager(), dao.getPruebaOntbyAni(ani));
			showTab(0);
			if (oldOnt != null) oldOnt.close();
			Snackbar.make(pager, "Prueba realizada", Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Setting this first makes any later showTab call skip binding adapters whose cursors are
		// about to be closed.
		destroyed = true;
		if (tasaWap != null) {
			tasaWap.onResumeActivity = false;
		}
		// Unregistering before the cursors are closed prevents a late broadcast from touching
		// closed cursors.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		// Each adapter owns its cursor, so they are closed here; setCursor only closes cursors
		// that are being replaced.
		if (pdlaAdapter != null && pdlaAdapter.bundle != null) pdlaAdapter.bundle.close();
		if (adslAdapter != null && adslAdapter.bundle != null) adslAdapter.bundle.close();
		if (assiaAdapter != null && assiaAdapter.bundle != null) assiaAdapter.bundle.close();
		if (ontAdapter != null && ontAdapter.bundle != null) ontAdapter.bundle.close();
		// The static item is cleared only when it still belongs to this instance's menu, so a
		// newer instance's item is kept.
		if (getToolbar() != null && getToolbar().getMenu().findItem(R.id.action_probar) == probarMenuItem) {
			probarMenuItem = null;
		}
		super.onDestroy();
	}

	@Override
	protected int getLayoutResource() {
		// Supplies the layout resource for this screen.
		return R.layout.activity_pruebas_2;
	}

	@Override
	public void onResume() {
		visible = true;
		destroyed = false;
		// Sends a screen-view hit on every resume, not only on the first creation.
		tracker.setScreenName("PruebasActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (dao == null)
			dao = new DaoSqliteSt(this);

		// onStop closes the database, so it has to be reopened here before any cursor query.
		if (!dao.isDbOpen())
			dao.openw();

		if (tasaWap != null) {
			tasaWap.onResumeActivity = true;
		}

		long ahora = Calendar.getInstance().getTimeInMillis();
		// The spinner shows only if the "refresh" flag is set and refresh_general_ts is less than
		// 5 minutes old. A missing timestamp defaults to now, giving 0 elapsed. For example, a
		// timestamp 180000 ms old is under 300000, so the spinner shows.
		if (inicioPrefs.getBoolean("refresh", false) && ((ahora - inicioPrefs.getLong("refresh_general_ts", ahora)) < 5 * 60 * 1000)) {
			setRefresh(true);
		} else {
			setRefresh(false);
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		// From now on the receiver updates data but leaves the spinner alone.
		visible = false;
		dao.close();

		if (tasaWap != null) {
			tasaWap.onResumeActivity = false;
		}
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pruebas, menu);

		// Storing the item in the static field lets setRefresh and the checks below reach it.
		probarMenuItem = menu.findItem(R.id.action_probar);
		smsMenuItem = menu.findItem(R.id.chkTipoSms);
		ipMenuItem = menu.findItem(R.id.chkTipoIp);

		// IP is the default test route when the preference has never been written.
		boolean isIp = setPrueba.getBoolean("fl_prueba_por_ip", true);

		if (isIp) {
			smsMenuItem.setChecked(false);
			ipMenuItem.setChecked(true);
		} else {
			smsMenuItem.setChecked(true);
			ipMenuItem.setChecked(false);
		}

		// onResume's setRefresh call does nothing until probarMenuItem exists, so the same
		// 5-minute check is repeated once the menu has been built.
		long ahora = Calendar.getInstance().getTimeInMillis();
		if (inicioPrefs.getBoolean("refresh", false) && ((ahora - inicioPrefs.getLong("refresh_general_ts", ahora)) < 5 * 60 * 1000)) {
			setRefresh(true);
		} else {
			setRefresh(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// When opened from TarjetaActivity, Up returns there with CLEAR_TOP and passes pdlaId
			// under "ani"; from any other origin the screen just finishes.
			if (origen.contentEquals("TarjetaActivity")) {
				Intent intent = new Intent(this, TarjetaActivity.class);
				intent.putExtra("ani", pdlaId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				finish();
			}
		}
			break;
		case R.id.action_probar:
			// On copper the selected tab picks the test. PDLA (0) and ASSIA check (2) go through
			// the 90-second throttle, while ADSL (1) runs at once with ts 0. Fiber always runs
			// PRUEBA_ONT, which reaches refresh's final branch.
			switch (tipoAcceso) {
			case TIPO_COBRE:
				if (tabLayout.getSelectedTabPosition() == 0) {
					preRefreshTimeOut("PDLA", TS_PDLA);
				} else if (tabLayout.getSelectedTabPosition() == 1) {
					refresh("ADSL", 0);
				} else {
					preRefreshTimeOut("ASSIA_OPTIMIZA_CHECK", TS_ASSIA);
				}
				break;
			case TIPO_FIBRA:
				refresh("PRUEBA_ONT", 0);
				break;
			}
			break;
		case R.id.chkTipoIp:
			// The choice is persisted and the two checkmarks are kept mutually exclusive; refresh
			// reads the checkmark, not the preference.
			prefsEditor.putBoolean("fl_prueba_por_ip", true);
			prefsEditor.apply();
			smsMenuItem.setChecked(false);
			ipMenuItem.setChecked(true);
			break;
		case R.id.chkTipoSms:
			prefsEditor.putBoolean("fl_prueba_por_ip", false);
			prefsEditor.apply();
			smsMenuItem.setChecked(true);
			ipMenuItem.setChecked(false);
			break;
		}
		return true;
	}

	/**
	 * Elapsed time is measured from the timestamp stored under transaction, and a missing key
	 * defaults to 0, so the first run always goes ahead. TS_ASSIA is written only by the
	 * ASSIA_OPTIMIZA_DO branch of refresh, so checks are throttled against the last optimization.
	 */
	public void preRefreshTimeOut(String tipoPrueba, String transaccion) {
		long ts = Calendar.getInstance().getTimeInMillis();
		long tsActual = ts - setPrueba.getLong(transaccion, 0);
		if (tsActual > refreshTimeout) {
			refresh(tipoPrueba, ts);
		} else {
			// The seconds left are truncated toward zero. For example, 30000 ms elapsed gives
			// (90000-30000)/1000 = 60, and 89500 ms elapsed gives 0.5, shown as 0.
			Snackbar.make(pager, String.format(Locale.getDefault(), "Espere %d segundos...", (long) ((refreshTimeout - tsActual) / 1000D)), Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		// These four values are the ones onCreate reads back from savedInstanceState, and the tab
		// is saved as an index.
		savedInstanceState.putInt(TIPO, tipoAcceso);
		savedInstanceState.putString(MI_ID_PDR, ani);
		savedInstanceState.putString(MI_ID_PDLA, pdlaId);
		savedInstanceState.putInt(MITAB, tabLayout.getSelectedTabPosition());
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Lanza la prueba indicada por internet o por SMS
	 *
	 * @param tipoPrueba
	 *            Acción/Tipo de Prueba/
	 * @param ts
	 *            momento de la consulta
	 */
	public void refresh(String tipoPrueba, long ts) {

		// The PDLA test takes the IP route when the IP item is checked and the device has
		// internet; otherwise it takes the SMS route. Only the IP branch registers this activity
		// as the task's listener.
		if (tipoPrueba.contentEquals("PDLA")) {

			if (ipMenuItem.isChecked()) {
				if (new EstadoConexion(this).isInternet()) {

					setRefresh(true);
					tasaWap = new TasaWap(this, "prueba_pdla");
					tasaWap.setOnEventListener(this);
					// The PDLA test is keyed by pdlaId, while every other test below sends ani.
					tasaWap.execute(pdlaId);
					prefsEditor.putLong(TS_PDLA, ts).apply();
				} else {
					Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
				}
			} else {
				// In SMS mode, the sms_check preference decides between sending at once and first
				// showing the confirmation dialog built by showMessage.
				if (weHavePermissionToSms()) {
					if (setPrueba.getBoolean("sms_check", false)) {
						sendSms(tipoPrueba);
						// The throttle timestamp is stored only when the SMS is sent directly; the
						// dialog path does not write it.
						prefsEditor.putLong(TS_PDLA, ts);
						prefsEditor.apply();
					} else {
						showMessage(tipoPrueba);
					}
				} else {
					requestSMSPermissionFirst();
				}
			}
		} else if (tipoPrueba.contentEquals("ADSL")) {
			// ADSL follows the same IP/SMS split as PDLA, but it stores no timestamp and does not
			// check SMS permission before the dialog.
			if (ipMenuItem.isChecked()) {
				if (new EstadoConexion(this).isInternet()) {

					setRefresh(true);
					tasaWap = new TasaWap(this, "prueba_adsl");
					tasaWap.execute(ani);

				} else {
					Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (setPrueba.getBoolean("sms_check", false)) {
					sendSms(tipoPrueba);
				} else {
					showMessage(tipoPrueba);
				}
			}
		} else if (tipoPrueba.contentEquals("ASSIA_OPTIMIZA_DO")) {
			// The optimize command ignores the IP/SMS choice and needs internet. It records ani in
			// the Inicio preferences and stores the timestamp that preRefreshTimeOut checks for
			// ASSIA.
			if (new EstadoConexion(this).isInternet()) {
				setRefresh(true);
				inicioPrefs.edit().putString("mi_ani", ani).apply();

				prefsEditor.putLong(TS_ASSIA, ts).apply();
				tasaWap = new TasaWap(this, tipoPrueba);
				tasaWap.execute(ani);
				Snackbar.make(pager, String.format(Locale.getDefault(), "Optimizando %s ...", ani), Snackbar.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
			}
		} else if (tipoPrueba.contentEquals("ASSIA_OPTIMIZA_CHECK")) {
			// The check command also ignores the IP/SMS choice and stores ani, but it writes no
			// timestamp.
			if (new EstadoConexion(this).isInternet()) {
				setRefresh(true);
				inicioPrefs.edit().putString("mi_ani", ani).apply();
				tasaWap = new TasaWap(this, tipoPrueba);
				tasaWap.execute(ani);
				Snackbar.make(pager, String.format(Locale.getDefault(), "Verificando %s ...", ani), Snackbar.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
			}
		} else if (tipoPrueba.contentEquals("ENVIO")) {
		} else {
			// Any other type, such as PRUEBA_ONT, runs only over IP; in SMS mode it just shows a
			// toast.
			if (ipMenuItem.isChecked()) {
				if (new EstadoConexion(this).isInternet()) {

					setRefresh(true);
					tasaWap = new TasaWap(this, tipoPrueba);
					tasaWap.execute(ani);

				} else {
					Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
				}
			} else {
				// NO HAY COMO HACER LA PRUEBA FTTH POR SMS
				Toast.makeText(this, "Sin prueba por SMS...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void sendSms(String tipoPrueba) {

		// The permission is checked again because showMessage's accept button calls this later,
		// outside refresh's own check.
		if (weHavePermissionToSms()) {
			if (tipoPrueba.contentEquals("PDLA")) {

				// prueba por SMS
				prefsEditor.putString("ANI", pdlaId);
				prefsEditor.apply();
				SmsManager smsManager = SmsManager.getDefault();
				// A single text of "PDLAPRUEBA " plus pdlaId is sent, with no sent or delivery
				// intents, so failures are not reported back.
				smsManager.sendTextMessage("16540", null, "PDLAPRUEBA " + pdlaId, null, null);
				Log.i("PruebasActivity", "Send SMS a 16540 " + ani);
				setRefresh(true);

			} else if (tipoPrueba.contentEquals("ADSL")) {

				// The stored CONEC, SINCRO and DIAG values are blanked first, and then one text
				// per command is sent, each followed by ani.
				prefsEditor.putString("CONEC", "");
				prefsEditor.putString("SINCRO", "");
				prefsEditor.putString("DIAG", "");
				prefsEditor.putString("ANI", ani);
				prefsEditor.apply();
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage("16540", null, "SINCRO " + ani, null, null);
				smsManager.sendTextMessage("16540", null, "CONEC " + ani, null, null);
				smsManager.sendTextMessage("16540", null, "DIAG " + ani, null, null);
				Log.i("PruebasActivity", "Send SMS a 16540 " + ani);
				setRefresh(true);
			}
		} else {
			requestSMSPermissionFirst();
		}
	}

	/**
	 * Builds the confirmation dialog for an SMS test. Accepting it sends the SMS, and cancelling
	 * only dismisses.
	 */
	void showMessage(String tipoPrueba) {

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custom_dialog_sms_pruebas);
		// si se quiere hacer visible o invisible
		CheckBox mostrarCheck = (CheckBox) dialog.findViewById(R.id.cbMostrar);
		mostrarCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean checked = ((CheckBox) v).isChecked();

				// Ticking the box only ever stores sms_check as true; unticking does not clear it,
				// so once set the dialog no longer appears.
				if (checked) {
					// salva preferencia
					prefsEditor.putBoolean("sms_check", true);
					prefsEditor.apply();
				}
			}
		});

		// Button Cancelar
		Button btnCancelar = (Button) dialog
				.findViewById(R.id.btnCancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnAceptar = (Button) dialog.findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends through sendSms, which checks the permission again, and then closes the
				// dialog.
				sendSms(tipoPrueba);
				dialog.dismiss();
			}
		});

		// Applies the window size computed by CasosListActivity's helper before the dialog is
		// shown.
		dialog.getWindow().setAttributes(
				CasosListActivity.setDialogLayoutParams(this, dialog));
		dialog.show();
	}

	@Override
	public void onTabSelected(Tab tab) {

		if (pager.getAdapter() != null) {
		}

		Log.i("PruebasActivity", "Tab: " + tab.getPosition());
		// The tab position maps straight to an adapter in showTab.
		showTab(tab.getPosition());
	}

	/**
	 * Chooses the adapter from tipoAcceso and the position. On copper, 0 is PDLA, 1 is ADSL and 2
	 * is ASSIA, and other positions do nothing. Fiber ignores the position.
	 */
	private void showTab(int position) {
		Log.i("PruebasActivity", "setTab: " + position + " MiTipo:" + tipoAcceso + " Es visible:" + visible);
		switch (tipoAcceso) {
		case TIPO_COBRE:
			if (position == 0) {
				Log.i("PruebasActivity", "EsVisible: " + visible);
				if (pdlaAdapter != null && pager != null && !destroyed) {
					pager.setAdapter(pdlaAdapter);
					pdlaAdapter.notifyDataSetChanged();
				} else {
					Log.e("PruebasActivity", "mPdlaPageAdapter o  mViewPager NULL");
				}
			} else if (position == 1) {
				if (adslAdapter != null && pager != null && !destroyed) {
					pager.setAdapter(adslAdapter);
					adslAdapter.notifyDataSetChanged();
				} else {
					Log.e("PruebasActivity", "mPdlaPageAdapter o  mViewPager NULL");
				}
			} else if (position == 2) {
				if (assiaAdapter != null && pager != null && !destroyed) {
					pager.setAdapter(assiaAdapter);
					assiaAdapter.notifyDataSetChanged();
				} else {
					Log.e("PruebasActivity", "mPdlaPageAdapter o  mViewPager NULL");
				}
			}
			break;
		case TIPO_FIBRA:
			// Every fiber call sends an analytics event, including calls made from updateUi.
			tracker.send(
					new HitBuilders.EventBuilder()
							.setCategory("TAB")
							.setAction("CLICK")
							.setLabel("PruebasActivity.FTTH")
							.build());


			// The destroyed check keeps the pager from being bound to an adapter whose cursor
			// onDestroy has closed.
			if (ontAdapter != null && pager != null && !destroyed) {
				pager.setAdapter(ontAdapter);
				ontAdapter.notifyDataSetChanged();
			} else {
				Log.e("PruebasActivity", "mOntPagerAdapter o  mViewPager NULL");
			}
			break;
		}
	}

	@Override
	public void onTabUnselected(Tab tab) {
	}

	@Override
	public void onTabReselected(Tab tab) {
	}

	@Override
	public void start(String... datos) {
	}

	/**
	 * Only a two-element result, with the test type first and the line id second, is applied to
	 * the screen; any other shape is ignored.
	 */
	@Override
	public void finish(String... args) {
		if (args != null && args.length == 2) {
			updateUi(args[0], args[1]);
		}
	}

	@Override
	public void update(String... args) {
	}

	/**
	 * An inner class, so getItem reads the activity's ani and writes its selectedRow. There is one
	 * page per ADSL result row in the cursor.
	 */
	public class AdslPagerAdapter extends FragmentStatePagerAdapter {

		private final FragmentManager fm;
		/**
		 * The cursor this adapter owns. setCursor closes it when it is replaced, and onDestroy
		 * closes it at the end.
		 */
		Cursor bundle;
		PruebasAdslFragment fragment;

		public AdslPagerAdapter(FragmentManager fm, Cursor bundle) {
			super(fm);
			this.bundle = bundle;
			this.fm = fm;
		}

		public AdslPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * Returns POSITION_NONE for every fragment the manager still holds, so
		 * notifyDataSetChanged after setCursor rebuilds the pages from the new cursor instead of
		 * keeping stale ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			Fragment fragment = (Fragment) object;
			List<Fragment> fragments = new ArrayList<>(fm.getFragments());
			if (fragments.contains(fragment))
				return POSITION_NONE;
			else
				return POSITION_UNCHANGED;
		}

		@Override
		public Fragment getItem(int position) {

			// The fragment field keeps only the most recently created page, and remove() acts on
			// that one.
			fragment = new PruebasAdslFragment();
			Bundle args = new Bundle();

			// moveToPosition fails on an empty cursor or a position out of range, and the
			// placeholder branch is used instead.
			if (bundle != null && bundle.moveToPosition(position)) {
				selectedRow = bundle.getPosition();

				// The fragment reads this array by index, so the order must not change. It holds
				// 44 entries, and selectedRow sits at the place marked 41.
				String[] datos = {
						bundle.getString(bundle.getColumnIndex("tx_ani")),// 1
						bundle.getString(bundle.getColumnIndex("nu_distancia")),// 2
						bundle.getString(bundle.getColumnIndex("nu_velocidad_contratada")),// 3
						bundle.getString(bundle.getColumnIndex("tx_sincronizado")),// 4
						bundle.getString(bundle.getColumnIndex("tx_perfil")),// 5
						bundle.getString(bundle.getColumnIndex("nu_sincronismo_down")),// 6
						bundle.getString(bundle.getColumnIndex("nu_sincronismo_up")),// 7
						bundle.getString(bundle.getColumnIndex("nu_velocidad_max_down")),// 8
						bundle.getString(bundle.getColumnIndex("nu_velocidad_max_up")),// 9
						bundle.getString(bundle.getColumnIndex("nu_atenuacion_down")),// 10
						bundle.getString(bundle.getColumnIndex("nu_atenuacion_up")),// 11
						bundle.getString(bundle.getColumnIndex("nu_senal_ruido_down")),// 12
						bundle.getString(bundle.getColumnIndex("nu_senal_ruido_up")),// 13
						bundle.getString(bundle.getColumnIndex("nu_ocupacion_down")),// 14
						bundle.getString(bundle.getColumnIndex("nu_ocupacion_up")),// 15
						bundle.getString(bundle.getColumnIndex("nu_resincronismo_por_dia")),// 16
						bundle.getString(bundle.getColumnIndex("tx_optimizado")),// 17
						bundle.getString(bundle.getColumnIndex("tx_conectado")),// 18
						bundle.getString(bundle.getColumnIndex("tx_usuario")),// 19
						bundle.getString(bundle.getColumnIndex("tx_contrasena")),// 20
						bundle.getString(bundle.getColumnIndex("tx_ultima_conexion")),// 21
						bundle.getString(bundle.getColumnIndex("tx_tipo_navegacion")),// 22
						bundle.getString(bundle.getColumnIndex("tx_fecha_prueba")),// 23
						bundle.getString(bundle.getColumnIndex("nu_desconexiones")),// 24
						bundle.getString(bundle.getColumnIndex("fl_perfil")),// 25
						bundle.getString(bundle.getColumnIndex("fl_vel_dw")),// 26
						bundle.getString(bundle.getColumnIndex("fl_vel_up")),// 27
						bundle.getString(bundle.getColumnIndex("tx_estado")),// 28
						bundle.getString(bundle.getColumnIndex("velocidadSincronizadaDownCorrecta")),// 29
						bundle.getString(bundle.getColumnIndex("velocidadSincronizadaUpCorrecta")),// 30
						bundle.getString(bundle.getColumnIndex("perfilCorrecto")),// 31
						bundle.getString(bundle.getColumnIndex("srDownCorrecto")),// 32
						bundle.getString(bundle.getColumnIndex("srUpCorrecto")),// 33
						bundle.getString(bundle.getColumnIndex("ocupacionDownCorrecta")),// 34
						bundle.getString(bundle.getColumnIndex("ocupacionUpCorrecta")),// 35
						bundle.getString(bundle.getColumnIndex("sesionEstado")),// 36
						bundle.getString(bundle.getColumnIndex("sesionTerminacion")),// 37
						bundle.getString(bundle.getColumnIndex("esCronico")),// 38
						bundle.getString(bundle.getColumnIndex("masivaTb")),// 39
						bundle.getString(bundle.getColumnIndex("masivaXDsl")),// 40
						String.valueOf(selectedRow),//41
						bundle.getString(bundle.getColumnIndex("esIpCliente")),//42
						bundle.getString(bundle.getColumnIndex("ip")),//43
						bundle.getString(bundle.getColumnIndex("tx_info_equipo"))//44
				};
				args.putStringArray("datos", datos);
				args.putString("ani", ani);
			} else {
				// The placeholder keeps ani first and selectedRow last with blanks between. It is
				// shorter than the full array and puts no "ani" argument.
				String[] datos = {
						ani,
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						String.valueOf(selectedRow)
				};
				for (int i = 0; i < datos.length; i++) {
					Log.i("PruebasActivity", datos[i]);
				}
				args.putStringArray("datos", datos);
			}

			fragment.setArguments(args);

			return fragment;
		}

		public void remove() {
			fm.beginTransaction().remove(fragment).commit();

		}

		public FragmentManager getFragmentManager() {
			return fm;
		}

		@Override
		public int getCount() {
			// One page per cursor row; bundle must be non-null here, which the one-argument
			// constructor does not guarantee.
			return bundle.getCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "ADSL";
		}

		public void setCursor(Cursor cursor) {
			// Closing is skipped when the same cursor is passed in again, because that would close
			// the cursor the adapter is about to keep.
			if (bundle != null && bundle != cursor) bundle.close();
			bundle = cursor;
			notifyDataSetChanged();
		}
	}

	/**
	 * Same page scheme as the ADSL adapter, with one page per ASSIA row and a four-field array of
	 * line id, update time and the two JSON payloads.
	 */
	public class AssiaPagerAdapter extends FragmentStatePagerAdapter {

		private final FragmentManager fm;
		Cursor bundle;
		PruebasAssiaFragment fragment;

		public AssiaPagerAdapter(FragmentManager fm, Cursor bundle) {
			super(fm);
			this.bundle = bundle;
			this.fm = fm;
		}

		public AssiaPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getItemPosition(Object object) {
			Fragment fragment = (Fragment) object;
			List<Fragment> fragments = new ArrayList<>(fm.getFragments());
			if (fragments.contains(fragment))
				return POSITION_NONE;
			else
				return POSITION_UNCHANGED;
		}

		@Override
		public Fragment getItem(int position) {

			fragment = new PruebasAssiaFragment();
			Bundle args = new Bundle();

			if (bundle != null && bundle.moveToPosition(position)) {

				selectedRow = bundle.getPosition();

				// The fragment reads these four values by position.
				String[] datos = {
						bundle.getString(bundle.getColumnIndex("tx_ani")),
						bundle.getString(bundle.getColumnIndex("ts_actualizacion")),
						bundle.getString(bundle.getColumnIndex("tx_json_optimiza")),
						bundle.getString(bundle.getColumnIndex("tx_json_verifica"))	};

				args.putStringArray("datos", datos);
				args.putString("ani", ani);

			} else {

				// Without a row, the fragment still gets ani plus three empty fields.
				String[] datos = {
						ani,
						"",
						"",
						""
				};

				for (String dato1 : datos) {
					Log.i("PruebasActivity", dato1);
				}
				args.putStringArray("datos", datos);
			}

			fragment.setArguments(args);

			return fragment;
		}

		public void remove() {
			fm.beginTransaction().remove(fragment).commit();

		}

		public FragmentManager getFragmentManager() {
			return fm;
		}

		@Override
		public int getCount() {
			// Requires a non-null cursor, as in the other adapters.
			return bundle.getCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "ASSIA";
		}

		public void setCursor(Cursor cursor) {
			if (bundle != null && bundle != cursor) bundle.close();
			bundle = cursor;
			notifyDataSetChanged();
		}
	}

	/**
	 * Clase {@link FragmentStatePagerAdapter} es una implementación de
	 * PagerAdapter que usa un Fragmento para crear cada página. Usa
	 * {@link FragmentManager#saveFragmentInstanceState} para salvar el estado
	 * del Fragmento.
	 */
	public class OntPagerAdapter extends FragmentStatePagerAdapter {

		private final FragmentManager fm;
		/**
		 * The ONT cursor. updateUi replaces the whole adapter instead of calling setCursor, and
		 * closes the old cursor itself.
		 */
		Cursor bundle;
		PruebasOntFragment fragment;

		public OntPagerAdapter(FragmentManager fm, Cursor b) {
			super(fm);
			bundle = b;
			this.fm = fm;
		}

		public OntPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getItemPosition(Object object) {
			Fragment fragment = (Fragment) object;
			List<Fragment> fragments = new ArrayList<>(fm.getFragments());
			if (fragments.contains(fragment))
				return POSITION_NONE;
			else
				return POSITION_UNCHANGED;
		}

		@Override
		public Fragment getItem(int position) {

			fragment = new PruebasOntFragment();
			Bundle args = new Bundle();
			// Only the row's tx_json is passed. With no row the arguments are left empty and carry
			// no "ARGUMENTOS" key.
			if (bundle != null && bundle.moveToPosition(position)) {
				selectedRow = bundle.getPosition();

				args.putString("ARGUMENTOS",
						bundle.getString(bundle.getColumnIndex("tx_json")));

			}
			fragment.setArguments(args);
			return fragment;
		}

		public void remove() {
			fm.beginTransaction().remove(fragment).commit();

		}

		public FragmentManager getFragmentManager() {
			return fm;
		}

		@Override
		public int getCount() {
			// One page per ONT row.
			return bundle.getCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "ADSL";
		}

		public void setCursor(Cursor cursor) {
			if (bundle != null && bundle != cursor) bundle.close();
			bundle = cursor;
			notifyDataSetChanged();
		}
	}


	/**
	 * Clase {@link FragmentStatePagerAdapter} es una implementación de
	 * PagerAdapter que usa un Fragmento para crear cada página. Usa
	 * {@link FragmentManager#saveFragmentInstanceState} para salvar el estado
	 * del Fragmento.
	 */
	public class PdlaPageAdapter extends FragmentStatePagerAdapter {

		private final FragmentManager fm;
		/**
		 * The PDLA cursor is queried by pdlaId, and this adapter closes it when setCursor replaces
		 * it.
		 */
		Cursor bundle;
		PruebasPdlaFragment fragment;

		public PdlaPageAdapter(FragmentManager fm, Cursor b) {
			super(fm);
			this.fm = fm;
			bundle = b;
		}

		public PdlaPageAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * Called from updateUi with a fresh query. notifyDataSetChanged, combined with
		 * getItemPosition, forces the pages to be recreated.
		 */
		public void setCursor(Cursor cursor) {
			if (bundle != null && bundle != cursor) bundle.close();
			bundle = cursor;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Any fragment the manager still holds is reported as gone, so every page is rebuilt
			// from the current cursor.
			Fragment fragment = (Fragment) object;
			List<Fragment> fragments = new ArrayList<>(fm.getFragments());
			if (fragments.contains(fragment))
				return POSITION_NONE;
			else
				return POSITION_UNCHANGED;
		}

		@Override
		public Fragment getItem(int position) {

			fragment = new PruebasPdlaFragment();
			Bundle args = new Bundle();

			// Index 0 is the activity's pdlaId, not a cursor column. Index 4 uses selectedRow,
			// which this adapter sets to the row it binds.
			if (bundle != null && bundle.moveToPosition(position)) {
				selectedRow = bundle.getPosition();

				/*
				 * 0 - pdla
				 * 1 - tx_json
				 * 2 - tx_fecha_prueba
				 * 3 - tx_estado
				 * 4 - numReg
				 * 5 - tx_ani
				 * 6 - nu_largo_cable
				 * 7 - tx_desbalance
				 * 8 - tx_terminacion
				 */
				String[] datos = {
						pdlaId,//0
						bundle.getString(bundle.getColumnIndex("tx_json")),//1
						bundle.getString(bundle.getColumnIndex("tx_fecha_prueba")),//2
						bundle.getString(bundle.getColumnIndex("tx_estado")),//3
						String.valueOf(selectedRow),//4
						bundle.getString(bundle.getColumnIndex("tx_ani")),//5
						bundle.getString(bundle.getColumnIndex("nu_largo_cable")),//6
						bundle.getString(bundle.getColumnIndex("tx_desbalance")),//7
						bundle.getString(bundle.getColumnIndex("tx_terminacion"))//8
				};

				// With no matching row no "datos" array is put, and the fragment receives empty
				// arguments.
				args.putStringArray("datos", datos);

			}
			fragment.setArguments(args);
			return fragment;
		}

		public void remove() {
			fm.beginTransaction().remove(fragment).commit();

		}

		public FragmentManager getFragmentManager() {
			return fm;
		}

		@Override
		public int getCount() {
			// One page per stored PDLA test row.
			return bundle.getCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "PDLA";
		}
	}
}
