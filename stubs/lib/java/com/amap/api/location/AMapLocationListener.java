// Stand-in for AMap's location SDK (AMapLocationListener), which no registry serves.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
