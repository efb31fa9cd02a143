/*
 * Shows the documents stored in a SQLite database in a list, and either opens a document's file in
 * an outside viewer or downloads it from the server. A tap on a row turns the row id into a
 * document name and looks for that name in Mobbi/Documentos on external storage. If the file
 * exists, it starts ACTION_VIEW with the MIME type from getMime and marks the document read; if
 * not, it starts a TasaWap download. The database, cursor, adapter and list are static so the
 * static actualizarLista can redraw the list. A "finish" flag in the "Documentos" preferences
 * turns false when a download starts, and while it is false a tap won't start another download.
 */
package com.lordalin.mobbi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DocumentosActivity extends Activity {
	
	/**
	 * Holds the "Inicio" preferences, where the theme name is read.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * onPause, onStop and onDestroy close this connection; onResume and actualizarLista open a new
	 * one when isDbOpen reports false.
	 */
	public static DaoSqliteSt datasource;
	String usuario,contrasena,dominio;
	public final static String STOREDDOC="/android/docs/revisador";
	/**
	 * The folder where downloaded documents are looked up by name; it is set in onCreate.
	 */
	File carpetaDocumentos;
	/**
	 * onPause, onStop and onDestroy close whatever cursor this field holds at the time.
	 */
	public static Cursor cursor;	
	public static ListView listView;
	/**
	 * Stays null until setupList runs, and that happens only when the first query returned at
	 * least one row; actualizarLista then does nothing.
	 */
	public static SimpleCursorAdapter dataAdapter;	
	Intent intent;
	Context contexto;
	
	EstadoConexion estadoConexion;
    private Tracker tracker;
	    
	/**
	 * The extension is what follows the last dot, and only for names longer than five characters,
	 * so "informe.pdf" gives "pdf", "informe.docx" gives "docx" and "a.pdf" gives "". The result is
	 * null when the extension has no known MIME type, and the caller checks for that.
	 */
	public static String getMime(String responseFileName) {
		
		String extension = "";
		if (responseFileName.length() > 5)
			extension = responseFileName.substring(
					responseFileName.lastIndexOf('.') + 1);
		
		Log.i("ListDoActivity.getMime",extension.toLowerCase(Locale.getDefault()));
		// Lower-casing makes "INFORME.PDF" look up "pdf", the same as "informe.pdf".
		return (MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.getDefault())));
	}
	

	/**
	 * Reopens the database if a lifecycle method closed it, then queries again and gives the new
	 * cursor to the shared adapter, so rows and read states redraw.
	 */
	public static void actualizarLista(Context contexto) {
		
		if(!datasource.isDbOpen()){
        	datasource=new DaoSqliteSt(contexto);
			datasource.openw();		
		}
		
		// The list is only set up when there were documents
		if(dataAdapter==null){
			return;
		}
		
		Cursor ct=datasource.getDocumentos();
		
        // changeCursor also closes the cursor the adapter held before, so old result sets are
        // released here.
        dataAdapter.changeCursor(ct);
        dataAdapter.notifyDataSetChanged();
        listView.refreshDrawableState();        
	}

	
	/**
	 * Starts the "bajarDocumento" task for the named document only when EstadoConexion reports
	 * internet; otherwise a toast is the only result.
	 */
	public static void refresh(String nombreDocumento, Context contexto) {
		
		EstadoConexion estadoConexion = new EstadoConexion(contexto);
		if (estadoConexion.isInternet()) {
			TasaWap taskTimer = new TasaWap(contexto, "bajarDocumento");
			taskTimer.execute(nombreDocumento);
		} else {
			Toast.makeText(contexto, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
		}

	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();           
		
		prefs=getSharedPreferences("Inicio", MODE_PRIVATE);
        // With no saved theme the value is "white", so the white layout is the default.
        String tema=prefs.getString("tx_tema", "white");
        if(tema.contentEquals("white")){
        	setContentView(R.layout.activity_list_doc_white);
        }else{
        	setContentView(R.layout.activity_list_doc);
        }
        		
		estadoConexion=new EstadoConexion(this);		
		contexto=this;
		
		datasource=new DaoSqliteSt(this);
		datasource.openw();
		
		// Whether this first result has a row decides, further down, whether the list is built at
		// all.
		cursor=datasource.getDocumentos();
		
		SharedPreferences settings=getSharedPreferences("Login", MODE_PRIVATE);
    	usuario=settings.getString("usuario", "");
		contrasena=settings.getString("contrasena", "");
		dominio=settings.getString("domain", "TASA");
		
		File file= Environment.getExternalStorageDirectory();
		carpetaDocumentos=new File(file.getAbsolutePath()+"/Mobbi/Documentos/");	    
		
		//almacenamos el SharedPreferences
		settings=getSharedPreferences("Documentos", MODE_PRIVATE);
		
		prefsEditor=settings.edit();
		
		// Resets the download flag each time the activity is created, so a flag left false by an
		// earlier download does not block taps here.
		prefsEditor.putBoolean("finish", true);
		
		prefsEditor.commit();
		
		intent=this.getIntent();
        		
		// moveToFirst is false for an empty result, so with no documents the adapter stays null
		// and only a toast appears.
		if(cursor.moveToFirst()){
			setupList();
		}else{
			Toast.makeText(getApplicationContext(), "No tiene documentos", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause and onStop have already closed the cursor and the database by this point; this
		// closes them once more.
		cursor.close();
		datasource.close();
	}

	
	@Override
    public void onStop() {
        super.onStop();
        cursor.close();
        datasource.close();
    }
    
	
	/**
	 * Closes the cursor and the database each time the activity leaves the foreground; onResume
	 * opens them again.
	 */
	@Override
    public void onPause() {
        super.onPause();
        cursor.close();
		datasource.close();
    }
    

	@Override
	public void onResume() {
		super.onResume();

		// [START screen_view_hit]
        tracker.setScreenName("DocumentosActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
		
		if(datasource!=null){
			if(!datasource.isDbOpen()){
				datasource=new DaoSqliteSt(this);
				datasource.openw();
			}
		}
		
		// The new cursor goes into the static field so the next onPause closes it; actualizarLista
		// runs its own query for the adapter.
		cursor=datasource.getDocumentos();
		actualizarLista(getApplicationContext());
	}

			
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.list_twits, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			Intent intent;
			// Only action_volver has an action, and the method returns true for every item;
			// CLEAR_TOP brings back a MainActivity that is already on the stack instead of
			// stacking a new one.
			switch (item.getItemId()) {
			case R.id.action_volver:
				intent=new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;			
			}
			return true;
		}
		
	
		
	@SuppressLint("SimpleDateFormat")
	private void setupList() {
			
		// The four columns pair up by position with the four view ids; fl_local goes to txtLeido,
		// but the view binder replaces that text with the read state.
		String[] from = new String[] {"tx_nombre","ts_modificado","ts_leido","fl_local"};
		int[] to = new int[] { R.id.txtNombreImg,R.id.txtEstado,R.id.txtDiagnostico,R.id.txtLeido};
		
		
        String tema=prefs.getString("tx_tema", "white");
        if(tema.contentEquals("white")){
        }
				
		
		// create the adapter usando el cursor apuntando a los datos deseados
		 dataAdapter = new SimpleCursorAdapter(this, R.layout.list_documentos,cursor, from, to,0);
		
		 dataAdapter.setViewBinder(createViewBinder());
		//Asigna al listView el adaptador , contiene todos los elementos de la fuente de datos
		listView = (ListView) findViewById(R.id.listView1);
		// Asignas tu ListView   a la lista de tu dataAdapter  // set the adapter for the list view
		listView.setAdapter(dataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> listView1, View view,int position, long id) {			
				// The time of the tap, such as "05/03/2021 14:30", is stored as the time the
				// document was read.
				String fecha=new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault()).format(new Date());
				
				SharedPreferences settings=getSharedPreferences("Documentos", MODE_PRIVATE);
				
				// id is the row id that SimpleCursorAdapter takes from the cursor's _id column,
				// and it is cast to int to look up the file name.
				String nombreDocumento=datasource.getDocbyId((int) id);
				String nombreArchivo=carpetaDocumentos.getAbsolutePath()+"/"+nombreDocumento;
				
				File fichero = new File (nombreArchivo);
		        if (fichero.exists()){
		        	String mime = getMime(nombreDocumento);
					if (mime != null) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
	
						intent.setDataAndType(Uri.fromFile(fichero), mime);
						startActivity(intent);
						// Marks the document read only after the viewer starts, then redraws so
						// the row shows "Leído".
						datasource.uDocLeido(fecha,String.valueOf(id));						
						
						actualizarLista(DocumentosActivity.this);
					} else {
						Toast.makeText(getApplicationContext(), "No se puede abrir el archivo, intente bajandolo nuevamente (mantenga presionado)",Toast.LENGTH_LONG).show();
					}
				}else{
					// A missing key counts as true, so the first download is allowed.
					if(settings.getBoolean("finish", true)){
						
						SharedPreferences.Editor editor=settings.edit();				
						// Stores the name and id of the pending document in the "Documentos"
						// preferences, then starts the download.
						editor.putString("nombre_documento", nombreDocumento);
						editor.putLong("id_documento", id);
						editor.putBoolean("finish", false);
						editor.commit();
						refresh(nombreDocumento,contexto);
						Toast.makeText(getApplicationContext(), "Bajando documento desde el servidor, espere...",Toast.LENGTH_SHORT).show();						
					}else{
						Toast.makeText(getApplicationContext(), "Espere a que termine la anterior descarga",Toast.LENGTH_SHORT).show();
					}
				}					
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
				showReloadDialog(id);
				// Returning true consumes the event, so no normal click is delivered after the
				// dialog opens.
				return true;
			}
			
		});
	}
	
	
	/**
	 * Binds only the txtLeido view itself; returning false for every other view lets the adapter
	 * bind it the usual way.
	 */
	private SimpleCursorAdapter.ViewBinder createViewBinder() {		
		return new SimpleCursorAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				
				// columnIndex is overwritten with the ts_leido index whatever column is being
				// bound, so txtLeido, which is mapped to fl_local, shows the read state.
				columnIndex=cursor.getColumnIndex("ts_leido");
				
				if (view.getId() == R.id.txtLeido) {
					
					// An empty ts_leido means unread: "" shows "No Leído" in green, and any
					// timestamp shows "Leído" in orange.
					if (cursor.getString(columnIndex).contentEquals("")) {
						((TextView) view).setText("No Leído");
						((TextView) view).setTextColor(getResources().getColor(R.color.holo_green_dark));
					} else {
						((TextView) view).setText("Leído");	
						((TextView) view).setTextColor(getResources().getColor(R.color.holo_orange_dark));
					}
					
					return true;
				}
				return false;
			}
		};
	}
	
	
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	/**
	 * Asks before downloading again; the positive button stores the same preferences as the tap
	 * handler and starts refresh without checking the "finish" flag or whether the file exists.
	 */
	void showReloadDialog(final long id){
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage("Desea bajar nuevamente el documento?")
		         .setTitle("Recargar Documento")
		         .setCancelable(false)
		         .setNegativeButton("Cancelar",
		              new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                     dialog.cancel();
		                }
		              })
		         .setPositiveButton("Bajar",
		              new DialogInterface.OnClickListener() {
		                  public void onClick(DialogInterface dialog, int which) {
		      				String nombreDocumento=datasource.getDocbyId((int) id);							
		      				SharedPreferences settings=getSharedPreferences("Documentos", MODE_PRIVATE);
		      				SharedPreferences.Editor editor=settings.edit();				
		      				editor.putString("nombre_documento", nombreDocumento);
		      				editor.putLong("id_documento", id);
		      				editor.putBoolean("finish", false);
		      				editor.commit();	
		      				refresh(nombreDocumento,contexto);		
		                   
		                   }
		              }
		         );
		  AlertDialog alert = builder.create();
		            alert.show();
	}

}
