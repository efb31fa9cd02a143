/*
 * Lists the elements recorded for one case, read through a SQLite DAO into a cursor adapter, and
 * lets the user open one, add one, edit one or delete several. onCreate reads the case name and id
 * from the fragment arguments, opens the DAO and builds the list adapter. onViewCreated restores
 * saved state and sets up multi-choice selection, whose row ids collect in selectedIds and drive
 * editElemento or deleteElementos. The same arguments Bundle is both the fragment's input and the
 * payload handed to the host through Callbacks.onItemSelected. onStop closes the DAO; onResume and
 * refreshList reopen it when needed and requery the list.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A list fragment showing the elements of a case. Elements can be selected,
 * edited and deleted.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ElementosCasoFragment extends ListFragment {

    /**
     * The fragment argument representing the case ID that this fragment
     * represents.
     */
    public static final String ARG_CASO_ID = "id_caso";

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks callbacks = emptyCallbacks;

    /**
     * The current activated item position.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    /**
     * Static, so every instance shares one DAO. onStop closes it, and onResume and refreshList
     * replace it when isDbOpen reports it closed.
     */
    private static DaoSqliteSt dao;

    Spinner elementoSpinner;
    Spinner sucesoSpinner;
    Bundle arguments;
    private long caseId;
    /**
     * Static query key for getElementosByCaso and uEstadoCaso; it is set from the arguments in
     * onCreate and again from saved state in onViewCreated.
     */
    private static String caseName;
    Cursor elementoCursor;
    String selectedElemento;
    String selectedSuceso;
    private ListView listView;

    /**
     * Row ids of the checked items, stored as strings. It is created in onViewCreated and emptied
     * after each edit or delete, and when a new action mode starts.
     */
    private List<String> selectedIds;
    private SharedPreferences preferences;
    /**
     * Static list adapter, built in loadElementos only when caseName is non-null. refreshList
     * swaps fresh cursors into it.
     */
    private static SimpleCursorAdapter elementosAdapter;
    Animation blinkAnimation;

    /**
     * Parses the stored ts_creado text, whose pattern has a date part followed by a time part.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Used by the view binder to show only the HH:mm:ss part of a parsed creation timestamp.
     */
    private SimpleDateFormat dateTimeFormat;

    private File externalStorageDir;
    private File documentosDir;
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(Bundle args);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks emptyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Bundle args) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ElementosCasoFragment() {
    }

    /**
     * Throws at attach time when the host lacks Callbacks, so the failure shows up here instead of
     * on the first list click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Swaps in the no-op callbacks so that clicks after detach don't reach the old activity.
        callbacks = emptyCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Bundle kept here is later changed in place (element keys added or removed) and
        // passed to the host as is.
        arguments = getArguments();
        if (arguments != null) {
            caseName = arguments.getString("nombre_caso");
            caseId = arguments.getLong(ARG_CASO_ID);
            getActivity().setTitle("Caso Nº " + caseName);
        }

        blinkAnimation = AnimationUtils.loadAnimation(
            getActivity(), R.anim.blink);

        externalStorageDir = Environment.getExternalStorageDirectory();
        documentosDir=new File(externalStorageDir.getAbsolutePath() + "/Mobbi/Documentos/");

        preferences = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        // The DAO is opened for writing before loadElementos, which queries it through
        // getElementosByCaso.
        dao = new DaoSqliteSt(getActivity());
        dao.openw();

        dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        
        // This must run after preferences and dao are set, because loadElementos reads the theme
        // from one and the cursor from the other.
        loadElementos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation the saved Bundle also holds the arguments that onSaveInstanceState copied
        // in, so merging it back restores caseName, caseId and the title.
        if (savedInstanceState != null){
        	if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
				setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        	}
            arguments.putAll(savedInstanceState);
            caseName = arguments.getString("nombre_caso");
            caseId = arguments.getLong(ARG_CASO_ID);
            getActivity().setTitle("Caso Nº " + caseName);
        }

        selectedIds = new ArrayList<String>();
        listView = getListView();
        // Sets single-choice mode, but the setChoiceMode call below replaces it with
        // CHOICE_MODE_MULTIPLE_MODAL, because the last call wins.
        setActivateOnItemClick(true);
        setHasOptionsMenu(true);
        
        // Only positions above 0 are re-checked here, so a saved position of 0 is not applied
        // again at this step.
        if(activatedPosition > 0){
        	setActivatedPosition(activatedPosition);
        	Log.i("ElementosCasoFragment", "Posicionando en :"+activatedPosition);
        }

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				// The id is turned into a String so that remove() matches by value through
				// remove(Object) and not by index through remove(int).
				if (checked) {
					selectedIds.add(String.valueOf(id));
				} else{
					selectedIds.remove(String.valueOf(id));
				}
				
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu was not changed.
				return false;
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Clears ids left over from an earlier selection so that each action mode starts
				// empty.
				selectedIds.clear();
				MenuInflater inflater = mode.getMenuInflater();
		        inflater.inflate(R.menu.context_elementos, menu);
		        return true;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean result;
				switch (item.getItemId()) {
                // deleteElementos only shows a confirmation dialog. The CAB closes at once, but
                // selectedIds is kept, because onDestroyActionMode doesn't clear it, until a
                // dialog button is pressed.
                case R.id.action_delete:
                	deleteElementos();
                	mode.finish(); // Action picked, so close the CAB
                	result = true;
                    break;
                    
                case R.id.action_edit:
                	editElemento();
                	mode.finish();
                    result = true;
                    break;
                    
                default:
                    result = false;
                    break;
                }
				return result;
			}
		});
    }
    
    @SuppressWarnings("deprecation")
	private void editElemento() {
    	ContentValues data;

    	if(selectedIds.size() > 1){
        	Toast.makeText(getActivity(), "Debe seleccionar un solo elemento para poder editarlo", Toast.LENGTH_LONG).show();
        	selectedIds.clear();
        }else{
        	data = dao.getElementoById(Long.parseLong(selectedIds.get(0)));
        	// The order is clasificacion, elemento, suceso. showEditDialog reads index 1 for the
        	// element spinner and index 2 for the suceso spinner.
        	String[] datos = {data.getAsString("tx_clasificacion"),data.getAsString("tx_elemento"), data.getAsString("tx_suceso")};
    		showEditDialog(selectedIds.get(0), data.getAsString("tx_domicilio"),datos,data.getAsString("cd_armario"));
    		selectedIds.clear();
        }
	}
    
    
    /**
     * Asks for confirmation with a message that matches the count. For example, 3 ids give "borrar
     * 3 elementos seleccionados?" and 1 id gives "borrar 1 elemento seleccionado?". On yes it
     * deletes every id and requeries the list. Either button clears selectedIds.
     */
    private void deleteElementos() {
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.title_dialogo_borrar_elementos)
		.setMessage("¿Esta seguro de querer borrar " + selectedIds.size() + " elemento" + (selectedIds.size()>1?"s":"") + " seleccionado"+ (selectedIds.size()>1?"s?":"?"))
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
        	
            public void onClick(DialogInterface dialog, int which) {
            	dao.removerElementos(selectedIds);
            	refreshList(getActivity());
            	
            	selectedIds.clear();
            }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
          
            public void onClick(DialogInterface dialog, int which) {
            	
            	selectedIds.clear();
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
	}
    
    @SuppressWarnings("deprecation")
	private void showEditDialog(final String id, String domicilio, final String[] datos, final String cmArmario) {
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_elementos);
		// The dialog can't be cancelled, so only the two buttons close it, and every close goes
		// through the dismiss listener that closes the cursors.
		dialog.setCancelable(false);
		final Button btnAgregar =(Button)dialog.findViewById(R.id.btnAgregar);
		btnAgregar.setText("Cambiar");
		final TextView txtTitulo =(TextView)dialog.findViewById(R.id.txtTitulo);
		
		
		txtTitulo.setText(R.string.titulo_editar_elemento);
		elementoSpinner = (Spinner)dialog.findViewById(R.id.spElemento);
		
		final EditText etDireccion = (EditText)dialog.findViewById(R.id.etDireccion);
		sucesoSpinner = (Spinner)dialog.findViewById(R.id.spSuceso);
		
		final View pbSearch = (View)dialog.findViewById(R.id.pbSearch);
		final LinearLayout llArmario = (LinearLayout)dialog.findViewById(R.id.llArmario);
		final EditText etArmario = (EditText)dialog.findViewById(R.id.etArmario);
		if(cmArmario!=null && !cmArmario.isEmpty()){
			etArmario.setText(cmArmario);
		}
		
		etDireccion.setHint(getString(R.string.hint_direccion));
		etDireccion.setText(domicilio);
		pbSearch.setVisibility(View.GONE);
				
		String[] from = new String[] {"tx_elemento"};
		int[] to = new int[] { android.R.id.text1 };

		// This cursor belongs to the dialog and is closed in the dismiss listener below.
		elementoCursor = dao.getElementoFotosByClasificacion("CNC");
		// This local adapter hides the static list adapter of the same name, so the fragment's
		// list is not affected.
		SimpleCursorAdapter elementosAdapter = new SimpleCursorAdapter(getActivity(),
		         R.layout.spinner_item_casos, elementoCursor, from, to, 0);
		elementosAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    	elementoSpinner .setAdapter(elementosAdapter);
    	elementoSpinner .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    @Override
    	    public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
    	    	InputMethodManager inputManager = (InputMethodManager)
    	                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
  
    	    	inputManager.hideSoftInputFromWindow(etDireccion.getApplicationWindowToken(), 0);
  
    	    	Cursor cursor = (Cursor) adapter.getItemAtPosition(position);
        		final String value = cursor.getString(cursor.getColumnIndexOrThrow("tx_elemento"));
        		selectedElemento = value;
        		// The saved armario value is put back on every element choice, and the else branch
        		// below clears it for elements that have no armario field.
        		if(cmArmario!=null && !cmArmario.isEmpty()){
        			etArmario.setText(cmArmario);
        		}
        		
        		// Any element name that contains "Armario" matches, while "Bajada" and "Multipar"
        		// must match the whole name exactly.
        		if(selectedElemento.contains("Armario")){
        			llArmario.setVisibility(View.VISIBLE);
        			etArmario.setHint(R.string.hint_elementos_armario);
        		}else if(selectedElemento.contentEquals("Bajada")){
        			llArmario.setVisibility(View.VISIBLE);
        			etArmario.setHint(R.string.hint_elementos_bajada);
        		}else if(selectedElemento.contentEquals("Multipar")){
        			llArmario.setVisibility(View.VISIBLE);
        			etArmario.setHint(R.string.hint_elementos_multipar);
        		}else{
        			llArmario.setVisibility(View.GONE);
        			etArmario.setText("");
        		}

        		// Each element choice opens a new suceso cursor for that element.
        		final Cursor sucesoCursor = dao.getSucesoFotosByClaseElemento("CNC",value);
        		String[] from = new String[] {"tx_suceso"};
        		int[] to = new int[] { android.R.id.text1 };

        		SimpleCursorAdapter sucesosAdapter = new SimpleCursorAdapter(getActivity(),
        				R.layout.spinner_item_casos, sucesoCursor, from, to, 0);
        		sucesosAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            	// The previous suceso cursor is closed before its adapter is replaced, so each
            	// choice leaves only one suceso cursor open.
            	if (sucesoSpinner.getAdapter() != null) {
            		((SimpleCursorAdapter) sucesoSpinner.getAdapter()).getCursor().close();
            	}
            	sucesoSpinner.setAdapter(sucesosAdapter);
            	sucesoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            	    @Override
            	    public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
            	    	InputMethodManager inputManager = (InputMethodManager)
            	                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                  
            	    	inputManager.hideSoftInputFromWindow(etDireccion.getApplicationWindowToken(), 0);
                    
            	    	Cursor cursor = (Cursor) adapter.getItemAtPosition(position);
                		String key = cursor.getString(cursor.getColumnIndexOrThrow("tx_suceso"));
                		selectedSuceso = key;
            	    	
            	    	
            	    }
            	    @Override
            	    public void onNothingSelected(AdapterView<?> arg0) {}
            	});
            	// datos is never empty here, so every element choice, the user's included, posts a
            	// reset of the suceso spinner to the stored suceso. That is position 0 when the
            	// stored suceso isn't in the new list.
            	if(datos.length >0){
		        		sucesoSpinner.post(new Runnable() {
		        	        @Override
		        	        public void run() {
		        	        	// Posting defers the selection until the spinner has taken the new
		        	        	// adapter.
		        	        	sucesoSpinner.setSelection(findSucesoPosition(sucesoCursor,datos[2]));
		        	        }
		        	    });
            	}
            	
    	    }
    	    @Override
    	    public void onNothingSelected(AdapterView<?> arg0) {}
    	});

    
		Button btnCancelar =(Button)dialog.findViewById(R.id.btnCancelar);
    	btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
		
    	btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// selectedElemento and selectedSuceso come from the spinner listeners. The armario
            	// text is empty for elements whose field was hidden, because that branch clears
            	// it.
            	dao.updateElemento(selectedElemento, selectedSuceso,etDireccion.getText().toString(),id, etArmario.getText().toString());
            	refreshList(getActivity());
            	dao.uEstadoCaso("PENDIENTE", caseName);
            	dialog.dismiss();
            }
        });
    	if(datos.length >0){
    		Log.i("ElementosCasoFragment", datos[0]+" " +datos[1]+" "+datos[2]);
    		// Posted so it runs after the adapter is attached. findSucesoPosition matches on
    		// column 1 of whichever cursor it gets, here the element cursor.
    		elementoSpinner.post(new Runnable() {
    	        @Override
    	        public void run() {
    	        	elementoSpinner.setSelection(findSucesoPosition(elementoCursor,datos[1]));
    	        }
    	    });
		}
    	
		// Every way of closing the dialog ends here, which closes the element cursor and the
		// current suceso cursor.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				elementoCursor.close();
				if (sucesoSpinner.getAdapter() != null) {
					((SimpleCursorAdapter) sucesoSpinner.getAdapter()).getCursor().close();
				}
			}
		});
		dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(),dialog));
		dialog.show();
		
	}
    
    /**
     * Scans the cursor from the first row and returns the position of the first row whose column 1
     * equals myString. It returns 0 when there is no match or the cursor is null or empty. For
     * example, with rows A, B and C and a search for B, the match sets index to 1. moveToLast then
     * makes moveToNext return false, so the loop ends and returns 1. The cursor is left moved.
     */
    private int findSucesoPosition(Cursor resultadoSucesos, String myString) {
		int index=0;
		Log.i("ElementosCasoFragment","MyString: " + myString);
		
		if (resultadoSucesos != null && resultadoSucesos.moveToFirst()) {
			do {
				if(resultadoSucesos.getString(1).contentEquals(myString)){
	        		index = resultadoSucesos.getPosition();
	        		
	        		// Jump to the end so the loop stops after this match
	        		resultadoSucesos.moveToLast();
	        	}
			} while (resultadoSucesos.moveToNext());
		}
		Log.i("ElementosCasoFragment", "Index: "+index);
		
		return index;
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.elementos_caso, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Adding reuses the case arguments with the element keys removed, so the host gets
            // only case data and can treat it as a new element.
            if (item.getItemId() == R.id.action_add_elemento) {
                
                arguments.remove("nombre_elemento");
                arguments.remove("id_elemento");
            	callbacks.onItemSelected(arguments);

                return true;
            }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // onStop closes the DAO, so it is reopened here before the list is requeried.
        if(!dao.isDbOpen()){
        	dao = new DaoSqliteSt(getActivity());
    		dao.openw();
        }
        
        refreshList(getActivity());
        
        
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	// Pairs with the reopen in onResume. Any DAO call between onStop and onResume would reach
    	// a closed database.
    	dao.close();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Copies the case arguments into the saved state so that onViewCreated can restore
        // caseName and caseId.
        outState.putAll(arguments);
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        ContentValues data = dao.getElementoById(id);
        arguments.putLong("id_elemento", id);
        arguments.putString("nombre_elemento", data.getAsString("id_elemento"));
        arguments.putString("tx_titulo", data.getAsString("tx_elemento")+"/"+data.getAsString("tx_suceso"));
        callbacks.onItemSelected(arguments);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the item at the old position. Any other value checks the new
     * position. Either way the value is stored.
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
     * Maps five cursor columns to row views, passing them in order to the adapter. Any theme other
     * than "white", which is also the default, keeps the non-white layout. With no caseName, no
     * adapter is created.
     */
    private void loadElementos(){
    	String[] from = new String[] {"ts_creado","tx_elemento","tx_domicilio","nu_fotos","cd_ipid"};
		int[] to = new int[] { R.id.txtFecha , R.id.txtElemento, R.id.txtDireccion, R.id.llCantidadFotos, R.id.txtAlerta };

		int themeID = R.layout.fragment_elementos_caso_list;
		String theme = preferences.getString("tx_tema", "white");
		if(theme.contentEquals("white")){
			themeID = R.layout.fragment_elementos_caso_list_white;
		}
		if(caseName!= null){
			Cursor resultadoElementos = dao.getElementosByCaso(caseName);
			elementosAdapter = new SimpleCursorAdapter(getActivity(),
					themeID, resultadoElementos, from, to, 0); 
			
			elementosAdapter.setViewBinder(createViewBinder());
			setListAdapter(elementosAdapter);
		}
    }
    
    /**
     * Custom binding for four views. It returns false for any other view, such as txtDireccion, so
     * SimpleCursorAdapter binds those as plain text.
     */
    private SimpleCursorAdapter.ViewBinder createViewBinder() {
		return new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				int id = view.getId();
				boolean processed = false;
				if (id == R.id.llCantidadFotos) {
					
					int cantidad = cursor.getInt(columnIndex);
					Log.i("ElementosCasoFragment", "Cantidad: "+cantidad);
					View foto1 = view.findViewById(R.id.ivFoto1);
					View foto2 = view.findViewById(R.id.ivFoto2);
					View foto3 = view.findViewById(R.id.ivFoto3);
					
					// The photo count picks how many icons show. 0 hides all, 1 and 2 show that
					// many, and any other value, 3 or more or even a negative one, shows all
					// three.
					if (cantidad == 0){
						foto1.setVisibility(View.GONE);
						foto2.setVisibility(View.GONE);
						foto3.setVisibility(View.GONE);
					} else if (cantidad == 1) {
						foto1.setVisibility(View.VISIBLE);
						foto2.setVisibility(View.GONE);
						foto3.setVisibility(View.GONE);
					} else if (cantidad == 2) {
						foto1.setVisibility(View.VISIBLE);
						foto2.setVisibility(View.VISIBLE);
						foto3.setVisibility(View.GONE);
					} else {
						foto1.setVisibility(View.VISIBLE);
						foto2.setVisibility(View.VISIBLE);
						foto3.setVisibility(View.VISIBLE);
					}
					
					processed = true;
				} else if (id == R.id.txtFecha) {
					String dateString = cursor.getString(columnIndex);
					try {
            			// A value that can't be parsed is shown as stored, not hidden.
            			Date creationDate = dateTimeFormat.parse(dateString);
            			((TextView) view).setText(timeFormat.format(creationDate));
            		}catch (ParseException e) {
            			((TextView) view).setText(dateString);
            			e.printStackTrace();
            		}

					processed = true;
				} else if (id == R.id.txtElemento) {
					((TextView) view).setText("("+ cursor.getString(cursor.getColumnIndex("id_elemento"))
							+ ") " + cursor.getString(columnIndex)
							+ "/" + cursor.getString(cursor.getColumnIndex("tx_suceso")));
					
					processed = true;

				} else if (id == R.id.txtAlerta) {
					// A null cd_ipid shows the alert view blinking. Otherwise the view is hidden
					// and its animation stopped, which matters because row views are reused.
					if(cursor.isNull(columnIndex)){
						view.setVisibility(View.VISIBLE);
						view.startAnimation(blinkAnimation);
					}else{
						view.setVisibility(View.GONE);
						view.clearAnimation();
					}
						
					processed = true;
				}
				
				return processed;
			}
		};
	}

    /**
     * Reopens the DAO if needed and requeries the case's elements. changeCursor closes the old
     * cursor once the new one is in place.
     */
    private void refreshList(Context context){
		if(!dao.isDbOpen()){
			dao = new DaoSqliteSt(context);
			dao.openw();
		}
        Cursor items = dao.getElementosByCaso(caseName);
        // Swap the fresh cursor into the list adapter
        elementosAdapter.changeCursor(items);
        elementosAdapter.notifyDataSetChanged();
    }
}
