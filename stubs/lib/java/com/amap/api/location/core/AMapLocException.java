// Stand-in for AMap's location SDK (AMapLocException), which no registry serves.
package com.amap.api.location.core;

public class AMapLocException {
	/** 0 = a fix; the stand-in only delivers real fixes. */
	public int getErrorCode() {
		return 0;
	}
}
