package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lordalin.common.WordUtils;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Actuaciones del día: una página (ActuacionesFragment) por actuación de la fecha guardada en
 * "Actuaciones"/"mostrar_fecha" (hoy si no hay).
 */
public class ActuacionesActivity extends FragmentActivity {

    private static ActuacionesPagerAdapter adapter;
    private static Cursor actuaciones;
    private static DaoSqliteSt dao;
    private static MenuItem refreshMenuItem;
    private static String fecha;
    private ViewPager pager;

    /**
     * Guarda la nota de la actuación (queda pendiente de envio_notas) y recarga las páginas.
     */
    public static void reload(String nota, String cdIdOt) {
        if (dao != null) {
            dao.openw();
            if (dao.uNota(WordUtils.limpiarTexto(nota), cdIdOt)) {
                recargar();
            }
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

    private static void recargar() {
        if (adapter != null) {
            Cursor anterior = actuaciones;
            dao.openw();
            actuaciones = dao.getActuacionesByFecha(fecha);
            adapter.reloadCursor(actuaciones);
            adapter.notifyDataSetChanged();
            anterior.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actuaciones);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        fecha = getSharedPreferences("Actuaciones", Context.MODE_PRIVATE).getString("mostrar_fecha",
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        setTitle(getString(R.string.title_activity_actuaciones) + " " + fecha);

        if (actuaciones != null) {
            actuaciones.close();
        }
        dao = new DaoSqliteSt(this);
        dao.openw();
        actuaciones = dao.getActuacionesByFecha(fecha);
        adapter = new ActuacionesPagerAdapter(getSupportFragmentManager(), actuaciones, fecha);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        mostrarActuacion(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mostrarActuacion(intent);
    }

    /**
     * Va a la página de cd_actuacion (o a la fila elegida en la lista del mapa) y, si viene de la
     * alarma de una cita, quita su notificación.
     */
    private void mostrarActuacion(Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }
        String actuacion = b.getString("cd_actuacion");
        if (actuacion != null && !actuacion.isEmpty() && adapter.getCount() > 0) {
            pager.setCurrentItem(adapter.getPosByActuacion(actuacion));
        } else if (b.getBoolean("vieneDeLista", false)) {
            pager.setCurrentItem(b.getInt("selectList", 0));
        }
        if (b.getBoolean("fl_cita", false)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(b.getInt("id_cita"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actuaciones, menu);
        refreshMenuItem = menu.findItem(R.id.action_refresh);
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
            case R.id.action_refresh:
                if (new EstadoConexion(this).isInternet()) {
                    setRefresh(true);
                    TasaWap tasaWap = new TasaWap(this, "actuaciones");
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
                            recargar();
                        }
                    });
                    tasaWap.execute();
                } else {
                    Toast.makeText(this, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_mapa:
                // "geocodificar" busca las coordenadas que falten y abre MapasActivity en la
                // actuación que se está viendo.
                int pos = pager.getCurrentItem();
                if (actuaciones.moveToPosition(pos)) {
                    new TasaWap(this, "geocodificar").execute(fecha, String.valueOf(pos),
                            actuaciones.getString(actuaciones.getColumnIndex("cd_actuacion")));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
