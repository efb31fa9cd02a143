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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.Compress;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteCecs;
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
 * A list fragment representing a list of Cecs. This fragment also supports
 * tablet devices by allowing list items to be given an 'activated' state upon
 * selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class CecListFragment extends ListFragment {
    /**
     * El objeto de acceso a la base de datos.
     */
    private static DaoSqliteCecs dao;
    /**
     * Formato de la fecha almacenada en la base de datos.
     */
    private SimpleDateFormat parseDateFormat;
    /**
     * Formato de la fecha que se muestra en la lista.
     */
    private SimpleDateFormat displayDateFormat;
    /**
     * Argumentos a enviar en:
     * {@link Callbacks#onItemSelected(Bundle)}
     */
    private Bundle itemArgs;
    /**
     * Manejador de los datos almacenados en las preferencias compartidas
     * del usuario de la aplicacion.
     */
	private SharedPreferences prefs;
    /**
     * Callback para las notificaciones a
     * {@link Callbacks#onItemSelected(Bundle)}
     */
    private Callbacks callbacks ;
	/**
     * La posicion del item que se encuentra activado para realizar el comportamiento
     * para tabletas.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    /**
     * total de casos en la lista
     */
    private int casoCount = 0;
    /**
	 * La lista para mostrar los casos en pantalla.
	 */
	private static ListView listView;
	/**
	 * Adaptador de cursor de la lista.
	 */
	private static SimpleCursorAdapter adapter;
	/**
	 * Variable estatica parar el manejo del icono de refrezcar del action bar
	 */
	private static MenuItem refreshItem;
	/**
	 * Indicadro de progreso para el sincronizado
	 */
	private static ProgressDialog progressDialog;
	
	/**
	 * Ids de los casos seleccionados en el modo de seleccion multiple.
	 */
	private List<String> selectedIds;
	
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(Bundle item);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks dummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Bundle item) {
        }
    };
    
    
    /**
     * Copia el contenido de un flujo de entrada en un flujo de salida.
     * @param in
     * @param out
     * @throws IOException
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Writes only the bytes read in each pass, so a short last block is not padded; neither
        // stream is closed here.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
    
    /**
     * Progress protocol: 0 resets the bar, sets max and shows the dialog; a positive value is a
     * step added to the current progress, not an absolute position; a negative value closes the
     * dialog and stops the spinner. deleteCase reloads the list first.
     */
    public static void actualizarLista(Context context, Boolean deleteCase, int progress, int max, String caso) {
    	if(deleteCase) {
	    	if(!dao.isDbOpen()) {
				dao = new DaoSqliteCecs(context);
	    		dao.openw();
			}
	    	Cursor cursor = dao.getCasosList();
			// changeCursor closes the previous cursor, so the old one must not be used after this.
			adapter.changeCursor(cursor);
			adapter.notifyDataSetChanged();
    	}
    	
    	if (progress == 0) {
    		setRefresh(true);
    		if(progressDialog != null) {
    		    progressDialog.setMessage(caso);
    			progressDialog.setProgress(0);
    			progressDialog.setMax(max);
    		}
			if(!progressDialog.isShowing())
				progressDialog.show();
		} else if (progress > 0) {
			// caso must not be null here, because isEmpty is called on it; an empty string keeps
			// the previous message.
			progressDialog.incrementProgressBy(progress);
			if(!caso.isEmpty())
                progressDialog.setMessage("Caso N\u00ba: " + caso);
		} else {
			progressDialog.dismiss();
			setRefresh(false);
		}
    }
    
    public static void actualizarLista(Context context) {
    	if(!dao.isDbOpen()) {
			dao = new DaoSqliteCecs(context);
    		dao.openw();
		}
    	Cursor cursor = dao.getCasosList();
		adapter.changeCursor(cursor);
    	adapter.notifyDataSetChanged();
    }
    
    public static void setRefresh(boolean value) {
    	// Does nothing when the menu has not been created yet.
    	if(refreshItem != null) {
	    	if(value)
	    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	else 
	    		refreshItem.setActionView(null);
    	}
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CecListFragment() {
    	callbacks = dummyCallbacks;
        activatedPosition = -1;
        casoCount = 0;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        prefs = getActivity().getSharedPreferences("Inicio",
				Context.MODE_PRIVATE);
        // These static fields are replaced each time a fragment is created, so the static methods
        // always act on the most recently created fragment's dao, adapter and dialog.
        dao = new DaoSqliteCecs(getActivity());
        dao.openw();
        itemArgs = new Bundle();
        parseDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault());
        
        // Indicadro de progreso para mostrar el sincronizado con el servidor
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setTitle("Subiendo Casos");
        progressDialog.setButton(
        	DialogInterface.BUTTON_NEGATIVE, 
        	"Cancelar",
        	new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.dismiss(); 
	            }
        	}
        );
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog can't be dismissed with back; only its "Cancelar" button or a negative
        // progress value closes it.
        progressDialog.setCancelable(false);
        initAdapter();
    
    }
    
	@Override
	public void onViewCreated(View createdView, Bundle savedInstanceState) {
		super.onViewCreated(createdView, savedInstanceState);
		
		// Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            activatePosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        selectedIds = new ArrayList<String>();
        listView = getListView();
        setActivateOnItemClick(true);
        setHasOptionsMenu(true);
        
        // Position 0 is not re-activated here, only positions above it.
        if (activatedPosition > 0) {
        	activatePosition(activatedPosition);
            Log.i("CecListFragment", "Posicionando en :"+activatedPosition);
        }
		
        //Modo multiple seleccion
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
        	@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				if(checked) {
					// Ids are stored as strings so that remove(Object) removes by value; a Long id
					// passed to a List<String> would never match.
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
				// false means the contextual menu is not changed after creation.
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
		            case R.id.action_sync:
		                syncSelected(mode);
		                break;
		            case R.id.action_delete:
		                confirmDelete(mode);
		                break;
		            case R.id.action_export:
		                // Export handles exactly one case; any other count only shows a message.
		                if(selectedIds.size() == 1) {
		        			if(!dao.isDbOpen()) {
		    		    		dao = new DaoSqliteCecs(getActivity());
		    		    		dao.openw();
		    				}
		        			// The id is read before mode.finish() below clears the selection.
		        			String caso = dao.getCasoById(selectedIds.get(0));
		        			showExportDialog(caso);
		                } else {
		                	Toast.makeText(getActivity(), R.string.mensaje_seleccion_export, Toast.LENGTH_SHORT).show();
		                }
		                mode.finish();
		                break;
		            default:
		                mode.finish();
		                break;
		        }
		        return true;
			}
		
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Runs when the contextual mode ends, for any reason, so the selection never
				// outlives the mode.
				selectedIds.clear();
				
			}
        	
        });
	}
    
    private void shareFile(File pathFile) {
	    Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pathFile));
        intent.setType(ActualizarDB.getMime(pathFile.getName()));
	    startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    }
    
    private void syncSelected(ActionMode mode) {
		if(!dao.isDbOpen()) {
    		dao = new DaoSqliteCecs(getActivity());
    		dao.openw();
		}
		// Runs before mode.finish() for the same reason: finishing the mode empties selectedIds.
		dao.updateEstadoItems(selectedIds);
		mode.finish();
		actualizarLista(getActivity());
    }
    
    private void confirmDelete(final ActionMode mode) {
    	new AlertDialog.Builder(getActivity())
		.setTitle(R.string.title_dialogo_borrar_casos)
		.setMessage("¿Esta seguro de querer borrar " + selectedIds.size() + 
				" caso" + (selectedIds.size() > 1 ? "s" : "") +
				" seleccionado"+ (selectedIds.size() > 1 ? "s?" : "?"))
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			/** Borra los casos seleccionados en la lista.
		     *
		     */
			public void onClick(DialogInterface dialog, int which) {
				if(!dao.isDbOpen()) {
		    		dao = new DaoSqliteCecs(getActivity());
		    		dao.openw();
				}
				// The selected ids must be used before mode.finish(), because finishing the action
				// mode runs onDestroyActionMode, which clears selectedIds.
				dao.removerCasos(selectedIds);
				actualizarLista(getActivity());
				mode.finish();
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			/** En caso de no, simplemente ignora la eliminación.
		     *
		     */
			public void onClick(DialogInterface dialog, int which) {
				mode.finish();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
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
            // Attaching to an activity that lacks Callbacks fails at once instead of at the first
            // click.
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
        Log.d("CecListFragment", "onListItemClick, ID:"+id+" Position: " + position);
        Log.d("CecListFragment", "onListItemClick, ID:"+id+" Position: " + position);
        //Obtener información del caso
        String[] dataCaso = loadCaso(id);
        
        // Notifica a la actividad padre el cambio (le pasa argumentos).
        itemArgs.putLong("id_caso_numero", id);
        // Index 0 is the case id and index 1 the center name from the array returned by
        // getCasoById(long).
        itemArgs.putString("id_caso", dataCaso[0]);
        itemArgs.putString("tx_nombre_cec", dataCaso[1]);
        callbacks.onItemSelected(itemArgs);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.casos, menu);
    	// refreshItem stays null until the menu exists; setRefresh does nothing until then.
    	refreshItem = menu.findItem(R.id.action_pendientes);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    private String[] loadCaso(long idCaso){
    	if(!dao.isDbOpen()) {
    		dao = new DaoSqliteCecs(getActivity());
    		dao.openw();
		}
    	return dao.getCasoById(idCaso);
    }

    /**
     * Variable constante que almacena el valor serializado de activacion del item en la lista.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no row is activated, so a restore then skips activatePosition.
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serializa la posicion actual vista en la lista.
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean itemSelected = true;
        if (id == R.id.action_add_caso) {
			getActivity().onSearchRequested();
        } else {
        	if (id == R.id.action_pendientes) {
        		// After starting the fetch the item is still passed on to super.
        		fetchTasaWap();
        	}
        	itemSelected = super.onOptionsItemSelected(item);
        }
        return itemSelected;
	}
    
    @Override
    public void onResume(){
    	super.onResume();
    	if(!dao.isDbOpen()) {
    		dao = new DaoSqliteCecs(getActivity());
    		dao.openw();
		}
    	// Reloads the list because the data may have changed while the screen was stopped.
    	actualizarLista(getActivity());
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The dao is closed when the fragment is destroyed; each entry point therefore reopens it
    	// with isDbOpen() before use.
    	dao.close();
    }

    /**
     * Activa el uso de las gestuas de click en el listview para la obtencion de datos.
     *
     * @param activateOnItemClick Bandera de activacion (true) o desactivacion (false) de las gestuas.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    private void activatePosition(int position) {
        // INVALID_POSITION (-1) unchecks the previously activated row instead of checking a new
        // one.
        if (position == ListView.INVALID_POSITION) 
        	getListView().setItemChecked(activatedPosition, false);
        else 
        	getListView().setItemChecked(position, true);
        activatedPosition = position;
    }
    
    private void initAdapter() {
    	// from and to are paired by index: id_caso goes to txtCaso, ts_creado to txtFecha, and so
    	// on through tx_nombre_cec to txtCentral.
    	String[] from = new String[] {"id_caso", "ts_creado",
    	        "tx_estado", "nu_elementos",
    	        "tx_nombre_cec"};
    	
    	int[] to = new int[] {R.id.txtCaso, R.id.txtFecha, R.id.txtEstado, R.id.txtTotal, R.id.txtCentral};
     
    	String tema = prefs.getString("tx_tema", "white");
     
    	// Solo existe el diseño del tema blanco
    	if(tema.contentEquals("white")) {
    	}
     
    	Cursor c = dao.getCasosList();
    	casoCount = c.getCount();
    	adapter = new SimpleCursorAdapter(getActivity(), R.layout.fragment_cec_list_white, c, from, to, 0);
		adapter.setViewBinder(createViewBinder());
		setListAdapter(adapter);
    }
    
    private SimpleCursorAdapter.ViewBinder createViewBinder() {
    	return new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

            	int id = view.getId();
            	final String status;
            	String text = "";
            	boolean toReturn = false;
        
            	switch(id) {
        
            	case R.id.txtFecha:
            		SimpleDateFormat sdf = parseDateFormat;
            		SimpleDateFormat sdf2 = displayDateFormat;
            		String dbFecha = cursor.getString(columnIndex);
 
            		try {
            			Date dateFecha = sdf.parse(dbFecha);
            			text = sdf2.format(dateFecha);
            			((TextView) view).setText(text);
            		} catch (ParseException e) {
            			// A value not in "yyyyMMdd HH:mm:ss" form is shown exactly as stored.
            			text = dbFecha;
            			((TextView) view).setText(text);
            			e.printStackTrace();
            		}
            		// Only the date view reports itself as bound; every other view uses the
            		// adapter's default text binding.
            		toReturn = true;
            		break;
        
            	case R.id.txtEstado:
            		status = cursor.getString(columnIndex);
 
            		// Returning false for this view lets the adapter still bind the status text
            		// itself; only the color is set here. Unknown states are blue.
            		if(status.contentEquals("PENDIENTE"))
            			((TextView) view).setTextColor(getActivity().getResources().getColor(R.color.holo_orange_dark));
            		else if(status.contentEquals("ENVIANDO"))
            			((TextView) view).setTextColor(getActivity().getResources().getColor(R.color.holo_purple));
            		else if(status.contentEquals("ERROR"))
            			((TextView) view).setTextColor(getActivity().getResources().getColor(R.color.holo_red_dark));
            		else if(status.contentEquals("ENVIADO"))
            			((TextView) view).setTextColor(getActivity().getResources().getColor(R.color.holo_green_dark));
            		else if(status.contentEquals("VALIDAR"))
            			((TextView) view).setTextColor(getActivity().getResources().getColor(R.color.holo_red_dark));
            		else
            			((TextView) view).setTextColor(getActivity().getResources().getColor(R.color.holo_blue_dark));
            	}
            	return toReturn;
            }
        };
    }
    
    private void fetchTasaWap() {
		EstadoConexion internetConn = new EstadoConexion(getActivity());
		// The spinner is turned on here but turned off only through setRefresh(false) from
		// elsewhere.
		if (internetConn.isInternet()) {
			String mensaje = "CECS";
			new TasaWap(getActivity(), mensaje).execute();
			setRefresh(true);
		} else {
			Toast.makeText(getActivity(), "Sin conexión a internet", Toast.LENGTH_SHORT).show();
		}
	}
    
    private void showExportDialog(final String caso) {
    	final Dialog dialogConfirm = new Dialog(getActivity());
    	dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogConfirm.setContentView(R.layout.custom_dialog_export_cecs);
    	
    	Button btnCancelarConf = (Button)dialogConfirm.findViewById(R.id.btnCancelar);
        Button btnAceptarConf = (Button)dialogConfirm.findViewById(R.id.btnAceptar);
        final EditText etEquipo = (EditText)dialogConfirm.findViewById(R.id.etEquipo);
        SharedPreferences.Editor editor = prefs.edit();
        // The field starts with the case id; whatever it holds on accept becomes the ZIP name.
        etEquipo.setText(caso);
        
        //Boton cancelar
        btnCancelarConf.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialogConfirm.dismiss();
			}
        });
        //Boton aceptar
        btnAceptarConf.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialogConfirm.dismiss();
				// Parameter order must match exportCaso: case, network user (empty if unset), file
				// name text.
				new ExportTask().execute(caso, prefs.getString("cd_usuario_red", ""),etEquipo.getText().toString());
			}
        });

        dialogConfirm.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(), dialogConfirm));
        dialogConfirm.show();
		
	}
    
    class ExportTask extends AsyncTask<String, Void, Object> {
    	 
        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute() {
   		 	setRefresh(true);
   		 	Toast.makeText(getActivity(), R.string.toast_exportando, Toast.LENGTH_SHORT).show();
   		 	// Reopens the dao on the UI thread before doInBackground uses it.
   		 	if(!dao.isDbOpen()) {
	    		dao = new DaoSqliteCecs(getActivity());
	    		dao.openw();
			}
        }

        @Override
        protected Object doInBackground(String... params) {
        	return exportCaso(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // exportCaso returns the ZIP File, or null when writing the spreadsheet or the ZIP failed.
            if (result == null) {
                setRefresh(false);
                Toast.makeText(getActivity(), "Error al exportar el caso", Toast.LENGTH_SHORT).show();
                return;
            }
            shareResult((File) result);
        }
        
        /**
         * Permite la comparticion del archivo exportado a otros medios de difusion.
         *
         * @param target el archivo ZIP generado por la exportacion.
         */
        protected void shareResult(File target) {
        	shareFile(target);
        	setRefresh(false);
     	}
        
        /**
         * Exporta un caso haciendo uso de la aplicacion de Apache POI
         * para la generacion de un archivo en formato Excel y la Clase
         * Compress de Common para la compresion de un grupo de archivos
         * en un solo archivo de extension ZIP.
         * 
         * @param params el caso, el usuario de red y el nombre del equipo.
         */
        protected File exportCaso(String... params) {
        	String caso = params[0];
        	String usuario = params[1];
        	String equipo = params[2];
        	String filename = "cecs.xls";
        	String ruta = Environment.getExternalStorageDirectory()
        	         .getAbsolutePath() + "/Mobbi/Casos/" + caso + "/";
            Cursor c = dao.getCaso(caso);
            OutputStream out = null;
            boolean exportFailed = false;
            // La ruta del archivo de excel a exportar del caso
            File pathExport = new File(ruta,"export_"+caso+".xls");

            //Formato de fecha
            SimpleDateFormat parseSdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat displaySdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            try {
                InputStream inputStream = getActivity().getAssets().open(filename);
                // The asset template is first copied to the export path and closed, so POI can
                // open it as a file and later write the filled workbook back over the same path.
                OutputStream templateOut = new FileOutputStream(pathExport);
                copyFile(inputStream, templateOut);
                inputStream.close();

                templateOut.flush();
              	templateOut.close();
                
            	FileInputStream fis = new FileInputStream(pathExport);
            	POIFSFileSystem fs = new POIFSFileSystem(fis);
            	HSSFWorkbook workbook = new HSSFWorkbook(fs);

            //Fuentes
            //Tipo vinculo
            HSSFFont hlinkFont = workbook.createFont();
            hlinkFont.setFontHeightInPoints((short) 12);
            hlinkFont.setFontName("Arial");
            hlinkFont.setUnderline(HSSFFont.U_SINGLE);
            hlinkFont.setColor((short) 12);
            
            //Tipo titulo
            HSSFFont titleFont = workbook.createFont();
            titleFont.setFontHeightInPoints((short) 16);
            titleFont.setFontName("Arial");

            workbook.getSheetAt(0);
            int hojas = 1;
            // Integer division already truncates, so 25 elements give 0+1 = 1 sheet, 26 give 2 and
            // 53 give 3.
            hojas = (int) Math.floor(c.getCount()/26)+1;
            Log.i("CecListFragment", "Cantidad de hojas: "+hojas);
            
            HSSFSheet hoja;
            int nBloque = 0;
            int nHojas = 0;
            HSSFRow row;
            HSSFCell cell;
            
            
            if (c.moveToFirst()) {
            	hoja = workbook.getSheetAt(0);
                
            	String nombreHoja = "Hoja"+(nHojas+1);
            	Log.i("CecListFragment", "Agregando libro :" + nombreHoja);

                //Datos generales
            	row = hoja.getRow(4);
            cell = row.getCell(2);
            cell.setCellValue(new HSSFRichTextString(c.getString(c.getColumnIndex("tx_nombre_cec"))));
            		
            cell = row.getCell(4);
            cell.setCellValue(new HSSFRichTextString(c.getString(c.getColumnIndex("tx_zona_cec"))));
            		
            cell = row.getCell(6);
            
            Date fecha = null;
				String finalFecha;
				try {
					fecha = parseSdf.parse(c.getString(c.getColumnIndex("ts_creado")));
					finalFecha = displaySdf.format(fecha);
				} catch (ParseException e) {
					// An unparsable creation timestamp is replaced by today's date rather than
					// leaving the cell empty.
					finalFecha = displaySdf.format(new Date());
					e.printStackTrace();
				}
            
            cell.setCellValue(new HSSFRichTextString(finalFecha));
            
            cell = row.getCell(8);
            cell.setCellValue(new HSSFRichTextString(usuario));
            
            cell = row.getCell(9);
            cell.setCellValue(new HSSFRichTextString(caso));
            
            // Sheets 1 to hojas-1 are copies of the filled header, for the elements past each 26.
            for (int i = 1; i < hojas; i++) {
                workbook.cloneSheet(0);
            }

            //Recorrer los elementos
            	do {
            		if (nBloque == 26) {
            			nBloque = 0;
            			hoja = workbook.getSheetAt(++nHojas);
            		}
            		// Each element of the case fills one template row, starting at row index 7
            		// (the eighth row), so the first element lands on row 7 and the tenth on row
            		// 16; the template must already contain these rows and cells.
            		row = hoja.getRow(nBloque + 7);
                
                //Numero del item
            cell = row.getCell(0);
            // Item number is nBloque + 26*nHojas + 1; with nHojas at 0 the elements are numbered
            // 1, 2, 3 in cursor order.
            cell.setCellValue(new HSSFRichTextString(String.valueOf((nBloque + (26*nHojas) +1))));
            
                //Sector
            cell = row.getCell(2);
            cell.setCellValue(new HSSFRichTextString(c.getString(c.getColumnIndex("tx_sector_cec"))));
            
                //Elemento
            String elemento = c.getString(c.getColumnIndex("tx_elemento_cec"));
                String sector = c.getString(c.getColumnIndex("tx_comentario"));
                Log.i("CecListFragment", "Row: "+(nBloque + 7)+" | Elemento: "+elemento
                               +" | Sector: "+sector);
            cell = row.getCell(4);
            cell.setCellValue(new HSSFRichTextString(elemento));
            
                //Comentario
            cell = row.getCell(6);
            cell.setCellValue(new HSSFRichTextString(sector));

                //Imagenes
                Cursor f = dao.getFotosByCasoElemento(caso, c.getString(c.getColumnIndex("id_elemento")));

            if (f.moveToFirst()) {
                int nFoto =  0;
                    do {
                    String foto = f.getString(f.getColumnIndex("tx_nombre_archivo"));
                    HSSFHyperlink link = new HSSFHyperlink(HSSFHyperlink.LINK_FILE);
                    // The link is relative to the spreadsheet's location, so it resolves only when
                    // the photo file sits beside the exported workbook.
                    link.setAddress(".//"+foto); 

                    // Photos go to consecutive columns starting at 8, so the third photo of an
                    // element lands in column 10.
                    cell = row.getCell(nFoto+8);
                    cell.setCellValue(new HSSFRichTextString(foto));
                    cell.setHyperlink(link);

                    // POI cell styles belong to the workbook, so changing the font on this style
                    // affects every cell that uses the same style.
                    HSSFCellStyle hlinkStyle = cell.getCellStyle();
                    hlinkStyle.setFont(hlinkFont);
                    cell.setCellStyle(hlinkStyle);
                    nFoto++;
                } while (f.moveToNext());
                }

                f.close();

                nBloque++;
                } while (c.moveToNext());
            }
            // The filled workbook replaces the copied template at pathExport.
            out = new FileOutputStream(pathExport);
            workbook.write(out);
            } catch (IOException e) {
              exportFailed = true;
              e.printStackTrace();
            } finally {
              c.close();
              if (out != null) {
                try {
                  out.flush();
                  out.close();
                } catch (IOException e) {
                  exportFailed = true;
                  e.printStackTrace();
                }
              }
            }

            if (exportFailed) {
                return null;
            }
            Cursor files = dao.getFotosByCaso(caso);
            // Slot 0 holds the spreadsheet and slots 1..n the full photo paths, so a case with 3
            // photos gives an array of 4.
            String[] srcFiles = new String[files.getCount()+1];
            srcFiles[0] = pathExport.getAbsolutePath();
            int cont = 1;
            if (files.moveToFirst()) {
            	do {
            		srcFiles[cont] = files.getString(files.getColumnIndex("tx_path_completo"));
            		cont++;
            	} while (files.moveToNext());
            }
            files.close();
            // The ZIP is named after the "equipo" text typed in the export dialog, not after the
            // case, so two cases exported with the same text share one file name.
            File zipExport = new File(ruta,"export_"+equipo+".zip");
            Compress zipFiles = new Compress(srcFiles,zipExport.getAbsolutePath());
            return zipFiles.zip() ? zipExport : null;
        }
    }
}
