/*
 * Shows the user's pending stock adjustments from the local database as a list, and lets the user
 * add, edit and delete them through dialogs. Each save goes through dao and then requeries the
 * list through the static actualizarLista. The options menu downloads the user's stock through
 * MobbiWSService, with the answer coming back as a local broadcast to stockReceiver; it also runs
 * TasaWap jobs whose results arrive through updateTransaction. The dao, adapter and menu items are
 * static so the static methods can reach them. This means onCreate must open the dao and
 * onViewCreated must build the adapter before a STOCK_UPDATE arrives, and onCreateOptionsMenu must
 * run before setRefresh can show progress.
 */
package com.lordalin.mobbi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.WordUtils;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockListFragment extends ListFragment {

	/**
	 * Codes for actualizarLista: STOCK_OK after a successful download, STOCK_UPDATE to requery the
	 * adjustment list, STOCK_ERROR after a failed download.
	 */
	public static final int STOCK_ERROR = 10;
	public static final int STOCK_OK = 11;
	public static final int STOCK_UPDATE = 12;

	/**
	 * These statics are filled by instance callbacks (onCreate, onViewCreated,
	 * onCreateOptionsMenu) and read by the static actualizarLista and setRefresh, which only work
	 * once an instance has run those steps.
	 */
	private static SharedPreferences prefs;
	/**
	 * Row ids, as strings, of the rows checked in multi-choice mode; the delete dialog reads them,
	 * and every way out of that dialog empties the list.
	 */
	private List<String> selectedItems;

	/**
	 * Listener handed to each TasaWap run; it is rebuilt in onResume and set to null in onStop.
	 */
	TasaWap.OnUpdateTransaction updateTransaction;
	Bundle arguments;

	private static DaoSqliteSt dao;
	private static ListView listView;
	private static SimpleCursorAdapter adapter;
	private static MenuItem subirAjusteItem, addAjusteItem, verItem;

	/**
	 * Cleared once the stock download reports success through STOCK_OK.
	 */
	private static boolean stockStale = true;
	/**
	 * True only when the fragment was created without saved state, so the automatic stock download
	 * in onCreateOptionsMenu happens on a first start and not after a configuration change.
	 */
	private static boolean initialLoad = false;

	/**
	 * Reacts to a status code on the UI. STOCK_UPDATE reopens the dao if it was closed, then swaps
	 * a fresh getStockAjuste cursor into the list adapter; changeCursor closes the old cursor.
	 * This case needs adapter to be non-null, which setupAdapter ensures. Codes other than the
	 * three constants are ignored.
	 */
	public static void actualizarLista(Context ctx, int what) {
		switch (what) {
		case STOCK_OK:
			stockStale = false;
			Toast.makeText(ctx, "Materiales actualizados!", Toast.LENGTH_SHORT)
					.show();
			break;
		case STOCK_UPDATE:
			Log.i("StockListFragment", "STOCK_UPDATE");
			if (!dao.isDbOpen()) {
				dao = new DaoSqliteSt(ctx);
				dao.openw();
			}

			Cursor cvStk = dao.getStockAjuste();
			adapter.changeCursor(cvStk);
			adapter.notifyDataSetChanged();

			break;
		case STOCK_ERROR:
			Toast.makeText(ctx, "Ocurrió un error al obtener sus materiales y no podrá quitarlos de su stock", Toast.LENGTH_SHORT).show();
			Toast.makeText(ctx, "Intente más tarde...", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Walks the picker's children and toggles focusability on the first EditText found, which
	 * allows or blocks typing a value; it stops after that child and does nothing if there is
	 * none.
	 */
	public static void enableNumberPickerManualEditing(NumberPicker picker,
			boolean enable) {
		int count = picker.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = picker.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setFocusable(enable);
				break;
			}
		}
	}

	/**
	 * Puts an indeterminate progress view on a menu item, or takes it off, chosen by tag.
	 * "STOCK_AJUSTE" uses the upload item, while "STOCK" and "stock_historial" use verItem. Any
	 * other tag, or a call made before onCreateOptionsMenu has filled the menu items, changes
	 * nothing. tag must not be null.
	 */
	public static void setRefresh(boolean enabled, String tag) {

		if ((subirAjusteItem != null) && (addAjusteItem != null)) {
			if (enabled) {
				if (tag.contentEquals("STOCK_AJUSTE")) {
					subirAjusteItem
							.setActionView(R.layout.actionbar_indeterminate_progress);
				} else if (tag.contentEquals("STOCK")
						|| tag.contentEquals("stock_historial")) {
					verItem.setActionView(R.layout.actionbar_indeterminate_progress);
				}
			} else {
				if (tag.contentEquals("STOCK_AJUSTE")) {
					subirAjusteItem.setActionView(null);
				} else if (tag.contentEquals("STOCK")
						|| tag.contentEquals("stock_historial")) {
					verItem.setActionView(null);
				}
			}
		}
	}

	/**
	 * Starts a remote request when connectivity is reported. "STOCK" goes through MobbiWSService
	 * and ends in stockReceiver; any other tipo is passed as is to a TasaWap run that reports
	 * through updateTransaction. The progress view is switched on first and is switched off by
	 * stockReceiver, or right here when no user code is stored.
	 */
	private void requestStock(String tipo, Context ctx) {
		EstadoConexion estadoConn = new EstadoConexion(ctx);
		if (estadoConn.isInternet()) {
			setRefresh(true, tipo);
			if (tipo.contentEquals("STOCK")) {
				LocalBroadcastManager manager = LocalBroadcastManager
						.getInstance(getActivity());
				// Unregistering before registering keeps one registration even if the user repeats
				// the request; two registrations would make each broadcast reach onReceive twice.
				// Unregistering a receiver that is not registered does nothing.
				manager.unregisterReceiver(stockReceiver);
				manager.registerReceiver(stockReceiver, new IntentFilter(
						"MobbiWSService"));

				// With no stored cd_usuario_toa, no service call is made, so the receiver and the
				// progress view are undone at once; otherwise nothing would ever remove them.
				String cdToa = prefs.getString("cd_usuario_toa", "");
				if (!cdToa.isEmpty()) {
					MobbiWSService.startAction(ctx,
							"com.lordalin.conexion.action.ACTION_GET_INVENTARIO_POR_USUARIO",
							cdToa);
				} else {
					manager.unregisterReceiver(stockReceiver);
					setRefresh(false, tipo);
				}

			} else {
				TasaWap exec = new TasaWap(ctx, tipo);
				exec.setOnEventListener(updateTransaction);
				exec.execute(new String[0]);
			}

		} else {
			Toast.makeText(ctx, "Sin conexión a internet", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private int activatedPosition = ListView.INVALID_POSITION;

	/**
	 * A no-op implementation that stands in while the fragment is detached, so callbacks is never
	 * null.
	 */
	private static Callbacks emptyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(Bundle arguments) {
		}
	};

	private Callbacks callbacks = emptyCallbacks;

	/**
	 * The host must implement Callbacks; any other host fails here with IllegalStateException.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = emptyCallbacks;
	}

	/**
	 * Form state of the adjustment dialog, shared by its listeners and reset on dismiss and after
	 * a save. cantidad is signed: it is negative when the tipo spinner is at position 1 and
	 * positive otherwise.
	 */
	private String cdMaterial = "", txMaterial = "";
	private String txMotivo = "", otroMotivo = "";
	private String txLote = "";
	private int cantidad = 1;

	/**
	 * Reassigned each time showAjusteDialog opens. materialesCursor follows the tipo spinner,
	 * which swaps it.
	 */
	private Spinner materialSpinner, tipoSpinner, motivoSpinner;
	private Cursor materialesCursor;

	private FloatingActionButton fab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "Inicio" preferences provide cd_usuario_toa for requestStock and tx_tema for
		// setupAdapter.
		prefs = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		arguments = getArguments();

		if (arguments != null) {

		}

		// A null savedInstanceState marks a fresh start, which allows the automatic download.
		if (savedInstanceState == null)
			initialLoad = true;
		else
			initialLoad = false;

		// The dao is opened for writing here because onViewCreated's setupAdapter queries it right
		// after.
		dao = new DaoSqliteSt(getActivity());
		dao.openw();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			activatePosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}

		// The button is looked up in the host activity's layout and may be absent. When it is
		// present, a click opens the dialog in insert mode: empty values and id -1.
		fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

		if (fab != null) {
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ContentValues values = new ContentValues();
					showAjusteDialog(values, -1);
				}

			});
		}

		// selectedItems must exist before the multi-choice listener below can add to it. The
		// single-choice mode set by setActivateOnItemClick is replaced by multiple-modal a few
		// lines further down.
		selectedItems = new ArrayList<String>();
		listView = getListView();
		setupAdapter();
		setActivateOnItemClick(true);

		setHasOptionsMenu(true);

		// A saved position of 0 is not reactivated by this check; only positive positions are.
		if (activatedPosition > 0) {
			activatePosition(activatedPosition);
			Log.i("StockListFragment", "Posicionando en :" + activatedPosition);
		}

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		// Tracks checked rows by id. A check adds the id and an uncheck removes its first match,
		// so selectedItems mirrors the checked rows while the mode lives.
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode,
					int position, long id, boolean checked) {

				if (checked) {
					selectedItems.add(String.valueOf(id));
				} else
					selectedItems.remove(String.valueOf(id));
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(R.menu.context_credenciales,
						menu);
				return true;
			}

			// Clears leftover ids when the action mode is prepared. Returning false reports that
			// the menu was not changed.
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				selectedItems.clear();
				return false;
			}

			// mode.finish() leaves selectedItems alone because onDestroyActionMode is empty, so
			// the ids are still there when the confirmation's yes button runs.
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean ret = false;

				switch (item.getItemId()) {
				case R.id.action_delete:
					ret = true;
					showDeleteConfirmation();
					mode.finish();
					break;
				default:
					break;
				}

				return ret;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

		});
	}

	/**
	 * Builds the plural from the count: 1 gives "elemento seleccionado?" and 3 gives "elementos
	 * seleccionados?". Yes deletes the ids through the dao and requeries the list. Every path
	 * empties selectedItems, and the dismiss listener also runs after yes or no.
	 */
	private void showDeleteConfirmation() {
		try {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.title_dialogo_borrar_elementos)
					.setMessage(
							"¿Esta seguro de querer borrar "
									+ selectedItems.size()
									+ " elemento"
									+ (selectedItems.size() > 1 ? "s" : "")
									+ " seleccionado"
									+ (selectedItems.size() > 1 ? "s?" : "?"))
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dao.deleteStockByItems(selectedItems);
									actualizarLista(getActivity(), STOCK_UPDATE);
									selectedItems.clear();
								}
							}).setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									selectedItems.clear();
									dialog.dismiss();
								}
							})
					.setOnDismissListener(
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									selectedItems.clear();
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		} catch (NoSuchMethodError e) {
			// Fallback for platforms whose AlertDialog.Builder lacks setOnDismissListener. It
			// builds the same dialog with create() and attaches the dismiss listener to the dialog
			// itself.
			AlertDialog alert = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.title_dialogo_borrar_elementos)
					.setMessage(
							"¿Esta seguro de querer borrar "
									+ selectedItems.size()
									+ " elemento"
									+ (selectedItems.size() > 1 ? "s" : "")
									+ " seleccionado"
									+ (selectedItems.size() > 1 ? "s?" : "?"))
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dao.deleteStockByItems(selectedItems);
									actualizarLista(getActivity(), STOCK_UPDATE);
									selectedItems.clear();
								}
							}).setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									selectedItems.clear();
									dialog.dismiss();
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert).create();

			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					selectedItems.clear();
				}
			});
			alert.show();
		}
	}

	@Override
	public void onCreateOptionsMenu(final android.view.Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.stock_list, menu);

		// Stores the menu items in the statics that setRefresh uses. The first download is started
		// only after this, so its progress view has an item to appear on.
		subirAjusteItem = menu.findItem(R.id.action_subir_ajuste);
		addAjusteItem = menu.findItem(R.id.action_add_ajuste);
		verItem = menu.findItem(R.id.action_ver);

		if (initialLoad) {
			requestStock("STOCK", getActivity());
		}

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;
		// Every menu click queries getStock, and the cursor is closed at the end whatever the
		// branch. showMaterialesDialog reads all rows before returning, so closing afterward is
		// fine.
		Cursor cvStk = dao.getStock();
		
		switch (item.getItemId()) {
		case R.id.action_ver_stock:
			// Non-empty stock is shown at once; an empty cursor starts a new download and tells
			// the user nothing was found.
			if (cvStk.moveToFirst()) {
				showMaterialesDialog(cvStk);
			} else {
				requestStock("STOCK", getActivity());
				Toast.makeText(getActivity(),
						"No se encontraron materiales en su stock",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.action_subir_ajuste:
			requestStock("STOCK_AJUSTE", getActivity());
			break;
		case R.id.action_add_ajuste:
			ContentValues values = new ContentValues();
			showAjusteDialog(values, -1);
			break;
		case R.id.action_historial:
			requestStock("stock_historial", getActivity());
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}

		cvStk.close();
		return ret;
	}

	/**
	 * Sets pageSize to 30 rows in portrait or 120 otherwise, reopens the dao if it was closed, and
	 * rebuilds the TasaWap listener that onStop dropped.
	 */
	@Override
	public void onResume() {
		super.onResume();
		final int currentOrientation = getActivity().getResources()
				.getConfiguration().orientation;

		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			pageSize = 30;
		} else {
			pageSize = 120;
		}

		if (!dao.isDbOpen()) {
			dao = new DaoSqliteSt(getActivity());
			dao.openw();
		}

		updateTransaction = new TasaWap.OnUpdateTransaction() {

			@Override
			public void start(String... nombres) {

			}

			@Override
			public void finish(String... varNames) {

			}

			// Expects state[0] to be a JSON object holding an "items" array, which is shown as the
			// history dialog. An empty state is ignored, and a parse error is only logged, so no
			// dialog appears.
			@Override
			public void update(String... state) {
				if (state.length > 0) {
					Log.i("StockListFragment", state[0]);

					try {
						JSONObject json = new JSONObject(state[0]);
						JSONArray array = json.getJSONArray("items");
						showHistorialDialog(array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		};
	}

	@Override
	public void onStop() {
		super.onStop();
		updateTransaction = null;
	}

	/**
	 * Clears stored stock through dao.deleteStock and removes stockReceiver in case a download is
	 * still pending.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dao.deleteStock();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				stockReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The fragment arguments are copied into the saved state together with the activated
		// position.
		if (arguments != null)
			outState.putAll(arguments);

		if (activatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
		}
	}

	/**
	 * A list click loads that row through the dao and opens the dialog in edit mode with the row
	 * id.
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		ContentValues values = dao.getStockById(id);
		showAjusteDialog(values, id);

	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView()
				.setChoiceMode(
						activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
								: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * INVALID_POSITION unchecks the previously activated row; any other value checks the new one.
	 * In both cases the value is remembered for onSaveInstanceState.
	 */
	private void activatePosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	public interface Callbacks {
		public void onItemSelected(Bundle state);
	}

	/**
	 * Binds tx_material, nu_cantidad, tx_motivo and tx_material_lote to the row views in order.
	 * The row layout is picked from the tx_tema preference, which defaults to "white". The adapter
	 * owns the getStockAjuste cursor from here on, and actualizarLista later replaces it.
	 */
	private void setupAdapter() {

		String[] from = new String[] { "tx_material", "nu_cantidad",
				"tx_motivo", "tx_material_lote" };
		int[] to = new int[] { R.id.txtMaterial, R.id.txtCantidad,
				R.id.txtMotivo, R.id.txtLote };

		int layout;
		final String tema = prefs.getString("tx_tema", "white");

		if (tema.contentEquals("white"))
			layout = R.layout.fragment_stock_list_white;
		else
			layout = R.layout.fragment_stock_list;

		Cursor cursor = dao.getStockAjuste();

		adapter = new SimpleCursorAdapter(getActivity(), layout, cursor, from,
				to, 0);

		adapter.setViewBinder(createViewBinder());
		setListAdapter(adapter);

	}

	/**
	 * The binder always returns false, so SimpleCursorAdapter does its default text binding for
	 * every mapped view, txtLote included.
	 */
	private SimpleCursorAdapter.ViewBinder createViewBinder() {

		return new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {

				boolean ret = false;

				if (view.getId() == R.id.txtLote) {

				}

				return ret;
			}
		};
	}

	/**
	 * Opens the add/edit form. An id above 0 means edit: the fields are prefilled from values, and
	 * save updates that row. Any other id, such as the -1 used by the add paths, inserts a new
	 * row. values is filled in on save and written through the dao, after which the list is
	 * requeried.
	 */
	private void showAjusteDialog(
			ContentValues values, final long id) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_stock);
		
		/*
		 * Get input fields
		 */
		materialSpinner = (Spinner) dialog.findViewById(R.id.spMaterial);
		tipoSpinner = (Spinner) dialog.findViewById(R.id.spTipo);
		final EditText otro = (EditText) dialog.findViewById(R.id.etOtro);
		final EditText cantidadEt = (EditText) dialog
				.findViewById(R.id.etCantidad);

		/*
		 * Get buttons
		 */
		Button buttonAgregar = (Button) dialog.findViewById(R.id.btnAgregar);
		Button buttonCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

		/*
		 * Spinners
		 */

		motivoSpinner = (Spinner) dialog.findViewById(R.id.spMotivo);
		final RadioGroup loteRg = (RadioGroup) dialog.findViewById(R.id.rgLote);
		final LinearLayout otroLayout = (LinearLayout) dialog
				.findViewById(R.id.llOtro);

		if (id > 0) {

			/*
			 * Click en item desde la lista
			 */

			cdMaterial = values.getAsString("cd_material");
			txMaterial = values.getAsString("tx_material");
			txLote = values.getAsString("tx_material_lote");
			txMotivo = values.getAsString("tx_motivo");
			cantidad = values.getAsInteger("nu_cantidad");

			// The text box shows the absolute amount, and the sign is shown by the tipo spinner.
			// The selection is posted so it runs after this method has set the spinner's adapter.
			// Setting it fires the tipo listener, which swaps the material cursor and fixes
			// cantidad's sign.
			cantidadEt.setText(String.valueOf(Math.abs(cantidad)));

			tipoSpinner.post(new Runnable() {
				@Override
				public void run() {
					if (values.getAsInteger("nu_cantidad") > 0) {
						tipoSpinner.setSelection(2);
					} else {
						tipoSpinner.setSelection(1);
					}
				}

			});

			buttonAgregar.setText("Cambiar");

			// The lote radio is matched against string resources; text that matches none leaves
			// every button unchecked, and txLote keeps its stored text.
			if (txLote.contentEquals(getString(R.string.tx_usado)))
				loteRg.check(R.id.rd_usado);
			else if (txLote.contentEquals(getString(R.string.tx_nuevo)))
				loteRg.check(R.id.rd_nuevo);
			else if (txLote.contentEquals(getString(R.string.tx_recuperado)))
				loteRg.check(R.id.rd_recuperado);

		}

		// Reads the box, treating empty as 1, and adds one. For example, "3" becomes 4 on screen;
		// with tipo at position 1, cantidad is stored as -4.
		dialog.findViewById(R.id.btnMas).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String myNumberStr = cantidadEt.getText().toString();
						if (myNumberStr != null && !myNumberStr.isEmpty())
							cantidad = Integer.parseInt(myNumberStr);
						else
							cantidad = 1;

						cantidad = cantidad + 1;

						cantidadEt.setText(String.valueOf(cantidad));
						if (tipoSpinner.getSelectedItemPosition() == 1)
							cantidad = -cantidad;
						cantidadEt.setError(null);
					}

				});

		// Subtracts one with a floor of 1. For example, "1" gives 0, which is raised back to 1.
		// cantidad is then negated for tipo position 1, just as for the plus button.
		dialog.findViewById(R.id.btnMenos).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String myNumberStr = cantidadEt.getText().toString();
						if (myNumberStr != null && !myNumberStr.isEmpty())
							cantidad = Integer.parseInt(myNumberStr);
						else
							cantidad = 1;

						cantidad = cantidad - 1;

						if (cantidad < 1)
							cantidad = 1;

						cantidadEt.setText(String.valueOf(cantidad));
						if (tipoSpinner.getSelectedItemPosition() == 1)
							cantidad = -cantidad;
						cantidadEt.setError(null);
					}

				});

		// Listeners

		loteRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Maps the checked radio to its lote text; any id other than usado or nuevo
					// counts as recuperado.
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == R.id.rd_usado)
							txLote = getString(R.string.tx_usado);
						else if (checkedId == R.id.rd_nuevo)
							txLote = getString(R.string.tx_nuevo);
						else
							txLote = getString(R.string.tx_recuperado);

					}

				});

		String[] materialFrom = new String[] { "tx_material" };
		int[] materialTo = new int[] { android.R.id.text1 };

		// The first material list matches tipo position 0, which the tipo listener reloads with
		// the same query.
		materialesCursor = dao.getMaterialesByName("ND");

		// This local adapter hides the static list adapter of the same name; inside this method,
		// adapter means the material spinner's adapter.
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				getActivity(), R.layout.spinner_item_casos, materialesCursor,
				materialFrom, materialTo, 0);

		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		materialSpinner.setAdapter(adapter);

		materialSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Choosing a material hides the keyboard and copies the row's code and
						// name into the form state that the save button checks.
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(otro.getApplicationWindowToken(), 0);

						Cursor cvSel = (Cursor) parent
								.getItemAtPosition(position);
						cdMaterial = cvSel.getString(cvSel
								.getColumnIndexOrThrow("cd_material"));
						txMaterial = cvSel.getString(cvSel
								.getColumnIndexOrThrow("tx_material"));

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		ArrayAdapter<CharSequence> tipoAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.materiales_tipo,
						R.layout.spinner_item_casos);
		tipoAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		tipoSpinner.setAdapter(tipoAdapter);

		tipoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 1 loads the materials that can be removed and makes cantidad negative,
				// position 2 loads all materials and makes it positive, and position 0 goes back
				// to the first list. For example, cantidad 3 becomes -3 at position 1 and back to
				// 3 at position 2. Each changeCursor closes the cursor it replaces.
				switch (position) {
				case 0:
					materialesCursor = dao.getMaterialesByName("ND");
					adapter.changeCursor(materialesCursor);
					adapter.notifyDataSetChanged();
					break;
				case 1:
					materialesCursor = dao.getMaterialesAQuitar();
					adapter.changeCursor(materialesCursor);
					adapter.notifyDataSetChanged();
					if (cantidad > 0)
						cantidad = -cantidad;
					break;
				case 2:
					materialesCursor = dao.getMateriales();
					adapter.changeCursor(materialesCursor);
					adapter.notifyDataSetChanged();
					if (cantidad < 0)
						cantidad = -cantidad;
					break;
				default:
					break;
				}

				Log.i("StockListFragment", "Mi posicion: " + position
						+ " mi cantidad:" + cantidad);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Cursor cuMotivos = dao.getMotivos();
		String[] motivoFrom = new String[] { "tx_motivo" };
		int[] motivoTo = new int[] { android.R.id.text1 };

		final SimpleCursorAdapter madapter = new SimpleCursorAdapter(
				getActivity(), R.layout.spinner_item_casos, cuMotivos,
				motivoFrom, motivoTo, 0);

		madapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		motivoSpinner.setAdapter(madapter);

		// Dismissing by any path detaches both spinner cursors, which closes them, and resets the
		// motivo, material code, lote and amount for the next dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				madapter.changeCursor(null);
				adapter.changeCursor(null);
				txMotivo = "";
				cdMaterial = "";
				txLote = "";
				cantidad = 1;
			}
		});

		motivoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(otro.getApplicationWindowToken(), 0);

				// Keeps the chosen motivo text. A motivo containing "Otro" reveals the free-text
				// field, which the save checks then require.
				Cursor cvSel = (Cursor) parent.getItemAtPosition(position);
				txMotivo = cvSel.getString(cvSel.getColumnIndex("tx_motivo"));

				if (txMotivo.contains("Otro"))
					otroLayout.setVisibility(View.VISIBLE);
				else
					otroLayout.setVisibility(View.GONE);

			}
			
		});

		// Preselects the stored material once the spinner is laid out, by exact name match through
		// findPosition.
		if (values.containsKey("tx_material")) {
			materialSpinner.post(new Runnable() {
				public void run() {
					int positionMat = findPosition(materialesCursor,
							txMaterial, "tx_material");
					materialSpinner.setSelection(positionMat);
				}
			});
		}

		if (values.containsKey("tx_motivo")) {
			motivoSpinner.post(new Runnable() {
				public void run() {

					// Preselection needs cd_motivo in values. A stored motivo text with no match
					// in the list is treated as a custom reason: the text goes into the "Otro"
					// field, and the last motivo row is selected.
					if (values.containsKey("cd_motivo")) {

						int positionMot = findPosition(cuMotivos, txMotivo,
								"tx_motivo");

						if (positionMot < 0) {
							otroLayout.setVisibility(View.VISIBLE);

							otro.setText(txMotivo);
							int otroIndex = cuMotivos.getCount() - 1;
							motivoSpinner.setSelection(otroIndex);

						} else {
							motivoSpinner.setSelection(positionMot);
						}

					}
				}

			});
		}

		buttonCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}

		});

		// Validates in order, and the first failing check shows a toast or field error, focuses
		// the field and shakes it with R.anim.temblor. The amount is read again from the box with
		// its sign taken from the tipo spinner: "5" at position 1 gives -5, while empty or
		// unparsable text gives 0 and fails the zero check.
		buttonAgregar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				boolean ok = false;
				final Animation anim = AnimationUtils.loadAnimation(
						getActivity(), R.anim.temblor);
				otroMotivo = otro.getText().toString();
				try {
					int typed = Math.abs(Integer.parseInt(cantidadEt.getText().toString()));
					cantidad = tipoSpinner.getSelectedItemPosition() == 1 ? -typed : typed;
				} catch (NumberFormatException e) {
					cantidad = 0;
				}
				String myTipo = String.valueOf(tipoSpinner.getSelectedItem());

				Log.i("StockListFragment", "Cantidad: " + cantidad);
				Log.i("StockListFragment", "Mi material: " + cdMaterial);
				Log.i("StockListFragment", "Mi motivo: " + txMotivo);
				Log.i("StockListFragment", "Mi lote: " + txLote);
				Log.i("StockListFragment", "Mi tipo: "
						+ tipoSpinner.getSelectedItem());

				if (myTipo.contentEquals(getString(R.string.tx_tipo_seleccione))) {
					Toast.makeText(getActivity(),
							"Debe seleccionar un tipo", Toast.LENGTH_SHORT)
							.show();
					tipoSpinner.requestFocus();
					tipoSpinner.startAnimation(anim);
				} else if (cantidad == 0) {
					cantidadEt
							.setError("La cantidad a ajustar no puede ser 0 (cero)");

					View focusView = dialog.findViewById(R.id.llPicker);
					focusView.requestFocus();
					focusView.startAnimation(anim);

				} else if (cdMaterial.isEmpty() || cdMaterial.contentEquals("0")) {

					Toast.makeText(getActivity(),
							"Debe seleccionar un material", Toast.LENGTH_SHORT)
							.show();
					materialSpinner.requestFocus();
					materialSpinner.startAnimation(anim);

				} else if (txMotivo.isEmpty()
						|| txMotivo.contains("Seleccione")) {

					Toast.makeText(getActivity(),
							"Debe seleccionar un motivo", Toast.LENGTH_SHORT)
							.show();
					motivoSpinner.requestFocus();
					motivoSpinner.startAnimation(anim);

				} else if (txMotivo.contains("Otro") && otroMotivo.isEmpty()) {

					otro.setError("Debe especificar el motivo");
					otro.requestFocus();
					otro.startAnimation(anim);

				} else if (txLote.isEmpty()) {
					Toast.makeText(getActivity(),
							"Debe seleccionar un lote", Toast.LENGTH_SHORT)
							.show();
					loteRg.requestFocus();
					loteRg.startAnimation(anim);

				} else if (myTipo.contentEquals(getString(R.string.tx_tipo_quitar)) && 
						!dao.isCantidadMaterialStock(cdMaterial, String.valueOf(cantidad))) {
					cantidadEt.setError(getString(R.string.toast_cantidad_excedida));

					cantidadEt.requestFocus();
					cantidadEt.startAnimation(anim);

				}else if (myTipo.contentEquals(getString(R.string.tx_tipo_quitar)) && 
						!dao.isLoteCantidadMaterialStock(cdMaterial, String.valueOf(cantidad), txLote.toUpperCase())) {
					Toast.makeText(getActivity(),
							"No tiene esa cantidad de material en el lote seleccionado", Toast.LENGTH_SHORT).show();

					loteRg.requestFocus();
					loteRg.startAnimation(anim);

				} else 
					ok = true;

				// A generic "Otro" motivo is replaced by the text the user typed before it is
				// stored.
				if (ok && txMotivo.contains("Otro"))
					txMotivo = otroMotivo;

				if (ok) {

					values.put("cd_material", cdMaterial);
					values.put("tx_material", txMaterial);
					values.put("tx_material_lote", txLote);
					values.put("tx_motivo", txMotivo);
					values.put("nu_cantidad", cantidad);

					// Edit mode updates the row by id, otherwise a new adjustment is inserted; the
					// list is then requeried.
					if (id > 0) {
						dao.uAjusteStock(values, String.valueOf(id));
					} else
						dao.insertStockAjuste(values);

					actualizarLista(getActivity(), STOCK_UPDATE);

					dialog.dismiss();
					// Reiniciamos las variables locales.
					txMotivo = "";
					cdMaterial = "";
					txLote = "";
					cantidad = 1;
				}
			}

		});

		// The window size comes from CasosListActivity.setDialogLayoutParams, as in the other
		// dialogs here.
		dialog.getWindow().setAttributes(
				CasosListActivity.setDialogLayoutParams(getActivity(), dialog));
		dialog.show();
	}

	/**
	 * Needs a cursor already on its first row, which the caller ensures with moveToFirst; the
	 * do-while then adds one table row per record. The caller keeps ownership of the cursor and
	 * closes it.
	 */
	private void showMaterialesDialog(Cursor result) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_stock_usuario);

		TextView txtActualizacion = (TextView) dialog.findViewById(R.id.txtActualizacion);
		TableLayout materialesTl = (TableLayout) dialog.findViewById(R.id.tbMateriales);	

		do {
			TableRow row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.row_materiales, null);
			String material = WordUtils.capitalizeFully(result.getString(result.getColumnIndex("tx_material")));
			TextView materialTv = (TextView) row.findViewById(R.id.txtMaterial);
			materialTv.setText(material);

			TextView loteTv = (TextView) row.findViewById(R.id.txtLote);
			String lote = WordUtils.capitalizeFully(result.getString(result.getColumnIndex("tx_material_lote")));
			loteTv.setText(lote);

			TextView cantidadTv = (TextView) row.findViewById(R.id.txtCantidad);
			String cantidad = result.getString(result.getColumnIndex("nu_cantidad"));
			cantidadTv.setText(cantidad);

			materialesTl.addView(row);

		} while (result.moveToNext());

		dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(), dialog));
		dialog.show();
	}

	/**
	 * Adds one inflated table per JSON item, with the material lowercased and the lote
	 * capitalized. A missing key throws JSONException before show, so the caller gets the error
	 * and no dialog appears; an empty array shows a dialog with no entries.
	 */
	private void showHistorialDialog(JSONArray data) throws JSONException {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_stock_historial);

		LinearLayout historialLl = (LinearLayout) dialog.findViewById(R.id.llHistorial);

		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			TableLayout historialDetalleTl = (TableLayout) LayoutInflater.from(getActivity()).inflate(R.layout.table_historial_stock, null);

			TextView materialTv = (TextView) historialDetalleTl.findViewById(R.id.txtMaterial);
			String material = obj.getString("tx_descripcion").toLowerCase();
			materialTv.setText(material);

			TextView loteTv = (TextView) historialDetalleTl.findViewById(R.id.txtLote);
			String lote = WordUtils.capitalizeFully(obj.getString("tx_lote"));
			loteTv.setText(lote);

			TextView cantidadTv = (TextView) historialDetalleTl.findViewById(R.id.txtCantidad);
			String cantidad = obj.getString("nu_cantidad");
			cantidadTv.setText(cantidad);

			TextView motivoTv = (TextView) historialDetalleTl.findViewById(R.id.txtMotivo);
			String motivo = obj.getString("tx_motivo");
			motivoTv.setText(motivo);

			TextView fechaTv = (TextView) historialDetalleTl.findViewById(R.id.txtFecha);
			String fecha = obj.getString("ts_ajuste");
			fechaTv.setText(fecha);

			historialLl.addView(historialDetalleTl);
		}

		dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(), dialog));
		dialog.show();
	}

	/**
	 * Returns the position of the first row whose column exactly equals myString, or -1 when there
	 * is no match, the cursor is null or it is empty. On a hit, moveToLast makes the next
	 * moveToNext end the loop. For example, with rows A, B, C and target B, index is 1, the cursor
	 * jumps to row 2, and the loop stops. The cursor is left past its last row.
	 */
	private int findPosition(Cursor cvSw, String myString, String columna) {

		int index = -1;

		Log.i("StockListFragment", "MyString: " + myString);

		if (cvSw != null && cvSw.moveToFirst()) {

			do {
				if (cvSw.getString(cvSw.getColumnIndex(columna)).contentEquals(
						myString)) {
					index = cvSw.getPosition();
					cvSw.moveToLast();
				}

			} while (cvSw.moveToNext());

		}

		Log.i("StockListFragment", "Index: " + index);
		return index;
	}

	/**
	 * Handles one broadcast per request: it stops the "STOCK" progress view and unregisters
	 * itself, so requestStock must register it again. Status 200 reports success; any other
	 * status, including -1 when the extra is missing, reports an error with an extra toast.
	 */
	private BroadcastReceiver stockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			StockListFragment.setRefresh(false, "STOCK");
			try {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(
						stockReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			intent.getStringExtra("MobbiWSService_message");
			intent.getStringExtra("MobbiWSService_extra");
			int status = intent.getIntExtra("MobbiWSService_status", -1);

			switch (status) {
			case 200:
				StockListFragment.actualizarLista(context, STOCK_OK);
				break;
			default:
				StockListFragment.actualizarLista(context, STOCK_ERROR);
				Toast.makeText(context, "Ocurrió un error al ejecutar la consulta, intente nuevamente", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Set in onResume from the orientation: 30 in portrait and 120 otherwise.
	 */
	private int pageSize;

}
