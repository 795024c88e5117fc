/*
 * Bound Android service that adds up the distance between successive GPS fixes and broadcasts the
 * running total. Clients bind through onBind and send Messages to the Messenger. IncomingHandler
 * then switches between startMeasuring, which creates a GPSManager and registers this service as
 * its GPSCallback, and stopMeasuring, which tears it down. Each fix arrives in onGPSUpdate and
 * flows into updateMeasurement, which updates prevLoc and totalDist. The static isMeasuring flag
 * and the "isMeasuring" shared preference together decide whether a start request is honoured.
 */
package com.norrivex.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.norrivex.android.interfaces.GPSCallback;
import com.norrivex.android.util.ZLog;
import com.norrivex.android.util.NorrivexUtil;

public class ZGPSService extends Service implements GPSCallback {

	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	private GPSManager gpsManager = null;

	private Location prevLoc = null;
	private double totalDist = 0;
	private double tempDist;
	private Intent intent;
	/**
	 * Static, so this state is shared by every instance of the class within the process.
	 */
	public static boolean isTimerOn = false;
	public static boolean isMeasuring = false;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		this.intent = new Intent("NORRIVEX_GPSRECIEVER");
		this.intent.putExtra("location", totalDist);
		// startMeasuring refuses to start while this preference is absent. Once it is cleared
		// here, a later message stops the service unless the preference is set again first.
		NorrivexUtil.deleteSharedPreference(this, "isMeasuring");
	}

	/* update location - calculate distance */
	private void updateMeasurement(Location curLoc) {
		// The first fix only becomes the reference point; distance builds up from the second fix
		// on.
		if (prevLoc == null)
			prevLoc = curLoc;
		else {
			double curDist = NorrivexUtil.calcGeoDistance(prevLoc.getLatitude(),
					prevLoc.getLongitude(), curLoc.getLatitude(),
					curLoc.getLongitude());
			// The raw distance is divided by 1000 before it is added, so a step of 500 from
			// calcGeoDistance adds 0.5 to totalDist.
			totalDist += curDist / 1000;
			ZLog.e("GPS UPDATE", totalDist + "");
			/* send back broadcastInfo */
			intent = new Intent("NORRIVEX_GPSRECIEVER");
			intent.putExtra("location", totalDist);
			sendBroadcast(intent);
		}
		if (totalDist - tempDist > 0.250) {
			tempDist = totalDist;
		}
		prevLoc = curLoc;
	}

	/* start listening for GPS updates */
	private void startMeasuring() {
		String measuringPref = NorrivexUtil.getSharedPreference(this,
				"isMeasuring");
		if (isMeasuring || measuringPref == null) {
			stopSelf();
		} else {
			gpsManager = new GPSManager();
			gpsManager.startListening(getApplicationContext());
			gpsManager.setGPSCallback(this);
			isMeasuring = true;
		}
		ZLog.e("GPS UPDATE", "START MEASURING");
	}

	private void stopMeasuring() {
		try {
			if (isMeasuring) {
				gpsManager.stopListening();
				gpsManager.setGPSCallback(null);
				gpsManager = null;

				/* send back broadcastInfo */
				intent = new Intent("NORRIVEX_GPSRECIEVER");
				intent.putExtra("location", totalDist);
				sendBroadcast(intent);

				prevLoc = null;
				totalDist = 0;

				NorrivexUtil.deleteSharedPreference(this, "isMeasuring");
				stopSelf();
			}
			ZLog.e("GPS UPDATE", "STOP MEASURING");
		} catch (Exception e) {
			ZLog.e("STOP MEASURING", e.toString());
		}

		// Runs even when isMeasuring was already false or the teardown threw, so the flag always
		// ends up false.
		prevLoc = null;
		isMeasuring = false;
	}

	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Every incoming message toggles the state; its what field and contents are never
			// read.
			if (!isMeasuring) {
				startMeasuring();
			} else {
				stopMeasuring();
			}
			super.handleMessage(msg);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ZGPS SERVICE", "binded");
		return mMessenger.getBinder();
	}

	@Override
	public void onGPSUpdate(Location location) {
		updateMeasurement(location);
		ZLog.e("GPS UPDATE", "location");
	}

	@Override
	public boolean stopService(Intent name) {

		if (isMeasuring)
			stopMeasuring();

		isMeasuring = false;
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		if (isMeasuring)
			stopMeasuring();

		isMeasuring = false;
		NorrivexUtil.deleteSharedPreference(this, "isMeasuring");
		super.onDestroy();
	}

}
