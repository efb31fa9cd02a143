/*
 * Shows one month's production indicators, read as floats from the "Produccion" preferences into a
 * table of TextViews, with a white or dark layout chosen by tx_tema in "Inicio". The chosen month
 * is kept as cd_month (1 to 12) and cd_year. If cd_year is missing, onCreate opens a picker of the
 * current month and the five before it. Picking stores both keys and, when online, starts a
 * TasaWap task for "Produccion"; cancelling with no stored month closes the screen. A static menu
 * item doubles as a loading indicator, switched by setRefresh from onResume according to refresh
 * flags in "Inicio".
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Muestra la tabla de indicadores de producción del mes seleccionado.
 */
public class ProduccionActivity extends Activity {
   
    /**
     * El elemento del menú que se utiliza para indicar que estamos cargando.
     */
    private static MenuItem refreshItem;
    /**
     * Set in onCreate and read again in onResume, which relies on onCreate having run first.
     */
    SharedPreferences inicioPrefs;
    SharedPreferences produccionPrefs;
    /**
     * Checked by fetchTasaWap before any download starts.
     */
    EstadoConexion connectionState;   

    private Tracker tracker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        // Obtener un Googletracker.
        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();

        inicioPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        // An unset tx_tema counts as white and any other value picks the dark layout; both layouts
        // need every id cargarData looks up, or findViewById returns null and setText throws.
        if(inicioPrefs.getString("tx_tema", "white").contentEquals("white")){
        	setContentView(R.layout.activity_produccion_tabla_white);
        }else{
        	setContentView(R.layout.activity_produccion_tabla);    
        }    		

        connectionState = new EstadoConexion(this);
        // refreshItem is static, so during onCreate it is either null, making this a no-op, or
        // still holds the item from an earlier instance's menu.
        setRefresh(false);
        
