/*
 * Shows the stored photo records from a local SQLite store as a list with thumbnails and colored
 * status, either every record or only those of one actuacion passed in the launching intent's
 * extras. onStart opens the DAO, runs the query and builds the adapter. Static fields hold the
 * DAO, cursor, adapter, list view, actuacion and the camera menu item, so the static
 * actualizarLista and setRefresh can requery the list and toggle a progress spinner without an
 * instance. The boolean fl_terminado in the "incidencia" preferences marks whether an upload is
 * running: uploadImages sets it false, cancelSelected sets it true, and the camera and edit
 * actions refuse to run while it is false. A long press enters a multi-select action mode whose
 * checked row ids drive delete, edit and reset-to-pending.
 */
package com.lordalin.mobbi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.common.GPSTracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FotosListActivity extends BaseActivity {
	
	protected static final String TAG = "FotosActivity";
	
	/***DB**/
	private static SimpleCursorAdapter cursorAdapter;
	/**
	 * Static so actualizarLista can reach it; replaced with a writable connection on every onStart
	 * and reopened when it is found closed.
	 */
	private static DaoSqliteSt dao;
	/**
	 * Current query result, replaced by onStart and actualizarLista; the old one is closed first,
	 * by hand in onStart and by changeCursor in actualizarLista.
	 */
	private static Cursor cursor;
	
	/**
	 * Set only in setupListView, together with cursorAdapter, so actualizarLista touches it only
	 * once the adapter exists.
	 */
	private static ListView listView;
    private Context context;
    /**
     * Holds the "Inicio" preferences (theme and cd_idsap); first loaded in getLayoutResource and
     * reloaded wherever it may still be null.
     */
    SharedPreferences inicioPrefs;
    SharedPreferences incidenciaPrefs;
    
    /**
     * Row ids, as strings, of the items checked in the action mode; filled and emptied by the
     * multi-choice listener.
     */
    private List<String> selectedIds;
    
    /**
     * Value of the "origen" extra; "actuaciones" switches the menu and the home action to the
     * back-to-actuaciones behaviour. The "" default keeps the contentEquals checks from failing on
     * null.
     */
    private String origen = "";
    /**
     * Query filter: null lists every record, otherwise only those of this actuacion. Read from the
     * extras in onCreate, onStart and onResume and cleared in onPause and onStop.
     */
    private static String actuacion;

	/**
	 * Row activated in single-choice mode and saved across recreation; INVALID_POSITION means
	 * nothing is activated.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;
	
	/**
	 * Points at the camera menu item, whose action view is swapped for a spinner while an upload
	 * runs.
	 */
	private static MenuItem refreshMenuItem;
	
	/**
	 * Requeries the list with the current actuacion filter and pushes the new cursor into the
	 * adapter. Expects dao to have been set by onStart; a closed DAO is replaced by a new writable
	 * one.
	 */
	public static void actualizarLista(Context appContext) {
		if (!dao.isDbOpen()) {
			dao = new DaoSqliteSt(appContext);
			dao.openw();
		}
		
		if (actuacion == null) {
			cursor = dao.getIncidencias();
		} else {
			cursor = dao.getIncidenciasByActuacion(actuacion);
		}
		Log.i(TAG, "ListaActualizada");
		// Before setupListView has run there is no adapter, so only the cursor field is updated.
		if (cursorAdapter != null) {
			cursorAdapter.changeCursor(cursor);
			cursorAdapter.notifyDataSetChanged();
			listView.setAdapter(cursorAdapter);
			listView.refreshDrawableState();
		}
	}
	
	/**
	 * Shows the indeterminate progress layout in place of the camera action while refresh is true
	 * and restores the icon otherwise. Does nothing until the options menu has been created.
	 */
	public static void setRefresh(boolean refresh) {
		Log.i(TAG, "SetRefresh: " + refresh);
		if (refreshMenuItem != null) {
			if (refresh) {
				refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			} else {
				refreshMenuItem.setActionView(null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setActionBarIcon(0, true);
		// Must exist before the action mode listener can add ids to it.
		selectedIds = new ArrayList<String>();
		context = FotosListActivity.this;
		Bundle args = getIntent().getExtras();
		if (args != null) {
			origen = args.getString("origen", "");
			actuacion = args.getString("cd_actuacion");
			Log.i(TAG, "Origen: " + origen + "- Actuacion: " + (actuacion == null? "No Data" : actuacion));
		}
		
		incidenciaPrefs = getSharedPreferences("incidencia", Context.MODE_PRIVATE);
	}

	/**
	 * The theme comes from tx_tema in the "Inicio" preferences: "white", also the default, picks
	 * the light layout and any other value the dark one. Also caches inicioPrefs for the rest of
	 * the activity.
	 */
	@Override
	protected int getLayoutResource() {
		
		inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		if (inicioPrefs.getString("tx_tema", "white").contentEquals("white")) {
			return R.layout.activity_list_incidencia_white;
		} else {
			return R.layout.activity_list_incidencia;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		dao = new DaoSqliteSt(this);
		dao.openw();
		
		// Extras are read again because actuacion is cleared in onPause and onStop, and a return
		// from the back stack does not pass through onCreate.
		Bundle args = getIntent().getExtras();
		if (args != null) {
			origen = args.getString("origen", "");
			actuacion = args.getString("cd_actuacion");
			Log.i(TAG, "Origen: " + origen + "- Actuacion: " + (actuacion == null? "No Data" : actuacion));
		}
		
		// Closed by hand because the new cursor is assigned directly rather than through
		// changeCursor.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (actuacion == null) {
			cursor = dao.getIncidencias();
		} else {
			cursor = dao.getIncidenciasByActuacion(actuacion);
		}
		// moveToFirst is false on an empty result. In that case an existing adapter gets the empty
		// cursor so old rows disappear, and a toast says no photos are stored.
		if (cursor.moveToFirst()) {
			setupListView();
		} else {
			if (cursorAdapter != null) {
				cursorAdapter.changeCursor(cursor);
			}
			Toast.makeText(getApplicationContext(), "No hay fotos guardadas", Toast.LENGTH_SHORT).show();
		}
		
		incidenciaPrefs = getSharedPreferences("incidencia", Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.i(TAG, "onStop");
		// Clears the filter like onPause does.
		actuacion = null;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.i(TAG, "onPause");
		// With the filter cleared, an actualizarLista call made while the activity is paused lists
		// every record until onResume or onStart reads the extra back.
		actuacion = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");		
		Bundle args = getIntent().getExtras();
		if (args != null) {
			// Restores the filter cleared by onPause; unlike onStart it does not requery.
			actuacion = args.getString("cd_actuacion");
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a real position is saved, so onRestoreInstanceState finds the key only when a row
		// was activated.
		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", activatedPosition);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
			activateItem(savedInstanceState.getInt("activated_position"), listView);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.incidencia, menu);
		
		// The camera item also holds the spinner that setRefresh shows.
		refreshMenuItem = menu.findItem(R.id.action_camera);
		
		MenuItem homeItem = menu.findItem(R.id.action_home);
		MenuItem cameraItem = menu.findItem(R.id.action_camera);
		MenuItem settingsItem = menu.findItem(R.id.menu_settings);
		
		// When opened from actuaciones or for one actuacion, home shows a back icon, the camera
		// icon changes and settings are hidden.
		if (origen.contentEquals("actuaciones") || actuacion != null) {
			homeItem.setIcon(R.drawable.ic_back);
			cameraItem.setIcon(R.drawable.ic_camera_pendientes_bw);
			settingsItem.setVisible(false);
		}
		
		// Shows the spinner again if an upload was still running when the menu was rebuilt. The
		// default true means a cleared preference file counts as idle.
		if (incidenciaPrefs.getBoolean("fl_terminado", true)) {
			setRefresh(false);
		} else {
			setRefresh(true);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				overridePendingTransition(R.anim.right_out, R.anim.left_in);
				return true;
				
			case R.id.action_pendientes:
				uploadImages();
				return true;
				
			case R.id.action_camera:
				// With no actuacion the camera takes a new photo once fine-location permission is
				// granted. With an actuacion, the same button uploads that actuacion's pending
				// photos.
				if (actuacion == null) {
					if (!weHavePermissionToFineLocation()) {
						requestLocationPermissionFirst();
					} else {
						openCamera();
					}
				} else {
					uploadImages();
				}
				return true;
				
			case R.id.action_home:
				Intent iHome;
				// Returns to ActuacionesActivity carrying the actuacion, which may be null, and
				// otherwise to MainActivity. CLEAR_TOP drops the activities above the target if it
				// is already in the stack.
				if (origen.contentEquals("actuaciones") || actuacion != null) {
					iHome = new Intent(this, ActuacionesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("cd_actuacion", actuacion);	
					iHome.putExtras(bundle);
					
				} else {
					iHome = new Intent(this, MainActivity.class);
				}
				iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity( iHome );
				break;
				
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Receives the result of the permission request made in the camera branch. Opens the camera
	 * only when permission was granted, before the base handling runs.
	 */
	@Override
	protected void readLocation(Boolean permissionsState) {
		if (permissionsState) {
			openCamera();
		}
		super.readLocation(permissionsState);
	}
	
	/**
	 * Opens CamaraActivity only when no upload is running and the GPS provider is enabled.
	 * Otherwise it shows a waiting toast or the GPS settings alert.
	 */
	private void openCamera() {
		if (incidenciaPrefs.getBoolean("fl_terminado", true)) {
			
			LocationManager mlocManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		     boolean mlocEnabled = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		     if (!mlocEnabled) {
		    	 GPSTracker.showSettingsAlert(this);
		     } else {
		    	if (inicioPrefs == null) {
					inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
				}
		    	 Intent intent = new Intent(this, CamaraActivity.class);
				 Bundle bundle = new Bundle();
				 // cd_idsap is stored as an int and passed as its string form, "0" when unset.
				 bundle.putString("idsap", String.valueOf(inicioPrefs.getInt("cd_idsap", 0)));
				 bundle.putString("origen", "incidencia" );
				 intent.putExtras(bundle);
				 // NO_HISTORY keeps the camera screen out of the back stack once the user leaves
				 // it.
				 intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				 startActivity(intent);
		     }
			
		} else {
			Toast.makeText(context, "Espere que termine la anterior subida...", Toast.LENGTH_SHORT).show();
		}
	}


	public void setActivateOnItemClick(boolean activateOnItemClick, ListView list) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		list.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
				: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * With INVALID_POSITION, the previously activated row is unchecked; otherwise the given row is
	 * checked. Either way the position is kept for onSaveInstanceState.
	 */
	private void activateItem(int position, ListView list) {
		if (position == ListView.INVALID_POSITION) {
			list.setItemChecked(activatedPosition, false);
		} else {
			list.setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	private void setupListView(){		
		// from and to pair up by index, e.g. tx_path_completo feeds imgFoto. The binder draws
		// imgFoto and txtEstado; the other three views get the adapter's default text binding.
		String[] from = { "tx_nombre_archivo", "tx_estado", "ts_envio", "cd_incidencia", "tx_path_completo" };
		int[] to = { R.id.txtNombreImg, R.id.txtEstado, R.id.txtDiagnostico, R.id.txtCdIncidencia, R.id.imgFoto };
		
		if (inicioPrefs == null) {
			inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		}
		
		int layout;
		if (inicioPrefs.getString("tx_tema", "white").contentEquals("white")) {
			layout = R.layout.activity_incidencia_white;
		} else {
			layout = R.layout.activity_incidencia;
		}
		// Flags 0 means no automatic requery; the list is refreshed only through onStart and
		// actualizarLista. A new adapter is built on every onStart that finds rows.
		cursorAdapter = new SimpleCursorAdapter(this, layout, cursor, from, to, 0);
		
		cursorAdapter.setViewBinder(getBinder());
		
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(cursorAdapter);

		// Items get the activated state when touched
        setActivateOnItemClick(true, listView);
        
        // Restore the previously activated item
        if (activatedPosition > 0) {
			activateItem(activatedPosition, listView);
			Log.i(TAG, "Posicionando en :" + String.valueOf(activatedPosition));
		}
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the adapter's _id for the row and is used to look up the stored file path.
				// A closed DAO is reopened read-only first.
				if (dao != null) {
					if (!dao.isDbOpen()) {
						dao = new DaoSqliteSt(context);
						dao.openr();
					}
					openFile(dao.getPathIncidenciaById(id));
				}
			}
		});
        
        // Replaces the single-choice mode set above. A long press now starts the contextual action
        // mode, and a plain click still opens the file.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_fotos_list, menu);
                return true;
            }

            // Returning false tells the framework the menu was not changed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an {@link ActionMode#invalidate} request
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId()) {
                    case R.id.action_delete:
                    	deleteSelected(mode);                  	
                    	
                        return true;
                        
                    case R.id.action_edit:
                    	Log.i(TAG, "Elementos seleccionados:" + selectedIds.size());
                        // Editing needs exactly one checked row; any other count only shows a
                        // hint.
                        if (selectedIds.size() == 1) {
                        	editIncidencia(selectedIds.get(0), mode);
                        } else {
                        	Toast.makeText(context, R.string.mensaje_seleccion_edit, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                        
                    case R.id.action_cancel:
                    	cancelSelected(mode);                  	
                    	
                        return true;
                        
                    default:
                    	// Ending the mode also empties selectedIds through onDestroyActionMode.
                    	mode.finish();
                        return true;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Selected items are deselected when the CAB is removed
            	selectedIds.clear();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Track the ids of the selected items
            	Log.i(TAG, "onItemCheckedStateChanged:" + checked + " - ActionMode: " + mode.toString() + " - ID: " + id);
            	// Ids are kept as strings because the DAO methods take string ids; remove matches
            	// by equals and drops one occurrence.
            	if (checked) {
            		selectedIds.add(String.valueOf(id));
            	} else {
            		selectedIds.remove(String.valueOf(id));
            	}
            }
        });
	}

	/**
	 * Opens the stored file in an external viewer, with a MIME type derived from the file name. A
	 * null path or a missing file does nothing.
	 */
	private void openFile(Uri pathUri) {
		if (pathUri != null) {
			File file = new File(pathUri.getPath());
			if (file.exists()) {
				String filename = pathUri.getLastPathSegment();
				Log.i(TAG, pathUri.toString());
				String mime = ActualizarDB.getMime(filename);
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), mime);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Copies one record into the "incidencia" preferences and opens FotosEnvioActivity to edit and
	 * resend it, passing its estado. Runs only when no upload is in progress, and the action mode
	 * ends in every case.
	 */
	private void editIncidencia(String id, ActionMode mode) {
		Boolean relevamientoCompleto = false;
		if (incidenciaPrefs.getBoolean("fl_terminado", true)) {
			Cursor info = dao.getIncidenciaById(id);
			int nom = info.getColumnIndex("tx_nombre_archivo");
			int lat = info.getColumnIndex("nu_latitud");
			int lon = info.getColumnIndex("nu_longitud"); 
			int azi = info.getColumnIndex("nu_azimuth");
			int inc = info.getColumnIndex("nu_inclinacion");
			int pre = info.getColumnIndex("nu_precision");
			int com = info.getColumnIndex("tx_comentario");
			int est = info.getColumnIndex("tx_estado");
			int cdi = info.getColumnIndex("cd_incidencia");
			int pat = info.getColumnIndex("tx_path_completo");
			int ido = info.getColumnIndex("cd_id_ot");
			int arb = info.getColumnIndex("cd_arbol");
			int ele = info.getColumnIndex("cd_elemento");
			int rot = info.getColumnIndex("nu_rotacion");
			int ori = info.getColumnIndex("cd_orientacion");
			if(info.moveToFirst()){
				// Numeric columns are read as strings and parsed, so a null or non-numeric value
				// throws. cd_ani is stored empty.
				saveIncidencia(info.getString(com),
						Double.parseDouble(info.getString(lat)),
						Double.parseDouble(info.getString(lon)),
						Double.parseDouble(info.getString(azi)), 
						Double.parseDouble(info.getString(inc)),
						Double.parseDouble(info.getString(pre)), 
						info.getString(pat),
						info.getString(nom),
						info.getString(ido),
						"",
						info.getInt(cdi),
						info.getString(arb),
						info.getString(ele), 
						info.getString(rot), 
						info.getString(ori));
			}
			if (relevamientoCompleto) {
				Intent i = new Intent(context, RelevamientoActivity.class);
	            Bundle args = new Bundle();
	            args.putString("cd_actuacion", "");
	            i.putExtras(args);
	            startActivity(i);
			} else {
				Intent i = new Intent(context, FotosEnvioActivity.class);
				i.putExtra("fromlist", true);
				i.putExtra("origen", "incidencia");
				// NEW_TASK with CLEAR_TASK starts the send screen in a fresh task, so this list is
				// no longer in the back stack.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// An estado of "ERROR" adds the error flag; the raw estado is passed in every
				// case.
				if (info.getString(est).contentEquals("ERROR")) {
					i.putExtra("error", true);
				}
				i.putExtra("estado", info.getString(est));
				info.close();
				context.startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		} else {
			Toast.makeText(context, "Espere que termine la anterior subida, o cancelela para proseguir (toque largo)", Toast.LENGTH_SHORT).show();
		}
		mode.finish();
	}

	/**
	 * Asks for confirmation, then deletes each checked record's image file and database row.
	 * Clearing the "incidencia" preferences first also returns fl_terminado to its default of
	 * true.
	 */
	private void deleteSelected(ActionMode mode) {
		// The message is pluralised from the selection size: 1 gives "elemento seleccionado?" and
		// 3 gives "elementos seleccionados?".
		new AlertDialog.Builder(this)
	  	.setTitle(R.string.title_dialogo_borrar_elementos)
	  	.setMessage("\u00bfEsta seguro de querer borrar " + selectedIds.size() + " elemento" + (selectedIds.size() > 1?"s":"") + " seleccionado" + (selectedIds.size() > 1?"s?":"?"))
	  	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	  	@Override
	  	public void onClick(DialogInterface dialog, int which) {
	  		SharedPreferences.Editor incidenciaEditor = getSharedPreferences("incidencia", Context.MODE_PRIVATE).edit();
	  		incidenciaEditor.clear();
	        incidenciaEditor.apply();
	        
	        if (inicioPrefs == null) {
				inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
			}
	        
	        SharedPreferences.Editor inicioEditor = inicioPrefs.edit();
			inicioEditor.putBoolean("refresh", false);
			inicioEditor.apply();
			
			// Image files are looked up by name under Mobbi/Imagenes on external storage.
			File sdCard = Environment.getExternalStorageDirectory();
			int i = 0;
			for (String id : selectedIds) {
				i++;
				// The file name is read before the row is deleted, because the row is where it
				// comes from.
				String filename = dao.getNombreArchivoById(id);
	  			boolean deleted = new File(sdCard.getAbsolutePath() + "/Mobbi/Imagenes/" + filename).delete();
	  			
	  			Log.i(TAG, "se borró el archivo " + filename +  "? ="+ deleted);
	  			
	  			boolean deletedData = dao.deleteIncidenciaById(id) > 0;
	  			Log.i(TAG, "Resultado de Borrando: " + deletedData);
				// The list is requeried after each id, so rows drop out one at a time.
				actualizarLista(context);
			}
			// i counts every selected id, whether or not its file or row was actually deleted.
			Toast.makeText(FotosListActivity.this, "Se borraron "+ i +" elementos", Toast.LENGTH_SHORT).show();
			setRefresh(false);
			mode.finish();
	  	}})
	  	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

	  	@Override
	  	public void onClick(DialogInterface dialog, int which) {
	  		mode.finish();
	  	}
	  	 
	  	})
	  	.setIcon(android.R.drawable.ic_menu_delete)
	  	.show();
	}
	
	/**
	 * After confirmation, sets the checked records back to PENDIENTE and marks the upload as
	 * finished, so the camera, edit and upload actions can run again.
	 */
	private void cancelSelected(ActionMode mode) {
		new AlertDialog.Builder(this)
	  	.setTitle(R.string.title_dialogo_cancel_elementos)
	  	.setMessage("\u00bfEsta seguro de querer cambiar el estado a Pendiente de " + selectedIds.size() + " elemento" + (selectedIds.size() > 1?"s":"") + " seleccionado" + (selectedIds.size() > 1?"s?":"?"))
	  	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	  	@Override
	  	public void onClick(DialogInterface dialog, int which) {
	  		SharedPreferences.Editor incidenciaEditor = getSharedPreferences("incidencia", Context.MODE_PRIVATE).edit();
	        
	  		if (inicioPrefs == null) {
				inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
			}
	  		
	        SharedPreferences.Editor inicioEditor = inicioPrefs.edit();
			inicioEditor.putBoolean("refresh", false);
			
	  		// An editor applies clear before its own puts, so fl_terminado = true is the only key
	  		// left in the file.
	  		incidenciaEditor.clear();
	  		incidenciaEditor.putBoolean("fl_terminado", true);
	  		
	  		inicioEditor.apply();
	  		incidenciaEditor.apply();
			
			int i = 0;
			for (String id : selectedIds) {
				i++;
	  			dao.uEstadoIncidenciaById("PENDIENTE", id);
				actualizarLista(context);
			}
			
			Toast.makeText(FotosListActivity.this, "Se cancelaron "+ i +" elementos", Toast.LENGTH_SHORT).show();
			setRefresh(false);
			mode.finish();
	  	}})
	  	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

	  	@Override
	  	public void onClick(DialogInterface dialog, int which) {
	  		mode.finish();
	  	}
	  	 
	  	})
	  	.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
	  	.show();
	}

	/**
	 * Custom binding for the thumbnail and the status text. Returning false for any other view
	 * leaves it to the adapter's default text binding.
	 */
	public SimpleCursorAdapter.ViewBinder getBinder(){
        return new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View v, Cursor c, int columnIndex) {
            	if (inicioPrefs == null) {
        			inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        		}
            	boolean result = false;
            	int colIdx = c.getColumnIndex("tx_path_completo");
            	int estIdx = c.getColumnIndex("tx_estado");
            	
                if (v.getId() == R.id.imgFoto){
                	String originalImagePath = c.getString(colIdx);
                	BitmapFactory.Options options = new BitmapFactory.Options();
            		// This first pass reads only the image size; no pixels are allocated and the
            		// result is null.
            		options.inJustDecodeBounds = true;
            		Bitmap sourceBmp = BitmapFactory.decodeFile(originalImagePath, options);
            		int srcWidth = options.outWidth;
            		int srcHeight = options.outHeight;
            		// Example: a 1600x1200 photo gives min(20, 20) = 20 and decodes at 80x60. An
            		// image smaller than 80x60, or an unreadable path (size -1), gives 0, which
            		// the decoder treats as 1.
            		int inSampleSize = Math.min(srcWidth/80, srcHeight/60);
            		
            		options.inJustDecodeBounds = false;
            		options.inSampleSize = inSampleSize;
                	options.inPurgeable = true;
                	sourceBmp = BitmapFactory.decodeFile(originalImagePath, options);
            		String rot = "1";
                	
        		    try {
        		        ExifInterface exif = new ExifInterface(originalImagePath);
        		        // The orientation stays 1 (normal) when the tag is missing or the file
        		        // cannot be read.
        		        rot = String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));
        		    } catch (IOException e) {
        		        rot = "1";
        		        e.printStackTrace();
        		    }
        		    Log.i(TAG, "Exif Orientation: " + rot);
        		    Matrix m = new Matrix();
        		    // Cases fall through: the summed rotations give 180 for 3, 90 for 6 and 270 for 8
        		    switch (Integer.parseInt(rot)) {
	        		    case 3:
	        		        m.postRotate(90);
	        		    case 6:
	        		        m.postRotate(180);
	        		    case 8:
	        		        m.postRotate(270);
	        		        break;
	        		    default:
	        		        break;
        	    	}
        			m.postRotate(0);
        			
        			if (sourceBmp != null) {
            		    // Applies the rotation while copying the bitmap, with filtering. A failed
            		    // decode shows the placeholder image instead.
            		    Bitmap rotBitmap = Bitmap.createBitmap(sourceBmp, 0, 0, sourceBmp.getWidth(), sourceBmp.getHeight(), m, true);
            			((ImageView)v).setImageBitmap(rotBitmap);
        			} else {
        				((ImageView)v).setImageResource(R.drawable.ic_no_image);
        			}

                    result = true;                	
                	
        		} else if (v.getId() == R.id.txtEstado) {
        			// ENVIANDO and REENVIANDO share one color, ERROR is red, and ENVIADO in either
        			// casing is green.
        			if (c.getString(estIdx).contentEquals("ENVIANDO") || c.getString(estIdx).contentEquals("REENVIANDO")) {
        				((TextView)v).setTextColor(context.getResources().getColor(R.color.perms_costs_money));
        			} else if (c.getString(estIdx).contentEquals("ERROR")) {
        				((TextView)v).setTextColor(context.getResources().getColor(R.color.holo_red_dark));
        			} else if (c.getString(estIdx).contentEquals("ENVIADO") || c.getString(estIdx).contentEquals("Enviado")) {
        				((TextView)v).setTextColor(context.getResources().getColor(R.color.holo_green_dark));
        			} else {
        				// Any other state uses the theme text color, chosen from tx_tema like the
        				// layout.
        				if (inicioPrefs.getString("tx_tema", "white").contentEquals("white")) {
        					((TextView)v).setTextColor(context.getResources().getColor(R.color.corp_background));
                        } else {
                        	((TextView)v).setTextColor(context.getResources().getColor(R.color.white));
                        }
                    }
        			((TextView)v).setText(c.getString(estIdx));
        			result = true;
        		}
				return result;
            }
        };
    }
	
	/**
	 * Starts the background upload of PENDIENTE records, either all of them or those of the
	 * current actuacion. It runs only on a connection that is online and not slow.
	 */
	private void uploadImages() {
		EstadoConexion con = new EstadoConexion(context);
		SharedPreferences.Editor incidenciaEditor = incidenciaPrefs.edit();
		
		if(con.isInternet()){
			if(!con.isInternetLenta()) {
				incidenciaEditor.putInt("cd_incidencia", 0); //aun no hay ninguna incidencia enviada OK
				// Marks the upload as running before it starts, which blocks the camera and edit
				// actions and keeps the spinner after a menu rebuild.
				incidenciaEditor.putBoolean("fl_terminado",false);
				incidenciaEditor.apply();
				
				setRefresh(true);
				
				// The extra "Relevamiento" argument and the actuacion code restrict the upload to
				// that actuacion.
				if (actuacion == null) {
					new TasaWap(context, "InfoPic").execute("PENDIENTE");
				} else {
					new TasaWap(context, "InfoPic", "Relevamiento").execute("PENDIENTE", actuacion);
				}
			} else {
				Toast.makeText(context,"Para subir imágenes debe estar conectado a una red de mayor ancho de banda", Toast.LENGTH_SHORT).show();
			}
        }else{
        	Toast.makeText(context, "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Replaces the whole "incidencia" preference file with one record's fields. Key names differ
	 * from the column names (num_ for nu_, elemento for cd_elemento), so readers must use these
	 * keys.
	 */
	private void saveIncidencia(String comentario, double latitud, double longitud, 
			double azimuth, double inclinacion, double precision, String pathCompleto, String nombreArchivo, 
			String idOt, String ani,int incidenciaId, String arbolId,String elementoId, 
			String rotacionId, String orientacionId){
		
		Log.i(TAG, "Rotación: " + rotacionId);
		
		SharedPreferences.Editor incidenciaEditor = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE).edit();
		
		// Clearing drops keys left from the previous record, including fl_terminado, which then
		// reads as its default.
		incidenciaEditor.clear();
		incidenciaEditor.putString("tx_nombre_archivo", nombreArchivo);
		incidenciaEditor.putString("num_latitud", String.valueOf( latitud ));
		incidenciaEditor.putString("num_longitud", String.valueOf( longitud ));
		incidenciaEditor.putString("num_azimuth", String.valueOf( azimuth ));
		incidenciaEditor.putString("num_precision", String.valueOf( precision ));
		incidenciaEditor.putString("num_inclinacion", String.valueOf( inclinacion ));
		incidenciaEditor.putString("cd_id_ot", idOt);
		incidenciaEditor.putString("cd_ani", ani);
		incidenciaEditor.putString("tx_comentario", comentario);
		incidenciaEditor.putInt("cd_incidencia", incidenciaId);
		incidenciaEditor.putString("tx_nombre_archivo", nombreArchivo);
		incidenciaEditor.putString("tx_path_completo", pathCompleto);
		incidenciaEditor.putString("cd_arbol", arbolId);	
		incidenciaEditor.putString("elemento", elementoId);	
		incidenciaEditor.putString("num_rotacion", rotacionId);
		incidenciaEditor.putString("cd_orientacion", orientacionId);
		
		// commit writes synchronously, so the values are stored before editIncidencia starts the
		// send screen.
		incidenciaEditor.commit();
	}

}
