// Stand-in for AMap's location SDK (LocationManagerProxy), which no registry serves:
// it hands on to Android's LocationManager ("lbs" = the network provider) and wraps each Location.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private final Context app;
	private final LocationManager manager;
	private LocationListener updates;

	private LocationManagerProxy(Context context) {
		app = context.getApplicationContext();
		manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** One proxy per application, which owns the LocationManager it hands on to. */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		destroy();
		updates = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		try {
			manager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
					minTime, minDistance, updates, Looper.getMainLooper());
		} catch (SecurityException e) {
			// No location permission: like AMap, no fix is delivered and nothing is thrown.
		}
	}

	/** Only the network provider is used, so GPS stays off either way. */
	public void setGpsEnable(boolean enable) {
	}

	public void destroy() {
		if (updates != null) {
			manager.removeUpdates(updates);
			updates = null;
		}
	}
}