        produccionPrefs = getSharedPreferences("Produccion", MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();		
        // The presence of cd_year decides whether a month was already chosen; cd_month falls back
        // to 1 if only the year is stored.
        if(produccionPrefs.contains("cd_year")){
           int year = produccionPrefs.getInt("cd_year", calendar.get(Calendar.YEAR));
           int month =  produccionPrefs.getInt("cd_month", 1);
           // A stored cd_month of 3 becomes Calendar.MARCH (2), and the day is fixed at 1.
           calendar.set(year, toMonthIndex(month), 1);
        }else{		
           // The dialog is asynchronous, so here calendar stays at today and the title below shows
           // the current month.
           showMonthPicker();
        }
        
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        
        // Style 2 is Calendar.LONG, giving the full month name in the default locale;
        // showMonthPicker later matches its labels against this title.
        setTitle(calendar.getDisplayName(Calendar.MONTH,2,Locale.getDefault()));
        
        
        // Fills the table from whatever is stored now, even while the picker is still open.
        cargarData(this);
        
    }
    /**
     * Static and given a Context that must be an Activity whose content view holds all these ids;
     * any other Context makes the cast throw.
     */
    public static void cargarData(Context context){
    	
        SharedPreferences prefs = context.getSharedPreferences("Produccion", MODE_PRIVATE);
        
        TextView productividadEquivalente = (TextView) ((Activity)context).findViewById(R.id.txtProductividadEquivalente);
        TextView produccionEquivalente = (TextView) ((Activity)context).findViewById(R.id.txtProduccionEquivalente);
        TextView horasProductivas = (TextView) ((Activity)context).findViewById(R.id.txtHorasProductivas);
        TextView objProductividad  = (TextView) ((Activity)context).findViewById(R.id.txtObjProductividad);
        TextView tasaReiterado = (TextView) ((Activity)context).findViewById(R.id.txtTasaReiterado);
        TextView produccionReiterada = (TextView) ((Activity)context).findViewById(R.id.txtProduccionReiterada);
        TextView produccionReiterable =(TextView) ((Activity)context).findViewById(R.id.txtProduccionReiterable);
        TextView objReiterado = (TextView) ((Activity)context).findViewById(R.id.txtObjReiterado);
        TextView punteria = (TextView) ((Activity)context).findViewById(R.id.txtPunteria);
        TextView priorizadas = (TextView) ((Activity)context).findViewById(R.id.txtPriorizadas);
        TextView priorizadasAtendidas = (TextView) ((Activity)context).findViewById(R.id.txtPriorizadasAtendidas);
        TextView objPunteria =  (TextView) ((Activity)context).findViewById(R.id.txtObjPunteria);
        TextView eficiencia = (TextView) ((Activity)context).findViewById(R.id.txtEficiencia);
        TextView actuacionesInformadas = (TextView) ((Activity)context).findViewById(R.id.txtActuacionesInformadas);
        TextView actuacionesAtendidas = (TextView) ((Activity)context).findViewById(R.id.txtActuacionesAtendidas);
        TextView objEficiencia = (TextView) ((Activity)context).findViewById(R.id.txtObjEficiencia);
        TextView produccionNeta = (TextView) ((Activity)context).findViewById(R.id.txtProduccionNeta);
        TextView produccionExenta = (TextView) ((Activity)context).findViewById(R.id.txtProduccionExenta);
        TextView produccionReiterableP = (TextView) ((Activity)context).findViewById(R.id.txtProduccionReiterableP);
        TextView objProduccionNeta = (TextView) ((Activity)context).findViewById(R.id.txtObjProduccionNeta);
        TextView disponibilidad = (TextView) ((Activity)context).findViewById(R.id.txtDisponibilidad);
        TextView horasProductivasH = (TextView) ((Activity)context).findViewById(R.id.txtHorasProductivasH);
        TextView horasEsperadas  = (TextView) ((Activity)context).findViewById(R.id.txtHorasEsperadas);
        TextView objDisponibilidad = (TextView) ((Activity)context).findViewById(R.id.txtObjDisponibilidad);
        
        // Missing keys read as 0 and show "0.00"; %.2f follows the default locale, so the decimal
        // separator may be a comma.
        productividadEquivalente.setText(String.format("%.2f", prefs.getFloat("nu_productividad_equiv", 0)));
        produccionEquivalente.setText(String.format("%.2f", prefs.getFloat("nu_produccion_equiv", 0)));
        horasProductivas.setText(String.format("%.2f", prefs.getFloat("nu_horas_productivas", 0)));  
        objProductividad.setText(String.format("%.2f", prefs.getFloat("nu_ref_productividad_equiv", 0)));
        produccionReiterada.setText(String.format("%.2f", prefs.getFloat("nu_produccion_reit", 0)));
        produccionReiterable.setText(String.format("%.2f", prefs.getFloat("nu_produccion", 0)));
        // Rates are stored as fractions and scaled by 100 here, so 0.125 is shown as "12.50%".
        tasaReiterado.setText(String.format("%.2f", 100*prefs.getFloat("nu_tasa_reiterado", 0)) + "%");
        objReiterado.setText(String.format("%.2f",100*prefs.getFloat("nu_ref_reiterado", 0)) + "%");
        priorizadas.setText(String.format("%.2f", prefs.getFloat("nu_total", 0)));   
        priorizadasAtendidas.setText(String.format("%.2f", prefs.getFloat("nu_atendidas", 0)));
        punteria.setText(String.format("%.2f", 100*prefs.getFloat("nu_punteria", 0)) + "%");
        objPunteria.setText(String.format("%.2f", 100*prefs.getFloat("nu_ref_punteria", 0)) + "%"); 
        actuacionesInformadas.setText(String.format("%.2f", prefs.getFloat("nu_informadas", 0)));
        actuacionesAtendidas.setText(String.format("%.2f", prefs.getFloat("nu_actuaciones_atendidas", 0)));        
        eficiencia.setText(String.format("%.2f", 100*prefs.getFloat("nu_eficiencia", 0)) + "%");
        objEficiencia.setText(String.format("%.2f", 100*prefs.getFloat("nu_ref_eficiencia", 0)) + "%");
        produccionNeta.setText(String.format("%.2f", prefs.getFloat("nu_equivalente", 0)));   
        produccionExenta.setText(String.format("%.2f", prefs.getFloat("nu_sin_reiteracion", 0)));
        produccionReiterableP.setText(String.format("%.2f", prefs.getFloat("nu_con_reiteracion", 0)));
        objProduccionNeta.setText(String.format("%.2f", prefs.getFloat("nu_ref_produccion_equiv", 0)));        
        disponibilidad.setText(String.format("%.2f", 100*prefs.getFloat("nu_disponibilidad", 0)) + "%");
        horasProductivasH.setText(String.format("%.2f", prefs.getFloat("nu_horas_productivas", 0)));
        horasEsperadas.setText(String.format("%.2f", prefs.getFloat("nu_horas_programadas", 0)));
        objDisponibilidad.setText(String.format("%.2f", 100*prefs.getFloat("nu_ref_disponibilidad", 0)) + "%");
        
        // Only the red case is set; otherwise the layout's own text color is left unchanged.
        if(prefs.getFloat("nu_productividad_equiv", 0) < prefs.getFloat("nu_ref_productividad_equiv", 0))
        	productividadEquivalente.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        
        // Reversed comparison: for the repeat rate, a value above the reference is the one marked
        // red.
        if(prefs.getFloat("nu_tasa_reiterado", 0) > prefs.getFloat("nu_ref_reiterado", 0))
        	tasaReiterado.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        
        if(prefs.getFloat("nu_punteria", 0) < prefs.getFloat("nu_ref_punteria", 0))
        	punteria.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        
        if(prefs.getFloat("nu_eficiencia", 0) < prefs.getFloat("nu_ref_eficiencia", 0))
        	eficiencia.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        
        if(prefs.getFloat("nu_equivalente", 0) < prefs.getFloat("nu_ref_produccion_equiv", 0))
        	produccionNeta.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        
        if(prefs.getFloat("nu_disponibilidad", 0) < prefs.getFloat("nu_ref_disponibilidad", 0))
        	disponibilidad.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        
        
    }
    
