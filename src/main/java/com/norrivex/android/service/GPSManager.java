/*
 * Wraps the platform location service. startListening registers this object for GPS fixes and
 * stopListening removes it, while each fix is passed to whatever callback is set at that moment.
 */
package com.norrivex.android.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.norrivex.android.interfaces.GPSCallback;

/**
 * Listens to the GPS provider and hands every fix to the callback, if one is set.
 */
public class GPSManager implements LocationListener {

	private LocationManager locationManager;
	private GPSCallback gpsCallback;

	/**
	 * Starts GPS updates, delivered on the main thread.
	 */
	public void startListening(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Zero time and zero distance ask for every fix the provider produces. Without location
		// permission this call throws a SecurityException.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
	}

	public void stopListening() {
		// Works only after startListening, since locationManager is null before it.
		locationManager.removeUpdates(this);
	}

	public void setGPSCallback(GPSCallback callback) {
		gpsCallback = callback;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (gpsCallback != null)
			gpsCallback.onGPSUpdate(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
