package it.app3.android.ut.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Process-wide source of the device location, on Android's LocationManager. start asks every
 * enabled provider but the passive one (it repeats the others) for updates; each update becomes
 * the last location and goes to the listener.
 * The location permission must be granted before start.
 */
public class LocationHelper implements LocationListener {

	public interface LocationHelperListener {
		void onLocationChanged(Location location);
	}

	private static final long MIN_TIME = 5000;
	private static final float MIN_DISTANCE = 10;

	private static LocationHelper instance;

	private LocationManager locationManager;
	private Location lastLocation;
	private LocationHelperListener listener;

	public static synchronized LocationHelper get() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	@SuppressLint("MissingPermission")
	public void start(Context context) {
		stop();
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * The last location that an update gave since the first start, or null.
	 */
	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * The most recent location that any provider knows, even from before start; null before the
	 * first start.
	 */
	@SuppressLint("MissingPermission")
	public Location getLastKnownLocation() {
		if (locationManager == null) {
			return null;
		}
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void setListener(LocationHelperListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the listener if it is still that one; a listener set since stays.
	 */
	public void removeListener(LocationHelperListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		if (listener != null) {
			listener.onLocationChanged(location);
		}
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
