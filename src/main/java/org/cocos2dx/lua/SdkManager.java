/*
 * Forwards Lua's login, pay, logout and exit requests to ChannelSdk with the running activity, and
 * reads channel values from the manifest meta-data. The login and pay callback ids wait in static
 * fields. The SDK listeners post a Runnable to the GL thread that calls the stored id once,
 * releases it and sets the field back to 0. Logout goes to a fixed global Lua function instead,
 * and exit asks the player to confirm on the UI thread. AppActivity.getInstance() must already be
 * set when any of these run.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import com.channelsdk.ChannelSdk;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Glue between Lua and the channel SDK. Each Lua callback id waits in a static field until the
 * SDK answers; LogoutCallback (logout), CallArFunc (login), ExitCallback (exit) and PayCallback (pay)
 * carry the answers back.
 */
public class SdkManager {
	/**
	 * Shared by login and the face screen (AppActivity sets it too), and read only when CallArFunc
	 * runs; a new request before the answer replaces the id.
	 */
	public static int arfunc = 0;
	public static int payfunc = 0;

	public static void login(int luaCallbackFunction) {
		// Stored before calling the SDK so the id is in place even if the listener answers at
		// once.
		arfunc = luaCallbackFunction;
		ChannelSdk.login(AppActivity.getInstance(), new ChannelSdk.LoginListener() {
			@Override
			public void onLogin(String sid) {
				// The Lua call is queued on the GL thread rather than made from the listener's
				// thread.
				AppActivity.getInstance().runOnGLThread(new CallArFunc(sid));
			}
		});
	}

	public static void pay(String orderId, String productName, int amount, int luaCallbackFunction) {
		payfunc = luaCallbackFunction;
		// Example: pay(order, name, amount, 7) stores 7; a failed payment sends "fail" to id 7,
		// releases it and sets payfunc back to 0.
		ChannelSdk.pay(AppActivity.getInstance(), orderId, productName, amount, new PayCallback());
	}

	public static void logout() {
		ChannelSdk.logout(AppActivity.getInstance(), new LogoutCallback());
	}

	public static void exit() {
		ChannelSdk.exit(AppActivity.getInstance(), new ExitCallback());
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
			// String.valueOf turns a missing key into "null", not "", and a numeric value such as
			// 1001 into "1001"; only a manifest without meta-data gives "".
			return info.metaData == null ? "" : String.valueOf(info.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	static class LogoutCallback
		implements ChannelSdk.LogoutListener
	{
		@Override
		public void onLogout()
		{
			// Logout needs no stored id, so nothing is released on this path.
			AppActivity.getInstance().runOnGLThread(new LogoutToLua(this));
		}
	}

	static class LogoutToLua
		implements Runnable
	{
		final LogoutCallback outer;

		LogoutToLua(LogoutCallback outer) {
			this.outer = outer;
		}

		@Override
		public void run()
		{
			// Tells Lua about the logout through the global G_CallbackFromJavaLogout with an empty string.
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_CallbackFromJavaLogout", "");
		}
	}

	/**
	 * Built both by login's listener and by AppActivity for face screen results, so sid may be a
	 * session id or a JSON string.
	 */
	static final class CallArFunc
		implements Runnable
	{
		final String sid;

		CallArFunc(String sid) {
			this.sid = sid;
		}

		@Override
		public void run()
		{
			Log.d("run_sid_sid", sid);
			// Calls the stored Lua callback once with sid, then releases it and resets arfunc to 0.
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SdkManager.arfunc, sid);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(SdkManager.arfunc);
			SdkManager.arfunc = 0;
		}
	}

	static class ExitCallback
		implements ChannelSdk.ExitListener
	{
		@Override
		public void onExit()
		{
			// The dialog has to be built on the UI thread, so this uses runOnUiThread and not the
			// GL thread.
			AppActivity.getInstance().runOnUiThread(new ShowExitDialog(this));
		}
	}

	static class ShowExitDialog
		implements Runnable
	{
		final ExitCallback outer;

		ShowExitDialog(ExitCallback outer) {
			this.outer = outer;
		}

		@Override
		public void run()
		{
			// Exit confirmation shown on the AppActivity instance. Confirm goes to ExitConfirmClick, and
			// cancel only dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getInstance());
			builder.setTitle("提示");
			builder.setMessage("确定退出吗");
			builder.setPositiveButton("确定", new ExitConfirmClick(this));
			// show() on the builder creates and shows the dialog in one step.
			builder.setNegativeButton("取消", new ExitCancelClick(this)).show();
		}
	}

	static class ExitConfirmClick
		implements DialogInterface.OnClickListener
	{
		final ShowExitDialog outer;

		ExitConfirmClick(ShowExitDialog outer) {
			this.outer = outer;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The confirm button ends the game.
			dialog.dismiss();
			AppActivity.getInstance().finish();
			// killProcess ends the process at once, without waiting for the finish to complete.
			Process.killProcess(Process.myPid());
		}
	}

	static class ExitCancelClick
		implements DialogInterface.OnClickListener
	{
		final ShowExitDialog outer;

		ExitCancelClick(ShowExitDialog outer) {
			this.outer = outer;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The cancel button only closes the dialog.
			dialog.dismiss();
		}
	}

	static class PayCallback
		implements ChannelSdk.PayListener
	{
		@Override
		public void onPayResult(boolean paid)
		{
			// Both runnables release payfunc, so exactly one result reaches Lua per pay request.
			AppActivity.getInstance().runOnGLThread(paid ? new PaySuccessToLua(this) : new PayFailToLua(this));
		}
	}

	static class PaySuccessToLua
		implements Runnable
	{
		final PayCallback outer;

		PaySuccessToLua(PayCallback outer) {
			this.outer = outer;
		}

		@Override
		public void run()
		{
			// Reports "success" to the stored pay callback once, then releases it and clears payfunc.
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SdkManager.payfunc, "success");
			Cocos2dxLuaJavaBridge.releaseLuaFunction(SdkManager.payfunc);
			SdkManager.payfunc = 0;
		}
	}

	static class PayFailToLua
		implements Runnable
	{
		final PayCallback outer;

		PayFailToLua(PayCallback outer) {
			this.outer = outer;
		}

		@Override
		public void run()
		{
			// Same one-shot release as the success path, but reports "fail".
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SdkManager.payfunc, "fail");
			Cocos2dxLuaJavaBridge.releaseLuaFunction(SdkManager.payfunc);
			SdkManager.payfunc = 0;
		}
	}
}
