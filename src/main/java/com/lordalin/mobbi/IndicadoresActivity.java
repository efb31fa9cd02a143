/*
 * Lists monthly indicators from the local database for a month and year stored as "cd_month" (1 to
 * 12) and "cd_year" in the "Produccion" preferences. onCreate stores the current month, starts a
 * network request through TasaWap and builds the list if rows already exist. onResume and
 * actualizarLista re-query for the stored month, then swap the cursor into the adapter or build
 * it, and set the action bar title. The month picker writes a new month and year and requests data
 * again. The list, adapter, database, colors, preferences and refresh item are static, so the
 * static methods can reach them without an instance; onCreate must run first to set them.
 */
package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.util.Calendar;
import java.util.Locale;

public class IndicadoresActivity extends Activity{
		
	static SharedPreferences inicioPreferences;
	static SharedPreferences produccionPreferences;
    private Tracker tracker;
    static ActionBar actionBar;
	Intent intent;
	/**
	 * Set in onCreate from the theme and used by the binder to color the third value by
	 * compliance.
	 */
	static int greenColor;
	static int redColor;
	public static final String STOREDDOC="/android/docs/revisador";
	EstadoConexion connectionStatus;
	Context context;
	public static DaoSqliteSt datasource;
	private static MenuItem refreshMenuItem;
	public static SimpleCursorAdapter dataAdapter;
	public static ListView listView;
		
