/*
 * Abstract fragment that gives subclasses the device's location and compass orientation. onCreate
 * builds a location client, onStart connects it, and onConnected asks for balanced-power updates,
 * each of which is passed to the subclass through updateLocation. onResume registers the
 * accelerometer and magnetometer. Each reading stores the latest vector, and once both vectors
 * exist they yield azimuth, pitch and roll in degrees, which subclasses read through the getters.
 * onStop disconnects the client, unregisters the sensors and clears the availability flag.
 */
package com.lordalin.mobbi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public abstract class GeoFragment extends Fragment
                                  implements SensorEventListener,
                                  GoogleApiClient.ConnectionCallbacks,
                                  GoogleApiClient.OnConnectionFailedListener,
                                  LocationListener  {

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; onConnected hands it to
     * the fused location request.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private SensorManager sensorManager;
    private Sensor magneticSensor;
    private Sensor accelerometer;
    /**
     * Latest copies of the accelerometer and magnetometer readings. Each stays null until its
     * first event arrives, and until both are set computeRotationMatrix returns null.
     */
    private float[] gravity;
    private float[] geomagnetic;

    /**
     * Degrees; after the two-sensor path azimuth lies in 0..360, while the rotation-vector path
     * stores the raw -180..180 value.
     */
    private double azimuth;
    private double pitch;
    private double roll = 0;

    /**
     * Becomes true once any orientation has been computed and is reset in onStop, so a restarted
     * fragment reports false until a fresh reading.
     */
    private boolean sensorAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new GoogleApiClient.Builder(this.getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting is asynchronous; the result arrives later in onConnected or
        // onConnectionFailed.
        apiClient.connect();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sensors are looked up on every resume. A missing sensor is only logged, and if either
        // sensor is missing the two-sensor path never produces an orientation.
        sensorManager = (SensorManager)this.getActivity().getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if(magneticSensor != null){
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
            Log.i("GeoFragment", magneticSensor.getName());
        } else {
            Log.e("GeoFragment", "No se registro Sensor");
        }

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(accelerometer != null){
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            Log.i("GeoFragment", accelerometer.getName());
        } else {
            Log.e("GeoFragment", "No se registro Sensor");
        }
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
        // Cleared so stale angles are not reported as live after the fragment stops.
        sensorAvailable = false;
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("GeoFragment", "Location Conected!");
        // Intervals are in milliseconds: updates are wanted about every 5 s but accepted as often
        // as every 1 s, and each one arrives in onLocationChanged.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    /**
     * Método para actualizar localización cuando cambia de ubicación.
     * @param location Nueva ubicación.
     */
    protected abstract void updateLocation(Location location);


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()){
            case Sensor.TYPE_ACCELEROMETER:
                // The values are copied so that later events cannot overwrite the stored reading.
                gravity = event.values.clone();
                float[] R1 = computeRotationMatrix();
                if(R1 != null) {
                    updateOrientation(R1);
                    sensorAvailable = true;
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                float[] R2 = computeRotationMatrix();
                if(R2 != null) {
                    updateOrientation(R2);
                    sensorAvailable = true;
                }
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                float[] orientation = new float[3];
                float[] rMat2 = new float[16];
                // Builds a 4x4 matrix from the rotation vector and remaps it with Y and -X. Unlike
                // updateOrientation, this path does not negate pitch or wrap azimuth.
                SensorManager.getRotationMatrixFromVector(rMat2, event.values);
                SensorManager.remapCoordinateSystem(rMat2,SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,rMat2);
                SensorManager.getOrientation(rMat2,orientation);

                azimuth = Math.toDegrees(orientation[0]);//Yaw
                pitch = Math.toDegrees(orientation[1]);
                roll = Math.toDegrees(orientation[2]);
                sensorAvailable = true;
                break;
        }
    }

    private float[] computeRotationMatrix(){
        float[] R1 = null;
        if(gravity != null && geomagnetic != null) {
            R1 = new float[16];
            // getRotationMatrix returns false when it cannot compute a matrix, for example in free
            // fall; the caller then skips that update.
            boolean success = SensorManager.getRotationMatrix(R1, null, gravity, geomagnetic);
            if(!success) {
                R1 = null;
            }
        }
        return R1;
    }

    private void updateOrientation(float[] rotated){
        float[] orientation = new float[3];
        // Remaps so that azimuth is measured along the device's Z axis and -X axis before the
        // angles are extracted.
        SensorManager.remapCoordinateSystem(rotated,SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X,rotated);
        SensorManager.getOrientation(rotated, orientation);

        azimuth = Math.toDegrees(orientation[0]);//Yaw
        // Pitch is negated so its sign is inverted relative to getOrientation's output.
        pitch = -Math.toDegrees(orientation[1]);
        roll = Math.toDegrees(orientation[2]);
        // Moves a negative yaw into 0..360; for example, -30 becomes 330.
        if(azimuth<0){
            azimuth=360+azimuth;
        }
    }

    /**
     * The getters return the last computed values, which no longer change after onStop.
     */
    public boolean isSensorDisponible(){
        return sensorAvailable;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getRoll() {
        return roll;
    }

    public double getPitch(){
        return pitch;
    }
}
