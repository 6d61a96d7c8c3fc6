/*
 * Obtains one location fix and hands it to Lua as a JSON string. `getLBSData` stores the Lua
 * callback in the static `lbsFunc` and prefers the enabled network provider over GPS. It then
 * either uses the cached last-known location at once or registers the instance's listener on the
 * UI thread. If neither provider is enabled, it shows a dialog that leads to the location
 * settings, and Lua gets no reply. `updateLocation` builds the JSON from the coordinates plus
 * reverse-geocoded address parts, then calls and releases `lbsFunc` on the GL thread; the listener
 * unregisters itself after its first fix.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LbsManager {
	public final static int NONE = 0;
	public final static int SETTING = 1000;
	
	/**
	 * Holds the single pending Lua handle; each `getLBSData` call replaces it, and
	 * `updateLocation` always answers whichever handle is stored at that moment.
	 */
	public static int lbsFunc = NONE;
	private static LbsManager instance = null;
	private LocationManager locationManager;
	private static String locationProvider;
	private static String TAG = "LbsManager";

	/**
	 * Lazily creates the one instance; the listener registered and later removed is this
	 * instance's field, so both calls refer to the same object.
	 */
	public static LbsManager getInstance(){
		if (instance == null) {
			instance = new LbsManager();
		}
		return instance;
	}

	public static void getLBSData(int luaCallbackFunction) throws JSONException
	{
		lbsFunc = luaCallbackFunction;
		
		getInstance().locationManager = (LocationManager)AppActivity.getInstance().getSystemService(AppActivity.getInstance().LOCATION_SERVICE);
		locationProvider = LocationManager.NETWORK_PROVIDER;
		// Passing true returns only the providers that are currently enabled.
		List<String> providers =  getInstance().locationManager.getProviders(true);
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
		}
		else if (providers.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
		}
		else
		{
			AppActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(AppActivity.getInstance());
					dialog.setMessage("请打开GPS");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// 转到手机设置界面，用户设置GPS
							Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							AppActivity.getInstance().startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
						}
					});
					dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					dialog.show();
				}
			});
			// Lua receives no answer on this path; the handle stays in `lbsFunc`.
			return;
		}

		// A cached fix lets Lua be answered immediately, without waiting for a new update.
		Location location = getInstance().locationManager.getLastKnownLocation(locationProvider);
		if (location != null) {
			updateLocation(location);
		} else {
			AppActivity.getInstance().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// 监听状态
					getInstance().locationManager.requestLocationUpdates(locationProvider, 1L, 1.0f, getInstance().locationListener);
				}
			});
		}
	}
	
	private static void updateLocation(Location location) throws JSONException {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		Log.e("lkm", "lkmgetLatitude------------" + latitude);
		Log.e("lkm", "lkmgetLongitude------------" + longitude);

		// Produces, for example, {"latitude":31.2,"longitude":121.5}, plus country, province, city
		// and district when geocoding succeeds.
		JSONObject  inf = new JSONObject();
		inf.put("latitude",latitude);
		inf.put("longitude",longitude);

		List<Address> locationList = getLocationList(latitude, longitude);
		if (locationList != null && !locationList.isEmpty()) {
			Address address = locationList.get(0);
			String country = address.getCountryName();
			// `JSONObject.put` with a null value removes the key, so any missing address part is
			// simply absent from the JSON.
			inf.put("country",country);
			String province = address.getAdminArea();
			inf.put("province",province);
			String city = address.getLocality();
			inf.put("city",city);
			String district = address.getSubLocality();
			inf.put("district",district);
		}

		System.out.println("lkm" + inf);
		
		AppActivity.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lbsFunc, inf.toString());
				Cocos2dxLuaJavaBridge.releaseLuaFunction(lbsFunc);
			}
		});
		
	}

	/**
	 * Asks for at most one address and returns null on `IOException`; the caller then sends the
	 * coordinates alone.
	 */
	private static List<Address> getLocationList(double latitude, double longitude) {
		// 通过地理编码取得地址
		Geocoder gc = new Geocoder(AppActivity.getInstance(), Locale.getDefault());
		List<Address> locationList = null;
		try {
			locationList = gc.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return locationList;
	}
	
	/**
	 * Only `onLocationChanged` does any work; the provider status callbacks are deliberately
	 * empty.
	 */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onLocationChanged(Location location) {
			// 更新位置
			Log.e("lkm", "lkmrequestLocationUpdates------------");
			try {
				updateLocation(location);
			} catch (JSONException e) {
				// A JSON error is only logged, and the listener is still removed afterwards.
				e.printStackTrace();
			}
			// 更新位置后注销
			getInstance().locationManager.removeUpdates(getInstance().locationListener);
		}
	};
}
