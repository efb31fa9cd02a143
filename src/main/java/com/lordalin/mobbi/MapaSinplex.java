/*
 * Shows nearby network elements on a Google map around a draggable "Yo" marker, lets the user add
 * a new element, and returns a chosen element to the caller as an activity result. onCreate reads
 * the launching extras and fills the action-bar layer list. Picking a layer, the refresh item or a
 * known ipid calls enviarConsulta, which clears the drawn layers and starts MobbiWSService. The
 * service's local broadcast reaches refreshReceiver, which hands the reply to procesarElementos (a
 * JSON list) or procesarRespuestaAgregar (an XML add result). Those fill the shared elementos list
 * and the markerElementos and polylineElementos maps, which the click handlers, the drawer and the
 * result snackbar later read.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lordalin.common.WordUtils;
import com.lordalin.conexion.MobbiWSService;
import com.lordalin.mobbiar.R;
import com.lordalin.model.sinplex.Cable;
import com.lordalin.model.sinplex.ElementoSinplex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Location callbacks move the "Yo" marker. The GoogleApiClient callbacks subscribe to fused
 * location updates. The sensor callbacks are empty, so registering sensors has no visible effect
 * on the map.
 */
public class MapaSinplex extends BaseActivity implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback {
    /**
     * This key and the keys up to CON_RECORRIDO (except IPID) are written only into the result
     * bundle built in mostrarSnackbar. They share the class-name prefix.
     */
    public static final String DOMICILIO = "MapaSinplex.domicilio";
    public static final String LABEL = "MapaSinplex.label";
    public static final String RAW_RP = "MapaSinplex.raw_rp";
    /**
     * Read from the launching intent in onCreate, and also written back into the result bundle
     * with the chosen element's ipid.
     */
    public static final String IPID = "MapaSinplex.ipid";
    public static final String LATITUD_USUARIO = "MapaSinplex.latitud_usuario";
    public static final String LONGITUD_USUARIO = "MapaSinplex.longitud_usuario";
    public static final String LATITUD_ELEMENTO = "MapaSinplex.latitud_elemento";
    public static final String LONGITUD_ELEMENTO = "MapaSinplex.longitud_elemento";
    /**
     * Both keys must be present in the launching extras, or both are ignored. When present,
     * onMapReady fixes the marker there and device location stops moving it.
     */
    public static final String LATITUD_INICIAL = "MapaSinplex.latitud_inicial";
    public static final String LONGITUD_INICIAL = "MapaSinplex.longitud_inicial";
    public static final String CON_RECORRIDO = "MapaSinplex.con_recorrido";
    /**
     * Carries one of the ACCION_* values. A missing value leaves accion at -1, which behaves like
     * ACCION_ELEGIR except that no result snackbar is shown.
     */
    public static final String ACCION = "MapaSinplex.accion";
    /**
     * A value of zero or more shrinks the layer list to that single type, at position 0.
     */
    public static final String TIPO_ELEMENTO = "MapaSinplex.tipoElemento";
    /**
     *
     * Agregar elemento a la red
     */
    public static final String API_ELEMENTO_AGREGAR = "MapaSinplex.api_elemento_agregar";
    /**
     *
     * Obtener elementos cercanos a una posicion
     */
    public static final String API_ELEMENTOS_CERCA = "MapaSinplex.api_elementos_cerca";
    /**
     *
     * Obtener elemento por IPID
     */
    public static final String API_ELEMENTO_IPID = "MapaSinplex.api_elemento_ipid";
    /**
     * Element type codes. They are sent as the elemento query parameter and the cdelem add
     * parameter, and are matched against "tipo_de_elemento" in replies. nombreTipo, iconoTipo,
     * tieneDatosCable and etiquetaElemento all switch over them.
     */
    public static final int CABLE_CU = 342;
    public static final int ARMARIO = 347;
    public static final int CTO = 374;
    public static final int EMPALME_CU = 345;
    public static final int CABLE_FO = 369;
    public static final int EMPALME_FO = 363;
    public static final int POSTE = 336;
    public static final int CAJA_CU = 343;
    public static final int TERMINAL_CLIENTE = 370;
    public static final int CAMARA = 330;
    private final String tag = "MapaSinplex";
    private final String keyElementoActual = "elemento_actual";
    /**
     * accion is compared with these values in several places. actualizarPosicion stops the camera
     * following for MOSTRAR and CAMBIAR. procesarElementos centres on a result for MOSTRAR and
     * CAMBIAR. destacarElemento offers the result snackbar for CAMBIAR and ELEGIR. The refresh
     * item queries by ipid for MOSTRAR.
     */
    public static final int ACCION_ELEGIR = 1000;
    public static final int ACCION_CAMBIAR = 2000;
    public static final int ACCION_MOSTRAR = 3000;

