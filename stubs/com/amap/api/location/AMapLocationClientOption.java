package com.amap.api.location;

/** Stand-in for the AMap location SDK (see AMapLocationClient): the request's settings. */
public class AMapLocationClientOption {
	public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
	boolean onceLocation, onceLocationLatest, needAddress = true;
	long httpTimeOut = 30000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { this.mode = mode; return this; }
	public AMapLocationClientOption setOnceLocation(boolean once) { onceLocation = once; return this; }
	public AMapLocationClientOption setOnceLocationLatest(boolean latest) { onceLocationLatest = latest; return this; }
	public AMapLocationClientOption setNeedAddress(boolean need) { needAddress = need; return this; }
	public AMapLocationClientOption setHttpTimeOut(long ms) { httpTimeOut = ms; return this; }
}
