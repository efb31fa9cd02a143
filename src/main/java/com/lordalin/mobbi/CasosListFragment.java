/*
 * Shows the locally stored cases in a list backed by a cursor adapter, passes a tapped case to the
 * host activity, and runs actions on checked rows from a contextual action bar: mark for sending,
 * delete, edit or export. The DAO, adapter, list, progress dialog and menu item are static so that
 * the static actualizarLista and setRefresh methods can requery the list and drive the upload
 * progress and the action-bar spinner without an instance. onCreate has to run first, since it
 * opens the DAO and builds the adapter; onStop closes the DAO and onResume reopens it and
 * requeries. Export copies a spreadsheet template from the assets and fills it with Apache POI,
 * one sheet per 25 elements plus totals on the last sheet. A background task then zips it with the
 * case's photos and offers the zip for sharing.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.Compress;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A list fragment representing a list of Casos. This fragment also supports
 * allowing list items to be given an 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class CasosListFragment extends ListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Shared by every instance and by the static methods. It is opened in onCreate and closed in
     * onStop, and reopened in onResume or by actualizarLista whenever isDbOpen reports it closed.
     */
    private static DaoSqliteSt dao;
    /**
     * Built once by the five-argument actualizarLista and kept after it is dismissed, so later
     * calls reuse the same dialog object.
     */
    private static ProgressDialog progress;
    /**
     * State of the case open in the edit dialog, read when the dialog is built and written back
     * unchanged when the case can no longer be edited.
     */
    String estado;

    /**
     * Built in setupAdapter; both actualizarLista methods swap its cursor, so they rely on
     * onCreate having run first.
     */
    private static SimpleCursorAdapter sca;
    /**
     * Taken from getListView in onViewCreated.
     */
    private static ListView lv;
    /**
     * Pendientes action item captured in onCreateOptionsMenu; setRefresh puts the indeterminate
     * progress view on it and does nothing while it is still null.
     */
    private static MenuItem menuItemPendientes;
    /**
     * Reads the stored ts_creado text in the form yyyyMMdd HH:mm:ss.
     */
    private SimpleDateFormat parser;
    /**
     * Writes the date column as dd/MM/yyyy HH:mm.
     */
    private SimpleDateFormat formatter;
    /**
     * One Bundle reused for every item click: each click overwrites id_caso and nombre_caso, so
     * the host receives the same object each time.
     */
    private Bundle args;

    /**
     * Preferences file "Inicio", holding the theme under tx_tema and the last audit team under
     * eguipo_auditor.
     */
    private SharedPreferences settings;
    /**
     * Ids of the rows checked in the contextual action mode, stored as strings.
     * onItemCheckedStateChanged fills it, and it is emptied after every action and when the mode
     * ends.
     */
    private List<String> selectedItems;
    
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Row count of the first cursor, set only in setupAdapter; later refreshes do not update it.
     */
    private int totalCasos = 0;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(Bundle args);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Bundle args) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CasosListFragment() {
    }

	/**
	 * Copies in to out in 1024-byte chunks until read returns -1. Neither stream is closed or
	 * flushed here, so the caller keeps ownership of both; exportToZip uses it to copy the
	 * template asset.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
		  out.write(buffer, 0, read);
		}
	}

    /**
     * The indeterminado argument picks the mode. 0 shows the upload dialog, building it with max
     * and numeroCaso the first time. A positive value advances the bar by that many steps and
     * shows numeroCaso as the case number if it is not empty. A negative value dismisses the
     * dialog and removes the spinner. For example, 0 with max 3, then 1 three times, then -1 moves
     * the bar 0, 1, 2, 3 and closes it. With refresh true, the cursor is requeried first.
     */
    public static void actualizarLista(Context c, Boolean refresh, int indeterminado, int max, String numeroCaso) {
    	if (refresh) {    		
	        // The DAO may be null before any fragment was created, or closed after onStop, so it
	        // is rebuilt and opened for writing here.
	        if (dao == null || !dao.isDbOpen()) {
	            dao = new DaoSqliteSt(c);
	            dao.openw();
	        }
	        Cursor datos = dao.getCasos();    	
	        // changeCursor replaces the adapter's cursor and closes the previous one, so earlier
	        // cursors need no separate close.
	        sca.changeCursor(datos);    	
	        sca.notifyDataSetChanged();
    	}
        
	    if (indeterminado == 0) {
	    	setRefresh(true);
	    	// Title, max, message, style and the cancel button are applied only when the dialog is
	    	// first built; a later call with 0 reuses it with whatever max and progress it already
	    	// holds.
	    	if (progress == null) {
	    		progress = new ProgressDialog(c);
	    		// Transparent window background, so only the dialog's own content is drawn.
	    		progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    		progress.setTitle("Subiendo Casos");
	    		progress.setButton(Dialog.BUTTON_NEGATIVE, "Cancelar", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Cancelar button only dismisses the dialog.
						dialog.dismiss();
					}
	    		});
	    		progress.setMessage(numeroCaso);
	    		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		// The back key cannot close it; only the Cancelar button or a call with a negative
	    		// indeterminado can.
	    		progress.setCancelable(false);
	    		progress.setProgress(0);
	    		progress.setMax(max);
	    		
	    	}
	        // A repeated call with 0 leaves an already visible dialog as it is.
	        if (!progress.isShowing()) {		    	        
		    	progress.show();		    	
	        }
	    } else {
	    	if (indeterminado > 0) {
	    		// Positive and negative calls use progress directly, so a call with 0 must have
	    		// created it first.
	    		progress.incrementProgressBy(indeterminado);
	    		if (!numeroCaso.isEmpty()) {
		    		progress.setMessage("Caso N\u00ba: " + numeroCaso);
	    		}
	    	} else {	    		
	    		progress.dismiss();
	    		setRefresh(false);
	    	}
	    }       
    }
    
    /**
     * Requeries and rebinds the list without touching the progress dialog. It expects dao to exist
     * already, reopening it only when isDbOpen reports it closed, as after onStop.
     */
    public static void actualizarLista(Context c) {
        if (!dao.isDbOpen()) {
            dao = new DaoSqliteSt(c);
            dao.openw();
        }
        Cursor datos = dao.getCasos();    	
        sca.changeCursor(datos);    	
        sca.notifyDataSetChanged();		
    }

    /**
     * true puts the indeterminate progress layout on the Pendientes item, and false restores the
     * plain item; before the menu is inflated nothing happens.
     */
    public static void setRefresh(boolean refreshing) {
        if (menuItemPendientes != null) {
            if (refreshing) {
                menuItemPendientes.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                menuItemPendientes.setActionView(null);
            }
        }    	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read before setupAdapter, which picks the light or dark row layout from it.
        settings = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);        

        // Opened before setupAdapter, which queries it for the first cursor.
        dao = new DaoSqliteSt(getActivity());
        dao.openw();
        
        args = new Bundle();
        // Both formats must exist before the first row binds, since the view binder uses them for
        // every date cell.
        parser = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        
        setupAdapter();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Restores the position saved by onSaveInstanceState.
            activatePosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        // A fresh list for each view; the action-mode callbacks below add and remove ids in it.
        selectedItems = new ArrayList<String>();
        
        lv = getListView();
        // Sets single choice so touched rows show as activated; the multiple modal mode set a few
        // lines below then replaces it.
        setActivateOnItemClick(true);
        setHasOptionsMenu(true);
        // Re-checks the remembered position when the view is built again.
        if (mActivatedPosition > 0) {
        	activatePosition(mActivatedPosition);
        	Log.i("CasosListFragment", "Posicionando en :" + mActivatedPosition);
        }
        
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		        // Each click hands the host the row id and the case name looked up by that id, in
		        // the shared args Bundle.
		        args.putLong("id_caso", id);  
		        args.putString("nombre_caso", getCasoName(id));
				mCallbacks.onItemSelected(args);				
			}
    		
    	});
        // A long press starts the contextual action bar, and several rows can then be checked.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_casos, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            	boolean result = false;
            	String caso;
                // Every action ends with mode.finish, which runs onDestroyActionMode and empties
                // selectedItems, so each action reads the list before finishing.
                switch (item.getItemId()) {
                    case R.id.action_sync:
                    	// Must come before mode.finish, because it reads selectedItems and finish
                    	// empties it.
                    	syncSelected();
                        mode.finish(); // Action picked, so close the CAB
                        result = true;
                        break;
                    case R.id.action_delete:
                    	// The action mode closes before the user answers, so the dialog keeps its
                    	// own copy of the selected ids.
                    	confirmDelete();
                    	mode.finish();
                    	result = true;
                    	break;
                    case R.id.action_edit:
                    	// Edit works on exactly one case; with zero or several checked rows only a
                    	// toast is shown.
                    	if (selectedItems.size() == 1) {
	                        // Looks up the case name from the id string; the edit dialog works on
	                        // the name, not on the id.
	                        caso = dao.getCasoById(selectedItems.get(0));
	                        showEditDialog(caso);
                    	} else {
                    		Toast.makeText(getActivity(), R.string.mensaje_seleccion_edit, Toast.LENGTH_SHORT).show();
                    	}
                    	selectedItems.clear();
                        mode.finish();
                    	result = true;
                    	break;
                    case R.id.action_export:
                    	// Export has the same rule as edit: exactly one checked row, otherwise a
                    	// toast.
                    	if (selectedItems.size() == 1) {
	                        caso = dao.getCasoById(selectedItems.get(0));
	                        showExportDialog(caso);
                    	} else {
                    		Toast.makeText(getActivity(), R.string.mensaje_seleccion_export, Toast.LENGTH_SHORT).show();
                    	}
                    	selectedItems.clear();
                        mode.finish();
                    	result = true;                    	
                    	break;
                    default:
                    	break;
                }
            	return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            	selectedItems.clear();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                    int position, long id, boolean checked) {
            	// Ids are kept as strings so the list can go straight to the DAO; unchecking
            	// removes the first equal entry.
            	if (checked) {
            		selectedItems.add(String.valueOf(id));
            	} else {
            		selectedItems.remove(String.valueOf(id));
            	}
            }
        });
    }
    
    /**
     * Offers the file to other apps through a chooser: ACTION_SEND with the file Uri as
     * EXTRA_STREAM and a MIME type that ActualizarDB.getMime picks from the file name.
     */
    private void shareFile(File idf) {
    	Intent i = new Intent();
    	i.setAction(Intent.ACTION_SEND);
    	i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(idf));
    	i.setType(ActualizarDB.getMime(idf.getName()));
    	startActivity(Intent.createChooser(i, getResources().getText(R.string.send_to)));
    }

	/**
	 * Passes all checked ids to updateEstadoItems in one call, then requeries the list so the new
	 * states show.
	 */
	private void syncSelected() {		
		dao.updateEstadoItems(selectedItems);
		actualizarLista(getActivity());
		selectedItems.clear();
	}

	/**
	 * Asks before deleting the checked cases. The message follows the count: one case reads
	 * "borrar 1 caso seleccionado?", three read "borrar 3 casos seleccionados?".
	 */
	private void confirmDelete() {
		final List<String> items = new ArrayList<String>(selectedItems);
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.title_dialogo_borrar_casos)
		.setMessage("\u00bfEsta seguro de querer borrar " + selectedItems.size() + " caso" + (selectedItems.size()>1?"s":"") + " seleccionado" + (selectedItems.size()>1?"s?":"?")) 
		.setPositiveButton(android.R.string.yes, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes using the copy taken when the dialog was built, then requeries the list.
				dao.removerCasos(items);
				actualizarLista(getActivity());
				selectedItems.clear();
			}
		}).setNegativeButton(android.R.string.no, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining deletes nothing and only clears the selection.
				selectedItems.clear();
			}
		}).setIcon(android.R.drawable.ic_menu_delete).show();
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing at attach time means a host without Callbacks is rejected before any click
            // can reach it.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        Log.d("CasosListFragment", "onListItemClick!");
        // Same payload as the click listener set in onViewCreated: row id and case name in the
        // shared args Bundle.
        args.putLong("id_caso", id);  
        args.putString("nombre_caso", getCasoName(id));
        mCallbacks.onItemSelected(args);
    }
    

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.casos, menu);
		// Kept in the static field so setRefresh can reach it from outside an instance.
		menuItemPendientes = menu.findItem(R.id.action_pendientes);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Returns the name stored for the case with this row id.
	 */
	private String getCasoName(long l) {
		return dao.getCasoById(l);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false; // Set the default result to false
        
        int id = item.getItemId();
        if (id == R.id.action_add_caso) {
        	// The add action opens the activity's search request.
        	getActivity().onSearchRequested();
        	result = true;
        } else if (id == R.id.action_pendientes) {
        	// Pendientes leaves result false, so the call also reaches super.
        	checkConnectionAndValidate();            		
        }        
        return result || super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // onStop closes the DAO, so coming back to the fragment reopens it before requerying.
        if (!dao.isDbOpen()) {
            dao = new DaoSqliteSt(getActivity());
            dao.openw();
        }

    	actualizarLista(getActivity());
    }

    @Override
    public void onStop() {
    	super.onStop();    	
        // Closes the shared static DAO; the refresh methods reopen it through their isDbOpen
        // checks if they run before the next onResume.
        dao.close();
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
     * Checks the given row, or with INVALID_POSITION unchecks the row activated before. The
     * position is then stored for onSaveInstanceState.
     */
    private void activatePosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
    
    /**
     * Binds the five cursor columns to the five row views in the same order, so id_caso fills
     * txtCaso and tx_central fills txtCentral. The light layout is used when tx_tema is "white" or
     * missing, the dark one for any other value.
     */
    private void setupAdapter() {	       
	    String[] from = new String[] {	"id_caso",  
	    							"ts_creado", 
	    							"tx_estado",
	    							"nu_elementos",
	    							"tx_central"};
	    int[] to = new int[] { R.id.txtCaso, R.id.txtFecha, R.id.txtEstado, R.id.txtTotal, R.id.txtCentral};
	    // Flags 0 registers no content observer, so the list changes only when a refresh swaps the
	    // cursor.
	    int mode = 0;
	    int resource = 0;
	    if (settings.getString("tx_tema","white").contentEquals("white")) { 
	    	resource = R.layout.fragment_casos_list_white;
	    } else {
	    	resource = R.layout.fragment_casos_list;
	    }
	    
	    Cursor datos = dao.getCasos();
	    totalCasos = datos.getCount();
	    sca = new SimpleCursorAdapter(getActivity(), resource, datos, from, to, mode); 
	    sca.setViewBinder(createViewBinder());
	    setListAdapter(sca);		
	}

    /**
     * Returns true for txtFecha after writing the date, so the adapter skips its own text. It
     * returns false for txtEstado after only setting a colour, so the adapter still writes the
     * state text. Any other view also gets false and the default binding.
     */
    private SimpleCursorAdapter.ViewBinder createViewBinder() {
	    return new SimpleCursorAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				
				switch (view.getId()) {
					case R.id.txtFecha:
							String estrFecha = cursor.getString(columnIndex);
							Date d;
							try {
								// Text that does not parse is shown as stored, and the exception
								// is only printed.
								d = parser.parse(estrFecha);
								((TextView) view).setText(formatter.format(d));
							} catch (ParseException e) {
								((TextView) view).setText(estrFecha);
								e.printStackTrace();
							}
							return true;
					case R.id.txtEstado:
							String estado = cursor.getString(columnIndex);							
							// Colour by state: PENDIENTE orange, ENVIANDO purple, ERROR and
							// VALIDAR red, ENVIADO green, any other value blue.
							if (estado.contentEquals("PENDIENTE")) {
								((TextView)view).setTextColor(CasosListFragment.this.getActivity().getResources().getColor(R.color.holo_orange_dark));								
							} else if (estado.contentEquals("ENVIANDO")) {
								((TextView)view).setTextColor(CasosListFragment.this.getActivity().getResources().getColor(R.color.holo_purple));								
							} else if (estado.contentEquals("ERROR")) {
								((TextView)view).setTextColor(CasosListFragment.this.getActivity().getResources().getColor(R.color.holo_red_dark));
							} else if (estado.contentEquals("ENVIADO")) {
								((TextView)view).setTextColor(CasosListFragment.this.getActivity().getResources().getColor(R.color.holo_green_dark));
							} else if (estado.contentEquals("VALIDAR")) {
								((TextView)view).setTextColor(CasosListFragment.this.getActivity().getResources().getColor(R.color.holo_red_dark));
							} else {
								((TextView)view).setTextColor(CasosListFragment.this.getActivity().getResources().getColor(R.color.holo_blue_dark));
							}
							break;
					default:
				}
				return false;
			}
		};
	}
    
    /**
     * Only when EstadoConexion reports internet, it runs TasaWap with "VALIDA_CASOS" and "CASOS"
     * and no parameters, and turns on the action-bar spinner. Otherwise it shows a no-connection
     * toast.
     */
    private void checkConnectionAndValidate() {
		EstadoConexion ce = new EstadoConexion(getActivity());
		if (ce.isInternet()) {
			TasaWap tw = new TasaWap(getActivity(),"VALIDA_CASOS","CASOS");
			tw.execute(new String[0]);
			CasosListFragment.setRefresh(true);
		} else {
			Toast.makeText(getActivity(), "Sin conexi\u00f3n a internet", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Export dialog. It fills the team field with the saved value and appends the case name to the
	 * label text from the layout. On Aceptar it saves the team and starts ExportTask with the case
	 * name and the team.
	 */
	private void showExportDialog(final String caso) {	
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_export_casos);
    	
		Button cancelar = (Button) dialog.findViewById(R.id.btnCancelar);
		Button aceptar = (Button) dialog.findViewById(R.id.btnAceptar);
		
		final EditText equipo = (EditText) dialog.findViewById(R.id.etEquipo);
		final TextView caso_txt = (TextView) dialog.findViewById(R.id.txtCaso);
		final SharedPreferences.Editor edt = settings.edit();
		
		// The key is spelled eguipo_auditor both here and where the value is saved, so the two
		// must stay identical.
		equipo.setText(settings.getString("eguipo_auditor", ""));		
		caso_txt.setText(caso_txt.getText().toString() + " " + caso);
		
		cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the task starts; the task then shows its own toast and spinner.
				dialog.dismiss();
				String equipo_txt = equipo.getText().toString(); 
				edt.putString("eguipo_auditor", equipo_txt);
				edt.apply();
				ExportTask et = new ExportTask();
				et.execute(caso, equipo_txt);
			}
		});	
		
		// Window size comes from CasosListActivity.setDialogLayoutParams, which needs the dialog
		// already built.
		dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(),dialog));
		dialog.show();
	}	

	/**
	 * Edit dialog for one case name. The last eight characters go to the date field and the rest
	 * to the central field: "AB12345678" gives central "AB" and date "12345678". A name shorter
	 * than eight characters makes substring throw. On Aceptar the two fields are joined back in
	 * the same order.
	 */
	void showEditDialog(final String caso) {    	
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_casos);
		
		final Context ctx = getActivity();
    	final EditText central = (EditText) dialog.findViewById(R.id.etCentral);
    	final EditText fecha = (EditText) dialog.findViewById(R.id.etFecha);
    	final EditText nomcentral = (EditText) dialog.findViewById(R.id.etNombreCentral);
    	final EditText localidad = (EditText) dialog.findViewById(R.id.etLocalidad);
    	final EditText prestador = (EditText) dialog.findViewById(R.id.etPrestador);
    	final CheckBox es_externo = (CheckBox) dialog.findViewById(R.id.cbExterno);
    	    	
    	final Button aceptar = (Button) dialog.findViewById(R.id.btnAceptar);
    	Button cancelar = (Button) dialog.findViewById(R.id.btnCancelar);
    	final TextView titulo = (TextView) dialog.findViewById(R.id.txtTitulo);
    	
    	titulo.setText(R.string.titulo_editar_caso);
    	// A second DAO for this dialog only; the Aceptar listener keeps using it after this method
    	// returns.
    	final DaoSqliteSt mdb = new DaoSqliteSt(getActivity());
    	mdb.openw();
    	
		Cursor c_caso = mdb.getCaso(caso);
		// With no matching row the fields stay empty and estado keeps its earlier value.
		if (c_caso.moveToFirst()) {
			String local = c_caso.getString(c_caso.getColumnIndex("tx_localidad"));
			// The case counts as editable only while ts_envio is null. When it is not editable,
			// only date and central lose key input, and the checkbox is disabled.
			Boolean editable = c_caso.isNull(c_caso.getColumnIndex("ts_envio"));
			String presentado = c_caso.getString(c_caso.getColumnIndex("tx_prestador"));
			String central_txt = c_caso.getString(c_caso.getColumnIndex("tx_central"));
			estado = c_caso.getString(c_caso.getColumnIndex("tx_estado"));
			fecha.setText(caso.substring(caso.length() - 8, caso.length()));
			central.setText(caso.substring(0,caso.length() - 8));
			nomcentral.setText(central_txt.toUpperCase());
			localidad.setText(local);
			prestador.setText(presentado);
			
			// Prestador "TASA" leaves the external box unchecked; any other prestador checks it.
			if (presentado.contentEquals("TASA")) {
				es_externo.setChecked(false);
			} else {
				es_externo.setChecked(true);
			}
			
			if (!editable) {
				// Removing the key listener stops typing while the current text stays shown.
				fecha.setKeyListener(null);
				central.setKeyListener(null);
				es_externo.setEnabled(false);
				Toast.makeText(ctx, R.string.dialog_caso_no_editable, Toast.LENGTH_LONG).show();
			}				
		}
		c_caso.close();
    	
    	cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	    	
    	aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty central is rejected with a toast, and the dialog stays open.
				if (central.getText().toString().isEmpty()) {
					Toast.makeText(ctx, R.string.dialog_no_central, Toast.LENGTH_SHORT).show();
				} else {
					// Rebuilds the case name from the two fields, reversing the split done when
					// the dialog was filled.
					String central_txt = central.getText().toString() + fecha.getText().toString();					
					Boolean externo = es_externo.isChecked();
					// The checkbox decides the state that is written: "EXTERNO" when checked,
					// "PENDIENTE" when not. A case that is not editable keeps its state.
					mdb.updateCaso(caso, central_txt, localidad.getText().toString(), nomcentral.getText().toString(), (!es_externo.isEnabled() ? estado : (externo? "EXTERNO":"PENDIENTE")));
					// The list is requeried before the dialog closes, so the new name and state
					// show at once.
					actualizarLista(getActivity());
					dialog.dismiss();
				}
			}
		});    	
    	
    	dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(),dialog));
    	dialog.show();
	}
	
	/**
	 * Export pipeline: onPreExecute shows the spinner and a toast on the UI thread, doInBackground
	 * builds the zip, and onPostExecute shares it or reports the error. It uses getActivity
	 * throughout, so it works on whichever activity holds the fragment when each step runs.
	 */
	class ExportTask extends AsyncTask<String, Void, File> {
		
		@Override
		protected void onPreExecute() {
            setRefresh(true);
            Toast.makeText(getActivity(), R.string.toast_exportando, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected File doInBackground(String... params) {
			File dest = exportToZip(params);
			return dest;
		}			
		
		/**
		 * Exporta a Zip en segundo plano
		 * 
		 * @param params caso y equipo auditor
		 * @return Zip File
		 */	
		protected File exportToZip(String... params) {		
			// params[0] is the case name and params[1] the audit team, in the order
			// showExportDialog passes them.
			String caso_txt = params[0];
			String equipo = params[1];
			
			FileOutputStream fo = null;
			
			// Counters for the totals on the last sheet. The Multipar and Bajada counters add the
			// cd_armario value of each row, while caja terminal, poste and armario counters add
			// one per row.
			int denuncias_ABC_RIE = 0;
			int denuncias_ABC_CRT = 0;
			int denuncias_ABC_FNR = 0;

			int denuncias_MTP_RIE = 0;
			int denuncias_MTP_CRT = 0;
			int denuncias_MTP_FNR = 0;
			
			int denuncias_CTRL_STAP = 0;
			int denuncias_CTRL_ABRT = 0;
			int denuncias_CTRL_DSPRN = 0;
			int denuncias_CTRL_FNR = 0;
			
			int denuncias_PTE_RJD = 0;
			int denuncias_PTE_INC = 0;
			int denuncias_PTE_FNR = 0;
			
			int denuncias_GBTA_ABTA = 0;
			int denuncias_GBTA_VNDZD = 0;
			int denuncias_GBTA_FNR_VNDZD = 0;
			int denuncias_GBTA_FNR = 0;
						
	        File root = Environment.getExternalStorageDirectory();
	        // The folder is not created here; if it is missing, opening the output throws and the
	        // method returns null.
	        String path = root.getAbsolutePath() + "/Mobbi/" + "Casos/" + caso_txt + "/";
	        
	        // One cursor row per element of the case; it is closed in the finally block.
	        Cursor c = dao.getCaso(caso_txt);
	        File dest = new File(path, "export_" + caso_txt + ".xls");
	        SimpleDateFormat csp = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
	        SimpleDateFormat sp = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
	        	        
	        try {
				// The template is copied to dest first and then reopened with POI; the filled
				// workbook is later written back over the same file.
				InputStream is = getActivity().getAssets().open("cnc.xls");
	            
				try {
					OutputStream out = new FileOutputStream(dest);
					try {
						copyFile(is, out);
						out.flush();
					} finally {
						out.close();
					}
				} finally {
					is.close();
				}

	            FileInputStream input = new FileInputStream(dest);
	            POIFSFileSystem fs = new POIFSFileSystem(input);
	            HSSFWorkbook wb = new HSSFWorkbook(fs);
	                        
	            // Font for photo link cells: Arial 12, single underline, colour index 12.
	            HSSFFont a_link = wb.createFont();
	            a_link.setFontHeightInPoints((short) 12);
	            a_link.setFontName("Arial");
	            a_link.setUnderline(HSSFFont.U_SINGLE);
	            a_link.setColor((short) 12);
	            
	            // Font for address cells that get no location link: Arial 16.
	            HSSFFont a_text = wb.createFont();
	            a_text.setFontHeightInPoints((short) 16);
	            a_text.setFontName("Arial");
	            
	            HSSFSheet sheet = wb.getSheetAt(0);
	            HSSFRow row; 
	            HSSFCell cell;
	            HSSFRichTextString entry;            
	            HSSFRichTextString linkString;
	            
	            // 25 elementos por hoja
	            int hojas = (int) Math.floor((c.getCount() - 1) / 25) + 1;
	            
	            // hojas is the element count divided by 25, rounded up, and never below one: 0 or
	            // 25 elements give 1, 26 give 2, 60 give 3.
	            Log.i("CasosListFragment", "Cantidad de hojas: " + hojas);
	            
	            // Adds hojas-1 clones of the first sheet. The last clone is named Total and keeps
	            // rows 34 to 43; every other clone is named HojaN with N its index plus one, and
	            // loses those rows. With hojas 3, Hoja2 is at index 1 and Total at index 2.
	            for (int i = 1; i < hojas; i++) {
	            	HSSFSheet clon = wb.cloneSheet(0);
	            	if (i == (hojas - 1)) {
	            		wb.setSheetName(i, "Total");
	            	} else {
	                	wb.setSheetName(i, "Hoja" + (i+1));
	            		clon.removeRow(clon.getRow(34));
	            		clon.removeRow(clon.getRow(35));
	            		clon.removeRow(clon.getRow(36));
	            		clon.removeRow(clon.getRow(37));
	            		clon.removeRow(clon.getRow(38));
	            		clon.removeRow(clon.getRow(39));
	            		clon.removeRow(clon.getRow(40));
	            		clon.removeRow(clon.getRow(41));
	            		clon.removeRow(clon.getRow(42));
	            		clon.removeRow(clon.getRow(43));
	            	}
	            }
	            
	            // With more than one sheet the first sheet loses rows 34 to 43 as well, so only
	            // the last sheet keeps the totals block.
	            if (hojas > 1) {	            	
            		sheet.removeRow(sheet.getRow(34));
            		sheet.removeRow(sheet.getRow(35));
            		sheet.removeRow(sheet.getRow(36));
            		sheet.removeRow(sheet.getRow(37));
            		sheet.removeRow(sheet.getRow(38));
            		sheet.removeRow(sheet.getRow(39));
            		sheet.removeRow(sheet.getRow(40));
            		sheet.removeRow(sheet.getRow(41));
            		sheet.removeRow(sheet.getRow(42));
            		sheet.removeRow(sheet.getRow(43));
	            }
	            
	            // Mark written into the cell of every category that is counted one per row.
	            HSSFRichTextString reservar = new HSSFRichTextString("X"); 
	            
	            // hoja counts the filled sheets; it advances once per outer pass, so each pass
	            // fills sheet hoja-1.
	            int hoja = 0;
	            if (c.moveToFirst()) {
	            	do {	            		
	            		// The header on row 4 is taken from the current cursor row, which is the
	            		// first element placed on that sheet.
	            		sheet = wb.getSheetAt(hoja);
	            		hoja++;
	            		Log.i("CasosListFragment", "Agregando libro :" + "Hoja" + hoja);
		            	
		            	// Prestador
		            	row = sheet.getRow(4);
		            	cell = row.getCell(0);
		            	entry = new HSSFRichTextString(c.getString(c.getColumnIndex("tx_prestador")));
		            	cell.setCellValue(entry);
		            	
		            	// Central
		            	cell = row.getCell(3);		            	
		            	entry = new HSSFRichTextString(c.getString(c.getColumnIndex("tx_central")));
		            	cell.setCellValue(entry);

		                // Localidad
		            	cell = row.getCell(8);
		            	entry = new HSSFRichTextString(c.getString(c.getColumnIndex("tx_localidad")));
		            	cell.setCellValue(entry);
		            	
		                // Fecha
		            	String fecha;
		            	cell = row.getCell(17);
		            	try {
							// ts_creado is shown as dd/MM/yyyy; if it does not parse, the current
							// date is used instead.
							fecha = sp.format((csp.parse(c.getString(c.getColumnIndex("ts_creado")))));
		            	} catch (ParseException e) {
							fecha = sp.format(new Date());
							e.printStackTrace();
		            	}
		            	
		            	entry = new HSSFRichTextString(fecha);
		            	cell.setCellValue(entry);
		            	
		                // Equipo Auditor
		            	cell = row.getCell(23);
		            	entry = new HSSFRichTextString(equipo);
		            	cell.setCellValue(entry);
		            	
		            	// fila is the position within the sheet, 0 to 24, and ciclo is the sheet
		            	// row, starting at row 8.
		            	int fila = 0;
		            	int ciclo = 8;
		            	
		            	// Ends after 25 rows or when the cursor runs out. moveToNext is evaluated
		            	// first, so after the 25th row the cursor already points at the next
		            	// element, which the next outer pass writes at the top of the next sheet.
		            	do {
		                	// DENUNCIA ______ DOMICILIO
	            			row = sheet.getRow(ciclo);
	            			cell = row.getCell(0);
			            	// Numbering continues across sheets: the first row of the second sheet
			            	// gets (2-1)*25+0+1 = 26.
			            	entry = new HSSFRichTextString(String.valueOf((((hoja-1) * 25) + fila + 1)));
			            	cell.setCellValue(entry);
			            	
			            	HSSFCell domicilio = row.getCell(1);
			            	entry = new HSSFRichTextString(c.getString(c.getColumnIndex("tx_domicilio")));
			            	domicilio.setCellValue(entry);
			            	
			            	String ELEMENTO_TXT = c.getString(c.getColumnIndex("tx_elemento"));
			            	String SUCESO_TXT = c.getString(c.getColumnIndex("tx_suceso"));
			            	int COD_ARMARIO = c.getInt(c.getColumnIndex("cd_armario"));
			            	Log.i("CasosListFragment", "Row: " + ciclo + " | Elemento: " + ELEMENTO_TXT + " | Suceso: " + SUCESO_TXT);
			            	
			            	// DENUNCIA _ Tipo Multipar ____ RIE
			            	if (ELEMENTO_TXT.contentEquals("Multipar")) {
		            			cell = row.getCell(3);
		            			linkString = new HSSFRichTextString("M");
		            			cell.setCellValue(linkString);			            	
			            		if (SUCESO_TXT.contentEquals("Riesgo el\u00e9ctrico")) {
			            			denuncias_MTP_RIE = denuncias_MTP_RIE + COD_ARMARIO;
			                		cell = row.getCell(4);
					            	entry = new HSSFRichTextString(String.valueOf(COD_ARMARIO));	
					            	cell.setCellValue(entry);
			            		// DENUNCIA _ Tipo Multipar ____ CRT
			            		} else if (SUCESO_TXT.contentEquals("Cortada")) {
			            			denuncias_MTP_CRT = denuncias_MTP_CRT + COD_ARMARIO;
			                		cell = row.getCell(5);
					            	entry = new HSSFRichTextString(String.valueOf(COD_ARMARIO));	
					            	cell.setCellValue(entry);
			            			// DENUNCIA _ Tipo Multipar ____ FNR
			            		} else if (SUCESO_TXT.contentEquals("Fuera de Norma")) {
			            			denuncias_MTP_FNR = denuncias_MTP_FNR + COD_ARMARIO;
			                		cell = row.getCell(6);
					            	entry = new HSSFRichTextString(String.valueOf(COD_ARMARIO));	
					            	cell.setCellValue(entry);			            			
			            		}
			            	// DENUNCIA _ Tipo Bajada ____ RIE
			            	} else if (ELEMENTO_TXT.contentEquals("Bajada")) {
			            		cell = row.getCell(3);
		            			linkString = new HSSFRichTextString("A");
		            			cell.setCellValue(linkString);	
			            		if (SUCESO_TXT.contentEquals("Riesgo el\u00e9ctrico")) {
			            			denuncias_ABC_RIE = denuncias_ABC_RIE + COD_ARMARIO;
			            			cell = row.getCell(4);		            			
			            			entry = new HSSFRichTextString(String.valueOf(COD_ARMARIO));
			            			cell.setCellValue(entry);
			            		// DENUNCIA _ Tipo Bajada ____ CRT
			            		} else if (SUCESO_TXT.contentEquals("Cortada")) {
			            			denuncias_ABC_CRT = denuncias_ABC_CRT + COD_ARMARIO;
			                		cell = row.getCell(5);
					            	entry = new HSSFRichTextString(String.valueOf(COD_ARMARIO));	
					            	cell.setCellValue(entry);
			            		// DENUNCIA _ Tipo Bajada ____ FNR
			            		} else if (SUCESO_TXT.contentEquals("Fuera de Norma")) {
			            			denuncias_ABC_FNR = denuncias_ABC_FNR + COD_ARMARIO;
			                		cell = row.getCell(6);
					            	entry = new HSSFRichTextString(String.valueOf(COD_ARMARIO));	
					            	cell.setCellValue(entry);			            			
			            		}
			            	// DENUNCIA _ Tipo Caja Terminal ____ STAP
			            	} else if (ELEMENTO_TXT.contentEquals("Caja terminal")) {
			            		// Caja terminal puts the mark in column 8, 9, 10 or 11 for Sin
			            		// tapa, Abierto, Desprendida or Fuera de Norma, and counts one.
			            		if (SUCESO_TXT.contentEquals("Sin tapa")) {
			            			denuncias_CTRL_STAP++; 
			            			cell = row.getCell(8);		            			
			            			cell.setCellValue(reservar);
			            		// DENUNCIA _ Tipo Caja Terminal ____ ABRT
			            		} else if (SUCESO_TXT.contentEquals("Abierto")) {
			            			denuncias_CTRL_ABRT++;
			            			cell = row.getCell(9);		            			
			            			cell.setCellValue(reservar);			            			
			            		} else if (SUCESO_TXT.contentEquals("Desprendida")) {
			            		// DENUNCIA _ Tipo Caja Terminal ____ DSPRN
			            			denuncias_CTRL_DSPRN++;
			            			cell = row.getCell(10);		            			
			            			cell.setCellValue(reservar);			            			
			            		} else if (SUCESO_TXT.contentEquals("Fuera de Norma")) {
			            			denuncias_CTRL_FNR++;
			            			cell = row.getCell(11);		            			
			            			cell.setCellValue(reservar);			            			
			            		}
			            		
			            	// DENUNCIA _ Tipo Poste/Ramal ____ RJD
			            	} else if (ELEMENTO_TXT.contentEquals("Poste de apoyo") || ELEMENTO_TXT.contentEquals("Poste de ramal")) {
			            		// Both poste kinds share columns 13, 14 and 15 for Rajado,
			            		// Inclinación peligrosa and Fuera de Norma.
			            		if (SUCESO_TXT.contentEquals("Rajado")) {
			            			denuncias_PTE_RJD++;
			            			cell = row.getCell(13);		            			
			            			cell.setCellValue(reservar);
			            		// DENUNCIA _ Tipo Poste/Ramal ____ INC
			            		} else if (SUCESO_TXT.contentEquals("Inclinaci\u00f3n peligrosa")) {
			            			denuncias_PTE_INC++;
			            			cell = row.getCell(14);		            			
			            			cell.setCellValue(reservar);
			            		// DENUNCIA _ Tipo Poste/Ramal ____ FNR
			            		} else if (SUCESO_TXT.contentEquals("Fuera de Norma")) {
			            			denuncias_PTE_FNR++;
			            			cell = row.getCell(15);		            			
			            			cell.setCellValue(reservar);
			            		}
			            	// DENUNCIA _ Tipo Armario ____ ABTA
			            	} else if (ELEMENTO_TXT.contentEquals("Armario")) {
			                	// ARMADO ARMARIO ______________ 
				            	cell = row.getCell(17);
				            	// Armario always writes cd_armario to column 17, then the mark in
				            	// column 18 to 21 for Abierto, Vandalizado, Fuera de Norma or OK;
				            	// OK rows are counted in denuncias_GBTA_FNR_VNDZD.
				            	entry = new HSSFRichTextString(String.valueOf(COD_ARMARIO));
				            	cell.setCellValue(entry);
				            	
				            	if (SUCESO_TXT.contentEquals("Abierto")) {
				            		denuncias_GBTA_ABTA++;
				            		cell = row.getCell(18);		            			
				            		cell.setCellValue(reservar);			            			
				            	// DENUNCIA _ Tipo Armario ____ VNDZD
				            	} else if (SUCESO_TXT.contentEquals("Vandalizado")) {
				            		denuncias_GBTA_VNDZD++;
				            		cell = row.getCell(19);		            			
				            		cell.setCellValue(reservar);			            			
				            	// DENUNCIA _ Tipo Armario ____ FNR
				            	} else if (SUCESO_TXT.contentEquals("Fuera de Norma")) {
				            		denuncias_GBTA_FNR++;
				            		cell = row.getCell(20);		            			
				            		cell.setCellValue(reservar);			            			
				            	// DENUNCIA _ Tipo Armario ____ OK
				            	} else if (SUCESO_TXT.contentEquals("OK")) {
				            		denuncias_GBTA_FNR_VNDZD++;
				            		cell = row.getCell(21);		            			
				            		cell.setCellValue(reservar);			            			
				            	}
			            	}
				            
				            // Each photo of this element fills the next column from 23, showing
				            // its file name with a file hyperlink relative to the spreadsheet's
				            // folder and the link font.
				            Cursor fotosElemento = dao.getFotosByCasoElemento(caso_txt, c.getString(c.getColumnIndex("id_elemento")));
				            int fotos = 0;
				            int inicio = 23;
				            String maps_link = "";
				            if (fotosElemento.moveToFirst()) {
				            	do {
				            		
				            		String nombre_foto = fotosElemento.getString(fotosElemento.getColumnIndex("tx_nombre_archivo"));			            		
				            		HSSFHyperlink link = new HSSFHyperlink(HSSFHyperlink.LINK_FILE);
				            		
				            		link.setAddress(".//" + nombre_foto);

									cell = row.getCell(inicio + fotos);
				            		entry = new HSSFRichTextString(nombre_foto);
				            		cell.setCellValue(entry);
				            		cell.setHyperlink(link);
				            		
				            		// Sets the font on the style object the cell already carries,
				            		// then assigns that style back.
				            		HSSFCellStyle cell_style = cell.getCellStyle();
				            		cell_style.setFont(a_link);
				            		cell.setCellStyle(cell_style);
				            		fotos++;
				            		
				            		maps_link = "http://maps.google.com/maps?z=12&t=m&q=loc:" + fotosElemento.getString(fotosElemento.getColumnIndex("nu_latitud")) + "+" + fotosElemento.getString(fotosElemento.getColumnIndex("nu_longitud"));
				            		
				            	} while (fotosElemento.moveToNext());				            			
				            }				            
				            fotosElemento.close();
				            
				            // El domicilio enlaza a la ubicación de la última foto
				            if (!maps_link.isEmpty()) {
					            HSSFHyperlink link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
					            link.setAddress(maps_link);
					            domicilio.setHyperlink(link);				            	
				            } else {
					            // Without any photo the address gets no link and uses the Arial 16
					            // font.
					            HSSFCellStyle cell_style = domicilio.getCellStyle();
					            cell_style.setFont(a_text);
					            domicilio.setCellStyle(cell_style);
				            }
				            
		            		ciclo++;
				            fila++;
		            	} while (c.moveToNext() && fila < 25);

	            	} while (hoja < hojas);
	            }
	            
            	// Totals go to the last sheet, which is Total when there are several sheets and
            	// sheet 0 when there is one.
            	sheet = wb.getSheetAt(hojas-1);
	            if (sheet != null)
	            {	            	
	            	// Row 35 holds the group totals by element type: Bajada in column 4, caja
	            	// terminal in 8, poste in 13 and armario in 18, summing all four armario
	            	// counters.
	            	row = sheet.getRow(35);
	            	cell = row.getCell(4);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_ABC_RIE + denuncias_ABC_CRT + denuncias_ABC_FNR)); 
	            	cell.setCellValue(entry);
	            	cell = row.getCell(8);		            	
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_CTRL_STAP + denuncias_CTRL_ABRT + denuncias_CTRL_DSPRN + denuncias_CTRL_FNR));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(13);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_PTE_RJD + denuncias_PTE_INC + denuncias_PTE_FNR));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(18);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_GBTA_ABTA + denuncias_GBTA_VNDZD + denuncias_GBTA_FNR + denuncias_GBTA_FNR_VNDZD));	            	
	            	cell.setCellValue(entry);
	            	
	            	// Row 37 breaks the same groups down by suceso, in the same columns the
	            	// element rows use.
	            	row = sheet.getRow(37);
	            	cell = row.getCell(4);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_ABC_RIE)); 
	            	cell.setCellValue(entry);
	            	cell = row.getCell(5);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_ABC_CRT)); 
	            	cell.setCellValue(entry);
	            	cell = row.getCell(6);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_ABC_FNR)); 
	            	cell.setCellValue(entry);
 
	            	cell = row.getCell(8);		            	
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_CTRL_STAP));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(9);		            				            	
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_CTRL_ABRT));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(10);		            				            	
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_CTRL_DSPRN));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(11);		            				            	
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_CTRL_FNR));	            	
	            	cell.setCellValue(entry);
	            	
	            	cell = row.getCell(13);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_PTE_RJD));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(14);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_PTE_INC));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(15);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_PTE_FNR));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(18);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_GBTA_ABTA));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(19);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_GBTA_VNDZD));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(20);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_GBTA_FNR));	            	
	            	cell.setCellValue(entry);
	            	cell = row.getCell(21);
	            	entry = new HSSFRichTextString(String.valueOf(denuncias_GBTA_FNR_VNDZD));	            	
	            	cell.setCellValue(entry);

	            	// Row 38, column 21: armario rows counted as Fuera de Norma, Vandalizado or
	            	// Abierto, which leaves out the OK rows.
	            	sheet.getRow(38).getCell(21).setCellValue(new HSSFRichTextString(String.valueOf(denuncias_GBTA_FNR + ((denuncias_GBTA_VNDZD + denuncias_GBTA_ABTA)))));
	            	
	            	// The Multipar total goes on row 40, and its breakdown by suceso on row 42,
	            	// columns 4 to 6.
	            	sheet.getRow(40).getCell(4).setCellValue(new HSSFRichTextString(String.valueOf(denuncias_MTP_RIE + denuncias_MTP_CRT + denuncias_MTP_FNR)));
	            	
	            	row = sheet.getRow(42);
	            	row.getCell(4).setCellValue(new HSSFRichTextString(String.valueOf(denuncias_MTP_RIE))); 

	            	row.getCell(5).setCellValue(new HSSFRichTextString(String.valueOf(denuncias_MTP_CRT)));	            	
	            	row.getCell(6).setCellValue(new HSSFRichTextString(String.valueOf(denuncias_MTP_FNR)));	            	
	            } 
	            
	            // Overwrites the copied template with the filled workbook.
	            fo = new FileOutputStream(dest);
	            wb.write(fo);
	            
	           
	        } catch (IOException e) {
	            e.printStackTrace();
	            // Any I/O failure returns null, which onExportFinished turns into an error toast;
	            // the finally block still closes the cursor and the output.
	            return null;
	        } finally {
	            c.close();
	            if (fo != null) {
	                try {
	                	fo.flush();
						fo.close();
						
					} catch (IOException e) {
						e.printStackTrace();
					}	                
	            }
	        }
	        
	        // archivos a comprimir: la planilla y las fotos del caso
			String[] fotos = null;
			
			// Files to zip: index 0 holds the spreadsheet, followed by the tx_path_completo of
			// every photo of the case; with 3 photos the array has 4 entries.
			Cursor fotos_cursor = dao.getFotosByCaso(caso_txt);
			fotos = new String[fotos_cursor.getCount()+1];
			fotos[0] = dest.getAbsolutePath();
			int h = 1;
			if (fotos_cursor.moveToFirst()) {
				do {
					fotos[h] = fotos_cursor.getString(fotos_cursor.getColumnIndex("tx_path_completo"));
					h++;
				} while (fotos_cursor.moveToNext());
			}
			fotos_cursor.close();
	        // The zip goes in the same folder as the spreadsheet.
	        File zipfile = new File(path, "export_" + caso_txt + ".zip");
	        
			// where to put the total zip file
			Compress compress = new Compress(fotos, zipfile.getAbsolutePath());
			// Returns the zip only when Compress.zip reports success, otherwise null.
			return compress.zip() ? zipfile : null;
		}
		
		
		@Override
		protected void onPostExecute(File result) {
			onExportFinished(result);
		}
		
		/**
		 * Shares the zip or shows the error toast, and removes the spinner in both cases.
		 */
		protected void onExportFinished(File result) {
			if (result != null) {
				shareFile(result);
			} else {
				Toast.makeText(getActivity(), "Error al exportar el caso", Toast.LENGTH_SHORT).show();
			}
			setRefresh(false);
		}		
	}
}
