/*
 * Tests the two location paths with both device providers switched off before each test.
 * AMapManager and LbsManager answer Lua with the coordinates once fix() enables the network
 * provider and simulates a location, and AMapManager answers fail without one. LbsManager, with
 * location off, shows a dialog whose positive button opens the location settings instead of
 * answering.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends GameTest {
	private ShadowLocationManager device;

	@Before
	public void locationOff() {
		device = shadowOf((LocationManager) activity.getSystemService(LocationManager.class));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	private void fix(double latitude, double longitude) {
		// The network provider is enabled before the location is simulated, so the fix comes from
		// an enabled provider.
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// A Location's time defaults to 0, so it is set to now to give the fix a current
		// timestamp.
		fix.setTime(System.currentTimeMillis());
		device.simulateLocation(fix);
	}

	@Test
	public void aMapFailsWithoutAFixAndAnswersOneWithIt() throws Exception {
		AMapManager.getLBSData(1);
		assertEquals("fail", json(lua(1).get(0)).getString("result"));

		fix(30.5, 114.25);
		AMapManager.getLBSData(2);
		JSONObject answer = json(lua(2).get(1));
		assertEquals("success", answer.getString("result"));
		// The 1e-9 tolerance requires the exact coordinates to come back through the JSON.
		assertEquals(30.5, answer.getDouble("latitude"), 1e-9);
		assertEquals(114.25, answer.getDouble("longitude"), 1e-9);
	}

	@Test
	public void lbsAnswersTheDevicesFix() throws Exception {
		fix(22.25, 113.5);
		LbsManager.getLBSData(3);
		JSONObject answer = json(lua(1).get(0));
		assertEquals(22.25, answer.getDouble("latitude"), 1e-9);
		assertEquals(113.5, answer.getDouble("longitude"), 1e-9);
	}

	@Test
	public void lbsWithLocationOffSendsTheUserToTheSettings() throws Exception {
		LbsManager.getLBSData(4);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is checked by its message text, so changing that string breaks this test.
		assertEquals("请打开GPS", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// No callback reaches Lua while the user is sent to the settings.
		assertTrue(lua(0).isEmpty());
	}
}