	/**
	 * Maps four name/value column pairs onto the row views and installs the custom binder. It
	 * looks up the ListView through the context, so the context must be an Activity whose content
	 * view contains listView1.
	 */
	private static void setupListAdapter(Context context,Cursor cursor){
		String[] nameColumns = {"tx_nombre1","nu_valor1","tx_nombre2","nu_valor2","tx_nombre3","nu_valor3","tx_nombre4","nu_valor4"};
		int[] displayViews = { R.id.txNombre1,R.id.nuValor1,R.id.txNombre2,R.id.nuValor2,R.id.txNombre3,R.id.nuValor3,R.id.txNombre4,R.id.nuValor4};
		int list_id;
		
		if(inicioPreferences.getString("tx_tema", "white").contentEquals("white")) list_id=R.layout.list_produccion_white;
		else list_id= R.layout.list_produccion;
		
		dataAdapter = new SimpleCursorAdapter(context,list_id , cursor, nameColumns, displayViews, 0);
		dataAdapter.setViewBinder(createViewBinder()); 
		
		listView= (ListView) ((Activity)context).findViewById(R.id.listView1);
		listView.setAdapter(dataAdapter);
	    
	}
	/**
	 * Returns true for the four value views so the adapter skips its default binding. Any other
	 * view returns false and gets the adapter's plain text.
	 */
	private static SimpleCursorAdapter.ViewBinder createViewBinder()
	{
		SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder() { 
			@Override
			public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) { 
				
				// Formats each value by its type and decimals; value 3 is colored by compliance
				boolean retval=false;
			    int idValue1=aCursor.getColumnIndex("nu_valor1"); 
			    int idValue2=aCursor.getColumnIndex("nu_valor2"); 
			    int idValue3=aCursor.getColumnIndex("nu_valor3");
			    int idValue4=aCursor.getColumnIndex("nu_valor4");
			    int idTipo1=aCursor.getColumnIndex("cd_tipo1"); 
			    int idTipo2=aCursor.getColumnIndex("cd_tipo2"); 
			    int idTipo3=aCursor.getColumnIndex("cd_tipo3");
			    int idTipo4=aCursor.getColumnIndex("cd_tipo4");
			    int idDec1=aCursor.getColumnIndex("nu_decimales1");
			    int idDec2=aCursor.getColumnIndex("nu_decimales2");
			    int idDec3=aCursor.getColumnIndex("nu_decimales3");
			    int idDec4=aCursor.getColumnIndex("nu_decimales4");
			    int idCumple=aCursor.getColumnIndex("fl_cumple");
			    
				switch (aView.getId()) {
					case R.id.nuValor1:
						// The decimals column is spliced into the pattern, so "2" gives "%.2f". A
						// "porcentaje" value of 0.153 with 1 decimal shows as "15.3%". A type
						// outside the three listed leaves the text untouched.
						if (aCursor.getString(idTipo1).contentEquals("decimal"))((TextView) aView).setText(String.format("%."+aCursor.getString(idDec1)+"f",aCursor.getFloat(idValue1))); 
						else if (aCursor.getString(idTipo1).contentEquals("entero"))((TextView) aView).setText(String.format("%d",aCursor.getInt(idValue1))); 
						else if (aCursor.getString(idTipo1).contentEquals("porcentaje"))((TextView) aView).setText(String.format("%."+aCursor.getString(idDec1)+"f%%",aCursor.getFloat(idValue1)*100));
						retval=true;
				 	break;
					case R.id.nuValor2:
						if (aCursor.getString(idTipo2).contentEquals("decimal"))((TextView) aView).setText(String.format("%."+aCursor.getString(idDec2)+"f",aCursor.getFloat(idValue2))); 
						else if (aCursor.getString(idTipo2).contentEquals("entero"))((TextView) aView).setText(String.format("%d",aCursor.getInt(idValue2))); 
						else if (aCursor.getString(idTipo2).contentEquals("porcentaje"))((TextView) aView).setText(String.format("%."+aCursor.getString(idDec2)+"f%%",aCursor.getFloat(idValue2)*100));
						retval=true;
					break;
					case R.id.nuValor3:
						if (aCursor.getString(idTipo3).contentEquals("decimal"))((TextView) aView).setText(String.format("%."+aCursor.getString(idDec3)+"f",aCursor.getFloat(idValue3)));
						else if (aCursor.getString(idTipo3).contentEquals("entero"))((TextView) aView).setText(String.format("%d",aCursor.getInt(idValue3))); 
						else if (aCursor.getString(idTipo3).contentEquals("porcentaje"))((TextView) aView).setText(String.format("%."+aCursor.getString(idDec3)+"f%%",aCursor.getFloat(idValue3)*100));
						// Any positive "fl_cumple" colors the value green; zero or negative colors
						// it red.
						if (aCursor.getInt(idCumple)>0)((TextView) aView).setTextColor(greenColor);
						else ((TextView) aView).setTextColor(redColor);
						retval=true;
					break;
					case R.id.nuValor4:
						if (aCursor.getString(idTipo4).contentEquals("decimal"))((TextView) aView).setText(String.format("%."+aCursor.getString(idDec4)+"f",aCursor.getFloat(idValue4))); 
						else if (aCursor.getString(idTipo4).contentEquals("entero"))((TextView) aView).setText(String.format("%d",aCursor.getInt(idValue4))); 
						else if (aCursor.getString(idTipo4).contentEquals("porcentaje"))((TextView) aView).setText(String.format("%."+aCursor.getString(idDec4)+"f%%",aCursor.getFloat(idValue4)*100));
						retval=true;
					break;
				} 
				return retval; 
			}
		};
		return binder;
	}
	/**
	 * Re-queries using the stored month and year and turns off the refresh spinner. If the static
	 * database has been closed, for example by onDestroy, it opens a new one.
	 */
	public static void actualizarLista(Context context)
	{
		setRefresh(false);
		if (!datasource.isDbOpen()){
			datasource= new DaoSqliteSt(context);
			datasource.openw();
		}
		
		Calendar calendar = Calendar.getInstance();
		
		// The month defaults to 0 and the year to the current year when the keys are absent.
		Cursor cursor = datasource.getIndicadores(produccionPreferences.getInt("cd_month", 0),produccionPreferences.getInt("cd_year", calendar.get(Calendar.YEAR)));
		
		// With no rows, the list keeps its previous cursor and the title is not changed.
		if(cursor.moveToFirst())//Hay registros...
		{
			// The stored month is 1-based, while Calendar months are 0-based. Day 1 is used so any
			// month name can be built without day overflow.
			calendar.set(produccionPreferences.getInt("cd_year",calendar.get(Calendar.YEAR)),toCalendarMonth(produccionPreferences.getInt("cd_month", 0)),1);
			
			if (dataAdapter!=null) {
		    	// changeCursor also closes the adapter's previous cursor.
		    	dataAdapter.changeCursor(cursor);
				dataAdapter.notifyDataSetChanged();
				listView.refreshDrawableState();
				actionBar.setTitle(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
		    } else
		    {
		    	setupListAdapter(context,cursor);
		    	actionBar.setTitle(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
		    }
		}
		else{
			Log.i("ListIndicadoresActivity", "Sin datos en base");
			cursor.close();
		}
	}
	
	/**
	 * Maps 1 to 12 onto Calendar's 0 to 11. Any other value passes through unchanged, so 0 stays
	 * 0.
	 */
	private static int toCalendarMonth(int month)
	{
		int retorno=0;
		Log.i("ListIndicadoresActivity", "Mes titulo: "+month);
		switch (month) {
		case 1:retorno=0;
		break;
		case 2:retorno=1;
		break;
		case 3:retorno=2;
		break;
		case 4:retorno=3;
		break;
		case 5:retorno=4;
		break;
		case 6:retorno=5;
		break;
		case 7:retorno=6;
		break;
		case 8:retorno=7;
		break;
		case 9:retorno=8;
		break;
		case 10:retorno=9;
		break;
		case 11:retorno=10;
		break;
		case 12:retorno=11;
		break;
		default:
			retorno=month;
		break;
		}
		
		return retorno;
		
	}
	/**
	 * Maps Calendar's 0 to 11 onto 1 to 12; any other value is simply incremented.
	 */
	private static int toHumanMonth(int month)
	{
		int retorno=0;
		switch (month) {
		case 0:retorno=1;
		break;
		case 1:retorno=2;
		break;
		case 2:retorno=3;
		break;
		case 3:retorno=4;
		break;
		case 4:retorno=5;
		break;
		case 5:retorno=6;
		break;
		case 6:retorno=7;
		break;
		case 7:retorno=8;
		break;
		case 8:retorno=9;
		break;
		case 9:retorno=10;
		break;
		case 10:retorno=11;
		break;
		case 11:retorno=12;
		break;
		default:
			retorno=month+1;
		break;
		}
		return retorno;
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has stored the menu item. true shows an indeterminate
	 * progress view on it, and false restores the normal icon.
	 */
	public static void setRefresh(boolean refresh)
	{
		if (refreshMenuItem!=null)
	    {
	    	if (refresh)refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	else refreshMenuItem.setActionView(null);
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
		tracker= ((MainApp)getApplication()).getDefaultTracker();
		
		inicioPreferences=getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		
		int list_id;
		
		// The theme picks both the layout and the pair of compliance colors: dark shades on white,
		// light shades otherwise.
		if (inicioPreferences.getString("tx_tema", "white").contentEquals("white")) 
		{
			list_id=R.layout.activity_list_doc_white;
			greenColor=getResources().getColor(R.color.holo_green_dark);
			redColor=getResources().getColor(R.color.holo_red_dark);
		}
		else 
		{
			list_id=R.layout.activity_list_doc;
			greenColor=getResources().getColor(R.color.holo_green_light);
			redColor=getResources().getColor(R.color.holo_red_light);
		}
		
		setContentView(list_id);
		
		datasource = new DaoSqliteSt(this);
	    datasource.openw();
	    
	    connectionStatus= new EstadoConexion(this);
	    
	    context= this;
	  
	    produccionPreferences=getSharedPreferences("Produccion", Context.MODE_PRIVATE); 
	    actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(false);
	    actionBar.setHomeButtonEnabled(true);
	    
	    intent=getIntent();
	    Calendar calendar = Calendar.getInstance();
	    
	    // Always resets the stored period to the current month when the activity is created,
	    // overwriting any earlier choice from the picker.
	    SharedPreferences.Editor editor= produccionPreferences.edit();
		editor.putInt("cd_month", toHumanMonth(calendar.get(Calendar.MONTH)));
		editor.putInt("cd_year",calendar.get(Calendar.YEAR));
		editor.apply();
	    
	    // Fires the network fetch before the local query, so the list first shows whatever is
	    // already stored.
	    requestIndicators();
		
				// The static field may still hold an adapter from an earlier instance tied to an
				// old list. Clearing it makes the code below, or actualizarLista, build a fresh
				// one.
				dataAdapter=null;
				Cursor cursor = datasource.getIndicadores(toHumanMonth(calendar.get(Calendar.MONTH)), calendar.get(Calendar.YEAR));
				if(cursor.moveToFirst())
				{
					Log.i("ListIndicadoresActivity","Hay registros de: "+produccionPreferences.getInt("cd_month", 0)+"/"+produccionPreferences.getInt("cd_year",calendar.get(Calendar.YEAR)));
					setupListAdapter(this,cursor);
				}
				else cursor.close();
	    
	    // Titled with the current month name even when no rows were found.
	    actionBar.setTitle(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
		
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Closes the static database; onResume and actualizarLista reopen it if they find it
	    // closed.
	    datasource.close();
	}
	 
	@Override
	public void onStop() {
		super.onStop(); 
	}
	@Override
	public void onPause() {
	    super.onPause();
	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tracker.setScreenName("ListIndicadoresActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// The database is reopened here because onDestroy of another instance may have closed the
		// shared static connection.
		if (datasource!=null){	
			if (!datasource.isDbOpen())
			{
				datasource= new DaoSqliteSt(this);
				datasource.openw();
			}
		}
		// Also runs right after onCreate, so the initial list is queried twice; the second query
		// goes through changeCursor.
		actualizarLista(this);	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.produccion, menu);
		refreshMenuItem= menu.findItem(R.id.action_date);
		
		// Restores the spinner from the "refresh" flag in "Inicio", since the menu item is created
		// after the request may have started.
		if (inicioPreferences.getBoolean("refresh", false))setRefresh(true);
		else setRefresh(false);
		return true;
	}
	
	 
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_home:
			NavUtils.navigateUpFromSameTask(this);
		break;
		case R.id.action_date:
			showMonthPicker();	
		break;
		
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	 
	 @Override
	 public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    
	 }
	
	public void setActionBarTitle(String title){
 		ActionBar bar = getActionBar();
 		bar.setTitle(title); 	
 	}	
	/**
	 * Builds a single-choice dialog of six "month-year" entries. The storing rules are in the
	 * click listener.
	 */
	private void showMonthPicker()
	{
		Calendar mycal = Calendar.getInstance();
		
		// Last six months, preselecting the one shown in the title
		int Index=0;
		String mesesArray[]= new String[6];
		// Entry 0 is the current month, and each later entry goes one month further back.
		for (int i=0;i<6;i++)
		{
			mesesArray[i]=mycal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())+"-"+mycal.get(Calendar.YEAR);
			mycal.add(Calendar.MONTH, -1);
			// The title holds only a month name, so the last entry containing it is preselected,
			// or entry 0 if none does.
			if (mesesArray[i].contains(actionBar.getTitle()))Index=i;
			Log.i("Incentivo:",mesesArray[i]+" - "+actionBar.getTitle());
		}
		
		Log.i("Incentivo:"," seleccion:"+Index);
		
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_action_date_black);
		builder.setTitle("Seleccione el Mes: ");
		
		builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
							
			}
		});
		
		builder.setSingleChoiceItems(mesesArray, Index, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String itemSelected = mesesArray[which];
				// Takes the text after the first "-", which is the year as long as the month name
				// itself has no hyphen.
				String strItem=itemSelected.substring(itemSelected.indexOf("-")+1,itemSelected.length());
				Log.i("ListIndicadoresActivity",  "Seleccion: "+ which+" corresponde a:"+mesesArray[which]);
				
				SharedPreferences.Editor editor= produccionPreferences.edit();
				
				// Months are matched by their Spanish names or, failing that, by the entry's
				// position, counted back from the current month.
				if (itemSelected.contains("enero")) editor.putInt("cd_month",1);
				else if (itemSelected.contains("febrero"))editor.putInt("cd_month",2);
				else if (itemSelected.contains("marzo"))editor.putInt("cd_month",3);
				else if (itemSelected.contains("abril"))editor.putInt("cd_month",4);
				else if (itemSelected.contains("mayo"))editor.putInt("cd_month",5);
				else if (itemSelected.contains("junio"))editor.putInt("cd_month",6);
				else if (itemSelected.contains("julio"))editor.putInt("cd_month",7);
				else if (itemSelected.contains("agosto"))editor.putInt("cd_month",8);
				else if (itemSelected.contains("septiembre"))editor.putInt("cd_month",9);
				else if (itemSelected.contains("octubre"))editor.putInt("cd_month",10);
				else if (itemSelected.contains("noviembre"))editor.putInt("cd_month",11);
				else if (itemSelected.contains("diciembre"))editor.putInt("cd_month",12);
				else {
					// Fallback when the locale's month names are not Spanish: it recomputes the
					// month from the entry's position. For example, which=2 in a January (index 0)
					// gives index 10, stored as 11.
					Calendar elegido = Calendar.getInstance();
					elegido.add(Calendar.MONTH, -which);
					editor.putInt("cd_month", elegido.get(Calendar.MONTH) + 1);
				}
				// A non-numeric year would throw NumberFormatException here.
				editor.putInt("cd_year", Integer.parseInt(strItem));
				editor.apply();
				// Only starts the fetch; the list is refreshed for the new month when
				// actualizarLista runs.
				requestIndicators();
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("ListIndicadoresActivity",  "Dialogo cancelado: "+ produccionPreferences.getInt("cd_month", -1));
				// Finishes the activity only when no month is stored, which is read as -1.
				if (produccionPreferences.getInt("cd_month", -1)<0)finish();
				
			}
		});
		AlertDialog mMonthPickerDialog = builder.create();
		mMonthPickerDialog.show();
		
	}
	/**
	 * Starts the TasaWap request for "Indicadores" and shows the spinner only when a connection is
	 * reported; otherwise it just shows a toast.
	 */
	private void requestIndicators()
	{
		if(connectionStatus.isInternet()){
			new TasaWap(this, "Indicadores").execute();
			setRefresh(true);
		}
		else Toast.makeText(this, "Sin conexión a internet",Toast.LENGTH_SHORT).show();
	}
		
}
