/*
 * Shows and manages the photos of one element within a case: it lists the stored photos with
 * rotated thumbnails, lets the user delete several at once, and takes new photos with the camera
 * app, recording each with the current position and device orientation. When no element name is
 * known yet, a modal dialog creates the element and fills its address from a background geocoding
 * thread. Fused location updates and accelerometer/magnetometer events write into static fields
 * (latitud, longitud, precision, azimut, inclinacion, rotacion). The geocoding thread, the map
 * button and onActivityResult read those fields later. The Google API client is connected in
 * onStart and disconnected in onStop, and sensors are registered in onResume. The dao opened in
 * onCreate is replaced by a freshly opened one by several callers whenever isDbOpen reports it
 * closed.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lordalin.common.ExifHelper;
import com.lordalin.common.ImageHelper;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FotosElementoFragment extends Fragment implements
		GpsStatus.Listener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	public static final String TAG = "FotosElementoFragment";

	private static final String ARG_ITEM_POSICION_ACTIVADA = "activated_position";
	/**
	 * Request code that ties the camera intent started in sacarFoto to the branch in
	 * onActivityResult that saves and registers the photo.
	 */
	private static final int PHOTO_REQUEST = 777;

	/**
	 * These fields are static, so their values outlive this fragment instance and are shared by
	 * every instance in the process; casoNombre is assigned only from the arguments Bundle or from
	 * a result with request code 888, never from saved state.
	 */
	private static String casoNombre;
	private static String elementoNombre;
	private static DaoSqliteSt dao;
	private static SimpleCursorAdapter fotosAdapter;

	private Sensor magnetometro;
	private Sensor acelerometro;
	private static SensorManager sensorManager;

	private float[] valoresAcelerometro;
	private float[] valoresMagneticos;
	LocationRequest locationRequest;
	private GoogleApiClient googleApiClient;

	/**
	 * Latest fix and orientation, written by onLocationChanged and the sensor listener and read by
	 * the geocoding thread, the map button and onActivityResult when a photo is stored.
	 */
	private static double latitud;
	private static double longitud;
	private static double azimut;
	private static double altitud;
	private static double inclinacion;
	/**
	 * Starts at -10, which would pass the geocoder's below-70 and non-zero test, but the geocoder
	 * still waits because ubicacionLista stays false until onLocationChanged overwrites this with
	 * a real accuracy.
	 */
	private static float precision = -10f;
	private static double rotacion = 0;

	private EstadoConexion estadoConexion;
	/**
	 * Counts orientation updates so the azimuth label is rewritten only once the count passes 10,
	 * that is on every 11th update, after which it resets to 0.
	 */
	int contadorSensor = 0;
	private Context contexto;
	private long idElemento;
	private long idCaso;

	File dirApp;
	File dirFotos;
	SimpleDateFormat formatoFechaHora;
	SimpleDateFormat formatoHora;
	private SharedPreferences preferencias;
	private String idSap;
	MenuItem menuAgregar;
	String tipoElemento;
	String tipoSuceso;
	public File miFoto;
	private List<String> idsSeleccionados;
	private Bundle argumentos;
	private ListView listView;
	private TextView latitudView;
	private TextView longitudView;
	private TextView precisionView;
	private TextView altitudView;
	private TextView azimutView;
	private TextView direccionView;
	private Button elementosRedButton;
	private String direccion;
	private String arbol;
	private String central;
	private String manzana;
	private String caja;
	private String armario;
	private String ipic;
	/**
	 * Checked list row to restore; INVALID_POSITION means none, and in that case nothing is
	 * written to saved state.
	 */
	private int posicionActivada = AdapterView.INVALID_POSITION;
	private Callbacks callbacks = dummyCallbacks;
	private String elemento = "";
	private String elementoMostrar = "";
	private int cantidadFotos = 0;

	/**
	 * Keeps mostrarDialogoElemento from opening a second dialog and keeps the geocoding loop
	 * alive; it is cleared in the dialog's dismiss listener.
	 */
	private boolean dialogoAbierto = false;
	/**
	 * True once a fix has arrived and false again after the client is suspended; the geocoding
	 * thread skips lookups while it is false.
	 */
	private boolean ubicacionLista = false;
	private String titulo = "";

	@Override
	public void onConnected(Bundle bundle) {
		Log.i(TAG, "Location Conected!");
		// Balanced-power updates are requested every 5000 ms, accepting them as often as every
		// 1000 ms; each one arrives in onLocationChanged because this fragment is passed as the
		// listener.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		locationRequest.setInterval(5000);
		locationRequest.setFastestInterval(1000);

		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int i) {
		// A suspended client makes the geocoding thread skip lookups until onLocationChanged sets
		// this true again.
		ubicacionLista = false;
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Coordinates and accuracy (in meters, as Location reports it) go first to the static
		// fields read elsewhere, then to the labels as plain decimal strings.
		altitud = location.getAltitude();
		longitud = location.getLongitude();
		latitud = location.getLatitude();
		precision = location.getAccuracy();

		latitudView.setText(String.valueOf(latitud));
		longitudView.setText(String.valueOf(longitud));
		precisionView.setText(String.valueOf(precision));
		altitudView.setText(String.valueOf(altitud));

		ubicacionLista = true;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Host notification contract for a selected title; dummyCallbacks gives the callbacks field a
	 * no-op default.
	 */
	public interface Callbacks {
		public void onItemSelected(String titulo);
	}

	private static Callbacks dummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String titulo) {
		}
	};

	/**
	 * Empty public constructor, which the framework needs to recreate the fragment; its input
	 * travels in the arguments Bundle.
	 */
	public FotosElementoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		contexto = getActivity();
		estadoConexion = new EstadoConexion(contexto);
		// The client is only built here; onStart connects it, and onConnected then starts the
		// location requests.
		googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		dirFotos = Environment.getExternalStorageDirectory();
		dirApp = new File(dirFotos.getAbsolutePath() + "/Mobbi/CNC/");
		preferencias = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		// Stored as an int under cd_idsap and defaulting to 0, then kept as text because
		// crearArchivoFoto puts it into the photo file name.
		idSap = String.valueOf(preferencias.getInt("cd_idsap", 0));

		// Opened for writing here and closed in onDestroy; the methods below open a new one
		// whenever isDbOpen returns false.
		dao = new DaoSqliteSt(getActivity());
		dao.openw();
		formatoFechaHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		formatoHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		// Picks the light layout when the tx_tema preference is "white" or unset and the dark one
		// otherwise; cargarListaFotos makes the same choice for the rows.
		if (preferencias.getString("tx_tema", "white").contentEquals("white")) {
			rootView = inflater.inflate(R.layout.fragment_fotos_elemento_white, container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_fotos_elemento, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i(TAG, "onViewCreated");

		// Saved state is read first, so when arguments exist, their values for the element name,
		// the ids and the title overwrite the restored ones.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(ARG_ITEM_POSICION_ACTIVADA)) {
				setPosicionActivada(savedInstanceState.getInt(ARG_ITEM_POSICION_ACTIVADA));
			}
			miFoto = (File) savedInstanceState.getSerializable("mi_foto");
			elementoNombre = savedInstanceState.getString("mi_elemento");
			idCaso = savedInstanceState.getLong("id_caso");
			idElemento = savedInstanceState.getLong("id_elemento");
			direccion = savedInstanceState.getString("mi_direccion");
			latitud = savedInstanceState.getDouble("mi_latitud");
			longitud = savedInstanceState.getDouble("mi_longitud");
			titulo = savedInstanceState.getString("mi_titulo");
		}

		argumentos = getArguments();

		if (argumentos != null) {
			casoNombre = argumentos.getString("nombre_caso");
			elementoNombre = argumentos.getString("nombre_elemento");
			idElemento = argumentos.getLong("id_elemento");
			idCaso = argumentos.getLong("id_caso");
			titulo = argumentos.getString("tx_titulo");
			elemento = argumentos.getString("elemento", "");
			elementoMostrar = argumentos.getString("elemento_mostrar", "");
			central = argumentos.getString("central", "");
			manzana = argumentos.getString("manazana", "");
			caja = argumentos.getString("caja", "");
			armario = argumentos.getString("armario", "");
			ipic = argumentos.getString("ipic", "");

			// Removing these keys from the fragment's own arguments Bundle means a recreated
			// fragment reads them as empty, so it does not repeat updateElementoRed with the same
			// values.
			argumentos.remove("LATITUD");
			argumentos.remove("LONGITUD");
			argumentos.remove("elemento");
			argumentos.remove("elemento_mostrar");
			argumentos.remove("central");
			argumentos.remove("manazana");
			argumentos.remove("caja");
			argumentos.remove("armario");
			argumentos.remove("ipic");
		}

		idsSeleccionados = new ArrayList<String>();
		// Views are looked up through the activity rather than the inflated view, so these ids
		// must be present in the activity's current view hierarchy.
		listView = (ListView) getActivity().findViewById(R.id.listView1);

		latitudView = (TextView) getActivity().findViewById(R.id.txtLatitud);
		longitudView = (TextView) getActivity().findViewById(R.id.txtLongitud);
		precisionView = (TextView) getActivity().findViewById(R.id.txtAccuracy);
		altitudView = (TextView) getActivity().findViewById(R.id.txtAltitud);
		azimutView = (TextView) getActivity().findViewById(R.id.txtAzimuth);
		direccionView = (TextView) getActivity().findViewById(R.id.txtDireccion);
		elementosRedButton = (Button) getActivity().findViewById(R.id.btnElementosRed);

		// Only a non-empty elemento_mostrar argument triggers the network-element update through
		// the dao and relabels the button.
		if (!elementoMostrar.isEmpty()) {
			dao.updateElementoRed(central, manzana, caja, armario, ipic, elementoMostrar, String.valueOf(idElemento));
			if (!elementoMostrar.isEmpty()) {
				elementosRedButton.setText(elementoMostrar);
			}
		}

		setActivateOnItemClick(true);
		setHasOptionsMenu(true);

		if (posicionActivada > 0) {
			setPosicionActivada(posicionActivada);
			Log.i(TAG, "Posicionando en :" + posicionActivada);
		}

		// Replaces the single-choice mode that setActivateOnItemClick has just set, so a long
		// press starts a contextual action mode whose menu offers action_delete.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
				// Row ids are kept as strings, the form that dao.removerFotos receives; unchecking
				// a row removes one matching entry.
				if (checked) {
					idsSeleccionados.add(String.valueOf(id));
				} else {
					idsSeleccionados.remove(String.valueOf(id));
				}
			}

			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(R.menu.context_fotos, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
				// Returning false tells the framework the action-mode menu was not changed.
				return false;
			}

			@Override
			public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_delete:
					// The dialog is shown and the action mode closes at once; the deletion itself
					// happens only in the dialog's positive button, using idsSeleccionados.
					confirmarBorrarFotos();
					mode.finish();
					return true;
				default:
					return false;
				}
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode mode) {
			}
		});

		elementosRedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (estadoConexion.isInternet()) {
					if (dao.isDbOpen() == false) {
						dao = new DaoSqliteSt(getActivity());
						dao.openw();
					}
					// Before the map opens, the case is set back to PENDIENTE and the element's
					// send flag to 0 through the dao.
					dao.uEstadoCaso("PENDIENTE", casoNombre);
					dao.uFlagEnvioElemento(casoNombre, elementoNombre, 0);
					Double[] latlong = dao.getLastGeoByCasoElemento(casoNombre, elementoNombre);
					// Drops the last 8 characters of the case name: a name of 11 characters keeps
					// its first 3.
					String central = casoNombre.substring(0, (casoNombre.length() - 8));
					Log.i(TAG, "Enviando central " + central + " a mapa");
					// The fragment's own arguments Bundle is extended and passed as the activity
					// extras, so these keys stay in it afterwards; onViewCreated removes LATITUD
					// and LONGITUD the next time the view is created.
					argumentos.putString("origen", "FotosElementoFragment");
					argumentos.putString("central", central);
					// Each coordinate falls back separately to the live fix when the stored one is
					// 0: a stored pair {0, -58.4} sends the current latitud but keeps -58.4 as the
					// longitude.
					argumentos.putDouble("LATITUD", (latlong[0] != 0) ? latlong[0] : latitud);
					argumentos.putDouble("LONGITUD", (latlong[1] != 0) ? latlong[1] : longitud);
					argumentos.putBoolean("posicion_manual", true);
					Intent intent = new Intent(contexto, MapasElementosActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtras(argumentos);
					startActivity(intent);
				} else {
					Toast.makeText(contexto, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Builds the question from the selection size: 1 gives "foto seleccionada?" and 3 gives "fotos
	 * seleccionadas?". Yes deletes the rows through the dao, refreshes the list with a new cursor
	 * and then clears the selection; No only clears it.
	 */
	private void confirmarBorrarFotos() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.title_dialogo_borrar_elementos)
				.setMessage("¿Esta seguro de querer borrar " + idsSeleccionados.size() + " foto" + ((idsSeleccionados.size() > 1) ? "s" : "")
						+ " seleccionada" + ((idsSeleccionados.size() > 1) ? "s?" : "?"))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dao.removerFotos(idsSeleccionados);
						actualizarLista(getActivity());
						idsSeleccionados.clear();
					}

				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						idsSeleccionados.clear();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onStart() {
		super.onStart();
		googleApiClient.connect();
	}

	@Override
	public void onStop() {
		googleApiClient.disconnect();
		super.onStop();
		// Unregisters the single listener object from both sensors registered in onResume.
		sensorManager.unregisterListener(sensorListener);
	}

	@Override
	public void onDestroy() {
		// Closes whichever dao instance the static field holds at this moment.
		dao.close();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fotos, menu);
		// Kept so actualizarVisibilidadAgregar can hide it; when that method runs from onResume
		// before the menu exists, it skips because this is still null.
		menuAgregar = menu.findItem(R.id.action_add_elemento);
		if (dao.isDbOpen() == false) {
			dao = new DaoSqliteSt(getActivity());
			dao.openw();
		}
		actualizarVisibilidadAgregar();

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Hides the add action once the dao counts more than 2 photos for this case and element, so
	 * with 3 stored photos no further photo can be started from the menu. It does nothing while
	 * the element name or the menu item is missing.
	 */
	private void actualizarVisibilidadAgregar() {
		if ((elementoNombre != null) && (menuAgregar != null)) {
			cantidadFotos = dao.getCantidadFotosByElemento(casoNombre, elementoNombre);
			if (cantidadFotos > 2) {
				menuAgregar.setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Write permission is checked before the file is created and camera permission before the
		// camera is launched; each missing permission is requested through FotosElementoActivity,
		// so the cast requires the fragment to be hosted by that activity.
		if (item.getItemId() == R.id.action_add_elemento) {
			if (((FotosElementoActivity) getActivity()).weHavePermissionToWrite()) {
				// miFoto is kept in a field, and in saved state, because the camera reports back
				// later in onActivityResult without the path.
				miFoto = crearArchivoFoto();
				if (((FotosElementoActivity) getActivity()).weHavePermissionToCamera()) {
					sacarFoto(Uri.fromFile(miFoto));
				} else {
					((FotosElementoActivity) getActivity()).requestCameraPermissionFirst();
				}
			} else {
				((FotosElementoActivity) getActivity()).requestWritePermissionFirst();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (dao.isDbOpen() == false) {
			dao = new DaoSqliteSt(getActivity());
			dao.openw();
		}

		// A null element name means no element exists yet, so the creation dialog opens; otherwise
		// an element named "7" with title "Armario/X" gives the activity title "(7) Armario/X",
		// and the element data and photo list are loaded.
		if (elementoNombre == null) {
			mostrarDialogoElemento(casoNombre);
		} else {
			getActivity().setTitle("(" + elementoNombre + ") " + titulo);
			cargarElemento();
			cargarListaFotos();
		}

		// Both sensors feed the same sensorListener; a missing sensor is only logged, and the
		// azimuth then stays at its last value.
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

		magnetometro = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (magnetometro != null) {
			sensorManager.registerListener(sensorListener, magnetometro, SensorManager.SENSOR_DELAY_NORMAL);
			Log.i(TAG, magnetometro.getName());
		} else {
			Log.e(TAG, "No se registro Sensor");
		}
		acelerometro = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (acelerometro != null) {
			sensorManager.registerListener(sensorListener, acelerometro, SensorManager.SENSOR_DELAY_NORMAL);
			Log.i(TAG, acelerometro.getName());
		} else {
			Log.e(TAG, "No se registro Sensor");
		}
		actualizarVisibilidadAgregar();

	}

	/**
	 * Reads the first row the dao returns for this case and element, turning each NULL column into
	 * an empty string. With no row, nothing changes; the cursor is closed in either case.
	 */
	private void cargarElemento() {
		Cursor cursor = dao.getElemento(casoNombre, elementoNombre);
		if (cursor.moveToFirst()) {
			int domicilio = cursor.getColumnIndex("tx_domicilio");
			int arbolindex = cursor.getColumnIndex("cd_arbol");
			int centralindex = cursor.getColumnIndex("cd_central");
			int manzanaindex = cursor.getColumnIndex("cd_manzana");
			int cajaindex = cursor.getColumnIndex("cd_caja");
			int armarioindex = cursor.getColumnIndex("cd_armario");
			int ipicindex = cursor.getColumnIndex("cd_ipid");
			int emindex = cursor.getColumnIndex("cd_elemento_red");

			direccion = cursor.isNull(domicilio) ? "" : cursor.getString(domicilio);
			arbol = cursor.isNull(arbolindex) ? "" : cursor.getString(arbolindex);
			central = cursor.isNull(centralindex) ? "" : cursor.getString(centralindex);
			manzana = cursor.isNull(manzanaindex) ? "" : cursor.getString(manzanaindex);
			caja = cursor.isNull(cajaindex) ? "" : cursor.getString(cajaindex);
			armario = cursor.isNull(armarioindex) ? "" : cursor.getString(armarioindex);
			ipic = cursor.isNull(ipicindex) ? "" : cursor.getString(ipicindex);
			elementoMostrar = cursor.isNull(emindex) ? "" : cursor.getString(emindex);

			direccionView.setText(direccion);
			if (!elementoMostrar.isEmpty()) {
				elementosRedButton.setText(elementoMostrar);
			}
		}
		cursor.close();
	}

	/**
	 * Returns a 4x4 rotation matrix only when both an accelerometer and a magnetic reading have
	 * been seen and getRotationMatrix succeeds (it returns false, for example, during free fall);
	 * otherwise it returns null and the caller skips the update.
	 */
	private float[] obtenerMatrizRotacion() {
		float[] matriz = null;
		if ((valoresAcelerometro != null) && (valoresMagneticos != null)) {
			float[] R = new float[16];
			if (SensorManager.getRotationMatrix(R, null, valoresAcelerometro, valoresMagneticos)) {
				matriz = R;
			}
		}
		return matriz;
	}

	private void actualizarOrientacion(float[] matrizRotacion) {
		contadorSensor++;
		float[] valoresOrientacion = new float[3];

		SensorManager.remapCoordinateSystem(matrizRotacion, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, matrizRotacion);

		SensorManager.getOrientation(matrizRotacion, valoresOrientacion);
		// getOrientation gives radians and an azimuth in -π..π, so after conversion a value such
		// as -90 is shifted to 270 to keep the range 0..360; the pitch is negated before it is
		// stored as inclinacion.
		azimut = Math.toDegrees(valoresOrientacion[0]);
		inclinacion = -Math.toDegrees(valoresOrientacion[1]);
		rotacion = Math.toDegrees(valoresOrientacion[2]);

		if (azimut < 0) {
			azimut = 360 + azimut;
		}

		// The label is rewritten only on every 11th call and only after onViewCreated has found
		// it, which limits UI work at the sensor rate.
		if ((azimutView != null) && (contadorSensor > 10)) {
			azimutView.setText(String.format("%.0f", azimut));
			contadorSensor = 0;
		}
	}

	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		@Override
		public void onSensorChanged(SensorEvent evento) {

			switch (evento.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// Values are cloned because the framework reuses SensorEvent objects; whichever
				// sensor reports, the matrix is rebuilt from the latest reading of both.
				valoresAcelerometro = evento.values.clone();
				float[] matrizRotacion = obtenerMatrizRotacion();
				if (matrizRotacion != null)
					actualizarOrientacion(matrizRotacion);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				valoresMagneticos = evento.values.clone();
				float[] matrizRotacion2 = obtenerMatrizRotacion();
				if (matrizRotacion2 != null)
					actualizarOrientacion(matrizRotacion2);
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				// The rotation-vector path uses its own remap (AXIS_Y, AXIS_MINUS_X) and does not
				// negate the pitch, but it shares the counter and the label throttling with the
				// other path.
				contadorSensor++;
				float[] valoresOrientacion = new float[3];
				float[] R = new float[16];
				SensorManager.getRotationMatrixFromVector(R, evento.values);
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R);
				SensorManager.getOrientation(R, valoresOrientacion);
				azimut = Math.toDegrees(valoresOrientacion[0]);
				inclinacion = Math.toDegrees(valoresOrientacion[1]);
				rotacion = Math.toDegrees(valoresOrientacion[2]);
				if ((azimutView != null) && (contadorSensor > 10)) {
					azimutView.setText(String.format("%.0f", azimut));
					contadorSensor = 0;
				}
				break;
			}
		}
	};

	/**
	 * Builds a non-cancelable dialog where the user picks an element type and an event and types
	 * or accepts a geocoded address; the only exits are Cancel, which finishes the activity, and
	 * Add, which creates the element. The geocoding thread is built here and started only after
	 * the dialog is shown.
	 */
	private void mostrarDialogoElemento(String centralCaso) {
		if (dialogoAbierto == false) {
			dialogoAbierto = true;
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.custom_dialog_elementos);
			dialog.setCancelable(false);

			final Spinner elemento = (Spinner) dialog.findViewById(R.id.spElemento);
			final EditText direccion = (EditText) dialog.findViewById(R.id.etDireccion);
			final Spinner suceso = (Spinner) dialog.findViewById(R.id.spSuceso);
			final View progress = dialog.findViewById(R.id.pbSearch);
			final LinearLayout llArmario = (LinearLayout) dialog.findViewById(R.id.llArmario);
			final EditText etArmario = (EditText) dialog.findViewById(R.id.etArmario);
			final Thread geocodificacion = iniciarGeocodificacion(direccion, progress, getActivity());

			String[] from = new String[] { "tx_elemento" };
			int[] to = new int[] { android.R.id.text1 };

			// This element-type cursor stays open while the dialog is up and is closed in the
			// dismiss listener.
			final Cursor cursor = dao.getElementoFotosByClasificacion("CNC");

			SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.spinner_item_casos, cursor, from, to, 0);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

			elemento.setAdapter(adapter);
			elemento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View selectedItemView, int position, long id) {
					if (dao != null) {
						if (dao.isDbOpen() == false) {
							dao = new DaoSqliteSt(getActivity());
							dao.openw();
						}
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(direccion.getApplicationWindowToken(), 0);
						Cursor c = (Cursor) arg0.getItemAtPosition(position);
						String tipoelemento = c.getString(c.getColumnIndexOrThrow("tx_elemento"));
						tipoElemento = tipoelemento;
						// Types containing "Armario", or equal to "Bajada" or "Multipar", show the
						// extra field with a matching hint; any other type hides it and clears its
						// text, so insertElemento then receives an empty string.
						if (tipoElemento.contains("Armario")) {
							llArmario.setVisibility(View.VISIBLE);
							etArmario.setHint(R.string.hint_elementos_armario);
						} else if (tipoElemento.contentEquals("Bajada")) {
							llArmario.setVisibility(View.VISIBLE);
							etArmario.setHint(R.string.hint_elementos_bajada);
						} else if (tipoElemento.contentEquals("Multipar")) {
							llArmario.setVisibility(View.VISIBLE);
							etArmario.setHint(R.string.hint_elementos_multipar);
						} else {
							llArmario.setVisibility(View.GONE);
							etArmario.setText("");
						}
						// Each element selection loads the events for that type and installs a new
						// adapter; tipoSuceso is then set by the event spinner's own selection
						// callback.
						Cursor sucesos = dao.getSucesoFotosByClaseElemento("CNC", tipoelemento);
						String[] from = new String[] { "tx_suceso" };
						int[] to = new int[] { android.R.id.text1 };
						SimpleCursorAdapter adapterSuceso = new SimpleCursorAdapter(getActivity(), R.layout.spinner_item_casos, sucesos,
								from, to, 0);
						adapterSuceso.setDropDownViewResource(R.layout.spinner_dropdown_item);
						suceso.setAdapter(adapterSuceso);
						suceso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0, View selectedItemView, int position, long id) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(direccion.getApplicationWindowToken(), 0);
								Cursor c = (Cursor) arg0.getItemAtPosition(position);
								tipoSuceso = c.getString(c.getColumnIndexOrThrow("tx_suceso"));
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Tapping the progress view abandons the lookup. Interrupting the thread ends it at
			// once if it is sleeping, and otherwise at its next sleep, because a pending interrupt
			// makes Thread.sleep throw.
			progress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "Busqueda cancelada, ingrese la dirección manualmente", Toast.LENGTH_LONG).show();
					direccion.setHint(getString(R.string.hint_direccion));
					progress.setVisibility(View.GONE);
					geocodificacion.interrupt();
				}
			});

			dialog.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					geocodificacion.interrupt();
					dialog.dismiss();
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.right_out, R.anim.left_in);
				}
			});

			dialog.findViewById(R.id.btnAgregar).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					geocodificacion.interrupt();
					// insertElemento returns two ids: index 0 becomes idElemento, and index 1, as
					// text, becomes the element name used in titles, file paths and queries. Both
					// are also written into the arguments Bundle, so a recreated fragment picks up
					// the new element.
					Long[] ids = dao.insertElemento(casoNombre, tipoElemento, tipoSuceso, direccion.getText().toString(), idCaso, etArmario
							.getText().toString());
					idElemento = ids[0];
					elementoNombre = String.valueOf(ids[1]);
					// For example, type Armario with event X gives the title "Armario/X".
					titulo = tipoElemento + "/" + tipoSuceso;
					direccionView.setText(direccion.getText());
					argumentos.putLong("id_elemento", idElemento);
					argumentos.putString("nombre_elemento", elementoNombre);
					argumentos.putString("tx_titulo", titulo);
					getActivity().setTitle("(" + elementoNombre + ") " + titulo);
					dialog.dismiss();
				}
			});

			dialog.getWindow().setAttributes(CasosListActivity.setDialogLayoutParams(getActivity(), dialog));

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the flag ends the geocoding loop at its next check and lets a later
					// onResume open the dialog again; the element-type cursor and the current
					// event cursor are released here.
					dialogoAbierto = false;
					cursor.close();
					if (suceso.getAdapter() != null) {
						((SimpleCursorAdapter) suceso.getAdapter()).getCursor().close();
					}

				}
			});

			dialog.show();
			// dialogoAbierto was set true at the top of this method, so the thread's loop keeps
			// running until the dialog is dismissed.
			geocodificacion.start();
		}
	}

	/**
	 * Returns an unstarted thread that polls once a second while dialogoAbierto is true. It calls
	 * the Geocoder only after a fix with accuracy below 70 and not 0, and it ends after the first
	 * address it finds or after the first IOException or IllegalArgumentException; an empty result
	 * keeps it polling. UI changes are posted through runOnUiThread because this code runs off the
	 * main thread.
	 */
	private Thread iniciarGeocodificacion(final TextView direccion, final View progress, final Activity actividad) {

		return new Thread() {
			public void run() {
				Geocoder geocoder = new Geocoder(contexto, Locale.getDefault());
				do {
					if ((ubicacionLista == true) && (precision < 70) && (precision != 0)) {
						try {
							Log.i(TAG, "Obteniendo direccion de: " + latitud + "/" + longitud);
							List<Address> adr = geocoder.getFromLocation(latitud, longitud, 1); // 1 num of possible location returned
							if (adr != null && adr.size() > 0) {
								Address address = adr.get(0);
								StringBuilder stringBuilder = new StringBuilder();
								for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
									stringBuilder.append(address.getAddressLine(i)).append(" ");
								}

								if (actividad != null) {
									actividad.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (direccion != null) {
												direccion.setText(stringBuilder.toString().trim());
											}

											progress.setVisibility(View.GONE);
										}
									});
								}
								return;
							}
						} catch (IOException e) {
							Log.e(TAG, "Unable connect to Geocoder, " + e.getMessage(), e);
							if (actividad != null) {
								actividad.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progress.setVisibility(View.GONE);
										if (direccion != null)
											direccion.setHint(getText(R.string.hint_direccion));
										Toast.makeText(getActivity(), "Ocurrió un error al geolocalizar, ingrese la dirección manualmente",
												Toast.LENGTH_LONG).show();
									}
								});
							}
							return;
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "Unable connect to Geocoder, " + e.getMessage(), e);
							if (actividad != null) {
								actividad.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progress.setVisibility(View.GONE);
										if (direccion != null)
											direccion.setHint(getText(R.string.hint_direccion));
										Toast.makeText(getActivity(), "Ocurrió un error al geolocalizar, ingrese la dirección manualmente",
												Toast.LENGTH_LONG).show();
									}
								});
							}
							return;
						}
					}
					// An interrupt from the progress view, Cancel or Add lands here and ends the
					// thread.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				} while (dialogoAbierto == true);
			}
		};
	}

	/**
	 * Saves the photo file and the element identity, so the camera result can still be stored if
	 * the activity is recreated while the camera app is in front.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (posicionActivada != AdapterView.INVALID_POSITION) {
			outState.putInt(ARG_ITEM_POSICION_ACTIVADA, posicionActivada);
		}
		outState.putSerializable("mi_foto", miFoto);
		outState.putString("mi_elemento", elementoNombre);
		outState.putString("mi_direccion", direccion);
		outState.putString("mi_titulo", titulo);
		outState.putLong("id_elemento", idElemento);
		outState.putLong("id_caso", idCaso);
		outState.putDouble("mi_latitud", latitud);
		outState.putDouble("mi_longitud", longitud);

	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		listView.setChoiceMode(activateOnItemClick ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_NONE);
	}

	/**
	 * For INVALID_POSITION it unchecks the previously stored row rather than the argument; any
	 * other position is checked. Either way, the argument becomes the new posicionActivada.
	 */
	private void setPosicionActivada(int position) {
		if (position == AdapterView.INVALID_POSITION) {
			listView.setItemChecked(posicionActivada, false);
		} else {
			listView.setItemChecked(position, true);
		}
		posicionActivada = position;
	}

	/**
	 * Rebuilds the photo list. The previous adapter's cursor is released by changeCursor(null),
	 * which closes it, and a new adapter over a fresh query replaces that adapter. Column
	 * tx_path_completo is mapped to the image view, where getBinder loads a thumbnail instead of
	 * setting text.
	 */
	private void cargarListaFotos() {
		String[] from = new String[] { "tx_nombre_archivo", "ts_fecha", "tx_path_completo" };
		int[] to = new int[] { R.id.txtNombreImg, R.id.txtFecha, R.id.imgFoto };

		int item;
		if (preferencias.getString("tx_tema", "white").contentEquals("white")) {
			item = R.layout.list_fotos_elemento_white;
		} else {
			item = R.layout.list_fotos_elemento;
		}

		Cursor cursor = dao.getFotosByCasoElemento(casoNombre, elementoNombre);
		if (fotosAdapter != null) {
			fotosAdapter.changeCursor(null);
		}
		fotosAdapter = new SimpleCursorAdapter(getActivity(), item, cursor, from, to, 0);
		fotosAdapter.setViewBinder(getBinder());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap opens that photo in an external viewer, using the path the dao stores
				// for the row id.
				if (dao != null) {
					if (dao.isDbOpen() == false) {
						dao = new DaoSqliteSt(contexto);
						dao.openw();
					}
					Uri path = dao.getPathFotoById(id);
					abrirFoto(path);
				}
			}
		});
		listView.setAdapter(fotosAdapter);
	}

	/**
	 * Binds only the image view and returns false for other views, so the adapter sets the name
	 * and date text itself.
	 */
	public SimpleCursorAdapter.ViewBinder getBinder() {
		return new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean viewBound = false;
				ImageView imageView;
				int supportColumnIndex;

				supportColumnIndex = cursor.getColumnIndex("tx_path_completo");

				if (view.getId() == R.id.imgFoto) {
					String path = cursor.getString(supportColumnIndex);
					// The thumbnail is decoded twice: first only the bounds, then with a sample
					// size equal to the smaller of width/80 and height/60. A 4000x3000 photo gives
					// min(50, 50) = 50, which the decoder rounds down to the power of two 32; a
					// photo narrower than 80 gives 0, which the decoder treats like 1.
					int resizeScaleX = 80, resizeScaleY = 60, resize = 0;
					Bitmap bMap = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					int outHeight = options.outHeight;
					int outWidth = options.outWidth;

					resize = Math.min(outWidth / resizeScaleX, outHeight / resizeScaleY);
					options.inJustDecodeBounds = false;
					options.inSampleSize = resize;
					options.inPurgeable = true;
					bMap = BitmapFactory.decodeFile(path, options);
					String orientacion = null;
					try {
						final ExifInterface ei = new android.media.ExifInterface(path);
						orientacion = ei.getAttribute(android.media.ExifInterface.TAG_ORIENTATION);
					} catch (final IOException e) {
						orientacion = "1";
						e.printStackTrace();
					}
					// A missing orientation tag and a read failure both count as "1", which
					// matches no case below and leaves the bitmap unrotated; tag value 8 gives a
					// rotation of 270 only.
					if (orientacion == null) {
						orientacion = "1";
					}
					Log.i(TAG, "Exif Orientation: " + orientacion);

					Matrix matrix = new Matrix();
					// The cases fall through on purpose: the rotations add up to 180 (case 3) and 90 (case 6) modulo 360
					switch (Integer.parseInt(orientacion)) {
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(90);
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(180);
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						break;
					}
					matrix.postRotate(0);

					// A file that cannot be decoded shows the ic_no_image placeholder instead.
					if (bMap != null) {

						Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
						imageView = (ImageView) view;
						imageView.setImageBitmap(bMapRotate);

					} else {
						imageView = (ImageView) view;
						imageView.setImageResource(R.drawable.ic_no_image);
					}
					viewBound = true;
				}
				return viewBound;
			}
		};
	}

	/**
	 * Does nothing when the path is null or the file no longer exists; otherwise it starts
	 * ACTION_VIEW for the file, with the MIME type that ActualizarDB.getMime returns for the file
	 * name.
	 */
	private void abrirFoto(Uri path) {
		if (path != null) {
			File archivo = new File(path.getPath());
			if (archivo.exists()) {
				String nombreArchivo = path.getLastPathSegment();
				Uri tmpImg = path;
				Log.i(TAG, tmpImg.toString());
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(archivo), ActualizarDB.getMime(nombreArchivo));
				startActivity(intent);
			}
		}
	}

	/**
	 * Refreshes the list after deletions or new photos. Without an adapter, the fresh cursor is
	 * closed and cargarListaFotos builds everything; with one, changeCursor swaps in the new
	 * cursor and closes the old one.
	 */
	public void actualizarLista(Context contexto) {

		if (dao.isDbOpen() == false) {
			dao = new DaoSqliteSt(contexto);
			dao.openw();
		}
		Cursor cursor = dao.getFotosByCasoElemento(casoNombre, elementoNombre);
		if (fotosAdapter == null) {
			cursor.close();
			cargarListaFotos();
		} else {
			fotosAdapter.changeCursor(cursor);
			fotosAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Passes the target file in EXTRA_OUTPUT so the camera app writes the full image there; if no
	 * app can handle the capture intent, nothing happens.
	 */
	public void sacarFoto(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			Log.i(TAG, "Rotación Antes : " + rotacion);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, PHOTO_REQUEST);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a successful capture, ImageHelper.guardarFotoEscalada receives miFoto, the current
		// position and orientation, and a caption; a result above 0 counts as success. For
		// example, case C1, element 7, type Armario, event X and address D give the caption "C1-7
		// | Armario-X | D".
		if (requestCode == PHOTO_REQUEST && resultCode == Activity.RESULT_OK) {

			if (dao.isDbOpen() == false) {
				dao = new DaoSqliteSt(getActivity());
				dao.openw();
			}
			Log.i(TAG, "Latitud/longitud : " + latitud + "/" + longitud);

			if (ImageHelper.guardarFotoEscalada(miFoto, latitud, longitud, altitud, precision, azimut, inclinacion, rotacion, casoNombre + "-"
					+ elementoNombre + " | " + tipoElemento + "-" + tipoSuceso + " | " + direccionView.getText().toString()) > 0) {
				// The row values are, in order: file name, latitude, longitude, azimuth, accuracy,
				// inclination, roll, the time as HH:mm:ss dd/MM/yyyy, full path, the orientation
				// ImageHelper derives from the roll cast to int, case, element name and element
				// id.
				dao.insertFoto(new String[] { miFoto.getName(), String.valueOf(latitud), String.valueOf(longitud), String.valueOf(azimut),
						String.valueOf(precision), String.valueOf(inclinacion), String.valueOf(rotacion),
						new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault()).format(new Date()), miFoto.getPath(),
						ImageHelper.getOrientation((int) rotacion), casoNombre, elementoNombre, String.valueOf(idElemento) });
				// After the insert, the add action is checked again (it disappears at 3 photos),
				// the list is queried again, and the case and element are flagged as pending for
				// sending.
				actualizarVisibilidadAgregar();
				actualizarLista(getActivity());
				dao.uEstadoCaso("PENDIENTE", casoNombre);
				dao.uFlagEnvioElemento(casoNombre, elementoNombre, 0);
				try {
					ExifInterface ei = new ExifInterface(miFoto.getAbsolutePath());
					Log.i(TAG, "Longitud: " + ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
					// GPS longitude is written into the EXIF data only when the saved file lacks
					// it, converted by ExifHelper.convert; a read or write failure is only logged,
					// and the photo stays registered.
					if (ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) == null) {
						ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, ExifHelper.convert(longitud));
						ei.saveAttributes();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.i(TAG, e.getMessage());
				}
			} else {
				Toast.makeText(getActivity(), R.string.toast_error_foto, Toast.LENGTH_LONG).show();
			}

		} else {
			getActivity();
		}
		// A result with code 888 replaces argumentos with its extras and repeats the argument
		// handling of onViewCreated, including the network-element update, before the list is
		// refreshed.
		if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
			argumentos = data.getExtras();
			if (argumentos != null) {
				casoNombre = argumentos.getString("nombre_caso");
				elementoNombre = argumentos.getString("nombre_elemento");
				idElemento = argumentos.getLong("id_elemento");
				idCaso = argumentos.getLong("id_caso");
				elemento = argumentos.getString("elemento", "");
				elementoMostrar = argumentos.getString("elemento_mostrar", "");
				central = argumentos.getString("central", "");
				manzana = argumentos.getString("manazana", "");
				caja = argumentos.getString("caja", "");
				armario = argumentos.getString("armario", "");
				ipic = argumentos.getString("ipic", "");
				if (!elementoMostrar.isEmpty()) {
					dao.updateElementoRed(central, manzana, caja, armario, ipic, elementoMostrar, String.valueOf(idElemento));
					if (!elementoMostrar.isEmpty()) {
						elementosRedButton.setText(elementoMostrar);
					}
				}
				actualizarLista(getActivity());
			}
		}
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it returns a path under
	 * Mobbi/Casos/<case>/<element>/, named from the current time and idSap, and creates the
	 * folders and an empty file if needed; a creation failure is only logged, and the File is
	 * still returned.
	 */
	private File crearArchivoFoto() {

		File ruta = null;
		String estado = Environment.getExternalStorageState();
		if (estado.equals(Environment.MEDIA_MOUNTED)) {

			// The name uses the 24-hour "HH".
			SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
			String fecha = formato.format(new Date());

			String rutaFisica;
			rutaFisica = Environment.getExternalStorageDirectory().getAbsolutePath();
			// Hyphens are removed from idSap, so a stored -45 becomes 45 in the file name.
			rutaFisica += "/Mobbi/Casos/" + casoNombre + "/" + elementoNombre + "/" + fecha + "_" + idSap.replace("-", "") + ".jpg";

			ruta = new File(rutaFisica);
			try {
				if (ruta.exists() == false) {
					ruta.getParentFile().mkdirs();
					ruta.createNewFile();
				}
			} catch (IOException e) {
				Log.e(TAG, "No se pudo crear el archivo.", e);
			}
			Log.i(TAG, rutaFisica);
		}
		return ruta;
	}

}
