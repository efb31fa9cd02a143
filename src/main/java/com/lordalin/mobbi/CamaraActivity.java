/*
 * Runs the geotagged camera screen: a back-camera preview with the device's orientation and
 * location on display, and a shutter button that saves a JPEG together with its incidence data.
 * onCreate binds the views and touch handlers, and onResume opens the database, picks the back
 * camera, registers the location broadcast receiver and opens the camera or asks for permission.
 * Fixes arrive from the fused location client (connected in onStart) and from the broadcast
 * receiver, and both go through the static actualizarView. Accelerometer and magnetometer readings
 * become azimuth, pitch and roll, which can animate the layout into landscape. Releasing the
 * shutter checks the accuracy gate, captures through PhotoHandler, then stores the incidence;
 * onPause releases the camera and onDestroy closes the database.
 */
package com.lordalin.mobbi;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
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
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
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
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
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

@SuppressWarnings("deprecation")
public class CamaraActivity extends BaseActivity implements
		GpsStatus.Listener, ConnectionCallbacks, OnConnectionFailedListener,
		LocationListener {

	/**
	 * Also used as the analytics screen name in onResume and as the tag for the file logger.
	 */
	private static final String LOGTAG = "CamaraActivity";

	CrosshairOverlay crosshair;
	Camera.PictureCallback pictureCallback;
	Camera camera;
	/**
	 * Created in onCreate and released in onDestroy; the focus clip plays only when autofocus
	 * succeeds, the shutter clip on each accepted shot.
	 */
	MediaPlayer focusSound = null, shutterSound = null;
	/**
	 * Set by initCamara only when FOCUS_MODE_AUTO is listed; pressing the shutter starts autofocus
	 * only when this is true.
	 */
	boolean autoFocusSupported;
	boolean active = false;
	/**
	 * backCameraId holds the last back-facing index found in onResume and becomes cameraId, which
	 * initCamara and setCameraDisplayOrientation use; zoomLevel is written by the scale listener
	 * and keeps its value between gestures.
	 */
	int backCameraId, cameraId, zoomLevel = 0, displayOrientation;
	private LinearLayout geoLayout;
	public static final String URLINFO = "http://intranet.example/_0test/android/test_json.asp";
	public static final String URLPHOTO = "http://intranet.example/android/uploadTester.asp";
	public static final String ORIGEN = "origen";
	public static final String ESTADO = "estado";
	public static final String ELEMENTO = "elemento";

	// Sensor
	private static View accuracyProgress;
	/**
	 * Each array holds a copy of the latest reading; computeRotationMatrix needs both before it
	 * can return a matrix.
	 */
	private Sensor accelerometerSensor, magneticSensor;
	private float[] accelerometerValues, geomagneticValues;
	/**
	 * When unchecked, a shot is accepted whatever the current accuracy.
	 */
	private Switch gpsSwitch;

	// Almacenamiento de datos
	public static final String STOREDINFO = "REPORTES.dbo.PA_STA_INCIDENCIA";
	/**
	 * Assigned just before each capture and read afterwards by insertIncidenciaRecord and
	 * saveIncidenciaPreferences, so those methods describe the file of the most recent shot.
	 */
	private static File photoFile;

	// Datos Mobbi de sesion
	private String idSap = "";
	/**
	 * An empty or null workOrderId sends shot data to preferences instead of the SQLite table;
	 * getString on the extras can leave these fields null.
	 */
	private String workOrderId = "";
	private String ani = "";
	private String classification = "";
	private String origin;
	private String element;


	private GoogleApiClient apiClient;
	private Tracker tracker;
	LocationRequest locationRequest;

	// Zoom
	private boolean rotated = false;
	/**
	 * Stays 0 unless initCamara finds zoom supported, which makes every zoom step in the scale
	 * listener 0.
	 */
	private int maxZoom = 0;
	private boolean zoomSupported = false;
	private ScaleGestureDetector scaleDetector;
	private CamaraPreview preview;
	private static SensorManager sensorManager;
	private ImageButton shotButton;
	private ImageButton rotationButton;
	private static TextView latitudeText, longitudeText, pitchText, rollText,
			azimuthText, accuracyText, altitudeText;
	private ObjectAnimator rotationAnimator;
	private CameraCallback previewCallback;
	private LogToFile logger;

	// Obtencion de Location y GT
	static DaoSqliteSt database;
	/**
	 * Set to this activity in onCreate so the static and inner code can reach a Context.
	 */
	private static Context context;
	/**
	 * The current fix and orientation live in static fields, which lets the static receiver, the
	 * sensor listener and the shutter handler all read and write the same values.
	 */
	private static double latitude, longitude, altitude, azimuth, pitch,
			roll = 0.0;
	/**
	 * Starts at -10, so the shot gate (accuracy >= 0) fails and actualizarView skips the GT insert
	 * until the first real fix arrives.
	 */
	private static float accuracy = -10;
	private CamaraLocationReceiver locationReceiver;
	int[] screenSize;
	/**
	 * Captured in onCreate before any animation, so they are the portrait positions the animations
	 * start from and return to.
	 */
	float buttonDefaultY, accuracyDefaultY;

	/**
	 * Persists the previous fix before replacing it: if the stored accuracy was under 65 m and the
	 * coordinates are non-zero, the old latitude, longitude and altitude go to the GT table, and
	 * only then are the new values stored and shown. For example, a previous fix of 30 m is saved,
	 * and a new fix of 80 m then shows the progress bar. The static database must already be open
	 * from onResume.
	 */
	public static void actualizarView(Location location) {

		final int GTSPOOLSIZE = 50000;

		if (accuracy < 65 && accuracy >= 0) {
			if (latitude != 0 && longitude != 0) {
				database.insertGT(latitude, longitude, altitude, GTSPOOLSIZE);
			}
		}

		altitude = location.getAltitude();
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		accuracy = location.getAccuracy();

		latitudeText.setText(String.valueOf(latitude));
		longitudeText.setText(String.valueOf(longitude));
		accuracyText.setText("Precisión: " + String.valueOf(accuracy) + "m");
		altitudeText.setText(String.format("%.2f", altitude) + "m");

		// The bar shows above 75 m, while the shutter gate needs accuracy under 75 m.
		accuracyProgress.setVisibility(accuracy > 75 ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = ((MainApp) getApplication()).getDefaultTracker();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Makes the hardware volume keys adjust the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Fed from onTouchEvent; its listener turns pinch gestures into camera zoom steps.
		scaleDetector = new ScaleGestureDetector(getApplicationContext(),
				new simpleOnScaleGestureListener());

		// Instantiate a GoogleApiClient for location services

		apiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		// The client is only built here; onStart connects it and onConnected asks for updates.
		logger = new LogToFile(getFilesDir().getAbsolutePath(), "CamaraActivity");

		accuracyProgress = findViewById(R.id.pbGetAccuracy);
		latitudeText = (TextView) findViewById(R.id.txtLatitud);
		longitudeText = (TextView) findViewById(R.id.txtLongitud);
		pitchText = (TextView) findViewById(R.id.txtPitch);
		rollText = (TextView) findViewById(R.id.txtRoll);
		azimuthText = (TextView) findViewById(R.id.txtAzimuth);
		accuracyText = (TextView) findViewById(R.id.txtAccuracy);
		altitudeText = (TextView) findViewById(R.id.txtAltitud);
		shotButton = (ImageButton) findViewById(R.id.buttonShot);
		preview = (CamaraPreview) findViewById(R.id.preview1);
		crosshair = (CrosshairOverlay) findViewById(R.id.crosshairoverlay1);
		geoLayout = (LinearLayout) findViewById(R.id.llGeo);

		rotationButton = (ImageButton) findViewById(R.id.ibRotacion);
		// Manual landscape toggle, visible only when no magnetometer exists. It sets roll to 90
		// from the 0..50 range or to 0 from the 50..105 range, so animateRotation takes the
		// matching branch. A roll outside 0..105, such as -20, is left unchanged and nothing
		// animates.
		rotationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (roll > 50 && roll < 105) {

					roll = 0;

				} else if (roll <= 50 && roll >= 0) {

					roll = 90;

				}

				animateRotation();

			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.i(LOGTAG, "The Android Screen is: " + metrics.widthPixels + " x "
				+ metrics.heightPixels);
		// Stored as width then height; the animations use the height (index 1) to centre buttons
		// and to shift geoLayout.
		screenSize = new int[] { metrics.widthPixels, metrics.heightPixels };
		buttonDefaultY = shotButton.getTranslationY();
		accuracyDefaultY = accuracyProgress.getTranslationY();

		Log.i(LOGTAG, "With layout: " + screenSize);

		gpsSwitch = (Switch) findViewById(R.id.swGps);
		context = this;

		// Captura de mensaje de MobbiRed
		Bundle extras = getIntent().getExtras();
		SharedPreferences app = getSharedPreferences("Inicio",
				Context.MODE_PRIVATE);
		// The id is stored in preferences as an int, so a missing value becomes the string "0" and
		// ends up in photo file names.
		idSap = String.valueOf(app.getInt("cd_idsap", 0));

		// Without extras the work order stays empty, so shots are saved to preferences rather than
		// to the incidence table.
		if (extras != null) {

			workOrderId = extras.getString("cd_actuacion");
			ani = extras.getString("ani");
			origin = extras.getString(ORIGEN);
			element = extras.getString(ELEMENTO);
			classification = extras.getString("CLASIFICACION");

		}

		// The callback gets the crosshair overlay and is attached to the camera in initCamara.
		previewCallback = new CameraCallback(crosshair);
		focusSound = MediaPlayer.create(context, R.raw.camera_focus);
		shutterSound = MediaPlayer.create(context, R.raw.camera_shutter);

		// The listener returns true for every event, so the button consumes the whole gesture
		// itself and calls performClick on an accepted release.
		shotButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				// Pressing starts autofocus, releasing takes the shot.
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {

					// Autofocus runs only when the preview surface exists and the camera is open;
					// otherwise pressing does nothing.
					if (autoFocusSupported && preview.isSurfaceCreated()
							&& camera != null) {

						camera.autoFocus(new AutoFocusCallback() {

							@Override
							public void onAutoFocus(boolean focusOK,
													Camera camera) {

								if (focusOK) {

									focusSound.start();
								}

							}
						});

					}

				} else if (MotionEvent.ACTION_UP == ev.getAction()) {

					// Permission is checked at release time; without it, a request is made and no
					// shot is taken.
					if (weHavePermissionToWrite()) {

						// A shot needs a real fix under 75 m (the initial -10 fails the >= 0 test)
						// or the GPS switch turned off. For example, 40 m shoots, and 90 m with
						// the switch on shows the toast.
						if (((accuracy < 75) && (accuracy >= 0))
								|| (!gpsSwitch.isChecked())) {

							v.performClick();
							shutterSound.start();
							Log.i(LOGTAG, "accuracy: " + String.valueOf(accuracy)
									+ " swGpsChecked="
									+ String.valueOf(gpsSwitch.isChecked()));

							// The file is created before capture; null means external storage is
							// not mounted, and the shot is abandoned.
							photoFile = createPhotoFile();
							if (photoFile == null) {

								Toast.makeText(CamaraActivity.this,
										"Almacenamiento no disponible",
										Toast.LENGTH_LONG).show();
								return true;

							}

							try {

								// The third argument is the JPEG callback, so PhotoHandler
								// receives the location and orientation values as they stand at
								// release, together with the target file.
								camera.takePicture(null, null,
										new PhotoHandler(context, latitude,
												longitude, altitude, accuracy,
												azimuth, pitch, roll, workOrderId,
												photoFile, origin, classification));
							} catch (Exception e) {

								Log.e(LOGTAG, e.toString());
								logger.appendLog(LOGTAG, e.toString());
								e.printStackTrace();
								Toast.makeText(CamaraActivity.this,
										"No se pudo tomar la foto",
										Toast.LENGTH_LONG).show();
								return true;

							}

							// With a work order the incidence goes to the SQLite table; without
							// one, only the latest is kept in preferences. Both are written after
							// takePicture, so nothing is stored when the capture throws.
							if (workOrderId != null && !workOrderId.isEmpty()) {

								// The double values are cast to int here, so an azimuth of 123.9
								// is stored as 123; the comment is always passed as empty.
								insertIncidenciaRecord("", latitude, longitude,
										(int) azimuth, (int) pitch, (int) roll,
										(int) accuracy, photoFile
												.getAbsolutePath(), photoFile
												.getName());
							} else {

								saveIncidenciaPreferences("", latitude,
										longitude, (int) azimuth, (int) pitch,
										(int) roll, (int) accuracy, photoFile
												.getAbsolutePath(), photoFile
												.getName());

							}

						} else {

							String locationText = "";
							// Without a work order the message also asks the user to add the
							// location in the notes.
							if (workOrderId == null || workOrderId.isEmpty()) {

								locationText = " y agregue la localización en las notas";

							}

							Toast.makeText(
									CamaraActivity.this,
									"Precisión insufuciente, espere a obtener mas datos"
											+ " o desactive la precisión"
											+ locationText, Toast.LENGTH_LONG)
									.show();

						}

					} else {

						requestWritePermissionFirst();

					}

				}
				return true;

			}

		});

		// Listeners Mobbi
		gpsSwitch
				.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

					// Only toggles the progress bar; the shutter gate reads isChecked itself at
					// each release.
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						if (isChecked) {

							accuracyProgress.setVisibility(View.VISIBLE);

						} else {

							accuracyProgress.setVisibility(View.GONE);

						}
					}
				});

		// Created here, registered in onResume and unregistered in onPause, so broadcasts reach it
		// only while the screen is resumed.
		locationReceiver = new CamaraLocationReceiver();

	}

	/**
	 * Forwards broadcast locations to the static actualizarView, which works without an activity
	 * reference because all the fix state is static; the private constructor keeps creation inside
	 * this class.
	 */
	static class CamaraLocationReceiver extends LocationBroadcastReceiver {

		private CamaraLocationReceiver() {
		}

		@Override
		public void onLocationChanged(Context context, Location location) {

			Log.i("CamaraActivity",
					String.valueOf(location.getBearing()));

			CamaraActivity.actualizarView(location);

		}

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_camara;
	}

	@Override
	protected void onResume() {
		super.onResume();

		tracker.setScreenName(LOGTAG);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// A new writable DAO opens on every resume and is closed in onDestroy; it has to be open
		// before any fix reaches actualizarView.
		database = new DaoSqliteSt(context);
		database.openw();

		int numberOfCameras = Camera.getNumberOfCameras();
		CameraInfo cameraInfo = new CameraInfo();
		// The loop keeps the last back-facing index; when there is none, backCameraId keeps its
		// earlier value, which is 0 at first.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
			}
		}

		cameraId = backCameraId;

		// registerReceiver returns the latest sticky broadcast that matches the filter, or null
		// when there is none; the receiver is registered in both cases.
		Intent i = registerReceiver(locationReceiver, new IntentFilter(
				"com.lordalin.mobbi.ACTION_LOCATION_CHANGED"));

		if (i != null) {

			Log.i(LOGTAG, i.toUri(0));

		} else {

			Log.i(LOGTAG, "Broadcast no registrado");

		}

		// Si hay permiso de cámara se inicia, si no se solicita
		try {

			if (weHavePermissionToCamera()) {

				if (camera == null) initCamara();

			} else {

				requestCameraPermissionFirst();

			}

		} catch (Exception e) {

			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			finish();

		}

	}

	@Override
	protected void readCamera(Boolean res) {

		if (res) {

			initCamara();

		} else {

			finish();

		}

		super.readThePhone(res);

	}

	/**
	 * Opens the selected camera, attaches it to the preview and preview callback, reads its zoom,
	 * flash and focus capabilities, then registers the orientation sensors. It must run before the
	 * shutter or zoom code touches camera.
	 */
	public void initCamara() {

		camera = Camera.open(cameraId);

		preview.setCamera(camera);
		camera.setPreviewCallback(previewCallback);

		pictureCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
			}
		};

		// Zoom capability is read once per opening; maxZoom bounds every step the scale listener
		// makes.
		Camera.Size camSize = camera.getParameters().getPictureSize();
		zoomSupported = camera.getParameters().isZoomSupported();
		if (zoomSupported)
			maxZoom = camera.getParameters().getMaxZoom();

		Log.i(LOGTAG, "Size: " + camSize.height + "x"
				+ String.valueOf(camSize.width));

		String focusMode = camera.getParameters().getFocusMode();
		Camera.Parameters params = camera.getParameters();
		List<String> flashModes = params.getSupportedFlashModes();

		// The flash mode list is null on devices without flash; auto flash is set only when it is
		// listed.
		if (flashModes != null) {

			for (String flashMode : flashModes) {

				if (flashMode.contentEquals(Camera.Parameters.FLASH_MODE_AUTO)) {

					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					camera.setParameters(params);

				}
			}
		}

		Log.i(LOGTAG, "FocusMode: " + focusMode);
		List<String> supportedFocusModes = camera.getParameters()
				.getSupportedFocusModes();

		if (supportedFocusModes != null
				&& supportedFocusModes
				.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

			autoFocusSupported = true;

		} else {

			autoFocusSupported = false;

		}

		sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// With a magnetometer the orientation comes from the sensors, so the manual rotation
		// button is hidden; without one it is shown.
		if (magneticSensor != null) {

			rotationButton.setVisibility(View.GONE);

			sensorManager.registerListener(sensorListener, magneticSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			Log.i(LOGTAG, magneticSensor.getName());

		} else {

			rotationButton.setVisibility(View.VISIBLE);
			Log.e(LOGTAG, "No se registro Sensor");

		}

		// Both sensors share sensorListener, which dispatches on the sensor type.
		accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (accelerometerSensor != null) {

			sensorManager.registerListener(sensorListener, accelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			Log.i(LOGTAG, accelerometerSensor.getName());

		} else {

			Log.e(LOGTAG, "No se registro Sensor");

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting here and disconnecting in onStop scopes location updates to the visible
		// lifetime of the screen.
		apiClient.connect();

	}

	@Override
	public void onStop() {

		apiClient.disconnect();
		super.onStop();

		// Stops any running rotation animation and detaches its listener before the screen stops.
		if (rotationAnimator != null) {

			rotationAnimator.cancel();
			rotationAnimator.removeAllListeners();

		}

		// Sensors are registered again only when initCamara runs.
		if (sensorListener != null && sensorManager != null) {

			sensorManager.unregisterListener(sensorListener);

		}

		logger.commit();

	}

	@Override
	protected void onPause() {
		super.onPause();

		{

			// Pairs with the registration in onResume.
			unregisterReceiver(locationReceiver);

			if (camera != null) {

				// The preview is detached and the callback cleared before release, and camera is
				// set to null so that onResume opens it again.
				preview.setCamera(null);
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;

			}

		}

	}

	@Override
	protected void onDestroy() {
		// cerrar DB y sensor
		Log.d(LOGTAG, "Destroy: TRUE");
		// Sensor listeners are removed here too when a magnetometer was found.
		if (magneticSensor != null) {

			sensorManager.unregisterListener(sensorListener);

		}

		// Closes the DAO opened in onResume, then frees both sound players.
		database.close();
		if (focusSound != null) {
			focusSound.release();
		}
		if (shutterSound != null) {
			shutterSound.release();
		}
		super.onDestroy();
	}

	// Menú
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.camara, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu items open the same sending screen; NEW_TASK together with CLEAR_TASK starts a
		// fresh task, so this activity is not kept behind it.
		switch (item.getItemId()) {

			case R.id.action_last_shot:
			case R.id.switch_cam:
				Intent i = new Intent(context, FotosEnvioActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(i);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each reading from either sensor stores a copy, because the framework can reuse event.values,
	 * and then recomputes the orientation once both arrays exist. The rotation-vector branch works
	 * out its angles with a Y/-X remap and writes them straight to the text fields.
	 */
	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			switch (event.sensor.getType()) {

				case Sensor.TYPE_ACCELEROMETER:

					accelerometerValues = event.values.clone();
					float[] accLector = computeRotationMatrix();

					if (accLector != null) {

						applyOrientation(accLector);
					}
					break;

				case Sensor.TYPE_MAGNETIC_FIELD:

					geomagneticValues = event.values.clone();
					float[] magLector = computeRotationMatrix();

					if (magLector != null) {

						applyOrientation(magLector);
					}

					break;

				case Sensor.TYPE_ROTATION_VECTOR:

					// calculate the rotation matrix
					float[] rota = new float[3];
					float[] rMat = new float[16];
					SensorManager.getRotationMatrixFromVector(rMat,
							event.values);
					SensorManager.remapCoordinateSystem(rMat, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rMat);
					SensorManager.getOrientation(rMat, rota);

					azimuth = Math.toDegrees(rota[0]);
					pitch = Math.toDegrees(rota[1]);
					roll = Math.toDegrees(rota[2]);

					azimuthText.setText(String.valueOf((int) azimuth) + "º");
					pitchText.setText(String.format("%.2f", pitch));
					rollText.setText(String.format("%.2f", roll));

					// Above 80 degrees of roll rotated is set to true, otherwise to false.
					if (roll > 80) {

						if (!rotated) {
							rotated = true;
						}

					} else {

						rotated = false;

					}

					break;
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	/**
	 * Turns the display rotation into preview degrees. For a back camera mounted at 90 with the
	 * display at ROTATION_90, this gives (90-90+360)%360 = 0. For a front camera at 270 with
	 * ROTATION_0, it gives 270 and then (360-270)%360 = 90, the extra step mirroring the front
	 * preview.
	 */
	public void setCameraDisplayOrientation() {

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = this.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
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

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			displayOrientation = (info.orientation + degrees) % 360;
			displayOrientation = (360 - displayOrientation) % 360;
		} else {
			displayOrientation = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(displayOrientation);
	}

	/**
	 * The fused-location callback takes the same path as the broadcast receiver.
	 */
	@Override
	public void onLocationChanged(Location location) {
		actualizarView(location);
	}

	//Gestión de GPS disabled

	public void onChangeLocationProvidersSettingsClick(View view) {

		// Opens the system location settings screen.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);

	}

	@Override
	public void onGpsStatusChanged(int i) {

	}

	/**
	 * Builds a path under external storage in Mobbi/Imagenes named timestamp_idSap.jpg and creates
	 * its folders and an empty file. It returns null only when storage is not mounted. An
	 * IOException is just logged and the File is still returned, so the caller still captures. Two
	 * shots in the same second map to the same path, and the exists check then skips creation.
	 */
	private File createPhotoFile() {

		File res;
		String photoPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// HH is the 24-hour hour, so a shot at 13:05:07 is stamped 130507. The name also
			// carries idSap.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.getDefault()).format(new Date());
			photoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Mobbi/Imagenes/"
					+ timeStamp
					+ "_"
					+ idSap
					+ ".jpg";

			res = new File(photoPath);

			try {

				if (!res.exists()) {
					res.getParentFile().mkdirs();
					res.createNewFile();
				}
			} catch (IOException e) {
				Log.e(LOGTAG, "No se pudo crear el archivo.", e);
				logger.appendLog(LOGTAG,
						"No se pudo crear el archivo. " + e);
			}
			Log.i(LOGTAG, photoPath);
			logger.appendLog(LOGTAG, photoPath);

		} else {

			res = null;
		}
		return res;
	}

	/**
	 * Returns null until both sensor arrays hold a value, and also when getRotationMatrix reports
	 * failure; otherwise it returns a fresh 4x4 matrix.
	 */
	private float[] computeRotationMatrix() {

		float[] result = null;

		if (accelerometerValues != null && geomagneticValues != null) {

			float[] rotation = new float[16];

			if (SensorManager.getRotationMatrix(rotation, null,
					accelerometerValues, geomagneticValues)) {

				result = rotation;

			}

		}

		return result;

	}

	/**
	 * Remaps the axes (Z, -X) for a camera held facing away from the user, converts the angles to
	 * degrees, negates pitch and moves azimuth into 0..360. For example, -pi/2 gives -90 and then
	 * 270. The crosshair labels show the truncated ints, and animateRotation runs on every reading
	 * but acts only when the roll crosses a band.
	 */
	private void applyOrientation(float[] rotation) {

		float[] orientation = new float[3];

		// Obtiene los ángulos usando el Rotation Matrix
		SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Z,
				SensorManager.AXIS_MINUS_X, rotation);
		SensorManager.getOrientation(rotation, orientation);

		// Convierte los radianes en grados
		azimuth = Math.toDegrees(orientation[0]);
		pitch = -Math.toDegrees(orientation[1]);
		roll = Math.toDegrees(orientation[2]);

		// Convertir números negativos a positivos relativos al Norte
		if (azimuth < 0) {

			azimuth = 360 + azimuth;

		}

		crosshair.setAzimuth(String.valueOf((int) azimuth) + "º");
		crosshair.setPitch(String.valueOf((int) pitch) + "º");
		crosshair.setRoll(String.valueOf((int) roll) + "º");

		animateRotation();

		if (pitch <= 10.0) {

			if (Math.abs(roll) >= 170.0) {

			} else if (Math.abs(roll) <= 10.0) {

			}

		}

	}

	/**
	 * Acts only on a change of state. A roll in 50..105 while in portrait plays the landscape set
	 * and sets rotated, and a roll in 0..50 while in landscape plays the reverse; any other roll,
	 * such as 120 or -20, leaves everything as it is. The target for the shot button is the
	 * vertical centre: with a height of 1920 and a button of 200, 960-100 = 860. rotated flips as
	 * soon as the animation starts, and only the crosshair animator carries animatorListener.
	 */
	private void animateRotation() {

		if (roll > 50 && roll < 105) {

			if (!rotated) {

				gpsSwitch.setPivotX(0);
				gpsSwitch.setPivotY(0);
				AnimatorSet animatorSet = new AnimatorSet();
				rotationAnimator = ObjectAnimator.ofFloat(crosshair,
						"rotation", 0, -90);
				rotationAnimator.setDuration(600);
				rotationAnimator.addListener(animatorListener);

				ObjectAnimator shrinkAnim = ObjectAnimator.ofFloat(crosshair,
						"scale", 1.0f, 0.8f);
				shrinkAnim.setDuration(600);

				ObjectAnimator shrinkShot = ObjectAnimator.ofFloat(shotButton,
						"translationY", buttonDefaultY, (screenSize[1] * 0.5f)
								- shotButton.getHeight() / 2);
				shrinkShot.setDuration(600);

				ObjectAnimator shrinkShot1 = ObjectAnimator.ofFloat(
						rotationButton, "translationX", buttonDefaultY,
						(screenSize[1] * 0.5f) - rotationButton.getHeight() / 2);
				shrinkShot1.setDuration(600);

				// Has no duration set, so it runs for the animator default of 300 ms while the
				// others take 600 ms.
				ObjectAnimator rotateRotation = ObjectAnimator.ofFloat(
						rotationButton, "rotation", 0, -90);

				ObjectAnimator shrinkProgress = ObjectAnimator.ofFloat(
						accuracyProgress, "translationY", buttonDefaultY,
						(screenSize[1] * 0.5f) - shotButton.getHeight() / 2);
				shrinkProgress.setDuration(600);

				animatorSet.playTogether(rotationAnimator, rotateRotation,
						shrinkAnim, shrinkShot, shrinkShot1, shrinkProgress);
				animatorSet.start();

				rotated = true;

			}

		} else if (roll <= 50 && roll >= 0) {

			if (rotated) {

				// Respuesta de Rotación
				gpsSwitch.setPivotX(0);
				gpsSwitch.setPivotY(0);
				AnimatorSet animatorSet = new AnimatorSet();
				rotationAnimator = ObjectAnimator.ofFloat(crosshair,
						"rotation", -90, 0);
				rotationAnimator.setDuration(600);
				rotationAnimator.addListener(animatorListener);

				ObjectAnimator shrinkAnim = ObjectAnimator.ofFloat(crosshair,
						"scale", 0.8f, 1.0f);
				shrinkAnim.setDuration(600);

				ObjectAnimator shrinkShot = ObjectAnimator.ofFloat(shotButton,
						"translationY", (screenSize[1] * 0.5f)
								- shotButton.getHeight() / 2, buttonDefaultY);
				shrinkShot.setDuration(600);

				ObjectAnimator shrinkShot2 = ObjectAnimator.ofFloat(accuracyProgress,
						"translationY", (screenSize[1] * 0.5f)
								- accuracyProgress.getHeight() / 2, buttonDefaultY);
				shrinkShot2.setDuration(600);

				ObjectAnimator shrinkShot1 = ObjectAnimator.ofFloat(
						rotationButton, "translationX", (screenSize[1] * 0.5f)
								- rotationButton.getHeight() / 2, buttonDefaultY);
				shrinkShot1.setDuration(600);

				ObjectAnimator rotateRotation = ObjectAnimator.ofFloat(
						rotationButton, "rotation", -90, 0);

				animatorSet.playTogether(rotationAnimator, rotateRotation,
						shrinkAnim, shrinkShot, shrinkShot1, shrinkShot2);
				animatorSet.start();

				rotated = false;

			}
		}

	}

	/**
	 * Runs when the crosshair rotation ends and places the views that are not animated. In
	 * landscape, geoLayout is pushed down by the screen height (1920 gives 1920) and turned -90
	 * degrees about its top-left corner, and gpsSwitch is turned and shifted the same way. In
	 * portrait every offset and rotation is reset to 0.
	 */
	private AnimatorListener animatorListener = new AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			if (rotated) {

				geoLayout.setTranslationY(screenSize[1]);
				geoLayout.setPivotX(0);
				geoLayout.setPivotY(0);
				geoLayout.setRotation(-90);

				gpsSwitch.setPivotX(0);
				gpsSwitch.setPivotY(0);
				gpsSwitch.setRotation(-90);
				gpsSwitch.setTranslationY(-screenSize[1] + gpsSwitch.getWidth()
					+ gpsSwitch.getHeight());
				gpsSwitch.setTranslationX(-screenSize[0] + gpsSwitch.getWidth());
				gpsSwitch.refreshDrawableState();

				Log.i(LOGTAG,
						"Posición de swGps :" + gpsSwitch.getX() + " / "
								+ gpsSwitch.getY());

			} else {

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
		public void onAnimationCancel(Animator animation) {
		}

	};

	/**
	 * Clears the "incidencia" preferences first, so only the latest shot without a work order is
	 * kept. cd_incidencia is always 0, the orientation code comes from the roll truncated to int,
	 * and apply writes asynchronously.
	 */
	private void saveIncidenciaPreferences(String comment, double latitude,
										   double longitud, double azimuth, double inclinacion,
										   double rotacion, double precision, String pathFoto,
										   String nombre) {

		SharedPreferences app = getApplicationContext()
				.getSharedPreferences("incidencia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app.edit();
		editor.clear();
		editor.putString("cd_idsap", idSap);
		editor.putString("tx_nombre_archivo", photoFile.getAbsolutePath());
		editor.putString("num_latitud", String.valueOf(latitude));
		editor.putString("num_longitud", String.valueOf(longitud));
		editor.putString("num_azimuth", String.valueOf(azimuth));
		editor.putString("num_precision", String.valueOf(precision));
		editor.putString("num_inclinacion", String.valueOf(inclinacion));
		editor.putString("num_rotacion", String.valueOf(rotacion));
		editor.putString("cd_id_ot", workOrderId);
		editor.putString("cd_ani", ani);
		editor.putString("tx_comentario", comment);
		editor.putInt("cd_incidencia", 0);
		editor.putString("tx_nombre_archivo", nombre);
		editor.putString("tx_path_completo", pathFoto);
		editor.putString("cd_orientacion",
				PhotoHandler.getOrientation((int) rotacion));
		editor.apply();

	}

	/**
	 * Builds a 20-slot row for insertIncidencia, with status "PENDIENTE", a timestamp in HH:mm:ss
	 * dd/MM/yyyy and empty strings in the unused slots. Each position decides which value lands
	 * where, so the order must not change. It opens its own DAO instead of the static one, inserts
	 * the row, marks the photo against workOrderId and element, then closes the DAO.
	 */
	private void insertIncidenciaRecord(String comment, double latitude,
										double longitud, double azimuth, double inclinacion,
										double rotacion, double precision, String pathFoto,
										String nombre) {

		Log.i(LOGTAG, "Roll: " + rotacion);

		Date date = new Date();
		String[] rowData = {
				photoFile.getName(),
				String.valueOf(latitude),
				String.valueOf(longitud),
				String.valueOf(azimuth),
				String.valueOf(precision),
				String.valueOf(inclinacion),
				String.valueOf(rotacion),
				"",
				workOrderId,
				"PENDIENTE",
				new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault())
						.format(date),
				pathFoto,
				"",
				"",
				PhotoHandler.getOrientation((int) rotacion),
				"",
				"",
				"",
				"",
				"" };

		DaoSqliteSt daoSt = new DaoSqliteSt(context);
		daoSt.openw();
		daoSt.insertIncidencia(rowData);

		daoSt.uEstadoRedFoto(workOrderId, element, photoFile.getName());

		daoSt.close();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Refer to the javadoc for ConnectionResult to see what error codes
		// might be returned in
		// onConnectionFailed.
		Log.i(LOGTAG, "GoogleApiClient connection has failed");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(LOGTAG, "Location Conected!");
		// Create the LocationRequest object
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(5 * 1000);
		locationRequest.setFastestInterval(1 * 1000);

		if (weHavePermissionToFineLocation()) {

			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
					locationRequest, this);

		} else {

			requestLocationPermissionFirst();

		}

	}

	@Override
	protected void readLocation(Boolean res) {

		if (res) {

			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
					locationRequest, this);

		} else {

			finish();

		}

		super.readLocation(res);

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The connection to Google Play services was lost for some reason.
		Log.i(LOGTAG, "GoogleApiClient connection has been suspend");

	}

	// Zoom Stuff
	private void setCameraZoom(int zoomLevel) {

		Camera.Parameters params = camera.getParameters();
		params.setZoom(zoomLevel);
		camera.setParameters(params);

	}

	/**
	 * Counts zoom-in and zoom-out events within one gesture by comparing each scale factor with
	 * the one captured at onScaleBegin. From the second event in a direction, the step is
	 * maxZoom*count/50 in integer maths: with maxZoom 60 and a count of 3, that is 3 per event.
	 * When both counts pass 1, zooming in wins. Values below 0 become 0 and are applied, while
	 * values above maxZoom are clamped but not applied on that event.
	 */
	public class simpleOnScaleGestureListener extends
			SimpleOnScaleGestureListener {

		double scaleDiff = 0.0;
		double previousScale = 0.0;
		int zoomInCount = 0;
		int zoomOutCount = 0;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// A positive difference means the factor fell below the starting one, which counts as
			// a zoom-out.
			scaleDiff = previousScale - detector.getScaleFactor();

			if (scaleDiff > 0) {

				zoomOutCount = zoomOutCount + 1;

			} else {

				zoomInCount = zoomInCount + 1;

			}

			if (zoomInCount > 1) {

				zoomLevel = camera.getParameters().getZoom()
						+ ((maxZoom * zoomInCount) / 50);

			} else if (zoomOutCount > 1) {

				zoomLevel = camera.getParameters().getZoom()
						- ((maxZoom * zoomOutCount) / 50);

			}

			if (zoomLevel <= maxZoom) {

				if (zoomLevel > 0) {

					setCameraZoom(zoomLevel);

				} else {

					zoomLevel = 0;
					setCameraZoom(zoomLevel);

				}

			} else {

				zoomLevel = maxZoom;

			}

			Log.i(LOGTAG, "Zoom: " + zoomLevel + " | MaxZoom: " + maxZoom
					+ " | onScale IN: " + zoomInCount + " | OUT:" + zoomOutCount
					+ " | Diff: " + scaleDiff);

			return true;

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			previousScale = detector.getScaleFactor();
			Log.i(LOGTAG, "Begin " + String.valueOf(detector.getScaleFactor()));

			return true;

		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			// Counts reset per gesture, so each pinch starts again from small steps.
			zoomInCount = 0;
			zoomOutCount = 0;

			Log.i(LOGTAG, "End " + String.valueOf(detector.getScaleFactor()));

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the scale detector and is consumed.
		scaleDetector.onTouchEvent(event);
		return true;
	}

}
