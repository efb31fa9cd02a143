/*
 * Shows the documents of one category as a list and opens or downloads the one the user picks.
 * onCreate stores the category from the fragment arguments, opens the database and builds the
 * cursor adapter, whose view binder formats dates, read tags and type icons. A tap opens a file
 * that exists under Mobbi/Documentos on external storage with a matching viewer and marks it read;
 * otherwise it saves the document's details in the "Documentos" preferences and starts the
 * "bajarDocumento" task. The DAO, category and adapter are static, so actualizarLista and refresh
 * can be called without an instance, but only after onCreate has run.
 */
package com.lordalin.mobbi;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list fragment showing the documents of the selected category. Selecting a
 * document opens it if it was already downloaded, or downloads it otherwise.
 */
public class DocumentoDetailFragment extends ListFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The current activated item position.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;
	private ListView listView;
	/**
	 * Static so actualizarLista can reach it without an instance; each onCreate replaces it with a
	 * freshly opened DAO.
	 */
	private static DaoSqliteSt dao;
	private SharedPreferences preferences;
	/**
	 * Holds the category of the most recently created instance, which actualizarLista queries
	 * again.
	 */
	private static String currentCategory;
	/**
	 * Static so actualizarLista can swap in a new cursor from outside the fragment.
	 */
	private static SimpleCursorAdapter adapter;
	/**
	 * Documents count as downloaded when a file with the document's name exists under this
	 * directory.
	 */
	File externalStorageDir;
	File documentosDir;
	/**
	 * Parses the stored modification and expiry timestamps; displayFormat prints them again
	 * day-first.
	 */
	SimpleDateFormat isoFormat;
	SimpleDateFormat displayFormat;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DocumentoDetailFragment() {
	}

	/**
	 * Needs onCreate to have set dao, adapter and currentCategory first. A closed DAO is replaced
	 * with a new writable one; the query then runs again and changeCursor swaps the cursor in and
	 * closes the old one.
	 */
	public static void actualizarLista(Context ctx) {

		if (!dao.isDbOpen()) {
			dao = new DaoSqliteSt(ctx);
			dao.openw();
		}
		Cursor cursor = dao.getDocumentosByCategoria(currentCategory);
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Downloads only when EstadoConexion reports internet access, passing the file name to a
	 * "bajarDocumento" TasaWap task; otherwise the user just gets a toast.
	 */
	public static void refresh(String archivo, Context ctx) {
		// "bajarDocumento"
		EstadoConexion estado = new EstadoConexion(ctx);
		if (estado.isInternet()) { // Si hay conexion a la red
			new TasaWap(ctx, "bajarDocumento").execute(archivo);
		} else {
			Toast.makeText(ctx, "Sin conexión a internet", Toast.LENGTH_SHORT)
					.show();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with an arguments bundle, or getArguments() returns null;
		// both DocumentoListActivity paths supply ARG_ITEM_ID.
		if (getArguments().containsKey(ARG_ITEM_ID)) {

			currentCategory = getArguments().getString(ARG_ITEM_ID);
			getActivity().setTitle(currentCategory);
		}
		externalStorageDir = Environment.getExternalStorageDirectory();
		documentosDir = new File(externalStorageDir.getAbsolutePath()
				+ "/Mobbi/Documentos/");

		// The "Inicio" preferences only supply the theme key tx_tema here.
		preferences = getActivity().getSharedPreferences("Inicio",
				Context.MODE_PRIVATE);
		dao = new DaoSqliteSt(getActivity());
		dao.openw();
		isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale
				.getDefault());
		displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale
				.getDefault());
		// Must come last: setupAdapter reads preferences, dao and currentCategory.
		setupAdapter();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState
						.containsKey("activated_position")) {
			setActivatedPosition(savedInstanceState
					.getInt("activated_position"));
		}

		listView = getListView();
		setActivateOnItemClick(true);
		// Only a positive position is reapplied here, once the list view and its choice mode
		// exist.
		if (activatedPosition > 0) {
			setActivatedPosition(activatedPosition);
			Log.i("DocumentoDetailFragment", "Posicionando en :" + activatedPosition);
		}

		// A long press offers to download the document again, even if it is already stored
		// locally.
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						showReloadDialog(id);
						// Returning true consumes the long press, so onListItemClick does not also
						// fire.
						return true;
					}
				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// INVALID_POSITION is not saved, so a restore without the key leaves nothing selected.
		if (activatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(
					"activated_position",
					activatedPosition);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		// Uses the same day-first pattern the binder compares against "01/01/1970 00:00", so the
		// stored read time matches that form.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale
				.getDefault());
		// formatear la fecha
		Date date = new Date();
		String currentDateandTime = sdf.format(date);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"Documentos", Context.MODE_PRIVATE);
		// The cursor row id is narrowed to int for the DAO lookup; the array holds the name, MIME
		// type and server path, in that order.
		String[] params = dao.getDocAndTypeAndUriById((int) id);
		String nombre_documento = params[0];
		String tx_tipo = params[1];
		String tx_path_documentos = params[2];

		Log.i("ListDocActivity.onSelec", nombre_documento + " Posicion: "
				+ String.valueOf(position) + " : " + String.valueOf(id));

		// The local copy is looked up by the document name alone.
		File file = new File(documentosDir.getAbsolutePath() + "/"
				+ nombre_documento);
		if (file.exists()) {
			if (tx_tipo != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), tx_tipo);
				// resolveActivity returns null when no installed app handles this MIME type, which
				// would make startActivity throw.
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(intent);
					// Marca el documento como leido
					dao.uDocLeido(currentDateandTime, String.valueOf(id));
				} else {
					Toast.makeText(getActivity(), R.string.no_app,
							Toast.LENGTH_LONG).show();
				}

				// Re-queries so the read tag and read time of the opened row update.
				actualizarLista(getActivity());

			} else {
				Toast.makeText(
						getActivity(),
						"No se puede abrir el archivo, intente bajandolo nuevamente (mantenga presionado)",
						Toast.LENGTH_LONG).show();
			}

		} else {
			// Si el documento aun no fue bajado se descarga desde el servidor
			SharedPreferences.Editor editor = preferences.edit();
			// These four keys in the "Documentos" preferences describe the pending download;
			// finish starts out false.
			editor.putString("nombre_documento", nombre_documento);
			editor.putString("tx_path_documentos", tx_path_documentos);
			editor.putLong("id_documento", id);
			editor.putBoolean("finish", false);
			editor.commit();
			refresh(nombre_documento, getActivity());
			Toast.makeText(getActivity(),
					"Bajando documento desde el servidor, espere...",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * idDoc is a final copy because the anonymous listener needs a final local. The dialog can't
	 * be dismissed by tapping outside it. Its positive button writes the same preference keys as
	 * onListItemClick and downloads again whether or not the file exists.
	 */
	void showReloadDialog(long id) {
		final long idDoc = id;
		AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity());
		mbuilder.setMessage("Desea bajar nuevamente el documento?")
				.setTitle("Recargar Documento").setCancelable(false)
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// si el usuario dice no, el dialogo se cierra
						dialog.cancel();
					}
				}).setPositiveButton("Bajar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// si el usuario dice si
						String[] params = dao.getDocAndTypeAndUriById((int) idDoc);
						SharedPreferences preferences = getActivity()
								.getSharedPreferences("Documentos",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("nombre_documento", params[0]);
						editor.putString("tx_path_documentos", params[2]);
						editor.putLong("id_documento", idDoc);
						editor.putBoolean("finish", false);
						editor.commit();

						// llamar un webTask para recargar el documento
						refresh(params[0], getActivity());
					}
				});
		AlertDialog alert = mbuilder.create();
		alert.show();

	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * INVALID_POSITION unchecks the previously activated row; any other value checks that row. In
	 * both cases the value is remembered for onSaveInstanceState.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	private void setupAdapter() {

		// Pairs with to by position. ts_hasta appears twice, feeding both the expiry row and its
		// text. The tag view receives fl_local, but the binder reads ts_leido and tx_nombre for it
		// instead.
		String[] columnas = new String[] { "tx_nombre",
				"ts_modificado",
				"ts_leido", "fl_local",
				"tx_tipo", "ts_hasta",
				"ts_hasta"

		};
		int[] to = new int[] { R.id.txtNombreImg, R.id.txtModificado,
				R.id.txtLeido, R.id.txtLeidoTag, R.id.ivMime,
				R.id.trVencimiento, R.id.txtVencimiento
		};

		int layout = 0;
		// A missing tx_tema defaults to "white", which picks the light layout.
		if (preferences.getString("tx_tema", "white").contentEquals("white")) {
			layout = R.layout.list_documentos_white;
		} else {
			layout = R.layout.list_documentos;
		}

		Cursor cursor = dao.getDocumentosByCategoria(currentCategory);

		adapter = new SimpleCursorAdapter(getActivity(), layout, cursor, columnas,
				to, 0);

		adapter.setViewBinder(createViewBinder());
		setListAdapter(adapter);
	}

	/**
	 * Each view id in the to array has a branch that returns true, which skips
	 * SimpleCursorAdapter's default text binding.
	 */
	private SimpleCursorAdapter.ViewBinder createViewBinder() {
		SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

				final int viewId = view.getId();

				// etiqueta de leido / no leido
				if (viewId == R.id.txtLeidoTag) {

					// The columnIndex passed in is ignored here; the tag is computed from the read
					// time and the file name.
					int day_column_index = cursor
							.getColumnIndex("ts_leido");
					int nombre_bd_index = cursor
							.getColumnIndex("tx_nombre");

					boolean leido = false;

					// A null read time or "01/01/1970 00:00" counts as unread.
					if (cursor.isNull(day_column_index)
							|| cursor.getString(day_column_index).contentEquals(
									"01/01/1970 00:00")) {

						leido = false;
					} else {
						leido = true;
					}
					if (leido) {

						// texto "leido"
						((TextView) view).setText("Leído");
						if (preferences.getString("tx_tema", "white").contentEquals(
								"white")) {
							((TextView) view).setTextColor(getResources().getColor(
									R.color.holo_orange_dark));
						} else {

							((TextView) view).setTextColor(getResources().getColor(
									R.color.holo_orange_light));
						}
						return true;
					} else {

						// Si ya esta en el directorio local es que fue bajado
						File file = new File(documentosDir.getAbsolutePath() + "/"
								+ cursor.getString(nombre_bd_index));
						// A row with no read time but a file already under documentosDir still
						// shows as read.
						if (file.exists()) {

							((TextView) view).setText("Leído");
							if (preferences.getString("tx_tema", "white").contentEquals(
									"white")) {
								((TextView) view).setTextColor(getResources().getColor(
										R.color.holo_orange_dark));
							} else {

								((TextView) view).setTextColor(getResources()
										.getColor(R.color.holo_orange_light));
							}
							return true;
						}

						// texto "no leido"
						((TextView) view).setText("No Leído");
						// The dark and light colour variants follow the theme, as in the read
						// branches above.
						if (preferences.getString("tx_tema", "white").contentEquals(
								"white")) {
							((TextView) view).setTextColor(getResources().getColor(
									R.color.holo_green_dark));
						} else {

							((TextView) view).setTextColor(getResources().getColor(
									R.color.holo_green_light));
						}
						return true;
					}

				}
				if (viewId == R.id.txtLeido) {
					// INVISIBLE rather than GONE keeps the row's layout fixed when there is no
					// read time.
					if (cursor.isNull(columnIndex)
							|| cursor.getString(columnIndex).contentEquals(
									"01/01/1970 00:00")) {
						view.setVisibility(View.INVISIBLE);
					} else {
						((TextView) view).setText(cursor.getString(columnIndex));
						view.setVisibility(View.VISIBLE);
					}
					return true;
				}

				// Cuando sea el tipo de mime
				if (viewId == R.id.ivMime) {
					// The extension comes from Android's MimeTypeMap; for example application/pdf
					// gives "pdf" and the PDF icon.
					int mime_column_index = cursor
							.getColumnIndex("tx_tipo");
					// mime tipo
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					String mimeType = cursor.getString(mime_column_index);

					// The icon comes from the extension for the MIME type. contains() lets "docx",
					// "xlsx" and "pptx" match as well. An unknown type gets the text icon.
					String extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
					if (extension != null) {
						if (extension.contentEquals("pdf")) {
							((ImageView) view).setImageResource(R.drawable.ic_pdf);
						} else if (extension.contains("doc")) {
							((ImageView) view).setImageResource(R.drawable.ic_word);
						} else if (extension.contains("xls")) {
							((ImageView) view).setImageResource(R.drawable.ic_excel);
						} else if (extension.contains("ppt")) {
							((ImageView) view).setImageResource(R.drawable.ic_powerpoint);
						} else {
							((ImageView) view).setImageResource(R.drawable.ic_texto);
						}
					} else {
						((ImageView) view).setImageResource(R.drawable.ic_texto);
					}
					return true;
				}

				if (viewId == R.id.trVencimiento) {
					// The text "null" in ts_hasta is treated as no expiry and removes the whole
					// expiry row from the layout.
					if (cursor.getString(columnIndex).contentEquals("null")) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);

					}
					return true;
				}

				if (viewId == R.id.txtNombreImg) {
					// Underscores become spaces, so "Manual_de_uso" shows as "Manual de uso".
					String nombre = cursor.getString(columnIndex);
					nombre = nombre.replace("_", " ");
					((TextView) view).setText(nombre);
					return true;
				}
				if (viewId == R.id.txtModificado) {
					String valor = cursor.getString(columnIndex);
					// The text "null" shows an empty field. Other values are parsed as
					// year-month-day hour:minute and shown day/month/year; a value that fails to
					// parse is shown as stored.
					if(!(valor.contentEquals("null")))
					{
						try {
							valor = displayFormat.format(isoFormat.parse(cursor
									.getString(columnIndex)));
							((TextView) view).setText(valor);
						} catch (ParseException e) {
							((TextView)view).setText(cursor.getString(columnIndex));
							e.printStackTrace();
						}
						
					}
					else
					{
						((TextView)view).setText("");
					}
					return true;
				}

				/* cuando vencimiento */
				if (viewId == R.id.txtVencimiento) {

					String valor = cursor.getString(columnIndex);
					// Same handling as the modification date: "null" gives empty text, and
					// unparseable values are shown raw.
					if(!(valor.contentEquals("null")))
					{
						try {
							valor = displayFormat.format(isoFormat.parse(cursor
									.getString(columnIndex)));
							((TextView) view).setText(valor);
						} catch (ParseException e) {
							((TextView)view).setText(cursor.getString(columnIndex));
							e.printStackTrace();
						}
						
					}
					else
					{
						((TextView)view).setText("");
					}
					return true;

				}

				// Only reached for a view id outside the to array.
				return false; // return false si quieres que la view binder
								// maneje normalmente
			}
		};
		return viewBinder;
	}
}
