/*
 * Encodes text as a QR code with ZXing, paints it into an opaque ARGB bitmap with an optional
 * centred logo and saves it as a JPEG.
 */
package org.cocos2dx.lua;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {
	/**
	 * Writes a widthPix x heightPix QR code of content as a JPEG to filePath, with logo (may be
	 * null) in the middle at a fifth of the width; the high error correction level keeps it
	 * readable. False for empty content or when encoding or writing fails.
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
		if (content == null || "".equals(content)) {
			return false;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// A margin of 2 modules is the quiet zone, kept inside the requested size.
			hints.put(EncodeHintType.MARGIN, 2);
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			// Pixels are row-major: with widthPix 300, pixel x 5, y 2 sits at index 2*300+5 = 605.
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Set modules become opaque black and all others opaque white.
					pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			if (logo != null) {
				// The logo is square even when height differs: width 300 and height 300 give size
				// 60, left 120 and top 120.
				int size = widthPix / 5;
				int[] logoPixels = new int[size * size];
				Bitmap.createScaledBitmap(logo, size, size, true).getPixels(logoPixels, 0, size, 0, 0, size, size);
				int left = (widthPix - size) / 2, top = (heightPix - size) / 2;
				for (int y = 0; y < size; y++) {
					// Copies one logo row per step, from logoPixels row y into picture row top+y
					// starting at column left.
					System.arraycopy(logoPixels, y * size, pixels, (top + y) * widthPix + left, size);
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			try (FileOutputStream out = new FileOutputStream(filePath)) {
				// try-with-resources closes the stream on every path, and compress's own success
				// is the method's result.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
		} catch (WriterException | IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
