/*
 * Shows one day's field jobs as markers on a Google map, with a side drawer listing the same day's
 * jobs. onCreate reads the day from preferences, opens the local database through dao and asks the
 * map fragment for its map. onMapReady then stores the map in the static googleMap, centres on the
 * city saved in preferences and plots every located job. Picking a drawer row clears the map and
 * plots only that job's armario, caja and element, while the location button adds the device
 * position. Static helpers such as marcaLista and agregarMarca draw on the same static googleMap
 * and dao, so they only mark anything while an instance holds a ready map.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lordalin.common.GPSTracker;
import com.lordalin.common.GeoCodificador;
import com.lordalin.common.LogToFile;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapasActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Key of the intent extra that onCreate reads into actuacionCode, which openActuaciones later
     * passes on.
     */
    public static String ACTUACION = "actuacion";
    /**
     * Set to the activity in onCreate; dao is built from it and locateMe uses it for the GPS
     * settings alert.
     */
    static Context appContext = null;
    /**
     * Shared by the static helpers and the instance; set in onMapReady and reset to null in
     * onDestroy, so each null check on it means no usable map yet or any more.
     */
    private static GoogleMap googleMap;
    /**
     * Captured in onCreateOptionsMenu; until then setRefresh has nothing to change.
     */
    private static MenuItem refreshMenuItem;
    private ActionBar actionBar;
    private String actuacionCode = "";
    /**
     * Column indexes are refreshed by plotMarkers and plotActuacion from whichever cursor they
     * read, so they are only valid for that cursor.
     */
    int armarioCodeColumn;
    int armarioDomicilioColumn;
    int armarioLatColumn;
    int armarioLngColumn;
    int cajaDomicilioColumn;
    int cajaLatColumn;
    int cajaLngColumn;
    /**
     * Replaced by each query in plotMarkers and selectItem; drawerCursor keeps the first one,
     * which backs the drawer list.
     */
    Cursor cursor;
    private Cursor drawerCursor;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    int domicilioColumn;
    int elementoColumn;
    /**
     * Day shown, as yyyy-MM-dd text; it is the key for every database query in this activity.
     */
    String fecha;
    GPSTracker gps;
    private ImageButton locationButton;
    private SupportMapFragment mapFragment;
    private SharedPreferences mapsPreferences;
    int numeracionColumn;
    private LogToFile logger;
    private Tracker tracker;

    /**
     * Opened for reading in onCreate and reopened for writing in selectItem; static so that the
     * static lookupAddress can query it too.
     */
    private static DaoSqliteSt dao;
    String latitudeText = "";
    int latColumn;
    int lngColumn;
    String longitudeText = "";
    int prioridadColumn;
    int selectedIndex;
    SharedPreferences inicioPreferences;
    String[] placeholders = {"", "", ""};

    /**
     * Expects params as mode, JSON array text, marker title and a flag, and handles only mode
     * "tasawap"; the flag "false" picks yellow icons, anything else orange. Each element whose
     * nu_latitud_elemento is not the text "0" gets a marker. A malformed array is only printed.
     */
    public static void marcaLista(Context context, String... params) {
        if (params[0].contentEquals("tasawap")) {
            try {
                JSONArray ja = new JSONArray(params[1]);
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        LatLng pos = new LatLng(Double.parseDouble(jo.optString("nu_latitud_elemento")), Double.parseDouble(jo.optString("nu_longitud_elemento")));
                        if (!jo.optString("nu_latitud_elemento").contentEquals("0")) {
                            if (params[3].contentEquals("false")) {
                                agregarMarca(context, pos, params[2], BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_house_yellow), "");
                            } else {
                                agregarMarca(context, pos, params[2], BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_house_orange), "");
                            }
                            // moveCameraTo uses googleMap without checking it, so the check has to
                            // happen here; the camera visits each marked point in turn and ends on
                            // the last one.
                            if (googleMap != null) {
                                moveCameraTo(pos, 13, true);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static twin of addMarker for callers without an instance; a zero latitude or a missing map
     * adds nothing. Every call replaces the map's single click and drag listeners, so the ones set
     * last serve all markers, and starting a drag opens showReportDialog for that marker's title.
     */
    public static void agregarMarca(final Context context, LatLng pLatLng, String title, BitmapDescriptor bitmapDescriptor, String domicilio) {
        if (pLatLng.latitude != 0.0d && googleMap != null) {
            final MarkerOptions markerOptions = new MarkerOptions().position(pLatLng).icon(bitmapDescriptor).title(title).draggable(true).visible(true);
            googleMap.addMarker(markerOptions);
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false keeps the map's default behaviour of centring on the marker
                    // and showing its info window after the toast.
                    Toast.makeText(context, MapasActivity.lookupAddress(context, marker.getPosition(), marker.getTitle()), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                    MapasActivity.showReportDialog(context, marker.getTitle());
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                }
            });
        }
    }

    /**
     * Asks whether the named marker is misplaced; setCancelable(false) means back presses and
     * outside touches do not close it, only its buttons do.
     */
    private static void showReportDialog(Context context, String nombre) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("El marcador de " + nombre + " no esta en la direcci\u00f3n correcta?").setTitle("Reportar geocodificacion err\u00f3nea").setCancelable(false).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton("Reportar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    /**
     * Title "Estoy aquí" marks the device position, so that marker is reverse-geocoded and yields
     * the first address line of the first match, or "" when there is no match or the Geocoder
     * throws. Any other marker is resolved from the database by its latitude alone.
     */
    static String lookupAddress(Context context, LatLng position, String title) {
        String streetAddress = "";
        String streetName = "";
        if (title.contentEquals("Estoy aqu\u00ed")) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
                if (!addresses.isEmpty()) {
                    return addresses.get(0).getAddressLine(0);
                }
                return streetAddress;
            } catch (IOException e) {
                e.printStackTrace();
                return streetAddress;
            }
        }
        streetName = dao.getDireccionesByLat(position.latitude);
        return streetName;
    }

    /**
     * Builds a camera at the given target and zoom with a fixed 70 degree tilt; animate true
     * glides there, false jumps. googleMap must already be set.
     */
    static void moveCameraTo(LatLng latLng, int zoom, boolean animate) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).tilt(70.0f).build());
        if (cameraUpdate != null) {
            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Status 0 is success. For errors the user cannot resolve, a toast says the device is
     * unsupported, and false is returned for every non-success status.
     */
    public static boolean checkPlayServices(Context context) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status == 0) {
            return true;
        }
        if (!GooglePlayServicesUtil.isUserRecoverableError(status)) {
            Toast.makeText(context, "Equipo no soportado", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * With internet it either opens the APN settings with a hint to switch network, or starts a
     * TasaWap task that downloads the library the maps need; without internet it only shows a
     * toast.
     */
    public static void showErrorDialog(int code, Context context) {
        final EstadoConexion conexion = new EstadoConexion(context);
        if (conexion.isInternet()) {
            if (conexion.isGaudiOnline()) {
                context.startActivity(new Intent("android.settings.APN_SETTINGS"));
                Toast.makeText(context, "Cambie de APN o conecte a WiFi", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Descargando libreria necesaria para ver los Mapas", Toast.LENGTH_LONG).show();
                Toast.makeText(context, "Cuando termine la descarga instale el paquete", Toast.LENGTH_LONG).show();
                new TasaWap(context, "bajarLibreria").execute(new String[0]);
            }
        } else {
            Toast.makeText(context, "Sin conexi\u00f3n a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * context must be an Activity because of the cast. The spinner is turned on before the thread
     * starts and is turned off once the thread has finished, on wifi or not.
     */
    public static void updateLatLng(final Context context) {
        final EstadoConexion estadoConexion = new EstadoConexion(context);
        setRefresh(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The geocoding load runs only on wifi and off the UI thread; the spinner is
                // cleared back on the UI thread whichever branch ran.
                if (estadoConexion.isWifi()) {
                    new GeoCodificador(context).cargarFromApi();
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MapasActivity.setRefresh(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Swaps the refresh item's view for an indeterminate progress layout, or removes it with null.
     */
    public static void setRefresh(boolean refreshing) {
        if (refreshMenuItem != null) {
            if (refreshing) {
                refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshMenuItem.setActionView(null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((MainApp) getApplication()).getDefaultTracker();
        Bundle bundle = getIntent().getExtras();
        // Extras are optional; without them actuacionCode stays "".
        if (bundle != null) {
            this.actuacionCode = bundle.getString(ACTUACION);
        }
        this.inicioPreferences = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        this.logger = new LogToFile(getFilesDir().getAbsolutePath(), "MapasActivity");
        Date date = new Date(System.currentTimeMillis());
        // The day comes from the Actuaciones preferences under mostrar_fecha, defaulting to today
        // formatted as yyyy-MM-dd, so this format must match the parse below.
        this.fecha = getSharedPreferences("Actuaciones", Context.MODE_PRIVATE).getString("mostrar_fecha", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
        this.mapsPreferences = getSharedPreferences("Mapas", Context.MODE_PRIVATE);
        appContext = this;
        this.locationButton = (ImageButton) findViewById(R.id.btnLocation);
        dao = new DaoSqliteSt(appContext);
        // The database must be open before the list query below and before onMapReady triggers
        // plotMarkers.
        dao.openr();
        if (new EstadoConexion(this).isInternetLenta()) {
            Toast.makeText(this, "Su conexi\u00f3n es lenta, puede que tenga problemas para ver el mapa y los marcadores ", Toast.LENGTH_LONG).show();
        }
        this.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapasActivity.this.locateMe();
            }
        });
        // If the stored text cannot be parsed, date keeps the current time and the title shows
        // today.
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(this.fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Weekday name, day and short month in the default locale; the drawer toggle restores this
        // title when the drawer closes.
        final String title = new SimpleDateFormat("EEEE,d MMM", Locale.getDefault()).format(date);
        setTitle(title);
        // On this first call no fragment is held yet, so initMap only requests the map
        // asynchronously; markers come later in onMapReady.
        initMap();
        this.cursor = dao.getListaByFecha(this.fecha);
        // Kept apart because this.cursor is later replaced by plotMarkers and selectItem, while
        // the drawer adapter keeps using this cursor until onDestroy closes it.
        this.drawerCursor = this.cursor;
        ActuacionesListaCursorAdapter adapterCursor = new ActuacionesListaCursorAdapter(this, R.layout.list_actuacion_white, this.cursor);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerList = (ListView) findViewById(R.id.left_drawer);
        // setDrawerElevation needs Lollipop or later; older versions get a drawn shadow resource
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.drawerLayout.setDrawerElevation(20.0f);
        } else {
            this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_glow, 8388611);
        }
        this.drawerList.setAdapter(adapterCursor.buildAdapter());
        this.drawerList.setOnItemClickListener(new DrawerItemClickListener());
        this.actionBar = getSupportActionBar();
        assert this.actionBar != null;
        // The toggle switches the action bar title between the day and "Listado" and rebuilds the
        // options menu each time the drawer closes or opens.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.action_home, R.string.action_volver) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MapasActivity.this.actionBar.setTitle(title);
                MapasActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                MapasActivity.this.actionBar.setTitle("Listado");
                MapasActivity.this.invalidateOptionsMenu();
            }
        };
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_maps;
    }

    /**
     * The city point is only logged here. With no fragment held yet it looks the fragment up and
     * requests the map; with a fragment and a ready map it clears and replots all of the day's
     * markers; with a fragment but no map yet it does nothing and waits for onMapReady.
     */
    private void initMap() {
        LatLng ubicacionCity = new LatLng(Double.valueOf(this.mapsPreferences.getString("LatitudCity", "0")), Double.valueOf(this.mapsPreferences.getString("LongitudCity", "0")));
        Log.d("MapasActivity.cityLat", String.valueOf(ubicacionCity.latitude));
        this.logger.appendLog("cityLat: ", String.valueOf(ubicacionCity.latitude));
        if (this.mapFragment == null) {
            this.mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (this.mapFragment != null) {
                this.mapFragment.getMapAsync(this);
            }
        } else if (googleMap != null) {
            googleMap.clear();
            plotMarkers();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the drawer state restored after onCreate.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The drawer position is used as a row index into getDirecciones for the same day, so that
     * query must list rows in the drawer's order. A fresh cursor sits before its first row, so
     * move(position + 1) lands on row position: position 2 moves 3 steps to row 2. With fewer rows
     * nothing is plotted and the drawer stays open; the cursor is closed either way.
     */
    private void selectItem(int position) {
        if (this.drawerLayout.isDrawerOpen(3) && googleMap != null) {
            googleMap.clear();
        }
        dao.openw();
        this.cursor = dao.getDirecciones(this.fecha);
        if (this.cursor.move(position + 1)) {
            this.drawerLayout.closeDrawer(this.drawerList);
            plotActuacion(this.cursor);
        }
        this.cursor.close();
    }

    /**
     * Plots every row with a non-null latitude text and a non-empty latitude or longitude.
     * fl_prioridad equal to "true" in any letter case gets an orange icon and anything else
     * yellow, so "1" gives yellow. Rows with latitude 0 are also skipped inside addMarker.
     */
    private void plotMarkers() {
        LatLng lastPos = null;
        this.cursor = dao.getDirecciones(this.fecha);
        Log.i("MapasActivity", "Marcando actuaciones de fecha: " + this.fecha);
        if (this.cursor.moveToFirst()) {
            this.latColumn = this.cursor.getColumnIndex("nu_lat");
            this.lngColumn = this.cursor.getColumnIndex("nu_lng");
            this.prioridadColumn = this.cursor.getColumnIndex("fl_prioridad");
            this.elementoColumn = this.cursor.getColumnIndex("cd_elemento");
            this.domicilioColumn = this.cursor.getColumnIndex("tx_domicilio_elemento");
            do {
                if (this.cursor.getString(this.latColumn) != null && (!this.cursor.getString(this.latColumn).isEmpty() || !this.cursor.getString(this.lngColumn).isEmpty())) {
                    if (Boolean.parseBoolean(this.cursor.getString(this.prioridadColumn))) {
                        addMarker(new LatLng(this.cursor.getDouble(this.latColumn), this.cursor.getDouble(this.lngColumn)), this.cursor.getString(this.elementoColumn), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_house_orange), this.cursor.getString(this.domicilioColumn));
                    } else {
                        addMarker(new LatLng(this.cursor.getDouble(this.latColumn), this.cursor.getDouble(this.lngColumn)), this.cursor.getString(this.elementoColumn), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_house_yellow), this.cursor.getString(this.domicilioColumn));
                    }
                    if (this.cursor.getDouble(this.latColumn) != 0.0d) {
                        lastPos = new LatLng(this.cursor.getDouble(this.latColumn), this.cursor.getDouble(this.lngColumn));
                    }
                }
            } while (this.cursor.moveToNext());
            // The camera animates at zoom 13 to the last row with a non-zero latitude, if any.
            if (lastPos != null) {
                moveCameraTo(lastPos, 13, true);
            }
        } else {
            Log.i("MapasActivity", "Sin actuaciones, no ser marcaron direcciones");
        }
        this.cursor.close();
    }

    // Marks the armario, the caja and the element of the row the field cursor points at
    private void plotActuacion(Cursor selectedCursor) {
        // Later points overwrite lastPos, so the camera, at zoom 16, targets the element if it is
        // located, else the caja, else the armario.
        LatLng lastPos = null;
        this.latColumn = this.cursor.getColumnIndex("nu_lat");
        this.lngColumn = this.cursor.getColumnIndex("nu_lng");
        this.prioridadColumn = this.cursor.getColumnIndex("fl_prioridad");
        this.elementoColumn = this.cursor.getColumnIndex("cd_elemento");
        this.armarioLatColumn = this.cursor.getColumnIndex("nu_lat_armario");
        this.armarioLngColumn = this.cursor.getColumnIndex("nu_lng_armario");
        this.cajaLatColumn = this.cursor.getColumnIndex("nu_lat_caja");
        this.cajaLngColumn = this.cursor.getColumnIndex("nu_lng_caja");
        this.domicilioColumn = this.cursor.getColumnIndex("tx_domicilio_elemento");
        this.cajaDomicilioColumn = this.cursor.getColumnIndex("tx_domicilio_caja");
        this.armarioDomicilioColumn = this.cursor.getColumnIndex("tx_domicilio_armario");
        this.numeracionColumn = this.cursor.getColumnIndex("tx_numeracion_red");
        this.armarioCodeColumn = this.cursor.getColumnIndex("cd_armario");
        // Armario and caja need non-empty latitude text with a non-zero value; only their latitude
        // is tested.
        if (!(this.cursor.getString(this.armarioLatColumn) == null || this.cursor.getString(this.armarioLatColumn).isEmpty() || this.cursor.getDouble(this.armarioLatColumn) == 0.0d)) {
            addMarker(new LatLng(this.cursor.getDouble(this.armarioLatColumn), this.cursor.getDouble(this.armarioLngColumn)), this.cursor.getString(this.armarioCodeColumn), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_armario), this.cursor.getString(this.armarioDomicilioColumn));
            lastPos = new LatLng(this.cursor.getDouble(this.armarioLatColumn), this.cursor.getDouble(this.armarioLngColumn));
        }
        if (!(this.cursor.getString(this.cajaLatColumn) == null || this.cursor.getString(this.cajaLatColumn).isEmpty() || this.cursor.getDouble(this.cajaLatColumn) == 0.0d)) {
            // The caja marker is titled with tx_numeracion_red, which lookupAddress receives on
            // click.
            addMarker(new LatLng(this.cursor.getDouble(this.cajaLatColumn), this.cursor.getDouble(this.cajaLngColumn)), this.cursor.getString(this.numeracionColumn), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_terminal), this.cursor.getString(this.cajaDomicilioColumn));
            lastPos = new LatLng(this.cursor.getDouble(this.cajaLatColumn), this.cursor.getDouble(this.cajaLngColumn));
        }
        // This check tests both the latitude and the longitude columns for 0.
        if (!(this.cursor.getString(this.latColumn) == null || this.cursor.getString(this.latColumn).isEmpty() || this.cursor.getDouble(this.latColumn) == 0.0d || this.cursor.getDouble(this.lngColumn) == 0.0d)) {
            if (Boolean.parseBoolean(this.cursor.getString(this.prioridadColumn))) {
                addMarker(new LatLng(this.cursor.getDouble(this.latColumn), this.cursor.getDouble(this.lngColumn)), this.cursor.getString(this.elementoColumn), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_house_orange), this.cursor.getString(this.domicilioColumn));
            } else {
                addMarker(new LatLng(this.cursor.getDouble(this.latColumn), this.cursor.getDouble(this.lngColumn)), this.cursor.getString(this.elementoColumn), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_house_yellow), this.cursor.getString(this.domicilioColumn));
            }
            lastPos = new LatLng(this.cursor.getDouble(this.latColumn), this.cursor.getDouble(this.lngColumn));
        }
        Log.d("MapasActivity", String.valueOf(this.cursor.getDouble(this.lngColumn)));
        if (lastPos != null && googleMap != null) {
            moveCameraTo(lastPos, 16, true);
        }
    }

    /**
     * Handles drawer taps: it sends an analytics event with the row id as value, checks the row,
     * greys the location button that locateMe turns purple, then plots the chosen job.
     */
    class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        private DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            MapasActivity.this.tracker.send(new HitBuilders.EventBuilder().setCategory("DRAWER").setAction("CLICK").setLabel("MapasActivity").setValue(id).build());
            MapasActivity.this.drawerList.setItemChecked(position, true);
            MapasActivity.this.locationButton.setImageResource(R.drawable.ic_location_gray);
            MapasActivity.this.selectItem(position);
        }
    }

    /**
     * Same zero-latitude and missing-map guards as agregarMarca. Every call re-registers the map's
     * single click listener, whose toast uses the instance lookupAddress, and an empty drag
     * listener, so markers here can be dragged with no further effect.
     */
    void addMarker(LatLng pLatLng, String title, BitmapDescriptor bitmapDescriptor, String domicilio) {
        Log.i("MapasActivity", "Agregando marca: " + title);
        if (pLatLng.latitude != 0.0d && googleMap != null) {
            final MarkerOptions markerOptions = new MarkerOptions().position(pLatLng).icon(bitmapDescriptor).title(title).draggable(true).visible(true);
            googleMap.addMarker(markerOptions);
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(MapasActivity.this, MapasActivity.this.lookupAddress(marker.getPosition(), marker.getTitle()), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                }
            });
        }
    }

    /**
     * Same rule as the static lookupAddress, but Geocoder failures are also written to the
     * activity log.
     */
    String lookupAddress(LatLng position, String title) {
        String streetAddress = "";
        String streetName = "";
        if (title.contentEquals("Estoy aqu\u00ed")) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
                if (!addresses.isEmpty()) {
                    return addresses.get(0).getAddressLine(0);
                }
                return streetAddress;
            } catch (IOException e) {
                this.logger.appendLog(e.toString());
                e.printStackTrace();
                return streetAddress;
            }
        }
        streetName = dao.getDireccionesByLat(position.latitude);
        return streetName;
    }

    /**
     * The package lookup either succeeds and logs the Google Maps app's package name, giving true,
     * or throws NameNotFoundException, which is logged and gives false.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            Log.i("MapasActivity", getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0).packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            this.logger.appendLog(e.toString());
            return false;
        }
    }

    @Override
    public void onResume() {
        this.tracker.setScreenName("MapasActivity");
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // With googleMap null, initMap only has an effect when no fragment was found before;
        // otherwise onMapReady is still awaited.
        if (googleMap == null) {
            initMap();
        }
        // The spinner mirrors the refresh flag of the Inicio preferences, without the age limit
        // that onCreateOptionsMenu applies.
        if (this.inicioPreferences.getBoolean("refresh", false)) {
            setRefresh(true);
        } else {
            setRefresh(false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The log appended to during this visit is committed on every stop, not only when the
        // activity is destroyed.
        this.logger.commit();
    }

    @Override
    public void onDestroy() {
        // Clearing the static map makes the static helpers and addMarker skip marker work once
        // this activity is gone.
        googleMap = null;
        if (this.cursor != null) {
            this.cursor.close();
        }
        // After any replot cursor and drawerCursor point to different cursors, so both are closed.
        if (this.drawerCursor != null) {
            this.drawerCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.maps, menu);
        // The action_todos item also serves as the holder of the progress view set by setRefresh.
        refreshMenuItem = menu.findItem(R.id.action_todos);
        long tiempo = Calendar.getInstance().getTimeInMillis();
        // The spinner shows only if a refresh is flagged and its timestamp is under 300000 ms,
        // five minutes, old; a missing timestamp defaults to now, giving a difference of 0, so the
        // flag alone counts as recent.
        if (this.inicioPreferences.getBoolean("refresh", false) && tiempo - this.inicioPreferences.getLong("refresh_general_ts", tiempo) < 300000) {
            setRefresh(true);
        } else {
            setRefresh(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; action_todos replots all the day's
        // markers through initMap. true is returned for every item, handled or not.
        if (this.drawerToggle == null || !this.drawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_volver:
                    openActuaciones();
                    break;
                case R.id.action_todos:
                    initMap();
                    break;
            }
        }
        return true;
    }

    private void openActuaciones() {
        Intent startApplicationIntent = new Intent(this, ActuacionesActivity.class);
        // Returns to an existing ActuacionesActivity instead of stacking a new one.
        startApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startApplicationIntent.putExtra("vieneDeLista", true);
        startApplicationIntent.putExtra("selectList", this.selectedIndex);
        startApplicationIntent.putExtra("cd_actuacion", this.actuacionCode);
        startActivity(startApplicationIntent);
    }

    /**
     * Needs the GPS provider enabled, otherwise GPSTracker's settings alert is shown. With a map
     * it adds a marker titled "Estoy aquí", which lookupAddress reverse-geocodes on click,
     * animates to it at zoom 16 and turns the location button purple; without a map nothing is
     * shown.
     */
    private void locateMe() {
        if (((LocationManager) getApplicationContext().getSystemService("location")).isProviderEnabled("gps")) {
            this.gps = new GPSTracker(this);
            double latitude = this.gps.getLatitude();
            double longitude = this.gps.getLongitude();
            this.latitudeText = String.valueOf(latitude);
            this.longitudeText = String.valueOf(longitude);
            LatLng curPosition = new LatLng(latitude, longitude);
            if (curPosition != null && googleMap != null) {
                addMarker(curPosition, "Estoy aqu\u00ed", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), this.latitudeText + " " + this.longitudeText);
                moveCameraTo(curPosition, 16, true);
                this.locationButton.setImageResource(R.drawable.ic_location_purple);
                return;
            }
            return;
        }
        GPSTracker.showSettingsAlert(appContext);
    }

    // Builds "street number, locality,Argentina" from the NRO/LOC fields; texts with BARR: are returned unchanged
    public String getDireccion(String texto) {
        if (texto.contains("BARR:")) {
            return texto;
        }
        // The NRO and LOC labels are each skipped by 5 characters and the first 6 characters are
        // dropped: for "ABCDE STREET NRO: 12 LOC: TOWN", NRO is at 13, the number ends at the
        // space at 20 and LOC is at 21, giving "STREET 12, TOWN,Argentina".
        int iComienzoAltura = texto.indexOf("NRO");
        int iFinAltura = texto.indexOf(" ", iComienzoAltura + 5);
        int iComienzoLocalidad = texto.indexOf("LOC");
        // No NRO (index -1), NRO at index 0, or NRO not before LOC gives "".
        if (iComienzoAltura <= 0 || iComienzoAltura >= iComienzoLocalidad) {
            return "";
        }
        return texto.substring(6, iComienzoAltura) + texto.substring(iComienzoAltura + 5, iFinAltura) + ", " + texto.substring(iComienzoLocalidad + 5, texto.length()) + ",Argentina";
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A null map means the map is unavailable, so the user is sent back to the list.
        if (map != null) {
            googleMap = map;
            try {
                // The city point comes from the Mapas preferences, "0" when unset; the camera
                // jumps there at zoom 12 without animation, then plotMarkers may animate on to the
                // last job at zoom 13.
                LatLng ubicacionCity = new LatLng(Double.valueOf(this.mapsPreferences.getString("LatitudCity", "0")), Double.valueOf(this.mapsPreferences.getString("LongitudCity", "0")));
                Log.d("MapasActivity.cityLat", String.valueOf(ubicacionCity.latitude));
                this.logger.appendLog("cityLat: ", String.valueOf(ubicacionCity.latitude));
                if (ubicacionCity != null) {
                    moveCameraTo(ubicacionCity, 12, false);
                }
                plotMarkers();
            } catch (NullPointerException e) {
                this.logger.appendLog(e.toString());
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                openActuaciones();
            }
        } else {
            this.logger.appendLog("Google maps no disponible");
            Toast.makeText(this, "Google maps no disponible", Toast.LENGTH_LONG).show();
            openActuaciones();
        }
    }
}
