/*
 * Checks that TrackingIOSDKManager's event, account and payment calls reach Tracking in order with
 * their arguments unchanged. The shared events list is cleared first.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import com.reyun.tracking.sdk.Tracking;

import java.util.Arrays;

import org.junit.Test;

public class TrackingIOSDKManagerTest {
	@Test
	public void callsReachTheTrackingSdk() {
		Tracking.events.clear();
		TrackingIOSDKManager.setEvent("level_up");
		TrackingIOSDKManager.setFirstAccountID("u1");
		TrackingIOSDKManager.setPaymentSucc("t1", "alipay", "CNY", 6f);
		assertEquals(Arrays.asList("setEvent(level_up)", "setRegisterWithAccountID(u1)", "setPayment(t1, alipay, CNY, 6.0)"), Tracking.events);
	}
}
