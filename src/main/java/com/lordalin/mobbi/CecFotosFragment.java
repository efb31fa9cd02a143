/*
 * Shows the photos stored for one case and element, lets the user take new ones with the camera
 * and delete selected ones. The case and element ids come from the fragment arguments or from
 * saved state in onCreate. onResume reopens the DAO, loads the element's comment, builds the
 * cursor-backed list and registers the magnetometer and accelerometer listeners. Fused location
 * updates, started once the GoogleApiClient connects in onStart, and the sensor callbacks keep the
 * static position and orientation fields current. onActivityResult passes those fields and a
 * caption to ImageHelper.guardarFotoEscalada, then inserts the photo row. The photo path travels
 * through SharedPreferences between sacarFoto and onActivityResult.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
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
import android.location.GpsStatus;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lordalin.common.ImageHelper;
import com.lordalin.conexion.EstadoConexion;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.datos.DaoSqliteCecs;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the location and connection callbacks itself, so the GoogleApiClient built in
 * onCreate and the location request made in onConnected both report back to this instance.
 */
public class CecFotosFragment extends Fragment implements GpsStatus.Listener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "CecFotosFragment";

    /**
     * Static, so the value belongs to the class and is shared by every instance in the process;
     * onCreate overwrites it from saved state or arguments.
     */
    private static String elementoName;
    private static String sectorName;
    private String idElemento;
    private String idCaso;
    private List<String> selectedIds;
    /**
     * Read only from the arguments, and never written in onSaveInstanceState, so a restored
     * instance keeps whatever value the class already held.
     */
    private static long casoNumero;
    private Context context;
    private EstadoConexion connectionState;
    File storageDir;
    File cncDir;
    private String idSap;
    /**
     * Shared static DAO, opened for writing in onCreate and closed in onDestroy. Every other user
     * first checks isDbOpen and reopens it if needed.
     */
    private static DaoSqliteCecs dao;
    SimpleDateFormat dateTimeFormat;
    SimpleDateFormat timeFormat;
    private SharedPreferences preferences;
    private String comentario;
    private ListView listView;
    /**
     * Static adapter; setupPhotoList detaches the previous one's cursor before building a
     * replacement.
     */
    private static SimpleCursorAdapter photoAdapter;
    /**
     * Row restored from saved state and written back in onSaveInstanceState only while it differs
     * from INVALID_POSITION.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    LocationRequest locationRequest;

    private GoogleApiClient googleApiClient;

    private TextView latitudeView;
    private TextView longitudeView;
    private TextView accuracyView;
    private TextView altitudeView;
    private TextView azimuthView;
    private TextView direccionView;
    private Button redButton;
    private String fileName;
    private String filePath;
    MenuItem addItem;

    /**
     * Latest raw readings. computeRotationMatrix needs both before it can return a matrix, so no
     * orientation is computed until each sensor has reported once.
     */
    private float [] accelerometerValues;
    private float [] magnetometerValues;

    private static SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;

    /**
     * Latest fix from onLocationChanged. These fields are read when a captured photo is stamped in
     * onActivityResult.
     */
    private static double latitude;
    private static double longitude;

    /**
     * Degrees from the orientation code below. The updateOrientation path keeps azimuth in the
     * range 0 to under 360.
     */
    private static double azimuth;
    private static double altitude;
    private static double pitch;
    /**
     * Counts orientation updates so the azimuth label is redrawn only on every eleventh update.
     */
    private int updateCount = 0;


    private static long elementoId;
    String sectorKey2;
    String elementoKey;
    EditText speechInput;
    public File miFoto;

    /**
     * accuracy holds -10 until onLocationChanged delivers a fix.
     */
    private static double roll = 0;
    private static float accuracy = -10;

    private int photoCount = 0;


    /**
     * Starts as a no-op listener, so calls through callbacks need no null check.
     */
    private Callbacks callbacks = DUMMY_CALLBACKS;
    private static Callbacks DUMMY_CALLBACKS = new Callbacks() {

        @Override
        public void onItemSelected(String id) {

        }
    };

    public CecFotosFragment() {

    }

    public interface Callbacks {

        public void onItemSelected(String id);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Balanced-power updates requested every 5000 ms and accepted as often as every 1000 ms.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);


        //servicio de ubicacion
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

        // Cleared while the client is suspended; the next onLocationChanged sets it true again.
        locationReady=false;
    }

    @Override
    public void onGpsStatusChanged(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix in the static fields used for stamping photos, then echoes it in the four
        // labels. The labels are found in onViewCreated, which runs before onStart connects the
        // client.
        altitude = location.getAltitude();
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        accuracy = location.getAccuracy();
        latitudeView.setText(String.valueOf(latitude));
        longitudeView.setText(String.valueOf(longitude));
        accuracyView.setText(String.valueOf(accuracy));
        altitudeView.setText(String.valueOf(altitude));
        locationReady = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // Kept so the item-click handler can reopen the DAO without calling getActivity.
        context = getActivity();
        connectionState = new EstadoConexion(context);

        // A saved state takes precedence over the arguments. It restores latitude and longitude,
        // but not altitude, accuracy or orientation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("activated_position")) {
                setActivatedPosition(savedInstanceState.getInt("activated_position"));
            }
            //Recupero los datos guardados
            elementoName = savedInstanceState.getString("mi_elemento");
            sectorName = savedInstanceState.getString("mi_sector");
            idCaso = savedInstanceState.getString("id_caso");
            idElemento = savedInstanceState.getString("id_elemento");
            comentario = savedInstanceState.getString("mi_comentario");
            latitude = savedInstanceState.getDouble("mi_latitud");
            longitude = savedInstanceState.getDouble("mi_longitud");
            title = savedInstanceState.getString("mi_titulo");
            elementoId = savedInstanceState.getLong("mi_fk");
            fileName = savedInstanceState.getString("mi_file_name");
            filePath = savedInstanceState.getString("mi_file_path");
            Log.i(TAG, "SavedInstanceState miFilePath: " + filePath);
        }
        else{
            Bundle extras = getArguments();
            if(extras != null)
            {
                Log.i(TAG,"onViewCreated extras");
                casoNumero = extras.getLong("id_caso_numero");
                elementoId = extras.getLong("_id");
                elementoName = extras.getString("tx_elemento_cec");
                sectorName = extras.getString("tx_sector_cec");
                idElemento = extras.getString("id_elemento");
                idCaso = extras.getString("id_caso");
                // Used as the activity title in onResume; for example, sector "A" and element "B"
                // give "A/B".
                title = sectorName + "/" + elementoName;
            }
        }
        // Built here, connected in onStart and disconnected in onStop, so location updates run
        // only while the fragment is started.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        storageDir = Environment.getExternalStorageDirectory();
        cncDir = new File(storageDir.getAbsolutePath() + "/Mobbi/CNC/");
        preferences = getActivity().getSharedPreferences("Inicio",Context.MODE_PRIVATE);
        // cd_idsap is stored as an int and defaults to 0, so idSap is a decimal string such as
        // "0". createPhotoFile uses it in file names.
        idSap = String.valueOf(preferences.getInt("cd_idsap",0));
        dao = new DaoSqliteCecs(getActivity());
        // Opened for writing because this fragment inserts and deletes photo rows.
        dao.openw();
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String temaPref = "";
        Log.i(TAG, "onCreateView");
        temaPref = preferences.getString("tx_tema","white");

        if(temaPref.contentEquals("white")) {
            return inflater.inflate(R.layout.fragment_cec_fotos_white, container, false);
        }
        else{
            return inflater.inflate(R.layout.fragment_cec_fotos_white, container, false);}
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");

        selectedIds = new ArrayList<String>();

        // Views are looked up through the activity rather than the inflated view, so they must
        // already be attached to the activity's hierarchy when this runs.
        listView = (ListView) this.getActivity().findViewById(R.id.listView1);
        latitudeView = (TextView) this.getActivity().findViewById(R.id.txtLatitud);
        longitudeView = (TextView) this.getActivity().findViewById(R.id.txtLongitud);
        accuracyView = (TextView) this.getActivity().findViewById(R.id.txtAccuracy);
        altitudeView = (TextView) this.getActivity().findViewById(R.id.txtAltitud);
        azimuthView = (TextView)this.getActivity().findViewById(R.id.txtAzimuth);
        direccionView = (TextView) this.getActivity().findViewById(R.id.txtDireccion);
        redButton = (Button)this.getActivity().findViewById(R.id.btnElementosRed);
        redButton.setVisibility(View.GONE);

        setActivateOnItemClick(true);
        setHasOptionsMenu(true);

        // Reapplies a restored row; the > 0 test skips both row 0 and INVALID_POSITION.
        if (activatedPosition > 0) {
            setActivatedPosition(activatedPosition);
            Log.i(TAG, "Posicionando en :" + activatedPosition);
        }

        // Replaces the single-choice mode set just above. A long press starts a contextual action
        // mode in which several rows can be checked for deletion.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    // Row ids are kept as strings, the form dao.removerFotos receives. Unchecking
                    // removes one matching entry.
                    selectedIds.add(String.valueOf(id));
                } else {
                    selectedIds.remove(String.valueOf(id));
                }

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_fotos, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the action menu was left unchanged.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                boolean result;
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Deletion waits for the dialog; the action mode stays open until a dialog
                        // button or cancel finishes it.
                        showDeleteConfirmation(mode);
                        result= true;
                        break;

                    default:
                        result= false;
                }
                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, so a later selection never starts with stale ids.
                selectedIds.clear();
            }
        });
    }

    /**
     * The message pluralises on the count: one selected gives "foto seleccionada?", three give
     * "fotos seleccionadas?".
     */
    private void showDeleteConfirmation(final ActionMode mode) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_dialogo_borrar_elementos)
                .setMessage("¿Esta seguro de querer borrar " + selectedIds.size() + " foto" + (selectedIds.size() > 1 ? "s" : "") + " seleccionada" + (selectedIds.size() > 1 ? "s?" : "?"))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The DAO may have been closed since the dialog opened, so it is reopened
                        // before deleting.
                        if(!dao.isDbOpen()){
                            dao = new DaoSqliteCecs(getActivity());
                            dao.openw();
                        }
                        dao.removerFotos(selectedIds);
                        // The list and the add item are refreshed after deleting, because the
                        // count may have fallen below three and the item must reappear.
                        actualizarLista(getActivity());
                        updateAddItemVisibility();
                        mode.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mode.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mode.finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onStart() {
        Log.i(TAG,"onStart");
        super.onStart();
        // A successful connection calls onConnected, which starts the location updates.
        googleApiClient.connect();

    }

    @Override
    public void onStop() {

        Log.i(TAG,"onStop");
        googleApiClient.disconnect();
        super.onStop();
        // Removes the listener that onResume registers. sensorManager is assigned in onResume.
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"onDestroy");
        // Closes the DAO opened in onCreate; later users reopen it through the isDbOpen checks.
        dao.close();
        super.onDestroy();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fotos, menu);
        // Kept so updateAddItemVisibility can toggle the item later. Until the menu exists,
        // addItem is null and that method does nothing.
        addItem = (MenuItem) menu.findItem(R.id.action_add_elemento);
        if(!dao.isDbOpen()){
            dao = new DaoSqliteCecs(getActivity());
            dao.openw();
        }

        updateAddItemVisibility();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Counts the photos stored for the current case and element through the DAO. It does nothing
     * while idElemento is null or before the options menu has been created.
     */
    private void updateAddItemVisibility(){
        if(idElemento != null && addItem != null) {
            photoCount = dao.getCantidadFotosByElemento(idCaso,idElemento);
            // The item is hidden once three photos exist for this case and element, and shown
            // again when fewer remain.
            addItem.setVisible(photoCount <= 2);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_add_elemento) {

            // createPhotoFile returns null when external storage is not mounted. A toast is shown
            // and the menu event is still consumed.
            miFoto =createPhotoFile();
            if (miFoto == null) {
                Toast.makeText(getActivity(), R.string.toast_error_foto, Toast.LENGTH_LONG).show();
                return true;
            }

            filePath = miFoto.getPath();
            fileName = miFoto.getName();

            // Permission checks and requests go through the host activity, so this fragment must
            // be hosted by a CecFotosActivity for the cast to succeed.
            if(((CecFotosActivity)getActivity()).weHavePermissionToWrite()) {
                miFoto =createPhotoFile();
                if(((CecFotosActivity)getActivity()).weHavePermissionToCamera()){
                    // sacarFoto records the path and name of the file it receives and launches the
                    // camera.
                    sacarFoto(miFoto);
                }else{
                    ((CecFotosActivity)getActivity()).requestCameraPermissionFirst();
                }

            } else {
                ((CecFotosActivity)getActivity()).requestWritePermissionFirst();
            }
            Log.i(TAG, "onOptionsItemSelected miFilePath: " + filePath);
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();

        // onDestroy of another holder of the static DAO may have closed it, so it is reopened
        // before the queries below.
        if(!dao.isDbOpen()){
            dao = new DaoSqliteCecs(getActivity());
            dao.openw();
        }

        // title comes from onCreate and keeps its "" default when neither saved state nor
        // arguments were present.
        getActivity().setTitle(title);

        // Both calls query the DAO for idCaso and idElemento, so they run only after the open
        // check above.
        loadComment();
        setupPhotoList();

        // The manager is fetched on every resume. Only the sensors the device reports are
        // registered, at the normal delay, and onStop unregisters them.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null) {
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Photos may have been added or deleted while the fragment was paused, so the item is
        // recalculated.
        updateAddItemVisibility();
    }

    /**
     * Reads tx_comentario from the first row for this case and element; a null column becomes "".
     * With no row, both the field and the label keep their previous values. onActivityResult adds
     * the label's text to the photo caption.
     */
    private void loadComment(){
        Cursor c;
        int col;

        c = dao.getElemento(idCaso, idElemento);
        if(c.moveToFirst()){
            col = c.getColumnIndex("tx_comentario");
            comentario = c.isNull(col) ? "" : c.getString(col);
            direccionView.setText(comentario);
        }
        c.close();
    }

    /**
     * Returns a 16-element (4x4) matrix only when both readings exist and
     * SensorManager.getRotationMatrix reports success; otherwise it returns null, and the callers
     * skip the update.
     */
    private float [] computeRotationMatrix() {

        float[] rotationMatrix = null;
        if (accelerometerValues != null && magnetometerValues != null) {

            rotationMatrix = new float[16];
            if (SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues)) {
                return rotationMatrix;
            }
        }
        return null;
    }

    /**
     * Remaps the axes to Z and minus X, then converts the orientation to degrees with pitch
     * negated. A negative azimuth is shifted up by 360, so -30 becomes 330.
     */
    private void updateOrientation(float [] rotationMatrix) {
        updateCount++;

        float[] orientation = new float[3];
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z,
                SensorManager.AXIS_MINUS_X, rotationMatrix);
        SensorManager.getOrientation(rotationMatrix, orientation);

        azimuth = Math.toDegrees(orientation[0]);
        pitch = - Math.toDegrees(orientation[1]);
        roll = Math.toDegrees(orientation[2]);

        if (azimuth < 0) {
            azimuth = 360 + azimuth;
        }

        // The counter counts up from 0 after each reset, so the label is redrawn on the eleventh
        // call and then the count starts again.
        if (azimuthView != null && updateCount > 10) {
            azimuthView.setText(String.format("%.0f", azimuth));
            updateCount = 0;
        }
    }

    /**
     * Accelerometer and magnetometer events each cache their reading and try to build a full
     * orientation from both cached readings.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) { //Do nothing.
        }

        public void onSensorChanged(SensorEvent event) {

            float[] rotationMatrix = null;
            switch (event.sensor.getType()) {
                // Remaps to Y and minus X, and neither negates pitch nor shifts azimuth into 0 to
                // 360, unlike updateOrientation.
                case Sensor.TYPE_ROTATION_VECTOR:
                    updateCount++;
                    float [] orientation = new float [3];
                    rotationMatrix = new float[16];
                    SensorManager.getRotationMatrixFromVector(rotationMatrix,event.values);
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y,
                            SensorManager.AXIS_MINUS_X, rotationMatrix);
                    SensorManager.getOrientation(rotationMatrix, orientation);
                    azimuth = Math.toDegrees(orientation[0]);
                    pitch = Math.toDegrees(orientation[1]);
                    roll = Math.toDegrees(orientation[2]);
                    if (azimuthView != null && updateCount > 10) {
                        azimuthView.setText(String.format("%.0f", azimuth));
                        updateCount = 0;
                    }
                    break;
                case Sensor.TYPE_ACCELEROMETER:

                    // Copied so the stored reading stays fixed after the callback returns.
                    accelerometerValues = event.values.clone();

                    rotationMatrix = computeRotationMatrix();
                    if (rotationMatrix != null) {
                        updateOrientation(rotationMatrix);
                    }
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:

                    magnetometerValues = event.values.clone();

                    rotationMatrix = computeRotationMatrix();
                    if (rotationMatrix != null) {
                        updateOrientation(rotationMatrix);
                    }
                    break;
            }
        }
    };

    /**
     * Keys must match those read back in onCreate. Altitude, accuracy, orientation and casoNumero
     * are not saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG,"onSaveInstanceState");
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
        }
        outState.putString("mi_elemento", elementoName);
        outState.putString("mi_sector", sectorName);
        outState.putString("mi_comentario", comentario);
        outState.putString("mi_titulo", title);
        outState.putString("id_elemento", idElemento);
        outState.putString("id_caso", idCaso);
        outState.putDouble("mi_latitud", latitude);
        outState.putDouble("mi_longitud", longitude);
        outState.putLong("mi_fk", elementoId);
        outState.putString("mi_file_name", fileName);
        outState.putString("mi_file_path", filePath);
        Log.i(TAG, "onSaveInstanceState miFilePath: " + filePath);
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        listView.setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * Passing INVALID_POSITION unchecks the previously activated row; any other position is
     * checked. The position is stored either way.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            listView.setItemChecked(activatedPosition, false);
        } else {
            listView.setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    /**
     * Binds the file name and date columns to text views, and tx_path_completo to the ImageView
     * through getBinder. The list item layout follows the tx_tema preference, defaulting to white.
     */
    private void setupPhotoList(){
        String[] from = { "tx_nombre_archivo", "ts_fecha", "tx_path_completo" };
        int[] to = {R.id.txtNombreImg, R.id.txtFecha, R.id.imgFoto};
        int listItemPref;
        String temaPref = preferences.getString("tx_tema","white");
        if(temaPref.contentEquals("white")){
            listItemPref = R.layout.list_fotos_elemento_white;
        }else{
            listItemPref = R.layout.list_fotos_elemento;
        }

        Cursor c = dao.getFotosByCasoElemento(idCaso, idElemento);
        if (photoAdapter != null) {
            // changeCursor(null) detaches the old adapter's cursor, and SimpleCursorAdapter closes
            // a cursor it replaces.
            photoAdapter.changeCursor(null);
        }
        photoAdapter = new SimpleCursorAdapter(getActivity(), listItemPref, c, from, to, 0);
        photoAdapter.setViewBinder(getBinder());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!dao.isDbOpen()){
                    dao = new DaoSqliteCecs(context);
                    dao.openw();
                }
                // Looks up the stored path by the row id the list reports, then hands it to
                // openFile for an external viewer.
                Uri url = dao.getPathFotoById(id);
                openFile(url);
            }
        });
        listView.setAdapter(photoAdapter);
    }

    /**
     * Handles only the ImageView column, turning a file path into a downscaled, rotated thumbnail.
     * Other columns return false so SimpleCursorAdapter binds their text itself.
     */
    public SimpleCursorAdapter.ViewBinder getBinder(){
        return new SimpleCursorAdapter.ViewBinder(){

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if(view.getId()==R.id.imgFoto){
                    String fotoPath = cursor.getString(columnIndex);

                    BitmapFactory.Options bop = new BitmapFactory.Options();
                    bop.inJustDecodeBounds = true;
                    // First pass reads only the dimensions, without allocating pixels.
                    BitmapFactory.decodeFile(fotoPath, bop);
                    // Picks the smaller ratio against an 80 by 60 target. A 4000 by 3000 photo
                    // gives min(50, 50) = 50, which BitmapFactory rounds down to a power of two,
                    // 32. An image smaller than the target gives 0, and BitmapFactory treats any
                    // value of 1 or less as 1.
                    int scaleImg = Math.min(bop.outWidth/80, bop.outHeight/60);

                    // Set bitmap options to scale the image decode target
                    bop.inJustDecodeBounds = false;
                    bop.inSampleSize = scaleImg;
                    bop.inPurgeable = true;

                    // Decode the JPEG file into a Bitmap
                    Bitmap foto = BitmapFactory.decodeFile(fotoPath, bop);

                    // Rotate bitmap
                    String orientString;
                    try {
                        // A missing orientation tag yields null and a read error yields the normal
                        // value, so both end up as ORIENTATION_NORMAL below.
                        ExifInterface exif = new ExifInterface(fotoPath);
                        orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    } catch (IOException e) {
                        orientString = ExifInterface.ORIENTATION_NORMAL + "";
                        e.printStackTrace();
                    }
                    int orientation = orientString == null ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(orientString);
                    Matrix matrix = new Matrix();
                    // Cases fall through: 3 adds up to 540 (180), 6 to 450 (90), 8 to 270
                    switch(orientation){
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(90);
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(180);
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                    }
                    matrix.postRotate(0);

                    // Apply bitmap options (inSampleSize which scales the image and rotation)
                    if(foto != null){
                        int w = foto.getWidth();
                        int h = foto.getHeight();
                        // Applies the rotation matrix with filtering. A file that can't be decoded
                        // leaves foto null and shows the placeholder instead.
                        foto = Bitmap.createBitmap(foto, 0, 0, w, h, matrix, true);
                        ((ImageView)view).setImageBitmap(foto);
                    }else{
                        ((ImageView)view).setImageResource(R.drawable.ic_no_image);
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Does nothing for a null URI or a path with no file on disk. The MIME type comes from the
     * last path segment through ActualizarDB.getMime.
     */
    private void openFile(Uri uri) {
        if (uri != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                String fileName = uri.getLastPathSegment();
                String mime = ActualizarDB.getMime(fileName);
                Log.i(TAG, uri.toString());
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), mime);
                startActivity(intent);

            }
        }
    }

    /**
     * Reopens the DAO if needed and swaps a fresh cursor into the existing adapter, which closes
     * the old cursor. If no adapter exists yet, setupPhotoList builds the whole list.
     */
    public void actualizarLista(Context context){
        if(!dao.isDbOpen()){
            dao = new DaoSqliteCecs(context);
            dao.openw();
        }
        Cursor c = dao.getFotosByCasoElemento(idCaso, idElemento);
        if(photoAdapter==null){
            setupPhotoList();
        } else{
            photoAdapter.changeCursor(c);
            photoAdapter.notifyDataSetChanged();
        }
    }

    public void sacarFoto(File foto) {

        filePath = foto.getPath();
        fileName = foto.getName();

        // Passed as EXTRA_OUTPUT, so the camera app writes the full image to this file rather than
        // returning a thumbnail. If no app handles the intent, nothing is launched.
        Uri fileUri = Uri.fromFile(foto);
        Log.d(TAG, "Uri sacarFoto: " + fileUri);
        Intent intentCamaraFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentCamaraFoto.resolveActivity(this.getActivity().getPackageManager()) != null) {
            intentCamaraFoto.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intentCamaraFoto, 777);
        }

        // The path and name also go to SharedPreferences, which onActivityResult reads instead of
        // the fields, so they are still available if this instance was recreated while the camera
        // ran.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_foto_path", filePath);
        editor.putString("set_foto_name", fileName);
        editor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 777 is the request code used by sacarFoto, so a cancelled capture stores nothing.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {

            if(!dao.isDbOpen()){
                dao = new DaoSqliteCecs(getActivity());
                dao.openw();
            }
            filePath = preferences.getString("set_foto_path",null);
            fileName = preferences.getString("set_foto_name",null);
            Log.i(TAG,"Elemento id saved: " + idElemento + " Caso id saved: " + idCaso + " miFoto saved: " + filePath);
            // guardarFotoEscalada must return a positive value before any row is stored. Its
            // caption joins ids, names and the shown comment: idCaso "12", idElemento "5", sector
            // "A", element "B" and comment "x" give "12-5 | A-B | x". The position and orientation
            // values are the latest ones from the listeners.
            if (filePath != null && idCaso != null && idElemento != null && ImageHelper.guardarFotoEscalada(filePath, latitude, longitude, altitude, accuracy, azimuth, pitch, roll,idCaso +"-"+ idElemento + " | " + sectorName +"-"+ elementoName + " | " + direccionView.getText().toString())>0) {

                ContentValues content = new ContentValues();
                content.put("tx_nombre_archivo", fileName);
                content.put("tx_estado", "PENDIENTE");
                // Uses the "HH:mm:ss dd/MM/yyyy" pattern, not the dateTimeFormat field's pattern.
                content.put("ts_fecha", new SimpleDateFormat("HH:mm:ss dd/MM/yyyy",Locale.getDefault()).format(new Date()));
                content.put("tx_path_completo", filePath);
                content.put("fk_id", elementoId);
                content.put("id_caso", idCaso);
                content.put("id_elemento", idElemento);
                dao.insertFoto(content);

                // The count and list are refreshed before the case is marked PENDIENTE and the
                // element's flag is reset to 0.
                updateAddItemVisibility();
                actualizarLista(getActivity());
                dao.uEstadoCaso("PENDIENTE", idCaso);
                dao.uFlagEnvioElemento(idCaso, idElemento, 0);
            } else {
                Log.i(TAG,"Elemento id saved: " + idElemento + " Caso id saved: " + idCaso + " miFoto saved: " + filePath);
                Toast.makeText(getActivity(), R.string.toast_error_foto, Toast.LENGTH_LONG).show();
            }
        }else if(requestCode == 888 && resultCode == Activity.RESULT_OK){
            if(data != null && data.getExtras() != null){
            }
        }else if(requestCode == 201 && resultCode== Activity.RESULT_OK){
            if(data != null){
                // Only the first recognition result is used, and it is written to speechInput only
                // while speechPending is set and the field exists.
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Log.i(TAG,result.get(0));
                if(speechInput != null && speechPending){
                    speechInput.setText(result.get(0));
                }
            }
        }
    }

    /**
     * Builds a path under external storage of the form
     * /Mobbi/Casos/idCaso/idElemento/yyyyMMdd_HHmmss_idSap.jpg and creates the empty file. It
     * returns null only when storage is not mounted. If creation throws, the error is logged and
     * the File is still returned.
     */
    private File createPhotoFile() {

        String photoPath = null;
        File foto = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // HH is the 24-hour hour. idSap comes from an int, so its only
            // possible dash is a minus sign: cd_idsap -42 gives a name ending in "_42.jpg".
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());
            photoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Mobbi/Casos/" +
                    idCaso + "/" +
                    idElemento + "/" +
                    timeStamp + "_" + idSap.replace("-", "") + ".jpg";

            foto = new File(photoPath);
            try {
                if(!foto.exists()){
                    // Creates the case and element folders the first time a photo is taken for
                    // them.
                    foto.getParentFile().mkdirs();
                    foto.createNewFile();
                }
            } catch (IOException e) {
                Log.e(TAG, "No se pudo crear el archivo.", e);
            }
            Log.i(TAG,"Path: " + photoPath);
        }
        return foto;
    }

    /**
     * speechPending gates whether a speech result is copied into speechInput. locationReady tracks
     * whether a fix arrived since the last suspension.
     */
    private boolean speechPending = false;
    private boolean locationReady=false;
    private String title = "";
}
