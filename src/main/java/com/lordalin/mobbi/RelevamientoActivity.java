/*
 * Runs a survey screen for one actuación code, where each element (instalacion, caja, poste,
 * bajadas, armario) gets a state picked in a spinner and an optional photo. onCreate builds the
 * spinners, then reads the saved rows for the code from DaoSqliteSt to restore each spinner, load
 * thumbnails and lock anything already sent. Each spinner change is written back through
 * CustomOnItemSelectedListener. Tapping a thumbnail starts CamaraActivity, or opens a dialog to
 * delete and retake the existing photo. The action bar item either lists the photos to send or,
 * when there are none, asks before sending the report without them.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.common.GPSTracker;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RelevamientoActivity extends Activity {

	/**
	 * Intent extra key that carries the actuación code; the other constants are element names
	 * matched against the tx_elemento column and passed to uEstadoRed as the element to update.
	 */
	public static final String ACTUACION = "cd_actuacion"; 
	public static final String INSTALACION = "instalacion_interna";
	public static final String CAJA = "caja";
	public static final String POSTE = "poste";
	public static final String BAJADAS1 = "bajadas_cambiar";
	public static final String BAJADAS2 = "bajadas_otros";
	public static final String ARMARIO1 = "armario_modulos";
	public static final String ARMARIO2 = "armario_cruzadas";
	public static final String ARMARIO3 = "armario_armario";
	
	/**
	 * Static so the static setRefresh can reach it from outside this instance, as
	 * confirmSendWithoutPhotos does; it holds the item from the most recently created options
	 * menu.
	 */
	private static MenuItem pendientesItem;
	
	Context context;
	private Tracker tracker;
	
	Spinner spinnerInterna, spinnerCaja, spinnerPoste, spinnerBajada1, spinnerBajada2, spinnerArmario1, spinnerArmario2, spinnerArmario3;
	ImageView imageInterna, imageCaja, imagePoste, imageBajadas, imageArmario;
	String cdActuacion;
	int spinnerInternaId;
	DaoSqliteSt dao;
	SharedPreferences preferences;
	
	/**
	 * Photo-loaded flags are set while restoring saved rows; for bajadas and armario they make the
	 * first row with a file win.
	 */
	Boolean photoBajadasLoaded = false;
	Boolean photoArmarioLoaded = false;
	Boolean photoInstalacionLoaded = false;
	Boolean photoCajaLoaded = false;
	Boolean photoPosteLoaded = false;
	/**
	 * Sent flags lock a photo once any of its rows is marked sent; bajadasSent is shared by both
	 * bajadas spinners and armarioSent by all three armario spinners.
	 */
	Boolean bajadasSent = false;
	Boolean armarioSent = false;
	Boolean instalacionSent = false;
	Boolean cajaSent = false;
	Boolean posteSent = false;
	/**
	 * File names relative to the Mobbi/Imagenes folder on external storage; an empty string means
	 * no photo yet, which decides between opening the camera and showing the photo dialog.
	 */
	String instalacionFile ="";
	String cajaFile ="";
	String posteFile = "";
	String bajadasFile = "";
	String armarioFile = "";

	/**
	 * Swaps the pending item's action view for the indeterminate progress layout while refreshing
	 * and clears it otherwise; does nothing until onCreateOptionsMenu has stored the item.
	 */
	public static void setRefresh(boolean refreshing) {
		Log.i("DeclaracionActivity", "SetRefresh: " + refreshing);
		if (pendientesItem != null) {
			if (refreshing)
				pendientesItem
						.setActionView(R.layout.actionbar_indeterminate_progress);
			else
				pendientesItem.setActionView(null);
		}
	}

	/**
	 * Builds the UI, opens the DAO, wires each spinner to its element name and then restores saved
	 * state for cdActuacion; the photo click listeners are attached last, after the restore loop.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ((MainApp) getApplication()).getDefaultTracker();
		int layoutId = 0,itemId = 0;
		SharedPreferences prefs = getSharedPreferences("Inicio", MODE_PRIVATE);
		// The theme preference picks both the screen layout and the spinner row layout; any value
		// other than "white" gets the non-white pair.
		String theme = prefs.getString("tx_tema","white");
		if (theme.contentEquals("white")) {
			layoutId = R.layout.activity_declaracion_white;
			itemId = R.layout.spinner_item_white;
		} else {
			layoutId = R.layout.activity_declaracion;
			itemId = R.layout.spinner_item;
		}

		setContentView(layoutId);
		setupActionBar();
		
		Bundle extras = getIntent().getExtras();
		// With no extras cdActuacion stays null and is passed as such to the DAO query below and
		// to every later database call.
		if(extras !=null)
		{
			cdActuacion =extras.getString(ACTUACION);
		}
		
		context = this;
		
		this.dao = new DaoSqliteSt(this);
		// Opened for writing because the spinner listeners update rows; onPause closes it and
		// onResume reopens it.
		dao.openw();
		
		preferences = this.getSharedPreferences("Inicio", MODE_PRIVATE);
		
		spinnerInterna = (Spinner) findViewById(R.id.spnInterna);
		spinnerCaja = (Spinner) findViewById(R.id.spnCaja);
		spinnerPoste = (Spinner) findViewById(R.id.spnPoste);
		spinnerBajada1 = (Spinner) findViewById(R.id.spnBajada1);
		spinnerBajada2 = (Spinner) findViewById(R.id.spnBajada2);
		spinnerArmario1 = (Spinner) findViewById(R.id.spnArmario1);
		spinnerArmario2 = (Spinner) findViewById(R.id.spnArmario2);
		spinnerArmario3 = (Spinner) findViewById(R.id.spnArmario3);
		imageInterna = (ImageView) findViewById(R.id.ivCameraInterna);
		imageCaja = (ImageView) findViewById(R.id.ivCameraCaja);
		imagePoste = (ImageView) findViewById(R.id.ivPoste);
		imageBajadas = (ImageView) findViewById(R.id.ivCameraBajadas);
		imageArmario = (ImageView) findViewById(R.id.ivCameraArmario);
		
		//Spinner INSTALACION INTERNA
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
				R.array.instalacion_interna, itemId);

		adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerInterna.setAdapter(adapter1);
		// Each listener carries its element constant, so a selection updates the matching row via
		// uEstadoRed.
		spinnerInterna.setOnItemSelectedListener(new CustomOnItemSelectedListener(INSTALACION));
		spinnerInternaId = spinnerInterna.getId();
		
		//Spinner CAJA
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
				R.array.caja, itemId);
		adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerCaja.setAdapter(adapter2);
		spinnerCaja.setOnItemSelectedListener(new CustomOnItemSelectedListener(CAJA));
		
		//Spinner POSTE
		ArrayAdapter<CharSequence> adapter2a = ArrayAdapter.createFromResource(this,
				R.array.poste, itemId);
		adapter2a.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerPoste.setAdapter(adapter2a);
		spinnerPoste.setOnItemSelectedListener(new CustomOnItemSelectedListener(POSTE));
		
		//Spinner BAJADAS1
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this,
				R.array.bajadas1, itemId);
		adapter3.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerBajada1.setAdapter(adapter3);
		spinnerBajada1.setOnItemSelectedListener(new CustomOnItemSelectedListener(BAJADAS1));

		//Spinner BAJADAS2
		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this,
				R.array.bajadas2, itemId);
		adapter4.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerBajada2.setAdapter(adapter4);
		spinnerBajada2.setOnItemSelectedListener(new CustomOnItemSelectedListener(BAJADAS2));
		
		//Spinner ARMARIO1
		ArrayAdapter<CharSequence> adapter9 = ArrayAdapter.createFromResource(this,
				R.array.armario1, itemId);
		adapter9.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerArmario1.setAdapter(adapter9);
		spinnerArmario1.setOnItemSelectedListener(new CustomOnItemSelectedListener(ARMARIO1));

		//Spinner ARMARIO2
		ArrayAdapter<CharSequence> adapter10 = ArrayAdapter.createFromResource(this,
				R.array.armario2, itemId);
		adapter10.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerArmario2.setAdapter(adapter10);
		spinnerArmario2.setOnItemSelectedListener(new CustomOnItemSelectedListener(ARMARIO2));
		
		//Spinner ARMARIO3
		ArrayAdapter<CharSequence> adapter11 = ArrayAdapter.createFromResource(this,
				R.array.armario3, itemId);
		adapter11.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerArmario3.setAdapter(adapter11);
		spinnerArmario3.setOnItemSelectedListener(new CustomOnItemSelectedListener(ARMARIO3));
		
		// Each row of the cursor is one element of this actuación; a row can set a thumbnail,
		// restore a spinner position and lock a spinner, all in the same pass.
		Cursor cursor = dao.getDeclaracionByAct(cdActuacion);
		if (cursor.moveToFirst())
		{
			int columnElemento = cursor.getColumnIndex("tx_elemento");
			int columnEstado = cursor.getColumnIndex("tx_estado");
			int columnFile = cursor.getColumnIndex("tx_nombre_archivo");
			int columnSent = cursor.getColumnIndex("fl_enviado");
			do {
				Log.i("DeclaracionActivity","Elemento: "+cursor.getString(columnElemento));

				//Cargo la foto 
				if (cursor.getString(columnElemento).contains("instalacion"))
				{		
					Log.i("DeclaracionActivity","File: "+cursor.getString(columnFile));
					// A file name is needed to show a thumbnail; for instalacion, caja and poste a
					// later row with a file overwrites an earlier one.
					if (!cursor.getString(columnFile).isEmpty())
					{
						instalacionFile = cursor.getString(columnFile);
						// In onCreate the views have not been laid out yet, so loadThumbnail sees
						// a width and height of 0 and keeps scaleFactor at 1.
						loadThumbnail(imageInterna,instalacionFile);
						photoInstalacionLoaded = true;
					}
				}
				else if (cursor.getString(columnElemento).contains("caja"))
				{		
					Log.i("DeclaracionActivity","File: "+cursor.getString(columnFile));
					if (!cursor.getString(columnFile).isEmpty())
					{
						cajaFile = cursor.getString(columnFile);
						loadThumbnail(imageCaja,cajaFile);
						photoCajaLoaded = true;
					}
				}
				else if (cursor.getString(columnElemento).contains("poste"))
				{		
					Log.i("DeclaracionActivity","File: "+cursor.getString(columnFile));
					if (!cursor.getString(columnFile).isEmpty())
					{
						posteFile = cursor.getString(columnFile);
						loadThumbnail(imagePoste,posteFile);
						photoPosteLoaded = true;
					}
				}
				else if (cursor.getString(columnElemento).contains("bajadas"))
				{					
					if (!cursor.getString(columnFile).isEmpty())
					{
						// Several bajadas rows can carry files; this guard keeps the first
						// non-empty one, unlike the single-row elements above.
						if (!photoBajadasLoaded) {
							bajadasFile = cursor.getString(columnFile);
							loadThumbnail(imageBajadas,bajadasFile);
							photoBajadasLoaded = true;
						}
					}
				}
				else if (cursor.getString(columnElemento).contains("armario"))
				{					
					if (!cursor.getString(columnFile).isEmpty())
					{
						if (!photoArmarioLoaded) {
							armarioFile = cursor.getString(columnFile);
							loadThumbnail(imageArmario,armarioFile);
							photoArmarioLoaded = true;
						}
					}
				}
				
				//Cargo el estado del elemento seleccionado
				if (cursor.getString(columnElemento).contentEquals(INSTALACION))
				{		
					String compareValue = cursor.getString(columnEstado);
					SpinnerAdapter spinnerAdapter = spinnerInterna.getAdapter();

					// Linear search for the saved state text among the spinner entries; if nothing
					// matches, the spinner keeps its default position.
					for (int i = 0; i < spinnerAdapter.getCount(); i++) {
						String item = spinnerAdapter.getItem(i).toString();
						if(item.contentEquals(compareValue)){
							spinnerInterna.setSelection(i);
							// Setting i to the count ends the loop after the first match, so
							// duplicate entries resolve to the lowest position.
							i = spinnerAdapter.getCount();
						}
					}
					
					// fl_enviado equal to 1 marks the element as sent; a null column counts as not
					// sent. The touchable children are disabled so the saved state can no longer
					// be picked.
					if (!cursor.isNull(columnSent) && cursor.getInt(columnSent)==1) {
						instalacionSent = true;
						List<View> views = spinnerInterna.getTouchables();
						for(View v : views)
							v.setEnabled(false);
					}					
				}
				else if (cursor.getString(columnElemento).contentEquals(CAJA))
				{		
					String compareValue = cursor.getString(columnEstado);
					SpinnerAdapter spinnerAdapter = spinnerCaja.getAdapter();

					for (int i = 0; i < spinnerAdapter.getCount(); i++) {
						String item = spinnerAdapter.getItem(i).toString();
						if(item.contentEquals(compareValue)){
							spinnerCaja.setSelection(i);
							i = spinnerAdapter.getCount();
						}
					}
					
					if (!cursor.isNull(columnSent) && cursor.getInt(columnSent)==1) {
						cajaSent = true;
						List<View> views = spinnerCaja.getTouchables();
						for(View v : views)
							v.setEnabled(false);
					}	
				}
				else if (cursor.getString(columnElemento).contentEquals(POSTE))
				{		
					String compareValue = cursor.getString(columnEstado);
					SpinnerAdapter spinnerAdapter = spinnerPoste.getAdapter();

					for (int i = 0; i < spinnerAdapter.getCount(); i++) {
						String item = spinnerAdapter.getItem(i).toString();
						if(item.contentEquals(compareValue)){
							spinnerPoste.setSelection(i);
							i = spinnerAdapter.getCount();
						}
					}
					
					if (!cursor.isNull(columnSent) && cursor.getInt(columnSent)==1) {
						posteSent = true;
						List<View> views = spinnerPoste.getTouchables();
						for(View v : views)
							v.setEnabled(false);
					}	
				}
				else if (cursor.getString(columnElemento).contentEquals(BAJADAS1))
				{		
					String compareValue = cursor.getString(columnEstado);
					SpinnerAdapter spinnerAdapter = spinnerBajada1.getAdapter();

					for (int i = 0; i < spinnerAdapter.getCount(); i++) {
						String item = spinnerAdapter.getItem(i).toString();
						if(item.contentEquals(compareValue)){
							spinnerBajada1.setSelection(i);
							i = spinnerAdapter.getCount();
						}
					}
					
					if (!cursor.isNull(columnSent) && cursor.getInt(columnSent)==1) {
						bajadasSent = true;
						List<View> views = spinnerBajada1.getTouchables();
						for(View v : views)
							v.setEnabled(false);
					}	
				}
				else if (cursor.getString(columnElemento).contentEquals(BAJADAS2))
				{		
					String compareValue = cursor.getString(columnEstado);
					SpinnerAdapter spinnerAdapter = spinnerBajada2.getAdapter();

					for (int i = 0; i < spinnerAdapter.getCount(); i++) {
						String item = spinnerAdapter.getItem(i).toString();
						if(item.contentEquals(compareValue)){
							spinnerBajada2.setSelection(i);
							i = spinnerAdapter.getCount();
						}
					}
					
					if (!cursor.isNull(columnSent) && cursor.getInt(columnSent)==1) {
						// Writes the same bajadasSent flag as BAJADAS1, so either row being sent
						// blocks the shared bajadas photo.
						bajadasSent = true;
						List<View> views = spinnerBajada2.getTouchables();
						for(View v : views)
							v.setEnabled(false);
					}	
				}
				else if (cursor.getString(columnElemento).contentEquals(ARMARIO1))
				{		
					String compareValue = cursor.getString(columnEstado);
					SpinnerAdapter spinnerAdapter = spinnerArmario1.getAdapter();

					for (int i = 0; i < spinnerAdapter.getCount(); i++) {
						String item = spinnerAdapter.getItem(i).toString();
						if(item.contentEquals(compareValue)){
							spinnerArmario1.setSelection(i);
							i = spinnerAdapter.getCount();
						}
					}
					
					if (!cursor.isNull(columnSent) && cursor.getInt(columnSent)==1) {
						armarioSent = true;
						List<View> views = spinnerArmario1.getTouchables();
						for(View v : views)
							v.setEnabled(false);
					}	
				}
				else if (cursor.getString(columnElemento).contentEquals(ARMARIO2))
				{		
					String compareValue = cursor.getString(columnEstado);
					SpinnerAdapter spinnerAdapter = spinnerArmario2.getAdapter();

					for (int i = 0; i < spinnerAdapter.getCount(); i++) {
						String item = spinnerAdapter.getItem(i).toString();
						if(item.contentEquals(compareValue)){
							spinnerArmario2.setSelection(i);
							i = spinnerAdapter.getCount();
						}
					}
					
					if (!cursor.isNull(columnSent) && cursor.getInt(columnSent)==1) {
						// ARMARIO1, ARMARIO2 and ARMARIO3 all set armarioSent, so one sent row
						// locks the armario photo.
						armarioSent = true;
						List<View> views = spinnerArmario2.getTouchables();
						for(View v : views)
							v.setEnabled(false);
					}	
				}
				else if (cursor.getString(columnElemento).contentEquals(ARMARIO3))
				{		
					String compareValue = cursor.getString(columnEstado);
					SpinnerAdapter spinnerAdapter = spinnerArmario3.getAdapter();

					for (int i = 0; i < spinnerAdapter.getCount(); i++) {
						String item = spinnerAdapter.getItem(i).toString();
						if(item.contentEquals(compareValue)){
							spinnerArmario3.setSelection(i);
							i = spinnerAdapter.getCount();
						}
					}
					
					if (!cursor.isNull(columnSent) && cursor.getInt(columnSent)==1) {
						armarioSent = true;
						List<View> views = spinnerArmario3.getTouchables();
						for(View v : views)
							v.setEnabled(false);
					}	
				}
								
			} while (cursor.moveToNext());
		}
		// Closed after every row has been read, including when moveToFirst finds no rows.
		cursor.close();

		
		//Abro Camara al seleccionar foto
		imageInterna.setOnClickListener(createPhotoClickListener("instalacion", String.valueOf(spinnerInterna.getSelectedItem())));
		
		imageCaja.setOnClickListener(createPhotoClickListener("caja", String.valueOf(spinnerCaja.getSelectedItem())));
		
		imagePoste.setOnClickListener(createPhotoClickListener("poste", String.valueOf(spinnerPoste.getSelectedItem())));
		
		imageBajadas.setOnClickListener(createPhotoClickListener("bajada", String.valueOf(spinnerBajada1.getSelectedItem()), String.valueOf(spinnerBajada2.getSelectedItem())));
		
		imageArmario.setOnClickListener(createPhotoClickListener("armario", String.valueOf(spinnerArmario1.getSelectedItem()), String.valueOf(spinnerArmario2.getSelectedItem()), String.valueOf(spinnerArmario3.getSelectedItem())));
		
	}
	
	/**
	 * args[0] names the element and picks the branch; a click on a sent element only shows a
	 * toast, a click with no saved file opens the camera once a state is chosen, and a click with
	 * a file opens showPhotoDialog.
	 */
	private View.OnClickListener createPhotoClickListener(final String... args) {
		View.OnClickListener openCamera = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (args[0].contentEquals("instalacion"))
				{
					if (!instalacionSent) {
						if (instalacionFile.isEmpty())
						{
							// "No verificado" counts as no state chosen, the same text the spinner
							// listener refuses to save.
							if (!spinnerInterna.getSelectedItem().toString().contentEquals("No verificado"))
							{
								openCamera(cdActuacion,args[0]);
							}
							else
								Toast.makeText(context, "Primero seleccione el estado de la instalacion interna", Toast.LENGTH_SHORT).show();
						}	
						else
							showPhotoDialog(instalacionFile,args);
					}
					else
						Toast.makeText(getApplicationContext(),"No se puede cambiar una imagen ya enviada", Toast.LENGTH_SHORT).show();	
				}
				else if (args[0].contentEquals("caja"))
				{	
					if (!cajaSent) {
					if (cajaFile.isEmpty())
					{
						if (!spinnerCaja.getSelectedItem().toString().contentEquals("No verificado"))
						{
							openCamera(cdActuacion,args[0]);
						}
						else
							Toast.makeText(context, "Primero seleccione el estado de la caja", Toast.LENGTH_SHORT).show();
					}	
					else
						showPhotoDialog(cajaFile,args);
					}
					else
						Toast.makeText(getApplicationContext(),"No se puede cambiar una imagen ya enviada", Toast.LENGTH_SHORT).show();
				}
				else if (args[0].contentEquals("poste"))
				{	
					if (!posteSent) {
					if (posteFile.isEmpty())
					{
						if (!spinnerPoste.getSelectedItem().toString().contentEquals("No verificado"))
						{
							openCamera(cdActuacion,args[0]);
						}
						else
							Toast.makeText(context, "Primero seleccione el estado del poste", Toast.LENGTH_SHORT).show();
					}	
					else
						showPhotoDialog(posteFile,args);
					}
					else
						Toast.makeText(getApplicationContext(),"No se puede cambiar una imagen ya enviada", Toast.LENGTH_SHORT).show();
				}
				else if (args[0].contentEquals("bajada"))
				{	
					if (!bajadasSent) {
					if (bajadasFile.isEmpty())
					{
						// Both bajadas spinners must have a state before a photo can be taken,
						// since they share one image.
						if (!spinnerBajada1.getSelectedItem().toString().contentEquals("No verificado") && !spinnerBajada2.getSelectedItem().toString().contentEquals("No verificado"))
						{
							openCamera(cdActuacion,args[0]);
						}
						else
							Toast.makeText(context, "Primero seleccione el estado de la bajada", Toast.LENGTH_SHORT).show();
					}	
					else
						showPhotoDialog(bajadasFile, args);
					}
					else
						Toast.makeText(getApplicationContext(),"No se puede cambiar una imagen ya enviada", Toast.LENGTH_SHORT).show();
				}
				else if (args[0].contentEquals("armario"))
				{	
					if (!armarioSent) {
					if (armarioFile.isEmpty())
					{
						// All three armario spinners must have a state before the shared armario
						// photo can be taken.
						if (!spinnerArmario1.getSelectedItem().toString().contentEquals("No verificado") && !spinnerArmario2.getSelectedItem().toString().contentEquals("No verificado") && 
							!spinnerArmario3.getSelectedItem().toString().contentEquals("No verificado"))
						{
							openCamera(cdActuacion,args[0]);
						}
						else
							Toast.makeText(context, "Primero seleccione el estado del armario", Toast.LENGTH_SHORT).show();
					}	
					else
						showPhotoDialog(armarioFile, args);
					}
					else
						Toast.makeText(getApplicationContext(),"No se puede cambiar una imagen ya enviada", Toast.LENGTH_SHORT).show();
				}
			}
		};
		return openCamera;
	}
	
	/**
	 * The camera is only started when the GPS provider is enabled; otherwise GPSTracker shows its
	 * settings alert and nothing else happens.
	 */
	private void openCamera(String cdActuacion, String elemento)
	{
		LocationManager locManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if(locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
		{			
			Intent intent = new Intent(this,CamaraActivity.class);
			Bundle b = new Bundle();
			b.putString("cd_actuacion", cdActuacion); 
			b.putString("origen", "actuaciones"); 
			// elemento is the click tag ("instalacion", "caja", "poste", "bajada" or "armario"),
			// not the constants used for spinner rows.
			b.putString("elemento", elemento); 
			intent.putExtras(b); //Pasamos a la sig. Actividad el cod de actuacion
	        // CLEAR_TOP reuses an existing CamaraActivity in the task and drops activities above
	        // it instead of stacking a new copy.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
			GPSTracker.showSettingsAlert(this);
	}
	
	private void setupActionBar() {

		// getActionBar returns null when the theme has no action bar, which would make this line
		// throw.
		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.declaracion, menu);

		// The item is saved before setRefresh is called, because setRefresh does nothing while
		// pendientesItem is null.
		pendientesItem = menu.findItem(R.id.action_pendientes);
		// The "refresh" flag in the Inicio preferences decides whether the item starts with the
		// progress view.
		if (preferences.getBoolean("refresh", false)) {
			setRefresh(true);
		} else {
			setRefresh(false);

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation returns to ActuacionesActivity with the same code, clearing activities
		// above it if it is already in the task.
		case android.R.id.home:
			// Vuelve a Actuaciones con el cod de actuacion
			Intent intent = new Intent(context, ActuacionesActivity.class);
			Bundle b = new Bundle();
			b.putString("cd_actuacion", cdActuacion); 
			intent.putExtras(b); //Pasamos a la sig. Actividad el cod de actuacion
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);

			break;
		case R.id.action_pendientes:
			// isERconFoto decides the path: with photos the user goes to FotosListActivity, tagged
			// with this class name as origin; without them a confirmation is shown first.
			if (dao.isERconFoto(cdActuacion))
			{
				Intent intent2 = new Intent(context, FotosListActivity.class);
				Bundle b2 = new Bundle();
				b2.putString("origen", this.getClass().getName()); 
				b2.putString("cd_actuacion", cdActuacion); 
				intent2.putExtras(b2); //Pasamos a la sig. Actividad el cod de actuacion
		        intent2.addFlags(285245440);
		        context.startActivity(intent2);
			}
			else //Se pregunta antes de efectuar el envio sin fotos, una vez enviado no se podran subir mas fotos.
			{
				confirmSendWithoutPhotos();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		// Returning true marks the home and pending items as handled; other items fall through to
		// the superclass.
		return true;
	}
	
	/**
	 * Asks before sending a report with no photos; the dialog cannot be dismissed by touching
	 * outside, so one of its two buttons must be chosen.
	 */
	private void confirmSendWithoutPhotos()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Desea enviar el reporte sin fotos?\n(Luego no podrá agregarlas)")
				.setTitle("Envío de reporte")
				.setCancelable(false)
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Enviar ahora!", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Envío ER
						new TasaWap(context, "Relevamiento").execute("PENDIENTE", cdActuacion);
						RelevamientoActivity.setRefresh(true);
						//Redirijo a Actuaciones
						Intent intent2 = new Intent(RelevamientoActivity.this, ActuacionesActivity.class);
						Bundle b2 = new Bundle();
						b2.putString("cd_actuacion", cdActuacion);
						intent2.putExtras(b2); // Pasamos a la sig. Actividad ID
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
					}
				});
		builder.create().show();
	}

	/**
	 * Logs the screen view, reopens the DAO when onPause has closed it and reapplies the refresh
	 * indicator from preferences.
	 */
	@Override
	public void onResume() {
		tracker.setScreenName("DeclaracionActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// The null check skips reopening if onCreate never built a DAO; a DAO that is still open
		// is kept as is.
		if (this.dao != null && !this.dao.isDbOpen()) {
			this.dao = new DaoSqliteSt(this);
			dao.openw();
		}
		if (preferences.getBoolean("refresh", false)) {
			setRefresh(true);
		} else {
			setRefresh(false);
		}
		super.onResume();
	}


	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the reopen in onResume; any database call between the two would run on a
		// closed DAO.
		this.dao.close();
	}
	
	/*Carga la foto escalada al tamaño del ImageView y rotada según la orientación EXIF.*/
	private void loadThumbnail(ImageView ivImage, String file)
	{
		// Both the thumbnail loader and the delete button build the same path from the stored file
		// name, so they must stay in step.
		String imgPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Mobbi/Imagenes/" + file;
		
		int targetW = ivImage.getWidth();
        int targetH = ivImage.getHeight();
        
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        
        // Guards the division when the view is not yet measured. Example: a 4000x3000 photo in a
        // 250x250 view gives min(16, 12) = 12; if the photo is smaller than the view the result is
        // 0, which the decoder treats like 1.
        if (targetW != 0 && targetH != 0)
        	scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
		
		String exifOrientation;
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing orientation tag and a failure to read the file both fall back to "1",
			// which leaves the matrix without rotation.
			if (exifOrientation == null)
				exifOrientation = "1";
		} catch (IOException e) {
			exifOrientation = "1";
			e.printStackTrace();
		}
		Log.i("DeclaracionActivity", "Exif Orientation: "+exifOrientation);
		Matrix matrix = new Matrix();
		// Only EXIF values 3, 6 and 8 rotate, by 180, 90 and 270 degrees; other values keep the
		// image as decoded.
		switch (Integer.parseInt(exifOrientation)) {
			case 3: matrix.postRotate(180); break;
			case 6: matrix.postRotate(90); break;
			case 8: matrix.postRotate(270); break;
		}
			
		matrix.postRotate(0);
		
		// decodeFile returns null when the file is missing or cannot be decoded, which leads to
		// the placeholder image below.
		Bitmap photo = BitmapFactory.decodeFile(imgPath, bmOptions);
	        	   
		if (photo != null)
		{
			// Applies the rotation matrix to the whole decoded bitmap; with filtering on, rotated
			// pixels are smoothed.
			Bitmap resizedBitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
			ivImage.setImageBitmap(resizedBitmap);
		}
		
		else
			ivImage.setImageResource(R.drawable.ic_no_image);
	}
	
	/**
	 * Shows the saved photo with two choices: delete it and start the camera again for the same
	 * element, or close the dialog.
	 */
	private void showPhotoDialog(final String file, final String... args) {
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_estado_red);
		
		ImageView image = (ImageView) dialog.findViewById(R.id.ivPic);
		loadThumbnail(image,file);
		Button btnBorrarFoto = (Button) dialog.findViewById(R.id.btnBorrar);
		btnBorrarFoto.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				File myFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Mobbi/Imagenes/" + file);
				// The file is removed from storage first, then the matching row through
				// deleteIncidenciaByFile, whose result is only logged; the camera then opens for
				// args[0].
				myFile.delete();
				Log.i("DeclaracionActivity", "Se borró el registro Nro: " + dao.deleteIncidenciaByFile(file));
				dialog.dismiss();
				openCamera(cdActuacion,args[0]);	
			}
		});
		Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * One instance per spinner, each bound to one element constant, so the same handler class
	 * writes the state of every element.
	 */
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		String elemento;
		
		public CustomOnItemSelectedListener(String elemento)
		{
			this.elemento = elemento;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Log.i("DeclaracionActivity",parent.getItemAtPosition(pos).toString());
			// "No verificado" is never saved, so picking it keeps whatever state the row already
			// held; any other choice, including one restored by setSelection in onCreate, is
			// written with uEstadoRed.
			if (!parent.getItemAtPosition(pos).toString().contentEquals("No verificado"))
			{
				dao.uEstadoRed(cdActuacion, elemento, parent.getItemAtPosition(pos).toString());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	
	
}
