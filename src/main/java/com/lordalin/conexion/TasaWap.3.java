package com.lordalin.conexion;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbi.CajasDoblesActivity;
import com.lordalin.mobbi.CasosListFragment;
import com.lordalin.mobbi.CecListFragment;
import com.lordalin.mobbi.ContactoListFragment;
import com.lordalin.mobbi.CredencialesListFragment;
import com.lordalin.mobbi.CtoInfoFragment;
import com.lordalin.mobbi.CtoMapaFragment;
import com.lordalin.mobbi.CtoTabActivity;
import com.lordalin.mobbi.FotosListActivity;
import com.lordalin.mobbi.HistorialActivity;
import com.lordalin.mobbi.HorasExtrasActivity;
import com.lordalin.mobbi.IncentivoActivity;
import com.lordalin.mobbi.LineasCajaActivity;
import com.lordalin.mobbi.MainActivity;
import com.lordalin.mobbi.MapasActivity;
import com.lordalin.mobbi.MapasElementosActivity;
import com.lordalin.mobbi.NotasActivity;
import com.lordalin.mobbi.OntActivity;
import com.lordalin.mobbi.ProduccionActivity;
import com.lordalin.mobbi.PruebasActivity;
import com.lordalin.mobbi.RelevamientoActivity;
import com.lordalin.mobbi.StockListFragment;
import com.lordalin.mobbi.SupervisionListActivity;
import com.lordalin.mobbi.TarjetaActivity;
import com.lordalin.mobbi.ToaActivity;

/**
 * Background task whose progress values are String arrays; actions[0] picks the screen to refresh,
 * and the progress and cancel callbacks run on the UI thread.
 */
public class TasaWap extends AsyncTask<String,String,String>
{
	private boolean debug = false;


	private Context context;
	private OnUpdateTransaction listener;
	DaoSqliteSt dao;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	private String resultado;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;

	private String[] actions;

