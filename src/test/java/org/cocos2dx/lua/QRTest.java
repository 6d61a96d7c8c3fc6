/*
 * Tests the QR screens that JavaProxy opens through AppActivity for a result. start() builds the
 * screen from the intent AppActivity started, handBack() waits for that screen to finish and
 * passes its result back, and lua() then reads the callback. The image from createQR is decoded
 * with ZXing to check its text, and scanQR is fed NV21 preview frames through the shadow camera.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.cocos2dx.lua.start.ShadowOpenCamera;
import org.cocos2dx.lua.start.Session;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class QRTest extends GameTest {
	/**
	 * Holds the last request started, so handBack can answer that same intent.
	 */
	private ShadowActivity.IntentForResult started;

	/** Creates the screen AppActivity started for a result. */
	private <T extends Activity> T start(Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		started = shadowOf(activity).getNextStartedActivityForResult();
		// Fails at once if AppActivity started a different screen from the one expected.
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Waits for the screen to finish and hands its result back to AppActivity. */
	private void handBack(Activity screen) throws InterruptedException {
		// Polls up to 2000 times at 10 ms, about 20 s, for the screen to finish by itself.
		for (int i = 0; i < 2000 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
		}
		// The screen's result code and data go back to AppActivity as if the system had returned
		// them.
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void createQRWritesAnImageOfTheGuildIdAndHandsItsPathToLua() throws Exception {
		JavaProxy.createQR("ignored.jpg", "guild-7", 21);
		handBack(start(QRActivity.class));

		// The file name argument is not checked; only the path handed to Lua is used to find the
		// image.
		String path = lua(1).get(0).replaceAll("^21 <- \"|\"$", "");
		BufferedImage image = ImageIO.read(new File(path));
		// Only the top-left 200 by 200 pixels are decoded, so the image must be at least that
		// size.
		int[] pixels = image.getRGB(0, 0, 200, 200, null, 0, 200);
		assertEquals("guild-7", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)))).getText());
	}

	@Test
	public void scanQRDecodesTheCameraFramesAndHandsTheTextToLua() throws Exception {
		JavaProxy.scanQR(22);
		BitMatrix matrix = new QRCodeWriter().encode("guild:42", BarcodeFormat.QR_CODE, 240, 240);
		final BufferedImage code = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// Set modules become black and the rest white, giving a 240 by 240 code image.
				code.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
			}
		}
		Activity scanner = start(QRScanActivity.class);
		Camera camera = ShadowOpenCamera.openCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank image converted to the preview size holds no code, so the screen must keep
		// scanning.
		shadowOf(camera).invokePreviewCallback(Session.nv21(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), size.width, size.height));
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(Session.nv21(code, size.width, size.height));
		handBack(scanner);

		assertTrue(scanner.isFinishing());
		assertEquals("22 <- \"guild:42\"", lua(1).get(0));
	}
}
