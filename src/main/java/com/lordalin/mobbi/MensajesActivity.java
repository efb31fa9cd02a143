/*
 * Shows the stored messages (twits) from DaoSqliteSt in a list themed by the "Inicio" preferences
 * and colours each row by its read flag. A tap on a row can open a URL or a '#'-named document
 * found in the message text. onCreate opens the data source and loads the cursor, and it builds
 * the adapter only when the cursor has rows. onResume reopens the data source and swaps a fresh
 * cursor into the adapter, while onPause, onStop and onDestroy close both. A tap marks the row
 * read and reloads the list through actualizarLista. A document missing on external storage is
 * handed to DocumentosActivity.refresh after its name and id are saved in the "Documentos"
 * preferences.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity para mostrar la lista de mensajes (twits) recibidos en el sistema.
 * 
 */
public class MensajesActivity extends Activity {

	/**
	 * Replaced on every resume and every list refresh; the adapter always holds the latest one.
	 */
	public Cursor cursor;
	/**
	 * Reopened in onResume and closed in onPause, onStop and onDestroy; the click listener uses it
	 * for getIdByDoc, and actualizarLista reads from it.
	 */
	public DaoSqliteSt datasource;
	SharedPreferences preferences;
	/**
	 * Stays null when onCreate found no rows, which is why onResume checks it before swapping
	 * cursors.
	 */
	private SimpleCursorAdapter adapter;
	private Tracker mTracker;
	private final String Name = "MensajesActivity";
	ListView listView;

	
	/*
	 * Crea la vista que muestra los mensajes con el layout del tema
	 * (oscuro o blanco).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		MainApp application = (MainApp) getApplication();
		mTracker = application.getDefaultTracker();

		// Any theme value other than "white" selects the dark layout.
		preferences = getSharedPreferences("Inicio",
				Context.MODE_PRIVATE);
		String tema = preferences.getString("tx_tema", "white");
		int list;
		if (tema.contentEquals("white")) {
			list = R.layout.activity_list_white;
		} else {
			list = R.layout.activity_list;
		}
		setContentView(list);

		// cancelar pendiente de la notificación
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
		// Clears the pending notification posted under this id, since its messages are now on
		// screen.
		int notificationID = 104;
		notificationManager.cancel(notificationID);

		// obtener los datos de la clase DaoSqliteSt
		datasource = new DaoSqliteSt(this);
		datasource.openw();
		// On an empty cursor no adapter is built and only a toast is shown.
		cursor = datasource.getTwits();

		// verifica si el cursor está vacío
		if (cursor.moveToFirst()) {
			// si el cursor no está vacío pasar el cursor al adaptador
			setupListAdapter(cursor);
		} else {
			// si el cursor está vacío avisa que no hay mensajes
			Toast.makeText(getApplicationContext(), "No tiene mensajes", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
		datasource.close();
	}

	@Override
	public void onStop() {
		super.onStop();
		cursor.close();
		datasource.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the database while the activity is not in front; onResume opens a new
		// DaoSqliteSt and cursor before the list is shown again.
		cursor.close();
		datasource.close();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Set screen name.
		mTracker.setScreenName(Name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Also runs right after onCreate, so the cursor loaded there is replaced on the first
		// resume.
		datasource.close();
		datasource = new DaoSqliteSt(this);
		datasource.openw();
		cursor.close();
		cursor = datasource.getTwits();
		// The adapter is built only in onCreate, so if the list was empty then, messages that
		// arrive later appear only once the activity is created again.
		if (adapter != null) {
			adapter.changeCursor(cursor);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_twits, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and removes the
		// activities above it; every item returns true.
		case R.id.action_volver:
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}
		return true;
	}

	/***
	 * Configura el adaptador de la lista de mensajes (twits).
	 * 
	 * @param cursor
	 *            ver el Cursor de valores
	 */
	@SuppressWarnings("deprecation")
	private void setupListAdapter(Cursor cursor) {
		// Columns and view ids pair by position; fl_leido maps to relativeLayoutEmpTs, which the
		// binder accepts without setting anything, so the flag only drives the colours.
		String[] from = { "tx_empleado",
				"tx_antiguedad", "tx_funcion",
				"tx_twit", "fl_leido" };
		int[] to = { R.id.txtListEmpleado, R.id.txtEstado, R.id.txtListFuncion,
				R.id.txtListTwit, R.id.relativeLayoutEmpTs };

		String tema = preferences.getString("tx_tema", "white");

		int listLayout;
		if (tema.contentEquals("white")) {
			listLayout = R.layout.list_twits_white;
		} else {
			listLayout = R.layout.list_twits;
		}
		// Flags 0 register no content observer; the list changes only through changeCursor.
		adapter = new SimpleCursorAdapter(this, listLayout, cursor, from, to, 0);
		SimpleCursorAdapter.ViewBinder vb = getBinder();
		adapter.setViewBinder(vb);
		listView = (ListView) findViewById(R.id.listView1);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentList, View view,
					int position, long id) {
				// This local instance shadows the field and is used only for uTwitLeido;
				// getIdByDoc below goes through the activity's own datasource.
				final DaoSqliteSt datasource = new DaoSqliteSt(
						getApplicationContext());
				datasource.openw();
				Log.i("ListTwitsActivity", "Position:" + String.valueOf(position) + " Id:" + String.valueOf(id));

				TextView t = (TextView) view.findViewById(R.id.txtListTwit);
				String texto = t.getText().toString();

				int posicionUrl = texto.indexOf("http://");
				if (posicionUrl < 0) {
					posicionUrl = texto.indexOf("https://");
				}
				int posicionHashtag = texto.indexOf("#");

				if (posicionUrl >= 0) { // Se detectó una URL
					int finUrl = texto.indexOf(" ", posicionUrl);
					if (finUrl < 0) {
						finUrl = texto.length();
					}
					String url = texto.substring(posicionUrl, finUrl);
					confirmOpenLink(url);
				} else if (posicionHashtag >= 0) { // Se detecto un documento
					// For "Leer #manual.pdf# ya", '#' is at 5 and the next '#' at 16, giving
					// "manual.pdf"; without a closing '#' the name runs to the end of the text.
					int finHashtag = texto.indexOf("#",
							posicionHashtag + 1);
					if (finHashtag < 0) {
						finHashtag = texto.length();
					}

					String nombreArchivo = texto.substring(
							posicionHashtag + 1, finHashtag);
					int idDocumento = MensajesActivity.this.datasource.getIdByDoc(nombreArchivo);
	
					dialogVerDoc(nombreArchivo, idDocumento);
				}
				
				// Marks the row read in every case, using the row id the adapter reports, then
				// closes this instance before the list reloads.
				datasource.uTwitLeido("1", String.valueOf(id));
				datasource.close();
				actualizarLista();

			}
		});
	}

	/***
	 * Abre el documento si ya existe en el dispositivo, o lo descarga.
	 * 
	 * @param nombreDoc , nombre del documento
	 * @param id ,  identificacion del documento.
	 */
	protected void mostrarDoc(String nombreDoc, int id) {
		Log.i(Name, nombreDoc + " en id: " + id);

		// This timestamp is stored as the document's read date only when a viewer is launched.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
		String currentDateandTime = sdf.format(new Date());

		File sdCard = Environment.getExternalStorageDirectory();
		SharedPreferences prefsDocumentos = getSharedPreferences("Documentos", Context.MODE_PRIVATE);

		// Documents are looked up by file name under Mobbi/Documentos on external storage.
		File dir = new File(sdCard.getAbsolutePath() + "/Mobbi/Documentos/");
		File file = new File(dir.getAbsolutePath() + "/" + nombreDoc);

		// Si el documento existe entonces lo abre directamente
		if (file.exists()) {
			// A null MIME type means no viewer is started and a toast is shown instead.
			String mime = DocumentosActivity.getMime(nombreDoc);
			if (mime != null) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), mime);
				startActivity(intent);
				datasource.uDocLeido(currentDateandTime, String.valueOf(id));
			} else {
				Toast.makeText(getApplicationContext(),
						"No se puede abrir el archivo", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// Si el archivo no existe entonces lo baja desde el servidor
			SharedPreferences.Editor editor = prefsDocumentos.edit();
			// Saves the document name, its id and a false finish flag before
			// DocumentosActivity.refresh is asked to fetch the file.
			editor.putString("nombre_documento", nombreDoc);
			editor.putLong("id_documento", id);
			editor.putBoolean("finish", false);
			editor.commit();
			DocumentosActivity.refresh(nombreDoc, this);
			Toast.makeText(getApplicationContext(),
					"Bajando documento desde el servidor, espere...",
					Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * Muestra la confirmación que se abrir el enlace con un alerta.
	 * 
	 * @param url Dirección web.
	 * 
	 */
	private void confirmOpenLink(String url) {
		// Final copy so the positive-button listener can use it.
		final String link = url;
		AlertDialog.Builder filter_builder = new AlertDialog.Builder(this);
		filter_builder.setMessage("Abrir enlace: " + url + " en el navegador?")
				.setTitle("Ir a la web")
				.setCancelable(true)
				.setPositiveButton("Ir",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(link));
								startActivity(intent);
							}
						}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = filter_builder.create();
		alert.show();

	}

	/***
	 * Mostra un cuadro de dialogo para abrir o no el documento.
	 * 
	 * @param nombreDoc Nombre del archivo.
	 * @param idDoc Identificacion del documento.
	 */
	protected void dialogVerDoc(final String nombreDoc, final int idDoc) {
		AlertDialog.Builder filter_builder = new AlertDialog.Builder(this);
		filter_builder.setMessage("Desea abrir el documento: " + nombreDoc)
				.setTitle("Ver documento")
				.setCancelable(true)
				.setPositiveButton("Ver",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The document is looked up or fetched only when the user
								// confirms; Cancelar just dismisses.
								mostrarDoc(nombreDoc, idDoc);

							}
						}).setNegativeButton("Cancelar", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
		AlertDialog alert = filter_builder.create();
		alert.show();

	}

	/**** * Método User binder pasa valores de un cursor a la vista. ****/
	public SimpleCursorAdapter.ViewBinder getBinder() {
		SimpleCursorAdapter.ViewBinder vb = new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				// Returning false lets SimpleCursorAdapter bind the view itself; the layout and
				// the four text ids all return true, and any other view falls back to the default
				// binding.
				boolean cargarDatos = false;
				int leido = cursor.getColumnIndex("fl_leido");
				int columnIndexFuncion = cursor
						.getColumnIndex("tx_funcion");
				int columnIndexAgrupacion = cursor
						.getColumnIndex("tx_agrupacion");
				int columnIndexTwit = cursor.getColumnIndex("tx_twit");
				switch (view.getId()) {
				case R.id.relativeLayoutEmpTs:
					cargarDatos = true;
					break;
				// Unread rows (fl_leido 0) are dark red, bold and opaque; read rows use a
				// theme-dependent blue, normal weight and alpha 0.5.
				case R.id.txtListEmpleado:
					((TextView) view).setText(cursor.getString(cursor
							.getColumnIndex("tx_empleado")));
					// color del texto según estado leído/no leído
					if (cursor.getInt(leido) == 0) {
						((TextView) view).setTextColor(getResources().getColor(
								R.color.holo_red_dark));
						((TextView) view).setTypeface(null, Typeface.BOLD);
						((TextView) view).setAlpha(1F);
					} else {
						if (preferences.getString("tx_tema", "white")
								.contentEquals("white")) {
							((TextView) view).setTextColor(getResources()
									.getColor(R.color.holo_blue_dark));
						} else {
							((TextView) view).setTextColor(getResources()
									.getColor(R.color.holo_blue_light));
						}
						((TextView) view).setTypeface(null, Typeface.NORMAL);
						((TextView) view).setAlpha(0.5F);
					}
					cargarDatos = true;
					break;

				// Function and grouping are joined as "function - grouping"; the colour depends
				// only on the theme, and the read state changes only the typeface.
				case R.id.txtListFuncion:
					((TextView) view).setText(cursor
							.getString(columnIndexFuncion)
							+ " - "
							+ cursor.getString(columnIndexAgrupacion));
					// color del texto según estado leído/no leído
					if (cursor.getInt(leido) == 0) {
						if (preferences.getString("tx_tema", "white")
								.contentEquals("white")) {
							((TextView) view).setTextColor(getResources()
									.getColor(
											R.color.corp_background_alternativo));
						} else {
							((TextView) view).setTextColor(getResources()
									.getColor(
											R.color.corp_foreground_disabled));
						}
						((TextView) view).setTypeface(null, Typeface.BOLD);
					} else {
						if (preferences.getString("tx_tema", "white")
								.contentEquals("white")) {
							((TextView) view).setTextColor(getResources()
									.getColor(
											R.color.corp_background_alternativo));
						} else {
							((TextView) view).setTextColor(getResources()
									.getColor(
											R.color.corp_foreground_disabled));
						}
						((TextView) view).setTypeface(null, Typeface.NORMAL);
					}
					cargarDatos = true;
					break;
				// Read rows use light blue here whatever the theme, unlike the employee name.
				case R.id.txtEstado:
					((TextView) view).setText(cursor.getString(cursor
							.getColumnIndex("tx_antiguedad")));
					// color del texto según estado leído/no leído
					if (cursor.getInt(leido) == 0) {
						((TextView) view).setTextColor(getResources().getColor(
								R.color.holo_red_dark));
						((TextView) view).setTypeface(null, Typeface.BOLD);
						((TextView) view).setAlpha(1F);
					} else {
						((TextView) view).setTextColor(getResources().getColor(
								R.color.holo_blue_light));
						((TextView) view).setTypeface(null, Typeface.NORMAL);
						((TextView) view).setAlpha(0.5F);
					}
					cargarDatos = true;
					break;

				// The unread text colour follows the theme, while read text uses one disabled
				// colour in both themes.
				case R.id.txtListTwit:
					// obtener el texto de redacción del mensaje (twit)
					((TextView) view).setText(cursor.getString(columnIndexTwit));

					if (cursor.getInt(leido) == 0) {

						if (preferences.getString("tx_tema", "white").contentEquals("white")) {
							((TextView) view).setTextColor(getResources().getColor(R.color.corp_background));
						} else {
							((TextView) view).setTextColor(getResources().getColor(R.color.corp_foreground));
						}

						((TextView) view).setTypeface(null, Typeface.BOLD);
					} else {
						((TextView) view)
								.setTextColor(getResources()
										.getColor(
												R.color.bright_foreground_disabled_holo_light));
						((TextView) view).setTypeface(null, Typeface.NORMAL);
					}
					cargarDatos = true;
					break;
				}// Fin del switch
				return cargarDatos;
			}// fin setViewValue
		};
		return vb;
	}

	/***
	 * Metodo que actualiza la lista de mensajes (twits).
	 * 
	 */
	public void actualizarLista() {
		// Called only from the item click listener, which exists only after setupListAdapter built
		// the adapter; changeCursor also closes the cursor it replaces.
		Cursor datosNuevo = datasource.getTwits();
		cursor = datosNuevo;
		adapter.changeCursor(datosNuevo);
		adapter.notifyDataSetChanged();
		listView.refreshDrawableState();
	}

}
