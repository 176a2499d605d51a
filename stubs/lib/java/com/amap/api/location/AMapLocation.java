// Stand-in for AMap's location SDK (AMapLocation), which no registry serves: a wrapped Android fix.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private static final AMapLocException NO_ERROR = new AMapLocException();

	AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return NO_ERROR;
	}
}
