/*
 * Lists the boxes (cajas) stored in a local SQLite database for one central, sector and pair, and
 * opens the lines screen for a tapped box. The filter values come from intent extras in onCreate.
 * onCreateOptionsMenu binds the list and starts a download when no rows are stored. onResume
 * reopens the database and re-queries it, and pause, stop and destroy close the cursor and the
 * database. The datasource, adapter, list view, menu item and central are static so that
 * actualizarLista and setRefresh can update the screen without an instance reference.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.util.Calendar;

public class CajasDoblesActivity extends Activity
	{

	/**
	 * Set to the newest instance in onCreate, then used by downloadCajas and the item click to
	 * build toasts, tasks and intents.
	 */
	private static Context appContext;
	public static final String CENTRAL = "central";
	public static final String ELEMENTO = "elemento";
	public static final String PAR = "par";
	public static final String ACTUACION = "actuacion";
	public static final String ANI = "ani";
	public static final String TIPO = "tipo";
	public static final String TIPO_RIG = "rigido";
	public static final String TIPO_FLEX = "flexible";
	public static final String EXTERNO = "externo";

	/**
	 * Stays null until onCreateOptionsMenu runs, which is why setRefresh checks it before use.
	 */
	private static MenuItem refreshItem;

	/**
	 * Static so actualizarLista can overwrite it with the central it was asked to show.
	 */
	private static String central;
	private String sector;
	private String par;
	private String tipo;

	private String actuacion;
	private String ani;
	private boolean externo = false;

	/**
	 * Replaced by a new open instance whenever actualizarLista, onResume or onRestart find it
	 * closed.
	 */
	public static DaoSqliteSt		datasource;
	public static SimpleCursorAdapter dataAdapter;
	private Cursor					cursor;
	public static ListView			listView;
	Intent							i;
	SharedPreferences				preferences;
	EstadoConexion					conexionEstado;
	private final String tag = "CajasDoblesActivity";
	private Tracker tracker;

	public CajasDoblesActivity()
		{

		}

	/**
	 * Re-queries the boxes, reopening the database first if it is closed. This needs populateList
	 * to have run, because dataAdapter and listView are dereferenced without a null check.
	 */
	public static void actualizarLista(Context c, String miCentral,
			String miSector, String miPar)
		{

		central = miCentral;
		if (!datasource.isDbOpen())
			{
			datasource = new DaoSqliteSt(c);
			datasource.openw();
			}
		Cursor aux = datasource
				.getCajasByPar(miCentral, miSector, miPar);
		// moveToFirst is false for an empty result. The adapter then keeps its previous cursor and
		// the new one is closed here.
		if ((aux).moveToFirst())
			{
			// SimpleCursorAdapter.changeCursor closes the cursor it replaces.
			dataAdapter
					.changeCursor(aux);
			}
		else
			{
			Toast.makeText(
					c,
					"No se encontraron resultados o hubo un error al procesar la consulta",
					Toast.LENGTH_LONG).show();
			aux.close();
			}
		dataAdapter.notifyDataSetChanged();
		listView.refreshDrawableState();

		}

	/**
	 * true swaps the refresh button for an indeterminate progress view, and false restores the
	 * normal icon. Before the menu exists, the call does nothing.
	 */
	public static void setRefresh(boolean refresh)
		{

		if (refreshItem != null)
			{
			if (refresh)
				{
				refreshItem
						.setActionView(R.layout.actionbar_indeterminate_progress);
				refreshItem.getActionView().setLongClickable(true);
				refreshItem.getActionView().setOnLongClickListener(
						new View.OnLongClickListener()
							{
							@Override
							public boolean onLongClick(View v)
								{

								// Returning false leaves the long click unconsumed.
								return false;
								}
							});
				}
			else
				{
				refreshItem.setActionView(null);
				}
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{

		super.onCreate(savedInstanceState);
		MainApp application = (MainApp) getApplication();
		tracker = application.getDefaultTracker();
		// The "Inicio" preferences hold the theme (tx_tema), the refresh flag and
		// refresh_general_ts.
		preferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);

		// Only the exact value "white", or a missing key, selects the light layouts; any other
		// value selects the dark ones.
		if (preferences.getString("tx_tema", "white").contentEquals("white"))
			{
			setContentView(R.layout.activity_list_cajas_white);
			}
		else
			{
			setContentView(R.layout.activity_list_cajas);
			}
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			{
			central = extras.getString(CENTRAL, "");
			sector = extras.getString(ELEMENTO, "");
			par = extras.getString(PAR, "");
			tipo = extras.getString(TIPO, "");
			actuacion = extras.getString(ACTUACION, "");
			ani = extras.getString(ANI, "");
			// A missing EXTERNO extra reads as false.
			externo = extras.getBoolean(EXTERNO);

			Log.i(tag, "miCentral:" + central + " |miSector:" + sector
					+ "| miPar:" + par + " | miTipo:" + tipo + " |miActuacion:"
					+ actuacion + " |miIdPdr:" + ani);

			}
		else
			{
			// With no extras, actuacion and ani stay null, so Up later opens TarjetaActivity.
			central = "0";
			sector = "0";
			par = "0";
			tipo = TIPO_RIG;
			}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		appContext = this;
		// Central is left out of the title when empty. For example, central "", sector "A" and par
		// "12" give the title "A/12".
		if (central.isEmpty())
			{
			setTitle(sector + "/" + par);
			}
		else
			{
			setTitle(central + "/" + sector + "/" + par);
			}
		conexionEstado = new EstadoConexion(this);
		CajasDoblesActivity.appContext = this;
		datasource = new DaoSqliteSt(this);
		datasource.openw();
		// This cursor is not shown until onCreateOptionsMenu calls populateList.
		cursor = datasource.getCajasByPar(central, sector, par);

		i = this.getIntent();
		}

	@Override
	protected void onDestroy()
		{

		super.onDestroy();
		cursor.close(); // close the cursor
		datasource.close(); // close the database

		}

	@Override
	public void onStop()
		{

		super.onStop();
		cursor.close(); // close the cursor
		datasource.close(); // close the database
		}

	@Override
	public void onPause()
		{

		// After this point both the cursor and the database are closed. onResume reopens the
		// database and replaces the cursor.
		super.onPause();
		cursor.close(); // close the cursor
		datasource.close(); // close the database
		}

	@Override
	public void onResume()
		{

		super.onResume();
		tracker.setScreenName(tag);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		if (datasource != null && !datasource.isDbOpen())
			{
			datasource = new DaoSqliteSt(this);
			datasource.openw();
			}
		long now = Calendar.getInstance().getTimeInMillis();
		// The spinner shows only if the refresh flag is set and the timestamp is under 300000 ms
		// (five minutes) old. For example, 120000 ms since the timestamp shows it. A missing
		// timestamp defaults to now, giving a difference of 0, so the flag alone decides.
		if (preferences.getBoolean("refresh", false) && (now
				- preferences.getLong("refresh_general_ts", now) < 300000))
			{
			CajasDoblesActivity.setRefresh(true);
			}
		else
			{
			CajasDoblesActivity.setRefresh(false);
			}
		// The new cursor replaces the list's cursor once this instance's list exists; otherwise
		// populateList binds it.
		Cursor previo = cursor;
		cursor = datasource.getCajasByPar(central, sector, par);
		if (dataAdapter != null && listView == findViewById(R.id.listView1))
			{
			dataAdapter.changeCursor(cursor);
			}
		// The old cursor is closed whether or not the adapter took the new one, so it is released
		// even when no list is bound yet.
		if (previo != null)
			{
			previo.close();
			}
		}

	@Override
	protected void onRestart()
		{

		super.onRestart();
		if (datasource != null && !datasource.isDbOpen())
			{
			datasource = new DaoSqliteSt(this);
			datasource.openw();
			}
		long now = Calendar.getInstance().getTimeInMillis();
		if (preferences.getBoolean("refresh", false) && (now
				- preferences.getLong("refresh_general_ts", now) < 300000))
			{
			CajasDoblesActivity.setRefresh(true);
			}
		else
			{
			CajasDoblesActivity.setRefresh(false);
			}
		// onRestart runs before onResume, which queries again and closes this cursor as its
		// previous one.
		cursor = datasource.getCajasByPar(central, sector, par);

		if (cursor.moveToFirst())
			{

			populateList();

			}
		else
			{
			// An empty result still binds the list, so the download has an adapter to refresh.
			populateList();
			CajasDoblesActivity.setRefresh(true);
			downloadCajas(tipo, central, sector, par, ani);
			}

		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		getMenuInflater().inflate(R.menu.cajas, menu);
		refreshItem = menu.findItem(R.id.action_refresh);

		// The cursor can already be closed, for example if the menu is created again after
		// onPause. Closed or empty is treated as "no data" and starts a download.
		if (cursor == null || cursor.isClosed() || !cursor.moveToFirst())
			{
			populateList();
			CajasDoblesActivity.setRefresh(true);
			downloadCajas(tipo, central, sector, par, ani);
			}
		else
			{
			populateList();
			}
		return true;
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		Intent upIntent;
		switch (item.getItemId())
			{
			case R.id.action_refresh :

				// A manual refresh downloads whether or not rows already exist.
				downloadCajas(tipo, central, sector, par,
						ani);
				break;

			case android.R.id.home :
				Log.i(tag, "Mi actuacion: " + actuacion);

				// When launched from outside (EXTERNO), Up just finishes and returns to the
				// caller.
				if (externo)
					{
					this.finish();
					}
				else if (actuacion == null || actuacion.isEmpty())
					{
					upIntent = new Intent(this, TarjetaActivity.class);
					upIntent.putExtra("ani", ani);
					upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(upIntent);
					}
				else
					{
					upIntent = new Intent(this, ActuacionesActivity.class);
					upIntent.putExtra("cd_actuacion", actuacion);
					upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(upIntent);
					}
				// The slide animation applies on all three Up paths, including finish.
				overridePendingTransition(R.anim.right_out, R.anim.left_in);
				break;
			}
		return true;
		}

	/**
	 * Builds a new adapter over the current cursor and stores it and the list view in the static
	 * fields. The six columns map in order onto the six TextViews.
	 */
	private void populateList()
		{

		// The desired columns to be bound
		String[] columns = new String[]{"cd_manzana",
				"cd_caja", "nu_caja_desde", "nu_caja_hasta",
				"tx_domicilio_caja", "tx_tipo_caja"};

		// the XML defined views which the data will be bound to
		int[] to = new int[]{R.id.txtManzana, R.id.txtCaja,
				R.id.txtDesde, R.id.txtHasta, R.id.txtDireccion,
				R.id.txtTipo};
		int list_layout;
		if (preferences.getString("tx_tema", "white").contentEquals("white"))
			{
			list_layout = R.layout.list_cajas_white;
			}
		else
			{
			list_layout = R.layout.list_cajas;
			}
		// create the adapter using the cursor pointing to the desired data
		// as well as the layout information
		dataAdapter = new SimpleCursorAdapter(this, list_layout, cursor,
				columns, to, 0);

		listView = (ListView) findViewById(R.id.listView1);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id)
					{

					// Manzana and caja are read from the row's displayed text, not from the
					// cursor, so they carry whatever the binding put there.
					String manzana = ((TextView) view
							.findViewById(R.id.txtManzana)).getText()
							.toString();
					String caja = ((TextView) view
							.findViewById(R.id.txtCaja)).getText().toString();
					Intent i = new Intent(appContext,
							LineasCajaActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("CENTRAL", central);
					i.putExtra("MANZANA", manzana);
					i.putExtra("CAJA", caja);
					startActivity(i);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}

			});

		}

	/**
	 * Formats only txtLeido: an empty ts_leido shows "No Leído" in green, anything else shows
	 * "Leído" in orange. Returning false for other views leaves them to the adapter's default text
	 * binding.
	 */
	public SimpleCursorAdapter.ViewBinder getBinder()
		{

		SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder()
			{

				@Override
				public boolean setViewValue(View view, Cursor cursor,
						int columnIndex)
					{

					int timestampIndex = cursor.getColumnIndex(
							"ts_leido");
					boolean changed = false;
					if (view.getId() == R.id.txtLeido)
						{
						if (cursor.getString(timestampIndex)
								.contentEquals(""))
							{

							((TextView) view).setText("No Leído");
							((TextView) view).setTextColor(CajasDoblesActivity.this.getResources().getColor(R.color.holo_green_dark));

							}
						else
							{
							((TextView) view).setText("Leído");
							((TextView) view).setTextColor(CajasDoblesActivity.this.getResources().getColor(R.color.holo_orange_dark));
							}
						// return true indicating changes where made
						changed = true;
						}
					// indicate whether the view was modified
					return changed;
					}
			};
		return binder;
		}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
		{
		super.onRestoreInstanceState(savedInstanceState);
		}

	/**
	 * Callers pass the arguments in the order tipo, central, sector, par, ani, and TasaWap
	 * receives them unchanged under the key "cajas_dobles". Without internet, only a short toast
	 * appears and the spinner is left as it was.
	 */
	void downloadCajas(String... parametros)
		{
		if (new EstadoConexion(appContext).isInternet())
			{
			CajasDoblesActivity.setRefresh(true);
			TasaWap tasa = new TasaWap(appContext,
					"cajas_dobles");
			tasa.execute(parametros);
			}
		else
			{
			Toast
					.makeText(appContext, "Sin conexión a internet",
							Toast.LENGTH_SHORT)
					.show();
			}

		}

	}
