/*
 * Hosts the engine activity and turns messages posted from other threads into Android work on the
 * main thread: opening the face, QR and QR-scan screens, muting music, copying text, saving photos
 * and starting an APK download. Each screen's Lua callback id waits in a field until
 * onActivityResult hands the answer back. That happens through callLua or SdkManager.CallArFunc on
 * the GL thread, where the id is called once and released. m_handler and s_instance exist only
 * after onCreate, so nothing can be posted before the activity is created.
 */
package org.cocos2dx.lua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * The game's activity. JavaProxy posts the Lua calls that need the UI thread to m_handler; each
 * what code reads its own bundle keys. Screens started for a result answer through
 * onActivityResult; request code 0 is LbsManager's (back from the location settings).
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Request codes must differ from each other and from 0, which belongs to LbsManager; 6 and 7
	 * match the message codes that start those screens.
	 */
	static final int REQUEST_QR = 6;
	static final int REQUEST_SCAN_QR = 7;
	static final int REQUEST_FACE = 10;

	/**
	 * Set in onCreate, so it is null before the first activity is created and is replaced when the
	 * activity is created again.
	 */
	private static AppActivity s_instance;
	/**
	 * Bound to the main looper, so handleMessage always runs on the UI thread whichever thread
	 * posts to it.
	 */
	public static Handler m_handler = null;
	/** BigUpdate reports to this Lua function. */
	public int apkfunc = 0;
	/**
	 * Lua callback ids that wait for the QR and scan screens; 0 means none is pending, and a
	 * second request before the result overwrites the id.
	 */
	private int qrfunc = 0;
	private int scanqrfunc = 0;

	public static AppActivity getInstance() {
		return s_instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;
		m_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				switch (msg.what) {
					case 1:
					case 10:
					case 11:
						// The face screen: 11 registers (scanType 0), 1 and 10 scan; its result goes to ifcn.
						SdkManager.arfunc = data.getInt("ifcn");
						// putExtras copies the whole message bundle, ifcn included, to the face
						// screen.
						startActivityForResult(new Intent(AppActivity.this, ScanFaceActivity.class).putExtras(data).putExtra("scanType", msg.what == 11 ? 0 : 1), REQUEST_FACE);
						break;
					case 2:
						// Closes the face screen if one is showing, then answers this message's
						// own ifcn with an empty string and releases that id.
						if (ScanFaceActivity.s_instance != null) ScanFaceActivity.s_instance.finish();
						callLua(data.getInt("ifcn"), "");
						break;
					case 5:
						controlAudio(data.getInt("state"), data.getInt("state_fnc"));
						break;
					case 6:
						qrfunc = data.getInt("callback");
						startActivityForResult(new Intent(AppActivity.this, QRActivity.class).putExtras(data), REQUEST_QR);
						break;
					case 7:
						scanqrfunc = data.getInt("callback");
						// Only the callback id is read; the scanner gets no extras.
						startActivityForResult(new Intent(AppActivity.this, QRScanActivity.class), REQUEST_SCAN_QR);
						break;
					case 9:
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(ClipData.newPlainText("text", data.getString("text")));
						break;
					case 12:
						savePhoto(data.getString("path"));
						break;
					case 13:
						apkfunc = data.getInt("callback");
						// getExternalFilesDir returns null when shared storage isn't available,
						// and the app's internal files folder is used then.
						File dir = getExternalFilesDir(null);
						if (dir == null) {
							dir = getFilesDir();
						}
						// BigUpdate appends the file name to this path, so it ends with a separator.
						new BigUpdate(data.getString("apkUrl"), dir.getAbsolutePath() + File.separator).execute();
						break;
				}
			}
		};
	}

	/** State 0 mutes the music stream, any other unmutes it; Lua gets the state back once. */
	private void controlAudio(final int state, final int luaCallbackFunction) {
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Flags 0 changes the stream without showing the system volume panel.
		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, state == 0 ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
		callLua(luaCallbackFunction, String.valueOf(state));
	}

	/** Puts the picture into the gallery and has the media scanner index the file. */
	private void savePhoto(String path) {
		File file = new File(path);
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// decodeFile gives null for a missing or non-image file; then nothing is saved and no scan
		// is requested.
		if (bitmap == null) {
			return;
		}
		MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, file.getName(), null);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is never read; only the request code and whether data is null decide
		// what Lua gets.
		super.onActivityResult(requestCode, resultCode, data);
		// QRActivity answers with result code 0 on success too, so the extras tell success apart:
		// none means the screen was left, and Lua gets "".
		if (requestCode == REQUEST_QR) {
			callLua(qrfunc, data == null ? "" : data.getStringExtra("filePath"));
			// callLua already holds the id by value, so clearing the field here doesn't affect the
			// queued call.
			qrfunc = 0;
		} else if (requestCode == REQUEST_FACE) {
			// The face screen's extras as JSON (register: monId, personId; photo: photoPath, x, y,
			// width, height, scanresult, scanmonid); "" when it was closed.
			Map<String, Object> result = new HashMap<>();
			Bundle extras = data == null ? null : data.getExtras();
			if (extras != null) {
				// Values may be of any type; JSONObject wraps them, and key order follows the
				// HashMap, so it isn't fixed.
				for (String key : extras.keySet()) result.put(key, extras.get(key));
			}
			// CallArFunc reads SdkManager.arfunc when it runs, not now, so the field must still
			// hold the face screen's ifcn at that point.
			runOnGLThread(new SdkManager.CallArFunc(data == null ? "" : new JSONObject(result).toString()));
		} else if (requestCode == REQUEST_SCAN_QR) {
			callLua(scanqrfunc, data == null ? "" : data.getStringExtra(QRScanActivity.RESULT));
			scanqrfunc = 0;
		}
	}

	/** Calls a Lua function once on the GL thread and releases it. */
	private void callLua(final int luaCallbackFunction, final String value) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, value);
				// Releasing right after the call makes every id usable once; a second callLua with
				// the same id would reach a released function.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}
}
