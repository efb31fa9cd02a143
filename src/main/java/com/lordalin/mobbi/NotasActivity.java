/*
 * Lists the notes for one line, identified by the interurbano, urbano and linea intent extras, and
 * offers call and SMS buttons for each note's contact. onCreateOptionsMenu starts a fetch when no
 * response text is held. The static displayListView parses a JSON response into Item objects and
 * installs ListaNotasAdapter. The response text, parsed array, adapter, list view, preferences and
 * refresh menu item live in static fields shared by every instance. onDestroy clears most of them,
 * and the save/restore pair carries the response text across recreation. Back and Up go to
 * ActuacionesActivity when ORIGEN names it, otherwise to TarjetaActivity.
 */
package com.lordalin.mobbi;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;
import com.lordalin.model.nota.Item;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotasActivity extends Activity {
    /**
     * Intent extra keys read in onCreate; a missing key becomes an empty string.
     */
    public static final String ORIGEN = "ORIGEN";
    public static final String ACTUACION = "ACTUACION";
    public static final String INTERURBANO = "INTERURBANO";
    public static final String URBANO = "URBANO";
    public static final String LINEA = "LINEA";

    /**
     * Converts each JSON object in the static items array to an Item. The opt getters give "" or 0
     * for missing keys, and an element that is not an object is logged and skipped. Null or empty
     * items yields an empty list.
     */
    private static ArrayList<Item> buildItems() {
        ArrayList<Item> result = new ArrayList<>();
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject itemjson = items.getJSONObject(i);
                    Item item = new Item();
                    item.setCdActuacion(itemjson.optString("cd_actuacion"));
                    item.setCdIdsap(itemjson.optInt("cd_idsap"));
                    item.setTxNota(itemjson.optString("tx_nota"));
                    item.setTsRecibido(itemjson.optString("ts_recibido"));
                    item.setCdAni(itemjson.optString("cd_ani"));
                    item.setCdApellido(itemjson.optString("tx_apellido"));
                    item.setTxNombre(itemjson.optString("tx_nombre"));
                    item.setTxFuncion(itemjson.optString("tx_funcion"));
                    item.setTxCelular(itemjson.optString("tx_celular"));

                    result.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static int orientation;
    /**
     * Last parsed notes array, assigned in displayListView and cleared in onDestroy.
     */
    static private JSONArray items;

    /**
     * Parses mResponse and rebuilds the list. contexto must be an Activity whose layout contains
     * listView1, and onCreate must already have set preferences. A "SUCCESS" result replaces items
     * with the array under "items". A result that is neither that nor contains "401", or a JSON
     * error, keeps the previous items, and those are still rendered. A null response changes
     * nothing on screen but leaves responseJson null.
     */
    public static void displayListView(Context contexto, String mResponse) {
        responseJson = mResponse;
        if (responseJson != null) {
            try {
                JSONObject sale = new JSONObject(responseJson);
                String resultado = sale.getString("result");
                if (resultado.contentEquals("SUCCESS")) {
                    items = new JSONArray(sale.getString("items"));
                } else if (resultado.contains("401")) {
                    items = new JSONArray("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<Item> item_list = buildItems();

            int theme;
            // "white" is the default when the theme preference was never saved; any other stored
            // value picks the dark layout.
            if (preferences.getString("tx_tema", "white").contentEquals("white")) {
                theme = R.layout.list_twits_white;
            } else {
                theme = R.layout.list_twits;
            }

            adapter = new ListaNotasAdapter(contexto, theme, item_list);
            listView = (ListView) ((Activity) contexto).findViewById(R.id.listView1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                }
            });
        }
    }

    /**
     * Menu item whose action view becomes a progress indicator while notes load; null until
     * onCreateOptionsMenu runs and again after onDestroy.
     */
    private static MenuItem refreshItem;
    /**
     * Raw response text; while it is null, onCreateOptionsMenu starts a fetch.
     */
    private static String responseJson;
    private static NotasActivity.ListaNotasAdapter adapter;
    static ListView listView;
    /**
     * Preferences file "Inicio", set in onCreate and read by displayListView and the adapter.
     */
    static SharedPreferences preferences;

    /**
     * Swaps the refresh item's action view for the progress layout or removes it; does nothing
     * before the menu exists.
     */
    public static void setRefresh(boolean refresh) {
        if (refreshItem != null) {
            if (refresh) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                refreshItem.getActionView().setLongClickable(true);
            } else
                refreshItem.setActionView(null);
        }
    }

    private String actuacion;
    private String origen;
    private String interurbano;
    private String urbano;
    private String linea;

    private Tracker tracker;


    /**
     * Starts a call only when CALL_PHONE is already granted; otherwise it returns without asking.
     * The number is URL-encoded first, so "+5411" becomes "%2B5411" in the tel: URI.
     */
    private static void dialPhone(String phoneNumber, Context contexto) {
        String encodedNumber;
        try {
            encodedNumber = URLEncoder.encode(phoneNumber, "UTF-8");
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + encodedNumber));
            if (ActivityCompat.checkSelfPermission(contexto, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                contexto.startActivity(intent);
            }
        } catch (ActivityNotFoundException activityException) {
            Log.e("NotasActivity", "dialing-example Call failed", activityException);
        } catch (UnsupportedEncodingException e) {
            Log.e("NotasActivity", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Opens the messaging app with the number prefilled in the "address" extra; a missing handler
     * is only logged.
     */
    private static void sendSms(String phoneNo, Context contexto) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", phoneNo);
        try {
            contexto.startActivity(sendIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("NotasActivity", "Sms failed", activityException);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = ((MainApp) getApplication()).getDefaultTracker();

        // Must be set before any list rendering, since the static render path and the adapter both
        // read it.
        preferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        int theme;

        if (preferences.getString("tx_tema", "white").contentEquals("white")) {
            theme = R.layout.activity_list_white;
        } else {
            theme = R.layout.activity_list;
        }
        setContentView(theme);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Missing keys become empty strings, so the title, the back target and the fetch
        // parameters get text rather than null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.interurbano = extras.getString(INTERURBANO, "");
            this.urbano = extras.getString(URBANO, "");
            this.linea = extras.getString(LINEA, "");
            this.origen = extras.getString(ORIGEN, "");
            this.actuacion = extras.getString(ACTUACION, "");
        } else {
            this.interurbano = "";
            this.urbano = "";
            this.linea = "";
            this.origen = "";
            this.actuacion = "";
        }
        // The three parts are joined without separators; for example, "11", "4567" and "8901" give
        // "Notas 1145678901".
        setTitle("Notas " + this.interurbano + this.urbano + this.linea);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static state keeps it from outliving this activity. Because responseJson
        // becomes null, the next instance fetches again on menu creation unless
        // onRestoreInstanceState puts saved text back.
        items = null;
        responseJson = null;
        refreshItem = null;
        adapter = null;
        listView = null;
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
        // super is not called. Instead of popping this activity, it starts the target with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance of that
        // target.
        Intent intent;
        if (this.origen.contentEquals("ActuacionesActivity")) {
            Log.i("NotasActivity", "Actuacion: " + this.actuacion);
            intent = new Intent(this, ActuacionesActivity.class);
            intent.putExtra("cd_actuacion", actuacion);
        } else {
            intent = new Intent(this, TarjetaActivity.class);
            intent.putExtra("ani", this.interurbano + urbano + linea);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        String nombreCamino;
        nombreCamino = "NotasActivity";

        tracker.setScreenName(nombreCamino);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        orientation = getResources().getConfiguration().orientation;

        Calendar now = Calendar.getInstance();
        long mNow = now.getTimeInMillis();
        // The progress indicator stays on only if auto refresh is enabled and the last refresh was
        // under five minutes (300000 ms) ago. A missing timestamp defaults to now, so the
        // difference is 0 and the indicator shows.
        boolean enable_refresh = preferences.getBoolean("refresh", false);
        long last_refresh = preferences.getLong("refresh_general_ts", mNow);
        long max_refresh = 1000 * 60 * 5;
        if (enable_refresh && (mNow - last_refresh) < max_refresh)
            setRefresh(true);
        else setRefresh(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cajas, menu);
        // refreshItem is stored first because setRefresh does nothing while it is null; the
        // automatic fetch runs only when no response text is held.
        refreshItem = menu.findItem(R.id.action_refresh);
        if (responseJson == null) {
            setRefresh(true);
            fetchNotas(new String[]{interurbano, urbano, linea});
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the raw text is saved; on restore the list is rebuilt from it without a network
        // call.
        outState.putString("content", responseJson);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved response back in the static field and re-renders it; with nothing saved,
        // displayListView does nothing. While responseJson is non-null, onCreateOptionsMenu skips
        // its automatic fetch.
        responseJson = savedInstanceState.getString("content");
        displayListView(this, responseJson);
        orientation = getResources().getConfiguration().orientation;
        Log.i("NotasActivity", "onRestore: TRUE");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up uses the same target choice and flag as onBackPressed.
                if (this.origen.contentEquals("ActuacionesActivity")) {
                    Log.i("NotasActivity", "Actuacion: " + this.actuacion);
                    intent = new Intent(this, ActuacionesActivity.class);
                    intent.putExtra("cd_actuacion", actuacion);
                } else {
                    intent = new Intent(this, TarjetaActivity.class);
                    intent.putExtra("ani", this.interurbano + urbano + linea);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                break;
            case R.id.action_refresh:
                // A manual refresh always fetches again, even when a response is already held.
                setRefresh(true);
                fetchNotas(new String[]{interurbano, urbano, linea});
                break;
        }
        return true;
    }

    /**
     * Needs displayListView to have run first, since adapter and listView are null before that and
     * after onDestroy.
     */
    public void actualizarLista() {
        adapter.notifyDataSetChanged();
        listView.refreshDrawableState();
    }

    /**
     * With no connection, the progress indicator is turned off here. Otherwise the request is
     * handed to TasaWap with the "GET_NOTAS" operation and the three line parts as parameters.
     */
    private void fetchNotas(String[] params) {
        if (new EstadoConexion(this).isInternet())
            new TasaWap(this, "GET_NOTAS").execute(params);
        else {
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
            setRefresh(false);
        }
    }

    /**
     * Binds Item rows to the notes layout chosen by the theme preference; it reads the activity's
     * static preferences, so onCreate must have set them.
     */
    public static class ListaNotasAdapter extends ArrayAdapter<Item> {

        private ArrayList<Item> items;

        public ListaNotasAdapter(Context context, int resource, ArrayList<Item> items) {
            super(context, resource, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Timestamps arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "dd-MM-yyyy HH:mm",
            // dropping seconds; unparseable text is shown as empty.
            SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.getDefault());
            SimpleDateFormat writeFormat = new SimpleDateFormat( "dd-MM-yyyy HH:mm", Locale.getDefault());
            // A recycled row keeps its previous views, so each visibility and listener below is
            // set again on every bind.
            if (view == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


                int theme;
                if (preferences.getString("tx_tema", "white").contentEquals("white")) {
                    theme = R.layout.list_notas_white;

                } else {
                    theme = R.layout.list_notas;

                }
                view = vi.inflate(theme, null);
            }

            final Item p = items.get(position);
            if (p != null) {
                TextView txtFecha = (TextView) view.findViewById(R.id.txtFecha);
                TextView txtTecnico = (TextView) view.findViewById(R.id.txtTecnico);
                TextView txtFuncion = (TextView) view.findViewById(R.id.txtFuncion);
                Button btnSms = (Button) view.findViewById(R.id.btnSms);
                Button btnCall = (Button) view.findViewById(R.id.btnCall);
                TextView txtNota = (TextView) view.findViewById(R.id.txtNota);

                if(txtFecha != null){
                    try {
                        Date date = readFormat.parse(p.getTsRecibido());
                        txtFecha.setText(writeFormat.format(date));
                    } catch (ParseException e) {
                        txtFecha.setText("");
                        e.printStackTrace();
                    }
                }

                if (txtTecnico != null) {
                    txtTecnico.setText(p.getTxNombre()+" "+p.getCdApellido());
                }

                if (txtFuncion != null) {
                    txtFuncion.setText(p.getTxFuncion());
                }

                // The listeners capture this row's number, replacing those from any item
                // previously bound to a recycled view.
                final String phone = p.getTxCelular();
                if (btnSms != null && btnCall !=null){
                    if (phone != null && !phone.isEmpty())
                    {
                        view.findViewById(R.id.llContacto).setVisibility(View.VISIBLE);
                        btnSms.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendSms(phone,getContext());
                            }
                        });
                        btnCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialPhone(phone,getContext());
                            }
                        });
                    } else {
                        view.findViewById(R.id.llContacto).setVisibility(View.GONE);
                    }
                }
                // The note block is hidden explicitly when the text is empty or the literal
                // "null", so a recycled row does not keep showing an earlier note.
                if (!p.getTxNota().contentEquals("null") && !p.getTxNota().isEmpty()) {
                    view.findViewById(R.id.llObservaciones).setVisibility(View.VISIBLE);
                    txtNota.setText(p.getTxNota());
                } else {

                    view.findViewById(R.id.llObservaciones).setVisibility(View.GONE);
                }

            }
            return view;

        }
    }
}