    /**
     * Sent unchanged as the radio parameter of the nearby-elements query.
     */
    private final int radioBusqueda = 75;
    /**
     * tiposIds and tiposNombres are parallel lists indexed by the action-bar list position, which
     * is stored in capaSeleccionada. In the full list, index 0 is the placeholder with id -1.
     */
    private ArrayList<Integer> tiposIds = new ArrayList<>();
    private ArrayList<String> tiposNombres = new ArrayList<>();
    /**
     * Created lazily by actualizarPosicion or by a camera move while locked. Its position is the
     * centre of nearby queries and the location of a newly added element, so both need it to be
     * non-null.
     */
    com.google.android.gms.maps.model.Marker marcadorYo;
    int capaSeleccionada;
    private Location ultimaUbicacion = null;
    /**
     * Uses the same "Inicio" preferences file as prefs. The "refresh" flag is set when a query is
     * sent and is read in onCreateOptionsMenu to restore the progress spinner.
     */
    private SharedPreferences refreshPrefs;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Maps each drawn cable line to its element. Only records with "recorrido" or "vertices" get
     * an entry, and limpiarCapas removes every line and entry before each query.
     */
    private HashMap<Polyline, ElementoSinplex> polylineElementos = new HashMap<>();
    /**
     * Maps each element marker to its element. The "Yo" marker is never put here, so the
     * info-window adapter and the marker click handler ignore it.
     */
    private HashMap<com.google.android.gms.maps.model.Marker, ElementoSinplex> markerElementos = new HashMap<>();
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Sensor sensorPrimario;
    private Sensor sensorSecundario;
    private Sensor sensorTerciario;
    private SensorEventListener sensorListener;
    /**
     * Makes the first actualizarPosicion call move the camera even when the follow conditions
     * would skip it. onMapReady sets it again when an initial position is supplied.
     */
    private boolean primeraPosicion = true;
    /**
     * Set to false when a marker drag starts, after which location updates no longer move the "Yo"
     * marker.
     */
    private boolean seguirUbicacion = true;
    /**
     * Toggled by the lock button. While true, sensors are unregistered, zoom controls are shown,
     * location updates are ignored, and camera panning drags the "Yo" marker to the screen centre.
     */
    private boolean bloqueado = false;
    /**
     * Backing list of the drawer adapter. Drawer positions index into it directly in
     * seleccionarElemento.
     */
    private ArrayList<ElementoSinplex> elementos = new ArrayList<>();
    private MenuItem refreshItem;
    private Context context;
    private ActionBar actionBar;
    private ImageButton lockButton;
    private ImageButton locationButton;
    private int accion = -1;
    /**
     * A non-empty value makes onMapReady query that single element once the map exists.
     */
    private String ipid = "";
    private int tipoElemento = -1;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private CoordinatorLayout coordinatorLayout;
    private ArrayAdapter<String> navAdapter;
    private ListaElementoAdapter adapter;
    private View fab;
    private SharedPreferences prefs;
    /**
     * Boxed so that null means the launching intent gave no initial position.
     */
    private Double latitudInicial;
    private Double longitudInicial;
    //Seleccion de la capa de elementos a consultar
    ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int position, long itemId) {
            // Stored before the query because enviarConsulta reads the type from tiposIds at this
            // index.
            capaSeleccionada = position;
            Log.i("MapaSinplex", "OnNavigationListener: " + capaSeleccionada);
            if (capaSeleccionada > 0) {
                enviarConsulta(API_ELEMENTOS_CERCA, null);
            }
            return true;
        }
    };
    /**
     * Null until onMapReady. Code paths that can run earlier check it before touching the map.
     */
    private GoogleMap map;
    private ActionBarDrawerToggle drawerToggle;
    private SensorManager sensorManager;
    /**
     * Non-null only from pressing "Agregar" until the next broadcast reply. This decides whether
     * refreshReceiver parses that reply as an XML add result or as a JSON element list.
     */
    private ElementoSinplex elementoNuevo = null;
    /**
     * Holds the cd_central of the last record in the latest list reply (-1 if that field is
     * missing). showDialogoAgregar prefills it unless it is 0.
     */
    private int centralNujueva = 0;
    /**
     * Once an initial position from the extras has been applied, device location fixes no longer
     * move the marker.
     */
    private boolean posicionInicialFijada = false;
    /**
     * Registered in onStart and unregistered in onStop for "MobbiWS" local broadcasts, so replies
     * arriving while the activity is stopped are not handled here.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every reply stops the progress indicator, whatever its content.
            setRefresh(false);
            String mensaje = intent.getStringExtra("MobbiWS_message");
            String accion = intent.getStringExtra("MobbiWS_extra");
            if (mensaje != null && !mensaje.isEmpty()) {
                // "NOK" is the service's failure marker. Any other non-empty text is treated as a
                // payload.
                if (mensaje.contentEquals("NOK")) {
                    Toast.makeText(getApplicationContext(), "Ocurrió un error al ejecutar la consulta, intente nuevamente", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Log.i(tag, mensaje);
                        // The add path resets elementoNuevo afterwards, so the next reply is
                        // parsed as a normal element list again.
                        if (elementoNuevo == null) {
                            procesarElementos(mensaje);
                        } else {
                            procesarRespuestaAgregar(mensaje);
                            elementoNuevo = null;
                        }
                        // The add button reappears only in locked mode and when the fl_preventivo
                        // preference equals 1.
                        if (bloqueado && prefs.getInt("fl_preventivo", 0) == 1) {
                            fab.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Ocurrió un error al ejecutar la consulta, intente nuevamente", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // A missing or empty message is reported as no nearby elements.
                Toast.makeText(getApplicationContext(), "No se encontrarón elementos cerca", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Devuelve la cadena que describe el tipo de elemeto a partir de su código.
     */
    private static String nombreTipo(int tipo) {
        // Unknown codes fall through the switch and return an empty string. For example,
        // nombreTipo(999) gives "".
        String nombre = "";
        switch (tipo) {
            case CABLE_CU:
                nombre = "Cable cobre";
                break;
            case CTO:
                nombre = "Cto";
                break;
            case CABLE_FO:
                nombre = "Cable fibra";
                break;
            case CAJA_CU:
                nombre = "Caja";
                break;
            case TERMINAL_CLIENTE:
                nombre = "Terminal cliente";
                break;
            case POSTE:
                nombre = "Poste";
                break;
            case ARMARIO:
                nombre = "Armario";
                break;
            case EMPALME_CU:
                nombre = "Empalme cobre";
                break;
            case EMPALME_FO:
                nombre = "Empalme fibra";
                break;
            case CAMARA:
                nombre = "Cámara";
                break;
        }
        return nombre;
    }

    /**
     * Fills the layout shared by the info window and the drawer rows. Each section is set to GONE
     * or VISIBLE explicitly because the adapter passes recycled views that may still show a
     * previous element's state.
     */
    private static View llenarVista(View view, ElementoSinplex elemento, LayoutInflater layoutInflater) {

        //Titulo
        TextView titulo = view.findViewById(R.id.txtTitulo);
        // For example, a pole with ipid "A1" is titled "Poste - A1".
        titulo.setText(nombreTipo(elemento.getTipo()) + " - " + elemento.getIpid());

        //Datos
        if (elemento.getCentral().isEmpty()) {
            view.findViewById(R.id.llDatos).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.llDatos).setVisibility(View.VISIBLE);
            TextView central = view.findViewById(R.id.txtCentral);
            central.setText(elemento.getCentral());
            if (elemento.getMz().isEmpty()) {
                view.findViewById(R.id.llMna).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.llMna).setVisibility(View.VISIBLE);
                TextView mna = view.findViewById(R.id.txtMna);
                mna.setText(elemento.getMz());
            }
            // The row is hidden only when both numero and tipoExtra are empty. When tipoExtra is
            // present it wins, and the label changes to "Tipo".
            if (elemento.getNumero().isEmpty() && elemento.getTipoExtra().isEmpty()) {
                view.findViewById(R.id.llNro).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.llNro).setVisibility(View.VISIBLE);
                if (elemento.getTipoExtra().isEmpty()) {
                    TextView numero = view.findViewById(R.id.txtNumero);
                    numero.setText(elemento.getNumero());
                } else {
                    TextView tag_numero = view.findViewById(R.id.txtTagNumero);
                    tag_numero.setText("Tipo");
                    TextView numero = view.findViewById(R.id.txtNumero);
                    numero.setText(elemento.getTipoExtra().trim());
                }
            }
        }
        // The element's own cable, desde and hasta are shown together only when cable is
        // non-empty.
        if (elemento.getCable().isEmpty()) {
            view.findViewById(R.id.llCable).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.llCable).setVisibility(View.VISIBLE);
            TextView cable = view.findViewById(R.id.txtCable);
            cable.setText(elemento.getCable());
            TextView desde = view.findViewById(R.id.txtDesde);
            desde.setText(elemento.getDesde());
            TextView hasta = view.findViewById(R.id.txtHasta);
            hasta.setText(elemento.getHasta());
        }
        if (elemento.getDomicilio().isEmpty()) {
            view.findViewById(R.id.llDireccion).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.llDireccion).setVisibility(View.VISIBLE);
            TextView direccion = view.findViewById(R.id.txtDireccion);
            direccion.setText(elemento.getDomicilio());
        }

        LinearLayout llCablesList = view.findViewById(R.id.llCablesList);
        // Clears rows left by an earlier element in a reused view, so cable rows do not pile up.
        llCablesList.removeAllViews();
        View llCables = view.findViewById(R.id.llCables);

        //Cables primarios
        if (layoutInflater != null) {
            // The primary cables decide the section's visibility. The secondary block below can
            // only turn it on, so the section shows if either array is non-empty.
            if (elemento.getPrimarios() != null && elemento.getPrimarios().length > 0) {
                llCables.setVisibility(View.VISIBLE);
                for (Cable cable : elemento.getPrimarios()) {
                    View linea = layoutInflater.inflate(R.layout.row_cable, null);
                    TextView txtCable = linea.findViewById(R.id.txtCable);
                    txtCable.setText(cable.getCable());
                    TextView txtDesde = linea.findViewById(R.id.txtDesde);
                    txtDesde.setText(cable.getDesde());
                    TextView txtHasta = linea.findViewById(R.id.txtHasta);
                    txtHasta.setText(cable.getHasta());
                    llCablesList.addView(linea);
                }
            } else {
                llCables.setVisibility(View.GONE);
            }
        }

        //Cables secundarios
        if (layoutInflater != null && elemento.getSecundarios() != null && elemento.getSecundarios().length > 0) {
            llCables.setVisibility(View.VISIBLE);
            for (Cable cable : elemento.getSecundarios()) {
                View linea = layoutInflater.inflate(R.layout.row_cable, null);
                TextView txtCable = linea.findViewById(R.id.txtCable);
                txtCable.setText(cable.getCable());
                TextView txtDesde = linea.findViewById(R.id.txtDesde);
                txtDesde.setText(cable.getDesde());
                TextView txtHasta = linea.findViewById(R.id.txtHasta);
                txtHasta.setText(cable.getHasta());
                llCablesList.addView(linea);
            }
        }
        return view;
    }

    /**
     * Reverse lookup by linear scan. It returns the first matching key in HashMap iteration order,
     * or null when no entry holds the value. The type parameters reuse the class names, so they
     * stand for any key and value types.
     */
    public static <Marker, ElementoSinplex> Marker getKeyByValueMarker(Map<Marker, ElementoSinplex> map, ElementoSinplex value) {
        for (Map.Entry<Marker, ElementoSinplex> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Same scan for lines. For a point element it finds no line and returns null, which
     * destacarElemento accepts.
     */
    public static <Polyline, ElementoSinplex> Polyline getKeyByValueLine(Map<Polyline, ElementoSinplex> map, ElementoSinplex value) {
        for (Map.Entry<Polyline, ElementoSinplex> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        context = this;
        // prefs and refreshPrefs open the same "Inicio" file. prefs is read for the fl_preventivo
        // flag.
        prefs = context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);

        // Preferencias donde se guarda el estado de refresco
        refreshPrefs = getSharedPreferences("Inicio", Context.MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        // Without extras the defaults stay in place: accion -1, ipid "" and tipoElemento -1.
        if (bundle != null) {
            accion = bundle.getInt(ACCION, -1);
            ipid = bundle.getString(IPID, "");
            tipoElemento = bundle.getInt(TIPO_ELEMENTO, -1);
            if (bundle.containsKey(LATITUD_INICIAL) && bundle.containsKey(LONGITUD_INICIAL)) {
                latitudInicial = bundle.getDouble(LATITUD_INICIAL);
                longitudInicial = bundle.getDouble(LONGITUD_INICIAL);
            }
            Log.i(tag, "Origen: " + accion);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady. Until then map is null.
        mapFragment.getMapAsync(this);

        // Connected in onStart and disconnected in onStop. onConnected then subscribes to location
        // updates.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        //Listener de los sensores de movimiento y orientacion
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null for a missing sensor. registrarSensores chooses among
        // these three based on that.
        sensorPrimario = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        sensorSecundario = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorTerciario = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = this;

        // Lista de opciones
        if (tipoElemento < 0) {
            // Agregar a la lista de tipos las capas
            tiposNombres.add("Seleccione Elemento");
            tiposIds.add(-1);
            tiposNombres.add(nombreTipo(CAJA_CU));
            tiposIds.add(CAJA_CU);
            tiposNombres.add(nombreTipo(CTO));
            tiposIds.add(CTO);
            tiposNombres.add(nombreTipo(POSTE));
            tiposIds.add(POSTE);
            tiposNombres.add(nombreTipo(TERMINAL_CLIENTE));
            tiposIds.add(TERMINAL_CLIENTE);
            tiposNombres.add(nombreTipo(ARMARIO));
            tiposIds.add(ARMARIO);
            tiposNombres.add(nombreTipo(CABLE_CU));
            tiposIds.add(CABLE_CU);
            tiposNombres.add(nombreTipo(CABLE_FO));
            tiposIds.add(CABLE_FO);
            tiposNombres.add(nombreTipo(EMPALME_CU));
            tiposIds.add(EMPALME_CU);
            tiposNombres.add(nombreTipo(EMPALME_FO));
            tiposIds.add(EMPALME_FO);
            tiposNombres.add(nombreTipo(CAMARA));
            tiposIds.add(CAMARA);
        } else {
            // Only one entry, so index 0 is the forced type and showDialogoAgregar and the refresh
            // item use it directly.
            capaSeleccionada = 0;
            tiposNombres.add(nombreTipo(tipoElemento));
            tiposIds.add(tipoElemento);
        }

        navAdapter = new ArrayAdapter<>(this, R.layout.simple_lista, R.id.text1, tiposNombres);

        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(false);
        // In list navigation mode, selecting an entry calls navigationListener with its position.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(navAdapter, navigationListener);
        actionBar.setDisplayHomeAsUpEnabled(true);

        locationButton = findViewById(R.id.btnLocation);
        lockButton = findViewById(R.id.btnLock);
        // Toggles between the following mode and the locked mode, in which the user pans to place
        // the "Yo" marker.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bloqueado) {
                    bloqueado = false;
                    lockButton.setImageResource(R.drawable.ic_unlock);
                    //Iniciar los sensores si fueron bloqueados
                    registrarSensores();
                    if (map != null) {
                        map.getUiSettings().setZoomControlsEnabled(false);
                    }
                } else {
                    bloqueado = true;
                    lockButton.setImageResource(R.drawable.ic_lock);
                    //Mostrar el botón de acción si hay elementos en el mapa
                    if (!markerElementos.isEmpty() && prefs.getInt("fl_preventivo", 0) == 1) {
                        fab.setVisibility(View.VISIBLE);
                    }
                    //Detener los sensores mientras el mapa esta bloqueado
                    sensorManager.unregisterListener(sensorListener);
                    if (map != null) {
                        map.getUiSettings().setZoomControlsEnabled(true);
                    }
                }
            }
        });

        coordinatorLayout = findViewById(R.id.coordinator);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogoAgregar();
            }
        });

        // Must run before onPostCreate and onConfigurationChanged, which use the drawerToggle it
        // creates.
        configurarDrawer();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Either location permission is enough to ask for the last known fix.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            handleLastLocation((Location) o);
                        }

                        // Uses the same conditions as onLocationChanged, so a cached fix is
                        // ignored once the map is locked, following has stopped, or an initial
                        // position was given.
                        public void handleLastLocation(Location location) {
                            if (location != null) {
                                Log.i(tag, "getLastLocation onLocationChanged");
                                ultimaUbicacion = location;
                                //Actualizar la posicion si no se bloqueó el mapa
                                if (seguirUbicacion && !bloqueado) {
                                    if (!posicionInicialFijada) {
                                        actualizarPosicion(location.getLatitude(), location.getLongitude());
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so sensors run only while the activity is resumed
        // and unlocked.
        registrarSensores();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(tag, "onPause");
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onStart() {
        Log.i(tag, "onStart");
        super.onStart();
        // The receiver is live only between onStart and onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("MobbiWS"));
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        Log.i(tag, "onStop");
        googleApiClient.disconnect();
        // An unregister failure is only printed, so onStop still reaches super.onStop().
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Passed on so that the drawer toggle icon follows configuration changes.
        drawerToggle.onConfigurationChanged(config);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state after the layout is restored.
        drawerToggle.syncState();
    }

    /**
     * Envia la consulta al servicio MobbiWS segun la API indicada.
     *
     * @param api      API de consulta
     * @param elemento elemento a agregar, solo para API_ELEMENTO_AGREGAR
     */
    private void enviarConsulta(String api, ElementoSinplex elemento) {
        // The drawn layers are cleared first, even when no request ends up being sent.
        limpiarCapas();

        // The layer type is used only by the nearby query. The add query takes its type from the
        // element.
        int tipo = tiposIds.get(capaSeleccionada);
        Log.i(tag, "Capa: " + capaSeleccionada + " Elemento: " + tiposNombres.get(capaSeleccionada) + "/" + tipo + " Elemento sinplex: " + elemento);
        String datos = "";
        String action = "";
        if (api.contentEquals(API_ELEMENTOS_CERCA)) {
            //Parametros de la API REST
            if (marcadorYo != null) {
                // Locale.ENGLISH forces a dot as decimal separator. For example, a marker at 10.5,
                // 20.25 on the Poste layer gives
                // "latitud=10.500000&longitud=20.250000&radio=75&elemento=336". With no marker,
                // datos stays empty and nothing is sent.
                datos = String.format(Locale.ENGLISH, "latitud=%.6f&longitud=%.6f&radio=%d&elemento=%d", marcadorYo.getPosition().latitude, marcadorYo.getPosition().longitude, radioBusqueda, tipo);
            }
            action = "com.lordalin.conexion.action.GET_ELEMENTOS_RED";
        } else if (api.contentEquals(API_ELEMENTO_IPID)) {
            // Shares the service action with the nearby query, so its reply also goes through
            // procesarElementos.
            datos = String.format(Locale.ENGLISH, "ipid=%s", ipid);
            action = "com.lordalin.conexion.action.GET_ELEMENTOS_RED";
        } else if (api.contentEquals(API_ELEMENTO_AGREGAR)) {
            // cdelem is the type code, ubi the spinner location choice, pd/ph the desde/hasta
            // values and dir the street plus number, as built in showDialogoAgregar.
            datos = String.format(Locale.ENGLISH, "cdelem=%d&ct=%s&lat=%.6f&long=%.6f&dir=%s&ubi=%s&cbl=%s&pd=%s&ph=%s&obs=%s", elemento.getTipo(), elemento.getCentral(), elemento.getLatitud(), elemento.getLongitud(), elemento.getDomicilio(), elemento.getTipoExtra(), elemento.getCable(), elemento.getDesde(), elemento.getHasta(), elemento.getObservaciones());
            action = "com.lordalin.conexion.action.ADD_ELEMENTOS_RED";
        }
        // A request is sent only when parameters were built. Sending sets the persisted refresh
        // flag and the spinner, and hides the add button until the reply comes back.
        if (!datos.isEmpty()) {
            MobbiWSService.startAction(context, action, datos);
            refreshPrefs.edit().putBoolean("refresh", true).apply();
            setRefresh(true);
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Eliminar todos los elementos y lineas de la capa actual
     */
    private void limpiarCapas() {
        // Each line is removed from the map and then from the HashMap through the iterator, which
        // keeps the loop valid while entries are deleted.
        Iterator<Polyline> polylineIterator = polylineElementos.keySet().iterator();
        while (polylineIterator.hasNext()) {
            Polyline polyline = polylineIterator.next();
            polyline.remove();
            polylineIterator.remove();
        }
        polylineElementos.clear();
        Iterator<com.google.android.gms.maps.model.Marker> markerIterator = markerElementos.keySet().iterator();
        while (markerIterator.hasNext()) {
            com.google.android.gms.maps.model.Marker marker = markerIterator.next();
            marker.remove();
            markerIterator.remove();
        }
        markerElementos.clear();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mapa_sinplex_cl;
    }

    /**
     * Por lo general se usa el TYPE_ROTATION_VECTOR
     * Verifica si no existe y se usa el siguiente
     */
    private void registrarSensores() {
        // The rotation vector is used alone when present. Otherwise both the magnetic field and
        // accelerometer sensors are registered, each if it exists.
        if (sensorPrimario != null) {
            sensorManager.registerListener(sensorListener, sensorPrimario, SensorManager.SENSOR_DELAY_NORMAL);
            Log.i(tag, sensorPrimario.getName());
        } else {
            if (sensorSecundario != null) {
                sensorManager.registerListener(sensorListener, sensorSecundario, SensorManager.SENSOR_DELAY_UI);
                Log.i(tag, sensorSecundario.getName());
            }
            if (sensorTerciario != null) {
                sensorManager.registerListener(sensorListener, sensorTerciario, SensorManager.SENSOR_DELAY_NORMAL);
                Log.i(tag, sensorTerciario.getName());
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                // A line click only logs. Lines are made visible one at a time by
                // destacarElemento.
                ElementoSinplex elemento = polylineElementos.get(polyline);
                Log.i(tag, "IPID: " + elemento.getIpid());
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final com.google.android.gms.maps.model.Marker marker) {
                // Returning false lets the map first run its default handling, which shows the
                // info window and centres the marker. After 400 ms the element is highlighted, its
                // line is shown and the result snackbar may appear.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ElementoSinplex elemento = markerElementos.get(marker);
                        if (elemento != null) {
                            String ipid = elemento.getIpid();
                            Polyline polyline = getKeyByValueLine(MapaSinplex.this.polylineElementos, elemento);
                            destacarElemento(marker, polyline, elemento);
                            Log.i(tag, "IPID: " + ipid);
                        }
                    }
                }, 400);
                return false;
            }
        });

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
                // Any marker drag, including on element markers (they are also draggable), stops
                // following the device location.
                seguirUbicacion = false;
                Log.d(tag, "onMarkerDragStart..." + marker.getPosition().latitude + "..." + marker.getPosition().longitude);
            }

            @Override
            public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
                Log.d(tag, "onMarkerDragEnd..." + marker.getPosition().latitude + "..." + marker.getPosition().longitude);
                // Recentres the camera on the dropped marker. The marker itself already holds the
                // new position used by later queries.
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }

            @Override
            public void onMarkerDrag(com.google.android.gms.maps.model.Marker arg0) {
                Log.i(tag, "onMarkerDrag...");
            }
        });
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // While locked, panning places the "Yo" marker at the camera centre, creating it
                // on the first move. This is how the query point is chosen by hand.
                if (MapaSinplex.this.bloqueado) {
                    if (marcadorYo == null) {
                        //Crea el marcador propio en el centro de la camara
                        marcadorYo = agregarMarcador(map.getCameraPosition().target, "Yo", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
                        marcadorYo.setDraggable(true);
                    } else {
                        marcadorYo.setPosition(map.getCameraPosition().target);
                    }
                }
            }
        });

        // getInfoWindow returning null keeps the default frame. getInfoContents supplies the
        // element layout, or default contents for markers without an element such as "Yo".
        map.setOnInfoWindowClickListener(null);
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                ElementoSinplex elemento = markerElementos.get(marker);
                if (elemento != null) {
                    return crearInfoWindow(elemento);
                } else {
                    return null;
                }
            }
        });
        // An initial position from the extras takes priority. primeraPosicion makes
        // actualizarPosicion move the camera there once.
        if (latitudInicial != null && longitudInicial != null) {
            posicionInicialFijada = true;
            primeraPosicion = true;
            actualizarPosicion(latitudInicial, longitudInicial);
        }

        // The ipid query is sent here and not in onCreate because drawing its reply needs the map.
        if (!ipid.isEmpty()) {
            enviarConsulta(API_ELEMENTO_IPID, null);
        }
    }

    /**
     * The same inflater is passed on so that llenarVista can add the cable rows.
     */
    private View crearInfoWindow(ElementoSinplex elemento) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_dialogo_sinplex, null);
        return llenarVista(view, elemento, getLayoutInflater());
    }

    /**
     * Mostrar diálogo para agregar un elemento a la red
     */
    public void showDialogoAgregar() {

        // The type and title come from the currently selected layer entry.
        final int tipo = tiposIds.get(capaSeleccionada);
        String nombre = tiposNombres.get(capaSeleccionada);

        // Create custom dialog object
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_add_elemento);

        // Set dialog title
        TextView txtTitulo = dialog.findViewById(R.id.txtTitulo);
        txtTitulo.setText(String.format(Locale.getDefault(), "Agregar %s", nombre));

        final EditText etCentral = dialog.findViewById(R.id.etCentral);
        final EditText etCable = dialog.findViewById(R.id.etCable);
        final EditText etDesde = dialog.findViewById(R.id.etDesde);
        final EditText etHasta = dialog.findViewById(R.id.etHasta);
        final EditText etCalle = dialog.findViewById(R.id.etCalle);
        final EditText etNumero = dialog.findViewById(R.id.etNumero);
        final EditText etObservaciones = dialog.findViewById(R.id.etObservaciones);

        // Prefills the central from the latest list reply. The value 0 means no reply has set it
        // yet.
        if (centralNujueva != 0) {
            etCentral.setText(String.valueOf(centralNujueva));
        }

        // The cable fields (cable, desde, hasta) show only for the types tieneDatosCable accepts.
        if (tieneDatosCable(tipo)) {
            dialog.findViewById(R.id.llDatos2).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.llDatos2).setVisibility(View.GONE);
        }

        final Spinner spUbicacion = dialog.findViewById(R.id.spUbicacion);
        etCentral.setShowSoftInputOnFocus(true);
        //Definir opciones del spinner a partir de un array de strings
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ubicacion_array, android.R.layout.simple_spinner_item);
        //Opciones del menu de lista emergente
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUbicacion.setAdapter(adapter);

        spUbicacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // After a location is picked, focus moves to the central field.
                etCentral.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnAgregar = dialog.findViewById(R.id.btnAgregar);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Set before enviarConsulta so that refreshReceiver parses the coming reply as an
                // add result. The address joins street and number with a space, and the position
                // comes from the "Yo" marker.
                elementoNuevo = new ElementoSinplex(tipo, etCentral.getText().toString(), spUbicacion.getSelectedItem().toString()
                        , etCable.getText().toString(), etDesde.getText().toString(), etHasta.getText().toString(), etCalle.getText().toString() + " " + etNumero.getText().toString(), WordUtils.limpiarTexto(etObservaciones.getText().toString()), marcadorYo.getPosition().latitude, marcadorYo.getPosition().longitude);
                enviarConsulta(API_ELEMENTO_AGREGAR, elementoNuevo);
            }
        });

        // Set dialog valid dimensions and show it
        dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(this, dialog));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The location dropdown opens as soon as the dialog appears.
                spUbicacion.performClick();
            }
        });
        dialog.show();
    }

    /**
     * True for CABLE_CU, CAJA_CU, EMPALME_CU, EMPALME_FO, CABLE_FO, TERMINAL_CLIENTE and CTO.
     * False for CAMARA, POSTE, ARMARIO and any other code.
     */
    private boolean tieneDatosCable(int tipo) {
        boolean mostrar = true;
        switch (tipo) {
            case CAMARA:
                mostrar = false;
                break;
            case POSTE:
                mostrar = false;
                break;
            case CABLE_CU:
            case CAJA_CU:
            case EMPALME_CU:
            case EMPALME_FO:
            case CABLE_FO:
            case TERMINAL_CLIENTE:
            case CTO:
                break;
            case ARMARIO:
                mostrar = false;
                break;
            default:
                mostrar = false;
                break;
        }
        return mostrar;
    }

    /**
     * Empty, so sensor readings are received but never used.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        //Activa las actualizaciones de la ubicación en el mapa cuando se inicie la activity.
        Log.i(tag, "onConnected");
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(1000);

        if (weHavePermissionToFineLocation()) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                //Suscirbirse a las actualizaciones de GPS
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        } else requestLocationPermissionFirst();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(tag, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(tag, "Location Failed:" + connectionResult.toString());
        // Only errors with a resolution are handed to the system, using request code 5000. Other
        // errors are logged only.
        if (connectionResult.hasResolution()) {
            try {
                // Intenta resolver el error de conexion con GoogleApi
                connectionResult.startResolutionForResult(this, 5000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(tag, "onLocationChanged");
        ultimaUbicacion = location;
        //Actualizar la posicion si no se bloqueó el mapa
        if (seguirUbicacion && !bloqueado) {
            if (!posicionInicialFijada) {
                actualizarPosicion(location.getLatitude(), location.getLongitude());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(tag, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_sinplex, menu);
        refreshItem = menu.findItem(R.id.action_todos);
        // Restores the spinner from the persisted flag, because the menu may be created after a
        // query is already in flight.
        if (refreshPrefs.getBoolean("refresh", false)) {
            setRefresh(true);
        } else {
            setRefresh(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
            // The refresh item repeats the query for the current mode: by ipid for ACCION_MOSTRAR,
            // nearby for all others.
            case R.id.action_todos:
                String api = "";
                switch (accion) {
                    case ACCION_ELEGIR:
                        api = API_ELEMENTOS_CERCA;
                        break;
                    case ACCION_CAMBIAR:
                        api = API_ELEMENTOS_CERCA;
                        break;
                    case ACCION_MOSTRAR:
                        api = API_ELEMENTO_IPID;
                        break;
                    default:
                        api = API_ELEMENTOS_CERCA;
                }
                enviarConsulta(api, null);
                break;
        }
        return true;
    }

    public void setRefresh(boolean refreshing) {
        // Does nothing before onCreateOptionsMenu has set refreshItem.
        if (refreshItem != null) {
            if (refreshing) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                refreshItem.getActionView().setLongClickable(true);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * Actualiza la posicion del dispositivo y anima la camara para que siga el movimiento
     */
    public void actualizarPosicion(double latitud, double longitud) {

        LatLng myPosition = new LatLng(latitud, longitud);
        if (map != null) {
            if (marcadorYo == null) {
                marcadorYo = agregarMarcador(myPosition, "Yo", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
            } else {
                marcadorYo.setPosition(myPosition);
            }
            // Marcador arrastrable
            marcadorYo.setDraggable(true);
            if (!bloqueado && accion != ACCION_MOSTRAR && accion != ACCION_CAMBIAR) {
                moverCamara(myPosition, 18, true);
            }

            if (primeraPosicion) {
                primeraPosicion = false;
                moverCamara(myPosition, 18, true);
            }
        }
    }

    /**
     * Mover la camara del mapa a una nueva posicion
     *
     * @param position   posicion de destino
     * @param zoomLevel  nivel de zoom
     * @param animacion  animar el cambio de posicion con scroll
     */
    void moverCamara(LatLng position, int zoomLevel, boolean animacion) {
        // Every camera move tilts the view 30 degrees. Nothing happens before the map is ready.
        CameraUpdate camera = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(position)
                .zoom(zoomLevel)
                .tilt(30)
                .build());
        if (map != null) {
            if (animacion) {
                map.animateCamera(camera);
            } else {
                map.moveCamera(camera);
            }
        }
    }

    /**
     * The caller must ensure map is non-null. Every marker is created draggable, so element
     * markers also fire the drag listener.
     */
    private com.google.android.gms.maps.model.Marker agregarMarcador(LatLng posicion, String titulo, BitmapDescriptor icono, String informacion) {
        com.google.android.gms.maps.model.Marker marcador;
        marcador = map.addMarker(new MarkerOptions().position(posicion).icon(icono).title(titulo).draggable(true).visible(true));
        return marcador;
    }

    /**
     * Parses the XML add reply. On errorCode "0" the new element gets idTempo as its ipid and
     * becomes the only listed element with a typed marker. Other codes show an error toast. Parse
     * failures are only printed.
     */
    private void procesarRespuestaAgregar(String mensaje) {

        try {
            // The reply text is turned back into UTF-8 bytes for the DOM parser.
            InputStream is = new ByteArrayInputStream(mensaje.getBytes("UTF-8"));
            Document xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            Element element = xmlDoc.getDocumentElement();
            element.normalize();
            String errorCode = leerTag("errorCode", element);
            String errorDescrip = leerTag("errorDescrip", element);
            String idTempo = leerTag("idTempo", element);
            Log.i(tag,"errorCode: "+errorCode+" errorDescrip"+errorDescrip+" idTempo: "+idTempo);
            if (errorCode.contentEquals("0")) {
                // Markers were already cleared by enviarConsulta, so after this the map shows only
                // the new element and the "Yo" marker.
                elementos.clear();
                polylineElementos.clear();
                //Agregar el elemento nuevo a la lista
                elementoNuevo.setIpid(idTempo);
                elementos.add(elementoNuevo);
                double latitud = elementoNuevo.getLatitud();
                double longitud = elementoNuevo.getLongitud();
                // Uses the same 90/180 bounds as list parsing.
                if (latitud < 90 && longitud < 180) {
                    // Agregar marcador del elemento nuevo
                    Log.i(tag, "Punto markador: " + latitud + "/" + longitud);
                    LatLng posicion;
                    posicion = new LatLng(latitud, longitud);
                    com.google.android.gms.maps.model.Marker miMarker = agregarMarcador(posicion, nombreTipo(elementoNuevo.getTipo()), iconoTipo(elementoNuevo.getTipo()), "");
                    // Asocia el marcador en el mapa a un objeto ElementoSinplex
                    markerElementos.put(miMarker, elementoNuevo);
                }
            } else {
                Toast.makeText(this, "Ocurrió un error al intentar agregar el elemento", Toast.LENGTH_LONG).show();
            }
        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first element with this tag. For example,
     * <errorCode>0</errorCode> gives "0", and an empty <idTempo/> gives "".
     */
    private String leerTag(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String vaor = "";
        if (node!=null){
            vaor = node.getNodeValue();
        }
        return vaor;
    }

    /**
     * Procesa la lista de elementos recibida y los dibuja en el mapa.
     *
     * @param mensaje respuesta JSON con los elementos
     */
    private void procesarElementos(String mensaje) throws JSONException {
        elementos.clear();
        polylineElementos.clear();
        JSONArray vertices;
        LatLng posicion;
        JSONArray registros = new JSONArray(mensaje);
        Log.i(tag, "Cantidad elementos: " + registros.length());
        PolylineOptions linea;
        String color;
        //Grosor de la linea
        float width = 10;
        for (int i = 0; i < registros.length(); i++) {
            JSONObject registro = registros.getJSONObject(i);

            ElementoSinplex elementoSinplex;
            // When a "recorrido" record arrives and the "Yo" marker exists, the element is also
            // built with the user's position.
            if (registro.has("recorrido") && marcadorYo != null) {
                elementoSinplex = new ElementoSinplex(registro, marcadorYo.getPosition().latitude, marcadorYo.getPosition().longitude);
            } else {
                elementoSinplex = new ElementoSinplex(registro);
            }
            elementos.add(elementoSinplex);
            //Leer atributos
            int tipo = registro.optInt("tipo_de_elemento", -1);
            int central = registro.optInt("cd_central", -1);
            String ipid = registro.optString("ipid");
            String nombreCentral = registro.optString("central");
            String domicilio = registro.optString("domicilio");
            String cable = registro.optString("cable");
            String desde = registro.optString("desde");
            String hasta = registro.optString("hasta");

            // Overwritten by every record, so the last record's central is the one offered in the
            // add dialog.
            centralNujueva = central;
            if (registro.has("recorrido") || registro.has("vertices")) {
                vertices = null;
                // When a record has both arrays, "vertices" wins because it is read second.
                if (registro.has("recorrido")) {
                    //Cable anclado o con recorrido
                    vertices = registro.getJSONArray("recorrido");
                }
                if (registro.has("vertices")) {
                    //Cable por vertices
                    vertices = registro.getJSONArray("vertices");
                }
                if (vertices != null) {
                    //Dibujar el cable si tiene puntos de referencia
                    color = colorCapa(i);
                    if (width < 1) {
                        width = 1;
                    }
                    linea = new PolylineOptions().width(width).color(Color.parseColor(color)).geodesic(true);
                    // The defaults 90/180 are out of range for the check below, so missing
                    // coordinates are never drawn. With zero vertices the centre keeps these
                    // defaults.
                    double centerLatitud = 90;
                    double centerLongitud = 180;
                    int size = vertices.length();
                    // Integer division picks the middle vertex. For example, 5 vertices give index
                    // 2 (the third), and 4 vertices also give index 2.
                    int center = (int) Math.floor(size / 2);
                    for (int j = 0; j < size; j++) {
                        JSONObject vertice = vertices.getJSONObject(j);
                        double latitud = vertice.optDouble("latitud", 90d);
                        double longitud = vertice.optDouble("longitud", 180d);
                        if (j == center) {
                            centerLatitud = latitud;
                            centerLongitud = longitud;
                        }
                        Log.i(tag, "Punto linea: " + latitud + "/" + longitud);
                        // Valid points need latitude below 90 and longitude below 180. Vertices
                        // lacking either field are skipped, but they still count toward the centre
                        // index.
                        if (latitud < 90 && longitud < 180) {
                            posicion = new LatLng(latitud, longitud);
                            linea.add(posicion);
                        }
                    }
                    // Dibuja el cable como una linea clickeable, oculta hasta seleccionarla
                    Polyline polyline = map.addPolyline(linea);
                    polyline.setClickable(true);
                    polyline.setVisible(false);
                    // Asocia la polilinea al elemento y fija su posicion en el punto central
                    elementoSinplex.setLatitud(centerLatitud);
                    elementoSinplex.setLongitud(centerLongitud);
                    polylineElementos.put(polyline, elementoSinplex);
                    String titulo = "Cable: " + cable + " desde: " + desde + " hasta: " + hasta;
                    // The marker hue comes from the line colour, so the two match on the map.
                    BitmapDescriptor icono = getMarkerIcon(color);
                    com.google.android.gms.maps.model.Marker marcador = agregarMarcador(new LatLng(centerLatitud, centerLongitud), titulo, icono, "");
                    // Asocia el marcador en el mapa a un objeto ElementoSinplex
                    markerElementos.put(marcador, elementoSinplex);
                }
            } else {
                // Point elements need both keys. Without them the element is listed in the drawer
                // but has no marker.
                if (registro.has("latitud") && registro.has("longitud")) {
                    double latitud = registro.optDouble("latitud", 90d);
                    double longitud = registro.optDouble("longitud", 180d);
                    if (latitud < 90 && longitud < 180) {
                        // Agregar marcador del elemento
                        Log.i(tag, "Punto markador: " + latitud + "/" + longitud);
                        posicion = new LatLng(latitud, longitud);
                        com.google.android.gms.maps.model.Marker miMarker = agregarMarcador(posicion, nombreTipo(tipo), iconoTipo(tipo), "");
                        // Asocia el marcador en el mapa a un objeto ElementoSinplex
                        markerElementos.put(miMarker, elementoSinplex);
                    }
                }
            }
            // Runs once per record, so the camera settles on the first marker in HashMap iteration
            // order at zoom 16.
            if (accion == ACCION_MOSTRAR || accion == ACCION_CAMBIAR) {
                Iterator<com.google.android.gms.maps.model.Marker> iterator = markerElementos.keySet().iterator();
                if (iterator.hasNext()) {
                    com.google.android.gms.maps.model.Marker marker = iterator.next();
                    //Centrar la camara en el punto del recorrido
                    moverCamara(marker.getPosition(), 16, true);
                    ElementoSinplex elemento = markerElementos.get(marker);
                }
            }
        }

        // A new adapter over the same elementos list refreshes the drawer with the parsed
        // elements.
        adapter = new ListaElementoAdapter(context, R.layout.custom_list_elemento, elementos);
        drawerList.invalidateViews();
        drawerList.setAdapter(adapter);
        drawerList.refreshDrawableState();
    }

    /**
     * Devuelve un color segun la posicion de la capa
     *
     * @param capa indice de la capa a dibujar
     * @return String con el color hexadecimal
     */
    private String colorCapa(int capa) {
        String hex = "";
        // Indexes above 8 wrap modulo 8. For example, 9 gives 1 and 16 gives 0, so indigo (8) is
        // used only by the ninth record.
        if (capa > 8) {
            capa = capa % 8;
        }
        switch (capa) {
            case 0:
                //red
                hex = "#ff0000";
                break;
            case 1:
                // spring green
                hex = "#00ffa9";
                break;
            case 2:
                // orange
                hex = "#ffaa00";
                break;
            case 3:
                // azure
                hex = "#00a9ff";
                break;
            case 4:
                // x-purple
                hex = "#ff00aa";
                break;
            case 5:
                // orange
                hex = "#ff7f00";
                break;
            case 6:
                // green
                hex = "#00ff7f";
                break;
            case 7:
                // lime
                hex = "#00ff00";
                break;
            case 8:
                // indigo
                hex = "#5400ff";
                break;
            default:
                hex = "#ff" + String.valueOf(10 + capa) + "b5e5";
        }
        return hex;
    }

    /**
     * Only the hue is kept. For example, "#00a9ff" gives about 200 degrees. Colours with the same
     * hue but other saturation or brightness give the same marker.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Calcula el punto medio entre dos coordenadas
     */
    public LatLng midPoint(double lat1, double lon1, double lat2, double lon2) {

        double Bx;
        double By;
        double lat3;
        double lon3;
        double dLon = Math.toRadians(lon2 - lon1);
        //convert to radians
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);
        Bx = Math.cos(lat2) * Math.cos(dLon);
        By = Math.cos(lat2) * Math.sin(dLon);
        lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx) + By * By));
        lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
        return new LatLng(Math.toDegrees(lat3), Math.toDegrees(lon3));
    }

    /**
     * Establece el icono del marcador segun el tipo de elemento
     *
     * @return icono a utilizar o null en caso de no ingresar un elemento de la lista
     */
    private BitmapDescriptor iconoTipo(int tipo) {
        // Returns null for codes outside the ten types, such as -1.
        BitmapDescriptor icono = null;
        switch (tipo) {
            case CABLE_CU:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_terminal);
                break;
            case CTO:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_cto);
                break;
            case CABLE_FO:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_terminal);
                break;
            case CAJA_CU:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_terminal);
                break;
            case TERMINAL_CLIENTE:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_terminal);
                break;
            case POSTE:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_poste);
                break;
            case ARMARIO:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_armario);
                break;
            case EMPALME_CU:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_empalme);
                break;
            case EMPALME_FO:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_empalme);
                break;
            case CAMARA:
                icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_terminal);
                break;
        }
        return icono;
    }

    private void configurarDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The adapter wraps the same elementos list that the parsers fill and the drawer clicks
        // index.
        adapter = new ListaElementoAdapter(this, R.layout.custom_dialogo_sinplex, elementos);
        drawerList.setAdapter(adapter);
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.action_home,
                R.string.action_volver
        ) {
            /** Se ejecuta al cerrar */
            @Override
            public void onDrawerClosed(View view) {
                // The title reads "Listado Elementos" while the drawer is open and "Plantel" once
                // it closes. The menu is rebuilt each time.
                setActionBarTitle("Plantel");
                invalidateOptionsMenu();
            }

            /** Se ejecuta al abrir */
            @Override
            public void onDrawerOpened(View drawerView) {
                setActionBarTitle("Listado Elementos");
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Selecciona el elemento de la lista
     *
     * @param position posicion en la lista
     */
    private void seleccionarElemento(int position) {

        // The position is an index into elementos, which the adapter shows in the same order.
        ElementoSinplex elemento = elementos.get(position);
        com.google.android.gms.maps.model.Marker marker = getKeyByValueMarker(markerElementos, elemento);
        Polyline polyline = getKeyByValueLine(polylineElementos, elemento);
        destacarElemento(marker, polyline, elemento);
    }

    private void destacarElemento(com.google.android.gms.maps.model.Marker marker, Polyline polyline, ElementoSinplex elemento) {
        //Ocultar el resto de los cables
        ocultarLineas();
        if (polyline != null) {
            // Z-index 100 draws the picked line and marker above the other map objects.
            polyline.setZIndex(100);
            polyline.setVisible(true);
        }
        if (marker != null) {
            marker.setZIndex(100);
            marker.showInfoWindow();
        }
        // The "Seleccionar" snackbar is offered only in the modes that return a choice to the
        // caller.
        if (accion == ACCION_CAMBIAR || accion == ACCION_ELEGIR) {
            mostrarSnackbar(elemento, true, Color.CYAN);
        }
    }

    private void ocultarLineas() {
        for (Polyline polyline : polylineElementos.keySet()) {
            polyline.setVisible(false);
        }
    }

    void mostrarSnackbar(final ElementoSinplex elemento, boolean accion, final int color) {
        // Its action packs the element and the "Yo" marker position into the result and closes the
        // activity, so the "Yo" marker must exist by then.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Ipid: " + elemento.getIpid(), Snackbar.LENGTH_LONG);
        snackbar.setAction("Seleccionar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(IPID, elemento.getIpid());
                bundle.putString(DOMICILIO, elemento.getDomicilio());
                bundle.putString(LABEL, etiquetaElemento(elemento));
                bundle.putDouble(LATITUD_ELEMENTO, elemento.getLatitud());
                bundle.putDouble(LONGITUD_ELEMENTO, elemento.getLongitud());
                // Tells the caller whether the element carries a route.
                bundle.putBoolean(CON_RECORRIDO, elemento.isTieneRecorrido());
                bundle.putDouble(LATITUD_USUARIO, marcadorYo.getPosition().latitude);
                bundle.putDouble(LONGITUD_USUARIO, marcadorYo.getPosition().longitude);
                bundle.putString(RAW_RP, elemento.getRaw());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        snackbar.setActionTextColor(color);
        snackbar.show();
    }

    private String etiquetaElemento(ElementoSinplex elemento) {
        Log.i(tag, "getLabelElemento: " + elemento);
        String label = "";
        // For example, a cable with ipid "A1", cable "12", desde "1" and hasta "50" gives
        // "Ipid:A1\n#12 1 - 50". An ARMARIO number containing '#' is labelled "Cable/s", otherwise
        // "Id". Any other type code gives "".
        switch (elemento.getTipo()) {
            case CABLE_CU:
            case CABLE_FO:
            case CAJA_CU:
            case TERMINAL_CLIENTE:
            case CTO:
            case EMPALME_FO:
            case EMPALME_CU:
                label = String.format(Locale.getDefault(), "Ipid:%s\n#%s %s - %s", elemento.getIpid(), elemento.getCable(), elemento.getDesde(), elemento.getHasta());
                break;
            case ARMARIO:
                label = String.format(Locale.getDefault(), "Ipid:%s\n%s: %s", elemento.getIpid(), elemento.getNumero().contains("#") ? "Cable/s" : "Id", elemento.getNumero());
                break;
            case POSTE:
            case CAMARA:
                label = String.format(Locale.getDefault(), "Ipid:%s\nTipo: %s", elemento.getIpid(), elemento.getTipoExtra());
                break;
        }

        return label;
    }

    /**
     * Marks the row, highlights its element only once the map is ready, then closes the drawer.
     */
    class DrawerItemClickListener implements ListView.OnItemClickListener {
        private DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // update selected item and title, then close the drawer
            drawerList.setItemChecked(position, true);
            if (map != null) {
                seleccionarElemento(position);
            }
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * Keeps a reference to the caller's list, so adds and clears made by the activity show up once
     * the list view redraws.
     */
    public static class ListaElementoAdapter extends ArrayAdapter<ElementoSinplex> {

        private ArrayList<ElementoSinplex> elementos;

        public ListaElementoAdapter(Context context, int resource, ArrayList<ElementoSinplex> objects) {
            super(context, resource, objects);
            this.elementos = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows use the element layout. Recycled rows are refilled by llenarVista, which
            // resets every section it handles.
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            if (v == null) {
                v = layoutInflater.inflate(R.layout.custom_dialogo_sinplex, null);
            }
            ElementoSinplex elemento = elementos.get(position);

            // A null entry keeps whatever a recycled view last showed.
            if (elemento != null) {
                v = llenarVista(v, elemento, layoutInflater);
            }
            return v;
        }
    }
}
