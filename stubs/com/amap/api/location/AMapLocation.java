package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK (see AMapLocationClient): a fix with its address, or an
 * error code other than 0 when there is none.
 */
public class AMapLocation extends Location {
	private int errorCode;
	private String errorInfo = "success";
	private String country, province, city, district, adCode;

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocation(int errorCode, String errorInfo) {
		super("lbs");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	void setAddress(String country, String province, String city, String district, String adCode) {
		this.country = country;
		this.province = province;
		this.city = city;
		this.district = district;
		this.adCode = adCode;
	}

	public int getErrorCode() { return errorCode; }
	public String getErrorInfo() { return errorInfo; }
	public String getCountry() { return country; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getAdCode() { return adCode; }
}
