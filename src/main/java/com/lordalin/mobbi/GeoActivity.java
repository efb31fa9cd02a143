/*
 * Base activity that keeps a Google Play services location client connected while started and
 * passes each fused location update to the subclass's updateLocation. The client is built in
 * onCreate, connected in onStart and disconnected in onStop. Updates are requested only once
 * onConnected fires.
 */
package com.lordalin.mobbi;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public abstract class GeoActivity extends FragmentActivity
								  implements GoogleApiClient.ConnectionCallbacks,
	  								GoogleApiClient.OnConnectionFailedListener,
	  								LocationListener{
	private GoogleApiClient apiClient;
	private LocationRequest locationRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    
	    apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
		            .addConnectionCallbacks(this)
		            .addOnConnectionFailedListener(this)
		            .build();
	}
	
	@Override
	public void onStart(){
	    super.onStart();
	    
	    apiClient.connect();
	}
	
	@Override
	public void onStop(){
	    // Disconnects before super.onStop, which ends the location updates while the activity is
	    // stopped.
	    apiClient.disconnect();
	    
	    super.onStop();
	}
	
	@Override
	public void onConnected(Bundle connectionHint){
	    Log.i("GeoFragment", "Location Conected!");
	    locationRequest = LocationRequest.create();
	    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	    // Asks for an update about every 5000 ms at balanced power, and accepts them as often as
	    // every 1000 ms.
	    locationRequest.setInterval(5000L);
	    locationRequest.setFastestInterval(1000L);
	    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
	}
	
	@Override
	public void onConnectionSuspended(int cause){}
	
	@Override
	public void onLocationChanged(Location loc){
		updateLocation(loc);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connResult){}
	
	/**
	 * Called on each fused location update while the client is connected.
	 */
	protected abstract void updateLocation(Location location);
}
