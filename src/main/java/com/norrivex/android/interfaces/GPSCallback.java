/*
 * Callback contract through which a location source hands each new Location fix to a listener.
 */
package com.norrivex.android.interfaces;

import android.location.Location;

public interface GPSCallback {
	public abstract void onGPSUpdate(Location location);
}
