package com.amap.api.location;

/** Stand-in for the AMap location SDK (see AMapLocationClient): the request's settings; only the address one is used. */
public class AMapLocationClientOption {
	public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

	boolean needAddress = true;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }
	public AMapLocationClientOption setOnceLocation(boolean once) { return this; }
	public AMapLocationClientOption setOnceLocationLatest(boolean latest) { return this; }
	public AMapLocationClientOption setNeedAddress(boolean need) { needAddress = need; return this; }
	public AMapLocationClientOption setHttpTimeOut(long ms) { return this; }
}
