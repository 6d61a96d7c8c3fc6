/*
 * Shows the back camera's preview in a full-screen SurfaceView and decodes each preview frame
 * until one holds a QR code. The camera lives from onResume to onPause and the surface from
 * surfaceCreated to surfaceDestroyed. The preview starts from whichever of the two arrives second,
 * so either order works.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner for JavaProxy.scanQR: shows the back camera's preview and decodes its frames until
 * one holds a QR code, then returns its text under RESULT. Back returns no data.
 */
public class QRScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String RESULT = "result";
	/**
	 * One reader is reused for every frame; all frames arrive on the thread that opened the
	 * camera.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() with no argument opens the first back-facing camera.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before the release so that no frame reaches a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		// Clearing the field keeps surfaceCreated from starting a preview on the released camera.
		camera = null;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/** Frames come in the preview's default NV21 format; the luminance plane is all ZXing needs. */
	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		// Frames already queued can still arrive after finish; skipping them keeps the first
		// result from being replaced.
		if (isFinishing()) {
			return;
		}
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		// The whole frame is used as the crop, unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// AppActivity reads the text under RESULT and passes it to the waiting Lua callback.
			setResult(RESULT_OK, new Intent().putExtra(RESULT, result.getText()));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		}
	}
}
