/*
 * Shows nearby network elements (terminals, cabinets, poles, splices and elements added on the
 * device) as Google Map markers and in a side drawer, and can hand a chosen element back to the
 * calling screen as a result. The position comes from fused location updates, the last known fix,
 * or a manual point from a long-press or Street View; once fixLatitud and fixLongitud are set,
 * getLocation prefers them. With a position, consultarDatos starts a TasaWap request, marcaLista
 * draws markers for the layer in capa, and the drawer is filled from the local SQLite DAO. Most
 * state lives in static fields shared by static helpers and instance callbacks.
 */
package com.lordalin.mobbi;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.maps.android.SphericalUtil;
import com.lordalin.common.LogToFile;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;
import com.lordalin.model.simplex.Armario;
import com.lordalin.model.simplex.Caja;
import com.lordalin.model.simplex.ElementosRed;
import com.lordalin.model.simplex.Empalme;
import com.lordalin.model.simplex.Poste;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is its own sensor listener, location listener, API client callback and map-ready
 * callback. Callers reach its static members (marcaLista, actualizarLista, iniciarMapa,
 * getLocation) without an instance, so those members can only use the static fields.
 */
public class MapasElementosActivity extends BaseActivity implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    /**
     * Keys of the extras bundle. onCreate and onActivityResult read them, and the dialogs write
     * them into argumentos before returning a result, so whoever reads the result must match these
     * exact strings. Some places in this class use the same text as a literal, for example "ipic"
     * and "elemento", instead of the constant.
     */
    public static final String ARMARIO = "armario";
    public static final String MANZANA = "manazana";

    public static final String CAJA = "caja";

    public static final String POSICION_MANUAL = "posicion_manual";
    public static final String CENTRAL = "central";
    public static final String ELEMENTO = "elemento";
    public static final String TIPO = "TIPO";
    public static final String ELEMENTOMOSTRAR = "elemento_mostrar";
    public static final String IPID = "ipic";
    public static final String FIX_LATITUD = "fixLatitud";
    public static final String FIX_LONGITUD = "fixLongitud";
    public static final String LATITUD = "LATITUD";
    public static final String LONGITUD = "LONGITUD";
    public static final String ORIGEN = "origen";
    /**
     * Holds every non-user marker that agregarMarcador adds. fijarPosicionManual and the refresh
     * action use it to remove them, and abrirElementoLista uses it to find a marker by position or
     * by id. The layer listener's mapa.clear() removes the markers from the map but does not empty
     * this list.
     */
    static ArrayList<Marker> marcadores;
    static LocationRequest locationRequest;
    /**
     * Manual position as decimal text. When both are non-null, getLocation returns this point
     * instead of any sensor fix, and onLocationChanged ignores updates while posicionManual is
     * also true. Both are cleared by the refresh action, and by onCreate when the activity starts
     * without extras.
     */
    static String fixLatitud;
    static String fixLongitud;
    /**
     * Application context for the static helpers. It is set in onCreate and onResume and nulled in
     * onStop, so getLocation called by a static method after onStop gets a null context and
     * returns null.
     */
    static Context contexto;
    /**
     * Maps a Google Maps marker id, as returned by agregarMarcador, to the element data behind
     * that marker. marcaLista rebuilds it for the current layer and alPulsarMarcador looks it up
     * on each marker tap. Its size is also the row limit that refrescarCursores passes to the
     * drawer queries.
     */
    static Map<String, Marcador> marcadoresPorClave;
    private static DaoSqliteSt dao;
    /**
     * The draggable user marker titled "Estoy aquí". agregarMarcador removes the previous one
     * before adding a new one, so at most one exists; it is not kept in marcadores.
     */
    static Marker marcadorYo;
    static String direccionActual = "";
    /**
     * The accuracy circle and its pulse animator. dibujarPrecision replaces the circle and its
     * update listener on each call, and onPause cancels the pulse.
     */
    static Circle circulo;
    static ValueAnimator animadorPulso;
    /**
     * The "Inicio" preferences. The layer listener reads the cached list under cajas_cerca,
     * onCreateOptionsMenu reads the refresh flag, and onDestroy removes cajas_cerca through the
     * editor.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    private static GoogleMap mapa;
    private static DrawerLayout drawerLayout;
    private static ListView drawerList;
    private static MenuItem refreshMenuItem;
    private static String centralActual = "";
    /**
     * Loop flag of the toast thread started by iniciarBusquedaUbicacion. iniciarMapa and onStop
     * set it to false; onDestroy sets it back to true so that a new instance searches again.
     */
    private static boolean buscandoUbicacion = true;
    /**
     * Last JSON text passed to marcaLista. onSaveInstanceState saves it under cajas_cerca so that
     * a recreated activity can draw the markers again.
     */
    private static String ultimaListaJson;
    /**
     * One [latitude, longitude] text pair for each terminal that has a geoposition, in an array
     * sized to the full terminal list. When no list has been parsed yet, onCreate puts a single
     * empty pair in it.
     */
    private static String[][] coordenadasCajas;
    private static String origen = "";
    // 0 terminal, 1 armario, 2 poste, 3 empalme, 4 agregado
    private static int capa = 0;
    /**
     * Row limits for the drawer queries in configurarDrawer and abrirElementoLista. cantCajas
     * counts only terminals that have coordinates, cantArmarios counts every cabinet in the list,
     * and cantAgregados stays at 20.
     */
    private static int cantArmarios = 0;
    private static int cantAgregados = 20;
    private static int cantCajas = 0;
    /**
     * Position from the launching extras or from the Street View result. onMapReady treats a pair
     * with both values non-zero as a manual fix, and marcaLista redraws the user marker here while
     * posicionManual is set. onDestroy and the refresh action reset both to zero.
     */
    private static double latitudExtra = 0.0d;
    private static double longitudExtra = 0.0d;
    private static ListaCajaCursorAdapter adapterCajas;
    private static ListaArmarioCursorAdapter adapterArmarios;
    private static ListaPosteAdapter adapterPostes;
    private static ListaAgregadoCursorAdapter adapterAgregados;
    private static ListaEmapalmeAdapter adapterEmpalmes;
    private static SimpleCursorAdapter cursorAdapterTerminal;
    private static SimpleCursorAdapter cursorAdapterArmario;
    private static SimpleCursorAdapter cursorAdapterAgregado;
    /**
     * Last accepted position of the user, from which the dialogs measure distances. onCreate
     * creates it empty and without accuracy, and centrarEnUbicacion and actualizarPosicion move
     * it. Because it is non-null after onCreate, getLocation returns it rather than asking the
     * LocationManager.
     */
    private static Location ubicacionGps;
    /**
     * Street View viewpoint taken from the extras or from the Street View result. While either
     * value is set, centrarEnUbicacion aims the camera through irAPanorama, which clears both, so
     * the viewpoint is applied once.
     */
    private static StreetViewPanoramaLocation panoramaLocation;
    private static StreetViewPanoramaCamera panoramaCamera;
    /**
     * Draggable marker placed by a long-press while the screen is locked. It is replaced on the
     * next long-press and removed when the action mode ends.
     */
    private static Marker marcadorTemporal;
    /**
     * True while the user's position is a chosen point rather than a sensor fix. Together with
     * fixLatitud and fixLongitud it decides whether GPS updates are ignored and which FIX
     * coordinates go into the result.
     */
    private static boolean posicionManual = false;
    /**
     * Reused holder for an element's coordinates, so that the dialogs and the terminal list can
     * measure its distance from ubicacionGps.
     */
    Location ubicacionCursor;
    Thread hiloUbicacion;
    String[] coordenadasIniciales = {"", "", ""};
    String latitudTexto = "";
    String longitudTexto = "";
    /**
     * Tick count of the search thread. It starts at 1, so the third, sixth and each later
     * multiple-of-three tick shows the hint toast instead of the waiting toast.
     */
    int contadorCarga;
    Sensor sensorRotacion;
    Sensor sensorMagnetico;
    Sensor sensorAcelerometro;
    SensorEventListener sensorListener;
    SensorManager sensorManager;
    private GoogleApiClient apiClient;
    private Bundle argumentos;
    private Tracker tracker;
    /**
     * Camera heading and pitch in degrees, derived from the sensors in onSensorChanged and applied
     * by animarCamaraSensor. In the averaging path inclinacion also serves as the running sum of
     * pitch readings.
     */
    double azimut;
    double inclinacion;
    float[] valoresAcelerometro;
    float[] valoresMagneticos;
    Location ultimaUbicacion;
    /**
     * Lock state. When true, the sensors are unregistered, the zoom controls and location button
     * are shown, and a long-press opens the action mode; when false, the sensors steer the camera.
     */
    boolean bloqueado = false;
    boolean esInicial = true;
    /**
     * Point of the last long-press. The action mode items use it, and they do nothing while it is
     * null.
     */
    private LatLng latLngSeleccionado;
    private LogToFile logFile;
    private ImageButton btnUbicacion;
    private ImageButton btnBloqueo;
    private ActionBarDrawerToggle drawerToggle;
    private SupportMapFragment mapFragment;
    private ActionMode modoAccion;
    EstadoConexion estadoConexion;
    TasaWap tarea;
    /**
     * True until the first fix with accuracy under 100 m has called iniciarMapa. Restoring state
     * or applying a manual position clears it, so later fixes only move the user marker.
     */
    boolean primeraUbicacion = true;
    private static double latitudInicial = 0.0d;
    private static double longitudInicial = 0.0d;
    private Animation animacionParpadeo;
    private String tipoSeleccionado;
    /**
     * Set by mostrarDialogoArmario when cd_tipo_armario cannot be decoded as an integer. It
     * decides whether btnAdjuntar splits the cabinet code into block and box parts.
     */
    boolean tipoArmarioNoNumerico = false;
    /**
     * State of the accelerometer and magnetometer averaging in onSensorChanged: the number of
     * samples taken, the sum of their headings, and the previous heading used to reject jumps of 5
     * degrees or more.
     */
    int muestrasSensor = 0;
    double sumaAzimut = 0.0d;
    double azimutAnterior = 0.0d;
    /**
     * Buffers reused by the rotation-vector path of onSensorChanged, so that no array is allocated
     * per event.
     */
    private float[] orientacion = new float[3];
    private Location ubicacionUsuario;
    private float[] matrizRotacion = new float[16];
    private String centralUsuario = "";
    /**
     * Blocks a second add dialog while one is showing. It is also the loop condition of the
     * geocoder thread, and the dialog's dismiss listener clears it.
     */
    private boolean dialogoAbierto = false;
    /**
     * Contextual action bar that a long-press on the locked map starts. Its items act on
     * latLngSeleccionado, and ending it removes the temporary marker.
     */
    private ActionMode.Callback callbackModo = new ActionMode.Callback() {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu_elementos, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu never changes after it is created.
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean manejado = true;
            // Without a selected point no item applies and the click is reported as not handled.
            if (MapasElementosActivity.this.latLngSeleccionado != null) {
                switch (item.getItemId()) {
                    case R.id.menu_agregar_elemento:
                        MapasElementosActivity.this.mostrarDialogoAgregar(MapasElementosActivity.this.latLngSeleccionado, null);
                        break;
                    case R.id.menu_streetview:
                        MapasElementosActivity.this.abrirStreetView(MapasElementosActivity.this.latLngSeleccionado);
                        break;
                    case R.id.menu_ubicacion_manual:
                        MapasElementosActivity.this.mostrarDialogoManual(MapasElementosActivity.this.latLngSeleccionado);
                        break;
                    // For an unknown item the mode is closed and the click is reported as not
                    // handled.
                    default:
                        MapasElementosActivity.this.cerrarModoAccion();
                        manejado = false;
                        break;
                }
            } else {
                manejado = false;
            }
            return manejado;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Clearing modoAccion lets the long-press listener start a new action mode.
            MapasElementosActivity.this.modoAccion = null;
            if (MapasElementosActivity.marcadorTemporal != null) {
                MapasElementosActivity.marcadorTemporal.remove();
                MapasElementosActivity.marcadorTemporal = null;
            }
        }
    };

    /**
     * Draws the markers of the active layer. Layers 0 to 3 come from the JSON text parsed into
     * ElementosRed; layer 4 comes from local rows near the user marker. Each element gets a
     * Marcador stored under the id of its map marker. Malformed JSON, or a coordinate that is not
     * a number, stops the pass with a stack trace and keeps the markers already drawn.
     */
    public static void marcaLista(String resultado) {
        ultimaListaJson = resultado;
        // The layer listener clears the whole map before calling this method, so the user marker
        // has to be drawn again at the manual point.
        if (posicionManual) {
            if (marcadorYo != null) {
                marcadorYo.remove();
            }

            agregarMarcador(new LatLng(latitudExtra, longitudExtra), "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
        }
        try {
            // Layers 0 to 3 come from the server list, and only the block that matches capa runs.
            if (capa <= 3) {
                ElementosRed red = new Gson().fromJson(resultado, ElementosRed.class);
                if (red != null) {
                    // The list's address and central are kept for every layer. centralActual feeds
                    // the "not this central" warning in the dialogs.
                    direccionActual = red.getDireccion();
                    centralActual = red.getCdCentral();
                    if (!(red.getCaja() == null || capa != 0)) {
                        int itemCaja = 0;
                        // Ids from the previous layer's markers are no longer valid, so the map is
                        // emptied before it is refilled.
                        marcadoresPorClave.clear();
                        coordenadasCajas = (String[][]) Array.newInstance(String.class, new int[]{red.getCaja().size(), 2});
                        for (Caja caja : red.getCaja()) {
                            Marcador marcador = new Marcador(0, caja.getIpid(), red.getCdCentral(), caja.getManzana(), caja.getNumeroCaja(), null, null, caja.getDistanciaCaja(), "", caja.getGeoposicion());
                            if (caja.getGeoposicion() != null) {
                                // Geoposition is "lat,lon" text; for example "-34.6,-58.4" splits
                                // into ["-34.6", "-58.4"] and is parsed into the LatLng below.
                                coordenadasCajas[itemCaja] = caja.getGeoposicion().split(",");
                                // The title central/manzana/caja, for example "10/200/5", has
                                // three parts, which mostrarDialogoElemento later splits into
                                // Cn:10 Mz:200 Cj:5.
                                String clave = agregarMarcador(new LatLng(Double.parseDouble(coordenadasCajas[itemCaja][0]), Double.parseDouble(coordenadasCajas[itemCaja][1])), red.getCdCentral() + "/" + caja.getManzana() + "/" + caja.getNumeroCaja(), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_terminal), caja.getDistanciaCaja());
                                marcadoresPorClave.put(clave, marcador);
                                // Only terminals with coordinates advance the index, so the pairs
                                // stay packed at the front and cantCajas counts only those
                                // terminals.
                                itemCaja++;
                            }
                        }
                        cantCajas = itemCaja;
                    }
                    if (!(red.getArmario() == null || capa != 1)) {
                        marcadoresPorClave.clear();
                        int itemArmario = 0;
                        for (Armario armario : red.getArmario()) {
                            Marcador marcador2 = new Marcador(1, armario.getIpid(), red.getCdCentral(), null, null, armario.getNombre(), null, armario.getArmarioDistancia(), "", armario.getGeoposicion());
                            // Unlike terminals, the count includes cabinets without coordinates.
                            itemArmario++;
                            if (armario.getGeoposicion() != null) {
                                String[] coordenadasArmarios = armario.getGeoposicion().split(",");
                                // The title central/name has two parts; mostrarDialogoElemento
                                // decides how to split it by the length of the second part.
                                String clave2 = agregarMarcador(new LatLng(Double.parseDouble(coordenadasArmarios[0]), Double.parseDouble(coordenadasArmarios[1])), red.getCdCentral() + "/" + armario.getNombre(), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_armario), "");
                                marcadoresPorClave.put(clave2, marcador2);
                            }
                        }
                        cantArmarios = itemArmario;
                    }
                    if (!(red.getPoste() == null || capa != 2)) {
                        marcadoresPorClave.clear();
                        int itemPoste = 0;
                        for (Poste poste : red.getPoste()) {
                            // Pole entries carry no central and take their coordinates from
                            // getCoordenada instead of getGeoposition.
                            Marcador marcador3 = new Marcador(2, poste.getIpid(), null, null, null, null, poste.getDireccion(), poste.getDistancia(), "", poste.getCoordenada());
                            itemPoste++;
                            if (poste.getCoordenada() != null) {
                                String[] coordenadas = poste.getCoordenada().split(",");
                                // A pole's title is its ipid alone, which the attach button sends
                                // as a plain element id.
                                String clave3 = agregarMarcador(new LatLng(Double.parseDouble(coordenadas[0]), Double.parseDouble(coordenadas[1])), poste.getIpid(), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_poste), "");
                                marcadoresPorClave.put(clave3, marcador3);
                            }
                        }
                    }
                    if (red.getEmpalme() != null && capa == 3) {
                        marcadoresPorClave.clear();
                        int itemEmpalme = 0;
                        for (Empalme empalme : red.getEmpalme()) {
                            // Splice entries use their own central and keep the cable text that
                            // the dialog and the list show.
                            Marcador marcador4 = new Marcador(3, empalme.getIpid(), empalme.getCentral(), null, null, null, empalme.getDireccion(), empalme.getEmpalme_distancia(), empalme.getCable(), empalme.getGeoposicion());
                            itemEmpalme++;
                            if (empalme.getGeoposicion() != null) {
                                String[] coordenadasEmpalme = empalme.getGeoposicion().split(",");
                                String clave4 = agregarMarcador(new LatLng(Double.parseDouble(coordenadasEmpalme[0]), Double.parseDouble(coordenadasEmpalme[1])), empalme.getIpid(), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_empalme), "");
                                marcadoresPorClave.put(clave4, marcador4);
                            }
                        }
                    }
                }
            } else if (capa == 4) {
                marcadoresPorClave.clear();
                Cursor elementosNuevos = marcadorYo == null ? null : dao.getElementosNuevosByGeo(marcadorYo.getPosition().latitude, marcadorYo.getPosition().longitude, cantAgregados);
                if (elementosNuevos != null && elementosNuevos.moveToFirst()) {
                    int itemAgregado = 0;
                    do {
                        // Uses the second constructor. Street, number and locality are packed as
                        // calle|numeracion|localidad, which mostrarDialogoAgregar splits back;
                        // ts_envio becomes fecha, tx_extra_1 the subtype, and _id the row id for
                        // updates.
                        Marcador marcador5 = new Marcador(4, elementosNuevos.getString(elementosNuevos.getColumnIndex("cd_elemento")), elementosNuevos.getString(elementosNuevos.getColumnIndex("cd_central")), elementosNuevos.getString(elementosNuevos.getColumnIndex("cd_manzana")), elementosNuevos.getString(elementosNuevos.getColumnIndex("tx_calle")) + "|" + elementosNuevos.getString(elementosNuevos.getColumnIndex("tx_numeracion_red")) + "|" + elementosNuevos.getString(elementosNuevos.getColumnIndex("tx_localidad")), elementosNuevos.getString(elementosNuevos.getColumnIndex("ts_envio")), elementosNuevos.getString(elementosNuevos.getColumnIndex("tx_extra_1")), elementosNuevos.getInt(elementosNuevos.getColumnIndex("_id")), new LatLng(elementosNuevos.getDouble(elementosNuevos.getColumnIndex("nu_latitud")), elementosNuevos.getDouble(elementosNuevos.getColumnIndex("nu_longitud"))));
                        itemAgregado++;
                        // The title is type/subtype, for example "tx_poste/Ramal". The tap handler
                        // opens the edit dialog because the entry's tipo is 4, not because of the
                        // title.
                        String clave5 = agregarMarcador(new LatLng(elementosNuevos.getDouble(elementosNuevos.getColumnIndex("nu_latitud")), elementosNuevos.getDouble(elementosNuevos.getColumnIndex("nu_longitud"))), elementosNuevos.getString(elementosNuevos.getColumnIndex("tx_tipo_elemento")) + "/" + elementosNuevos.getString(elementosNuevos.getColumnIndex("tx_extra_1")), BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_poste), "");
                        marcadoresPorClave.put(clave5, marcador5);
                    } while (elementosNuevos.moveToNext());
                }
                // The cursor is closed whether or not it had rows.
                if (elementosNuevos != null) {
                    elementosNuevos.close();
                }
            }
        } catch (JsonSyntaxException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the refresh spinner and reloads the drawer list for the active layer.
     */
    public static void actualizarLista(Context context) {
        setRefresh(false);
        refrescarCursores(context);
    }

    /**
     * Reloads the drawer for the active layer around getLocation's point, with the number of
     * markers in marcadoresPorClave as the row limit. If the new cursor is empty, or no cursor
     * adapter exists yet, the old list stays and the new cursor is closed. Poles and splices are
     * rebuilt from the in-memory markers, not from the database.
     */
    private static void refrescarCursores(Context context) {
        if (dao == null) {
            dao = new DaoSqliteSt(context);
        }
        // The DAO is reopened for writing only if it is closed; otherwise it stays in the mode it
        // was opened in.
        if (!dao.isDbOpen()) {
            dao.openw();
        }
        Location ubicacion = getLocation(context);
        if (ubicacion != null) {
            if (capa == 0) {
                Cursor cajasCursor = dao.getCajasByGeo(ubicacion.getLatitude(), ubicacion.getLongitude(), marcadoresPorClave.size());
                if (cajasCursor.moveToFirst() && cursorAdapterTerminal != null) {
                    // changeCursor closes the adapter's previous cursor, so the list never holds
                    // two open cursors.
                    cursorAdapterTerminal.changeCursor(cajasCursor);
                    cursorAdapterTerminal.notifyDataSetChanged();
                    drawerList.invalidateViews();
                    drawerList.setAdapter(cursorAdapterTerminal);
                    drawerList.refreshDrawableState();
                } else {
                    cajasCursor.close();
                }
            } else if (capa == 1) {
                Cursor armariosCursor = dao.getArmariosByGeo(ubicacion.getLatitude(), ubicacion.getLongitude(), marcadoresPorClave.size());
                if (armariosCursor.moveToFirst() && cursorAdapterArmario != null) {
                    cursorAdapterArmario.changeCursor(armariosCursor);
                    cursorAdapterArmario.notifyDataSetChanged();
                    drawerList.invalidateViews();
                    drawerList.setAdapter(cursorAdapterArmario);
                    drawerList.refreshDrawableState();
                } else {
                    armariosCursor.close();
                }
            } else if (capa == 2) {
                // A new adapter is built on each call because the list is a filtered copy of the
                // markers, not a cursor.
                adapterPostes = new ListaPosteAdapter(context, R.layout.custom_list_elemento, postesDe(marcadoresPorClave));
                drawerList.invalidateViews();
                drawerList.setAdapter(adapterPostes);
                drawerList.refreshDrawableState();
            } else if (capa == 3) {
                adapterEmpalmes = new ListaEmapalmeAdapter(context, R.layout.custom_list_elemento, empalmesDe(marcadoresPorClave));
                drawerList.invalidateViews();
                drawerList.setAdapter(adapterEmpalmes);
                drawerList.refreshDrawableState();
            } else if (capa == 4) {
                Cursor agregadosCursor = dao.getElementosNuevosByGeo(ubicacion.getLatitude(), ubicacion.getLongitude(), marcadoresPorClave.size());
                if (agregadosCursor.moveToFirst() && cursorAdapterAgregado != null) {
                    cursorAdapterAgregado.changeCursor(agregadosCursor);
                    cursorAdapterAgregado.notifyDataSetChanged();
                    drawerList.invalidateViews();
                    drawerList.setAdapter(cursorAdapterAgregado);
                    drawerList.refreshDrawableState();
                } else {
                    agregadosCursor.close();
                }
            }
        }
    }

    /**
     * Runs on the first fix with accuracy under 100 m. Clearing buscandoUbicacion lets the search
     * thread leave its loop within one 3.5 s sleep and start the network query. The camera zooms
     * to 18 on the fix and the user marker is drawn there.
     */
    public static void iniciarMapa(Context context, double latitud, double longitud) {
        buscandoUbicacion = false;
        latitudInicial = latitud;
        longitudInicial = longitud;
        Toast.makeText(context, "Posición obtenida, resolviendo elementos...", Toast.LENGTH_SHORT).show();
        if (mapa != null) {
            moverCamara(new LatLng(latitud, longitud), 18, true);
        }
        if (!(marcadorYo == null || posicionManual)) {
            marcadorYo.remove();
        }
        if (mapa != null) {
            agregarMarcador(new LatLng(latitud, longitud), "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
        }
    }

    /**
     * Adds a marker and returns its map id. It returns empty text when nothing is added (latitude
     * exactly 0, no map yet, or a null title) and when the title is "Estoy aquí". That title marks
     * the user marker, which replaces marcadorYo and can be dragged; every other marker is
     * appended to marcadores. Callers store the id in marcadoresPorClave, so entries whose marker
     * was skipped all share the empty key.
     */
    private static String agregarMarcador(LatLng coordenadas, String clave, BitmapDescriptor icono, String distancia) {
        String idMarcador = "";
        if (coordenadas.latitude != 0.0d && mapa != null && clave != null) {
            if (clave.contentEquals("Estoy aquí")) {
                if (marcadorYo != null) {
                    marcadorYo.remove();
                }
                marcadorYo = mapa.addMarker(new MarkerOptions().position(coordenadas).icon(icono).title(clave).draggable(true).visible(true));
            } else {
                Marker marcador = mapa.addMarker(new MarkerOptions().position(coordenadas).icon(icono).title(clave).draggable(false).visible(true));
                marcadores.add(marcador);
                idMarcador = marcador.getId();
            }
        }
        return idMarcador;
    }

    /**
     * Replaces the temporary marker with a new one at the given point. It always returns empty
     * text, and without a map it does nothing.
     */
    private static String colocarMarcadorTemporal(LatLng coordenadas) {
        BitmapDescriptor icono;
        if (mapa != null) {
            icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_temp);
            if (marcadorTemporal != null) {
                marcadorTemporal.remove();
            }
            marcadorTemporal = mapa.addMarker(new MarkerOptions().position(coordenadas).icon(icono).title("").draggable(true).visible(true));
        }
        return "";
    }

    /**
     * Aims the camera at the Street View position with the panorama's bearing, zoom 20 and tilt
     * 30, without animation. It then clears both values so the next centering uses the GPS point.
     * It needs mapa to be set; its only caller checks that first.
     */
    static void irAPanorama(StreetViewPanoramaLocation location, StreetViewPanoramaCamera camera) {
        mapa.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(location.position).zoom(20.0f).bearing(camera.bearing).tilt(30.0f).build()));
        panoramaLocation = null;
        panoramaCamera = null;
    }

    /**
     * Every move uses tilt 30, and zoom is an integer level turned into a float; animada chooses
     * between an animated move and a jump.
     */
    static void moverCamara(LatLng destino, int zoom, boolean animada) {
        CameraUpdate movimiento = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(destino).zoom((float) zoom).tilt(30.0f).build());
        if (movimiento != null && mapa != null) {
            if (animada) {
                mapa.animateCamera(movimiento);
            } else {
                mapa.moveCamera(movimiento);
            }
        }
    }

    /**
     * Draws the accuracy circle at coordenada, with a radius equal to the current accuracy in
     * metres, but only when that accuracy is under 150 m and not 0 (0 means no accuracy is known).
     * The running pulse is stopped and the old circle removed first, so at most one circle and one
     * listener exist. Each 1 s cycle the radius grows from 0 to the accuracy: with 40 m of
     * accuracy at fraction 0.5, the radius is 20 m and the stroke width 3.5.
     */
    private static void dibujarPrecision(LatLng coordenada) {
        Location ubicacionActual = getLocation(contexto);
        if (ubicacionActual != null && ubicacionActual.getAccuracy() < 150.0f && ubicacionActual.getAccuracy() != 0.0f) {
            animadorPulso.cancel();
            animadorPulso.removeAllUpdateListeners();
            if (circulo != null) {
                circulo.remove();
            }
            circulo = mapa.addCircle(new CircleOptions().center(coordenada).radius((double) ubicacionActual.getAccuracy()).strokeColor(Color.parseColor("#aa1927a0")));
            animadorPulso.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float valor = valueAnimator.getAnimatedFraction();
                    // Accuracy is read again on each frame, so the pulse follows accuracy updates
                    // while it runs.
                    Location punto = MapasElementosActivity.getLocation(MapasElementosActivity.contexto);
                    if (MapasElementosActivity.circulo != null && punto != null) {
                        MapasElementosActivity.circulo.setRadius(punto.getAccuracy() * valor);
                        MapasElementosActivity.circulo.setStrokeWidth((5.0f * valor) + 1.0f);
                    }
                }
            });
            animadorPulso.start();
        }
    }

    /**
     * Returns the pole entries in the map's iteration order. abrirElementoLista indexes this same
     * order with the drawer position, so the two stay aligned only while the map is unchanged
     * between building the list and the tap.
     */
    private static ArrayList<Marcador> postesDe(Map<String, Marcador> marcadoresP) {
        ArrayList<Marcador> postes = new ArrayList<>();
        for (Marcador marcador : marcadoresP.values()) {
            if (marcador.tipo == 2) {
                postes.add(marcador);
            }
        }
        return postes;
    }

    /**
     * Same filter as postesDe, for splice entries (tipo 3), and with the same rule that the drawer
     * position matches this order.
     */
    private static ArrayList<Marcador> empalmesDe(Map<String, Marcador> marcadoresP) {
        ArrayList<Marcador> postes = new ArrayList<>();
        for (Marcador marcador : marcadoresP.values()) {
            if (marcador.tipo == 3) {
                postes.add(marcador);
            }
        }
        return postes;
    }

    /**
     * Shows or hides the spinner on the refresh item. It does nothing before onCreateOptionsMenu
     * has captured the item.
     */
    public static void setRefresh(boolean valor) {
        if (refreshMenuItem == null) {
            return;
        }

        if (valor) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshMenuItem.getActionView().setLongClickable(true);
        } else {
            refreshMenuItem.setActionView(null);
        }

    }

    /**
     * Resolves the position used throughout the screen. The manual fix text comes first, then
     * ubicacionGps, then the last known GPS fix and then the last known network fix. After
     * onCreate, ubicacionGps is never null, so the LocationManager branch is reached only before
     * that; a null context always gives null.
     */
    public static Location getLocation(Context context) {
        LocationManager locationManager;
        Location localizacion = null;
        if (context != null) {
            if (fixLatitud == null || fixLongitud == null) {
                if (ubicacionGps == null && (locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE)) != null) {
                    // Without either location permission this path yields null.
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        localizacion = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (localizacion == null) {
                            localizacion = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (localizacion == null) {
                                localizacion = null;
                            }
                        }
                    } else {
                        localizacion = null;
                    }
                }
                if (ubicacionGps != null) {
                    localizacion = ubicacionGps;
                }
            } else {
                // Both fix texts come from String.valueOf(double), so they parse back to the same
                // coordinates.
                localizacion = new Location("My Pos");
                localizacion.setLatitude(Double.parseDouble(fixLatitud));
                localizacion.setLongitude(Double.parseDouble(fixLongitud));
                // An accuracy of 0.1 makes hasAccuracy true and passes the "under 150 and not 0"
                // checks, so a manual point is centered and drawn with a circle like a good GPS
                // fix.
                localizacion.setAccuracy(0.1f);
            }
        }
        return localizacion;
    }

    protected int getLayoutResource() {
        return R.layout.activity_maps_elementos;
    }

    /**
     * Sets up shared state and reads the launch extras. It then builds the layer spinner and the
     * pulse animator and requests the map asynchronously. Finally it either starts the location
     * search (on a fresh start) or restores the zoom and the saved JSON. The static collections
     * are recreated here, so markers kept by an earlier instance are dropped.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MapasElementosActivity", "onCreate");
        if (savedInstanceState != null) {
            Log.i("MapasElementosActivity", "savedInstanceState != null: " + savedInstanceState);
        }
        this.tracker = ((MainApp) getApplication()).getDefaultTracker();
        ActionBar actionBar = getSupportActionBar();
        contexto = getApplicationContext();
        prefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.logFile = new LogToFile(getFilesDir().getAbsolutePath(), "MapasActivity");
        // The DAO opens read-only here. refrescarCursores switches it to write mode only if it
        // finds it closed.
        dao = new DaoSqliteSt(this);
        dao.openr();
        // Created without accuracy. centrarEnUbicacion ignores such a location until
        // onLocationChanged has set an accuracy on it.
        ubicacionGps = new Location("Mi Locacion");
        this.ubicacionCursor = new Location("Cursor");
        marcadores = new ArrayList<>();
        marcadoresPorClave = new HashMap<>();
        this.argumentos = getIntent().getExtras();
        this.animacionParpadeo = AnimationUtils.loadAnimation(this, R.anim.blink);
        // Connected in onStart and disconnected in onStop. onConnected then requests location
        // updates.
        this.apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        this.sensorListener = this;

        // Extras come from a caller that wants an element back. origen later decides whether the
        // dialogs show the attach buttons and where the back action goes.
        if (this.argumentos != null) {
            origen = this.argumentos.getString(ORIGEN, "");
            Log.i("MapasElementosActivity", "Origen: " + origen);
            latitudExtra = this.argumentos.getDouble(LATITUD);
            longitudExtra = this.argumentos.getDouble(LONGITUD);
            panoramaLocation = (StreetViewPanoramaLocation) this.argumentos.get("LOCATION");
            panoramaCamera = (StreetViewPanoramaCamera) this.argumentos.get("PANORAMA_CAMERA");
            centralUsuario = this.argumentos.getString(CENTRAL, "");
            posicionManual = this.argumentos.getBoolean(POSICION_MANUAL, false);
        } else {
            posicionManual = false;
            fixLatitud = null;
            fixLongitud = null;
        }
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        this.btnUbicacion = (ImageButton) findViewById(R.id.btnLocation);
        this.btnBloqueo = (ImageButton) findViewById(R.id.btnLock);
        ArrayList<String> capas = new ArrayList<>();
        capas.add("Terminal");
        capas.add("Armario");
        capas.add("Poste");
        capas.add("Empalme");
        capas.add("Agregados");
        ArrayAdapter<String> adapter_spinner = new ArrayAdapter<>(this, R.layout.simple_lista, com.google.android.gms.R.id.text1, capas);
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(false);
        // capa follows the spinner position, 0 to 4, in the order the layers are added above.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter_spinner, new ActionBar.OnNavigationListener() {
            public boolean onNavigationItemSelected(int posicion, long id) {
                // Switching layer clears every marker from the map and redraws from the cached
                // list. The cached text comes from preferences, or from the saved state when the
                // preferences hold none.
                MapasElementosActivity.capa = posicion;
                if (MapasElementosActivity.mapa != null) {
                    MapasElementosActivity.mapa.clear();
                }
                Log.i("MapasElementosActivity", "Capa: " + MapasElementosActivity.capa);
                String contenido = MapasElementosActivity.prefs.getString("cajas_cerca", "");
                Log.i("MapasElementosActivity", "contenido: " + contenido);
                if (contenido.isEmpty() && savedInstanceState != null) {
                    contenido = savedInstanceState.getString("cajas_cerca", "");
                    Log.i("MapasElementosActivity", "savedInstanceState != null: " + contenido);
                }
                MapasElementosActivity.marcaLista(contenido);
                MapasElementosActivity.refrescarCursores(MapasElementosActivity.contexto);
                return true;
            }
        });
        // Pulse for the accuracy circle: it repeats forever and restarts each 1 s cycle.
        // Only the animated fraction is used, not the 0..100 values. dibujarPrecision starts it;
        // onPause stops it.
        animadorPulso = new ValueAnimator();
        animadorPulso.setRepeatCount(ValueAnimator.INFINITE);
        animadorPulso.setRepeatMode(ValueAnimator.RESTART);
        animadorPulso.setIntValues(new int[]{0, 100});
        animadorPulso.setDuration(1000);
        animadorPulso.setEvaluator(new IntEvaluator());
        animadorPulso.setInterpolator(new AccelerateDecelerateInterpolator());
        // The city centre is read from the "Mapas" preferences with "0" as the default. Here it is
        // only logged.
        LatLng centroCiudad = new LatLng(Double.valueOf(getSharedPreferences("Mapas", Context.MODE_PRIVATE).getString("LatitudCity", "0")).doubleValue(), Double.valueOf(getSharedPreferences("Mapas", Context.MODE_PRIVATE).getString("LongitudCity", "0")).doubleValue());
        Log.d("MapasActivity.cityLat", String.valueOf(centroCiudad.latitude));
        this.logFile.appendLog("cityLat: ", String.valueOf(centroCiudad.latitude));
        this.estadoConexion = new EstadoConexion(this);
        if (this.estadoConexion.isInternetLenta()) {
            Toast.makeText(this, "Su conexión es lenta, puede que tenga problemas para ver el mapa y los marcadores ", Toast.LENGTH_LONG).show();
        }
        // After recreation the existing map fragment is reused; otherwise a new one is added.
        // Either way getMapAsync ends in onMapReady.
        if (this.mapFragment == null) {
            this.mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (this.mapFragment == null) {
                this.mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.map, this.mapFragment).commit();
            }
            if (this.mapFragment != null) {
                this.mapFragment.getMapAsync(this);
            }
        }
       // A fresh start begins the location search. On recreation the saved zoom is restored, or 16
       // if none was saved, and the saved JSON is drawn again; without the "Zoom" key, cajas stays
       // empty even if a list was saved.
       if (savedInstanceState == null) {
            iniciarBusquedaUbicacion();
        } else {
            int zoom;
            String cajas = "";
            if (savedInstanceState.containsKey("Zoom")) {
                zoom = (int) savedInstanceState.getFloat("Zoom");
                cajas = savedInstanceState.getString("cajas_cerca");
            } else {
                zoom = 16;
            }
            this.primeraUbicacion = false;
            // mapa is static, so here it can still be the map of an earlier instance until
            // onMapReady replaces it.
            if (mapa != null) {
                centrarEnUbicacion(true, zoom);
            }
            marcaLista(cajas);
        }

        if (coordenadasCajas == null) {
            coordenadasCajas = new String[][]{{"", ""}};
        }
        configurarDrawer();
    }

    /**
     * A background thread shows a toast every 3.5 s until buscandoUbicacion turns false. It then
     * shows the refresh spinner and queries elements around the current position with the
     * parameters "150" and "25". The loop body runs at least once. Interrupting the thread while
     * it sleeps ends it without a query, which is how fijarPosicionManual and onStop stop it.
     */
    private void iniciarBusquedaUbicacion() {
        Log.d("MapasElementosActivity", "inciarContenido");
        this.primeraUbicacion = true;
        // Moves the camera to any position already known, without drawing the user marker.
        centrarEnUbicacion(false, 16);
        this.hiloUbicacion = new Thread(new Runnable() {
            public void run() {
                ActivityManager activityManager = (ActivityManager) MapasElementosActivity.contexto.getSystemService(Context.ACTIVITY_SERVICE);
                MapasElementosActivity.this.contadorCarga = 1;
                do {
                    MapasElementosActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (MapasElementosActivity.this.contadorCarga % 3 == 0) {
                                Toast.makeText(MapasElementosActivity.this.getApplicationContext(), "Si conoce su posición bloquee el candado,  indiquela en el mapa y mantenga presionado", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MapasElementosActivity.this.getApplicationContext(), "Obteniendo posición, espere...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    MapasElementosActivity.this.contadorCarga++;
                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                } while (MapasElementosActivity.buscandoUbicacion);
                MapasElementosActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        MapasElementosActivity.setRefresh(true);
                    }
                });
                // The query is skipped when the position is missing or either coordinate is
                // exactly 0.
                Location ubi = MapasElementosActivity.getLocation(MapasElementosActivity.contexto);
                if (ubi != null) {
                    double latitud = ubi.getLatitude();
                    double longitud = ubi.getLongitude();
                    if (latitud != 0.0d && longitud != 0.0d) {
                        MapasElementosActivity.this.consultarDatos(new String[]{String.valueOf(latitud), String.valueOf(longitud), "150", "25"});
                    }
                }
            }
        });
        this.hiloUbicacion.start();
    }

    /**
     * Asks the user to confirm the long-pressed point. "Si" disconnects the location client, so
     * fused updates stop, and applies the point as the manual position.
     */
    private void mostrarDialogoManual(LatLng latLng) {
        AlertDialog.Builder ubicacionDialog = new AlertDialog.Builder(this);
        ubicacionDialog.setTitle("Posicionamiento Manual");
        ubicacionDialog.setMessage("¿Desea que su nueva posición sea esta?");
        final LatLng latLng2 = latLng;
        ubicacionDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MapasElementosActivity.this.cerrarModoAccion();
                MapasElementosActivity.this.apiClient.disconnect();
                MapasElementosActivity.posicionManual = true;
                MapasElementosActivity.this.fijarPosicionManual(latLng2);
                MapasElementosActivity.this.tracker.send(new HitBuilders.EventBuilder().setCategory("BUTTON").setAction("CLICK").setLabel("MapasElementos_Posicionamiento_Manual").build());
            }
        });
        ubicacionDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        ubicacionDialog.create().show();
    }

    private void cerrarModoAccion() {
        if (this.modoAccion != null) {
            this.modoAccion.finish();
        }
    }

    /**
     * The result comes back as request 501 in
     * onActivityResult. argumentos is the launching bundle and is modified in place, so these
     * coordinates also travel in any later result.
     */
    private void abrirStreetView(LatLng latLng) {
        // Closing the action mode also removes the temporary marker before Street View opens.
        cerrarModoAccion();
        Intent intent = new Intent(contexto, StreetViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (this.argumentos == null) {
            this.argumentos = new Bundle();
        }
        this.argumentos.putDouble(LATITUD, latLng.latitude);
        this.argumentos.putDouble(LONGITUD, latLng.longitude);
        if (mapa != null) {
            // The current map bearing goes with the point, so Street View can start facing the
            // same way.
            this.argumentos.putFloat("BEARING", mapa.getCameraPosition().bearing);
        }
        intent.putExtras(this.argumentos);
        startActivityForResult(intent, 501);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Makes latLng the user's position. It removes the element markers, stops the search thread,
     * hides the lock and location buttons, stores the point as extra and as fix text, and queries
     * elements with "100" and "25". Because the fix text is set before centrarEnUbicacion runs,
     * getLocation returns this point there, and the user marker and circle are drawn at zoom 18.
     */
    private void fijarPosicionManual(LatLng latLng) {
        if (this.ubicacionUsuario == null) {
            this.ubicacionUsuario = new Location("Manual");
        } else {
            this.ubicacionUsuario.reset();
        }
        this.ubicacionUsuario.setLatitude(latLng.latitude);
        this.ubicacionUsuario.setLongitude(latLng.longitude);
        Iterator<Marker> it = marcadores.iterator();
        while (it.hasNext()) {
            it.next().remove();
        }
        // Interrupting the sleeping search thread makes it return without its own query, so only
        // the query below runs.
        if (this.hiloUbicacion != null && this.hiloUbicacion.isAlive()) {
            this.hiloUbicacion.interrupt();
        }
        this.btnBloqueo.setVisibility(View.GONE);
        this.btnUbicacion.setVisibility(View.GONE);
        latitudExtra = latLng.latitude;
        longitudExtra = latLng.longitude;
        fixLatitud = String.valueOf(latLng.latitude);
        fixLongitud = String.valueOf(latLng.longitude);
        Toast.makeText(getApplicationContext(), "Obteniendo información, espere...", Toast.LENGTH_SHORT).show();
        consultarDatos(new String[]{fixLatitud, fixLongitud, "100", "25"});
        centrarEnUbicacion(true, 18);
    }

    protected void onSaveInstanceState(Bundle outState) {
        Log.i("MapasElementosActivity", "onSaveInstanceState");
        if (mapa != null) {
            // The zoom is saved as a float, and onCreate turns it back into an integer level.
            outState.putFloat("Zoom", mapa.getCameraPosition().zoom);
        }
        outState.putString("cajas_cerca", ultimaListaJson);
        super.onSaveInstanceState(outState);
    }

    /**
     * Empties the terminal drawer list and shows the spinner, but only once adapterCajas exists.
     * It then starts TasaWap with the parameter array when the connection state reports internet;
     * otherwise it shows a toast and stops the spinner. All view work goes through runOnUiThread,
     * so the search thread can call it.
     */
    private void consultarDatos(String[] cajas_cerca_params) {
        if (adapterCajas != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (MapasElementosActivity.cursorAdapterTerminal == null) {
                        // The terminal adapter is created on first use from the wrapper built in
                        // configurarDrawer.
                        MapasElementosActivity.cursorAdapterTerminal = MapasElementosActivity.adapterCajas.getAdapterTerminal();
                    }
                    MapasElementosActivity.cursorAdapterTerminal.changeCursor(null);
                    MapasElementosActivity.cursorAdapterTerminal.notifyDataSetChanged();
                    MapasElementosActivity.drawerList.invalidateViews();
                    MapasElementosActivity.drawerList.setAdapter(MapasElementosActivity.cursorAdapterTerminal);
                    MapasElementosActivity.drawerList.refreshDrawableState();
                    MapasElementosActivity.setRefresh(true);
                }
            });
        }
        if (this.estadoConexion.isInternet()) {
            this.tarea = new TasaWap(this, "cajas_cerca", "cajas_datos", "armarios");
            this.tarea.execute(cajas_cerca_params);
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MapasElementosActivity.contexto, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
                MapasElementosActivity.setRefresh(false);
            }
        });
    }

    /**
     * Binds the drawer, builds an adapter for each layer, and installs the toggle that changes the
     * title. The queries use the counts from the last marcaLista pass. It runs from onCreate and
     * again on each onResume, so the adapters and the static SimpleCursorAdapters are replaced
     * each time. Without a position, only the click listener and the toggle are set.
     */
    private void configurarDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        Location location = getLocation(this);
        if (location != null) {
            // Setting null closes the previous cursors before new ones are queried.
            if (cursorAdapterTerminal != null) {
                cursorAdapterTerminal.changeCursor(null);
            }
            if (cursorAdapterArmario != null) {
                cursorAdapterArmario.changeCursor(null);
            }
            if (cursorAdapterAgregado != null) {
                cursorAdapterAgregado.changeCursor(null);
            }
            Cursor cajasCursor = dao.getCajasByGeo(location.getLatitude(), location.getLongitude(), cantCajas);
            Cursor armariosCursor = dao.getArmariosByGeo(location.getLatitude(), location.getLongitude(), cantArmarios);
            Cursor agregadosCursor = dao.getElementosNuevosByGeo(location.getLatitude(), location.getLongitude(), cantAgregados);
            ArrayList<Marcador> postes = postesDe(marcadoresPorClave);
            ArrayList<Marcador> empalmes = empalmesDe(marcadoresPorClave);
            adapterCajas = new ListaCajaCursorAdapter(this, R.layout.custom_dialogo_elementos, cajasCursor);
            adapterArmarios = new ListaArmarioCursorAdapter(this, R.layout.custom_list_elemento, armariosCursor);
            adapterAgregados = new ListaAgregadoCursorAdapter(this, R.layout.custom_elemento_agregado, agregadosCursor);
            adapterPostes = new ListaPosteAdapter(this, R.layout.custom_list_elemento, postes);
            adapterEmpalmes = new ListaEmapalmeAdapter(this, R.layout.custom_list_elemento, empalmes);
            // Each getAdapter call also stores its adapter in the matching static field, which
            // refrescarCursores and consultarDatos reuse.
            SimpleCursorAdapter cursorTerminal = adapterCajas.getAdapterTerminal();
            SimpleCursorAdapter cursorArmario = adapterArmarios.getAdapterArmario();
            SimpleCursorAdapter cursorAgregado = adapterAgregados.getAdapterAgregado();
            if (capa == 0) {
                drawerList.setAdapter(cursorTerminal);
            } else if (capa == 1) {
                drawerList.setAdapter(cursorArmario);
            } else if (capa == 2) {
                drawerList.setAdapter(adapterPostes);
            } else if ( capa == 3) {
                drawerList.setAdapter(adapterEmpalmes);
            } else if ( capa == 4) {
                drawerList.setAdapter(cursorAgregado);
            }
        }
        drawerList.setOnItemClickListener(new ItemClickListener());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.action_home, R.string.action_volver) {
            public void onDrawerClosed(View view) {
                MapasElementosActivity.this.setActionBarTitle("Plantel");
                MapasElementosActivity.this.invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                MapasElementosActivity.this.setActionBarTitle("Listado Cajas");
                MapasElementosActivity.this.invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(this.drawerToggle);
    }

    /**
     * Handles a drawer tap at position. For the cursor layers (0, 1 and 4) it repeats the query
     * and moves to that row; move(position + 1) starts before the first row, so position 0 lands
     * on the first row. It shows the info window of each marker within 1 m of the row's
     * coordinates, closes the drawer and zooms to 20. For poles and splices it takes the entry at
     * the same index and finds its marker by key.
     */
    private void abrirElementoLista(int position) {
        Location location = getLocation(this);
        if (capa == 0) {
            if (location != null) {
                Cursor cajasCursor = dao.getCajasByGeo(location.getLatitude(), location.getLongitude(), cantCajas);
                if (cajasCursor.move(position + 1)) {
                    LatLng coordenadas = new LatLng(cajasCursor.getDouble(cajasCursor.getColumnIndex("nu_latitud")), cajasCursor.getDouble(cajasCursor.getColumnIndex("nu_longitud")));
                    Location ubicacionCaja = new Location("");
                    Location ubicacionMarcador = new Location("");
                    ubicacionCaja.setLatitude(coordenadas.latitude);
                    ubicacionCaja.setLongitude(coordenadas.longitude);
                    if (marcadores != null) {
                        for (Marker marcador : marcadores) {
                            ubicacionMarcador.setLatitude(marcador.getPosition().latitude);
                            ubicacionMarcador.setLongitude(marcador.getPosition().longitude);
                            // Rows and markers share no id, so a marker within 1 m of the row's
                            // coordinates counts as the same element.
                            if (ubicacionCaja.distanceTo(ubicacionMarcador) < 1.0f) {
                                Log.i("MapasElementosActivity", "Seleccionado: " + marcador.getTitle());
                                marcador.showInfoWindow();
                            }
                        }
                    }
                    drawerLayout.closeDrawer(drawerList);
                    moverCamara(coordenadas, 20, true);
                }
                cajasCursor.close();
            }
        } else if (capa == 1) {
            if (location != null) {
                Cursor armariosCursor = dao.getArmariosByGeo(location.getLatitude(), location.getLongitude(), cantArmarios);
                if (armariosCursor.move(position + 1)) {
                    LatLng coordenadas2 = new LatLng(armariosCursor.getDouble(armariosCursor.getColumnIndex("nu_latitud")), armariosCursor.getDouble(armariosCursor.getColumnIndex("nu_longitud")));
                    Location ubicacionCaja2 = new Location("");
                    Location ubicacionMarcador2 = new Location("");
                    ubicacionCaja2.setLatitude(coordenadas2.latitude);
                    ubicacionCaja2.setLongitude(coordenadas2.longitude);
                    if (marcadores != null) {
                        for (Marker marcador2 : marcadores) {
                            ubicacionMarcador2.setLatitude(marcador2.getPosition().latitude);
                            ubicacionMarcador2.setLongitude(marcador2.getPosition().longitude);
                            if (ubicacionCaja2.distanceTo(ubicacionMarcador2) < 1.0f) {
                                Log.i("MapasElementosActivity", "Seleccionado: " + marcador2.getTitle());
                                marcador2.showInfoWindow();
                            }
                        }
                    }
                    drawerLayout.closeDrawer(drawerList);
                    moverCamara(coordenadas2, 20, true);
                }
                armariosCursor.close();
            }
        } else if (capa == 4) {
            if (location != null) {
                Cursor agregadosCursor = dao.getElementosNuevosByGeo(location.getLatitude(), location.getLongitude(), cantAgregados);
                if (agregadosCursor.move(position + 1)) {
                    LatLng coordenadas3 = new LatLng(agregadosCursor.getDouble(agregadosCursor.getColumnIndex("nu_latitud")), agregadosCursor.getDouble(agregadosCursor.getColumnIndex("nu_longitud")));
                    Location ubicacionCaja3 = new Location("");
                    Location ubicacionMarcador3 = new Location("");
                    ubicacionCaja3.setLatitude(coordenadas3.latitude);
                    ubicacionCaja3.setLongitude(coordenadas3.longitude);
                    if (marcadores != null) {
                        for (Marker marcador3 : marcadores) {
                            ubicacionMarcador3.setLatitude(marcador3.getPosition().latitude);
                            ubicacionMarcador3.setLongitude(marcador3.getPosition().longitude);
                            if (ubicacionCaja3.distanceTo(ubicacionMarcador3) < 1.0f) {
                                Log.i("MapasElementosActivity", "Seleccionado: " + marcador3.getTitle());
                                marcador3.showInfoWindow();
                            }
                        }
                    }
                    drawerLayout.closeDrawer(drawerList);
                    moverCamara(coordenadas3, 20, true);
                }
                agregadosCursor.close();
            }
        } else if (capa == 2) {
            if (location != null) {
                Marcador marcador4 = postesDe(marcadoresPorClave).get(position);
                if (marcadoresPorClave.containsValue(marcador4)) {
                    String markerID = "";
                    Iterator<Map.Entry<String, Marcador>> it = marcadoresPorClave.entrySet().iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Map.Entry<String, Marcador> entry = it.next();
                            // The comparison is by identity, because the list holds the same
                            // Marcador objects as the map, and the key found is the marker id.
                            if (entry.getValue() == marcador4) {
                                markerID = entry.getKey();
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (marcadores != null) {
                        Iterator<Marker> it2 = marcadores.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                Marker marcador5 = it2.next();
                                // The marker whose id matches the key gets its info window and the
                                // camera; the search stops at the first match.
                                if (marcador5.getId().contentEquals(markerID)) {
                                    LatLng coordenadas4 = marcador5.getPosition();
                                    marcador5.showInfoWindow();
                                    moverCamara(coordenadas4, 20, true);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    drawerLayout.closeDrawer(drawerList);
                }
            }
        } else if (capa ==3 && location != null) {
            // Splices use the same lookup as poles, through empalmesDe.
            Marcador marcador6 = empalmesDe(marcadoresPorClave).get(position);
            if (marcadoresPorClave.containsValue(marcador6)) {
                String markerID2 = "";
                Iterator<Map.Entry<String, Marcador>> it3 = marcadoresPorClave.entrySet().iterator();
                while (true) {
                    if (it3.hasNext()) {
                        Map.Entry<String, Marcador> entry2 = it3.next();
                        if (entry2.getValue() == marcador6) {
                            markerID2 = entry2.getKey();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (marcadores != null) {
                    Iterator<Marker> it4 = marcadores.iterator();
                    while (true) {
                        if (it4.hasNext()) {
                            Marker marcador7 = it4.next();
                            if (marcador7.getId().contentEquals(markerID2)) {
                                LatLng coordenadas5 = marcador7.getPosition();
                                marcador7.showInfoWindow();
                                moverCamara(coordenadas5, 20, true);
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                drawerLayout.closeDrawer(drawerList);
            }
        }
    }

    /**
     * Opens the dialog for a tapped marker. The user marker is ignored, and so is any marker
     * without a Marcador, such as the temporary marker. Added elements open the edit dialog;
     * terminals and cabinets first look up their local row by ipid. Poles, splices, and entries
     * without a local row get the reduced dialog, with the user's position.
     */
    void alPulsarMarcador(LatLng latLng, String title, String markerId) {
        Marcador marcadorSeleccionado = marcadoresPorClave.get(markerId);
        if (!title.contentEquals("Estoy aquí")) {
            // onStop closes the DAO and nulls it, so a tap that arrives later opens a new
            // read-only one.
            if (dao == null) {
                dao = new DaoSqliteSt(contexto);
                dao.openr();
            }
            if (marcadorSeleccionado != null) {
                if (marcadorSeleccionado.tipo == 4) {
                    mostrarDialogoAgregar(marcadorSeleccionado.posicion, marcadorSeleccionado);
                } else if (marcadorSeleccionado.caja != null) {
                    Cursor cajaCursor = dao.getDatosCaja(marcadorSeleccionado.ipid);
                    if (cajaCursor.moveToFirst()) {
                        // The order of these values is the contract with mostrarDialogoElemento:
                        // index 0 is the title, 1 to 6 are block, box, range from, range to, type
                        // and address, 7 is the element code shown in the title, and 8 is
                        // fl_flexible.
                        mostrarDialogoElemento(latLng, marcadorSeleccionado, true, cajaCursor.getDouble(cajaCursor.getColumnIndex("nu_latitud")), cajaCursor.getDouble(cajaCursor.getColumnIndex("nu_longitud")), title, cajaCursor.getString(cajaCursor.getColumnIndex("cd_manzana")), cajaCursor.getString(cajaCursor.getColumnIndex("cd_caja")), cajaCursor.getString(cajaCursor.getColumnIndex("nu_caja_desde")), cajaCursor.getString(cajaCursor.getColumnIndex("nu_caja_hasta")), cajaCursor.getString(cajaCursor.getColumnIndex("tx_tipo_caja")), cajaCursor.getString(cajaCursor.getColumnIndex("tx_domicilio_caja")), cajaCursor.getString(cajaCursor.getColumnIndex("cd_elemento_red")), cajaCursor.getString(cajaCursor.getColumnIndex("fl_flexible")), cajaCursor.getString(cajaCursor.getColumnIndex("cd_central")), cajaCursor.getString(cajaCursor.getColumnIndex("cd_ipid")));
                    } else {
                        Location ubicacionUsuario = getLocation(contexto);
                        if (ubicacionUsuario != null) {
                            mostrarDialogoElemento(latLng, marcadorSeleccionado, false, ubicacionUsuario.getLatitude(), ubicacionUsuario.getLongitude(), title);
                        }
                    }
                    // The caller closes the cursor after the dialog has read it; the dialog keeps
                    // only strings.
                    cajaCursor.close();
                } else if (marcadorSeleccionado.armario != null) {
                    Cursor armariosCursor = dao.getDatosArmario(marcadorSeleccionado.ipid);
                    Log.i("MapasElementosActivity", "Cantidad de filas en el cursor: " + armariosCursor.getCount());
                    if (armariosCursor.moveToFirst()) {
                        mostrarDialogoArmario(marcadorSeleccionado, armariosCursor);
                    } else {
                        Location ubicacionUsuario2 = getLocation(contexto);
                        if (ubicacionUsuario2 != null) {
                            mostrarDialogoElemento(latLng, marcadorSeleccionado, false, ubicacionUsuario2.getLatitude(), ubicacionUsuario2.getLongitude(), title);
                        }
                    }
                    armariosCursor.close();
                } else {
                    Location ubicacionUsuario3 = getLocation(contexto);
                    if (ubicacionUsuario3 != null) {

                        mostrarDialogoElemento(latLng, marcadorSeleccionado, false, ubicacionUsuario3.getLatitude(), ubicacionUsuario3.getLongitude(), title);
                    }
                }
            }
        }
    }

    /**
     * Fills the cabinet dialog from a cursor already on its first row. That row gives the title,
     * the address, the secondary range and the first primary range; up to three more rows fill
     * primary ranges 2 to 4, and any further rows are ignored. The cursor is moved here but closed
     * by the caller.
     */
    private void mostrarDialogoArmario(final Marcador myMarcador, Cursor cursorArmario) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.custom_dialogo_armario);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        this.ubicacionCursor.setLatitude(cursorArmario.getDouble(cursorArmario.getColumnIndex("nu_latitud")));
        this.ubicacionCursor.setLongitude(cursorArmario.getDouble(cursorArmario.getColumnIndex("nu_longitud")));
        final String armario = cursorArmario.getString(cursorArmario.getColumnIndex("cd_armario"));
        final String central = cursorArmario.getString(cursorArmario.getColumnIndex("cd_central"));
        final String latitud = cursorArmario.getString(cursorArmario.getColumnIndex("nu_latitud"));
        final String longitud = cursorArmario.getString(cursorArmario.getColumnIndex("nu_longitud"));
        View txtNoEsCentral = dialog.findViewById(R.id.txtNoEsCentral);
        // The warning blinks only when both the user's central and the list's central are known
        // and differ.
        if (!(this.centralUsuario.isEmpty() || centralActual.isEmpty() || centralUsuario.contentEquals(centralActual))) {
            txtNoEsCentral.setVisibility(View.VISIBLE);
            txtNoEsCentral.startAnimation(this.animacionParpadeo);
        }
        this.tipoArmarioNoNumerico = false;
        // Integer.decode is used only as a test: "12" passes, while a code with letters such as
        // "A12" fails and marks the type as not numeric.
        try {
            Log.i("MapasElementosActivity", "Tipo Armario: " + Integer.decode(cursorArmario.getString(cursorArmario.getColumnIndex("cd_tipo_armario"))));
        } catch (NumberFormatException nFE) {
            this.tipoArmarioNoNumerico = true;
            Log.i("MapasElementosActivity", "Tipo Armario: " + cursorArmario.getString(cursorArmario.getColumnIndex("cd_tipo_armario")));
            nFE.printStackTrace();
        }
        String desdeP = cursorArmario.getString(cursorArmario.getColumnIndex("nu_desde_primario"));
        String hastaP = cursorArmario.getString(cursorArmario.getColumnIndex("nu_hasta_primario"));
        if (desdeP.contentEquals("null") && hastaP.contentEquals("null")) {
            ((LinearLayout) dialog.findViewById(R.id.llTituloPrimario)).setVisibility(View.GONE);
            ((LinearLayout) dialog.findViewById(R.id.llPrimario1)).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(R.id.txtDesdePrimario1)).setText(desdeP);
            ((TextView) dialog.findViewById(R.id.txtHastaPrimario1)).setText(hastaP);
            ((TextView) dialog.findViewById(R.id.txtCable1)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("cd_cable")));
        }
        String desdeS = cursorArmario.getString(cursorArmario.getColumnIndex("nu_desde_secundario"));
        String hastaS = cursorArmario.getString(cursorArmario.getColumnIndex("nu_hasta_secundario"));
        if (desdeS.contentEquals("null") && hastaS.contentEquals("null")) {
            ((LinearLayout) dialog.findViewById(R.id.llTituloSecundario)).setVisibility(View.GONE);
            ((LinearLayout) dialog.findViewById(R.id.llSecundario)).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(R.id.txtDesdeSecundario1)).setText(desdeS);
            ((TextView) dialog.findViewById(R.id.txtHastaSecundario1)).setText(hastaS);
        }
        ((TextView) dialog.findViewById(R.id.txtTitulo)).setText(armario + " (" + String.format("%.1f", new Object[]{Float.valueOf(ubicacionGps.distanceTo(this.ubicacionCursor))}) + " mts)");
        ((TextView) dialog.findViewById(R.id.txtDireccion)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("tx_domicilio_armario")));
        // Each extra row of the same cabinet makes the next primary section visible.
        if (cursorArmario.moveToNext()) {
            ((LinearLayout) dialog.findViewById(R.id.llPrimario2)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.txtDesdePrimario2)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("nu_desde_primario")));
            ((TextView) dialog.findViewById(R.id.txtHastaPrimario2)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("nu_hasta_primario")));
            ((TextView) dialog.findViewById(R.id.txtCable2)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("cd_cable")));
        }
        if (cursorArmario.moveToNext()) {
            ((LinearLayout) dialog.findViewById(R.id.llPrimario3)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.txtDesdePrimario3)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("nu_desde_primario")));
            ((TextView) dialog.findViewById(R.id.txtHastaPrimario3)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("nu_hasta_primario")));
            ((TextView) dialog.findViewById(R.id.txtCable3)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("cd_cable")));
        }
        if (cursorArmario.moveToNext()) {
            ((LinearLayout) dialog.findViewById(R.id.llPrimario4)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.txtDesdePrimario4)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("nu_desde_primario")));
            ((TextView) dialog.findViewById(R.id.txtHastaPrimario4)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("nu_hasta_primario")));
            ((TextView) dialog.findViewById(R.id.txtCable4)).setText(cursorArmario.getString(cursorArmario.getColumnIndex("cd_cable")));
        }
        LinearLayout llBotones = (LinearLayout) dialog.findViewById(R.id.llBotones);
        Log.i("MapasElementosActivity", "ResultSendOrigen: " + origen);
        // The attach buttons appear only when a caller other than ToaActivity started this screen;
        // onStop clears origen, which hides them after the screen has been stopped.
        if (origen == null || origen.isEmpty() || origen.contentEquals("ToaActivity")) {
            llBotones.setVisibility(View.GONE);
        } else {
            llBotones.setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnAdjuntar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                String[] coordenadas = null;
                // The element's own "lat,lon" text; only a split that gives exactly two parts
                // replaces LATITUD and LONGITUD.
                if (!(myMarcador.coordenada == null || myMarcador.coordenada.isEmpty())) {
                    Log.i("MapasElementosActivity", "myMarcador.coordenada: " + myMarcador.coordenada);
                    coordenadas = myMarcador.coordenada.split(Pattern.quote(","));
                }
                if (coordenadas != null && coordenadas.length == 2) {
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.LATITUD, coordenadas[0]);
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.LONGITUD, coordenadas[1]);
                }

                MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.CENTRAL, myMarcador.central);
                // Every letter "A" is removed from the name, so "A12" is sent as "12".
                MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.ARMARIO, myMarcador.armario.replace("A", ""));
                MapasElementosActivity.this.argumentos.putString("ipic", myMarcador.ipid);
                MapasElementosActivity.this.argumentos.putInt(MapasElementosActivity.TIPO, myMarcador.tipo);
                // A code that is not numeric is split after 4 characters: "ABCD12" becomes
                // "ABCD|12" with display "Cn:<central> Mz:ABCD Cj:12".
                if (tipoArmarioNoNumerico) {
                    MapasElementosActivity.this.argumentos.putString("elemento", central + "|" + armario.substring(0, 4) + "|" + armario.substring(4));
                    MapasElementosActivity.this.argumentos.putString("elemento_mostrar", "Cn:" + central + " Mz:" + armario.substring(0, 4) + " Cj:" + armario.substring(4));
                } else {
                    MapasElementosActivity.this.argumentos.putString("elemento", central + "|" + armario);
                    MapasElementosActivity.this.argumentos.putString("elemento_mostrar", "Cn:" + central + " Ao:" + armario);
                }
                // FIX coordinates are the cabinet's own position unless a manual position is
                // active, in which case the manual point is sent.
                if (MapasElementosActivity.fixLatitud == null || MapasElementosActivity.fixLongitud == null || !MapasElementosActivity.posicionManual) {
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.FIX_LATITUD, latitud);
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.FIX_LONGITUD, longitud);
                } else {
                    Log.i("MapasElementosActivity", "Agregando Fix Localización");
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.FIX_LATITUD, MapasElementosActivity.fixLatitud);
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.FIX_LONGITUD, MapasElementosActivity.fixLongitud);
                }
                // When the caller is the photos fragment, the bundle opens the photos screen
                // instead of being returned as a result.
                if (MapasElementosActivity.origen.contentEquals("FotosElementoFragment")) {
                    MapasElementosActivity.this.abrirFotos(MapasElementosActivity.this.argumentos);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtras(MapasElementosActivity.this.argumentos);
                MapasElementosActivity.this.setResult(Activity.RESULT_OK, intent);
                MapasElementosActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Drops the Street View extras before forwarding the bundle.
     */
    private void abrirFotos(Bundle args) {
        Intent intent = new Intent(this, FotosElementoActivity.class);
        args.remove("LOCATION");
        args.remove("PANORAMA_CAMERA");
        intent.putExtras(args);
        // CLEAR_TOP brings an existing photos screen to the front with the new extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    /**
     * Shared dialog for terminals (tipo 0), poles (2) and splices (3), and for cabinets without a
     * local row. valores[0] is always the marker title; with conDatos, the other values follow the
     * order that alPulsarMarcador builds from getDatosCaja. Cabinets and added elements reach only
     * the common part, so their title and address stay as in the layout.
     */
    private void mostrarDialogoElemento(final LatLng latLng, final Marcador myMarcador, Boolean conDatos, double latitud, double longitud, String... valores) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.custom_dialogo_elementos);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.llTitulo).setVisibility(View.VISIBLE);
        View txtNoEsCentral = dialog.findViewById(R.id.txtNoEsCentral);
        if (!(this.centralUsuario.isEmpty() || centralActual.isEmpty() || this.centralUsuario.contentEquals(centralActual))) {
            txtNoEsCentral.setVisibility(View.VISIBLE);
            txtNoEsCentral.startAnimation(this.animacionParpadeo);
        }
        if (myMarcador.tipo == 0) {
            if (conDatos) {
                // The terminal's coordinates are used only to measure the distance shown in the
                // title.
                this.ubicacionCursor.setLatitude(latitud);
                this.ubicacionCursor.setLongitude(longitud);
                TextView txtManzana = (TextView) dialog.findViewById(R.id.txtManzana);
                TextView txtCaja = (TextView) dialog.findViewById(R.id.txtCaja);
                TextView txtDesde = (TextView) dialog.findViewById(R.id.txtDesde);
                TextView txtHasta = (TextView) dialog.findViewById(R.id.txtHasta);
                TextView txtTipoCaja = (TextView) dialog.findViewById(R.id.txtTipo);
                TextView txtDireccion = (TextView) dialog.findViewById(R.id.txtDireccion);
                TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                txtManzana.setText(valores[1]);
                txtCaja.setText(valores[2]);
                txtDesde.setText(valores[3]);
                txtHasta.setText(valores[4]);
                txtTipoCaja.setText(valores[5]);
                txtDireccion.setText(valores[6]);
                // fl_flexible "0" labels the terminal by cable; any other value labels it by
                // cabinet.
                if (valores[8].contentEquals("0")) {
                    txtTitulo.setText("Terminal cable " + valores[7] + " (" + String.format("%.1f", new Object[]{Float.valueOf(ubicacionGps.distanceTo(this.ubicacionCursor))}) + " mts)");
                } else {
                    txtTitulo.setText("Terminal Arm. " + valores[7] + " (" + String.format("%.1f", new Object[]{Float.valueOf(ubicacionGps.distanceTo(this.ubicacionCursor))}) + " mts)");
                }
            } else {
                TextView txtTitulo2 = (TextView) dialog.findViewById(R.id.txtTitulo);
                TextView txtDireccion2 = (TextView) dialog.findViewById(R.id.txtDireccion);
                dialog.findViewById(R.id.llDatos).setVisibility(View.GONE);
                // A title with "/" comes from a terminal or a cabinet list; one without "/" is
                // shown as a cabinet.
                if (valores[0].contains("/")) {
                    txtTitulo2.setText("Elemento " + valores[0]);
                } else {
                    txtTitulo2.setText("Armario " + valores[0]);
                }
                txtDireccion2.setText("Sin Datos");
            }
        } else if (myMarcador.tipo == 2) {
            TextView txtTitulo3 = (TextView) dialog.findViewById(R.id.txtTitulo);
            TextView txtDireccion3 = (TextView) dialog.findViewById(R.id.txtDireccion);
            dialog.findViewById(R.id.llDatos).setVisibility(View.GONE);
            txtTitulo3.setText("Poste " + valores[0]);
            if (myMarcador.direccion != null) {
                txtDireccion3.setText(myMarcador.direccion);
            } else {
                txtDireccion3.setText("Sin Datos");
            }
        } else if (myMarcador.tipo == 3) {
            TextView txtTitulo4 = (TextView) dialog.findViewById(R.id.txtTitulo);
            TextView txtDireccion4 = (TextView) dialog.findViewById(R.id.txtDireccion);
            dialog.findViewById(R.id.llDatos).setVisibility(View.GONE);
            txtTitulo4.setText("Empalme " + valores[0]+"\n"+ myMarcador.cable);
            if (myMarcador.direccion != null) {
                txtDireccion4.setText(myMarcador.direccion);
            } else {
                txtDireccion4.setText("Sin Datos");
            }
        }
        // The title split by "/" decides the element format sent back by the attach button.
        final String[] izquierda = valores[0].split("/");
        LinearLayout llBotones = (LinearLayout) dialog.findViewById(R.id.llBotones);
        Log.i("MapasElementosActivity", "ResultSendOrigen: " + origen);
        if (origen == null || origen.isEmpty() || origen.contentEquals("ToaActivity")) {
            llBotones.setVisibility(View.GONE);
        } else {
            llBotones.setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnAdjuntar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                String[] coordenadas = null;
                if (myMarcador.coordenada != null && !myMarcador.coordenada.isEmpty()) {
                    coordenadas = myMarcador.coordenada.split(Pattern.quote(","));
                }
                if (coordenadas != null && coordenadas.length == 2) {
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.LATITUD, coordenadas[0]);
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.LONGITUD, coordenadas[1]);
                }

                // Three or more parts: "10/200/5" gives elemento "10|200|5" and display "Cn:10
                // Mz:200 Cj:5".
                if (izquierda.length > 2) {
                    MapasElementosActivity.this.argumentos.putString("elemento", valores[0].replace("/", "|"));
                    MapasElementosActivity.this.argumentos.putString("elemento_mostrar", "Cn:" + izquierda[0] + " Mz:" + izquierda[1] + " Cj:" + izquierda[2]);
                } else if (izquierda.length > 1) {

                    // Two parts whose second part is longer than 6 characters are split after 5
                    // characters: "10/ABCDE12" gives "10|ABCDE|12".
                    if (izquierda[1].length() > 6) {
                        MapasElementosActivity.this.argumentos.putString("elemento", izquierda[0] + "|" + izquierda[1].substring(0, 5) + "|" +izquierda[1].substring(5));
                        MapasElementosActivity.this.argumentos.putString("elemento_mostrar", "Cn:" + izquierda[0] + " Mz:" + izquierda[1].substring(0, 5) + " Cj:" + izquierda[1].substring(5));
                    } else {
                        // Otherwise the whole title is sent as a plain element id, for example a
                        // pole's ipid.
                        MapasElementosActivity.this.argumentos.putString("elemento", valores[0]);
                        MapasElementosActivity.this.argumentos.putString("elemento_mostrar", "Elemento Id: " + valores[0]);
                    }
                } else {
                    MapasElementosActivity.this.argumentos.putString("elemento", valores[0]);
                    MapasElementosActivity.this.argumentos.putString("elemento_mostrar", "Elemento Id: " + valores[0]);
                }
                MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.CENTRAL, myMarcador.central);
                MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.MANZANA, myMarcador.manzana);
                MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.CAJA, myMarcador.caja);
                MapasElementosActivity.this.argumentos.putString("ipic", myMarcador.ipid);
                MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.ARMARIO,myMarcador.armario);
                MapasElementosActivity.this.argumentos.putInt(MapasElementosActivity.TIPO, myMarcador.tipo);
                // Without an active manual position, FIX coordinates are the tapped marker's
                // position.
                if (MapasElementosActivity.fixLatitud == null || MapasElementosActivity.fixLongitud == null || !MapasElementosActivity.posicionManual) {
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.FIX_LATITUD, String.valueOf(latLng.latitude));
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.FIX_LONGITUD, String.valueOf(latLng.longitude));
                } else {
                    Log.i("MapasElementosActivity", "Agregando Fix Localización");
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.FIX_LATITUD, MapasElementosActivity.fixLatitud);
                    MapasElementosActivity.this.argumentos.putString(MapasElementosActivity.FIX_LONGITUD, MapasElementosActivity.fixLongitud);
                }
                if (MapasElementosActivity.origen.contentEquals("FotosElementoFragment")) {
                    MapasElementosActivity.this.abrirFotos(MapasElementosActivity.this.argumentos);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtras(MapasElementosActivity.this.argumentos);
                MapasElementosActivity.this.setResult(Activity.RESULT_OK, intent);
                MapasElementosActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns true when the package manager knows the Maps app package; the outcome is written to
     * the log file either way.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            Log.i("MapasElementosActivity", info.packageName);
            this.logFile.appendLog(info.packageName + " esta instalado");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            this.logFile.appendLog(e.toString());
            return false;
        }
    }

    /**
     * When the screen was launched with extras, back returns them as an OK result, including the
     * manual fix when one is active.
     */
    public void onBackPressed() {
        if (this.argumentos != null) {
            if (!(fixLatitud == null || fixLongitud == null || !posicionManual)) {
                Log.i("MapasElementosActivity", "Agregando Fix Localización");
                this.argumentos.putString(FIX_LATITUD, fixLatitud);
                this.argumentos.putString(FIX_LONGITUD, fixLongitud);
            }
            Intent intent = new Intent();
            intent.putExtras(this.argumentos);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Reacquires the sensors, rebuilds the drawer, registers the sensors unless the screen is
     * locked, and installs the listeners of the location and lock buttons.
     */
    public void onResume() {
        Log.i("MapasElementosActivity", "onResume");
        this.tracker.setScreenName("MapasElementosActivity");
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        contexto = getApplicationContext();
        // onStop closes and nulls the DAO, so resuming after it opens a new read-only one.
        if (dao == null) {
            dao = new DaoSqliteSt(this);
            dao.openr();
        }
        this.sensorRotacion = this.sensorManager.getDefaultSensor(11);
        this.sensorMagnetico = this.sensorManager.getDefaultSensor(2);
        this.sensorAcelerometro = this.sensorManager.getDefaultSensor(1);
        configurarDrawer();
        if (!this.bloqueado) {
            registrarSensores();
        }
        // Centers on the current position at zoom 20, redraws the user marker and circle, and
        // opens the user marker's info window.
        this.btnUbicacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MapasElementosActivity.this.centrarEnUbicacion(true, 20);
                if (MapasElementosActivity.marcadorYo != null) {
                    MapasElementosActivity.marcadorYo.showInfoWindow();
                }
            }
        });
        // Toggles the lock. Unlocked: the sensors steer the camera, and the zoom controls and
        // location button hide. Locked: the sensors stop, the controls and button show, and a
        // long-press opens the action mode.
        this.btnBloqueo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MapasElementosActivity.this.bloqueado) {
                    MapasElementosActivity.this.bloqueado = false;
                    MapasElementosActivity.this.btnBloqueo.setImageResource(R.drawable.ic_unlock);
                    MapasElementosActivity.this.btnUbicacion.setVisibility(View.GONE);
                    MapasElementosActivity.this.registrarSensores();
                    if (MapasElementosActivity.mapa != null) {
                        MapasElementosActivity.mapa.getUiSettings().setZoomControlsEnabled(false);
                        return;
                    }
                    return;
                }
                MapasElementosActivity.this.bloqueado = true;
                MapasElementosActivity.this.btnBloqueo.setImageResource(R.drawable.ic_lock);
                MapasElementosActivity.this.btnUbicacion.setVisibility(View.VISIBLE);
                MapasElementosActivity.this.sensorManager.unregisterListener(MapasElementosActivity.this.sensorListener);
                if (MapasElementosActivity.mapa != null) {
                    MapasElementosActivity.mapa.getUiSettings().setZoomControlsEnabled(true);
                }
            }
        });
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Street View came back with a point. It is applied like a long-press confirmation:
            // the location client disconnects, the screen locks and the point becomes the manual
            // position.
            case 501:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle arguments = data.getExtras();
                    if (arguments != null) {
                        this.apiClient.disconnect();
                        origen = arguments.getString(ORIGEN, "");
                        latitudExtra = arguments.getDouble(LATITUD);
                        longitudExtra = arguments.getDouble(LONGITUD);
                        panoramaLocation = (StreetViewPanoramaLocation) arguments.get("LOCATION");
                        panoramaCamera = (StreetViewPanoramaCamera) arguments.get("PANORAMA_CAMERA");
                        this.centralUsuario = arguments.getString(CENTRAL, "");
                        posicionManual = arguments.getBoolean(POSICION_MANUAL, false);
                        this.bloqueado = true;
                        this.btnBloqueo.setImageResource(R.drawable.ic_lock);
                        this.btnUbicacion.setVisibility(View.VISIBLE);
                        this.sensorManager.unregisterListener(this.sensorListener);
                        if (mapa != null) {
                            mapa.getUiSettings().setZoomControlsEnabled(true);
                        }
                        this.primeraUbicacion = false;
                        fijarPosicionManual(new LatLng(latitudExtra, longitudExtra));
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Prefers sensorRotacion. Only when it is missing does it register the other two sensors,
     * whose readings feed the averaging path of onSensorChanged.
     */
    private void registrarSensores() {
        if (this.sensorRotacion != null) {
            this.sensorManager.registerListener(this.sensorListener, this.sensorRotacion, 3);
            Log.i("MapasElementosActivity", this.sensorRotacion.getName());
        } else {
            if (this.sensorMagnetico != null) {
                this.sensorManager.registerListener(this.sensorListener, this.sensorMagnetico, 2);
                Log.i("MapasElementosActivity", this.sensorMagnetico.getName());
            }
            if (this.sensorAcelerometro != null) {
                this.sensorManager.registerListener(this.sensorListener, this.sensorAcelerometro, 3);
                Log.i("MapasElementosActivity", this.sensorAcelerometro.getName());
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle must receive the new configuration to redraw its indicator.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    public void onPause() {
        super.onPause();
        Log.i("MapasElementosActivity", "onPause");
        // The pulse and its listener stop while paused; dibujarPrecision adds a new listener the
        // next time it draws.
        animadorPulso.cancel();
        animadorPulso.removeAllUpdateListeners();
        this.sensorManager.unregisterListener(this.sensorListener);
        if (this.bloqueado) {
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the toggle indicator match the drawer's open or closed
        // state.
        this.drawerToggle.syncState();
    }

    protected void onStart() {
        Log.i("MapasElementosActivity", "onStart");
        super.onStart();
        // The connection ends in onConnected, which requests the location updates.
        this.apiClient.connect();
    }

    /**
     * Releases what the screen holds: the location client, the log buffer, the DAO and the search
     * thread. Clearing origen hides the attach buttons after a return, and clearing contexto makes
     * the static helpers see no context.
     */
    public void onStop() {
        Log.i("MapasElementosActivity", "onStop");
        this.apiClient.disconnect();
        this.logFile.commit();
        if (dao != null) {
            dao.close();
            dao = null;
        }
        origen = "";
        if (this.hiloUbicacion != null) {
            this.hiloUbicacion.interrupt();
        }
        buscandoUbicacion = false;
        contexto = null;
        super.onStop();
    }

    /**
     * Resets the extras and removes the cached list from preferences, so the next instance does
     * not draw stale markers. It also re-arms the search flag and cancels any running TasaWap
     * task.
     */
    public void onDestroy() {
        Log.i("MapasElementosActivity", "onDestroy");
        latitudExtra = 0.0d;
        longitudExtra = 0.0d;
        prefsEditor.remove("cajas_cerca");
        prefsEditor.apply();
        buscandoUbicacion = true;
        if (this.tarea != null) {
            this.tarea.cancelar();
        }
        super.onDestroy();
    }

    /**
     * Captures the refresh item for setRefresh, shows a back icon when a caller is known, and sets
     * the spinner from the "refresh" preference.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i("MapasElementosActivity", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.maps_elementos, menu);
        refreshMenuItem = menu.findItem(R.id.action_todos);
        MenuItem volver = menu.findItem(R.id.action_volver);
        if (origen != null && !origen.isEmpty()) {
            volver.setIcon(R.drawable.ic_back);
        }
        if (prefs.getBoolean("refresh", false)) {
            setRefresh(true);
        } else {
            setRefresh(false);
        }
        int idSap = prefs.getInt("cd_idsap", 0);
        if (idSap == 151231) {
        }
        return true;
    }

    /**
     * The drawer toggle gets the click first. Otherwise an active manual fix is copied into
     * argumentos before the item is handled. action_todos returns to sensor mode and searches
     * again; action_volver returns argumentos as a result or opens the photos screen. Every click
     * is reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        if (this.drawerToggle == null || !this.drawerToggle.onOptionsItemSelected(item)) {
            if (!(fixLatitud == null || fixLongitud == null || !posicionManual)) {
                if (this.argumentos == null) {
                    this.argumentos = new Bundle();
                }
                this.argumentos.putString("fixLatitud", fixLatitud);
                this.argumentos.putString("fixLongitud", fixLongitud);
            }
            switch (item.getItemId()) {
                case R.id.action_todos:
                    // Leaving manual mode reconnects the location client, drops the fix and all
                    // element markers, unlocks the screen and restarts the search thread.
                    this.apiClient.connect();
                    if (!marcadores.isEmpty()) {
                        Iterator<Marker> it = marcadores.iterator();
                        while (it.hasNext()) {
                            it.next().remove();
                        }
                    }
                    fixLongitud = null;
                    fixLatitud = null;
                    latitudExtra = 0.0d;
                    longitudExtra = 0.0d;
                    posicionManual = false;
                    this.bloqueado = false;
                    this.btnBloqueo.setImageResource(R.drawable.ic_unlock);
                    this.btnUbicacion.setVisibility(View.GONE);
                    registrarSensores();
                    if (mapa != null) {
                        mapa.getUiSettings().setZoomControlsEnabled(false);
                    }
                    this.btnBloqueo.setVisibility(View.VISIBLE);
                    iniciarBusquedaUbicacion();
                    break;
                case R.id.action_volver:
                    if (origen == null || origen.isEmpty()) {
                        intent = new Intent();
                        if (this.argumentos != null) {
                            intent.putExtras(this.argumentos);
                        }
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (origen.contentEquals("FotosElementoFragment")) {
                        // Photos are opened in a new, cleared task rather than returned as a
                        // result.
                        irAActividad(FotosElementoActivity.class);
                    } else {
                        intent = new Intent();
                        if (this.argumentos != null) {
                            intent.putExtras(this.argumentos);
                        }
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
        return true;
    }

    private void irAMain() {
        // Used when no map is available; CLEAR_TOP returns to an existing main screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Starts from the application context, which requires FLAG_ACTIVITY_NEW_TASK. With
     * FLAG_ACTIVITY_CLEAR_TASK the target task is cleared. Street
     * View extras are dropped first.
     */
    private void irAActividad(Class clase) {
        Intent intent = new Intent(contexto, clase);
        // argumentos must be non-null here; the Street View objects are dropped before forwarding.
        this.argumentos.remove("PANORAMA_CAMERA");
        this.argumentos.remove("LOCATION");
        intent.putExtras(this.argumentos);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        contexto.startActivity(intent);
    }

    /**
     * Moves to getLocation's point when it has an accuracy and both coordinates are non-zero. It
     * copies the point into ubicacionGps, shows the accuracy as a toast, redraws the marker and
     * circle if asked, moves the camera or applies a pending Street View view, and reloads the
     * drawer. A location without accuracy, such as the empty ubicacionGps from onCreate, is
     * treated as 0,0, so nothing happens.
     */
    private void centrarEnUbicacion(boolean marcadorEnPuntoActual, int zoom) {
        double lat;
        double lon;
        Location ubi2 = getLocation(this);
        if (ubi2 == null || !ubi2.hasAccuracy()) {
            lon = 0.0d;
            lat = 0.0d;
        } else {
            lat = ubi2.getLatitude();
            lon = ubi2.getLongitude();
        }
        if (ubi2 != null && lat != 0.0d && lon != 0.0d) {
            // In manual mode the marker is kept; agregarMarcador still replaces it when asked to
            // draw.
            if (marcadorYo != null && !posicionManual) {
                marcadorYo.remove();
            }
            ubicacionGps.setLatitude(lat);
            ubicacionGps.setLongitude(lon);
            this.latitudTexto = String.valueOf(lat);
            this.longitudTexto = String.valueOf(lon);
            LatLng myPosition = new LatLng(lat, lon);
            // The toast shows two decimals, for example "Precisión: 12.35 metros".
            Toast.makeText(this, String.format("Precisión: %.2f metros", new Object[]{Float.valueOf(ubi2.getAccuracy())}), Toast.LENGTH_SHORT).show();
            if (marcadorEnPuntoActual) {
                agregarMarcador(myPosition, "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
                dibujarPrecision(myPosition);
            }
            if (mapa != null) {
                if (panoramaLocation == null && panoramaCamera == null) {
                    moverCamara(myPosition, zoom, true);
                } else {
                    irAPanorama(panoramaLocation, panoramaCamera);
                }
            }
            this.btnUbicacion.setImageResource(R.drawable.ic_location_blue);
            refrescarCursores(contexto);
        }
    }

    /**
     * Moves the user marker and circle to a new fix and updates ubicacionGps; the circle is drawn
     * only when the map exists.
     */
    public void actualizarPosicion(double lat, double lon) {
        if (marcadorYo != null) {
            marcadorYo.remove();
        }
        LatLng myPosition = new LatLng(lat, lon);
        ubicacionGps.setLatitude(lat);
        ubicacionGps.setLongitude(lon);
        if (mapa != null) {
            agregarMarcador(myPosition, "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo),"");
            dibujarPrecision(myPosition);
        }
    }

    /**
     * Points the camera along azimut, at a spot 5 m ahead of the user marker. Zoom grows with
     * pitch: 20 plus 3 times pitch/90, so a pitch of -30 gives 19 and a pitch of 0 gives 20. Both
     * callers pass false, so the camera jumps without animation.
     */
    private void animarCamaraSensor(Boolean animar) {
        if (marcadorYo != null) {
            LatLng posicionYo2 = marcadorYo.getPosition();
            CameraPosition cameraPosition = CameraPosition.builder().bearing((float) this.azimut).zoom(20.0f + (3.0f * (((float) this.inclinacion) / 90.0f))).target(SphericalUtil.computeOffset(posicionYo2, 5.0d, this.azimut)).build();
            if (!animar || mapa == null) {
                mapa.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                this.valoresAcelerometro = event.values;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.valoresMagneticos = event.values;
                break;
            // The rotation vector gives heading and pitch directly, converted from radians to
            // degrees, and moves the camera on every event.
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(this.matrizRotacion, event.values);
                SensorManager.getOrientation(this.matrizRotacion, this.orientacion);
                this.azimut = Math.toDegrees((double) this.orientacion[0]);
                this.inclinacion = Math.toDegrees((double) this.orientacion[1]);
                animarCamaraSensor(false);
                break;
        }
        // Sin sensor de rotación: promedia las lecturas estables de acelerómetro y magnetómetro cada 10 muestras
        if (this.valoresAcelerometro != null && this.valoresMagneticos != null) {
            float[] R = new float[9];
            // getRotationMatrix returns false when the readings cannot give a matrix; that sample
            // is skipped.
            if (SensorManager.getRotationMatrix(R, new float[9], this.valoresAcelerometro, this.valoresMagneticos)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                this.azimutAnterior = this.azimut;
                this.azimut = Math.toDegrees((double) orientation[0]);
                // A heading that differs from the previous reading by 5 degrees or more is left
                // out of the sum, but it still becomes the new azimut. Once 11 samples are taken,
                // for example eleven readings of 90 degrees, the average 990/11 = 90 moves the
                // camera and the sums restart.
                if (Math.abs(this.azimutAnterior - this.azimut) < 5.0d) {
                    this.sumaAzimut += this.azimut;
                    this.inclinacion += Math.toDegrees((double) orientation[1]);
                    this.muestrasSensor++;
                    if (this.muestrasSensor > 10) {
                        this.azimut = this.sumaAzimut / ((double) this.muestrasSensor);
                        this.sumaAzimut = 0.0d;
                        this.inclinacion /= (double) this.muestrasSensor;
                        animarCamaraSensor(false);
                        this.inclinacion = 0.0d;
                        this.muestrasSensor = 0;
                    }
                }
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onConnectionFailed(ConnectionResult result) {
        // Only failures that have a resolution open the resolution screen, with request code 5000;
        // onActivityResult does not handle that code.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 5000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests high-accuracy updates every 5 s, at most one per second, once
     * weHavePermissionToFineLocation reports true; otherwise permission is asked first.
     */
    public void onConnected(Bundle bundle) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        if (weHavePermissionToFineLocation()) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this);
            }
        } else {
            requestLocationPermissionFirst();
        }
    }

    /**
     * With change true, updates are requested if either location permission is granted; without
     * permission it returns before calling super. With false the screen finishes.
     */
    protected void readLocation(Boolean change) {
        if (change) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this);
        } else {
            finish();
        }
        super.readLocation(change);
    }

    public void onConnectionSuspended(int i) {
    }

    /**
     * Ignores updates while a manual position is active. A fix with accuracy between 0 and 150 m
     * moves the marker, and the first fix under 100 m centers the map through iniciarMapa; for
     * example, a fix with 120 m accuracy moves the marker but does not yet start the query.
     */
    public void onLocationChanged(Location location) {
        this.ultimaUbicacion = location;
        if (fixLatitud == null || fixLongitud == null || !posicionManual) {
            if (location.getAccuracy() < 150.0f && location.getAccuracy() != 0.0f) {
                ubicacionGps.setAccuracy(location.getAccuracy());
                actualizarPosicion(location.getLatitude(), location.getLongitude());
            }
            // ubicacionUsuario also feeds the 150 m filter of the added-elements list.
            this.ubicacionUsuario = location;
            if (this.primeraUbicacion && location.getAccuracy() < 100.0f) {
                iniciarMapa(this, location.getLatitude(), location.getLongitude());
                this.primeraUbicacion = false;
            }
        }
    }

    /**
     * Stores the map and installs the tap, long-press, marker and info window handlers. When
     * extras carry a non-zero point it starts in locked manual mode at that point. If the map is
     * null it returns to the main screen.
     */
    public void onMapReady(GoogleMap googleMap) {
        Log.i("MapasElementosActivity", "onMapReady");
        mapa = googleMap;
        if (mapa != null) {
            mapa.getUiSettings().setZoomControlsEnabled(false);
            mapa.setOnMapClickListener(new GoogleMap.OnMapClickListener()  {
                public void onMapClick(LatLng latLng) {
                    MapasElementosActivity.this.btnUbicacion.setImageResource(R.drawable.ic_location_gray);
                }
            });
            mapa.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                public void onMapLongClick(LatLng latLng) {
                    // A long-press acts only while the screen is locked and no action mode is
                    // open, so only one temporary marker and one action bar exist at a time.
                    if (MapasElementosActivity.this.bloqueado && MapasElementosActivity.this.modoAccion == null) {
                        MapasElementosActivity.this.latLngSeleccionado = latLng;
                        MapasElementosActivity.colocarMarcadorTemporal(MapasElementosActivity.this.latLngSeleccionado);
                        MapasElementosActivity.this.modoAccion = MapasElementosActivity.this.startSupportActionMode(MapasElementosActivity.this.callbackModo);
                    }
                }
            });
            mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                public boolean onMarkerClick(final Marker marker) {
                    MapasElementosActivity.this.btnUbicacion.setImageResource(R.drawable.ic_location_gray);
                    // The dialog opens 400 ms after the tap. Returning false keeps the map's
                    // default behaviour of centering on the marker and showing its info window.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            MapasElementosActivity.this.alPulsarMarcador(marker.getPosition(), marker.getTitle(), marker.getId());
                        }
                    }, 400);
                    return false;
                }
            });
            mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                public void onInfoWindowClick(Marker marker) {
                    // Tapping the user marker's info window opens Street View at that point.
                    if (marker.getTitle().contentEquals("Estoy aquí")) {
                        MapasElementosActivity.this.abrirStreetView(marker.getPosition());
                    }
                }
            });
            mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                // Returning null keeps the default window frame; only the user marker gets custom
                // contents, showing its coordinates with six decimals.
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                public View getInfoContents(Marker marker) {
                    View view = null;
                    if (marker.getTitle().contentEquals("Estoy aquí")) {
                        view = MapasElementosActivity.this.getLayoutInflater().inflate(R.layout.custom_info_window, null);
                        LatLng latLng = marker.getPosition();
                        ((TextView) view.findViewById(R.id.tv_lat)).setText("Lat: " + String.format("%.6f", new Object[]{Double.valueOf(latLng.latitude)}));
                        ((TextView) view.findViewById(R.id.tv_lng)).setText("Lng: " + String.format("%.6f", new Object[]{Double.valueOf(latLng.longitude)}));
                    }
                    return view;
                }
            });
          // A non-zero point from the extras is applied as a locked manual position, as after a
          // Street View return.
          if (latitudExtra != 0.0d && longitudExtra != 0.0d) {
                this.bloqueado = true;
                this.btnBloqueo.setImageResource(R.drawable.ic_lock);
                this.btnUbicacion.setVisibility(View.VISIBLE);
                this.sensorManager.unregisterListener(this.sensorListener);
                if (mapa != null) {
                    mapa.getUiSettings().setZoomControlsEnabled(true);
                }
                this.primeraUbicacion = false;
                fijarPosicionManual(new LatLng(latitudExtra, longitudExtra));
            }
        } else {
            this.logFile.appendLog("Google maps no disponible");
            Toast.makeText(this, "Google maps no disponible", Toast.LENGTH_LONG).show();
            irAMain();
        }
    }

    /**
     * Add and edit dialog for an element at latLng. With a null marcador it starts a geocoder
     * thread to prefill the address and inserts a new row; with a Marcador it fills the fields
     * from its packed direccion and updates that row by idElemento. Either way it then switches to
     * layer 4 so the markers and the list reload.
     */
    private void mostrarDialogoAgregar(LatLng latLng, Marcador marcador) {
        cerrarModoAccion();
        if (!this.dialogoAbierto) {
            this.dialogoAbierto = true;
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.custom_dialog_agregar_poste);
            dialog.setCancelable(false);
            final LatLng latLng2 = latLng;
            final Marcador marcador2 = marcador;
            final TextView txtDireccion = (TextView) dialog.findViewById(R.id.etDireccion);
            final TextView txtNumeracion = (TextView) dialog.findViewById(R.id.etNumeracion);
            final TextView txtLocalidad = (TextView) dialog.findViewById(R.id.etLocalidad);
            final EditText editText = (EditText) dialog.findViewById(R.id.etCentral);
            final EditText editText2 = (EditText) dialog.findViewById(R.id.etMna);
            Spinner spinner = (Spinner) dialog.findViewById(R.id.spTipo);
            EditText txtFecha = (EditText) dialog.findViewById(R.id.txFecha);
            EditText txtRegistro = (EditText) dialog.findViewById(R.id.txRegistro);
            // The date and registry fields only show existing values and accept no typing.
            txtFecha.setKeyListener(null);
            txtRegistro.setKeyListener(null);
            View llRegistro = dialog.findViewById(R.id.llRegistro);
            final View barra = dialog.findViewById(R.id.pbSearch);
            final Activity activity = this;
            final LatLng latLng3 = latLng;
            final TextView textView = txtDireccion;
            final TextView textView2 = txtNumeracion;
            final TextView textView3 = txtLocalidad;
            final View view = barra;
            final Activity activity2 = this;
            // Busca la dirección del punto con el Geocoder y completa los campos del diálogo
            final Thread hiloDireccion = new Thread() {
                public void run() {
                    // Retries once a second while no address comes back and the dialog is open.
                    // Only the first result is used, and only when its last line index is above 0;
                    // otherwise a "not found" toast ends the search. An interrupt during the wait
                    // ends it quietly.
                    Geocoder geocoder = new Geocoder(MapasElementosActivity.contexto, Locale.getDefault());
                    do {
                        try {
                            Log.i("MapasElementosActivity", "Obteniendo direccion de: " + latLng3.latitude + "/" + latLng3.longitude);
                            List<Address> addresses = geocoder.getFromLocation(latLng3.latitude, latLng3.longitude, 1);
                            if (addresses == null || addresses.size() <= 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            } else {
                                final Address address = addresses.get(0);
                                Log.i("MapasElementosActivity", "address.toString(): " + address.toString());
                                int lines = address.getMaxAddressLineIndex();
                                Log.i("MapasElementosActivity", "Cantidad de direcciones: " + lines);
                                if (lines > 0) {
                                    final String calle = address.getThoroughfare();
                                    final String numeracion = address.getSubThoroughfare();
                                    final String localidad = address.getLocality();
                                    final String provincia = address.getAdminArea();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (!(textView == null || calle == null)) {
                                                    textView.setText(calle);
                                                }
                                                if (!(textView2 == null || numeracion == null)) {
                                                    // A house number given as a range goes through
                                                    // acortarCalle.
                                                    if (numeracion.contains("-")) {
                                                        textView2.setText(acortarCalle(numeracion));
                                                    } else {
                                                        textView2.setText(numeracion);
                                                    }
                                                }
                                                if (!(textView3 == null || localidad == null)) {
                                                    textView3.setText(localidad + (provincia == null ? "" : "/" + provincia));
                                                }
                                                view.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    return;
                                }
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            view.setVisibility(View.GONE);
                                            Toast.makeText(activity2, "No se encontró la dirección, ingrese los datos manualmente", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                return;
                            }
                        } catch (IOException ioException) {
                            Log.e("MapasElementosActivity", "Unable connect to Geocoder, " + ioException.getMessage(), ioException);
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        view.setVisibility(View.GONE);
                                        Toast.makeText(activity2, "Ocurrió un error al geolocalizar, ingrese la dirección manualmente", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            return;
                        } catch (IllegalArgumentException illegalArgumentException) {
                            Log.e("MapasElementosActivity", "Unable connect to Geocoder, " + illegalArgumentException.getMessage(), illegalArgumentException);
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        view.setVisibility(View.GONE);
                                        Toast.makeText(activity2, "Ocurrió un error al geolocalizar, ingrese la dirección manualmente", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            return;
                        }
                    } while (MapasElementosActivity.this.dialogoAbierto);
                }

                // Oculta los dos últimos dígitos del primer número de un rango "desde-hasta"
                private String acortarCalle(String direccion) {
                    // For example "1234-1250" gives "1234" and then "12##"; "12-20" gives "12",
                    // which is kept whole because it has only 2 characters. The caller checks for
                    // "-" first.
                    String calleAcortada = direccion.substring(0, direccion.indexOf("-"));
                    int largo = calleAcortada.length();
                    if (largo > 2) {
                        calleAcortada = calleAcortada.substring(0, largo - 2) + "##";
                    }
                    return calleAcortada;
                }
            };
            // Position 0 is a prompt. Whatever text is selected, the prompt included, is stored as
            // tx_extra_1.
            final List<String> items = new ArrayList<>();
            items.add("Seleccione tipo");
            items.add("Ramal");
            items.add("Apoyo");
            final Activity activity3 = this;
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_material_white, items);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    MapasElementosActivity.this.tipoSeleccionado = items.get(arg2);
                    Log.i("MapasElementosActivity", "onItemSelected: " + MapasElementosActivity.this.tipoSeleccionado);
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            final View view2 = barra;
            final Thread thread = hiloDireccion;
            // Tapping the progress bar stops the address search and leaves the fields for manual
            // entry.
            barra.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(MapasElementosActivity.contexto, "Busqueda cancelada, ingrese la dirección manualmente", Toast.LENGTH_LONG).show();
                    view2.setVisibility(View.GONE);
                    thread.interrupt();
                }
            });
            final Thread thread2 = hiloDireccion;
            dialog.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    thread2.interrupt();
                    dialog.dismiss();
                }
            });
            Button btnAgregar = (Button) dialog.findViewById(R.id.btnAgregar);
            btnAgregar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ContentValues nuevosValues = new ContentValues();
                    // Every element added here is stored as type "tx_poste"; the added-elements
                    // list shows that type as "Poste".
                    nuevosValues.put("tx_tipo_elemento", "tx_poste");
                    nuevosValues.put("cd_central", editText.getText().toString());
                    nuevosValues.put("cd_manzana", editText2.getText().toString());
                    nuevosValues.put("tx_calle", txtDireccion.getText().toString());
                    nuevosValues.put("tx_numeracion_red", txtNumeracion.getText().toString());
                    nuevosValues.put("tx_localidad", txtLocalidad.getText().toString());
                    nuevosValues.put("nu_latitud", Double.valueOf(latLng2.latitude));
                    nuevosValues.put("nu_longitud", Double.valueOf(latLng2.longitude));
                    nuevosValues.put("tx_extra_1", MapasElementosActivity.this.tipoSeleccionado);
                    if (marcador2 == null) {
                        MapasElementosActivity.dao.insertElementoRed(nuevosValues);
                    } else {
                        MapasElementosActivity.dao.updateElementoRed(nuevosValues, String.valueOf(marcador2.idElemento));
                    }
                    // Selecting layer 4 runs the navigation listener, which clears the map and
                    // redraws the added elements, including this one.
                    MapasElementosActivity.this.seleccionarCapa(4);
                    // Stops any address search still running, because the dialog closes.
                    hiloDireccion.interrupt();
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(activity3, dialog));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    MapasElementosActivity.this.dialogoAbierto = false;
                }
            });
            if (marcador != null) {
                Log.i("MapasElementosActivity", "Marcador direccion de: " + marcador.direccion);
                llRegistro.setVisibility(View.VISIBLE);
                barra.setVisibility(View.GONE);
                btnAgregar.setText("Modificar");
                // split takes a regex, so "|" is quoted: "Calle|123|Ciudad" gives three fields.
                // Any other count leaves the address fields empty.
                String[] datos = marcador.direccion.split(Pattern.quote("|"));
                if (datos.length == 3) {
                    txtDireccion.setText(datos[0]);
                    txtNumeracion.setText(datos[1]);
                    txtLocalidad.setText(datos[2]);
                }
                editText.setText(marcador.central);
                editText2.setText(marcador.manzana);
                txtFecha.setText(marcador.fecha);
                txtRegistro.setText(marcador.ipid);
                // The stored subtype selects the matching spinner entry; any other value selects
                // the prompt.
                if (marcador.tipoExtra.contentEquals("Ramal")) {
                    spinner.setSelection(1);
                } else if (marcador.tipoExtra.contentEquals("Apoyo")) {
                    spinner.setSelection(2);
                } else {
                    spinner.setSelection(0);
                }
            } else {
                llRegistro.setVisibility(View.GONE);
                btnAgregar.setText("Agregar");
                // Only a new element looks up its address; an edited one keeps its stored text.
                hiloDireccion.start();
            }
            dialog.show();
        }
    }

    private void seleccionarCapa(int nCapa) {
        Log.i("MapasElementosActivity", "Capa: " + nCapa);
        // Changing the selected navigation item runs the layer listener, as if the user had picked
        // the layer.
        getSupportActionBar().setSelectedNavigationItem(nCapa);
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        private ItemClickListener() {
        }

        /**
         * Marks the tapped row and greys the location button, because the camera leaves the user's
         * position; the tap is ignored until the map exists.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MapasElementosActivity.drawerList.setItemChecked(position, true);
            MapasElementosActivity.this.btnUbicacion.setImageResource(R.drawable.ic_location_gray);
            if (MapasElementosActivity.mapa != null) {
                MapasElementosActivity.this.abrirElementoLista(position);
            }
        }
    }

    /**
     * Element data behind one map marker. tipo holds one of the TIPO_ values, and callers branch
     * on it. The first constructor serves layers 0 to 3 from the JSON list, the second serves
     * layer 4 from local rows. The fields are private, but the enclosing activity reads them
     * directly, which Java allows for nested classes.
     */
    public static class Marcador {
        public static final int TIPO_ARMARIO = 1;
        public static final int TIPO_AGREGADO = 4;
        public static final int TIPO_POSTE = 2;
        public static final int TIPO_EMPALME = 3;
        public static final int TIPO_TERMINAL = 0;
        private String armario;
        private String caja;
        private String central;
        private String direccion;
        private String distancia;
        private String fecha;
        private String ipid;
        private String manzana;
        private String tipoExtra;
        private int idElemento;
        private int tipo;
        private LatLng posicion;
        private String cable;
        /**
         * The element's "lat,lon" text as received; the attach buttons split it into LATITUD and
         * LONGITUD.
         */
        private String coordenada;

        public Marcador(int tipo, String ipid, String central, String manzana, String caja, String armario, String direccion, String distancia, String cable, String coordenada) {
            this.central = central;
            this.manzana = manzana;
            this.caja = caja;
            this.armario = armario;
            this.ipid = ipid;
            this.direccion = direccion;
            this.tipo = tipo;
            this.distancia = distancia;
            this.cable = cable;
            this.coordenada = coordenada;
        }

        /**
         * direccion takes the packed calle|numeracion|localidad text, and idElemento takes the
         * row _id used for updates.
         */
        public Marcador(int tipo, String ipid, String central, String manzana, String direccion, String fecha, String tipoExtra, int idElemento, LatLng posicion) {
            this.central = central;
            this.manzana = manzana;
            this.ipid = ipid;
            this.direccion = direccion;
            this.tipo = tipo;
            this.fecha = fecha;
            this.posicion = posicion;
            this.tipoExtra = tipoExtra;
            this.idElemento = idElemento;
        }
    }

    /**
     * Drawer list of poles built from the in-memory entries. Each row shows the id, the distance
     * text from the list and the address, and reuses convertView when one is given.
     */
    public static class ListaPosteAdapter extends ArrayAdapter<Marcador> {
        private ArrayList<Marcador> postes;

        public ListaPosteAdapter(Context context, int textViewResourceId, ArrayList<Marcador> lista) {
            super(context, textViewResourceId, lista);
            this.postes = lista;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_list_elemento, null);
            }
            Marcador i = this.postes.get(position);
            if (i != null) {
                TextView tt = (TextView) row.findViewById(R.id.txtTitulo);
                TextView bt = (TextView) row.findViewById(R.id.txtDireccion);
                if (tt != null) {
                    tt.setText("Poste: " + i.ipid + " (" + i.distancia + " mts)");
                }
                if (bt != null) {
                    bt.setText(i.direccion);
                }
            }
            return row;
        }
    }
    /**
     * Same as the pole list, with the splice's cable on a second title line.
     */
    public static class ListaEmapalmeAdapter extends ArrayAdapter<Marcador> {
        private ArrayList<Marcador> postes;

        public ListaEmapalmeAdapter(Context context, int textViewResourceId, ArrayList<Marcador> lista) {
            super(context, textViewResourceId, lista);
            this.postes = lista;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_list_elemento, null);
            }
            Marcador i = this.postes.get(position);
            if (i != null) {
                TextView tt = (TextView) row.findViewById(R.id.txtTitulo);
                TextView bt = (TextView) row.findViewById(R.id.txtDireccion);
                if (tt != null) {
                    tt.setText("Empalme: " + i.ipid + " (" + i.distancia + " mts)\n" + i.cable);
                }
                if (bt != null) {
                    bt.setText(i.direccion);
                }
            }
            return row;
        }
    }

    /**
     * Not an adapter itself: it builds the SimpleCursorAdapter that maps the terminal columns to
     * the row views and stores it in the static cursorAdapterTerminal.
     */
    public class ListaCajaCursorAdapter {
        String[] columnas = {"cd_elemento_red", "cd_manzana", "cd_caja", "nu_caja_desde", "nu_caja_hasta", "tx_tipo_caja", "tx_domicilio_caja"};
        boolean esLayoutDialogo;
        int[] vistas = {R.id.txtTitulo, R.id.txtManzana, R.id.txtCaja, R.id.txtDesde, R.id.txtHasta, R.id.txtTipo, R.id.txtDireccion};
        private Activity actividad;
        private int layout;
        private Cursor terminales;

        public ListaCajaCursorAdapter(Activity activity, int layout, Cursor cursor) {
            this.actividad = activity;
            this.layout = layout;
            this.terminales = cursor;
            this.esLayoutDialogo = layout == R.layout.custom_dialogo_elementos;
        }

        public SimpleCursorAdapter getAdapterTerminal() {
            MapasElementosActivity.cursorAdapterTerminal = new SimpleCursorAdapter(this.actividad, this.layout, this.terminales, this.columnas, this.vistas, 2);
            MapasElementosActivity.cursorAdapterTerminal.setViewBinder(getBinder());
            return MapasElementosActivity.cursorAdapterTerminal;
        }

        /**
         * Overrides only the title, for example "Terminal del 10 (12.3 mts)", measured from
         * ubicacionGps to the row. A row without coordinates uses ultimaUbicacion. Returning false
         * for other views leaves them to the default text binding.
         */
        public SimpleCursorAdapter.ViewBinder getBinder() {
            return new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View view, Cursor cursor, int columnaIndex) {
                    int columnaLatitud = cursor.getColumnIndex("nu_latitud");
                    int columnaLongitud = cursor.getColumnIndex("nu_longitud");
                    int columnaCentral = cursor.getColumnIndex("cd_elemento_red");
                    boolean procesado = false;
                    if (view.getId() == R.id.txtTitulo) {
                        MapasElementosActivity.this.ubicacionCursor.setLatitude(cursor.isNull(columnaLatitud) ? MapasElementosActivity.this.ultimaUbicacion.getLatitude() : cursor.getDouble(columnaLatitud));
                        MapasElementosActivity.this.ubicacionCursor.setLongitude(cursor.isNull(columnaLongitud) ? MapasElementosActivity.this.ultimaUbicacion.getLongitude() : cursor.getDouble(columnaLongitud));
                        ((TextView) view).setText("Terminal del " + cursor.getString(columnaCentral) + " (" + String.format("%.1f", new Object[]{Float.valueOf(MapasElementosActivity.ubicacionGps.distanceTo(MapasElementosActivity.this.ubicacionCursor))}) + " mts)");
                        procesado = true;
                    }
                    return procesado;
                }
            };
        }

        /**
         * Swaps in a new cursor, closing the old one, and refreshes the list.
         */
        public void refreshAdapter(Cursor cursor) {
            MapasElementosActivity.cursorAdapterTerminal.changeCursor(cursor);
            MapasElementosActivity.cursorAdapterTerminal.notifyDataSetChanged();
        }
    }

    /**
     * Wrapper for the cabinet list. Its binder always returns false, so code and address are bound
     * as plain text.
     */
    public class ListaArmarioCursorAdapter {
        String[] columnas = {"cd_armario", "tx_domicilio_armario"};
        boolean esLayoutLista;
        int[] vistas = {R.id.txtTitulo, R.id.txtDireccion};
        private Activity actividad;
        private int layout;
        private Cursor terminales;

        public ListaArmarioCursorAdapter(Activity activity, int layout, Cursor cursor) {
            this.actividad = activity;
            this.layout = layout;
            this.terminales = cursor;
            this.esLayoutLista = layout == R.layout.custom_list_elemento;
        }

        public SimpleCursorAdapter getAdapterArmario() {
            MapasElementosActivity.cursorAdapterArmario = new SimpleCursorAdapter(this.actividad, this.layout, this.terminales, this.columnas, this.vistas, 2);
            MapasElementosActivity.cursorAdapterArmario.setViewBinder(getBinder());
            return MapasElementosActivity.cursorAdapterArmario;
        }

        public SimpleCursorAdapter.ViewBinder getBinder() {
            return new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View view, Cursor cursor, int columnaIndex) {
                    return false;
                }
            };
        }

        public void refreshAdapter(Cursor cursor) {
            MapasElementosActivity.cursorAdapterTerminal.changeCursor(cursor);
            MapasElementosActivity.cursorAdapterTerminal.notifyDataSetChanged();
        }
    }


    /**
     * Wrapper for the added-elements list. The adapter maps type, block, street and subtype to the
     * row views and is stored in the static cursorAdapterAgregado.
     */
    public class ListaAgregadoCursorAdapter {
        String[] columnas = {"tx_tipo_elemento", "cd_manzana", "tx_calle", "tx_extra_1"};
        boolean esLayoutLista;
        int[] vistas = {R.id.txtTitulo, R.id.txtManzana, R.id.txtDireccion, R.id.txtTipo};
        private Activity actividad;
        private int layout;
        private Cursor terminales;

        public ListaAgregadoCursorAdapter(Activity activity, int layout, Cursor cursor) {
            this.actividad = activity;
            this.layout = layout;
            this.terminales = cursor;
            this.esLayoutLista = layout == R.layout.custom_list_elemento;
        }

        public SimpleCursorAdapter getAdapterAgregado() {
            MapasElementosActivity.cursorAdapterAgregado = new SimpleCursorAdapter(this.actividad, this.layout, this.terminales, this.columnas, this.vistas, 2);
            MapasElementosActivity.cursorAdapterAgregado.setViewBinder(getBinder());
            return MapasElementosActivity.cursorAdapterAgregado;
        }

        public SimpleCursorAdapter.ViewBinder getBinder() {
            return new SimpleCursorAdapter.ViewBinder() {
                // A row more than 150 m from ubicacionUsuario keeps the default text for every
                // view. A nearer row gets a title with its distance, for example "Elemento Poste
                // (80.0 mts)" for a tx_poste row 80 m away.
                public boolean setViewValue(View view, Cursor cursor, int columnaIndex) {
                    int columnaLatitud = cursor.getColumnIndex("nu_latitud");
                    int columnaLongitud = cursor.getColumnIndex("nu_longitud");
                    int columnaTipo = cursor.getColumnIndex("tx_tipo_elemento");
                    cursor.getColumnIndex("tx_extra_1");
                    boolean procesado = false;
                    int id = view.getId();
                    Location ubicacionAgregado = new Location("Cursor");
                    ubicacionAgregado.setLatitude(cursor.getDouble(columnaLatitud));
                    ubicacionAgregado.setLongitude(cursor.getDouble(columnaLongitud));
                    if (ubicacionAgregado.distanceTo(MapasElementosActivity.this.ubicacionUsuario) > 150.0f) {
                        procesado = false;
                    } else if (id == R.id.txtTitulo) {
                        String tipoElemento = "";
                        if (cursor.getString(columnaTipo).contentEquals("tx_poste")) {
                            tipoElemento = "Poste";
                        }
                        ((TextView) view).setText("Elemento " + tipoElemento + " (" + String.format("%.1f", new Object[]{Float.valueOf(ubicacionAgregado.distanceTo(MapasElementosActivity.this.ubicacionUsuario))}) + " mts)");
                        procesado = true;
                    }
                    return procesado;
                }
            };
        }

        public void refreshAdapter(Cursor cursor) {
            MapasElementosActivity.cursorAdapterTerminal.changeCursor(cursor);
            MapasElementosActivity.cursorAdapterTerminal.notifyDataSetChanged();
        }
    }

}
