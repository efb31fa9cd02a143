/*
 * Lets the user pick a point on a Google map and return it to the caller as latitude and longitude
 * extras. Optional incoming extras give an initial position, which is drawn once the map is ready.
 * Without them, accurate location fixes from GeoActivity mark the user's position, and only the
 * first of those fixes recentres the camera. A long press opens a dialog that either returns the
 * point with RESULT_OK or opens StreetViewActivity. A result from that activity moves the marker
 * and camera to the street view spot. Only one marker exists at a time, since every placement
 * removes the previous one.
 */
package com.lordalin.mobbi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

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
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.lordalin.mobbiar.R;

public class PosicionActivity extends GeoActivity implements OnMapReadyCallback{

    public static final String EXTRA_LOCATION_LATITUD = "extra_location_latitud";
    public static final String EXTRA_LOCATION_LONGITUD = "extra_location_longitud";

    /**
     * The camera is centred only once. After that, fixes move the marker but leave the camera
     * where the user put it. It is also cleared after returning from street view.
     */
    private boolean autoCenter = true;
    /**
     * When true, location updates are ignored so the given position is not overwritten by GPS.
     */
    private boolean hasInitialPosition = false;
    private LatLng initialPosition;
    private Marker marker;
    private GoogleMap map;

    /**
     * The launch extras are reused as the result bundle. The returned intent therefore carries the
     * caller's extras plus the chosen coordinates, and also "LATITUD", "LONGITUD" and "BEARING" if
     * street view was opened first.
     */
    private Bundle extras;
    View mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posicion);

        extras = getIntent().getExtras();
        // Both keys are required; a lone latitude or longitude is treated as no initial position.
        if(extras != null && extras.containsKey(EXTRA_LOCATION_LATITUD) && extras.containsKey(EXTRA_LOCATION_LONGITUD)) {
            hasInitialPosition = true;
            initialPosition = new LatLng(extras.getDouble(EXTRA_LOCATION_LATITUD), extras.getDouble(EXTRA_LOCATION_LONGITUD));
        }

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        mapView = findViewById(R.id.map);

        // The map arrives later in onMapReady, so map stays null until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void updateLocation(Location location) {
        if(!hasInitialPosition) {
            // Accuracy is in metres, and 0 means the fix has none. A fix at 80 m is shown, while
            // fixes at 200 m or 0 are skipped.
            if (location.getAccuracy() < 150 && location.getAccuracy() != 0) {
                showCurrentPosition(location.getLatitude(), location.getLongitude());
            }
        }
    }

    private void showCurrentPosition(double latitude, double longitude){
        // Location updates can arrive before onMapReady, so they are dropped until the map exists.
        if (map == null) return;
        placeMarker(new LatLng(latitude, longitude), "Mi posición",
                BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
        if (autoCenter) {
            moveCamera(new LatLng(latitude, longitude), 18, true);
            autoCenter = false;
        }
    }

    /**
     * Permite Mover la cámara del mapa acerca de las coordenadas obtenidas
     */
    private void moveCamera (LatLng latlng, int zoom, boolean animate){
        // Uses a fixed 30° tilt, and the callers choose the zoom. map must be non-null here.
        CameraUpdate cParam = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(latlng)
                .zoom(zoom)
                .tilt(30)
                .build());

        if(animate)
            map.animateCamera(cParam);
        else
            map.moveCamera(cParam);
    }


    /**
     * Permite dibujar un punto en el mapa
     */
    private void placeMarker (LatLng latlng, String name, BitmapDescriptor icon, String extra) {


        // Removes the earlier marker so each placement leaves exactly one on the map.
        if (marker != null) {
            marker.remove();
        }
        marker = map.addMarker(new MarkerOptions()
                .position(latlng)
                .icon(icon)
                .title(name)
                .draggable(true)
                .visible(true));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                showPositionDialog(latLng);
            }
        });

        // showCurrentPosition centres the camera and clears autoCenter. placeMarker then replaces
        // its marker, so the final title is "Última posición".
        if(hasInitialPosition){
            showCurrentPosition(initialPosition.latitude, initialPosition.longitude);
            placeMarker(initialPosition, "Última posición",
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
        }

        // Tells the user a long press is how a point is chosen.
        Snackbar.make(mapView, "Mantenga presionado en el lugar que desea posicionarse", Snackbar.LENGTH_LONG).show();
    }

    private void showPositionDialog(final LatLng latlng){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Posicionamiento");

        // Setting Dialog Mensaje
        alertDialog.setMessage("¿Desea posicionar la foto en este punto?");

        // Setting Positive "Si" Button
        alertDialog.setPositiveButton("Si",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The activity may be launched without extras, so a bundle is created for
                        // the result.
                        if(extras == null) {
                            extras = new Bundle();
                        }

                        extras.putDouble(EXTRA_LOCATION_LATITUD, latlng.latitude);
                        extras.putDouble(EXTRA_LOCATION_LONGITUD, latlng.longitude);

                        Intent intent = new Intent();
                        intent.putExtras(extras);
                        // Returns the point to the caller and closes the picker.
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });

        // Setting Neutral "StreetView" Button
        alertDialog.setNeutralButton("StreetView",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which){
                        openStreetView(latlng);
                    }
                });

        AlertDialog dialog = alertDialog.create();

        // Showing Alert Message
        dialog.show();
    }

    private void openStreetView(LatLng location){
        Intent i = new Intent(PosicionActivity.this, StreetViewActivity.class);
        // Clears any activities above an existing StreetViewActivity instead of stacking another.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(extras == null) {
            extras = new Bundle();
        }

        extras.putDouble("LATITUD", location.latitude);
        extras.putDouble("LONGITUD", location.longitude);
        // Passes the current map bearing alongside the chosen point.
        extras.putFloat("BEARING", map.getCameraPosition().bearing);

        i.putExtras(extras);

        // Request code 1001 is the one onActivityResult handles.
        startActivityForResult(i, 1001);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    Bundle result = data.getExtras();
                    if(result != null){
                        double latitud = result.getDouble("LATITUD");
                        double longitud = result.getDouble("LONGITUD");
                        // The street view result carries its panorama location and camera.
                        // moveCameraToStreetView uses their position and bearing.
                        StreetViewPanoramaLocation streetViewLocation = (StreetViewPanoramaLocation) result.get("LOCATION");
                        StreetViewPanoramaCamera streetViewCamera = (StreetViewPanoramaCamera) result.get("PANORAMA_CAMERA");
                        // Stops a later GPS fix from recentring the camera away from the street
                        // view spot.
                        autoCenter = false;
                        if(map != null) {
                            map.getUiSettings().setZoomControlsEnabled(true);
                            placeMarker(new LatLng(latitud, longitud), "Mi posición actual",
                                    BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_yo), "");
                            moveCameraToStreetView(streetViewLocation, streetViewCamera);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void moveCameraToStreetView(StreetViewPanoramaLocation location, StreetViewPanoramaCamera panoramaCamera){
        // Zooms in to 20 and turns the map to the panorama's bearing, so the map faces the way
        // street view was looking. It jumps without animation.
        CameraUpdate cParam = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(location.position)
                .zoom(20)
                .bearing(panoramaCamera.bearing)
                .tilt(30)
                .build());
        map.moveCamera(cParam);
    }


}
