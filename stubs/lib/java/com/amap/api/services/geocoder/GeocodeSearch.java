// Stand-in for AMap's search SDK (GeocodeSearch), which no registry serves: reverse geocoding is
// handed on to Android's Geocoder on a background thread and answered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** rCode 0 with the address found; 1 with a null result when the lookup fails or finds nothing. */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			@Override
			public void run() {
				RegeocodeResult found = null;
				try {
					List<Address> list = new Geocoder(context).getFromLocation(
							query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						found = new RegeocodeResult(new RegeocodeAddress(a.getAddressLine(0), a.getLocality(), a.getAdminArea()));
					}
				} catch (IOException e) {
					// no geocoder service or no network: reported as failure below
				}
				final RegeocodeResult result = found;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(result, result != null ? 0 : 1);
						}
					}
				});
			}
		}.start();
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
