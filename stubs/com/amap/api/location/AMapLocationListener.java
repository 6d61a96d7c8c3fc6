package com.amap.api.location;

/** Stand-in for the AMap location SDK (see AMapLocationClient): the listener it answers. */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
