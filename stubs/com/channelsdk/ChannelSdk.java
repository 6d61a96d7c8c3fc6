package com.channelsdk;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for the channel (store) SDK behind SdkManager, which is not to be had here. Login
 * answers a fresh session id; pay answers unpaid unless a test's own call to setPaid says
 * otherwise; logout and exit call the listeners SdkManager hands it. Every call answers on the
 * activity's UI thread, as the SDK's own screens would.
 */
public class ChannelSdk {
	public interface LoginListener { void onLogin(String sid); }
	public interface PayListener { void onPayResult(boolean paid); }
	public interface LogoutListener { void onLogout(); }
	public interface ExitListener { void onExit(); }

	private static boolean paid = false;

	/** For tests only: how the next payments end. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void login(Activity activity, final LoginListener listener) {
		final String sid = UUID.randomUUID().toString();
		activity.runOnUiThread(new Runnable() {
			public void run() { listener.onLogin(sid); }
		});
	}

	public static void pay(Activity activity, String orderId, String productName, int amount, final PayListener listener) {
		System.out.println("channel pay " + orderId + " " + productName + " " + amount + ": " + (paid ? "paid" : "unpaid"));
		final boolean result = paid;
		activity.runOnUiThread(new Runnable() {
			public void run() { listener.onPayResult(result); }
		});
	}

	public static void logout(Activity activity, final LogoutListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() { listener.onLogout(); }
		});
	}

	public static void exit(Activity activity, final ExitListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() { listener.onExit(); }
		});
	}
}