	/**
	 * Called for each published progress array. Two independent dispatches follow: one keyed on
	 * the task's action, then one keyed on the progress tag val[0]. A single call can trigger
	 * both.
	 */
	@Override
	protected void onProgressUpdate(String... val)
	{
		if(listener != null)
			listener.update(val);

        if(actions[0].contentEquals("geo") || actions[0].contentEquals("barrios") || actions[0].contentEquals("actualizar"));

		if(actions[0].contentEquals("InfoPic"))
		{
			FotosListActivity.actualizarLista(context);

			if(val.length > 1)
			{
				if(val[0].contentEquals("ENVIANDO"))
				{
					FotosListActivity.setRefresh(true);
				}
				else if(val[0].contentEquals("ENVIADO"))
				{
					FotosListActivity.setRefresh(false);
				}
			}

		}
		else if(actions[0].contentEquals("CRED_UPLOAD"))
		{
			if(val.length > 1)
			{
				if(val[0].contentEquals("ENVIANDO"))
				{
				}
				else if(val[0].contentEquals("ENVIADO"))
				{
				}				
			}
		}
		else if(actions[0].contentEquals("cajas_dobles"))
		{
			if(val.length > 0)
			{
				// An empty central id falls back to the stored "cd_central" preference, which
				// defaults to "".
				String idCentral = val[1].isEmpty() ? prefs.getString("cd_central", "") : val[1];
				CajasDoblesActivity.actualizarLista(context, idCentral, val[2], val[3]);
			}
		}
		else if(actions[0].contentEquals("lineas_caja"))
		{
			if(val.length > 0)

				LineasCajaActivity.displayListView(context, val[0]);
		}
		else if(actions[0].contentEquals("historial"))
		{
			if(val.length > 0)
				HistorialActivity.displayListView(context, val[0]);
		}
		else if(actions[0].contentEquals("HORAS_EXTRAS"))
		{
			// The cast needs an Activity, so with any other context the list is not refreshed.
			if(val.length > 0 && context instanceof Activity)
			{
				HorasExtrasActivity.actualizarLista((Activity)context, val[0]);
			}
		}
		else if(actions[0].contentEquals("ONT_ADD"))
		{
			if(val.length > 0 && context instanceof Activity)
			{
				OntActivity.actualizar((Activity)context, actions[0], val[0]);
			}
		}
		else if(actions[0].contentEquals("ONT_VER"))
		{
			if(val.length > 0 && context instanceof Activity)
			{
				OntActivity.actualizar((Activity)context, actions[0], val[0]);
			}
		}
		else if(actions[0].contentEquals("GET_NOTAS"))
		{
			if(val.length > 0)
				NotasActivity.displayListView(context, val[0]);
		}
		else if(actions[0].contentEquals("CONTACTOS"))
		{
			ContactoListFragment.actualizarLista(context);
		}
		else if(actions[0].contentEquals("STOCK_AJUSTE"))
		{
			StockListFragment.actualizarLista(context, 12);
		}
		
		// This second dispatch keys on val[0] whatever the action is. The last two branches still
		// test actions[0], and they run only when val[0] matched none of the tags before them.
		if(val.length > 0)
		{
			if(val[0].contentEquals("actualizar") || val[0].contentEquals("bajarDocumento") || val[0].contentEquals("bajarLibreria") || val[0].contentEquals("CRED_DOWNLOAD"))
			{
				// val[1]: total, val[2]: current, val[3]: notification id
				int totalRegistros = Integer.parseInt(val[1].trim());
				int registrosActuales = Integer.parseInt(val[2].trim());

		        if(debug)
		        	Log.i("TasaWap", "Progreso "+registrosActuales +" de "+ totalRegistros);

		        // Determinate bar: with total 200 and current 50 it shows a quarter filled.
		        // Non-numeric counts make Integer.parseInt throw NumberFormatException; trim only
		        // strips surrounding spaces.
		        notificationBuilder.setProgress(totalRegistros, registrosActuales, false);

				if(val[3].contentEquals("false"))
				{
					notificationManager.cancel(Integer.parseInt(val[3]));
				}
				else
				{
					notificationManager.notify(Integer.parseInt(val[3]), notificationBuilder.build());
				}	
			}
			else if(val[0].contentEquals("actuaciones") || val[0].contentEquals("mensajes") || val[0].contentEquals("documentos") || val[0].contentEquals("quiz"))
			{
				MainActivity.updateButton(context);
			}
			else if(val[0].contentEquals("cajas_cerca"))
			{
				MapasElementosActivity.marcaLista(val[1]);
			}						
			else if(val[0].contentEquals("ont_cerca"))
			{
				CtoMapaFragment.marcaLista(val[1]);
			}
			else if(val[0].contentEquals("cto_certifica"))
			{
				CtoInfoFragment.actualizarUI(val[1]);
			}
			else if(val[0].contentEquals("CRED_INFO"))
			{
				CredencialesListFragment.showInfo(val[1], context);				
			}
			else if(val[0].contentEquals("cajas_datos"))
			{
				Toast alerta = Toast.makeText(context, "Obteniendo datos de los elementos...", Toast.LENGTH_SHORT);
				alerta.show();
			}
			else if(val[0].contentEquals("geocodificar_dinamico"))
			{
				MapasActivity.marcaLista(context, "tasawap", val[1], val[2], val[3]);
			}			
			else if(val[0].contentEquals("CTO_FOTO_PENDIENTES"))
			{
				// Both counts are parsed with Integer.parseInt, which throws on non-numeric text.
				CtoTabActivity.actualizarLista(context, Integer.parseInt(val[1]), Integer.parseInt(val[2]), val[3]);
			}
			else if (val[0].contentEquals("CASOS"))
			{
				CasosListFragment.actualizarLista(context,Boolean.parseBoolean(val[1]), Integer.parseInt(val[2]), Integer.parseInt(val[3]), val[4]);
			}
			else if (val[0].contentEquals("CECS"))
			{
				CecListFragment.actualizarLista(context,Boolean.parseBoolean(val[1]), Integer.parseInt(val[2]), Integer.parseInt(val[3]), val[4]);
			}
			else if (val[0].contentEquals("VALIDA_CASOS"))
			{
				CasosListFragment.actualizarLista(context,Boolean.parseBoolean(val[1]), Integer.parseInt(val[2]), Integer.parseInt(val[3]), val[4]);
			}
			else if(val[0].contentEquals("cto_foto"))
			{
				// Only a CtoTabActivity host receives the sent-photo callback; other contexts
				// ignore this tag.
				if(val.length > 1 && context instanceof CtoTabActivity)
				{
					((CtoTabActivity) context).fotoEnviada(val[1]);
				}
			}
			else if(actions[0].contentEquals("tarjeta_abonado_multiple"))
			{
				ToaActivity.setRefresh(true, "Agregando "+ val[0]);
			}
			else if(actions[0].contentEquals("SUPERVISIONES"))
			{
				if(val.length > 1)
					SupervisionListActivity.actualizarTecnicos(val[1]);
			}
		}
	}
	

	
	/**
	 * Runs instead of onPostExecute once the task is cancelled. It clears the refresh indicator on
	 * every listed screen, whatever the action was.
	 */
	@Override
	protected void onCancelled()
	{
		if(debug)
			Log.i("TasaWap", "Se cancel\u00f3 el refresh");

		// The listener hears "CANCELADO" before the screens and preferences are reset.
		if(listener != null)
			listener.finish("CANCELADO");
		
		MainActivity.setRefresh(false);
		IncentivoActivity.setRefresh(false);
		RelevamientoActivity.setRefresh(false);
		ProduccionActivity.setRefresh(false);
		TarjetaActivity.setRefresh(false);
		PruebasActivity.setRefresh(false);		
		CajasDoblesActivity.setRefresh(false);
		MapasElementosActivity.setRefresh(false);
		HistorialActivity.setRefresh(false);
		NotasActivity.setRefresh(false);
		LineasCajaActivity.setRefresh(false);
		ContactoListFragment.setRefresh(false);
		
		// Persists that no refresh is running, in the preferences held by the field.
		prefsEditor.putBoolean("refresh", false);
		prefsEditor.apply();
		
		// These locals shadow the fields, so this write goes to the "incidencia" file, not the
		// field's preferences.
		SharedPreferences prefs = context.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();		
		prefsEditor.putBoolean("fl_terminado", true);
		prefsEditor.apply();		
		
		// Closed last; nothing in this method touches dao after this.
		dao.close();
	}
	
	
}
