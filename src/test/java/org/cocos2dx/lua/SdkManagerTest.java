/*
 * Tests SdkManager's calls through the channel SDK and into Lua. pay answers fail unless
 * ChannelSdk is set to paid, logout calls a Lua global, and exit shows a dialog: the negative
 * button only closes it, while the positive one finishes the activity and kills the process.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.channelsdk.ChannelSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class SdkManagerTest extends GameTest {
	@Test
	public void payIsUnpaidUnlessTheChannelSaysOtherwise() throws Exception {
		SdkManager.pay("order-1", "gems", 600, 8);
		assertEquals("8 <- \"fail\"", lua(1).get(0));
		ChannelSdk.setPaid(true);
		try {
			SdkManager.pay("order-2", "gems", 600, 9);
			assertEquals("9 <- \"success\"", lua(2).get(1));
		} finally {
			// The paid flag is set through a static call, so it is reset in finally to keep it
			// from reaching other tests when an assertion fails.
			ChannelSdk.setPaid(false);
		}
		// payfunc must be back at 0 once both payments have answered.
		assertEquals(0, SdkManager.payfunc);
	}

	@Test
	public void logoutCallsTheLuaGlobal() throws Exception {
		SdkManager.logout();
		assertEquals("G_CallbackFromJavaLogout <- \"\"", lua(1).get(0));
	}

	@Test
	public void exitAsksFirstAndEndsTheGameOnConfirm() {
		SdkManager.exit();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button only dismisses the dialog; the game keeps running.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		SdkManager.exit();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
