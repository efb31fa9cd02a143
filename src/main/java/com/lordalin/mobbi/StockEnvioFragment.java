/*
 * Shows the stored credential entries in a list backed by a SQLite cursor. It also handles
 * multi-select deletion and encrypted backup upload and download through a network task. The DAO,
 * the adapter, both preference stores and both backup menu items are static, so the static methods
 * actualizarLista, setRefresh and showInfo can work without a fragment instance. Those statics are
 * set in onCreate and onCreateOptionsMenu, so those methods need at least one created instance
 * first. onResume reopens the DAO and refreshes the list, and onStop closes the DAO. Downloading
 * takes two steps: a CRED_INFO request whose reply goes to showInfo, then a confirmed
 * CRED_DOWNLOAD.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.EncriptaArchivos;
import com.lordalin.common.MD5;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteCredenciales;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockEnvioFragment extends ListFragment {

	Bundle arguments;
	/**
	 * The DAO is replaced with a fresh instance whenever isDbOpen reports it closed. This happens
	 * after onStop or after a download task closes it.
	 */
	private static DaoSqliteCredenciales credencialesDao;
	private SimpleDateFormat dateFormat;
	private static SimpleCursorAdapter listAdapter;
	private static SharedPreferences inicioPrefs;

	private static SharedPreferences loginPrefs;

	private static MenuItem uploadMenuItem;
	private static MenuItem downloadMenuItem;
	private int activatedPosition = ListView.INVALID_POSITION;
	/**
	 * The default callbacks do nothing. onDetach restores them so that clicks arriving after
	 * detach never reach a detached activity.
	 */
	private Callbacks callbacks = defaultCallbacks;
	private ListView listView;
	/**
	 * Holds the selected row ids as strings, because deleteByItems takes a list of strings.
	 */
	private List<String> selectedItems;

	/**
	 * The DAO must already exist, because isDbOpen is called on it before any reopen. The fixed
	 * phone-network entry is rewritten from preferences on every refresh, so it always reflects
	 * the current login and validity values.
	 */
	public static void actualizarLista(Context ctx) {
		//reabrir la db si hace falta y cambiar el cursor del adapter
		if (!credencialesDao.isDbOpen()) {
			credencialesDao = new DaoSqliteCredenciales(ctx);
			credencialesDao.openw();
		}

		//Armar los datos de la red de telefonica con los datos de inicio y login
		fillCredentialValues(ctx);

		Cursor c = credencialesDao.getCredenciales();
		// The cursor is swapped even when it has no rows; changeCursor closes the previous one.
		if (c != null) {
			listAdapter.changeCursor(c);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the row for the phone-network credential from the login and start preferences.
	 * ts_desde is the last-change date, and ts_hasta is that date plus tx_dias_restantes days. For
	 * example, a tx_dias_restantes value of 30 puts ts_hasta 30 days after ts_desde, both
	 * formatted as yyyyMMdd HH:mm:ss. If the last-change text is empty or not in dd/MM/yyyy form,
	 * parsing fails and the row is saved without either date.
	 */
	private static void fillCredentialValues(Context ctx) {
		ContentValues cv;
		Calendar c;
		SimpleDateFormat dateDdMmYyyy = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		SimpleDateFormat dateYyMmDdHmiss = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
		Date dt;
		int tasaVigencia = inicioPrefs.getInt("tx_dias_restantes", 0);

		cv = new ContentValues();
		cv.put("tx_titulo", ctx.getString(R.string.cred_red_telefonica));
		cv.put("tx_usuario", loginPrefs.getString("usuario", "NN"));
		cv.put("tx_contrasena", loginPrefs.getString("contrasena", "NN"));
        cv.put("im_icon", "ic_tasa");
        cv.put("cd_tipo", 10);
		try {
			dt = dateDdMmYyyy.parse(inicioPrefs.getString("tx_ultimo_cambio", ""));

			c = Calendar.getInstance();
			c.setTime(dt);
			c.add(Calendar.DAY_OF_MONTH, tasaVigencia);

			cv.put("ts_desde", dateYyMmDdHmiss.format(dt));
			cv.put("ts_hasta", dateYyMmDdHmiss.format(c.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		credencialesDao.guardarPorTitulo(cv, ctx.getString(R.string.cred_red_telefonica));

	}

	private static void downloadBackup(Context ctx) {
		runConnectedTask("CRED_DOWNLOAD", ctx);
	}

	/**
	 * Nothing runs without internet; a toast is shown instead. For CRED_DOWNLOAD the DAO is closed
	 * before the task starts, and later refreshes reopen it because isDbOpen then reports false.
	 * The spinner is switched on here; setRefresh(false, action) has to be called elsewhere to
	 * remove it.
	 */
	private static void runConnectedTask(String action, Context ctx) {
		EstadoConexion ec = new EstadoConexion(ctx);
		if (ec.isInternet()) {
			//tarea asincrona contra el webservice
			TasaWap tw = new TasaWap(ctx, action);
			if (action.contentEquals("CRED_DOWNLOAD"))
				credencialesDao.close();
			setRefresh(true, action);
			tw.execute();
		} else {
			Toast.makeText(ctx, "Sin conexión a internet", Toast.LENGTH_SHORT ).show();
		}
	}

	public static void setRefresh(boolean refresh, String action) {
		// Only CRED_UPLOAD drives the upload item. Every other action, including CRED_INFO and
		// CRED_DOWNLOAD, drives the download item. The null checks cover calls made before the
		// options menu exists.
		if (action.contentEquals("CRED_UPLOAD")) {
			if (uploadMenuItem != null) {
				if (refresh)
					uploadMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
				else
					uploadMenuItem.setActionView(null);
			}
		} else {
			if (downloadMenuItem != null) {
				if (refresh) {
					downloadMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					downloadMenuItem.setActionView(null);
				}
			}
		}
	}

	/**
	 * Takes the JSON text of a backup-info reply. Its "items" field is read as a string and parsed
	 * again as an array. Only the first element is used: ts_subida is converted from yyyy-MM-dd
	 * HH:mm:ss to dd/MM/yyyy for the dialog, and tx_md5 is saved to preferences. If ts_subida is
	 * missing, optString gives "", the parse throws, and neither the MD5 nor the dialog is
	 * handled. JSON or date errors are only printed.
	 */
	public static void showInfo(final String result, final Context ctx) {
		try {
			JSONObject jso = new JSONObject(result);
			JSONArray ja = new JSONArray(jso.getString("items"));
			if (ja.length() > 0) {
				JSONObject items = ja.getJSONObject(0);
				String tsSubida = items.optString("ts_subida");
				String md5 = items.optString("tx_md5", "abracadabra");
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String fechaSubida = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(df.parse(tsSubida));
				inicioPrefs.edit().putString("credenciales_md5", md5).apply();
				confirmBackupDownload(ctx, fechaSubida);
			} else { //No hay archivo a bajar
				Toast.makeText(ctx, ctx.getText(R.string.no_backup), Toast.LENGTH_SHORT ).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private static void confirmBackupDownload(final Context ctx, String fechaSubida) {
		AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
		String mensaje = "El último backup subido es del "+fechaSubida+". ¿Desea descargarlo? (Perderá las credenciales actuales, a excepción de la red de TASA)";
		final AlertDialog.Builder builder = ad.setMessage(mensaje)
				.setTitle("Bajar backup")
				.setCancelable(true)
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        }
                ).setPositiveButton("Bajar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                // Confirming starts the second step, the real download, which goes
                                // through the same connectivity check.
                                downloadBackup(ctx);
                            }
                        }
                );
		final AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public StockEnvioFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching fails fast when the host activity cannot receive item selections.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		callbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = defaultCallbacks;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();

		if (arguments != null) {
		}
		// The preferences and the open DAO must exist before setupListAdapter, which reads the
		// theme preference and queries the credentials.
		inicioPrefs = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		loginPrefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
		credencialesDao = new DaoSqliteCredenciales(getActivity());
		credencialesDao.openw();
		// This pattern must match the format that fillCredentialValues writes to ts_desde, or the
		// age column falls back to the raw text.
		dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
		setupListAdapter();
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
			setActivatedPosition(savedInstanceState.getInt("activated_position"));
		}
		selectedItems = new ArrayList<>();
		listView = getListView();
		setActivateOnItemClick(true);
		setHasOptionsMenu(true);

		// Position 0 is not re-applied here, because the check is strictly greater than zero.
		if (activatedPosition > 0) {
			setActivatedPosition(activatedPosition);
			Log.i("CredListFragment", "Posicionando en :" + activatedPosition);
		}

        /* Seleccionar multiples elementos del ListView */
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Ids are compared as strings, so unchecking removes the same string that checking
                // added.
                if (checked) {
                    selectedItems.add(String.valueOf(id));
                } else {
                    selectedItems.remove(String.valueOf(id));
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Each new action mode starts with an empty selection.
                selectedItems.clear();
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_credenciales, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean res = true;
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // The mode is finished right away, but selectedItems stays intact for the
                        // dialog. Only onCreateActionMode and the dialog buttons clear it.
                        confirmDeleteSelected();
                        mode.finish();
                        break;
                    default:
                        res = false;
                }
                return res;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

	private void confirmDeleteSelected() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_dialogo_borrar_elementos)
				.setMessage("¿Esta seguro de querer borrar " + selectedItems.size() + " elemento" + (selectedItems.size() > 1 ? "s" : "") + " seleccionado" + (selectedItems.size() > 1 ? "s?" : "?"))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						credencialesDao.deleteByItems(selectedItems);
						// The list is refreshed before the selection is cleared. This swaps in a
						// new cursor so the deleted rows disappear.
						actualizarLista(getActivity());
						selectedItems.clear();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						selectedItems.clear();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.credenciales_list, menu);
		// These items are kept in statics so that setRefresh can swap their progress spinner.
		uploadMenuItem = menu.findItem(R.id.action_subir_backup);
		downloadMenuItem = menu.findItem(R.id.action_bajar_backup);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
			case R.id.action_add_credencial:
				// Null args signal a new, empty credential to the host.
				callbacks.onItemSelected(null);
				break;
			case (R.id.action_subir_backup):
				confirmBackupUpload();
				break;
			case (R.id.action_bajar_backup):
				// The download button first asks only for backup info. The actual download waits
				// for the confirmation shown by showInfo.
				runConnectedTask("CRED_INFO", getActivity());
				break;
			default:
				res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The DAO is reopened here because onStop closes it.
		if (!credencialesDao.isDbOpen()) {
			credencialesDao = new DaoSqliteCredenciales(getActivity());
			credencialesDao.openw();
		}
		actualizarLista(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closing the DAO here pairs with the reopen checks in onResume and actualizarLista.
		credencialesDao.close();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The original arguments are re-saved alongside the activated position so that both come
		// back after recreation.
		if (arguments != null) {
			outState.putAll(arguments);
		}

		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", activatedPosition);
		}
	}

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Bundle args = new Bundle();
        // The full credential is loaded by row id and passed as a Serializable under the key the
        // activity defines.
        args.putSerializable(StockEnvioActivity.CREDENCIAL, credencialesDao.getCredencialById(id));
        callbacks.onItemSelected(args);
    }

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row. Any other value checks the new
		// row. Either way the value is stored as the current position.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	/**
	 * Crea el adapter para los datos de la lista
	 */
	private void setupListAdapter() {
		// The from and to arrays are paired by index. tx_titulo appears twice, and its second use
		// feeds the icon view through the view binder.
		String from[] = new String[]{
				"tx_titulo",
				"tx_usuario",
				"ts_desde",
				"tx_titulo"
		};
		int to[] = new int[]{
				R.id.txtTitulo,
				R.id.txtUsuario,
				R.id.txtAntiguedad,
				R.id.ivIcon
		};
		int layout;
		// With no stored theme, "white" is assumed and the white layout is used.
		if (inicioPrefs.getString("tx_tema", "white").contentEquals("white")) {
			layout = R.layout.fragment_credenciales_list_white;
		} else {
			layout = R.layout.fragment_credenciales_list;
		}
		Cursor c = credencialesDao.getCredenciales();
		// Flag 0 registers no content observer, so the list changes only when actualizarLista
		// swaps the cursor.
		listAdapter = new SimpleCursorAdapter(getActivity(), layout, c, from, to, 0);
		listAdapter.setViewBinder(createViewBinder());
		setListAdapter(listAdapter);
	}

	private SimpleCursorAdapter.ViewBinder createViewBinder() {
		return new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Returning true means this binder set the view. Returning false leaves it to the
				// adapter's default text binding, which is what txtTitulo and txtUsuario get.
				boolean res = false;

				switch (view.getId()) {
					case R.id.txtAntiguedad:
						String dateString = cursor.getString(columnIndex);
						if (dateString != null) {
							try {
								Date d = dateFormat.parse(dateString);
								// The age is the elapsed milliseconds divided by 86400000 as a
								// float, and %.0f rounds it. For example, 36 hours gives 1.5,
								// shown as "2 días".
								float dias = (new Date().getTime() - d.getTime()) / (float)86400000;
								((TextView) view).setText(String.format(Locale.getDefault(), "%.0f días", dias));
							} catch (ParseException e) {
								((TextView) view).setText(dateString);
								e.printStackTrace();
							}
						}
						// When the date is null, the view is left untouched, but true still
						// prevents default binding.
						res = true;
						break;
					case R.id.ivIcon:
						String titulo = cursor.getString(columnIndex);
						// The title is matched against string resources, and anything unmatched
						// gets the generic icon. A null title here would throw on contentEquals.
						if (titulo.contentEquals(getString(R.string.cred_sgi))) {
							((ImageView) view).setImageResource(R.drawable.ic_cred_sgi);
						} else if (titulo.contentEquals(getString(R.string.cred_area_personal))) {
							((ImageView) view).setImageResource(R.drawable.ic_cred_area);
						} else if (titulo.contentEquals(getString(R.string.cred_red_telefonica))) {
							((ImageView) view).setImageResource(R.drawable.ic_cred_red);
						} else if (titulo.contentEquals(getString(R.string.cred_success_factors))) {
							((ImageView) view).setImageResource(R.drawable.ic_cred_sf);
						} else if (titulo.contentEquals(getString(R.string.cred_etravel))) {
							((ImageView) view).setImageResource(R.drawable.ic_cred_etravel);
						} else if (titulo.contentEquals(getString(R.string.cred_toa))) {
							((ImageView) view).setImageResource(R.drawable.ic_cred_toa);
						} else if (titulo.contentEquals(getString(R.string.cred_amas))) {
							((ImageView) view).setImageResource(R.drawable.ic_cred_amas);
						} else {
							((ImageView) view).setImageResource(R.drawable.ic_cred_otro);
						}
						res = true;
						break;
					case R.id.llCantidadFotos:
						res = true;
				}
				return res;
			}
		};
	}

	private void uploadBackup() {
		File newDB;
		File sd = Environment.getExternalStorageDirectory();
		String dbName = "credentials.db";
		String path;

		// The database is exported and then expected at <external storage>/Mobbi/credentials.db.
		MainActivity.exportDatabase(getActivity(), dbName);

		path = sd.getAbsolutePath() + "/Mobbi/";
		newDB = new File(path + dbName);

		/* Encriptar archivo */
		EncriptaArchivos ea = new EncriptaArchivos(newDB.getAbsolutePath(), inicioPrefs.getString("cd_nro_doc", "ENCRYPTION_SALT") + "ENCRYPTION_SALT", getActivity());
		// The archive is named after cd_idsap. For example, a value of 1234 produces
		// /Mobbi/1234.zip, and 0 is used when the preference is unset.
		String backupFileName = inicioPrefs.getInt("cd_idsap", 0) + ".zip";
		ea.encriptar("/Mobbi/" + backupFileName);
		// The plain export is deleted once the encrypted copy exists.
		newDB.delete();

		SharedPreferences.Editor ed = inicioPrefs.edit();
		ed.putString("credenciales_path", path);
		ed.putString("credenciales_archivo", backupFileName);
		// The MD5 is taken from the encrypted archive, so it has to come after encryption. The
		// path, name and checksum are stored for the upload task started next.
		ed.putString("credenciales_md5", MD5.calculateMD5(new File(path + backupFileName)));
		ed.apply();

		// runConnectedTask checks connectivity only after the archive has been written and
		// recorded.
		runConnectedTask("CRED_UPLOAD", getActivity());
	}

	private void confirmBackupUpload() {
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		String mensaje = "Al subir un backup de sus credenciales estas son encriptadas para ser solo accesibles por UD y alojadas en nuestros servidores. Esta acción sobreescribirá cualquier backup previo.";
		final AlertDialog.Builder builder = ad.setMessage(mensaje)
				.setTitle("Subir backup")
				.setCancelable(true)
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						}
				).setPositiveButton("Subir", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
								uploadBackup();
							}
						}
				);
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		void onItemSelected(Bundle args);
	}

	/**
	 * Default callback.
	 */
	private static Callbacks defaultCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Bundle args) {
        }
    };

}
