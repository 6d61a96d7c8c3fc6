/*
 * Runs a one-shot device location lookup when Lua asks for one, and returns the result to a Lua
 * callback as a JSON string. getLBSData stores the Lua function handle in the static lbsFunc.
 * initAMap then lazily builds the singleton's client, listener and options, and startLocation
 * begins the lookup. When a result arrives, the listener builds a success or fail object, then
 * stops, destroys and nulls the client. It posts the reply to the GL thread, where the Lua
 * function is called and then released.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapManager {
    public static final int NONE = 0;
    public static final int SETTING = 1000;
    private static AMapManager instance = null;
    private static String TAG = "AMapManager";
	/**
	 * Handle of the Lua callback for the pending lookup. getLBSData overwrites it on each request,
	 * and the listener releases it right after calling it once.
	 */
	public static int lbsFunc = 0;
    /**
     * 定位客户端
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = null;
    /**
     * 配置
     */
    public AMapLocationClientOption mLocationOption = null;

    public static AMapManager getInstance() {
        if (instance == null) {
			instance = new AMapManager();
        }
        return instance;
    }
	

    /**
     * 初始化定位
     */
    public static void initAMap() {
        // The client is null on first use and again after every finished lookup, because the
        // listener destroys and clears it. So each request gets a fresh client.
        if (AMapManager.getInstance().mLocationClient == null) {
            // 初始化定位
			AMapManager.getInstance().mLocationClient = new AMapLocationClient(
					AppActivity.getInstance().getApplicationContext());
        }
        // The listener is built once and reused for every later client.
        if (AMapManager.getInstance().mLocationListener == null) {
            // 初始化定位回调监听
			AMapManager.getInstance().mLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        // Error code 0 means success. Any other code is logged and falls through
                        // to the fail reply below, and so does a null location.
                        if (aMapLocation.getErrorCode() == 0) {
                            // Declared final so the Runnable posted to the GL thread can capture
                            // it.
                            final JSONObject inf = new JSONObject();

                            double latitude = aMapLocation.getLatitude();//获取纬度
                            double longitude = aMapLocation.getLongitude();//获取经度
                            String country = aMapLocation.getCountry();//国家信息
                            String province = aMapLocation.getProvince();//省信息
                            String city = aMapLocation.getCity();//城市信息
                            String district = aMapLocation.getDistrict();//城区信息
                            String adCode = aMapLocation.getAdCode();//地区编码
                            try{
                                inf.put("latitude", latitude);
                                inf.put("longitude",longitude);
                                inf.put("country",country);
                                inf.put("province",province);
                                inf.put("city",city);
                                inf.put("district",district);
                                inf.put("adCode",adCode);
                                inf.put("result","success");
                            }catch(org.json.JSONException e){
                                e.printStackTrace();
                            }
                            System.out.println("xyz" + inf);

                            // The client is shut down before replying. Clearing the field makes
                            // the next initAMap create a new one instead of reusing a destroyed
                            // client.
                            AMapManager.getInstance().mLocationClient.stopLocation();
                            AMapManager.getInstance().mLocationClient.onDestroy();
                            AMapManager.getInstance().mLocationClient=null;

							// The Lua function is called on the GL thread with the JSON text, then
							// released so the same handle is never called twice.
							AppActivity.getInstance().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lbsFunc, inf.toString());
									Cocos2dxLuaJavaBridge.releaseLuaFunction(lbsFunc);
								}
							});

                            // Returns here so a success never also runs the fail reply below.
                            return;
                        } else {
                            //定位失败
                            Log.e("AmapError", "location Error, ErrCode:"
                                    + aMapLocation.getErrorCode() + ", errInfo:"
                                    + aMapLocation.getErrorInfo());
                        }
                    }


                    // Reached for a null location or a nonzero error code. The reply holds only
                    // result "fail".
                    final JSONObject inf = new JSONObject();
                    try{
                        inf.put("result","fail");
                    }catch(org.json.JSONException e){
                        e.printStackTrace();
                    }

                    AMapManager.getInstance().mLocationClient.stopLocation();
                    AMapManager.getInstance().mLocationClient.onDestroy();
                    AMapManager.getInstance().mLocationClient=null;

					AppActivity.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lbsFunc, inf.toString());
							Cocos2dxLuaJavaBridge.releaseLuaFunction(lbsFunc);
						}
					});

                    return;
                }
            };
        }
		// Attached on every call, since the client may have just been recreated.
		AMapManager.getInstance().mLocationClient.setLocationListener(AMapManager.getInstance().mLocationListener);

        // The options are built once and reused. They ask for a single high-accuracy fix using the
        // latest result, with address fields filled in (these supply country, province, city,
        // district and adCode), and a 20000 ms timeout.
        if (AMapManager.getInstance().mLocationOption == null) {
            // 设置定位参数
			AMapManager.getInstance().mLocationOption = new AMapLocationClientOption();
			//高精度定位模式
			AMapManager.getInstance().mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			/**
			 * 设置只定位一次
			 */
			AMapManager.getInstance().mLocationOption.setOnceLocation(true);
			/**
			 * 设置单次定位时获取最新的定位结果
			 */
			AMapManager.getInstance().mLocationOption.setOnceLocationLatest(true);
			/**
			 * 设置返回地址信息
			 */
			AMapManager.getInstance().mLocationOption.setNeedAddress(true);
			/**
			 * 设置定位请求超时时间为20秒
			 */
			AMapManager.getInstance().mLocationOption.setHttpTimeOut(20000);
        }
        // 给定位客户端对象设置定位参数
		AMapManager.getInstance().mLocationClient.setLocationOption(AMapManager.getInstance().mLocationOption);
    }

    /**
     * Get lbs data
     */
    public static void getLBSData(int luaCallbackFunction) throws JSONException {
          // The handle must be stored before startLocation, because the listener reads lbsFunc
          // when the result arrives. initAMap must also run first so the client is not null.
          lbsFunc = luaCallbackFunction;
          initAMap();
          AMapManager.getInstance().mLocationClient.startLocation();
      }

}
