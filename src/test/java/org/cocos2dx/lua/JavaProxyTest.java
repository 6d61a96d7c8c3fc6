/*
 * Tests JavaProxy calls made by Lua on a running game: device and channel fields, HTTP size checks
 * and APK updates against a local HttpServer, clipboard, cleared preferences, audio muting and
 * saving to the gallery. Every call answers Lua through the recorded bridge calls, read with
 * lua(), and several tests also check which callback ids were released. serve() starts a server
 * per test, and the After method stops it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.ShadowCocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

public class JavaProxyTest extends GameTest {
	/**
	 * Stays null when a test starts no server, or after a test stops its own, so stopServer skips
	 * it.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** A server on 127.0.0.1: /game.apk is 5000 bytes sent in 4 parts 350 ms apart, all else 404. */
	private String serve() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a HEAD request and a slow GET be served at the same time instead of
		// one waiting behind the other.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().equals("/game.apk")) {
				// A length of -1 sends no body, so every other path answers 404 with nothing to
				// read.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Length", "5000");
			// A HEAD request gets the 5000-byte Content-Length with no body. A GET sends four
			// 1250-byte parts with a 350 ms pause after each, about 1.4 s in all, so progress
			// below 100 is reported before the end.
			exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : 5000);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int part = 0; part < 4 && !"HEAD".equals(exchange.getRequestMethod()); part++) {
					out.write(new byte[1250]);
					out.flush();
					Thread.sleep(350);
				}
			} catch (IOException | InterruptedException e) {
				// The client only wanted the length.
			}
		});
		server.start();
		// Port 0 was requested, so the real port is read back from the bound address.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void platformTag() {
		assertEquals("android_eyou", JavaProxy.GetMYPlatform(1));
	}

	@Test
	public void androidModelGivesDeviceAndChannelFieldsToLua() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860001");
		shadowOf(tm).setSubscriberId("460002");

		JavaProxy.getAndroidModel(7);

		// The answer joins its fields with ||, and the -1 limit keeps trailing empty fields. Only
		// the first eight are compared: device id, a fixed address, subscriber id, model, release,
		// then the last three values.
		String[] fields = lua(1).get(0).replace("7 <- \"", "").replace("\"", "").split("\\|\\|", -1);
		assertEquals(Arrays.asList("860001", "02:00:00:00:00:00", "460002", android.os.Build.MODEL,
				android.os.Build.VERSION.RELEASE, "standin", "0", "standin"), Arrays.asList(fields).subList(0, 8));
		// Callback 7 must be released exactly once after it answers.
		assertEquals(Arrays.asList(7), ShadowCocos2dxLuaJavaBridge.released);
	}

	@Test
	public void httpSizeIsTheLengthOrMinusOneForAnotherStatus() throws Exception {
		String base = serve();
		JavaProxy.getHttpSize(base + "/game.apk", 3);
		assertEquals("3 <- \"5000\"", lua(1).get(0));
		JavaProxy.getHttpSize(base + "/gone.apk", 4);
		// The 200 answer gives its length, 5000, as a string; the 404 for /gone.apk gives -1.
		assertEquals("4 <- \"-1\"", lua(2).get(1));
		assertEquals(Arrays.asList(3, 4), ShadowCocos2dxLuaJavaBridge.released);
	}

	@Test
	public void bigUpdateReportsProgressThenInstalls() throws Exception {
		JavaProxy.bigUpdate(serve() + "/game.apk", 9);

		// At least three calls are awaited; after that, one more call is taken at a time until the
		// install activity starts or 20 s pass.
		List<String> calls = lua(3);
		long deadline = System.currentTimeMillis() + 20000;
		while (shadowOf(activity.getApplication()).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < deadline) {
			calls = lua(calls.size() + 1);
		}
		JSONObject progress = json(calls.get(0));
		// The first report arrives mid-download, below 100 percent, and already carries the full
		// 5000-byte size.
		assertTrue(progress.getInt("percent") < 100);
		assertEquals(5000, progress.getInt("apkSize"));
		JSONObject done = json(calls.get(calls.size() - 1));
		assertEquals(100, done.getInt("percent"));
		assertEquals("0 B/s", done.getString("speed"));
		assertEquals("success", done.getString("status"));
		// The install is a VIEW intent with the APK MIME type, pointing at the downloaded file,
		// which must hold all 5000 bytes.
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(5000, new File(install.getData().getPath()).length());
	}

	@Test
	public void bigUpdateOfAMissingFileFails() throws Exception {
		JavaProxy.bigUpdate(serve() + "/gone.apk", 9);
		assertEquals("fail", json(lua(1).get(0)).getString("status"));
	}

	@Test
	public void bigUpdateWritesTheFileAnewWhenTheServerIgnoresTheRange() throws Exception {
		File partial = new File(activity.getExternalFilesDir(null), "game.apk");
		// The 1000 bytes sit at the download's own path like an earlier partial file; the server
		// ignores any Range and sends all 5000 bytes, so appending would leave 6000.
		Files.write(partial.toPath(), new byte[1000]);
		JavaProxy.bigUpdate(serve() + "/game.apk", 9);

		List<String> calls = lua(1);
		long deadline = System.currentTimeMillis() + 20000;
		// Calls are taken until the last one contains 100, the finishing percent.
		while (!calls.get(calls.size() - 1).contains("100") && System.currentTimeMillis() < deadline) {
			calls = lua(calls.size() + 1);
		}
		assertEquals("success", json(calls.get(calls.size() - 1)).getString("status"));
		assertEquals(5000, partial.length());
	}

	@Test
	public void httpSizeAndBigUpdateAnswerWhenTheHostIsDown() throws Exception {
		String base = serve();
		// The server is stopped right after it binds, so both calls meet a closed port and must
		// still answer Lua.
		server.stop(0);
		server = null;
		JavaProxy.getHttpSize(base + "/game.apk", 3);
		assertEquals("3 <- \"-1\"", lua(1).get(0));
		assertEquals(Arrays.asList(3), ShadowCocos2dxLuaJavaBridge.released);
		JavaProxy.bigUpdate(base + "/game.apk", 9);
		assertEquals("fail", json(lua(2).get(1)).getString("status"));
	}

	@Test
	public void clipboardAndUserDefault() throws Exception {
		JavaProxy.copyToClipboard("guild 42");
		// lua(0) only runs the loopers, so any queued clipboard work finishes before the clip is
		// read.
		lua(0);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("guild 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
		// commit writes the value before the clear, so its absence afterwards comes from
		// clearUserDefault.
		prefs.edit().putString("level", "3").commit();
		JavaProxy.clearUserDefault(0);
		assertFalse(prefs.contains("level"));
	}

	@Test
	public void controlAudioMutesForZeroOnly() throws Exception {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// 0 mutes the music stream and 1 unmutes it, and each call answers Lua with the value it
		// was given.
		JavaProxy.ControlAudio(0, 5);
		assertEquals("5 <- \"0\"", lua(1).get(0));
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		JavaProxy.ControlAudio(1, 6);
		assertEquals("6 <- \"1\"", lua(2).get(1));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void savePhotoPutsTheFileIntoTheGallery() throws Exception {
		File photo = new File(activity.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// ImageIO writes an 8 by 8 PNG, so a real image file exists to be inserted.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		}
		JavaProxy.savePhoto(photo.getAbsolutePath());
		lua(0);
		// The insert must target the external images URI under the file's own name, and a media
		// scanner broadcast must also be sent.
		ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertTrue(insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		assertEquals("shot.png", insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
	}
}
