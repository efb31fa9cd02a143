/*
 * Activity that lists the history records for a line identified by three codes taken from the
 * intent extras. When the menu is created and nothing has been loaded, it starts a TasaWap
 * "historial" task if the device is online. The static displayListView parses a JSON response into
 * Item objects and binds them to the list through ListaHistorialAdapter. The list state is held in
 * static fields so the static methods can reach it; the raw response survives recreation through
 * the saved instance state, and onDestroy clears it. Back and home return to ActuacionesActivity
 * or TarjetaActivity, depending on the ORIGEN extra.
 */
package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;
import com.lordalin.model.tarjeta.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorialActivity extends Activity {
    /**
     * Keys of the intent extras read in onCreate.
     */
    public static final String INTERURBANO = "INTERURBANO";
    public static final String URBANO = "URBANO";
    public static final String LINEA = "LINEA";
    public static final String ORIGEN = "ORIGEN";
    public static final String ACTUACION = "ACTUACION";
    /**
     * Static so the static displayListView and setRefresh can reach them; onDestroy nulls them.
     */
    static ListView listView;
    static SharedPreferences preferences;
    private static ListaHistorialAdapter adapter;
    private static MenuItem refreshMenuItem;
    /**
     * Last raw response. Null means nothing has been loaded yet, which makes onCreateOptionsMenu
     * start a fetch.
     */
    private static String content;
    /**
     * Captured in onResume and onRestoreInstanceState; the adapter cuts long texts to 25
     * characters only when this is portrait.
     */
    private static int orientation;

    private String urbano;
    private String interurbano;
    private String linea;
    private String origen;
    private String actuacion;
    private Tracker tracker;

    /**
     * Parsed records behind the list; kept when a response is neither SUCCESS nor 401.
     */
    private static JSONArray items;

    /**
     * Maps each array entry to an Item with opt getters, so a missing key becomes "" or 0 instead
     * of throwing. An entry that is not an object is logged and skipped. A null or empty array
     * gives an empty list. A JSON null read by optString becomes the text "null", which getView
     * checks for.
     */
    private static ArrayList<Item> buildItems(){
        ArrayList<Item> listaItems;
        listaItems = new ArrayList<Item>();
        if(items!=null && items.length()>0) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    Item ticket = new Item();
                    ticket.setCdAni(item.optString("cd_ani"));
                    ticket.setTxFranqueo(item.optString("tx_franqueo"));
                    ticket.setCdIdOt(item.optInt("cd_id_ot"));
                    ticket.setCdInterurbano(item.optString("cd_interurbano"));
                    ticket.setCdLinea(item.optString("cd_linea"));
                    ticket.setCdTecnicoGaudi(item.optString("cd_tecnico_gaudi"));
                    ticket.setCdUrbano(item.optString("cd_urbano"));
                    ticket.setTsFinActuacion(item.optString("ts_fin_actuacion"));
                    ticket.setTsInicioActuacion(item.optString("ts_inicio_actuacion"));
                    ticket.setTxCodigoActuacion(item.optString("tx_codigo_actuacion"));
                    ticket.setTxEstadoDetalle(item.optString("tx_estado_detalle"));
                    ticket.setTxEstadoNivel2(item.optString("tx_estado_nivel_2"));
                    ticket.setTxTipoActuacion(item.optString("tx_tipo_actuacion"));
                    ticket.setCdIdsap(item.optInt("cd_idsap"));
                    ticket.setTxObservaciones(item.optString("tx_observaciones"));
                    listaItems.add(ticket);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return listaItems;
    }

    /**
     * Does nothing for null content. A SUCCESS result replaces items and a 401 result clears them,
     * so any other result or a parse failure shows the previously held items. The "items" field holds a JSON array
     * written as a string. Needs preferences set by onCreate and an Activity context whose layout
     * has listView1.
     */
    public static void displayListView(Context context, String contenido){
        // Stored before the null check, so a null argument also resets content and the next menu
        // creation fetches again.
        content = contenido;
        if(content!=null) {

            try {
                JSONObject historial = new JSONObject(content);
                // A missing "result" key throws and is caught, leaving items unchanged, so the old
                // records are shown again.
                String result = historial.getString("result");
                if (result.contentEquals("SUCCESS")) {
                    // The items field is parsed a second time because it holds the array as text,
                    // e.g. {"result":"SUCCESS","items":"[{...}]"}.
                    items = new JSONArray(historial.getString("items"));
                } else if (result.contains("401")) {
                    items = new JSONArray();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<Item> listaItems = buildItems();
            int tema;
            // The theme preference "tx_tema" defaults to "white"; any other value selects the dark
            // layouts.
            if(preferences.getString("tx_tema", "white").contentEquals("white")){
                tema = R.layout.list_twits_white;
            } else {
                tema = R.layout.list_twits;
            }
            adapter = new ListaHistorialAdapter(context, tema, listaItems);
            listView = (ListView) ((Activity)context).findViewById(R.id.listView1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
        }
    }


    /**
     * Swaps the refresh action for an indeterminate progress view while loading. Does nothing
     * until onCreateOptionsMenu has stored the menu item.
     */
    public static void setRefresh(boolean animate){
        if(refreshMenuItem!=null) {
            if (animate) {
                refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                refreshMenuItem.getActionView().setLongClickable(true);
            } else {
                refreshMenuItem.setActionView(null);
            }
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();


        // Kept static so displayListView and the adapter can read the theme after this instance
        // has created it.
        preferences = this.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        int theme;
        if (preferences.getString("tx_tema", "white").contentEquals("white")) {
            theme = R.layout.activity_list_white;
        } else {
            theme = R.layout.activity_list;
        }
        setContentView(theme);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // recojo los datos enviados desde la actividad anterior
        Bundle b = getIntent().getExtras();
        if (b != null) {
            interurbano = b.getString(INTERURBANO, "");
            urbano = b.getString(URBANO, "");
            linea = b.getString(LINEA, "");
            origen = b.getString(ORIGEN, "");
            actuacion = b.getString(ACTUACION, "");
        } else {
            // Without extras every code is empty, so the title is just "Historial " and the fetch
            // sends three empty codes.
            interurbano = "";
            urbano = "";
            linea = "";
            origen = "";
        }
        // The three codes are joined without separators; the same joined value is sent as "ani"
        // when navigating back to TarjetaActivity.
        this.setTitle("Historial " + interurbano + urbano + linea);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the static state makes the next instance start with content null and fetch
        // again instead of showing this one's list.
        items = null;
        content = null;
        listView = null;
        adapter = null;
        refreshMenuItem = null;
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
    public void onBackPressed() {
        Intent myintent;
        // Navigates explicitly instead of calling super. FLAG_ACTIVITY_CLEAR_TOP finishes any
        // activities above the target if it is already in the task.
        if (origen.contentEquals("ActuacionesActivity")) {
            Log.i("HistorialActivity", "Actuacion: " + actuacion);
            myintent = new Intent(this, ActuacionesActivity.class);
            myintent.putExtra("cd_actuacion", actuacion);
        } else {
            myintent = new Intent(this, TarjetaActivity.class);
            myintent.putExtra("ani", interurbano + urbano + linea);
        }
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("HistorialActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        orientation = getResources().getConfiguration().orientation;
        long ts;
        ts = Calendar.getInstance().getTimeInMillis();
        // Keeps the spinner running when a refresh flag is set and the general refresh started
        // under 5 minutes (300000 ms) ago. For example, 4 minutes ago animates and 6 minutes ago
        // does not. With no stored timestamp the default is now, giving a difference of 0.
        if (preferences.getBoolean("refresh", false) &&
                (ts - preferences.getLong("refresh_general_ts", ts) < 5 * 60 * 1000)) {
            setRefresh(true);
        } else {
            setRefresh(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cajas, menu);
        // Stored so the static setRefresh can animate it later.
        refreshMenuItem = menu.findItem(R.id.action_refresh);
        // A recreated activity whose content was restored skips this branch and does not fetch
        // again.
        if(content==null){
            // se carga el historial si aún no hay contenido
            setRefresh(true);
            fetchHistorial(new String[]{interurbano, urbano, linea});
        }
        return true;
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // guardo el contenido de la lista
        outState.putString("content", content);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores null if nothing had been loaded; displayListView then does nothing.
        content = savedInstanceState.getString("content");
        displayListView(this, content);
        orientation = getResources().getConfiguration().orientation;
        Log.i("HistorialActivity", "onRestore: TRUE");

    }





    /**
     * Renders one Item per row, keeping its own reference to the list it was given; the row layout
     * follows the theme preference.
     */
    public static class ListaHistorialAdapter extends ArrayAdapter<Item> {
        private ArrayList<Item> items;

        public ListaHistorialAdapter(Context context, int textViewResourceId,
                                   ArrayList<Item> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Timestamps arrive as "yyyy-MM-dd HH:mm:ss" and are shown as day plus short month
            // name in the default locale.
            SimpleDateFormat formatterFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat formatterFechaCorta = new SimpleDateFormat("dd MMM", Locale.getDefault());

            View rowView = convertView;
            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int layout;
                if (preferences.getString("tx_tema", "white").contentEquals("white")) {
                    layout = R.layout.list_historial_white;
                } else {
                    layout = R.layout.list_historial;
                }
                rowView = inflater.inflate(layout, null);

            }

            Item i = items.get(position);
            if (i != null) {
                TextView txtInicio = (TextView) rowView.findViewById(R.id.txtInicio);
                TextView txtOT = (TextView) rowView.findViewById(R.id.txtOT);
                TextView txtFin = (TextView) rowView.findViewById(R.id.txtFin);
                TextView txtTecnico = (TextView) rowView.findViewById(R.id.txtTecnico);
                TextView txtTipo = (TextView) rowView.findViewById(R.id.txtTipo);
                TextView txtEstado = (TextView) rowView.findViewById(R.id.txtEstado);
                TextView txtCodigo = (TextView) rowView.findViewById(R.id.txtCodigo);
                TextView txtFranqueo = (TextView) rowView.findViewById(R.id.txtFranqueo);
                TextView txtObservaciones = (TextView) rowView.findViewById(R.id.txtObservaciones);

                if (txtInicio != null) {
                    try {
                        // An unparseable timestamp leaves the field blank and does not fail the
                        // row.
                        txtInicio.setText(formatterFechaCorta.format(formatterFecha.parse(i.getTsInicioActuacion())));
                    } catch (ParseException e) {
                        txtInicio.setText("");
                        e.printStackTrace();
                    }
                }

                if (txtOT != null) {
                    txtOT.setText(String.valueOf(i.getCdIdOt()));
                }
                if (txtFin != null) {
                    try {
                        txtFin.setText(formatterFechaCorta.format(formatterFecha.parse(i.getTsFinActuacion())));
                    } catch (ParseException e) {
                        txtFin.setText("");
                        e.printStackTrace();
                    }
                }
                if (txtTecnico != null) {
                    String tecnico;
                    // Keeps the text before the first "-", e.g. "ABC-12" becomes "ABC"; a dash at
                    // index 0 or no dash keeps the whole string.
                    int finTecnico = i.getCdTecnicoGaudi().indexOf("-");
                    if (finTecnico > 0) {
                        tecnico = i.getCdTecnicoGaudi().substring(0, finTecnico);
                    } else {
                        tecnico = i.getCdTecnicoGaudi();
                    }
                    // Only in portrait: text longer than 25 characters is cut to its first 25 and
                    // then trimmed.
                    if (tecnico.length() > 25 && orientation == Configuration.ORIENTATION_PORTRAIT) {
                        txtTecnico.setText(tecnico.substring(0, 25).trim());
                    } else {
                        txtTecnico.setText(tecnico.trim());
                    }
                }

                if (txtEstado != null) {
                    txtEstado.setText(i.getTxEstadoNivel2().toLowerCase());
                }

                if (txtTipo != null) {
                    txtTipo.setText(i.getTxTipoActuacion());
                }

                if (txtCodigo != null) {
                    if (i.getTxCodigoActuacion().length() > 25 && orientation == Configuration.ORIENTATION_PORTRAIT) {
                        txtCodigo.setText(i.getTxCodigoActuacion().substring(0, 25).toLowerCase().trim());
                    } else {
                        txtCodigo.setText(i.getTxCodigoActuacion().toLowerCase().trim());
                    }
                }

                // The text "null" comes from a JSON null read through optString and is shown as
                // "Sin datos".
                if(i.getTxFranqueo().contentEquals("null")){
                    txtFranqueo.setText("Sin datos");
                } else if (i.getTxFranqueo().length() > 25 && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    txtFranqueo.setText(i.getTxFranqueo().substring(0, 25).toLowerCase().trim());
                } else {
                    txtFranqueo.setText(i.getTxFranqueo().toLowerCase().trim());
                }

                // Hides the notes block when it is empty or "null"; otherwise each "|" becomes a
                // line break, so "a|b" shows as two lines.
                if (i.getTxObservaciones().contentEquals("null") || i.getTxObservaciones().isEmpty()) {
                    rowView.findViewById(R.id.llObservaciones).setVisibility(View.GONE);
                } else {
                    rowView.findViewById(R.id.llObservaciones).setVisibility(View.VISIBLE);
                    txtObservaciones.setText(i.getTxObservaciones().replace("|", "\n"));
                }
            }
            return rowView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myintent;
        switch (item.getItemId()) {
            // Home goes to the same destination as onBackPressed.
            case android.R.id.home:
                if (origen.contentEquals("ActuacionesActivity")) {
                    Log.i("HistorialActivity", "Actuacion: " + actuacion);
                    myintent = new Intent(this, ActuacionesActivity.class);
                    myintent.putExtra("cd_actuacion", actuacion);
                } else {
                    myintent = new Intent(this, TarjetaActivity.class);
                    myintent.putExtra("ani", interurbano + urbano + linea);
                }
                myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myintent);
                break;
            // A manual refresh always starts the spinner and a new request, even when content is
            // already loaded.
            case R.id.action_refresh:
                setRefresh(true);
                fetchHistorial(new String[]{interurbano, urbano, linea});
                break;
        }

        // Returns true for every item, including ids this switch does not handle.
        return true;
    }


    /**
     * Relies on adapter and listView having been set by displayListView.
     */
    public void actualizarLista() {
        adapter.notifyDataSetChanged();
        listView.refreshDrawableState();
    }

    /**
     * The three codes are passed to the task in the order interurbano, urbano, linea. When offline
     * it shows a toast and stops the spinner started by the caller.
     */
    private void fetchHistorial(String[] l) {
        EstadoConexion estadoConexion = new EstadoConexion(this);
        if (estadoConexion.isInternet()) {
            TasaWap tasa = new TasaWap(this, "historial");
            tasa.execute(l);
        } else {
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
            setRefresh(false);
        }
    }

}
