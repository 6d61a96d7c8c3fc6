/*
 * Bridges calls from Lua into Android code. Most methods pack their arguments into a Bundle, tag a
 * Message with an integer `what` code and post it to the shared static `AppActivity.m_handler`,
 * then return at once; the real work runs later on that handler's thread. Lua callbacks travel as
 * int handles. The two methods that answer Lua themselves, `getAndroidModel` and `getHttpSize`,
 * call the Lua function on the GL thread through `runOnGLThread` and release the handle right
 * after, so each handle is used exactly once. `getHttpSize` does its network work on a new
 * background thread.
 */
package org.cocos2dx.lua;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class JavaProxy {

	/**
	 * Returns a fixed platform string whatever the argument; the callback handle is neither called
	 * nor released.
	 */
	public static String GetMYPlatform(int luaCallbackFunction) {
		return "android_eyou";
	}
	
	public static void startARScan(String url, String cdnurl, String cdnurl2, String personId, int plid, int luaCallbackFunction, int taskfunc)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("cdnurl", cdnurl);
		bundle.putString("cdnurl2", cdnurl2);
		bundle.putString("personId", personId);
		// The Lua callback goes under "ifcn" here and in `startAR`/`stopAR`, but under "callback"
		// in the QR and update methods, so the handler must read the key that belongs to each
		// `what` code.
		bundle.putInt("ifcn", luaCallbackFunction);
		bundle.putInt("taskfunc", taskfunc);
		bundle.putInt("plid", plid);
		
		msg.setData(bundle);
		// The handler dispatches on this code, so changing it here needs the same change on the
		// handler side.
		msg.what = 10;
		
		// `sendMessage` can be called from any thread; the bundle values are read later, on the
		// handler's own thread.
		AppActivity.m_handler.sendMessage(msg);
	}
	
/**
 * Carries the same payload as `startARScan`, minus `personId`, tagged with code 11.
 */
