package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.mobbiar.R;
import com.lordalin.model.supervision.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Técnicos a supervisar (SUPERVISIONES); cada uno abre SupervisionDetailActivity.
 */
public class SupervisionListActivity extends Activity {

    private static ListView listView;
    private static ArrayAdapter<String> adapter;
    private static final List<Item> tecnicos = new ArrayList<Item>();
    private static MenuItem refreshMenuItem;

    /**
     * Recibe la respuesta de SUPERVISIONES ({"result":..., "items":[{cd_idsap, tx_tecnico}]}) y
     * llena la lista.
     */
    public static void actualizarTecnicos(String json) {
        Item[] items = null;
        try {
            JSONObject respuesta = new JSONObject(json);
            items = new Gson().fromJson(respuesta.getString("items"), Item[].class);
        } catch (JSONException e) {
            Log.e("SupervisionListActivity", e.toString());
        } catch (JsonParseException e) {
            Log.e("SupervisionListActivity", e.toString());
        }
        if (items == null) {
            if (adapter != null) {
                Toast.makeText(adapter.getContext(), "Error al cargar técnicos", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        tecnicos.clear();
        for (Item item : items) {
            tecnicos.add(item);
        }
        if (adapter != null) {
            adapter.clear();
            for (Item item : tecnicos) {
                adapter.add(item.getTxTecnico());
            }
            adapter.notifyDataSetChanged();
        }
    }

    public static void setRefresh(boolean animate) {
        if (refreshMenuItem != null) {
            if (animate) {
                refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshMenuItem.setActionView(null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        setContentView(preferences.getString("tx_tema", "white").contentEquals("white")
                ? R.layout.activity_list_white : R.layout.activity_list);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_supervision_list);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        for (Item item : tecnicos) {
            adapter.add(item.getTxTecnico());
        }
        listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SupervisionListActivity.this, SupervisionDetailActivity.class);
                intent.putExtra(SupervisionDetailFragment.ARG_ITEM_ID, String.valueOf(tecnicos.get(i).getCdIdsap()));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cajas, menu);
        refreshMenuItem = menu.findItem(R.id.action_refresh);
        if (tecnicos.isEmpty()) {
            fetchTecnicos();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.action_refresh:
                fetchTecnicos();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchTecnicos() {
        if (new EstadoConexion(this).isInternet()) {
            setRefresh(true);
            TasaWap tasaWap = new TasaWap(this, "SUPERVISIONES");
            tasaWap.setOnEventListener(new TasaWap.OnUpdateTransaction() {
                @Override
                public void start(String... action) {
                }

                @Override
                public void update(String... action) {
                }

                @Override
                public void finish(String... action) {
                    setRefresh(false);
                }
            });
            tasaWap.execute();
        } else {
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }
}
