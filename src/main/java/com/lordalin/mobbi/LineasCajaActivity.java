/*
 * Shows the phone lines of one box (manzana/caja within a central) in a themed ListView, after
 * fetching them through a background request. onCreate reads the theme preference and the intent
 * extras, and onCreateOptionsMenu starts the query when no response is held yet. The static
 * displayListView takes the raw JSON response, parses it into Item objects and binds them through
 * ListaHistorialAdapter. Most state is static (preferences, colors, parsed array, raw response,
 * adapter, list view) so the static methods and the nested adapter can reach it, which means
 * onCreate must run before displayListView or the adapter use p. The raw response is saved and
 * restored across recreation.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;
import com.lordalin.model.lineas.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineasCajaActivity extends Activity {

	private String central;

	private String manzana;

	private String caja;
	private String origen;
	private String actuacion;

	/**
	 * Keys for the intent extras read in onCreate.
	 */
	public static final String CENTRAL = "CENTRAL";

	public static final String MANZANA = "MANZANA";

	public static final String CAJA = "CAJA";
	public static final String ORIGEN = "ORIGEN";

	public static final String ACTUACION = "ACTUACION";
	private Tracker tracker;

	private static ListaHistorialAdapter adapter;

	private static MenuItem refreshMenuItem;

	static ListView listView;

	static SharedPreferences p;

	/**
	 * Parsed array of line records, written by displayListView and read by parseItems.
	 */
	private static JSONArray items;

	/**
	 * Raw response text; null means nothing has been received, which makes onCreateOptionsMenu
	 * start a query.
	 */
	private static String content;

	/**
	 * Both colors are picked per theme in onCreate and used by the adapter to color the primary
	 * pair text.
	 */
	private static int corpFocaColor;

	private static int corpFondoColor;

	/**
	 * Builds one Item per array element; null or empty items give an empty list, and an element
	 * that is not an object is logged and skipped while the rest are still read.
	 */
	private static ArrayList<Item> parseItems() {
		ArrayList<Item> list = new ArrayList<Item>();
		if (items != null && items.length() > 0) {
			for (int i = 0; i < items.length(); ++i) {
				JSONObject rec = null;
				try {
					rec = items.getJSONObject(i);

					Item item = new Item();
					
					item.setTxLinea(rec.optString("tx_linea"));
					
					item.setCdCentral(rec.optInt("cd_central"));
					item.setCdManzana(rec.optInt("cd_manzana"));
					item.setCdCaja(rec.optInt("cd_caja"));
					// Plant fields default to -1 when missing, so the adapter's greater-than-zero
					// checks hide them; cd_central, cd_manzana and cd_caja default to 0 instead.
					item.setCdCable(rec.optInt("cd_cable", -1));
					item.setCdParPrimario(rec.optInt("cd_par_primario", -1));
					item.setCdArmario(rec.optInt("cd_armario", -1));
					item.setCdParSecundario(rec.optInt("cd_par_secundario", -1));
					
					item.setTxTitular(rec.optString("tx_titular"));
					item.setTxDomicilio(rec.optString("tx_domicilio"));
					item.setTxLocalidad(rec.optString("tx_localidad"));

					list.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return list;
	}

	/**
	 * Example: {"result":"SUCCESS","items":"[...]"} replaces items with the parsed array; any
	 * other result without "401" leaves items unchanged, so the previous list is shown again, and
	 * a parse failure is only logged.
	 */
	public static void displayListView(final Context context, String content) {
		LineasCajaActivity.content = content;

		if (content != null) {
			try {
				JSONObject response = new JSONObject(LineasCajaActivity.content);
				String _result = response.getString("result");

				if (_result.contentEquals("SUCCESS")) {
					items = new JSONArray(response.getString("items"));
				} else { // Error
					if (_result.contains("401")) {
						items = new JSONArray("");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				items = new JSONArray("");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		ArrayList<Item> itemList = parseItems();

		// getView inflates its own row layouts, so this id only reaches the ArrayAdapter
		// constructor.
		int plantilla = R.layout.list_twits;

		// Needs p, which is only set in onCreate; an unset theme counts as white.
		if (LineasCajaActivity.p.getString("tx_tema", "white")
				.contentEquals("white")) {
			plantilla = R.layout.list_twits_white;
		}

		// Create an ArrayAdapter from the item list
		adapter = new ListaHistorialAdapter(context, plantilla, itemList);

		// Get a ListView from the activity
		listView = (ListView) ((Activity) context)
				.findViewById(R.id.listView1);
		// Assign adapter to ListView
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
			}

		});
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored the menu item; otherwise swaps the refresh
	 * action for an indeterminate progress view, or restores the plain action with null.
	 */
	public static void setRefresh(boolean refrescar) {
		if (refreshMenuItem != null) {
			if (refrescar) {
				refreshMenuItem
						.setActionView(R.layout.actionbar_indeterminate_progress);
				refreshMenuItem.getActionView().setLongClickable(true);
			} else {
				refreshMenuItem.setActionView(null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = ((MainApp) getApplication()).getDefaultTracker();

		p = getSharedPreferences("Inicio", MODE_PRIVATE); // 0 - for private
															// mode

		int plantilla;
		// Chooses the screen layout and the two colors used by row binding.
		if (p.getString("tx_tema", "white").contentEquals("white")) {
			plantilla = R.layout.activity_list_white;
			corpFocaColor = getResources().getColor(R.color.holo_red_dark);
			corpFondoColor = getResources().getColor(R.color.corp_background_alternativo);
			
		} else {
			plantilla = R.layout.activity_list;
			corpFocaColor = getResources().getColor(R.color.holo_red_light);
			corpFondoColor = getResources().getColor(R.color.corp_background_off);
		}

		setContentView(plantilla);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();

		// Without extras, central, manzana and caja become empty while origen and actuacion stay
		// null.
		if (extras != null) {

			central = extras.getString(CENTRAL, "");
			manzana = extras.getString(MANZANA, "");
			caja = extras.getString(CAJA, "");
			origen = extras.getString(ORIGEN, "");
			actuacion = extras.getString(ACTUACION, "");
		} else { // Por defecto
			central = "";
			manzana = "";
			caja = "";
		}

		setTitle("Líneas de Mz:" + manzana + " Cj:" + caja);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing the static response makes the next instance query again, unless a saved state
		// brings content back.
		items = null;
		content = null;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		// A screen-view hit is sent on every resume.
		tracker.setScreenName("LineasCajaActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		long now = Calendar.getInstance().getTimeInMillis();

		// Keep showing progress while a general refresh started less than 5 minutes ago
		if (p.getBoolean("refresh", false)) {
			// A missing timestamp defaults to now, giving 0 and showing progress; example: a
			// refresh started 200000 ms ago keeps the spinner (200000 < 300000), one 400000 ms ago
			// hides it.
			if (now
					- p.getLong("refresh_general_ts",
							now) < 300000L) {
				setRefresh(true);
			} else {
				setRefresh(false);
			}
		} else {
			setRefresh(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cajas, menu);
		// Kept static so setRefresh can reach it from outside this instance.
		refreshMenuItem = menu.findItem(R.id.action_refresh);

		// Queries only when no response is held, so a restored content avoids a second request.
		if (content == null) {
			setRefresh(true);
			consultarLineas(new String[] { central, manzana, caja });
		}

		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString("content", content);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Redraws from the saved text without a network call.
		content = savedInstanceState.getString("content");

		displayListView(this, content);
		Log.i("LineasCajaActivity", "onRestore: TRUE");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Up navigation behaves like back, with a slide animation.
		case android.R.id.home:
			onBackPressed();
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
			break;
		// Refresh always starts a new query, even when content is already held.
		case R.id.action_refresh:
			setRefresh(true);
			consultarLineas(new String[] { central, manzana, caja });
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Relies on the static adapter and listView, which stay null until displayListView has run.
	 */
	public void actualizarLista() {

		adapter.notifyDataSetChanged();
		listView.refreshDrawableState();
	}

	/**
	 * The params array is passed in the order central, manzana, caja; when offline, a toast is
	 * shown and the spinner is turned off, since no request will end it.
	 */
	private void consultarLineas(String[] params) {
		if (new EstadoConexion(this).isInternet()) {
			TasaWap wap = new TasaWap(this, "lineas_caja");
			wap.execute(params);
		} else {
			Toast.makeText(this, "Sin conexión a internet",
					Toast.LENGTH_SHORT).show();
			setRefresh(false);
		}
	}

	/**
	 * Binds each Item to a row whose layout follows the current theme, caching the row's views in
	 * a ViewHolder stored as the view's tag.
	 */
	public static class ListaHistorialAdapter extends ArrayAdapter<Item> {

		/**
		 * Same list given to the ArrayAdapter constructor; getView reads positions from it
		 * directly.
		 */
		private ArrayList<Item> lineas;

		static class ViewHolder {

			public TextView parSecundario;
			public TextView armario;
			public TextView parPrimario;
			public TextView cable;
			public TextView linea;
			public TextView titular;
			public TextView domicilio;
		}

		public ListaHistorialAdapter(Context context, int textViewResourceId,
				ArrayList<Item> lineas) {
			super(context, textViewResourceId, lineas);

			this.lineas = lineas;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder acts as a cache for the line rows.
			ViewHolder holder = null;

			SimpleDateFormat date = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat hoy = new SimpleDateFormat("dd MMM",
					Locale.getDefault());

			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// cached holder.
			if (convertView == null) {

				holder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (p.getString("tx_tema", "white").contentEquals("white")) {
					convertView = inflater.inflate(
							R.layout.list_lineas_caja_white, null);
				} else {
					convertView = inflater.inflate(R.layout.list_lineas_caja,
							null);
				}
				
				holder.parSecundario = (TextView) convertView.findViewById(R.id.txtParSecundario);
				holder.armario = (TextView) convertView.findViewById(R.id.txtArmario);
				holder.parPrimario = (TextView) convertView.findViewById(R.id.txtParPrimario);
				holder.cable = (TextView) convertView.findViewById(R.id.txtCable);
				holder.linea = (TextView) convertView.findViewById(R.id.txtLinea);
				holder.titular = (TextView) convertView.findViewById(R.id.txtTitular);
				holder.domicilio = (TextView) convertView.findViewById(R.id.txtDomicilio);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Item item = lineas.get(position);

			if (item != null) {
				
				// When a secondary pair exists, the primary pair text takes the background color,
				// otherwise the focus color; each code row below is shown only for values above 0,
				// so both -1 (missing) and 0 hide it.
				if (item.getCdParSecundario() > 0) {
					holder.parSecundario.setText(String.valueOf(item.getCdParSecundario()));
					holder.parPrimario.setTextColor(corpFondoColor);
					((LinearLayout) holder.parSecundario.getParent()).setVisibility(LinearLayout.VISIBLE);
				} else {
					holder.parPrimario.setTextColor(corpFocaColor);
					((LinearLayout) holder.parSecundario.getParent()).setVisibility(LinearLayout.GONE);
				}
				
				// Every branch sets visibility explicitly because a recycled row may still carry
				// the state of another item; each value view's parent must be a LinearLayout for
				// these casts.
				if (item.getCdArmario() > 0) {
					holder.armario.setText(String.valueOf(item.getCdArmario()));
					((LinearLayout) holder.armario.getParent()).setVisibility(LinearLayout.VISIBLE);
				} else {
					((LinearLayout) holder.armario.getParent()).setVisibility(LinearLayout.GONE);
				}
				
				if (item.getCdParPrimario() > 0) {
					holder.parPrimario.setText(String.valueOf(item.getCdParPrimario()));
					((LinearLayout) holder.parPrimario.getParent()).setVisibility(LinearLayout.VISIBLE);
				} else {
					((LinearLayout) holder.parPrimario.getParent()).setVisibility(LinearLayout.GONE);
				}
				
				if (item.getCdCable() > 0) {
					holder.cable.setText(String.valueOf(item.getCdCable()));
					((LinearLayout) holder.cable.getParent()).setVisibility(LinearLayout.VISIBLE);
				} else {
					((LinearLayout) holder.cable.getParent()).setVisibility(LinearLayout.GONE);
				}
				
				// The line text is always shown, with no empty check.
				holder.linea.setText(item.getTxLinea());
				
				// The literal text "null" and empty text are both treated as no holder, hiding
				// that row.
				if (!item.getTxTitular().contentEquals("null") && !item.getTxTitular().contentEquals("")) {
					holder.titular.setText(item.getTxTitular());
					((LinearLayout) holder.titular.getParent()).setVisibility(LinearLayout.VISIBLE);
				} else {
					((LinearLayout) holder.titular.getParent()).setVisibility(LinearLayout.GONE);					
				}
				
				// Same rule for the address: "null" or empty hides its row.
				if (!item.getTxDomicilio().contentEquals("null") && !item.getTxDomicilio().contentEquals("")) {
					holder.domicilio.setText(item.getTxDomicilio());
					((LinearLayout) holder.domicilio.getParent()).setVisibility(LinearLayout.VISIBLE);
				} else {
					((LinearLayout) holder.domicilio.getParent()).setVisibility(LinearLayout.GONE);					
				}
				
			}

			// Returns the recycled or newly inflated row, now filled for this position.
			return convertView;
		}

	}
}