    /**
     * Activa o Desactiva el boton de refresh.
     *
     * @param refreshing true para mostrar el indicador de carga
     */
	public static void setRefresh(boolean refreshing) {
	    // Null until onCreateOptionsMenu has run, in which case nothing changes.
	    if (refreshItem != null) {
	        if (refreshing) {
				// The progress layout replaces the date icon as the item's action view; null
				// restores the plain icon.
				refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			} else {
				refreshItem.setActionView(null);
			}
	    }
	}


	/**
	 * Not calling super means the framework's automatic restore of view state is skipped for this
	 * activity.
	 */
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
    
    /**
     * Not calling super means no view state is saved into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.produccion, menu);
        // Kept in the static field so setRefresh can swap its action view.
        refreshItem = menu.findItem(R.id.action_date);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not listed here.
        switch (item.getItemId()) {        
        case R.id.action_date:
        	showMonthPicker();
        	break;
        case R.id.action_home:
        	// NavUtils goes to the parent activity declared in the manifest.
        	NavUtils.navigateUpFromSameTask(this);
        	break;
        }
        return true;
    }
   
    
    @Override
    public void onResume(){
    	
    	tracker.setScreenName("ProduccionActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
        
		Calendar rightNow = Calendar.getInstance();
		long date_now = rightNow.getTimeInMillis(); 
    	
        // The spinner shows only while refresh is true and refresh_general_ts is under 300000 ms
        // (5 minutes) old; a stamp 120000 ms old shows it, and a missing stamp defaults to now,
        // giving 0 and also showing it.
        if (inicioPrefs.getBoolean("refresh", false)){
        	long refresh_general_ts = inicioPrefs.getLong("refresh_general_ts", date_now);
        	if((date_now - refresh_general_ts) < 300000)
        		setRefresh(true);
        	else
        		setRefresh(false);
        }
        else
        	setRefresh(false);
        
	    super.onResume();
    }
    
	
    /**
     * Maps 1 to 12 onto Calendar's zero-based constants; other values fall back to month-1, so 13
     * gives 12, which the default lenient Calendar rolls into January of the next year.
     */
    private int toMonthIndex(int month){
        switch(month){
           case 1: return Calendar.JANUARY;
           case 2: return Calendar.FEBRUARY;
           case 3: return Calendar.MARCH;
           case 4: return Calendar.APRIL;
           case 5: return Calendar.MAY;
           case 6: return Calendar.JUNE;
           case 7: return Calendar.JULY;
           case 8: return Calendar.AUGUST;
           case 9: return Calendar.SEPTEMBER;
          case 10: return Calendar.OCTOBER;
          case 11: return Calendar.NOVEMBER;
          case 12: return Calendar.DECEMBER;
        }
        return (month-1);
    }

    

