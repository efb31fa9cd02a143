/*
 * Lists the elements recorded for one case, read through DaoSqliteCecs, and lets the user add,
 * edit or delete them. onCreate reads the case id, number and name from the arguments, opens the
 * DAO for writing and binds the case's element cursor to the list; onResume reopens the DAO if
 * onStop closed it and requeries. A multi-choice action mode collects checked row ids in
 * selectedIds, which the edit and delete actions then consume. One dialog serves both creating and
 * editing, filled by a sector spinner that drives an element spinner. Tapping a row, or saving a
 * new element, hands a Bundle to the host activity through Callbacks.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.datos.DaoSqliteCecs;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CecElementosFragment extends ListFragment {
	/**
	 * Static, so every instance shares one DAO; onStop closes it, so each use first checks
	 * isDbOpen and reopens it for writing.
	 */
	private static DaoSqliteCecs dao;
	/**
	 * Created by loadElementsList; refreshCursor later swaps its cursor rather than building a new
	 * adapter.
	 */
	private static SimpleCursorAdapter listAdapter;
	private int activatedPosition = ListView.INVALID_POSITION;
	/**
	 * Holds the no-op dummyCallbacks while detached, so onItemSelected can be called at any time
	 * without a null check.
	 */
	private Callbacks callbacks = dummyCallbacks;
	private String cecName = "";
	private long casoNumber;
	/**
	 * Static; set from the "id_caso" argument, and while it is null loadElementsList sets no
	 * adapter.
	 */
	private static String caseId;
	private ListView listView;
	/**
	 * String forms of the row ids checked in action mode, filled by onItemCheckedStateChanged and
	 * emptied when the mode ends.
	 */
	private List<String> selectedIds;
	private File externalDir;
	private File documentsDir;
	/**
	 * Parses the stored ts_creado text ("yyyyMMdd HH:mm:ss"); timeFormat then renders only the
	 * "HH:mm:ss" part in the list.
	 */
	private SimpleDateFormat timestampFormat;
	private SimpleDateFormat timeFormat;
	Animation blinkAnimation;
	/**
	 * Text of the current sector and element choices, written by the spinner listeners and read
	 * when the dialog saves.
	 */
	String sector;
	String elemento;
	Spinner elementoSpinner;
	Spinner sectorSpinner;
	EditText commentEditText;
	private SharedPreferences preferences;


	/**
	 * The host activity must implement this; it receives the element Bundle for a tapped or newly
	 * created element.
	 */
	public static interface Callbacks {
		public void onItemSelected(Bundle bundle);
	}

	private static Callbacks dummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(Bundle caso) {		
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast on attach, so a host without Callbacks is caught before any selection.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference so nothing is delivered to a detached host.
		callbacks = dummyCallbacks;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, caseId keeps its current value and the title is not set.
		Bundle arguments = getArguments();
		if (arguments != null) {			
			caseId = arguments.getString("id_caso");
			casoNumber = arguments.getLong("id_caso_numero");
			cecName = arguments.getString("tx_nombre_cec");
			getActivity().setTitle("CEC " + cecName);
		}
		blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

		externalDir = Environment.getExternalStorageDirectory();
		documentsDir = new File(externalDir.getAbsolutePath() + "/Mobbi/Documentos/");

		preferences = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);


		// The DAO must be open before loadElementsList, which queries the case's elements.
		dao = new DaoSqliteCecs(getActivity());
		dao.openw();

		timestampFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
		timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

		loadElementsList();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// On recreation the checked row is restored from the saved position and the title is set
		// again.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("activated_position")) {
				setActivatedPosition(savedInstanceState.getInt("activated_position"));			
			}
			getActivity().setTitle("CEC "+cecName);
		}

		// A fresh list per view, so no ids survive a view rebuild.
		selectedIds = new ArrayList<String>();	



		listView = getListView();
		// This sets single choice, and the setChoiceMode call below then replaces it with
		// multiple-choice modal.
		setActivateOnItemClick(true);
		setHasOptionsMenu(true);

		// Only positions above 0 are re-checked here; a restored position is already handled by
		// the block above.
		if (activatedPosition > 0){
			setActivatedPosition(activatedPosition);
			Log.i("CecElementosFragment", "Posicionando en :"+ activatedPosition );
		}

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {
				// Ids are stored as strings so remove(Object) matches by value, e.g. id 7 becomes
				// "7", rather than remove(int) treating it as an index.
				if (checked)							
				{
					Log.i("CecElementosFragment","Agregando id :"+ id );
					selectedIds.add(String.valueOf(id));
				} else {
					Log.i("CecElementosFragment", "Borrando id :"+ id );

					selectedIds.remove(String.valueOf(id)); 
				}
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.context_elementos, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu was not changed.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if (!dao.isDbOpen()){
					dao = new DaoSqliteCecs(getActivity());
					dao.openw();					
				}
				Log.i("CecElementosFragment", "onActionItemClicked ID:"+ item.getItemId()+ " Titulo: "+item.getTitle());
				switch (item.getItemId()) {
				case R.id.action_delete:
					confirmDelete(mode);
					break;
				case R.id.action_edit:
					editSelectedElement(mode);
					break;
				default:
					mode.finish();
					break;
				}

				// Every item counts as handled; unknown items just end the mode.
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				Log.i("CecElementosFragment", "onDestroyActionMode");
				// Ending the mode empties the selection, so the next mode starts with no ids.
				selectedIds.clear();
			}


		});
	}

	/**
	 * More than one id shows a toast; otherwise the first id is parsed back to a long and the
	 * dialog opens in edit mode. The id is read before mode.finish(), which clears selectedIds.
	 */
	private void editSelectedElement(ActionMode mode) {
		if (selectedIds.size()>1){

			Toast.makeText(getActivity(), "Debe seleccionar un solo elemento para poder editarlo", Toast.LENGTH_LONG).show();
			refreshCursor(getActivity());
			mode.finish();
		}
		else{
			long elemento = Long.parseLong(selectedIds.get(0));
			refreshCursor(getActivity());
			showElementDialog(elemento);
			mode.finish();
		}

	}

	/**
	 * Pluralises the message from the selection size: 1 gives "1 elemento seleccionado?", 3 gives
	 * "3 elementos seleccionados?". The mode is finished only from the dialog's handlers, so
	 * selectedIds stays filled until the user answers.
	 */
	private void confirmDelete(final ActionMode mode){
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.title_dialogo_borrar_elementos)
		.setMessage("¿Esta seguro de querer borrar " + selectedIds.size()+ " elemento" + (selectedIds.size()>1? "s":"")
				+ " seleccionado" +(selectedIds.size()>1? "s?":"?"))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!dao.isDbOpen()){
							dao = new DaoSqliteCecs(getActivity());
							dao.openw();
						}
						// Every selected id is passed in one call, then the list is requeried
						// before the mode ends.
						dao.removerElementos(selectedIds);
						refreshCursor(getActivity());
						mode.finish();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						refreshCursor(getActivity());
						mode.finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mode.finish();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();

	}

	/**
	 * A null result from getElementoById puts the dialog in create mode; otherwise it edits that
	 * row. setCancelable(false) means only the two buttons close it.
	 */
	private void showElementDialog(final long elementoId){
		
		if (!dao.isDbOpen()){
			dao = new DaoSqliteCecs(getActivity());
			dao.openw();			
		}	
		
		final Bundle elementoBundle = dao.getElementoById(elementoId);
		///Si el Bundle = null, lo creo. Else lo edito
		
		final Boolean isNew = elementoBundle == null;

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_cec_elementos);
		dialog.setCancelable(false);
		
		// Launches speech recognition with request code 201; onActivityResult writes the first
		// result into commentEditText.
		dialog.findViewById(R.id.ibSpeak).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);				
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hable ahora");
				try
				{
					startActivityForResult(intent, 201);
				}
				catch (ActivityNotFoundException a)
				{
					Toast.makeText(getActivity(), "Reconocimiento de voz no soportado", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					Log.e("CecElementosFragment", e.getMessage());
				}
			}

		});
		
		if (!isNew){
			((TextView)dialog.findViewById(R.id.txtTitulo)).setText(R.string.titulo_editar_elemento);
		}

		// These fields are reassigned for each dialog, so the listeners and onActivityResult
		// always act on the most recent dialog's views.
		sectorSpinner = (Spinner) dialog.findViewById(R.id.spSector);
		commentEditText = (EditText) dialog.findViewById(R.id.etComentario);
		elementoSpinner = (Spinner) dialog.findViewById(R.id.spElemento);

		String[] sectorColumns = new String[] { "tx_sector" };
		int[] to = new int[] { android.R.id.text1 };		

		// This cursor stays open for the dialog's life and is closed in the dismiss listener.
		final Cursor sectores = dao.getSectores();
		
		SimpleCursorAdapter sectorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.spinner_item_casos, 
				sectores, sectorColumns, to, 0);
		
		sectorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		sectorSpinner.setAdapter(sectorAdapter);

		// Choosing a sector reloads elementoSpinner with that sector's elements and hides the
		// keyboard.
		sectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (!dao.isDbOpen()){
					dao = new DaoSqliteCecs(getActivity());
					dao.openw();
				}
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);			
				imm.hideSoftInputFromWindow(commentEditText.getApplicationWindowToken(), 0);

				// The item at a position is the adapter's cursor moved to that row, so its columns
				// can be read directly.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				String text = cursor.getString( cursor.getColumnIndexOrThrow("tx_sector") );
				sector = text;

				final Cursor elementos = dao.getElementoBySector(text);			

				String[] sectorColumns = new String[] { "tx_nombre_elemento" };
				int[] to = new int[] { android.R.id.text1 };

				SimpleCursorAdapter sectorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.spinner_item_casos, 
						elementos, sectorColumns, to, 0);

				sectorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				// The old adapter's cursor is released only after the new adapter is installed, so
				// the spinner never holds a released cursor.
				SimpleCursorAdapter previousAdapter = (SimpleCursorAdapter) elementoSpinner.getAdapter();
				elementoSpinner.setAdapter(sectorAdapter);
				if (previousAdapter != null) previousAdapter.changeCursor(null);
				elementoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);			
						imm.hideSoftInputFromWindow(commentEditText.getApplicationWindowToken(), 0);


						Cursor cursor = (Cursor) parent.getItemAtPosition(position);
						String text = cursor.getString( cursor.getColumnIndexOrThrow("tx_nombre_elemento") );
						elemento = text;					

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
					}
				});
				// In edit mode the stored element is selected after the new adapter is set; this
				// runs on every sector change, and findPositionOf falls back to row 0 when the
				// sector lacks that element.
				if (!isNew){
					elementoSpinner.post(new Runnable(){
						@Override
						public void run() {
							elementoSpinner.setSelection(
									findPositionOf(elementos, elementoBundle.getString("tx_elemento_cec")));
						}
					});
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}

		});		
		// Empties the selection if the dialog is cancelled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				selectedIds.clear();				
			}
		});
		// Both buttons end by dismissing, so this releases the sector cursor and the current
		// element cursor on every close.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface d) {
				if (sectores != null) sectores.close();
				SimpleCursorAdapter elementosAdapter = (SimpleCursorAdapter) elementoSpinner.getAdapter();
				if (elementosAdapter != null) elementosAdapter.changeCursor(null);
			}
		});
		dialog.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Create mode inserts the element stamped with case id, case number and creation time,
		// then reads the row back and passes it to the host. Edit mode updates sector, element and
		// comment, resets fl_enviado to 0, refreshes the list and sets the case state to
		// PENDIENTE.
		dialog.findViewById(R.id.btnAgregar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isNew){
					Calendar calendar = Calendar.getInstance();
					// The same pattern as timestampFormat, so the list's binder can parse this
					// value back.
					SimpleDateFormat tsFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
					ContentValues values = new ContentValues();
					values.put("id_caso", caseId);
					values.put("tx_sector_cec", sector);
					values.put("tx_elemento_cec", elemento);
					values.put("tx_comentario", commentEditText.getText().toString());
					values.put("fk_id", casoNumber);
					values.put("ts_creado", tsFormat.format(calendar.getTime()));					

					Log.i("CecElementosFragment", "Caso id:"+caseId+ " Sector:"+sector+ " Elemento:"+ elemento+ " FK_ID:"+casoNumber);

					try {
						// The returned row id is used to read the stored element back as a Bundle.
						long newCecElemento = dao.insertElemento(values);
						Bundle nuevo = dao.getElementoById(newCecElemento);
						nuevo.putLong("id_caso_numero", casoNumber);
						callbacks.onItemSelected(nuevo);						
					}
					catch(SQLiteConstraintException sqlite){						
						Log.e("CecElementosFragment",  sqlite.toString());
						Toast.makeText(getActivity(), getString(R.string.error_sql_insert), Toast.LENGTH_LONG).show();
					}									
				}
				
				else{
					ContentValues updateValues = new ContentValues();
					updateValues.put("tx_sector_cec", sector);
					updateValues.put("tx_elemento_cec", elemento);
					updateValues.put("tx_comentario", commentEditText.getText().toString());
					updateValues.put("fl_enviado", 0);
					
					dao.updateElemento(updateValues, elementoId);
					refreshCursor(getActivity());
					dao.uEstadoCaso("PENDIENTE", caseId);
					
				}
				dialog.dismiss();				
			}
		});		
		
		// Prefills the comment and relabels the button; the posted sector selection fires the
		// sector listener, which loads the elements and selects the stored one.
		if (!isNew){
			commentEditText.setText(elementoBundle.getString("tx_comentario"));			
			((Button)dialog.findViewById(R.id.btnAgregar)).setText("Cambiar");
			
		    sectorSpinner.post(new Runnable(){
				@Override
				public void run() {
					sectorSpinner.setSelection(
							findPositionOf(sectores, elementoBundle.getString("tx_sector_cec")));
				}
		    });
		}
		
		WindowManager.LayoutParams params = CasosListActivity.setDialogLayoutParams(getActivity(), dialog);

		dialog.getWindow().setAttributes(params);		
		dialog.show();			
	}

	/**
	 * Scans the rows from the first, comparing column 1 with myString; on a match it records the
	 * position and jumps to the last row so the loop ends. It relies on column 1 of the cursor
	 * holding the sector or element name. Example: rows "A", "B", "C" searched for "B" give 1.
	 * With no match or a null cursor it returns 0, the first row.
	 */
	private int findPositionOf(Cursor cursor, String myString){
		int myPosition = 0;
		
		Log.i("CecElementosFragment", "MyString: "+myString);
		if (cursor != null){
			if (cursor.moveToFirst()){
				do{					
					if ( cursor.getString(1).contentEquals(myString)){
						myPosition = cursor.getPosition();
						cursor.moveToLast();
					}
				}while (cursor.moveToNext());
			}
		}
		Log.i("CecElementosFragment", "Index: "+ myPosition);
		return myPosition;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.elementos_caso, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// -1 is passed as the id, and the dialog is in create mode whenever getElementoById
		// returns null for it.
		if (item.getItemId() == R.id.action_add_elemento){
			showElementDialog(-1);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onStop closes the DAO, so it is reopened here before requerying for changes made while
		// stopped.
		if (!dao.isDbOpen()){
			dao = new DaoSqliteCecs(getActivity());
			dao.openw();
		}
		refreshCursor(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Any later use goes through an isDbOpen check that reopens it.
		dao.close();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a real checked position is saved; INVALID_POSITION is left out.
		if (activatedPosition != ListView.INVALID_POSITION) {			
			outState.putInt("activated_position", activatedPosition);
		}				
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long caseId) {
		// The row id from the adapter identifies the element; the case number is added before the
		// Bundle goes to the host.
		caseId = getListAdapter().getItemId(position);
		if (!dao.isDbOpen()){
			dao = new DaoSqliteCecs(getActivity());
			dao.openw();
		}
		Bundle bundle = dao.getElementoById(caseId);
		bundle.putLong("id_caso_numero", casoNumber);		
		callbacks.onItemSelected(bundle);
		super.onListItemClick(listView, view, position, caseId);		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the speech request (201); the first entry of EXTRA_RESULTS is the
		// recogniser's best match.
		if (requestCode == 201 && resultCode == Activity.RESULT_OK && data != null){
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);			
			Log.i("CecElementosFragment", result.get(0));
			if (commentEditText != null)
				commentEditText.setText(result.get(0));
			
		}		
	}
	
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);		
	}
	
	private void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row instead of checking a new one.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}	
		activatedPosition = position;		
	}
	
	private void loadElementsList(){
		int[] to;
		// Columns map by order to the view ids in "to": comment, element, sector, and photo count
		// to the photo strip.
		String[] columns = {
				"tx_comentario",	// TextView
				"tx_elemento_cec",	// TextView
				"tx_sector_cec",	// TextView
				"nu_fotos"
		};


		String tema = preferences.getString("tx_tema", "white");
		to = new int[] {					
				R.id.txtComentario,
				R.id.txtElemento,
				R.id.txtSector,
				R.id.llCantidadFotos			
		};
		// Both themes use the same white row layout below.
		if (tema.contentEquals("white")){
			// the theme is not applied yet
		}

		// With no case id the list is left without an adapter.
		if (caseId != null) {
			if (!dao.isDbOpen()){
				dao = new DaoSqliteCecs(getActivity());
				dao.openw();
			}
			Cursor mCursor = dao.getElementosByCaso(caseId);

			listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.fragment_cec_elementos_list_white,
					mCursor, columns, to, 0);

			listAdapter.setViewBinder(createViewBinder());			
			setListAdapter(listAdapter);
		}
	}
	
	/**
	 * Handles two views itself and returns false for the rest, so the adapter's default text
	 * binding fills those.
	 */
	private SimpleCursorAdapter.ViewBinder createViewBinder(){
		SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				boolean bound = false;
				switch (view.getId()){
				// Shows only the time of the stored timestamp, e.g. "yyyyMMdd 14:05:09" text shows
				// as "14:05:09"; unparsable text is shown as stored.
				case R.id.txtFecha:
					String ts_creado = cursor.getString(columnIndex);
					try {
						Date fecha = timestampFormat.parse(ts_creado);
						((TextView)view).setText(timeFormat.format(fecha));
					} catch (ParseException e) {
						((TextView)view).setText(ts_creado);
						e.printStackTrace();
					}		
					bound = true;
					break;					

				case R.id.llCantidadFotos:
					int cantidad = cursor.getInt(columnIndex);
					Log.i("CecElementosFragment", "Cantidad: "+cantidad);
					View foto1 = view.findViewById(R.id.ivFoto1);
					View foto2 = view.findViewById(R.id.ivFoto2);
					View foto3 = view.findViewById(R.id.ivFoto3);

					// Shows one icon per photo, capped at three: 0 hides all, 2 shows the first
					// two, 5 shows all three; any other value, negatives included, takes the final
					// branch.
					if (cantidad == 0){
						foto1.setVisibility(View.GONE);
						foto2.setVisibility(View.GONE);
						foto3.setVisibility(View.GONE);
					}
					else if (cantidad == 1){						
						foto1.setVisibility(View.VISIBLE);
						foto2.setVisibility(View.GONE);
						foto3.setVisibility(View.GONE);
					}
					else if (cantidad == 2){						
						foto1.setVisibility(View.VISIBLE);
						foto2.setVisibility(View.VISIBLE);
						foto3.setVisibility(View.GONE);
					}
					else{						
						foto1.setVisibility(View.VISIBLE);
						foto2.setVisibility(View.VISIBLE);
						foto3.setVisibility(View.VISIBLE);
					}											
					bound = true;
					break;				
				}

				return bound;
			}

		};	
		return binder;
	}	

	/**
	 * Requeries the case's elements; changeCursor closes the previous cursor, so rows already
	 * bound stay valid only until this call.
	 */
	private void refreshCursor(Context context){
		if (!dao.isDbOpen()){
			dao = new DaoSqliteCecs(context);
			dao.openw();
		}
		Cursor c = dao.getElementosByCaso(caseId);		
		listAdapter.changeCursor(c);
		listAdapter.notifyDataSetChanged();
	}
	

}
