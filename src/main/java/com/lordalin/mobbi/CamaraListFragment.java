/*
 * Lists cases held in SQLite and lets the user delete or mark them, add classification rows
 * through a dialog, and send a tapped row to the host activity. The static dao, progressDialog and
 * menuPendientes are shared by every instance and by the static actualizarLista and setRefresh
 * methods, so onCreate and onCreateOptionsMenu must run before those methods are called. Because
 * onStop closes the dao, each entry point reopens it when isDbOpen is false. In multi-choice mode,
 * checked row ids are collected in selectedIds, and the delete and sync actions hand that list to
 * the dao. The add dialog chains three spinners (clasificacion, then elemento, then suceso), and
 * the add button uses that triple to look up an id for a new table row.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.WordUtils;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list fragment representing a list of Cecs. List items can be given an
 * 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class CamaraListFragment extends ListFragment {
	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks callbacks = dummyCallbacks;

	/**
	 * Static so that setRefresh can reach it from static code; it is assigned in
	 * onCreateOptionsMenu, and until then setRefresh does nothing.
	 */
	private static MenuItem menuPendientes;
	private SharedPreferences preferences;

	/**
	 * The current activated item position.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;

	/**
	 * Static reference assigned in onViewCreated from getListView.
	 */
	private static ListView listView;
	private Bundle selectionBundle;

    /**
     * Both formats are built in onCreate, one as "yyyyMMdd HH:mm:ss" and one as "dd/MM/yyyy
     * HH:mm", using the default locale.
     */
    private SimpleDateFormat dateTimeFormat, displayDateFormat;

    /**
     * Ids of the checked rows, stored as strings; created in onViewCreated and emptied when the
     * action mode ends.
     */
    private List<String> selectedIds;
	private int selectedCount = 0;
	/**
	 * Shared by the static methods and by every instance; each use first checks isDbOpen and
	 * reopens through openw, because onStop closes it.
	 */
	private static DaoSqliteSt dao;

	/**
	 * Built in onCreate and driven only through actualizarLista.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * The current selections of the three add-dialog spinners; suceso is null when the chosen
	 * elemento has no sucesos, and the add button then ignores clicks.
	 */
	private String clasificacion;
	private String elemento;
	private String suceso;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(Bundle data);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks dummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(Bundle data) {
		}
	};

	/**
	 * Copies in 1024-byte chunks until read returns -1, so 2500 bytes are written as 1024, 1024
	 * and 452; the caller owns both streams, since neither is closed here.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * The sign of incremento selects the phase. Zero starts the upload display: the refresh
	 * spinner is shown, progress is reset to 0 and the max is set to tamanioLista. A positive
	 * value advances the bar, and a negative value dismisses the dialog and hides the spinner.
	 * With tamanioLista 3, the calls go 0, then 1 three times to reach 3/3, then -1. The dao must
	 * already exist, because isDbOpen is called on it.
	 */
	public static void actualizarLista(Context context, final Boolean reopenDb, final int incremento, final int tamanioLista, final String mensaje) {
		if (reopenDb && !dao.isDbOpen()) {
			dao = new DaoSqliteSt(context);
			dao.openw();
		}

		if (incremento == 0) {
			CamaraListFragment.setRefresh(true);
			if (progressDialog != null) {
				progressDialog.setMessage(mensaje);
				progressDialog.setProgress(incremento);
				progressDialog.setMax(tamanioLista); // Progress Dialog Max
														// Value
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else if (incremento > 0) {
			progressDialog.incrementProgressBy(incremento); // Incremento por
															// archivo subido
			if (!mensaje.isEmpty()) {
				progressDialog.setMessage("Caso Nº: " + mensaje);
			}
		} else {
			progressDialog.dismiss();
			CamaraListFragment.setRefresh(false);
		}
	}

	/**
	 * Only makes sure the dao is open; called after the delete and sync actions.
	 */
	public static void actualizarLista(Context context) {
		if (!dao.isDbOpen()) {
			dao = new DaoSqliteSt(context);
			dao.openw();
		}
	}

	/**
	 * Swaps the pendientes item's action view for an indeterminate progress layout, and passing
	 * null restores the normal item.
	 */
	public static void setRefresh(boolean refreshing) {
		if (menuPendientes != null) {
			if (refreshing) {
				menuPendientes.setActionView(R.layout.actionbar_indeterminate_progress);
			} else {
				menuPendientes.setActionView(null);
			}
		}
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CamaraListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Private preferences file named "Inicio".
		preferences = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);

		// Dao Sqlite
		dao = new DaoSqliteSt(getActivity());
		dao.openw();

		selectionBundle = new Bundle();
		dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
		displayDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

		// The dialog gets a transparent window background (ColorDrawable(0)) and a horizontal bar,
		// and it is not cancelable, so only the Cancelar button closes it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		progressDialog.setTitle("Subiendo Casos");
		progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Progress
																			// Dialog
																			// Style
																			// Horizontal
		progressDialog.setCancelable(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}

        // Created here, so the action-mode callbacks, confirmDelete and syncSelected all depend on
        // the view already existing.
        selectedIds = new ArrayList<>();
		listView = getListView();
		// This sets single choice, but the call at the MULTIPLE_MODAL line below replaces it, so
		// the modal mode is the one in effect.
		setActivateOnItemClick(true);
		setHasOptionsMenu(true);
		// Only positions above 0 are applied again here; a saved position was already applied from
		// savedInstanceState above.
		if (activatedPosition > 0) {
			setActivatedPosition(activatedPosition);
			Log.i("CecListFragment", "Posicionando en :" + activatedPosition);
		}

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				if (checked) {
					// Ids are stored as strings, so removal matches by equal string value.
					selectedIds.add(String.valueOf(id));
				} else {
					selectedIds.remove(String.valueOf(id));
				}
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.context_cec_list, menu);
				return true;
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false means the menu inflated in onCreateActionMode is left unchanged.
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Delete ends the mode only after the dialog is answered, sync ends it itself, and
				// export and unknown items end it at once.
				switch (item.getItemId()) {
				case R.id.action_delete:
					confirmDelete(mode);
					break;
				case R.id.action_export:
					mode.finish();
					break;
				case R.id.action_sync:
					syncSelected(mode);
					break;
				default:
					mode.finish();
					break;
				}
				return true;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Clearing here means the dao must be given selectedIds before mode.finish is
				// called, as syncSelected and the delete confirmation do; otherwise the list would
				// already be empty.
				selectedIds.clear();
			}
		});
	}

	private void syncSelected(ActionMode mode) {
		if (!dao.isDbOpen()) {
			dao = new DaoSqliteSt(getActivity());
			dao.openw();
		}
		// Must run before mode.finish, which empties selectedIds through onDestroyActionMode.
		dao.updateEstadoItems(selectedIds);
		mode.finish();
		actualizarLista(getActivity());
	}

	private void confirmDelete(final ActionMode mode) {
		// The message is pluralised from the selection size: with 1 it reads "1 caso
		// seleccionado?", and with 3 it reads "3 casos seleccionados?".
		new AlertDialog.Builder(getActivity()).setTitle(R.string.title_dialogo_borrar_casos).setMessage("¿Esta seguro de querer borrar " + selectedIds.size() + " caso"+ (selectedIds.size()>1?"s":"") + " seleccionado" + (selectedIds.size()>1?"s?":"?"))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!dao.isDbOpen()) {
						dao = new DaoSqliteSt(getActivity());
						dao.openw();
					}
					// Deletes the selection before the mode is finished, for the same ordering
					// reason as in syncSelected.
					dao.removerCasos(selectedIds);
					actualizarLista(getActivity());
					mode.finish();
				}
			})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mode.finish();
				}
			})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the dialog with back or a tap outside also ends the mode, so
						// the selection is cleared.
						mode.finish();
						
					}
				})
				.setIcon(android.R.drawable.ic_menu_delete)
				.show();
		}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the active callbacks interface to the dummy implementation.
		callbacks = dummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		Log.d("CecListFragment", "onListItemClick, ID:" + id + " Position: " + position);
		Log.d("CecListFragment", "onListItemClick, ID:" + id + " Position: " + position);
		// Elements 0 and 1 of the returned array fill the bundle; the same selectionBundle is
		// reused, so each click overwrites the previous keys.
		String[] cursor = loadCasoDetails(id);
		selectionBundle.putLong("id_caso_numero", id);
		selectionBundle.putString("id_caso", cursor[0]);
		selectionBundle.putString("tx_nombre_cec", cursor[1]);

		callbacks.onItemSelected(selectionBundle);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.casos, menu);
		// Kept so that setRefresh can replace this item's action view later.
		menuPendientes = menu.findItem(R.id.action_pendientes);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private String[] loadCasoDetails(long id) {
		if (!dao.isDbOpen()) {
			dao = new DaoSqliteSt(getActivity());
			dao.openw();
		}
		
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An invalid position is never saved, so the key's absence means nothing was activated.
		if (activatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean handled;
		// Add is fully handled here; pendientes starts refreshTasa but still falls through, so the
		// result comes from super.
		if (item.getItemId() == R.id.action_add_caso) {
			showAddCasoDialog();
			handled = true;
		} else {
			if (item.getItemId() == R.id.action_pendientes) {
				refreshTasa();
			}
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Reopens the dao that onStop closed.
	 */
	public void onResume() {
		super.onResume();
		if (!dao.isDbOpen()) {
			dao = new DaoSqliteSt(getActivity());
			dao.openw();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Later calls reopen the dao through their isDbOpen checks.
		dao.close();
	}

	void showAddCasoDialog() {
		final Dialog dialog = new Dialog(getActivity());
		// Ids already shown in this dialog's table, used to reject duplicates; the list is local,
		// so each dialog starts empty.
		List<Integer> addedIds = new ArrayList<>();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custom_dialog_camara);
		final Context context = getActivity();
		final EditText mComentario = (EditText) dialog.findViewById(R.id.etComentario);
		
		final TableLayout tlElementos = (TableLayout) dialog.findViewById(R.id.tlElementos);
		final TableRow trElemento = (TableRow) dialog.findViewById(R.id.trElemento);

		
		final Spinner mElemento = (Spinner) dialog.findViewById(R.id.spElemento);
		final Spinner mAccion = (Spinner) dialog.findViewById(R.id.spAccion);

		final ImageButton btnAdd = (ImageButton) dialog.findViewById(R.id.ibAdd);

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (suceso == null) {
					return;
				}
				// Looks up the id for the current clasificacion, elemento and suceso triple; a
				// repeated triple triggers the Snackbar instead of adding a row.
				int id_fotos = dao.getArbolFotosByClaseElementoSuceso(clasificacion, elemento, suceso);
				
				if (addedIds.contains(id_fotos)){
					Snackbar.make(btnAdd, "Ya existe la clasificación", Snackbar.LENGTH_SHORT).show();
				} else {
					addedIds.add(id_fotos);
					// The row labels are shortened by WordUtils.abbreviateWord, called with 8 and
					// ".", and the hidden txtID keeps the id for removal.
					LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.row_elemento_camara, null);
					((TextView) linearLayout.findViewById(R.id.txtTipo)).setText(WordUtils.abbreviateWord(clasificacion, 8, "."));
					((TextView) linearLayout.findViewById(R.id.txtElemento)).setText(WordUtils.abbreviateWord(elemento, 8, "."));
					((TextView) linearLayout.findViewById(R.id.txtAccion)).setText(WordUtils.abbreviateWord(suceso, 8, "."));
					((TextView) linearLayout.findViewById(R.id.txtID)).setText(String.valueOf(id_fotos));
					linearLayout.findViewById(R.id.ibQuitar).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View mBtnQuitar) {
							// The button's parent holds txtID, and its grandparent is the row
							// removed from the table.
							String mIdToDelete = ((TextView) ((View) mBtnQuitar.getParent()).findViewById(R.id.txtID)).getText().toString();
							Log.i("CecListFragment", "Id a remover: "+ mIdToDelete);
							tlElementos.removeView((View) mBtnQuitar.getParent().getParent());
							// Integer.valueOf makes remove match by value; a plain int would be
							// taken as a list index.
							addedIds.remove(Integer.valueOf(Integer.parseInt(mIdToDelete)));
						}
					});
					tlElementos.addView(linearLayout);
				}
				

				
			}
		});
		
		final Spinner mTipo = (Spinner) dialog.findViewById(R.id.spTipo);
		// When there are no classifications, the spinners stay unwired and the selection fields
		// keep their previous values.
		Cursor cursorClases = dao.getClasificacionFotos();
		if (cursorClases.getCount() > 0) {
			// The desired columns to be bound
			String[] columns = new String[] { "tx_clasificacion" };
			// the XML defined views which the data will be bound to
			int[] to = new int[] { android.R.id.text1 };

			// create an adapter from the SimpleCursorAdapter
			final SimpleCursorAdapter adapterTipo = new SimpleCursorAdapter(context, R.layout.spinner_item_casos, cursorClases, columns, to, 0);
			adapterTipo.setDropDownViewResource(R.layout.spinner_dropdown_item);
			// attach the adapter to the spinner
			mTipo.setAdapter(adapterTipo);
			AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mComentario.getApplicationWindowToken(),
							0);

					// For a cursor adapter, the item is the cursor moved to the chosen row.
					Cursor cursor = (Cursor) parent.getItemAtPosition(pos);
					clasificacion = cursor.getString(cursor.getColumnIndexOrThrow("tx_clasificacion"));
					Cursor cursorElementos = dao.getElementoFotosByClasificacion(clasificacion);

					// The desired columns to be bound
					String[] columns = new String[] { "tx_elemento" };
					// the XML defined views which the data will be bound to
					int[] to = new int[] { android.R.id.text1 };

					// create an adapter from the SimpleCursorAdapter
					final SimpleCursorAdapter adapterSub = new SimpleCursorAdapter(context, R.layout.spinner_item_casos, cursorElementos, columns, to, 0);
					adapterSub.setDropDownViewResource(R.layout.spinner_dropdown_item);
					// The old adapter is detached first, and changeCursor(null) then closes its
					// cursor once the spinner uses the new one.
					SpinnerAdapter adapterAnterior = mElemento.getAdapter();
					mElemento.setAdapter(adapterSub);
					if (adapterAnterior instanceof SimpleCursorAdapter) {
						((SimpleCursorAdapter) adapterAnterior).changeCursor(null);
					}

					// A fresh listener is installed each time the classification changes, so
					// elemento always pairs with the current clasificacion.
					AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

							Cursor cursor = (Cursor) parent.getItemAtPosition(pos);
							elemento = cursor.getString(cursor.getColumnIndexOrThrow("tx_elemento"));
							Cursor cursorElementos = dao.getSucesoFotosByClaseElemento(clasificacion, elemento);
							// With no sucesos, mAccion is emptied and suceso is cleared.
							if (cursorElementos.getCount() > 0) {

								// The desired columns to be bound
								String[] columns = new String[] { "tx_suceso" };
								// the XML defined views which the data will be
								// bound to
								int[] to = new int[] { android.R.id.text1 };

								// create an adapter from the SimpleCursorAdapter
								final SimpleCursorAdapter adapterSub = new SimpleCursorAdapter(context, R.layout.spinner_item_casos, cursorElementos, columns, to, 0);
								adapterSub.setDropDownViewResource(R.layout.spinner_dropdown_item);
								mAccion.setAdapter(adapterSub);

								AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

										Cursor cursor = (Cursor) parent.getItemAtPosition(pos);
										suceso = cursor.getString(cursor.getColumnIndexOrThrow("tx_suceso"));

									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {

									}
								};

								mAccion.setOnItemSelectedListener(listener);

							} else {
								// With no sucesos, the spinner is emptied and suceso is set to
								// null, so the add button does nothing until a valid elemento is
								// chosen.
								cursorElementos.close();
								mAccion.setAdapter(null);
								suceso = null;
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					};

					mElemento.setOnItemSelectedListener(listener);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			};

			mTipo.setOnItemSelectedListener(listener);
		}
		
		Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		Button btnAgregar = (Button) dialog.findViewById(R.id.btnAgregar);
		btnAgregar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Window size and position come from the CasosListActivity helper.
		dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(), dialog));
		dialog.show();
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	/**
	 * For INVALID_POSITION, the previously activated row is unchecked; otherwise the new row is
	 * checked. In both cases the value is recorded afterwards.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	/**
	 * Starts TasaWap with "CECS" and shows the refresh spinner only when EstadoConexion reports
	 * internet; otherwise a toast is shown and nothing starts.
	 */
	private void refreshTasa() {
		// Instancia de la clase conexion
		EstadoConexion mEstadoConexion = new EstadoConexion(getActivity());
		if (mEstadoConexion.isInternet()) {
			TasaWap mTasa = new TasaWap(getActivity(), "CECS");
			mTasa.execute();
			setRefresh(true);
		} else {
			Toast.makeText(getActivity(), "Sin conexión a internet", Toast.LENGTH_SHORT).show();
		}
	}
}
