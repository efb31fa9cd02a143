/*
 * Finds the device's position, asks for nearby network terminals, and draws them as map markers.
 * The marker icons reflect records in a local SQLite database. On a fresh start, onCreateView
 * launches a polling thread that shows a toast every 3 s while corriendo stays true; once the loop
 * ends it reads getLocation and calls searchCtos, which runs a TasaWap task. marcaLista is the
 * static entry point that turns a JSON reply into markers plus a Marcador per marker id. Most
 * state is static, so the static entry points and the fragment instance share it, and several
 * steps require onMapReady to have set googleMap. A long press fixes a manual position, kept in
 * SharedPreferences and replayed by onMapReady. Tapping a terminal opens a dialog that hands the
 * Marcador to the host activity or to NfcActivity.
 */
package com.lordalin.mobbi;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;
import com.lordalin.model.ctos.Cto;
import com.lordalin.model.ctos.Ctos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CtoMapaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CtoMapaFragment extends Fragment implements SensorEventListener, OnMapReadyCallback {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the dialog's attach button sends it
     * the tapped Marcador as JSON.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Sync menu item whose action view setRefresh swaps for a progress spinner; it stays null
     * until onCreateOptionsMenu runs, and until then setRefresh does nothing.
     */
    private static MenuItem refreshItem;
    private String[] argumentos = new String[]{"", "", ""};
    /**
     * Assigned in onCreate, so once the fragment exists getLocation returns this object ahead of
     * the system's last known fix, unless currentLatitude and currentLongitude are both set;
     * centerOnMyLocation and actualizarPosicion overwrite its coordinates.
     */
    private static Location myLocation;
    private Location cursorLocation;
    private EstadoConexion estado;
    public static final String ELEMENTO = "elemento";
    public static final String ORIGEN = "origen";
    public static final String CENTRAL = "central";
    /**
     * Terminal markers added by addMarker; searchAt removes them from the map, and marcaLista
     * clears them by clearing the whole map.
     */
    private static ArrayList<Marker> markers;
    /**
     * The single own-position marker ("Estoy aquí"); addMarker removes the previous one before
     * adding a new one, so at most one is drawn at a time.
     */
    private static Marker myMarker;
    /**
     * Set together with currentLongitude by iniciarMapa's cached branch and by searchAt; when both
     * are non-null, getLocation builds its result from them with a 0.1 m accuracy, ahead of every
     * other source.
     */
    private static String currentLatitude;
    private static String currentLongitude;
    private String latitud = "";
    private String longitud = "";
    /**
     * Set in setupMap once getMapAsync delivers the map; marcaLista, moveCamera and
     * moveToStreetView use it directly, so they must only run after onMapReady.
     */
    private static GoogleMap googleMap;
    private static LocationManager locationManager;
    private SupportMapFragment mapFragment;
    /**
     * If both svLocation and svCamera are non-null, centerOnMyLocation calls moveToStreetView
     * instead of moveCamera, and moveToStreetView then resets both, so that path is taken once per
     * pair.
     */
    private static StreetViewPanoramaLocation svLocation;
    private static StreetViewPanoramaCamera svCamera;
    /**
     * Comes from newInstance or, failing that, from the "Inicio" file opened in onCreate. Keys
     * used: SETINICIO_CTO_CERCA holds the last JSON reply in manual mode, and
     * SETINICIO_CTO_FIX_LATITUD/LONGITUD hold the manually chosen point.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Activity context, set in onResume and nulled in onStop; the static methods check it for null
     * before showing toasts.
     */
    private static Context context;
    private static SensorManager sensorManager;
    /**
     * Holds this fragment so the static iniciarMapa can unregister it from sensorManager.
     */
    private static SensorEventListener sensorListener;
    private Sensor rotation;
    private Sensor magnetic;
    private Sensor accelerometer;
    /**
     * Manually chosen point; marcaLista redraws the own marker here in manual mode, and onDestroy
     * resets it to 0, which addMarker treats as "no position".
     */
    private static double targetLatitud = 0.000;
    private static double targetLongitud = 0.000;
    private Thread locationThread;
    /**
     * Set in onStop when the polling thread was still waiting, so that onStart restarts it.
     */
    private boolean ubicacionPendiente = false;
    /**
     * Loop flag of the polling thread. iniciarMapa (empty-data branch), an interrupt during the
     * sleep, and onStop set it to false; onStart sets it back to true when it restarts the thread,
     * and onDestroy also resets it to true.
     */
    private static boolean corriendo = true;
    /**
     * Latest raw magnetometer and accelerometer readings; onSensorChanged fuses them only once
     * both have arrived.
     */
    private float[] mGeomagnetic;
    private float[] mGravity;
    /**
     * Reusable buffers for rotation-vector events: a 4x4 rotation matrix and the
     * azimuth/pitch/roll angles in radians.
     */
    private float[] rotMat = new float[16];
    private float[] vals = new float[3];
    /**
     * Latest search task; onDestroy cancels it.
     */
    private TasaWap preGeo;
    /**
     * Running sum of accepted headings and the previous heading, used by the smoothing in
     * onSensorChanged.
     */
    private double angleAccumulator = 0;
    private double lastAngle = 0;
    private static String reporte = "";
    private Animation anim;
    /**
     * marcaLista draws terminals only while this is 0.
     */
    private static int mode = 0;

    /**
     * Counts polling rounds so that every fourth toast shows the manual-positioning hint instead
     * of the wait message.
     */
    private int cont = 0;
    /**
     * Maps a marker id (Marker.getId) to its Marcador, so onMarkerTapped can find the data for a
     * tapped marker.
     */
    private static Map<String, Marcador> markerData;

    /**
     * Last JSON reply that marcaLista drew. It is saved to instance state and redrawn by onResume
     * and setMenuVisibility.
     */
    private static String datoJson;

    private static String[][] url;
    /**
     * Infinite 1 s animator created in onCreate; only its animated fraction (0 to 1) is read, to
     * pulse the accuracy circle.
     */
    private static ValueAnimator accuracyAnimator;
    private static DaoSqliteSt dao;
    private static Circle accuracyCircle;
    private String poid = "";

    private static ImageButton btnLocation;
    private static ImageButton btnLock;
    /**
     * True when the user controls the camera: sensors are off, zoom controls and the location
     * button are shown. False when sensor headings turn the camera.
     */
    private static boolean locked = false;
    /**
     * Heading and tilt in degrees from onSensorChanged; animateCameraToBearing turns them into the
     * camera bearing and zoom.
     */
    private double bearing;
    private double pitch;

    /**
     * Number of accepted headings in the current smoothing batch.
     */
    private int cant = 0;

    private View rootView;

    /**
     * True once a position comes from the long-press dialog or from the cached replay. While it is
     * set, actualizarPosicion ignores live fixes and marcaLista stores each reply in preferences.
     */
    private static boolean manual = false;

    private Tracker mTracker;

    public CtoMapaFragment() {
    }

    /**
     * Stores prefs statically before any instance exists, so onCreate uses it instead of opening
     * the "Inicio" file; the argument bundle stays empty.
     */
    public static Fragment newInstance(SharedPreferences prefs) {

        CtoMapaFragment.prefs = prefs;
        CtoMapaFragment fragment = new CtoMapaFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds all terminal markers from a JSON reply. The reply is parsed with Gson into Ctos,
     * and each Cto becomes a Marcador stored under the id of its new marker. The icon comes from
     * the matching database row: fl_certifica parsed as true (case-insensitive, e.g. "TRUE") gives
     * the checked icon, and any other non-null text, such as "1", gives the unchecked one. Without
     * that flag, a non-empty photo path gives the photo icon, and otherwise the plain icon is
     * used. Requires googleMap, markerData and dao to be set.
     */
    public static void marcaLista(String respuesta) {

        Log.i("CtoMapaFragment", "Recibido: " + respuesta);

        // Clearing the map also takes away the own marker and the accuracy circle, which is why
        // the manual branch below adds the own marker again.
        googleMap.clear();
        markerData.clear();

        try {

            Ctos er = new Gson().fromJson(respuesta, Ctos.class);

            Log.i("CtoMapaFragment", "er is null?: " + (er == null));
            if (er != null) {
                Log.i("CtoMapaFragment", "er.getElementos() is null?: " + (er.getElementos() == null));
                // When the reply has no terminals, or mode is not 0, datoJson keeps its previous
                // value and only a toast is shown.
                if (er.getElementos() != null && er.getElementos().getCto() != null && mode == 0) {

                    for (Cto cto : er.getElementos().getCto()) {

                        // One cursor per element, read only if it has a row and always closed
                        // after the icon is chosen.
                        Cursor c = dao.getCtoByName(cto.getNombre());

                        int icono = R.drawable.ic_marker_cto;

                        Marcador data = new Marcador();
                        data.setTipo(Marcador.TIPO_TERMINAL);
                        data.setIpid(cto.getIpid());
                        data.setCentral(cto.getCentral());
                        data.setManzana(cto.getManzana());
                        data.setCaja(cto.getCaja());
                        data.setNombre(cto.getNombre());

                        // "ATO" elements take their distance from getAtoDistancia; any other type,
                        // including a null type, takes it from getCtoDistancia.
                        if (cto.getTipo() != null && cto.getTipo().contentEquals("ATO")) {
                            data.setDistancia(cto.getAtoDistancia());
                        } else {
                            data.setDistancia(cto.getCtoDistancia());
                        }

                        data.setTipoCto(cto.getTipo());
                        data.setCto(cto.getNombre());
                        data.setFibra(cto.getGrupo());

                        // A null value here, or from getDireccion or getParBajoAlto below, raises
                        // a NullPointerException, which neither catch clause at the end handles.
                        String pelo = cto.getParFuenteDiv();
                        pelo = pelo.trim();

                        data.setPelo(pelo);
                        data.setDireccion(cto.getDireccion().replace(";", ""));

                        data.setAtenuacionTeorica(cto.getAtenuacionTeorica());
                        data.setPar(cto.getParBajoAlto().replace(" ", ""));

                        // A failed parse is only logged and leaves the Marcador coordinates null.
                        // The same text is parsed again for the marker below, where a
                        // NumberFormatException reaches the outer handler and ends the whole loop.
                        try {
                            data.setLatitud(Double.parseDouble(cto.getLatitud()));
                            data.setLongitud(Double.parseDouble(cto.getLongitud()));
                        } catch (Exception e) {
                            Log.e("CtoMapaFragment", e.getMessage());
                        }

                        if (c.moveToFirst()) {

                            String path = c.getString(c.getColumnIndex("tx_path_completo"));
                            String potencia = c.getString(c.getColumnIndex("nu_potencia"));
                            String idmensaje = c.getString(c.getColumnIndex("id_mensaje"));
                            String idoperacion = c.getString(c.getColumnIndex("id_operacion"));
                            String mensaje = c.getString(c.getColumnIndex("tx_mensaje"));
                            String certifica = c.getString(c.getColumnIndex("fl_certifica"));

                            data.setPathFoto(path);
                            data.setPotencia(potencia);
                            data.setIdMensaje(idmensaje);
                            data.setIdOperacion(idoperacion);
                            data.setMensaje(mensaje);
                            data.setCertificado(certifica);

                            if (data.getCertificado() != null) {
                                if (Boolean.parseBoolean(data.getCertificado())) {
                                    icono = R.drawable.ic_marker_cto_chk;
                                } else {
                                    icono = R.drawable.ic_marker_cto_no_chk;
                                }
                            } else if (data.getPathFoto() != null && !data.getPathFoto().isEmpty()) {
                                icono = R.drawable.ic_marker_cto_foto;
                            } else {
                                icono = R.drawable.ic_marker_cto;
                            }

                        }
                        c.close();

                        // The marker title is the ipid. If addMarker skips the marker (latitude 0
                        // or no map), the key is "", and every such element overwrites the same
                        // entry.
                        String poid = addMarker(new LatLng(Double.parseDouble(cto.getLatitud()), Double.parseDouble(cto.getLongitud())),
                                cto.getIpid(), BitmapDescriptorFactory.fromResource(icono), "");

                        markerData.put(poid, data);

                    }

                    datoJson = respuesta;

                } else {

                    if (context != null) {
                        Toast.makeText(context, "No se encontraron elementos cerca...", Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                if (context != null) {
                    Toast.makeText(context, "No se encontraron elementos cerca...", Toast.LENGTH_LONG).show();
                }
            }

            // In manual mode the reply is persisted for onMapReady to replay, and the own marker
            // is restored at targetLatitud/targetLongitud, which map.clear removed.
            if (manual) {
                prefsEditor.putString("SETINICIO_CTO_CERCA", datoJson).apply();
                LatLng latLng = new LatLng(targetLatitud, targetLongitud);
                addMarker(latLng, "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
            }

        } catch (JsonSyntaxException e) {
            if (context != null) {
                Toast.makeText(context, "No se encontraron elementos cerca...", Toast.LENGTH_LONG).show();
            }
            e.printStackTrace();

        } catch (NumberFormatException e) {
            if (context != null) {
                Toast.makeText(context, "Ocurrió un error al procesar la consulta...", Toast.LENGTH_LONG).show();
            }
            e.printStackTrace();
        }

    }

    /**
     * Only stops the refresh spinner; the context argument does not affect the result.
     */
    public static void actualizarLista(Context context) {

        setRefresh(false);

    }

    /**
     * Has two modes. Empty datos means a live fix arrived: it ends the polling loop, animates to
     * zoom 18, and redraws the own marker only if one already exists. Non-empty datos replays a
     * manual search: it takes the JSON from preferences rather than from datos, locks the camera,
     * stops the sensors, and stores the point as the current position, so getLocation returns it.
     * It then draws the marker and circle and calls marcaLista.
     */
    public static void iniciarMapa(Context context, double latitude, double longitude, String datos) {

        if (datos == null || datos.isEmpty()) {

            if (fake) {
                latitude = latitude2;
                longitude = longitude2;
            }

            // Clearing this makes the polling thread leave its loop after its current 3 s sleep
            // and run its search.
            corriendo = false;

            Toast.makeText(context, "Posición obtenida, resolviendo elementos...", Toast.LENGTH_SHORT).show();

            LatLng latLng = new LatLng(latitude, longitude);
            moveCamera(latLng, 18, true);

            if (myMarker != null) {
                addMarker(new LatLng(latitude, longitude), "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
            }

        } else {

            datoJson = prefs.getString("SETINICIO_CTO_CERCA", "");

            LatLng latLng = new LatLng(latitude, longitude);
            manual = true;
            locked = true;

            sensorManager.unregisterListener(sensorListener);

            btnLocation.setVisibility(View.VISIBLE);

            if (googleMap != null) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
            }

            targetLatitud = latLng.latitude;
            targetLongitud = latLng.longitude;

            currentLatitude = String.valueOf(latLng.latitude);
            currentLongitude = String.valueOf(latLng.longitude);

            addMarker(latLng, "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
            // getLocation now returns the stored point with accuracy 0.1 m, which lies inside the
            // (0, 150) window, so the circle is drawn.
            drawAccuracyCircle(latLng);

            marcaLista(datoJson);

        }

    }

    /**
     * Returns the new marker's id for terminal markers; it returns "" for the own marker or when
     * nothing is added. Nothing is added when the latitude is exactly 0, the map is missing, or
     * the title is null; a zero longitude alone is not rejected. The title "Estoy aquí" selects
     * the draggable own marker, which replaces the previous one; any other title is appended to
     * markers.
     */
    private static String addMarker(LatLng position, String title, BitmapDescriptor descriptor, String snippet) {

        String id = "";

        if (position.latitude != 0.000 && googleMap != null && title != null) {

            if (title.contentEquals("Estoy aquí")) {

                if (myMarker != null) {
                    myMarker.remove();
                }

                myMarker = googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(descriptor)
                        .title(title)
                        .draggable(true)
                        .visible(true));


            } else {

                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(descriptor)
                        .title(title)
                        .draggable(false)
                        .visible(true));

                markers.add(marker);
                id = marker.getId();

            }

        }

        return id;

    }

    /**
     * Jumps to zoom 20 with tilt 30, using the panorama's position and bearing. It then clears
     * both panorama fields so later centering uses the normal camera.
     */
    static void moveToStreetView(StreetViewPanoramaLocation location, StreetViewPanoramaCamera camera) {

        Log.i("CtoMapaFragment", "StreetView Id: " + location.panoId);

        CameraPosition cp = new CameraPosition.Builder().target(location.position).zoom(20).bearing(camera.bearing).tilt(30).build();
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);

        googleMap.moveCamera(cu);

        svLocation = null;
        svCamera = null;

    }

    /**
     * Always uses tilt 30; movim chooses a smooth animation (true) or an immediate jump (false).
     */
    static void moveCamera(LatLng position, int zoom, boolean movim) {

        Log.i("CtoMapaFragment", "Coordenadas: " + position.latitude + " , " + position.longitude);

        CameraPosition cp = new CameraPosition.Builder().target(position).zoom(zoom).tilt(30).build();
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);

        if (cu != null) {
            if (movim) {
                googleMap.animateCamera(cu);
            } else {
                googleMap.moveCamera(cu);
            }
        }


    }

    /**
     * Draws a pulsing circle only when getLocation reports an accuracy above 0 and below 150 m.
     * Each frame reads the accuracy again, so with 40 m the radius grows from 0 to 40 m every
     * second. At an animated fraction of 0.5 the radius is 20 m and the stroke 3.5 px, and the
     * stroke runs from 1 to 6 px. The center is the given position, which may differ from the
     * point getLocation returns.
     */
    private static void drawAccuracyCircle(LatLng position) {

        Location ubicacion = CtoMapaFragment.getLocation(context);

        if (ubicacion != null) {
            if (ubicacion.getAccuracy() < 150.f && ubicacion.getAccuracy() != 0.f) {

                // The shared animator is stopped and stripped of listeners first, so only one
                // listener drives the single circle accuracyCircle.
                accuracyAnimator.cancel();
                accuracyAnimator.removeAllUpdateListeners();

                if (accuracyCircle != null) {
                    accuracyCircle.remove();
                }

                accuracyCircle = googleMap.addCircle(new CircleOptions()
                        .center(position)
                        .radius(ubicacion.getAccuracy())
                        .strokeColor(Color.parseColor("#aa1927a0")));

                accuracyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        float valorActual = valueAnimator.getAnimatedFraction();
                        Location ubi = CtoMapaFragment.getLocation(context);

                        if (accuracyCircle != null && ubi != null) {
                            accuracyCircle.setRadius(ubi.getAccuracy() * valorActual);
                            accuracyCircle.setStrokeWidth(1 + (5 * valorActual));
                        }
                    }
                });

                accuracyAnimator.start();

            }
        }

    }

    /**
     * Shows the indeterminate progress view on the sync item while loading and restores the plain
     * icon otherwise.
     */
    public static void setRefresh(boolean cargando) {

        if (refreshItem != null) {
            if (cargando) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                refreshItem.getActionView().setLongClickable(true);
            } else {
                refreshItem.setActionView(null);
            }
        }


    }

    /**
     * Order of sources: the stored currentLatitude/currentLongitude strings (accuracy fixed at 0.1
     * m), then myLocation, then the last GPS fix, then the last network fix. Returns null when
     * context is null, or when it reaches the system sources without either location permission or
     * with no cached fix.
     */
    public static Location getLocation(Context context) {

        Location ubicacion = null;

        if (context != null) {

            if (currentLatitude != null && currentLongitude != null) {

                ubicacion = new Location("My Pos");
                ubicacion.setLatitude(Double.parseDouble(currentLatitude));
                ubicacion.setLongitude(Double.parseDouble(currentLongitude));
                ubicacion.setAccuracy(.1f);

            } else if (myLocation != null) {

                ubicacion = myLocation;

            } else {

                locationManager =
                        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        ubicacion = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (ubicacion == null) {
                            ubicacion = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }
                }
            }
        }

        return ubicacion;

    }

    /**
     * Takes the last space-separated token and returns its first run of 1 to 6 digits. "Calle Sol
     * 1234" gives "1234", "Calle 12B" gives "12", and "1234567" gives "123456". A last token with
     * no digits gives "", because matches[0] is preset. Trailing spaces are dropped by split, so
     * "Calle 12 " still gives "12". Only the first of up to five matches is returned.
     */
    public static String extractNumero(String var) {
        String r = "";
        String[] matches = new String[5];

        String[] direccion = var.split(Pattern.quote(" "));

        if (direccion.length > 0) {
            String numero = direccion[direccion.length - 1];
            Pattern p = Pattern.compile("\\d{1,6}");

            Matcher m = p.matcher(numero);
            int i = 0;

            matches[i] = "";

            while (m.find() && i < 5) {
                matches[i] = numero.substring(m.start(), m.end());
                i++;
            }

            r = matches[0];
        }

        return r;

    }

    /**
     * Creates fresh static collections and a fresh animator on each creation, so markers and data
     * from a previous instance are dropped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = ((MainApp) getActivity().getApplication()).getDefaultTracker();

        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
        }

        // One editor is shared by every write in this class; each write is committed with apply.
        prefsEditor = prefs.edit();

        myLocation = new Location("Mi Locacion");
        cursorLocation = new Location("Cursor");

        markers = new ArrayList<>();
        markerData = new HashMap<>();

        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

        sensorListener = this;

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // setIntValues(0, 100) and the IntEvaluator only give the animator a range; the update
        // listener reads getAnimatedFraction, which is shaped by the accelerate-decelerate
        // interpolator.
        accuracyAnimator = new ValueAnimator();
        accuracyAnimator.setRepeatCount(ValueAnimator.INFINITE);
        accuracyAnimator.setRepeatMode(ValueAnimator.RESTART);
        accuracyAnimator.setIntValues(0, 100);
        accuracyAnimator.setDuration(1000);
        accuracyAnimator.setEvaluator(new IntEvaluator());
        accuracyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        estado = new EstadoConexion(getActivity());

        if (estado.isInternetLenta()) {
            Toast.makeText(getActivity(), "Su conexión es lenta, puede que tenga problemas para ver el mapa y los marcadores ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Inflates the layout, wires the two buttons, and attaches or creates the map fragment whose
     * getMapAsync ends in onMapReady. On a fresh start it launches the polling thread; when
     * restoring, it brings back the JSON, lock, manual flag and zoom instead. Returns null when
     * there is no container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

                                 if (container == null) {
                                     return null;
                                 }
                                 rootView = inflater.inflate(R.layout.fragment_cto_mapa, container, false);

                                 btnLocation = (ImageButton) rootView.findViewById(R.id.btnLocation);
                                 btnLock = (ImageButton) rootView.findViewById(R.id.btnLock);

                                 btnLocation.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         // Recenters at zoom 20, redraws the own marker and
                                         // circle, and opens the own marker's info window.
                                         centerOnMyLocation(true, 20);
                                         if (myMarker != null) {
                                             myMarker.showInfoWindow();
                                         }
                                     }
                                 });

                                 btnLock.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {

                                         // Unlocking hands the camera to the sensors and hides the
                                         // zoom controls and location button; locking stops the
                                         // sensors and shows them again.
                                         if (locked) {

                                             locked = false;
                                             btnLock.setImageResource(R.drawable.ic_unlock);
                                             btnLocation.setVisibility(View.GONE);

                                             registerSensors();

                                             if (googleMap != null) {
                                                 googleMap.getUiSettings().setZoomControlsEnabled(false);
                                             }

                                         } else {

                                             locked = true;
                                             btnLock.setImageResource(R.drawable.ic_lock);
                                             btnLocation.setVisibility(View.VISIBLE);

                                             Log.i("CtoMapaFragment", "unregisterListener");
                                             sensorManager.unregisterListener(sensorListener);

                                             if (googleMap != null) {
                                                 googleMap.getUiSettings().setZoomControlsEnabled(true);
                                             }

                                         }

                                     }
                                 });

                                 if (mapFragment == null) {

                                     // The map is first looked up among the child fragments. If it
                                     // is absent, a new SupportMapFragment is placed into R.id.map
                                     // through getFragmentManager.
                                     mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

                                     if (mapFragment == null) {

                                         FragmentManager fm = getFragmentManager();
                                         FragmentTransaction ft = fm.beginTransaction();
                                         mapFragment = SupportMapFragment.newInstance();
                                         ft.replace(R.id.map, mapFragment).commit();

                                     }

                                     if (mapFragment != null) {
                                         mapFragment.getMapAsync(this);
                                     }

                                 }

                                 if (savedInstanceState == null) {

                                     startLocationThread();

                                 } else {

                                     // Keys written by onSaveInstanceState; zoom defaults to 16
                                     // when no map position was saved.
                                     datoJson = savedInstanceState.getString("ARG_MARCADORES");
                                     locked = savedInstanceState.getBoolean("ARG_LOCK");
                                     manual = savedInstanceState.getBoolean("ARG_MANUAL");

                                     int zoom = 16;

                                     if (savedInstanceState.containsKey("Zoom")) {
                                         zoom = (int) savedInstanceState.getFloat("Zoom");
                                     }

                                     // googleMap is static, so it can still hold the previous
                                     // instance's map at this point; without it, no centering
                                     // happens here.
                                     if (googleMap != null) {
                                         centerOnMyLocation(true, zoom);
                                     }

                                 }

                                 return rootView;

                             }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (getArguments() != null) {

        }

        if (url == null) {
            url = new String[][]{{"", ""}};
        }

        // Needed so that onCreateOptionsMenu runs and refreshItem gets set.
        setHasOptionsMenu(true);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens the database and sets the shared context. It looks up the sensors before
     * registerSensors can use them, then applies the lock or manual state. Finally it redraws the
     * last reply when the map is ready.
     */
    @Override
    public void onResume() {

        if (dao == null) {
            dao = new DaoSqliteSt(getActivity());
        }

        if (!dao.isDbOpen()) {
            dao.openw();
        }

        mTracker.setScreenName("CtoMapaFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        context = getActivity();

        rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Manual mode counts as locked for the sensors, even when the lock flag is false.
        if (locked || manual) {

            sensorManager.unregisterListener(sensorListener);
            btnLocation.setVisibility(View.VISIBLE);

            if (googleMap != null) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
            }
        } else {
            registerSensors();
        }

        if (locked) {
            btnLock.setImageResource(R.drawable.ic_lock);
        } else {
            btnLock.setImageResource(R.drawable.ic_unlock);
        }

        if (datoJson != null && !datoJson.isEmpty()) {
            if (googleMap != null) {
                marcaLista(datoJson);
            }
        }

        super.onResume();

    }

    /**
     * Captures the sync item for setRefresh and makes sure the database is open, because
     * marcaLista may run before onResume.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.mapa_fibra, menu);

        refreshItem = menu.findItem(R.id.action_sync);

        if (dao == null || !dao.isDbOpen()) {
            dao = new DaoSqliteSt(getActivity());
            dao.openw();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sync leaves manual mode, forgets the cached reply, unlocks, and turns the sensors on. It
     * then searches around getLocation with "150" and "25", whereas the polling thread uses "100",
     * "50" and a manual point "300", "50". currentLatitude/currentLongitude are not cleared here,
     * so a point stored by an earlier manual search or replay is what getLocation returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ok = true;

        if (item.getItemId() == R.id.action_sync) {

            manual = false;
            prefsEditor.remove("SETINICIO_CTO_CERCA").apply();

            Location loc = getLocation(getActivity());
            locked = false;

            btnLock.setVisibility(View.VISIBLE);
            btnLock.setImageResource(R.drawable.ic_unlock);
            btnLocation.setVisibility(View.GONE);

            registerSensors();

            if (googleMap != null) {
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }

            if (loc != null) {

                double latitud = loc.getLatitude();
                double longitud = loc.getLongitude();

                if (fake) {
                    latitud = latitude2;
                    longitud = longitude2;
                }

                // A latitude or longitude of exactly 0 is treated as having no fix, and no request
                // is made.
                if (latitud != 0 && longitud != 0) {

                    setRefresh(true);

                    String[] url = new String[]{String.valueOf(latitud), String.valueOf(longitud), "150", "25"};
                    searchCtos(url);

                }

            }
        } else {
            ok = super.onOptionsItemSelected(item);
        }

        return ok;

    }

    /**
     * Throws a RuntimeException when the host activity does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Restarts polling only if onStop interrupted it while it was still waiting for a position.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (ubicacionPendiente) {
            ubicacionPendiente = false;
            corriendo = true;
            startLocationThread();
        }
    }

    /**
     * Stops the pulse and drops its listener, so the next drawAccuracyCircle must attach a new
     * one; it also stops sensor updates.
     */
    @Override
    public void onPause() {
        super.onPause();

        accuracyAnimator.cancel();
        accuracyAnimator.removeAllUpdateListeners();

        sensorManager.unregisterListener(sensorListener);

        if (!locked) {

        } else {

        }

    }

    /**
     * The order matters: ubicacionPendiente is computed from corriendo before corriendo is
     * cleared. The interrupt wakes the thread from its sleep, and the thread then returns without
     * searching. Nulling context makes later static toasts skip.
     */
    @Override
    public void onStop() {

        prefsEditor.remove("cajas_cerca");
        prefsEditor.apply();

        reporte = "";

        if (locationThread != null) {
            ubicacionPendiente = corriendo && locationThread.isAlive();
            locationThread.interrupt();
        }

        corriendo = false;

        context = null;

        super.onStop();

    }

    /**
     * Resets the shared target point and the loop flag for the next instance, and cancels any
     * running search.
     */
    @Override
    public void onDestroy() {

        targetLatitud = 0.000;
        targetLongitud = 0.000;

        corriendo = true;

        if (preGeo != null) {
            preGeo.cancelar();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * After setting up the map, checks whether a manual search was cached. If so, it stops polling
     * and replays it at the stored point. Missing coordinate keys default to "0", giving (0, 0),
     * where addMarker draws nothing.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        if (map != null) {

            setupMap(map);

            if (prefs.contains("SETINICIO_CTO_CERCA")) {

                if (locationThread != null) {
                    locationThread.interrupt();
                }

                double latitud = Double.parseDouble(prefs.getString("SETINICIO_CTO_FIX_LATITUD", "0"));
                double longitud = Double.parseDouble(prefs.getString("SETINICIO_CTO_FIX_LONGITUD", "0"));
                LatLng latLng = new LatLng(latitud, longitud);

                manual = true;
                moveCamera(latLng, 16, true);
                iniciarMapa(getActivity(), latitud, longitud, prefs.getString("SETINICIO_CTO_CERCA", ""));

            }

        }
    }

    /**
     * Redraws the last reply whenever the fragment becomes visible; marcaLista needs googleMap and
     * markerData at that moment.
     */
    @Override
    public void setMenuVisibility(boolean visible) {

        super.setMenuVisibility(visible);
        if (visible) {
            if (datoJson != null && !datoJson.isEmpty()) {
                marcaLista(datoJson);
            }
        }

    }

    /**
     * Stores the map, hides the zoom controls, and wires the listeners. A plain tap turns the
     * location button gray, and centerOnMyLocation turns it blue again. A long press offers manual
     * positioning. Marker taps reach onMarkerTapped after a delay. Only the own marker gets custom
     * info contents.
     */
    private void setupMap(GoogleMap map) {

        googleMap = map;

        if (googleMap != null) {

            googleMap.getUiSettings().setZoomControlsEnabled(false);

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    btnLocation.setImageResource(R.drawable.ic_location_gray);

                }
            });

            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    showManualPositionDialog(latLng);
                }
            });

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {

                    btnLocation.setImageResource(R.drawable.ic_location_gray);

                    // The 400 ms delay lets the default marker handling run first, since returning
                    // false keeps the default centering and info window.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("CtoMapaFragment", "Click on marker: " + marker.getTitle());

                            onMarkerTapped(marker.getPosition(), marker.getTitle(), marker.getId());
                        }
                    }, 400);

                    return false;

                }
            });

            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (marker.getTitle().contentEquals("Estoy aquí")) {
                    }
                }
            });

            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the default info window frame, so only its contents are
                    // customized below.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    View v = null;

                    // Other markers get null contents, which makes the map show its default
                    // title-only contents.
                    if (marker.getTitle().contentEquals("Estoy aquí")) {

                        v = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);

                        LatLng latLng = marker.getPosition();

                        TextView tvLat = ((TextView) v.findViewById(R.id.tv_lat));
                        TextView tvLng = ((TextView) v.findViewById(R.id.tv_lng));

                        // Six decimals of a degree, e.g. -12.3456789 shows as "Lat: -12.345679";
                        // the separator depends on the device locale.
                        tvLat.setText("Lat: " + String.format("%.6f", latLng.latitude));
                        tvLng.setText("Lng: " + String.format("%.6f", latLng.longitude));

                    }

                    return v;

                }

            });
        } else {
            Toast.makeText(getActivity(), "Google maps no disponible", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Centers without a marker at zoom 16, then starts a background thread. The thread shows a
     * toast every 3 s, with counts 1, 2 and 3 showing the wait message and count 4 the hint. Once
     * corriendo is false it shows the spinner and searches around getLocation with "100" and "50".
     * The do-while runs at least one round even if corriendo is already false.
     */
    private void startLocationThread() {

        centerOnMyLocation(false, 16);

        locationThread = new Thread(new Runnable() {
            @Override
            public void run() {

                ActivityManager actvityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

                cont = 1;

                do {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if ((cont % 4) == 0) {
                                Toast.makeText(getActivity(), "Si conoce su posición bloquee el candado,  indiquela en el mapa y mantenga presionado", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Obteniendo posición, espere...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    cont++;

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // An interrupt, from onStop, searchAt or onMapReady, ends the thread
                        // without searching.
                        corriendo = false;
                        e.printStackTrace();
                        return;
                    }

                } while (corriendo);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRefresh(true);
                    }
                });

                Location loc = getLocation(getActivity());

                if (loc != null) {

                    double latitud = loc.getLatitude();
                    double longitud = loc.getLongitude();

                    if (fake) {
                        latitud = latitude2;
                        longitud = longitude2;
                    }

                    if (latitud != 0 && longitud != 0) {

                        String[] url = new String[]{String.valueOf(latitud), String.valueOf(longitud), "100", "50"};
                        searchCtos(url);

                    }

                }

            }
        });

        locationThread.start();

    }

    /**
     * On "Si" it persists the tapped point for later replay, switches to manual mode, and searches
     * within "300". The reply is stored under SETINICIO_CTO_CERCA later, by marcaLista, because
     * manual is already set when the reply arrives.
     */
    private void showManualPositionDialog(final LatLng latLng) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Posicionamiento Manual");
        builder.setMessage("¿Desea que su nueva posición sea esta?");

        builder.setPositiveButton("Si",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        prefsEditor.putString("SETINICIO_CTO_FIX_LATITUD", String.valueOf(latLng.latitude));
                        prefsEditor.putString("SETINICIO_CTO_FIX_LONGITUD", String.valueOf(latLng.longitude));
                        prefsEditor.apply();

                        manual = true;

                        searchAt(latLng, "300");

                        setRefresh(true);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("BUTTON")
                                .setAction("CLICK")
                                .setLabel("MapasElementos_Posicionamiento_Manual")
                                .build());

                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes the drawn terminal markers and stops polling. It then stores pos as the current
     * position, so getLocation and centerOnMyLocation use it with accuracy 0.1 m. Finally it
     * requests the search and moves to pos at zoom 18 with the own marker.
     */
    private void searchAt(LatLng pos, String radio) {

        for (Marker m : markers) {
            m.remove();
        }

        if (locationThread != null && locationThread.isAlive()) {
            locationThread.interrupt();
        }

        btnLock.setVisibility(View.INVISIBLE);
        btnLocation.setVisibility(View.GONE);

        locked = false;

        targetLatitud = pos.latitude;
        targetLongitud = pos.longitude;

        currentLatitude = String.valueOf(pos.latitude);
        currentLongitude = String.valueOf(pos.longitude);

        Toast.makeText(getActivity(), "Obteniendo información, espere...", Toast.LENGTH_SHORT).show();

        String[] url = new String[]{currentLatitude, currentLongitude, radio, "50"};
        searchCtos(url);
        centerOnMyLocation(true, 18);

    }

    /**
     * Starts a TasaWap task named "ont_cerca" with the coordinate and radius strings when online.
     * When offline, it posts the toast and the spinner reset to the UI thread, because it may be
     * called from the polling thread.
     */
    private void searchCtos(String[] url) {

        if (estado.isInternet()) {

            preGeo = new TasaWap(getActivity(), "ont_cerca");
            preGeo.execute(url);

        } else {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(context, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
                    setRefresh(false);

                }
            });

        }

    }

    /**
     * Opens the detail dialog only for a marker other than "Estoy aquí" whose Marcador is a
     * terminal, and only when getLocation returns some position.
     */
    void onMarkerTapped(final LatLng position, String title, String key) {

        final Marcador data = markerData.get(key);

        if (!title.contentEquals("Estoy aquí") && data != null && data.tipo == Marcador.TIPO_TERMINAL) {

            Location ubicacion = getLocation(context);

            if (ubicacion != null) {
                showCtoDialog(position, data);
            }

        }

    }

    /**
     * Fills each field from the Marcador, using "Sin Datos" when a field is null. The NFC payload
     * reads the TextViews, so those placeholders go into it too. The NFC button is hidden when the
     * device has no NFC adapter.
     */
    private void showCtoDialog(final LatLng position, final Marcador data) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialogo_fibra);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.llTitulo).setVisibility(View.VISIBLE);

        final TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
        final TextView txtDireccion = (TextView) dialog.findViewById(R.id.txtDireccion);
        final TextView txtCentral = (TextView) dialog.findViewById(R.id.txtCentral);
        final TextView txtManzana = (TextView) dialog.findViewById(R.id.txtMna);
        final TextView txtCaja = (TextView) dialog.findViewById(R.id.txtCaja);
        final TextView txtFibra = (TextView) dialog.findViewById(R.id.txtFibra);
        final TextView txtPelo = (TextView) dialog.findViewById(R.id.txtPelo);

        if (data.tipo == Marcador.TIPO_TERMINAL) {

            if (data.direccion != null) {
                txtDireccion.setText(data.direccion);
            } else {
                txtDireccion.setText("Sin Datos");
            }

            if (data.central != null) {
                txtCentral.setText(data.central);
            } else {
                txtCentral.setText("Sin Datos");
            }

            if (data.manzana != null) {
                txtManzana.setText(data.manzana);
            } else {
                txtManzana.setText("Sin Datos");
            }

            if (data.caja != null) {
                txtCaja.setText(data.caja);
            } else {
                txtCaja.setText("Sin Datos");
            }

            if (data.ipid != null) {
                txtTitulo.setText(data.ipid);
            } else {
                txtTitulo.setText("Sin Datos");
            }

            if (data.getFibra() != null) {
                txtFibra.setText(data.getFibra());
            } else {
                txtFibra.setText("Sin Datos");
            }

            if (data.getPelo() != null) {
                txtPelo.setText(data.getPelo());
            } else {
                txtPelo.setText("Sin Datos");
            }

        }

        dialog.findViewById(R.id.btnAdjuntar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    // The whole Marcador, serialized with Gson, is what the host receives.
                    listener.onFragmentInteraction(new Gson().toJson(data));
                }
            }
        });

        Button btnNfc = (Button) dialog.findViewById(R.id.btnNfc);
        btnNfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The address is split into street and number: "Calle Sol 1234" gives "1234" and
                // "Calle Sol". replace removes every occurrence, so "Ruta 5 Km 5" gives "5" and
                // "Ruta  Km". When no number is found, "" is returned and the address stays
                // unchanged.
                String str = txtDireccion.getText().toString();
                String numero = extractNumero(str);
                // Nine pipe-separated fields in a fixed order, ending with the pair taken straight
                // from the Marcador; NfcActivity receives this string as NFC_DATA.
                String nfcData = String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s",
                        txtTitulo.getText().toString().trim(),
                        txtCentral.getText().toString().trim(),
                        txtManzana.getText().toString().trim(),
                        txtCaja.getText().toString().trim(),
                        txtFibra.getText().toString().trim(),
                        txtPelo.getText().toString().trim(),
                        str.replace(numero, "").trim(),
                        numero.trim(),
                        data.getPar());

                Intent nfc = new Intent(context, NfcActivity.class);
                nfc.putExtra("NFC_DATA", nfcData);
                dialog.dismiss();
                startActivity(nfc);

            }
        });

        if (NfcAdapter.getDefaultAdapter(context) == null) {
            btnNfc.setVisibility(View.GONE);
        }

        dialog.show();

    }

    /**
     * Prefers the rotation-vector sensor. Without it, both the magnetometer and the accelerometer
     * are registered, and onSensorChanged fuses them.
     */
    private void registerSensors() {

        if (rotation != null) {
            sensorManager.registerListener(sensorListener, rotation, SensorManager.SENSOR_DELAY_NORMAL);
            Log.i("CtoMapaFragment", rotation.getName());
        } else {
            if (magnetic != null) {
                sensorManager.registerListener(sensorListener, magnetic, SensorManager.SENSOR_DELAY_UI);
                Log.i("CtoMapaFragment", magnetic.getName());
            }
            if (accelerometer != null) {
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                Log.i("CtoMapaFragment", accelerometer.getName());
            }
        }


    }

    /**
     * Acts only when getLocation returns a location that has an accuracy and nonzero coordinates.
     * A Location reports an accuracy only once one is set, so the myLocation object built in
     * onCreate does not pass this test, while the location built from the stored strings does. On
     * success it updates myLocation, shows the accuracy (e.g. "Precisión: 0.10 metros"),
     * optionally draws the marker and circle, and moves the camera.
     */
    private void centerOnMyLocation(boolean addMarker, int zoom) {

        Location loc = getLocation(getActivity());

        double latitud = 0.000;
        double longitud = 0.000;

        if (loc != null && loc.hasAccuracy()) {

            latitud = loc.getLatitude();
            longitud = loc.getLongitude();

            if (fake) {
                latitud = latitude2;
                longitud = longitude2;
            }

        }

        if (loc != null && latitud != 0.000 && longitud != 0.000) {

            if (fake) {
                latitud = latitude2;
                longitud = longitude2;
            }

            Log.i("CtoMapaFragment", "irAMiLugar - Latitud: " + latitud + " Longitud: " + longitud);

            myLocation.setLatitude(latitud);
            myLocation.setLongitude(longitud);

            this.latitud = String.valueOf(latitud);
            this.longitud = String.valueOf(longitud);

            LatLng latLng = new LatLng(latitud, longitud);

            Toast.makeText(getActivity(), String.format("Precisión: %.2f metros", loc.getAccuracy()), Toast.LENGTH_SHORT).show();

            if (addMarker) {

                addMarker(latLng, "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
                drawAccuracyCircle(latLng);

            }

            if (svLocation == null && svCamera == null) {

                Log.i("CtoMapaFragment", "svLocation==null");
                moveCamera(latLng, zoom, true);

            } else {

                moveToStreetView(svLocation, svCamera);

            }

            btnLocation.setImageResource(R.drawable.ic_location_blue);

        }
    }


    /**
     * Applies a live position unless manual mode is on. It moves the own marker and redraws the
     * circle, and when unlocked it also keeps the camera on it at the current zoom, which needs
     * googleMap.
     */
    public void actualizarPosicion(double latx, double lonx) {

        if (!manual) {
            if (fake) {
                latx = latitude2;
                lonx = longitude2;
            }

            LatLng position = new LatLng(latx, lonx);

            myLocation.setLatitude(latx);
            myLocation.setLongitude(lonx);
            addMarker(position, "Estoy aquí", BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");

            if (!locked) {
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                moveCamera(position, (int) cameraPosition.zoom, true);
            }
            drawAccuracyCircle(position);

        }


    }

    /**
     * Aims the camera at a point 5 m ahead of the own marker along the heading. Zoom is 20 + 3 ×
     * pitch / 90, so a pitch of -45° gives 18.5 and 0° gives 20. A true argument animates the
     * move; false jumps at once, which is what onSensorChanged uses.
     */
    private void animateCameraToBearing(Boolean instantly) {

        if (myMarker != null) {

            LatLng latLong = myMarker.getPosition();

            CameraPosition currentPlace = new CameraPosition.Builder()
                    .bearing((float) bearing).target(SphericalUtil.computeOffset(latLong, 5, bearing))
                    .zoom(20.0f + 3.0f * ((float) pitch / 90.0f)).build();

            if (googleMap != null) {
                if (instantly) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
                }
            }

        }

    }

    /**
     * Writes the keys that onCreateView reads back when restoring.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (googleMap != null && googleMap.getCameraPosition() != null) {
            outState.putFloat("Zoom", googleMap.getCameraPosition().zoom);
        }

        outState.putString("ARG_MARCADORES", datoJson);
        outState.putBoolean("ARG_LOCK", locked);
        outState.putBoolean("ARG_MANUAL", manual);

        super.onSaveInstanceState(outState);
    }

    /**
     * A rotation-vector event turns the camera straight away. For magnetometer plus accelerometer,
     * headings are averaged. A new heading within 5° of the previous one is added to
     * angleAccumulator, and pitch is summed in place. After 11 accepted samples (cant > 10), the
     * averages are applied and the batch resets. A jump of 5° or more, e.g. 90 to 96, is not
     * counted but still becomes the reference for the next sample.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {

            case Sensor.TYPE_ROTATION_VECTOR:

                SensorManager.getRotationMatrixFromVector(rotMat, event.values);
                SensorManager.getOrientation(rotMat, vals);

                bearing = Math.toDegrees(vals[0]);
                pitch = Math.toDegrees(vals[1]);

                animateCameraToBearing(false);

                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeomagnetic = event.values;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                mGravity = event.values;
                break;
        }

        if (mGravity != null && mGeomagnetic != null) {

            // Inside this block, R names the float array and hides the resource class, so resource
            // ids cannot be written as R.x here.
            float R[] = new float[9];
            float I[] = new float[9];

            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {

                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                lastAngle = bearing;
                bearing = Math.toDegrees(orientation[0]);

                double angDif = Math.abs(lastAngle - bearing);

                if (angDif < 5) {

                    angleAccumulator += bearing;
                    pitch = Math.toDegrees(orientation[1]) + pitch;

                    cant++;

                    if (cant > 10) {

                        bearing = angleAccumulator / cant;
                        angleAccumulator = 0;

                        pitch = pitch / cant;

                        animateCameraToBearing(false);

                        pitch = 0;
                        cant = 0;

                    }
                }
            }

        }

    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int i) {
        // Only logs the sensor's accuracy level; the camera logic does not use it.
        Log.i("CtoMapaFragment", "Accuracy del sensor " + sensor.getName() + " es:" + i);
    }

    /**
     * Implemented by the host activity; it receives the JSON of the Marcador chosen in the dialog.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String uri);
    }

    /**
     * Data for one map marker, filled by marcaLista and serialized with Gson when handed to the
     * host. The outer class reads some fields directly, which a nested class allows.
     */
    public static class Marcador {

        /**
         * Compared against tipo; a new Marcador's tipo is 0, which equals TIPO_TERMINAL, and
         * marcaLista sets it explicitly.
         */
        public static int TIPO_TERMINAL = 0;
        public static int TIPO_ARMARIO = 1;
        public static int TIPO_POSTE = 2;

        private String central;
        private String manzana;
        private String caja;
        private String armario;
        private String ipid;
        private String direccion;
        private String distancia;
        private String nombre;
        private String cto;
        private String fibra;
        /**
         * Stored trimmed by marcaLista.
         */
        private String pelo;
        private String potencia;
        private String idMensaje;
        private String idOperacion;
        private String mensaje;
        private String tipoCto;
        private boolean resultadoOk;
        private String pathFoto;
        /**
         * Text flag from the database, read with Boolean.parseBoolean to choose the marker icon.
         */
        private String certificado;
        /**
         * Boxed so they can stay null when marcaLista cannot parse the coordinate text.
         */
        private Double latitud;
        private Double longitud;

        private int tipo;

        private Double atenuacionTeorica;

        /**
         * Stored by marcaLista with all spaces removed, and appended unchanged as the last NFC
         * field.
         */
        private String par;

        public String getCentral() {
            return central;
        }

        public void setCentral(String central) {
            this.central = central;
        }

        public String getManzana() {
            return manzana;
        }

        public void setManzana(String manzana) {
            this.manzana = manzana;
        }

        public String getCaja() {
            return caja;
        }

        public void setCaja(String caja) {
            this.caja = caja;
        }

        public String getArmario() {
            return armario;
        }

        public void setArmario(String armario) {
            this.armario = armario;
        }

        public String getIpid() {
            return ipid;
        }

        public void setIpid(String ipid) {
            this.ipid = ipid;
        }

        public String getDireccion() {
            return direccion;
        }

        public void setDireccion(String direccion) {
            this.direccion = direccion;
        }

        public String getDistancia() {
            return distancia;
        }

        public void setDistancia(String distancia) {
            this.distancia = distancia;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getCto() {
            return cto;
        }

        public void setCto(String cto) {
            this.cto = cto;
        }

        public String getFibra() {
            return fibra;
        }

        public void setFibra(String fibra) {
            this.fibra = fibra;
        }

        public String getPelo() {
            return pelo;
        }

        public void setPelo(String pelo) {
            this.pelo = pelo;
        }

        public String getPotencia() {
            return potencia;
        }

        public void setPotencia(String potencia) {
            this.potencia = potencia;
        }

        public String getIdMensaje() {
            return idMensaje;
        }

        public void setIdMensaje(String idMensaje) {
            this.idMensaje = idMensaje;
        }

        public String getIdOperacion() {
            return idOperacion;
        }

        public void setIdOperacion(String idOperacion) {
            this.idOperacion = idOperacion;
        }

        public String getMensaje() {
            return mensaje;
        }

        public void setMensaje(String mensaje) {
            this.mensaje = mensaje;
        }

        public String getPathFoto() {
            return pathFoto;
        }

        public void setPathFoto(String pathFoto) {
            this.pathFoto = pathFoto;
        }

        public int getTipo() {
            return tipo;
        }

        public void setTipo(int tipo) {
            this.tipo = tipo;
        }

        public String getCertificado() {
            return certificado;
        }

        public void setCertificado(String certificado) {
            this.certificado = certificado;
        }

        public Double getLatitud() {
            return latitud;
        }

        public void setLatitud(Double latitud) {
            this.latitud = latitud;
        }

        public Double getLongitud() {
            return longitud;
        }

        public void setLongitud(Double longitud) {
            this.longitud = longitud;
        }

        public boolean isResultadoOk() {
            return resultadoOk;
        }

        public void setResultadoOk(boolean resultadoOk) {
            this.resultadoOk = resultadoOk;
        }

        public Double getAtenuacionTeorica() {
            return atenuacionTeorica;
        }

        public void setAtenuacionTeorica(Double atenuacionTeorica) {
            this.atenuacionTeorica = atenuacionTeorica;
        }

        public String getTipoCto() {
            return tipoCto;
        }

        public void setTipoCto(String tipoCto) {
            this.tipoCto = tipoCto;
        }

        public String getPar() {
            return par;
        }

        public void setPar(String par) {
            this.par = par;
        }
    }

    // Fixed test position used instead of the real one when fake is set
    private static boolean fake = false;
    /**
     * When fake is true, iniciarMapa, onOptionsItemSelected, the polling thread,
     * centerOnMyLocation and actualizarPosicion use these in place of the real coordinates.
     */
    private static double latitude2 = -34.6076441415;
    private static double longitude2 = -58.431258346;

}
