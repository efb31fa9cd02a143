package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.lordalin.common.CustomViewPager;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

/**
 * Tarjetas de abonado (tabla TARJETA_ABONADO): una página (TarjetaFragment) por tarjeta. En modo
 * bloqueo (lock) el pager no se desliza.
 */
public class TarjetaActivity extends FragmentActivity {

    public static boolean lock = false;

    private static CustomViewPager pager;
    private static TarjetaPagerAdapter adapter;
    private static DaoSqliteSt dao;
    private static MenuItem refreshMenuItem;

    public static void setPagerEnable(boolean enable) {
        if (pager != null) {
            pager.setPagingEnabled(enable);
        }
    }

    public static void reload(Cursor cursor) {
        TarjetaPagerAdapter.reloadCursor(cursor);
        if (adapter != null) {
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

    /**
     * Llamado por TasaWap al terminar tarjeta_abonado(_multiple): recarga las tarjetas y muestra
     * la del ani (sin guiones) si se indica.
     */
    public static void actualizarLista(Context context, String ani) {
        if (dao != null) {
            dao.openw();
            reload(dao.getTarjetas());
            irATarjeta(ani);
        }
    }

    private static void irATarjeta(String ani) {
        if (ani != null && !ani.isEmpty() && adapter != null) {
            int posicion = adapter.getPosByAni(ani.replace("-", ""));
            if (posicion >= 0) {
                pager.setCurrentItem(posicion);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarjeta);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        dao = new DaoSqliteSt(this);
        dao.openw();
        dao.deleteTarjetasViejas();
        pager = (CustomViewPager) findViewById(R.id.pager);
        adapter = new TarjetaPagerAdapter(getSupportFragmentManager(), dao.getTarjetas(), "");
        pager.setAdapter(adapter);
        irATarjeta(getIntent().getStringExtra("ani"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        actualizarLista(this, intent.getStringExtra("ani"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tarjeta, menu);
        refreshMenuItem = menu.findItem(R.id.action_add);
        SharedPreferences preferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        setRefresh(preferences.getBoolean("refresh", false));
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
            case R.id.action_add:
                showAgregarDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pide la línea como interurbano-urbano-línea (p. ej. 11-4555-1234). Si la tarjeta ya está se
     * muestra; si no, se baja con tarjeta_abonado.
     */
    private void showAgregarDialog() {
        final EditText editAni = new EditText(this);
        editAni.setInputType(InputType.TYPE_CLASS_PHONE);
        editAni.setHint("11-4555-1234");
        new AlertDialog.Builder(this)
                .setTitle("Agregar tarjeta")
                .setView(editAni)
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agregarTarjeta(editAni.getText().toString().trim());
                    }
                }).show();
    }

    private void agregarTarjeta(String ani) {
        String[] partes = ani.split("-");
        if (partes.length != 3) {
            Toast.makeText(this, "Ingrese la línea como 11-4555-1234", Toast.LENGTH_SHORT).show();
        } else if (dao.isTargetaByAni(ani)) {
            irATarjeta(ani);
        } else if (new EstadoConexion(this).isInternet()) {
            setRefresh(true);
            new TasaWap(this, "tarjeta_abonado").execute(partes);
        } else {
            Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }
}
