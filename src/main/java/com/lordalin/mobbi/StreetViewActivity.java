/*
 * Shows a Street View panorama at a latitude, longitude and bearing passed in the launching
 * intent, and returns the place and camera the user ends on to the caller. onCreate reads the
 * extras and asks the panorama fragment for its panorama asynchronously. When the panorama
 * arrives, onStreetViewPanoramaReady moves it to the position and, on the first change only, turns
 * the camera to the received bearing. Back and the Up item both go through finishWithResult, which
 * puts the final location into the same extras bundle and sets it as the result.
 */
package com.lordalin.mobbi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.lordalin.mobbiar.R;

public class StreetViewActivity extends AppCompatActivity implements
		OnStreetViewPanoramaReadyCallback {

	private StreetViewPanorama panorama;
	private LatLng position;
	private SupportStreetViewPanoramaFragment panoramaFragment;
	/**
	 * Shared keys: the caller uses LATITUD, LONGITUD and BEARING to pass the start point, and the
	 * result intent carries them back along with LOCATION and PANORAMA_CAMERA.
	 */
	public static final String LATITUD = "LATITUD",
			LONGITUD = "LONGITUD", BEARING = "BEARING",
			LOCATION = "LOCATION", PANORAMA_CAMERA = "PANORAMA_CAMERA";
	/**
	 * Cleared after the first panorama change, so the bearing is applied at most once and later
	 * user rotations are left alone.
	 */
	private boolean firstChange = true;
	private float bearing;
	private Double latitude, longitude;
	Bundle extras;
	private Bundle savedState;
	private StreetViewPanoramaCamera initialCamera ;

	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the asynchronous ready callback can tell a fresh start (null) from a recreation.
		savedState = savedInstanceState;
		setContentView(R.layout.activity_street_view);

		tracker = ((MainApp) getApplication()).getDefaultTracker();

		// Obtiene los extras enviados por la actividad que la inicia

		if ((extras = getIntent().getExtras()) != null) {
			// getDouble gives 0.0 when the key is absent, so a missing coordinate becomes 0 rather
			// than null.
			latitude = extras.getDouble(LATITUD);
			longitude = extras.getDouble(LONGITUD);
			bearing = extras.getFloat(BEARING, 0);
			Log.i("StreetViewActivity", "Mi Bearing: " + bearing);
		} else {
			// An empty bundle is needed because finishWithResult always writes into extras.
			extras = new Bundle();
			latitude = 0.0;
			longitude = 0.0;
		}

		position = new LatLng(latitude, longitude);

		StreetViewPanoramaOptions options = new StreetViewPanoramaOptions()
				.position(position);

		// Obtenemos el fragmento de SupportStreetViewPanoramaFragment

		panoramaFragment = (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
				.findFragmentById(R.id.streetviewpanorama);

		if (panoramaFragment != null) {
			// The panorama arrives later in onStreetViewPanoramaReady. If the fragment is missing,
			// panorama stays null and finishWithResult sets no result.
			panoramaFragment.getStreetViewPanoramaAsync(this);
		}
		
		// Built after the async request but read only inside the change listener, which fires
		// after a panorama exists: zoom 0, tilt 10, and the bearing from the extras (0 if none was
		// sent).
		initialCamera = new StreetViewPanoramaCamera.Builder()
        .zoom(0)
        .bearing(bearing)
        .tilt(10)
        .build();
	}

	@Override
	public void onResume() {
		// Seteo Google Analytics

		tracker.setScreenName("StreetViewActivity");
		// Sends one screen-view hit on every resume, including a return from the background.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		super.onResume();

	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling, so leaving the screen always goes through the result
		// path.
		finishWithResult();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.street_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The Up arrow behaves the same as back.
		case android.R.id.home:

			finishWithResult();
			break;

		}

		// Returns true for every item, marking any selection as handled.
		return true;
	}

	// Pongo los valores de la StreetView en el Bundle y lo envío como resultado
	// a la actividad que la inició
	private void finishWithResult() {

		// location is null while the panorama is not ready or has no imagery at the point. In that
		// case setResult is skipped and the caller gets the default RESULT_CANCELED.
		StreetViewPanoramaLocation location = (panorama == null) ? null
				: panorama.getLocation();

		if (location != null) {
			Log.i("StreetViewActivity", "Latitud: "
					+ location.position.latitude + " Longitud"
					+ location.position.longitude + " Bearing: "
					+ panorama.getPanoramaCamera().bearing);

			// Seteamos los extras
			extras.putDouble(LATITUD, location.position.latitude);
			extras.putDouble(LONGITUD, location.position.longitude);
			// Flags the returned coordinates as chosen by hand in Street View.
			extras.putBoolean("posicion_manual", true);

			Intent data = new Intent();
			data.putExtras(extras);
			// Besides the plain coordinates, the whole location and camera are attached as
			// parcelables so the caller can restore the exact view.
			data.putExtra(LOCATION, location);
			data.putExtra(PANORAMA_CAMERA, panorama.getPanoramaCamera());
			setResult(RESULT_OK, data);
		}

		// The transition is overridden right after finish so the close uses the left_in/right_out
		// animation.
		finish();

		// Da el efecto de transicion entre actividades
		overridePendingTransition(R.anim.left_in, R.anim.right_out);

	}

	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {

		if (panorama != null) {
			this.panorama = panorama;

			// On a recreation the position is not set again and no listener is registered, so the
			// bearing is not re-applied.
			if (savedState == null) {
				this.panorama.setPosition(position);
				this.panorama
						.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {

							@Override
							public void onStreetViewPanoramaChange(
									StreetViewPanoramaLocation location) {
								
								// Solo en el primer cambio orienta la camara al bearing recibido
								if (firstChange) {									
									// The camera is animated over 300 ms only when its bearing
									// differs from the requested one. For example, with bearing 90
									// and a panorama that opens at 0, it turns to 90.
									if ( StreetViewActivity.this.panorama.getPanoramaCamera().bearing != bearing)
									StreetViewActivity.this.panorama.animateTo(initialCamera, 300);
									firstChange = false;
								}

							}
						});
			}
		}
	}
}
