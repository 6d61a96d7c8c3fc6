package org.cocos2dx.lua;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.channelsdk.ChannelSdk;

/**
 * Glue between Lua and the channel SDK. Each Lua callback id waits in a static field until the
 * SDK answers; SdkManager$2 (logout), $3 (login), $4 (exit) and $5 (pay) carry the answers back.
 */
public class SdkManager {
	public static int arfunc = 0;
	public static int payfunc = 0;

	public static void login(int luaCallbackFunction) {
		arfunc = luaCallbackFunction;
		ChannelSdk.login(AppActivity.getInstance(), new ChannelSdk.LoginListener() {
			@Override
			public void onLogin(String sid) {
				AppActivity.getInstance().runOnGLThread(new SdkManager$3(sid));
			}
		});
	}

	public static void pay(String orderId, String productName, int amount, int luaCallbackFunction) {
		payfunc = luaCallbackFunction;
		ChannelSdk.pay(AppActivity.getInstance(), orderId, productName, amount, new SdkManager$5());
	}

	public static void logout() {
		ChannelSdk.logout(AppActivity.getInstance(), new SdkManager$2());
	}

	public static void exit() {
		ChannelSdk.exit(AppActivity.getInstance(), new SdkManager$4());
	}

	//渠道名
	public static String getChannel() {
		return getMetaData("channel");
	}

	//渠道号
	public static String getChannelSource() {
		return getMetaData("channel_source");
	}

	//玩游戏的channel
	public static String getLjChannel() {
		return getMetaData("lj_channel");
	}

	private static String getMetaData(String name) {
		try {
			AppActivity activity = AppActivity.getInstance();
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? "" : String.valueOf(info.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
