package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * An activity representing a list of Casos. On handsets, touching an item
 * leads to a {@link ElementosCasoActivity} representing item details. When the
 * layout has a detail container, the list and the details are shown
 * side-by-side using two panes.
 * <p>
 * The list of items is a {@link CasosListFragment} and the item details (if
 * present) is a {@link ElementosCasoFragment}.
 * <p>
 * This activity also implements the required
 * {@link CasosListFragment.Callbacks} interface to listen for item selections.
 */
public class CasosListActivity extends Activity implements
		CasosListFragment.Callbacks {

	private Tracker mTracker;
	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean mTwoPane;

	public static final String ARG_ID_CASO = "id_caso";

	public static final String ARG_NOMBRE_CASO = "nombre_caso";

	/**
	 * These hold the values read from the last central looked up. A dialog opened without a lookup
	 * reuses them, or empty strings if no lookup has happened yet.
	 */
	String Latitude = "";
	String Longitude = "";
	String Prestador = "";

	private String mScreenName = "CasosListActivity";

	/**
	 * Returns the dialog's current window attributes with the width set to the full display width
	 * and the height set to wrap content. It returns null if any step throws.
	 */
	public static WindowManager.LayoutParams setDialogLayoutParams(
			Activity activity, Dialog dialog) {
		WindowManager.LayoutParams layoutParams = null;
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int deviceWidth = size.x;

			layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(dialog.getWindow().getAttributes());
			layoutParams.width = deviceWidth;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		} catch (Exception e) {
			e.printStackTrace();
			layoutParams = null;
		}
		return layoutParams;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		MainApp application = (MainApp) getApplication();
		mTracker = application.getDefaultTracker();
		setContentView(R.layout.activity_casos_list);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (findViewById(R.id.elementos_caso_container) != null) {
			// The detail container view is present only in the
			// large-screen layouts. If this view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((CasosListFragment) getFragmentManager().findFragmentById(
					R.id.caso_list)).setActivateOnItemClick(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Obtiene un seguimiento con el nombre de la pantalla.
		mTracker.setScreenName(mScreenName);

		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and finishes the activities above it
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is stored so a later getIntent() returns this search rather than the one
		// that first launched the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// For a typed search, the query is used directly as the central name. For a chosen
		// suggestion, its extra data is looked up in the database.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			Log.i(mScreenName, query);
			// An id of 0 tells the dialog to create a new case rather than update one.
			showCasoDialog(query, 0L, false);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			intent.getData();
			String mycaso = intent
					.getStringExtra(SearchManager.EXTRA_DATA_KEY);
			showCasoDialog(mycaso, 0L, true);
			Log.i(mScreenName, mycaso);
		}
	}

	void showCasoDialog(String central, final Long id_caso, boolean fromData) {
		// Create custom dialog object
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_casos);

		final EditText etCentral = (EditText) dialog
				.findViewById(R.id.etCentral);
		final EditText etFecha = (EditText) dialog.findViewById(R.id.etFecha);
		final EditText etNombreCentral = (EditText) dialog
				.findViewById(R.id.etNombreCentral);
		final EditText etLocalidad = (EditText) dialog
				.findViewById(R.id.etLocalidad);
		final EditText etPrestador = (EditText) dialog
				.findViewById(R.id.etPrestador);
		final CheckBox cbExterno = (CheckBox) dialog.findViewById(R.id.cbExterno);

		final Context activity = this;

		final Bundle bundle = new Bundle();
		String localizacion = "";
		String cd_Central = "";
		final DaoSqliteSt dao = new DaoSqliteSt(this);

		// The DAO stays open after the lookup because the accept handler inserts or updates
		// through it.
		dao.openw();
		// Nothing is kept from an earlier lookup: a typed search has no coordinates or provider.
		Latitude = Longitude = Prestador = "";
		if (fromData) {
			Cursor cCentral = dao.getCentral(central);
			// If no row matches, the name passed in is kept and the code and locality stay empty.
			if (cCentral.moveToFirst()) {
				central = cCentral.getString(cCentral
						.getColumnIndex("tx_central"));
				String sLocalidad = "";
				int idLocalidad = cCentral.getColumnIndex("tx_localidad");
				if (cCentral.isNull(idLocalidad)) {
					sLocalidad = "";
				} else {
					sLocalidad = cCentral.getString(idLocalidad);
				}
				// An empty locality or the literal text "null" falls back to the central name,
				// e.g. "SAN_JUSTO" becomes "SAN JUSTO".
				if (sLocalidad.isEmpty() || sLocalidad.contentEquals("null")) {
					sLocalidad = central.replace("_", " ");
				} else {
					sLocalidad = sLocalidad.replace("_", " ");
				}
				localizacion = sLocalidad;
				Prestador = cCentral.getString(cCentral
						.getColumnIndex("tx_prestador"));
				cd_Central = cCentral.getString(cCentral
						.getColumnIndex("cd_central"));
				Latitude = cCentral.getString(cCentral
						.getColumnIndex("nu_latitud"));
				Longitude = cCentral.getString(cCentral
						.getColumnIndex("nu_longitud"));
			}
			cCentral.close();
		}

		Calendar c = Calendar.getInstance();
		// Produces eight digits (year, month, day), which become the suffix of the case name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale
				.getDefault());
		String fecha = df.format(c.getTime());
		etFecha.setText(fecha);
		etCentral.setText(cd_Central);
		etNombreCentral.setText(central.toUpperCase());
		etLocalidad.setText(localizacion);
		etPrestador.setText(Prestador);
		
		// Only a provider exactly equal to "TASA" leaves the external box unchecked. Any other
		// value, including empty, checks it.
		if (Prestador.contentEquals("TASA")) {
			cbExterno.setChecked(false);
		} else {
			cbExterno.setChecked(true);
		}

		Button cerrar = (Button) dialog.findViewById(R.id.btnCancelar);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View newdialog) {
				dialog.dismiss();
			}
		});

		Button aceptar = (Button) dialog.findViewById(R.id.btnAceptar);
		aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A central code is required. It is only pre-filled after a successful lookup, so
				// for a typed search the user must enter it.
				if ((etCentral.getText().toString()).isEmpty()) {
					Toast.makeText(activity, R.string.dialog_no_central,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The case name is the code followed by the date, e.g. code "ABC" gives "ABC"
					// plus eight digits.
					String nombre_caso = etCentral.getText() + etFecha.getText().toString();
					Boolean externo = cbExterno.isChecked();
					// A new case is inserted with status EXTERNO or PENDIENTE and its elements are
					// shown. An existing case is only updated, with EXTERNO or an empty status.
					if (id_caso == 0L) {
						long nuevoIdCaso = dao.insertCaso(nombre_caso, externo ? "EXTERNO" : "PENDIENTE", etLocalidad.getText().toString(), etNombreCentral.getText().toString(), Latitude, Longitude, Prestador);
						bundle.putLong("id_caso", nuevoIdCaso);
						bundle.putString("nombre_caso", nombre_caso);
						showElementos(bundle);
					} else {
						dao.updateCaso(nombre_caso, String.valueOf(id_caso), externo ? "EXTERNO" : "");
					}
					dialog.dismiss();
				}
			}
		});
		// Attributes are applied after setContentView and before show, so the dialog opens at full
		// width.
		dialog.getWindow().setAttributes(setDialogLayoutParams(this, dialog));
		dialog.show();
	}

	/**
	 * Callback method from {@link CasosListFragment.Callbacks} indicating that
	 * an item was selected.
	 */
	@Override
	public void onItemSelected(Bundle args) {
		showElementos(args);
	}

	private void showElementos(Bundle args) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// replacing the detail fragment using a fragment transaction.
			ElementosCasoFragment fragment = new ElementosCasoFragment();
			fragment.setArguments(args);
			getFragmentManager().beginTransaction()
					.replace(R.id.elementos_caso_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item.
			Intent detailIntent = new Intent(this, ElementosCasoActivity.class);
			detailIntent.putExtras(args);
			startActivity(detailIntent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}

}