public static void startARRegister(String url, String cdnurl, String cdnurl2, int plid, int luaCallbackFunction, int taskfunc)
{
	Message msg = new Message();
	Bundle bundle = new Bundle();
	bundle.putString("url", url);
	bundle.putString("cdnurl", cdnurl);
	bundle.putString("cdnurl2", cdnurl2);
	bundle.putInt("ifcn", luaCallbackFunction);
	bundle.putInt("taskfunc", taskfunc);
	bundle.putInt("plid", plid);
	msg.setData(bundle);
	msg.what = 11;
		
	AppActivity.m_handler.sendMessage(msg);
	}
	
	/**
	 * No callback handle is sent, so Lua gets no result back through this path.
	 */
	public static void savePhoto(String path)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		
		msg.setData(bundle);
		msg.what = 12;
		
		AppActivity.m_handler.sendMessage(msg);
	}
	
	public static void startAR(int luaCallbackFunction)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("ifcn", luaCallbackFunction);

		msg.setData(bundle);
		msg.what = 1;
		
		AppActivity.m_handler.sendMessage(msg);
	}
	
	/**
	 * Uses the same bundle layout as `startAR`; only the `what` code (2) differs.
	 */
	public static void stopAR(int luaCallbackFunction)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("ifcn", luaCallbackFunction);

		msg.setData(bundle);
		msg.what = 2;
		
		AppActivity.m_handler.sendMessage(msg);
	}
	
	public static void createQR(String fileName,String guildId,int luaCallbackFunction)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// These key names are the same ones `QRActivity` reads from its intent extras.
		bundle.putString("filename", fileName);
		bundle.putString("guildid", guildId);
		bundle.putInt("callback", luaCallbackFunction);
		msg.setData(bundle);
		msg.what = 6;
		AppActivity.m_handler.sendMessage(msg);
	}
	
	public static void scanQR(int luaCallbackFunction)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("callback", luaCallbackFunction);
		msg.setData(bundle);
		msg.what = 7;
		AppActivity.m_handler.sendMessage(msg);
	}
	
	//audio
	public static void ControlAudio(int state, int state_fnc)
	{
		// Both ints are forwarded unchanged under code 5; nothing is interpreted here.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		bundle.putInt("state_fnc", state_fnc);
		
		msg.setData(bundle);
		msg.what = 5;
		
		AppActivity.m_handler.sendMessage(msg);
	}
	
	//Get Andriod Model
	public static void getAndroidModel(final int luaCallbackFunction)
	{
        // Runs synchronously on the calling thread; only the final delivery to Lua is moved to the
        // GL thread.
        TelephonyManager telephonyManager = (TelephonyManager) AppActivity.getInstance().getSystemService(AppActivity.TELEPHONY_SERVICE);
        
        // This value is not null-checked, so a null device id becomes the text "null" in the
        // result.
        String imei = telephonyManager.getDeviceId();//获取设备id
        
        //获取mac地址
        WifiManager wifi = (WifiManager)AppActivity.getInstance().getApplicationContext().getSystemService(AppActivity.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        // A null MAC becomes an empty field rather than the text "null" that string concatenation
        // would produce.
        if( mac == null ){
            mac = "";
        }
        
        //获取imsi
        String imsi = telephonyManager.getSubscriberId();  
        if( imsi == null ){
            imsi = "";
        }
        
        //获取设备型号
        String model = android.os.Build.MODEL;
        
        //获取系统版本
        String rom = android.os.Build.VERSION.RELEASE;
        
        //渠道名
        String channel = SdkManager.getChannel();
        //渠道号
        String source = SdkManager.getChannelSource();
        //玩游戏的channel
        String ljChannel = SdkManager.getLjChannel();
        
        // Stays "unknown" when there is no active connected network, or when its type is neither
        // wifi nor mobile.
        String netWorkType = "unknown";
        ConnectivityManager connMgr = (ConnectivityManager)AppActivity.getInstance().
        		getSystemService(AppActivity.getInstance().CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo(); 
		
		if( networkInfo!=null && networkInfo.isConnected() )
		{
			int netType = networkInfo.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) 
			{
				netWorkType = "wifi";
			} 
			else if (netType == ConnectivityManager.TYPE_MOBILE)
			{
				netWorkType = "mobile";
			}
		}
        
        // Nine fields are joined by "||" in a fixed order: imei, mac, imsi, model, rom, channel,
        // source, ljChannel, netWorkType. Lua must split them in that order; an empty mac gives
        // "id||||imsi…".
        final String buff = imei+"||"+mac+"||"+imsi+"||"+model+"||"+rom+"||"+channel+"||"+source+"||"+ljChannel+"||"+netWorkType;
        AppActivity.getInstance().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, buff);
				// Released after the single call, so the handle is never used again.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}
	
	//Copy String to Clipboard
	public static void copyToClipboard(String text)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		msg.setData(bundle);
		// Only the text is sent; Lua is not notified when the copy finishes.
		msg.what = 9;
		AppActivity.m_handler.sendMessage(msg);
	}
	
	//大更新
	public static void bigUpdate( String apkUrl,int luaCallbackFunction)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("apkUrl", apkUrl);
		bundle.putInt("callback", luaCallbackFunction);
		msg.setData(bundle);
		// The update URL and callback handle are delivered under code 13 using the "callback" key.
		msg.what = 13;
		AppActivity.m_handler.sendMessage(msg);
	}
	
	//重置app的存储
	public static void clearUserDefault(int text)
	{
		// Wipes every key in this private preferences file; the int argument plays no part in it.
		SharedPreferences settings = AppActivity.getInstance().getSharedPreferences("Cocos2dxPrefsFile", AppActivity.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.clear();
		// `commit()` writes synchronously, so the preferences are already empty when this method
		// returns.
		ed.commit();
	}
	
	//获取http资源大小
	public static void getHttpSize(final String address,  final int callbackFunc){
		// Network I/O runs on a separate thread because Android forbids it on the main thread.
		new Thread(new Runnable() {
		      @Override
		      public void run() {
		        try {
		          URL url = new URL(address);
		          HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		          // HEAD fetches only the headers, so the size is learned without downloading the
		          // body.
		          conn.setRequestMethod("HEAD");
		          conn.setConnectTimeout(5*1000);
		          conn.setReadTimeout(5*1000);
		          // An empty Accept-Encoding keeps the response uncompressed, so Content-Length
		          // gives the raw size rather than a compressed one or -1.
		          conn.setRequestProperty("Accept-Encoding", "");
		          conn.connect();
		          int status = conn.getResponseCode();
		          // Any status other than 200, for example 404 or 206, is reported to Lua as "-1".
		          if( status != HttpURLConnection.HTTP_OK)
		          {
		        	  Log.e("lkm", "lkm getHttpSize status="+status);
		        	  AppActivity.getInstance().runOnGLThread(new Runnable() {
		      			
		  				@Override
		  				public void run() {
		  					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackFunc, "-1");
		  					Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackFunc);
		  				}
		  			});
		          }
		          else
		          {
		        	  // This returns -1 when the header is absent or the length exceeds
		        	  // `Integer.MAX_VALUE`, so even a 200 response can reach Lua as "-1".
		        	  final int len = conn.getContentLength();
		        	  Log.e("lkm", "lkm len = "+len);
			          AppActivity.getInstance().runOnGLThread(new Runnable() {
			      			
			  				@Override
			  				public void run() {
			  					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackFunc, String.valueOf(len));
			  					Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackFunc);
			  				}
			  			});
		            conn.disconnect();
		          }
		        } catch (IOException e) {
		          e.printStackTrace();
		          // No answer (no network, timeout) is reported as "-1" too, so Lua never waits.
		          AppActivity.getInstance().runOnGLThread(new Runnable() {
		  				@Override
		  				public void run() {
		  					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackFunc, "-1");
		  					Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackFunc);
		  				}
		  			});
		        }
		      }
		}).start();
	}
}