    private void showMonthPicker(){

    	// Starts at the current month and is moved back one month per label, ending six months
    	// back after the loop.
    	final Calendar calendar = Calendar.getInstance();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setIcon(R.drawable.ic_action_date_black);
    	builder.setTitle("Seleccione el Mes: ");
    	// Six labels, newest first, each the full month name, a hyphen and the year.
    	final String monthLabels[] = new String[6];
    	int seleccion = 0;
    	for (int i =0;i<6;i++){
    		monthLabels[i] = calendar.getDisplayName(Calendar.MONTH,2,Locale.getDefault()) 
    				+"-"+calendar.get(Calendar.YEAR);
    		calendar.add(Calendar.MONTH, -1);
    		// Preselects the label containing the activity title, which holds only the month name;
    		// with no match the first (current) month stays selected.
    		if(monthLabels[i].contains(getTitle()))
    			seleccion = i;
    		Log.i("Incentivo:", monthLabels[i] + " - "+ getTitle()); 
    	}
    	Log.i("Incentivo:"," seleccion:"+seleccion);
    	builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int item) {
    			dialog.cancel();
    		}

    	});
    	builder.setSingleChoiceItems(monthLabels, seleccion, new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// The year is the text after the first hyphen, so this relies on the month name
    			// having none.
    			String anio = monthLabels[which].substring(monthLabels[which].indexOf("-")+1,monthLabels[which].length());
    			Log.i("ProduccionActivity","Seleccion: "+which+" corresponde a:"+monthLabels[which]);
    			SharedPreferences.Editor editorPreferences = produccionPrefs.edit();

    			// Los meses se guardan numerados de 1 a 12.
    			if(monthLabels[which].contains("enero"))
    				editorPreferences.putInt("cd_month", 1);
    			else if(monthLabels[which].contains("febrero"))
    				editorPreferences.putInt("cd_month", 2);
    			else if(monthLabels[which].contains("marzo"))
    				editorPreferences.putInt("cd_month", 3);
    			else if(monthLabels[which].contains("abril"))
    				editorPreferences.putInt("cd_month", 4);
    			else if(monthLabels[which].contains("mayo"))
    				editorPreferences.putInt("cd_month", 5);
    			else if(monthLabels[which].contains("junio"))
    				editorPreferences.putInt("cd_month", 6);
    			else if(monthLabels[which].contains("julio"))
    				editorPreferences.putInt("cd_month", 7);
    			else if(monthLabels[which].contains("agosto"))
    				editorPreferences.putInt("cd_month", 8);
    			else if(monthLabels[which].contains("septiembre"))
    				editorPreferences.putInt("cd_month", 9);
    			else if(monthLabels[which].contains("octubre"))
    				editorPreferences.putInt("cd_month", 10);
    			else if(monthLabels[which].contains("noviembre"))
    				editorPreferences.putInt("cd_month", 11);
    			else if(monthLabels[which].contains("diciembre"))
    				editorPreferences.putInt("cd_month", 12);
    			else {
    				// Fallback for month names not in Spanish: calendar ends six months back, so
    				// adding 6 - which lands on the chosen label; which = 2 adds 4, giving two
    				// months before now, and +1 makes it 1 to 12.
    				Calendar elegido = (Calendar) calendar.clone();
    				elegido.add(Calendar.MONTH, monthLabels.length - which);
    				editorPreferences.putInt("cd_month", elegido.get(Calendar.MONTH) + 1);
    			}

    			// cd_month comes from a Spanish name above or, failing that, from the label's
    			// position, while cd_year is always written.
    			editorPreferences.putInt("cd_year", Integer.parseInt(anio));
    			// commit writes synchronously, so the selection is persisted before fetchTasaWap
    			// runs.
    			editorPreferences.commit();
    			
    			fetchTasaWap();
    			dialog.dismiss();
    		}
    	});

    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

    		@Override
    		public void onCancel(DialogInterface dialog) {
    			// Runs on the cancel button or Back; with no cd_month stored the -1 default makes
    			// the screen finish instead of showing a table for no month.
    			Log.i("ProduccionActivity","Dialogo cancelado: "+produccionPrefs.getInt("cd_month",-1));
    			if(produccionPrefs.getInt("cd_month",-1)<0)
    				finish();	
    		}
    	});    	
    	builder.show();    	
    }
    private void fetchTasaWap(){
    	// Offline, only a short toast appears; the newly stored month stays in preferences.
    	if(connectionState.isInternet()){
    		new TasaWap(this,"Produccion").execute();
       	}
       	else
    	    Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();

    }    
}
