package org.cocos2dx.lua.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start's session (a stand-in for the device and the engine, run by {@link Start}): starts
 * AppActivity under Robolectric and plays the engine's and the device's part, reading one
 * command a line from standard input (see the README). Between commands it runs the main looper
 * and the GL thread, creates the activities started for a result, hands their results back, and
 * prints every toast, dialog, started activity or intent and result.
 */
@RunWith(RobolectricTestRunner.class)
public class Session {
	private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");

	/** An activity on the stack: created here, or an outside screen (activity null). */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Entry caller;
		Intent intent;
		int requestCode;
		String name;
	}

	private final List<Entry> stack = new ArrayList<>();
	private final List<String> intents = new ArrayList<>();
	/** The holders handed to the activities' surface callbacks, which may keep them only weakly. */
	private final List<SurfaceHolder> holders = new ArrayList<>();
	private Application app;
	private int toastsShown = 0;
	private Dialog dialogShown;
	private boolean ended;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		setUpDevice();
		Entry game = new Entry();
		game.controller = Robolectric.buildActivity(AppActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		game.activity = game.controller.get();
		game.name = "AppActivity";
		stack.add(game);
		System.out.println("started AppActivity");
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!ended && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				command(line);
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			settle();
		}
		System.out.println("end");
	}

	/** The device: permissions granted, a native library folder, a phone identity, two cameras, location off. */
	private void setUpDevice() throws Exception {
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Every permission the manifest requests is granted before AppActivity starts. A real
		// device asks the user for the dangerous ones at run time, and the user may refuse them.
		shadowOf(app).grantPermissions(permissions);
		app.getApplicationInfo().nativeLibraryDir = new File(app.getApplicationInfo().dataDir, "lib").getPath();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The device and subscriber IDs are fixed values rather than ones read from a SIM or
		// modem, so every run reports the same phone.
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460000000000001");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		java.io.PrintStream err = quietErr();
		// Both providers start disabled and stay off until a location command enables them and
		// sends one fix from each. A real device delivers fixes on its own schedule instead.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		System.setErr(err);
	}

	/** Robolectric prints each broadcast nobody receives to System.err; the providers' are not news. */
	private static java.io.PrintStream quietErr() {
		java.io.PrintStream err = System.err;
		System.setErr(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
		return err;
	}

	private void command(String line) throws Exception {
		Matcher call = CALL.matcher(line);
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1].trim() : "";
		if (call.matches()) {
			call(call.group(1), call.group(2), call.group(3));
		} else if (words[0].equals("tap")) {
			tap(arg);
		} else if (words[0].equals("back")) {
			back();
		} else if (words[0].equals("show")) {
			show();
		} else if (words[0].equals("location")) {
			String[] ll = arg.split("[\\s,]+");
			location(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
		} else if (words[0].equals("camera")) {
			String[] fa = arg.split("\\s+");
			camera(new File(fa[0]), fa.length > 1 ? Integer.parseInt(fa[1]) : 1);
		} else if (words[0].equals("wait")) {
			// Real time for the threads, the same time on the loopers' clock for delayed tasks.
			long until = System.currentTimeMillis() + Long.parseLong(arg);
			while (!ended && System.currentTimeMillis() < until) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
				settle();
				Thread.sleep(20);
			}
		} else {
			System.out.println("? commands: Class.method(args), tap <id or text>, back, show, location <lat> <lon>, camera <image> [frames], wait <ms>");
		}
	}

	// ---- Class.method(args): a public static method of org.cocos2dx.lua, on the GL thread ----

	private void call(String className, String methodName, String argText) throws Exception {
		Class<?> cls = Class.forName("org.cocos2dx.lua." + className);
		List<String> args = splitArgs(argText);
		for (final Method m : cls.getMethods()) {
			if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != args.size()) {
				continue;
			}
			final Object[] values = convert(m.getParameterTypes(), args);
			if (values == null) {
				continue;
			}
			final Object[] result = new Object[2];
			game().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						result[0] = m.invoke(null, values);
					} catch (InvocationTargetException e) {
						result[1] = e.getCause();
					} catch (IllegalAccessException e) {
						result[1] = e;
					}
				}
			});
			shadowOf(game().getGLLooper()).idle();
			if (result[1] != null) {
				System.out.println("! " + result[1]);
			} else if (m.getReturnType() != void.class) {
				System.out.println("= " + quote(String.valueOf(result[0])));
			}
			return;
		}
		System.out.println("! no public static " + className + "." + methodName + " for " + args.size() + " such arguments");
	}

	private static List<String> splitArgs(String text) {
		List<String> out = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean inQuote = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (inQuote && c == '\\' && i + 1 < text.length()) {
				cur.append(c).append(text.charAt(++i));
			} else if (c == '"') {
				inQuote = !inQuote;
				cur.append(c);
			} else if (c == ',' && !inQuote) {
				out.add(cur.toString().trim());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		if (cur.toString().trim().length() > 0 || !out.isEmpty()) {
			out.add(cur.toString().trim());
		}
		return out;
	}

	private static Object[] convert(Class<?>[] types, List<String> args) {
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			String a = args.get(i);
			boolean quoted = a.length() >= 2 && a.startsWith("\"") && a.endsWith("\"");
			try {
				if (types[i] == String.class && quoted) {
					values[i] = a.substring(1, a.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
				} else if (quoted) {
					return null;
				} else if (types[i] == int.class) {
					values[i] = Integer.parseInt(a);
				} else if (types[i] == long.class) {
					values[i] = Long.parseLong(a);
				} else if (types[i] == float.class) {
					values[i] = Float.parseFloat(a);
				} else if (types[i] == double.class) {
					values[i] = Double.parseDouble(a);
				} else if (types[i] == boolean.class && (a.equals("true") || a.equals("false"))) {
					values[i] = Boolean.parseBoolean(a);
				} else {
					return null;
				}
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return values;
	}

	// ---- running the loopers, starting activities, handing results back ----

	private AppActivity game() {
		return (AppActivity) stack.get(0).activity;
	}

	private void settle() {
		for (int round = 0; round < 100 && !ended; round++) {
			boolean busy = false;
			Looper gl = game().getGLLooper();
			if (!shadowOf(gl).isIdle()) {
				shadowOf(gl).idle();
				busy = true;
			}
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			busy |= reportToasts();
			busy |= startActivities();
			busy |= finishActivities();
			if (!busy) {
				break;
			}
		}
		reportDialog();
	}

	private boolean reportToasts() {
		List<Toast> toasts = shadowOf(app).getShownToasts();
		boolean any = false;
		while (toastsShown < toasts.size()) {
			Toast toast = toasts.get(toastsShown++);
			String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
			if (text == null && toast.getView() != null) {
				text = texts(toast.getView());
			}
			System.out.println("toast " + quote(text));
			any = true;
		}
		return any;
	}

	private void reportDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog != dialogShown) {
			dialogShown = dialog;
			System.out.println("dialog " + describeDialog(dialog));
		}
	}

	private boolean startActivities() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			any = true;
			ShadowActivity.IntentForResult forResult = shadowOf(stack.get(0).activity).getNextStartedActivityForResult();
			Entry e = new Entry();
			e.caller = top();
			e.intent = intent;
			e.requestCode = forResult != null && forResult.intent.filterEquals(intent) ? forResult.requestCode : -1;
			String text = describe(intent);
			intents.add(text);
			System.out.println("started " + text + (e.requestCode >= 0 ? " for result " + e.requestCode : ""));
			Class<? extends Activity> cls = activityClass(intent);
			if (cls != null) {
				// The caller is only paused, not stopped, while the new activity covers it.
				// Android also stops an activity that is fully hidden. returnResult resumes the
				// caller from this paused state once it is back on top.
				e.caller.controller.pause();
				e.controller = Robolectric.buildActivity(cls, intent).setup();
				e.activity = e.controller.get();
				e.name = cls.getSimpleName();
				stack.add(e);
				createSurfaces(e.activity.getWindow().getDecorView());
			} else if (e.requestCode >= 0) {
				e.name = intent.getAction();
				stack.add(e);
			}
		}
		return any;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			return null;
		}
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
		} catch (ClassNotFoundException e) {
			System.out.println("! no activity " + intent.getComponent().getClassName());
			return null;
		}
	}

	/**
	 * The device shows each SurfaceView: its holder's callbacks hear of a surface, which the holder
	 * hands out (a renderer draws to it; Robolectric's own holder has none) with the view's frame.
	 */
	private void createSurfaces(View view) {
		if (view instanceof SurfaceView) {
			final Surface surface = new Surface(new SurfaceTexture(0));
			ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
				@Override
				public Surface getSurface() {
					return surface;
				}

				@Override
				public Rect getSurfaceFrame() {
					// The frame is the view's size with a floor of 1, so a view that has not been
					// laid out (0x0) is reported to the callbacks as 1x1. A real device reports
					// the surface's actual pixel size.
					return new Rect(0, 0, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
				}
			};
			holders.add(holder);
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBX_8888, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private boolean finishActivities() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity == null || !e.activity.isFinishing()) {
				continue;
			}
			any = true;
			stack.remove(i);
			ShadowActivity shadow = shadowOf(e.activity);
			e.controller.pause().stop().destroy();
			if (i == 0) {
				System.out.println("AppActivity finished");
				ended = true;
				return true;
			}
			returnResult(e, shadow.getResultCode(), shadow.getResultIntent());
		}
		if (ShadowProcess.wasKilled(Process.myPid())) {
			System.out.println("process killed");
			ended = true;
		}
		return any;
	}

	private void returnResult(Entry e, int resultCode, Intent data) {
		if (e.requestCode >= 0) {
			System.out.println("result " + e.name + " -> " + e.caller.name + ": code " + resultCode
					+ (data == null ? ", no data" : " " + extras(data.getExtras())));
			shadowOf(e.caller.activity).callOnActivityResult(e.requestCode, resultCode, data);
		}
		if (e.caller == top()) {
			e.caller.controller.resume();
		}
	}

	private Entry top() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).activity != null) {
				return stack.get(i);
			}
		}
		return null;
	}

	// ---- tap, back, show ----

	private void tap(String what) {
		View root = showingDialog() != null ? showingDialog().getWindow().getDecorView() : top().activity.getWindow().getDecorView();
		View view = find(root, what);
		if (view == null) {
			System.out.println("! no view " + what);
		} else {
			// A tap is a direct performClick, so the touch listeners, pressed state and focus
			// changes that a real finger would trigger never run.
			view.performClick();
		}
	}

	private View find(View view, String what) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (what.equals(idName(view)) || (view instanceof TextView && what.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void back() {
		Dialog dialog = showingDialog();
		Entry last = stack.get(stack.size() - 1);
		if (dialog != null) {
			// Back goes straight to onBackPressed of the dialog or the top activity. This skips
			// the key dispatch a real back key passes through, so onKeyDown and dispatchKeyEvent
			// handlers are not called.
			dialog.onBackPressed();
		} else if (last.activity == null) {
			stack.remove(last);
			System.out.println("back from " + last.name);
			returnResult(last, Activity.RESULT_CANCELED, null);
		} else {
			last.activity.onBackPressed();
		}
	}

	/** The dialog showing over the top activity, if any. */
	private Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		Context context = dialog.getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context == top().activity ? dialog : null;
	}

	private void show() {
		Entry last = stack.get(stack.size() - 1);
		System.out.println("activity " + last.name);
		if (last.activity != null) {
			views(last.activity.getWindow().getDecorView(), "  ");
		}
		if (showingDialog() != null) {
			System.out.println("dialog " + describeDialog(showingDialog()));
		}
		ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		System.out.println("clipboard " + (clip == null ? "empty" : quote(String.valueOf(clip.getItemAt(0).getText()))));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		System.out.println("music " + (audio.isStreamMute(AudioManager.STREAM_MUSIC) ? "muted" : "on"));
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
			if (insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
				System.out.println("gallery " + insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
			}
		}
		for (String intent : intents) {
			System.out.println("intent " + intent);
		}
	}

	private void views(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		String text = view instanceof TextView ? " " + quote(((TextView) view).getText().toString()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private String describeDialog(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			sb.append(quote(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))).append(' ')
					.append(quote(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())));
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
				if (((AlertDialog) dialog).getButton(which) != null && ((AlertDialog) dialog).getButton(which).getVisibility() == View.VISIBLE) {
					sb.append(" [").append(((AlertDialog) dialog).getButton(which).getText()).append(']');
				}
			}
		} else {
			sb.append(texts(dialog.getWindow().getDecorView()));
		}
		return sb.toString();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (!t.isEmpty()) {
					sb.append(sb.length() > 0 ? " " : "").append(t);
				}
			}
		}
		return sb.toString();
	}

	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder();
		if (intent.getComponent() != null) {
			String name = intent.getComponent().getClassName();
			sb.append(name.substring(name.lastIndexOf('.') + 1));
		} else {
			sb.append(intent.getAction());
		}
		if (intent.getData() != null) {
			sb.append(' ').append(intent.getData());
		}
		if (intent.getType() != null) {
			sb.append(' ').append(intent.getType());
		}
		if (intent.getExtras() != null) {
			sb.append(' ').append(extras(intent.getExtras()));
		}
		return sb.toString();
	}

	private static String extras(Bundle bundle) {
		if (bundle == null) {
			return "{}";
		}
		StringBuilder sb = new StringBuilder("{");
		for (String key : new TreeSet<>(bundle.keySet())) {
			sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	// ---- location and camera: the device's part ----

	private void location(double latitude, double longitude) {
		ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			java.io.PrintStream err = quietErr();
			manager.setProviderEnabled(provider, true);
			System.setErr(err);
			Location fix = new Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			manager.simulateLocation(fix);
		}
		System.out.println("location " + latitude + "," + longitude);
	}

	/** Hands the picture to the open camera as preview frames in NV21, scaled to the preview size. */
	private void camera(File file, int frames) throws Exception {
		Camera camera = ShadowOpenCamera.openCamera();
		if (camera == null) {
			System.out.println("! no open camera");
			return;
		}
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			System.out.println("! not an image: " + file);
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = nv21(image, size.width, size.height);
		System.out.println("camera " + frames + " frame(s) " + size.width + "x" + size.height);
		// A real camera streams changing frames, but here the same converted frame is handed over
		// each time, with settle run between frames. The loop stops early once the camera is
		// released or a different one is opened.
		for (int i = 0; i < frames && ShadowOpenCamera.openCamera() == camera; i++) {
			shadowOf(camera).invokePreviewCallback(nv21);
			settle();
		}
	}

	/** The picture, scaled to fit a white width x height frame, in NV21. */
	public static byte[] nv21(BufferedImage image, int width, int height) {
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = frame.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
		g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
		g.dispose();
		byte[] out = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = frame.getRGB(x, y);
				int r = (rgb >> 16) & 0xff, gr = (rgb >> 8) & 0xff, b = rgb & 0xff;
				out[y * width + x] = (byte) ((66 * r + 129 * gr + 25 * b + 128 >> 8) + 16);
				if ((y & 1) == 0 && (x & 1) == 0) {
					int uv = width * height + (y / 2) * width + x;
					out[uv] = (byte) ((112 * r - 94 * gr - 18 * b + 128 >> 8) + 128);
					out[uv + 1] = (byte) ((-38 * r - 74 * gr + 112 * b + 128 >> 8) + 128);
				}
			}
		}
		return out;
	}
}
