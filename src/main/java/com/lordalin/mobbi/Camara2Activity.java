/*
 * A full-screen camera screen that takes photos tagged with the current position and device
 * orientation. Location fixes arrive from the fused location client and from a location broadcast.
 * Both paths feed the static actualizarView, which keeps the latest fix in static fields and on
 * screen. Accelerometer and magnetometer readings become azimuth, pitch and roll, and roll drives
 * an animated switch between an upright and a rotated layout. Pressing the shot button
 * autofocuses; releasing it checks write permission and GPS accuracy, creates a timestamped file
 * and hands the fix and orientation to PhotoHandler. The camera, receiver and database are opened
 * in onResume and released in onPause or onDestroy, and the location client follows onStart and
 * onStop.
 */
package com.lordalin.mobbi;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lordalin.common.CrosshairOverlay;
import com.lordalin.common.LogToFile;
import com.lordalin.common.PhotoHandler;
import com.lordalin.conexion.LocationBroadcastReceiver;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as a GpsStatus, connection and fused-location listener for itself, so the GoogleApiClient
 * built in onCreate delivers its callbacks and fixes straight to this activity.
 */
public class Camara2Activity extends BaseActivity implements  GpsStatus.Listener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    // <editor-fold defaultstate="collapsed" desc="variables">
    static DaoSqliteSt database;
    /**
     * Set in onCreate and used by the menu handler and PhotoHandler; static so code without an
     * instance can reach it.
     */
    private static Context context;
    public static final String ELEMENTO = "elemento";
    public static final String ESTADO = "estado";
    public static final String ORIGEN = "origen";
    public static final String PATH = "PATH";
    private static ImageButton shotButton;
    private static TextView latitudeText;
    private static TextView longitudeText;
    private static TextView pitchText;
    private static TextView rollText;
    private static TextView azimuthText;
    private static TextView accuracyText;
    private static TextView altitudeText;
    private static View accuracyIndicator;
    /**
     * Static fix and orientation values shared by the static actualizarView, the sensor listener
     * and the shot handler, which copies them into PhotoHandler when a photo is taken.
     */
    private static double latitude;
    private static double longitude;
    private static double azimuth;
    private static double altitude;
    private static double pitch;
    /**
     * Negative until the first fix arrives, so the accuracy checks (which require accuracy >= 0)
     * reject shots and database inserts until a real fix replaces it.
     */
    private static float accuracy=-10;
    /**
     * Written by the sensor listener, the rotate button and onCreate; animateRotation reads it to
     * choose between the upright and rotated layouts.
     */
    private static double roll = 0;
    /**
     * Target file for the photo in progress; the shot handler deletes it again if takePicture
     * throws while the file is still empty.
     */
    private static File photoFile;
    private CamaraPreview cameraPreview;
    private Camera camera;
    private CameraCallback previewCallback;
    CrosshairOverlay crosshairOverlay;
    MediaPlayer focusSound = null;
    MediaPlayer shutterSound = null;
    private int cameraIndex;
    private int backCameraId;
    private int displayOrientation;
    private ObjectAnimator rotationAnimator;
    Camera.PictureCallback pictureCallback;
    boolean autoFocusSupported;
    boolean busy = false;
    /**
     * Last zoom index computed by the pinch handler; kept between gestures, so a gesture that
     * never builds two steps in one direction re-applies the previous value.
     */
    int zoomLevel = 0;
    private Bundle extras;
    private String sapId = "";
    private String notes = "";
    private String extraNotes = "";
    private String tag = "";
    private LinearLayout geoLayout;
    private ImageButton rotateButton;
    private static SensorManager sensorManager;
    private Sensor magneticSensor;
    private Sensor accelerometerSensor;
    private LocationChangeReceiver locationReceiver;
    /**
     * Latest raw readings, cloned from each SensorEvent; both must be non-null before
     * computeRotationMatrix returns a matrix.
     */
    private float[] accelerometerValues;
    private float[] magneticValues;
    private Switch gpsSwitch;
    LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private LogToFile logger;
    /**
     * Display width and height in pixels, in that order; the rotation animations and the layout
     * snap use them to place views.
     */
    int[] screenSize;
    /**
     * Captured in onCreate before any animation runs, so animateRotation can return the shot
     * button and accuracy indicator to their original offsets.
     */
    float defaultShotY;
    float defaultAccuracyY;
    /**
     * True while the rotated layout is shown; it makes animateRotation run each transition only
     * once, even though sensors call it many times per second.
     */
    private boolean rotated = false;
    private ScaleGestureDetector scaleDetector;
    /**
     * Stays 0 when the camera reports no zoom support, which makes every pinch step add or
     * subtract 0.
     */
    private int maxZoom = 0;
    private boolean zoomSupported = false;
    // Obtain the shared Tracker instance.
    private Tracker tracker;
    // </editor-fold>

    public static final String STOREDINFO = "REPORTES.dbo.PA_STA_INCIDENCIA";

    public static final String URLINFO = "http://intranet.example/_0test/android/test_json.asp";

    public static final String URLPHOTO = "http://intranet.example/android/uploadTester.asp";

    /**
     * Static so the static LocationChangeReceiver and the fused-location callback can share it; it
     * runs on whichever thread delivers the fix and touches views directly.
     */
    public static void actualizarView(Location location)
    {
        // Stores the fix from the previous call, not the new one: the static fields still hold it
        // here. It is inserted only when that earlier fix had accuracy in [0, 65) metres and
        // non-zero coordinates. An accuracy of -10 (no fix yet) or 70 skips the insert.
        if (accuracy<65 && accuracy>= 0 && latitude!=0 && longitude!=0) {
            database.insertGT(latitude, longitude,altitude, 50000);
        }

        // The new fix overwrites the shared static fields, which the shot handler reads the moment
        // the button is released.
        altitude = location.getAltitude();

        longitude = location.getLongitude();
        latitude = location.getLatitude();
        accuracy = location.getAccuracy();


        latitudeText.setText(String.valueOf(latitude));
        longitudeText.setText(String.valueOf(longitude));
        accuracyText.setText("Precisión: "+ String.valueOf(accuracy) + "m");
        altitudeText.setText(String.format("%.2f", altitude) + "m");
        // Shows the accuracy indicator only while accuracy is worse than 75 metres, which matches
        // the limit the shot handler enforces when the GPS switch is on.
        accuracyIndicator.setVisibility(accuracy > 75 ? View.VISIBLE : View.GONE);
    }


    /**
     * Builds a path under the external storage root in Mobbi/Imagenes. The name has the form
     * timestamp_txt.jpg, so with txt "0" the file is named like "yyyyMMdd_HHmmss_0.jpg" with the
     * current time filled in.
     */
    public static File generarFile(String txt) {
        File file = null;

        // Returns null when external storage is not mounted; callers must handle a null file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // HH is the 24-hour hour field.
            final String formato = "yyyyMMdd_HHmmss";
            String timeStamp = new SimpleDateFormat(formato, Locale.getDefault()).format(new Date());
            // Two calls with the same txt in the same second produce the same name, and the exists
            // check below then leaves the existing file in place.
            String nombre = timeStamp+"_"+txt+".jpg";
            String ruta =   Environment.getExternalStorageDirectory().getAbsolutePath()+"/Mobbi/Imagenes/"+ nombre;
            file = new File(ruta);

            try {
                // Creates the missing folders and an empty file; a failure is only logged, so the
                // returned File may not exist on disk.
                if (!file.exists()) {
                    File parentFolder = file.getParentFile();
                    parentFolder.mkdirs();
                    file.createNewFile();
                }
            } catch (IOException ex) {
                Log.e("CamaraActivity","No se pudo crear el archivo." , ex);
            }
            Log.i("CamaraActivity",ruta);
        }
        // Logs the path and returns the File even when creation failed.
        return file;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared analytics tracker; onResume sends a screen view through it each time the
        // screen is shown.
        tracker = ((MainApp) getApplication()).getDefaultTracker();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Cambia el volumen que se ve al apretar el botón físico del volumen
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Fed by onTouchEvent; its listener turns pinch gestures into camera zoom changes.
        scaleDetector = new ScaleGestureDetector(getApplicationContext(),
                new simpleOnScaleGestureListener());


        // Only built here. onStart connects it, onConnected then requests updates, and onStop
        // disconnects it.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Writes log entries under the app's private files directory; onStop calls commit on it,
        // and the shot handler's failures are appended to it.
        logger = new LogToFile(getFilesDir().getAbsolutePath(),"CamaraActivity");

        accuracyIndicator = findViewById(R.id.pbGetAccuracy);
        latitudeText = (TextView) findViewById(R.id.txtLatitud);
        longitudeText= (TextView) findViewById(R.id.txtLongitud);
        pitchText= (TextView) findViewById(R.id.txtPitch);
        rollText= (TextView) findViewById(R.id.txtRoll);
        azimuthText= (TextView) findViewById(R.id.txtAzimuth);
        accuracyText= (TextView) findViewById(R.id.txtAccuracy);
        altitudeText= (TextView) findViewById(R.id.txtAltitud);
        shotButton = (ImageButton) findViewById(R.id.buttonShot);
        cameraPreview = (CamaraPreview) findViewById(R.id.preview1);
        crosshairOverlay = (CrosshairOverlay) findViewById(R.id.crosshairoverlay1);
        geoLayout = (LinearLayout) findViewById(R.id.llGeo);
        rotateButton = (ImageButton) findViewById(R.id.ibRotacion);


        // The manual fallback for orientation, made visible in initCamara only when there is no
        // magnetic sensor.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Toggles roll between the two values animateRotation reacts to. A roll in (50,
                // 105) becomes 0 (upright), and one in [0, 50] becomes 90 (rotated). A negative
                // roll or one of 105 or more is left as is, so a click then changes nothing.
                if(roll>50 && roll<105 ){
                    roll=0;
                }else {
                    if (roll <=50 && roll >= 0) {
                        roll = 90;
                    }
                }
                animateRotation();
            }
        });

        // Screen size is read once here, so the rotation animations keep using these pixel values
        // for the life of the activity.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i("CamaraActivity", "The Android Screen is: " + dm.widthPixels + " x " + dm.heightPixels);
        screenSize= new int[]{dm.widthPixels,dm.heightPixels};
        // Read before any animation moves these views, so these are the resting offsets the
        // reverse animation returns to.
        defaultShotY = shotButton.getTranslationY();
        defaultAccuracyY = accuracyIndicator.getTranslationY();

        Log.i("CamaraActivity","With layout: "+ screenSize);
        gpsSwitch = (Switch) findViewById(R.id.swGps);
        // Must be set before MediaPlayer.create below, which uses it.
        context = this;
        extras = getIntent().getExtras();
        // An int preference defaulting to 0, turned into text and used as the suffix of every
        // photo file name.
        sapId = String.valueOf(getSharedPreferences("Inicio", Context.MODE_PRIVATE).getInt("cd_idsap", 0));

        if (extras != null) {
        }

        // Receives preview frames once initCamara registers it, and is given the crosshair
        // overlay.
        previewCallback = new CameraCallback(crosshairOverlay);

        focusSound = MediaPlayer.create(context, R.raw.camera_focus);

        shutterSound = MediaPlayer.create(context, R.raw.camera_shutter);

        // Handles both halves of a press: the down event starts autofocus and the up event takes
        // the shot.
        shotButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent arg1) {

                // Autofocus is started only when the camera supports FOCUS_MODE_AUTO and the
                // preview surface exists; the focus sound plays only on success.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN)  {
                    if (autoFocusSupported && cameraPreview.isSurfaceCreated()) {
                        camera.autoFocus(new Camera.AutoFocusCallback() {

                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                if (success)
                                    focusSound.start();
                            }
                        });
                    }

                } else if (MotionEvent.ACTION_UP == arg1.getAction()) {
                    // Without write permission, the up event only asks for it; the user must
                    // release the button again after granting it.
                    if (weHavePermissionToWrite()) {
                        // With the GPS switch on, a shot needs accuracy in [0, 75) metres. For
                        // example, the initial -10 or a fix of 80 m shows the warning, while 30 m
                        // proceeds. With the switch off, any accuracy is accepted.
                        if (!(accuracy < 75 && accuracy >= 0) && gpsSwitch.isChecked()) {
                            String msg = "Precisión insufuciente, espere a obtener mas datos o desactive la precisión";
                            if (notes == null || notes.isEmpty()) {
                                msg += " y agregue la localización en las notas";
                            }
                            Toast.makeText(Camara2Activity.this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            // Dispatches the view's click handling, since this touch listener
                            // consumes the event itself.
                            view.performClick();
                            Log.i("CamaraActivity", "accuracy: " + String.valueOf(accuracy) + " roll=" + String.valueOf(roll));
                            // generar file photo
                            photoFile = generarFile(sapId);

                            try {
                                // PhotoHandler receives the fix and orientation values as they are
                                // at release time, plus the new file and the intent extras; the
                                // shutter sound plays only if takePicture did not throw.
                                camera.takePicture(null, null, new PhotoHandler(Camara2Activity.context, latitude, longitude,altitude, accuracy, azimuth, pitch, roll, photoFile, extras));
                                shutterSound.start();
                            } catch (Exception ex) {
                                // Removes the placeholder only if nothing was written to it, so a
                                // partly written photo is kept.
                                if (photoFile != null && photoFile.length() == 0) photoFile.delete();
                                Toast.makeText(Camara2Activity.this, "No se pudo tomar la foto", Toast.LENGTH_LONG).show();
                                Log.e("CamaraActivity", ex.toString());
                                logger.appendLog("CamaraActivity", ex.toString());
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        requestWritePermissionFirst();
                    }
                }

                // Returning true consumes every event, so the button also receives the up event
                // that follows a down event.
                return true;
            }
        });

        // Only shows or hides the accuracy indicator; the switch's checked state is read directly
        // by the shot handler.
        gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean b)
            {
                if (b) {
                    accuracyIndicator.setVisibility(View.VISIBLE);
                } else {
                    accuracyIndicator.setVisibility(View.GONE);
                }
            }
        });

        // Registered in onResume and unregistered in onPause.
        locationReceiver = new LocationChangeReceiver();

        // In portrait, roll is forced to 90 so animateRotation starts the rotated layout right
        // away; rotated is still false at this point, so the animation runs.
        if(!isLandscape()){
            roll= 90;
            animateRotation();

        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_camara;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set screen name.
        tracker.setScreenName("CamaraActivity");
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A new DAO is created and opened on every resume, and onDestroy closes the one current at
        // that time.
        database = new DaoSqliteSt(context);
        database.openw();

        int numberOfCameras = Camera.getNumberOfCameras();

        // find the back facing camera and store the cameraIndex value
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // If several back-facing cameras exist, the last one found wins; with none, backCameraId
        // keeps its previous value, initially 0.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
        }

        // cameraIndex is also what setCameraDisplayOrientation queries.
        cameraIndex = backCameraId;

        // registerReceiver returns a matching sticky Intent or null; the result is only logged and
        // does not affect registration handling.
        Intent r = registerReceiver(locationReceiver, new IntentFilter("com.lordalin.mobbi.ACTION_LOCATION_CHANGED"));
        if (r!=null) {
            Log.i("CamaraActivity", r.toUri(0));
        } else
            Log.i("CamaraActivity", "Broadcast no registrado");


        // Any exception while opening the camera shows its message and closes the screen.
        try {
            if(weHavePermissionToCamera()){
                // The null check matters because onPause releases the camera and sets the field to
                // null, so each resume reopens it exactly once.
                if (camera == null) initCamara();
            }else{
                requestCameraPermissionFirst();
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            finish();
        }

    }

    /**
     * On a granted camera permission, opens the camera; on refusal, closes the screen. In both
     * cases it then passes the result on to super.readThePhone.
     */
    @Override
    protected void readCamera(Boolean bool){
        if(bool){
            initCamara();
        }else{
            finish();
        }
        super.readThePhone(bool);
    }

    /**
     * Inicializa la camara cuando ya nos concedieron los permisos
     */
    public void initCamara(){
        // Throws if the camera cannot be opened; onResume catches that and finishes.
        camera = Camera.open(cameraIndex);
        cameraPreview.setCamera(camera);
        // Frames go to the CameraCallback created in onCreate; onPause clears this before
        // releasing the camera.
        camera.setPreviewCallback(previewCallback);

        pictureCallback = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] imageData, Camera camera) {
            }

        };
        // Zoom support and the zoom range are read here so the pinch handler has maxZoom before
        // any gesture.
        Camera.Size size = camera.getParameters().getPictureSize();
        zoomSupported = camera.getParameters().isZoomSupported();
        if (zoomSupported) {
            maxZoom = camera.getParameters().getMaxZoom();
        }
        Log.i("CamaraActivity","Size: "+size.height+"x"+String.valueOf(size.width));
        String s = camera.getParameters().getFocusMode();
        Camera.Parameters parameters = camera.getParameters();
        // Flash is set to auto only when the camera lists that mode; otherwise the default flash
        // mode is kept.
        List<String> flashModes = parameters.getSupportedFlashModes();
        if(flashModes!=null){
            for (String flashMode: flashModes) {
                if(flashMode.contentEquals("auto")){
                    parameters.setFlashMode("auto");
                    camera.setParameters(parameters);
                }
            }
        }

        Log.i("CamaraActivity", "FocusMode: " + s);
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        // This flag gates the autofocus call on button press; a camera without FOCUS_MODE_AUTO
        // skips focusing.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            autoFocusSupported = true;
        else
            autoFocusSupported = false;
        // Sensor registration lives here, so sensors start only once the camera has opened; onStop
        // and onDestroy unregister them.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // With a magnetic sensor, orientation comes from the sensors and the manual rotate button
        // is hidden; without it, the button is shown as the fallback.
        if(magneticSensor!=null) {
            rotateButton.setVisibility(View.GONE);

            sensorManager.registerListener(sensorListener,magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
            Log.i("CamaraActivity", magneticSensor.getName());
        }else{
            rotateButton.setVisibility(View.VISIBLE);
            Log.e("CamaraActivity", "No se registro Sensor sensorMagnetic");
        }
        // The accelerometer is the second input for computeRotationMatrix; without it, no rotation
        // matrix is ever produced.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            Log.i("CamaraActivity", accelerometerSensor.getName());
        } else
            Log.e("CamaraActivity", "No se registro Sensor");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once connected, onConnected starts location updates.
        apiClient.connect();
    }

    @Override
    public void onStop() {

        // Disconnecting ends the fused-location updates that onConnected started.
        apiClient.disconnect();

        super.onStop();

        // Stops any rotation in progress and drops its listener, so onAnimationEnd does not move
        // views after the screen stops.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator.removeAllListeners();
        }

        // Sensors are registered in initCamara, which runs on resume, but are removed here on
        // stop.
        if ((sensorListener != null) && (sensorManager != null))
            sensorManager.unregisterListener(sensorListener);

        // Flushes the log entries collected while the screen was visible.
        logger.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(locationReceiver);
        // Detaching the preview and callback before release keeps them from using a released
        // camera; the null assignment lets onResume reopen it.
        if (camera != null) {
            cameraPreview.setCamera(null);
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {

        Log.d("CamaraActivity","Destroy: TRUE");
        // Unregistered only when a magnetic sensor was found; onStop also unregisters the
        // listener.
        if (magneticSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        // Closes the DAO opened by the most recent onResume.
        database.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camara, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Both menu items open FotosEnvioActivity in a new task, clearing the current one.
        switch (item.getItemId()) {
            case R.id.action_last_shot:
            case R.id.switch_cam:
                Intent intent = new Intent(context, FotosEnvioActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Computes the preview rotation from the sensor mount angle and the display rotation. For a
     * back camera mounted at 90 with the display at ROTATION_90, the result is (90 - 90 + 360) %
     * 360 = 0.
     */
    public void setCameraDisplayOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        // get the rotation of the screen to adjust the preview image accordingly
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }

        // Front cameras are mirrored, so the sum is inverted. For example, a mount of 270 with the
        // display at 0 gives 270, then (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else
        {
            // Adding 360 keeps the value non-negative before the modulo. A mount of 90 with the
            // display at 270 gives (90 - 270 + 360) % 360 = 180.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);

    }

    /**
     * Fused-location fixes, arriving at most every 1 s and normally every 5 s, go through the same
     * shared update as broadcast fixes.
     */
    @Override
    public void onLocationChanged(Location location) {
        actualizarView(location);
    }

    /**
     * Opens the system location settings; it takes a View, the usual form for a click handler
     * declared in a layout.
     */
    public void onChangeLocationProvidersSettingsClick(View view) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    /**
     * Returns a 4x4 (16-value) rotation matrix from the latest accelerometer and magnetometer
     * readings, or null while either reading is missing or when SensorManager cannot compute it
     * (for example, near free fall).
     */
    private float[] computeRotationMatrix()
    {
        float[] rotationMatrix = null;

        if ((accelerometerValues != null) && (magneticValues != null))
        {
            rotationMatrix = new float[16];

            // The inclination matrix is not needed, so null is passed for it.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);

            if (!success)
            {
                Log.e("CamaraActivity", "Error al generar rotationMatrix");
                rotationMatrix = null;
            }
        }

        return rotationMatrix;
    }

    /**
     * Remaps the axes for this camera use, then reads azimuth, pitch and roll in degrees into the
     * shared static fields.
     */
    private void updateOrientation(float[] rotationMatrix)
    {
        float[] values = new float[3];

        // Input and output are the same array, so the caller's matrix is overwritten with the
        // remapped one.
        SensorManager.remapCoordinateSystem(rotationMatrix,
            SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X,
            rotationMatrix);
        SensorManager.getOrientation(rotationMatrix, values);

        // Convert from radians to degrees
        azimuth = Math.toDegrees(values[0]); // azimuth
        // Pitch is negated so that the sign shown on the overlay is reversed from what
        // getOrientation returns.
        pitch = -Math.toDegrees(values[1]); // pitch
        roll = Math.toDegrees(values[2]); // roll

        // getOrientation gives azimuth in (-180, 180]; negative values are wrapped into 0 to 360,
        // so -30 becomes 330.
        if (azimuth < 0)
            azimuth = 360 + azimuth;

        crosshairOverlay.setAzimuth(String.valueOf((int) azimuth) + "º");
        crosshairOverlay.setPitch(String.valueOf((int) pitch) + "º");
        crosshairOverlay.setRoll(String.valueOf((int) roll)+ "º");

        // Called on every sensor update; the rotated flag inside keeps it from starting the same
        // transition twice.
        animateRotation();
        if (pitch <= 10 && !(Math.abs(roll) >= 170) && Math.abs(roll) <= 10 ) {
        }
    }

    /**
     * Attached only to the crosshair rotation animator, so the geo panel and GPS switch snap into
     * place when that rotation finishes.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The rotated flag is already updated when the animation ends, so it tells which
            // layout to settle into.
            if(rotated){
                geoLayout.setTranslationY(screenSize[1]);
                geoLayout.setPivotY(0);
                geoLayout.setPivotX(0);
                geoLayout.setRotation(-90);
                gpsSwitch.setPivotX(0);
                gpsSwitch.setPivotY(0);

                gpsSwitch.setRotation(-90);
                // Places the rotated switch relative to the screen's pixel size and its own width
                // and height, measured at the end of the animation.
                gpsSwitch.setTranslationY(-screenSize[1] + gpsSwitch.getWidth() + gpsSwitch.getHeight());
                gpsSwitch.setTranslationX(-screenSize[0] + gpsSwitch.getWidth() );
                gpsSwitch.refreshDrawableState();
                Log.i("CamaraActivity","Posición de swGps :"+gpsSwitch.getX()+" / "+gpsSwitch.getY());
            }else{
                geoLayout.setTranslationY(0);
                geoLayout.setPivotX(0);
                geoLayout.setPivotY(0);
                geoLayout.setRotation(0);
                gpsSwitch.setTranslationY(0);
                gpsSwitch.setTranslationX(0);
                gpsSwitch.setPivotX(0);
                gpsSwitch.setPivotY(0);
                gpsSwitch.setRotation(0);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Switches layouts with a dead band on roll. (50, 105) means rotated, and [0, 50] means
     * upright. A negative roll or one of 105 or more keeps the current layout. All animators run
     * for 600 ms together.
     */
    private void animateRotation(){
        AnimatorSet animatorSet;
        //rotacion 90 a la derecha
        if(roll >50 && roll<105 ){
            // The shot button slides to the vertical centre. For a 1920-pixel-high screen and a
            // 200-pixel button, the target is 1920 * 0.5 - 100 = 860.
            if(!rotated) {
                // mover los botones al final
                gpsSwitch.setPivotX(0);
                gpsSwitch.setPivotY(0);
                animatorSet = new AnimatorSet();
                // Stored in the field so onStop can cancel it; it is the only animator carrying
                // animatorListener.
                rotationAnimator = ObjectAnimator.ofFloat(crosshairOverlay, "rotation", 0f, -90f);
                rotationAnimator.setDuration(600);
                rotationAnimator.addListener(animatorListener);

                ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(crosshairOverlay, "scale", 1f, 0.8f);
                animatorScaleX.setDuration(600);
                ObjectAnimator shotAnimator = ObjectAnimator.ofFloat(shotButton, "translationY", defaultShotY,screenSize[1]*0.5f-shotButton.getHeight()/2);
                shotAnimator.setDuration(600);
                ObjectAnimator rotateButtonAnimator = ObjectAnimator.ofFloat(rotateButton, "translationX", defaultShotY,screenSize[1]*0.5f-rotateButton.getHeight()/2);
                rotateButtonAnimator.setDuration(600);
                ObjectAnimator rotateButtonAnimatorRotation = ObjectAnimator.ofFloat(rotateButton, "rotation", 0f,-90f);
                ObjectAnimator accuracyIndicatorAnimator = ObjectAnimator.ofFloat(accuracyIndicator, "translationY", defaultShotY,screenSize[1]*0.5f-shotButton.getHeight()/2);
                accuracyIndicatorAnimator.setDuration(600);

                // Setting rotated right after start means the many sensor updates that follow do
                // not restart this transition.
                animatorSet.playTogether(rotationAnimator,rotateButtonAnimatorRotation,animatorScaleX,shotAnimator,rotateButtonAnimator,accuracyIndicatorAnimator);
                animatorSet.start();
                rotated = true;
            }
        }else{
            //rotacion -90 a la izquierda
            if (roll <=50 && roll >= 0) {
                // The reverse transition runs only when the rotated layout is showing, and
                // animates each view back to its saved default offset.
                if(rotated) {
                    gpsSwitch.setPivotX(0);
                    gpsSwitch.setPivotY(0);
                    animatorSet = new AnimatorSet();
                    rotationAnimator = ObjectAnimator.ofFloat(crosshairOverlay, "rotation", -90f, 0f);
                    rotationAnimator.setDuration(600);
                    rotationAnimator.addListener(animatorListener);

                    ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(crosshairOverlay, "scale", .8f, 1f);
                    animatorScaleX.setDuration(600);
                    ObjectAnimator shotAnimator = ObjectAnimator.ofFloat(shotButton, "translationY", screenSize[1]*0.5f-shotButton.getHeight()/2,defaultShotY);
                    shotAnimator.setDuration(600);
                    ObjectAnimator rotateButtonAnimator = ObjectAnimator.ofFloat(rotateButton, "translationX", screenSize[1]*0.5f-rotateButton.getHeight()/2,defaultShotY);
                    rotateButtonAnimator.setDuration(600);
                    ObjectAnimator rotateButtonAnimatorRotation = ObjectAnimator.ofFloat(rotateButton, "rotation", -90f,0f);
                    ObjectAnimator accuracyIndicatorAnimator = ObjectAnimator.ofFloat(accuracyIndicator, "translationY",screenSize[1]*0.5f-accuracyIndicator.getHeight()/2 ,defaultShotY);
                    accuracyIndicatorAnimator.setDuration(600);

                    animatorSet.playTogether(rotationAnimator, rotateButtonAnimatorRotation, animatorScaleX, shotAnimator, rotateButtonAnimator, accuracyIndicatorAnimator);
                    animatorSet.start();
                    rotated = false;
                }
            }
        }
    }

    /**
     * Each accelerometer or magnetometer event updates its own reading and, once both exist,
     * recomputes the orientation. The rotation-vector branch runs only if that sensor is
     * registered with this listener.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // The values array is cloned because the framework may reuse event objects
                    // after this callback returns.
                    accelerometerValues = event.values.clone();
                    float[] rotMat = computeRotationMatrix();
                    if (rotMat != null) {
                        updateOrientation(rotMat);
                    }
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    Log.i("CamaraActivity","onSensorChanged:" +event.sensor);
                    magneticValues = event.values.clone();
                    float[] rotationMatrix = computeRotationMatrix();
                    if (rotationMatrix != null)
                        updateOrientation(rotationMatrix);
                    break;
                // This path uses a different axis remap and writes the orientation straight to the
                // text views without normalising azimuth.
                case Sensor.TYPE_ROTATION_VECTOR:
                    float[] rotationMat = new float[16];
                    float[] vals = new float[3];
                    SensorManager.getRotationMatrixFromVector(rotationMat, event.values);
                    SensorManager
                            .remapCoordinateSystem(rotationMat, SensorManager.AXIS_Y,
                                    SensorManager.AXIS_MINUS_X, rotationMat);
                    SensorManager.getOrientation(rotationMat, vals);

                    azimuth = Math.toDegrees(vals[0]);
                    pitch = Math.toDegrees(vals[1]);
                    roll = Math.toDegrees(vals[2]);

                    azimuthText.setText(String.valueOf((int)azimuth)+  "º");
                    pitchText.setText(String.format("%.2f",pitch));
                    rollText.setText(String.format("%.2f",roll));

                    // Here rotated is set directly from roll above 80, without starting any
                    // animation.
                    if(roll>80){
                        if(!rotated) {
                            rotated=true;
                        }
                    }
                    else{
                        rotated=false;
                    }
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("CamaraActivity", "GoogleApiClient connection has failed");
    }

    /**
     * Asks for high-accuracy fixes every 5000 ms, accepting them as often as every 1000 ms; the
     * request is kept in a field so readLocation can reuse it after a permission prompt.
     */
    @Override
    public void onConnected(Bundle bundle){
        Log.i("CamaraActivity","Location Conected!");


        // Create the location request
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(1000);
        // Request location updates

        // Evito que la app se caiga si no me concedió los permisos
        if(weHavePermissionToFineLocation()){
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }else{
            requestLocationPermissionFirst();
        }
    }

    /**
     * Called with the location permission result; on refusal, the screen closes before the result
     * is passed to the base class.
     */
    @Override
    protected void readLocation(Boolean permission){
        // Reuses the request built in onConnected, so this relies on onConnected having run first.
        if (permission) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else finish();
        super.readLocation(permission);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("CamaraActivity", "GoogleApiClient connection has been suspend");
    }

    // <editor-fold defaultstate="collapsed" desc="zoom">
    public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Per-gesture state: the scale factor seen at the start and how many scale events pointed
         * in each direction.
         */
        double scaleDiff = 0;
        double lastScaleFactor = 0;
        int zoomInSteps = 0;
        int zoomOutSteps = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
                // A positive difference means the current factor is below the one recorded at
                // gesture start (a pinch inward), which counts as a zoom-out step.
                scaleDiff = lastScaleFactor - detector.getScaleFactor();

                // An unchanged factor (difference 0) counts as a zoom-in step.
                if (scaleDiff > 0) {
                    zoomOutSteps++;
                } else
                    zoomInSteps++;

                // Zoom changes only after more than one step in a direction, by maxZoom * steps /
                // 50 in integer maths. With maxZoom 60 and 3 steps, that is 180 / 50 = 3 added to
                // the current zoom. Zoom-in is checked first, so it wins when both counters exceed
                // 1.
                if (zoomInSteps> 1) {
                    zoomLevel = camera.getParameters().getZoom()+(maxZoom*zoomInSteps)/50;
                } else if (zoomOutSteps > 1) {
                    zoomLevel = camera.getParameters().getZoom()
                        - (maxZoom*zoomOutSteps)/50;
                }

                // set only in the range 0 to maxZoom
                if (zoomLevel <= maxZoom) {
                    // Values of 0 or less are clamped to 0 and applied.
                    if(zoomLevel>0)
                        applyZoom(zoomLevel);
                    else {
                        zoomLevel=0;
                        applyZoom(zoomLevel);
                    }
                } else {
                    // Values above maxZoom are clamped in the field, but no zoom is applied on
                    // that event.
                    zoomLevel = maxZoom;
                }

                Log.i("CamaraActivity", "Zoom: " + String.valueOf(zoomLevel )
                    + " | MaxZoom: " + String.valueOf( maxZoom) + " | " + "onScale IN: " + String.valueOf(zoomInSteps) + " | "+ "OUT:" + String.valueOf(zoomOutSteps)+ " | "+ "Diff: " + String.valueOf(scaleDiff) );

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {

                // Recorded once per gesture; onScale compares each new factor against this value.
                lastScaleFactor = detector.getScaleFactor();
                Log.i("CamaraActivity", "Begin " + String.valueOf(detector.getScaleFactor()));
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Resetting the counters makes each pinch start from zero steps.
                zoomInSteps=0;
                zoomOutSteps=0;
                Log.i("CamaraActivity", "End " + String.valueOf(detector.getScaleFactor()));
            }

        }

    /**
     * Reads the current parameters, changes only the zoom and writes them back, so other camera
     * settings are kept.
     */
    private void applyZoom(int zoomLevel) {
        Camera.Parameters params = camera.getParameters();
        params.setZoom(zoomLevel);
        camera.setParameters(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch that reaches the activity goes to the pinch detector and is consumed.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    // </editor-fold>

    static class LocationChangeReceiver extends LocationBroadcastReceiver {

        /**
         * Private, so only the enclosing activity creates it, once in onCreate.
         */
        private LocationChangeReceiver() {
        }

        @Override
        public void onLocationChanged(Context context, Location loc) {

            Log.i("CamaraActivity", String.valueOf(loc.getBearing()));

            // Broadcast fixes go through the same static update as fused fixes, which is why that
            // method and the views it uses are static.
            actualizarView(loc);

        }

    }
}
