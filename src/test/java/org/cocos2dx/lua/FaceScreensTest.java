/*
 * Drives the face register and scan flows from start to finish. Local HTTP servers answer for the
 * face platform and the game, and a script fed to Session calls JavaProxy, shows pictures to the
 * camera, waits and taps buttons. The test then searches the printed transcript for Lua callbacks,
 * toasts and activity results. The platform's address reaches the code through a system property
 * that is set before each test and cleared after it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.dorviria.scan.net.FacePlatformServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lua.start.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The face screens driven from the start, as the README's example: the game calls JavaProxy, the
 * device camera is shown face pictures, the buttons are tapped, and Lua gets the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {
    private FacePlatformServer platform;
    private GameServerStandIn game;

    @Before
    public void servers() throws Exception {
        // Port 0 lets the system pick a free port, so url() and getPort() must be read after start
        // rather than assumed.
        platform = new FacePlatformServer(0);
        platform.start();
        System.setProperty("face.platform.url", platform.url());
        // The stubs/pets path is relative, so it resolves against the working directory of the
        // test run.
        game = GameServerStandIn.start(0, new File("stubs/pets"));
    }

    @After
    public void stopServers() {
        platform.stop();
        game.stop();
        // Clearing the property keeps this test's server address from reaching a later test in the
        // same JVM.
        System.clearProperty("face.platform.url");
    }

    /** Runs the start on the script (URL: the game server) and returns what it printed. */
    private String start(String script) throws Exception {
        // Session is fed the script through System.in and its output is captured from System.out;
        // both originals are restored in finally, even when run throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        String url = "\"http://127.0.0.1:" + game.getPort() + "\"";
        System.setIn(new ByteArrayInputStream(script.replace("URL", url).getBytes(StandardCharsets.UTF_8)));
        // UTF-8 on both the writer and the final toString keeps the non-ASCII toast text intact
        // for the comparisons.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new Session().run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    /** The picture shown to the camera long enough for a capture. */
    private static String look(String picture) {
        // Each camera line is followed by a 600 ms wait, and the pair is repeated three times, so
        // the same picture stays in view for about 1.8 s.
        String frames = "camera stubs/faces/" + picture + " 4\nwait 600\n";
        return frames + frames + frames;
    }

    private static String pose(String picture, String tap) {
        // The tap comes only after the picture has been in view, so the capture sees frames of
        // that pose.
        return look(picture) + "tap " + tap + "\n";
    }

    /** A number of a result as Lua gets it (its JSON is escaped in the printed line). */
    private static float number(String result, String key) {
        // The quotes in the printed JSON are escaped, so the pattern matches backslash, quote,
        // key, backslash, quote, colon; from \"x\":12.5 it takes 12.5. Only the first match
        // counts, and a missing key fails with the whole result as the message.
        Matcher m = Pattern.compile("\\\\\"" + key + "\\\\\":([-0-9.]+)").matcher(result);
        assertTrue(result, m.find());
        return Float.parseFloat(m.group(1));
    }

    /**
     * Registration with the arguments 7, 21 and 22 captures four poses (front, left, right and
     * up), each followed by a tap on the take-photo button, then waits 6 s for the answers.
     */
    private static final String REGISTER = "JavaProxy.startARRegister(URL, URL, URL, 7, 21, 22)\n"
            + pose("face.png", "register_take_photo") + pose("face-left.png", "register_take_photo")
            + pose("face-right.png", "register_take_photo") + pose("face-up.png", "register_take_photo")
            + "wait 6000\n";

    @Test
    public void registerThenScanTheSameFaceShowsThePetAndTakesAPhoto() throws Exception {
        // The first CDN address answers nothing, so the pet comes from the second one. The photo is
        // taken from the next frames drawn after the tap.
        String out = start(REGISTER
                + "JavaProxy.startARScan(URL, \"http://127.0.0.1:1\", URL, \"-1\", 7, 31, 32)\n"
                + look("face.png") + "wait 2000\n" + pose("face.png", "scan_take_photo") + look("face.png"));
        // Callback 21 receives monId 1 and personId person1 as escaped JSON, so the registered
        // face is linked to a mon.
        assertTrue(out, out.contains("lua 21 <- \"{\\\"monId\\\":\\\"1\\\",\\\"personId\\\":\\\"person1\\\"}\""));
        assertTrue(out, out.contains("toast \"开始传送数码宝贝...\""));
        assertTrue(out, out.contains("lua 31 <- \"{\\\"photoPath\\\":"));
        // Only the text from the photo callback onward is searched, so keys printed by earlier
        // callbacks cannot satisfy the checks below.
        String photo = out.substring(out.indexOf("lua 31 <- "));
        assertTrue(out, photo.contains("scanfacephoto.jpg") && photo.contains("\\\"scanmonid\\\":\\\"1\\\""));
        // The pet's box is the face's place: the face picture is centred in the photo.
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the JPEG's dimensions into outWidth and outHeight, without
        // decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "scanfacephoto.jpg").getPath(), size);
        float x = number(photo, "x"), y = number(photo, "y"), width = number(photo, "width"), height = number(photo, "height");
        assertTrue(photo, width > 0 && height > 0 && width < size.outWidth && height < size.outHeight);
        // The box centre must lie within a tenth of the photo's size of the photo centre; for a
        // 640-pixel-wide photo, x + width / 2 must fall in 256..384.
        assertEquals(photo, size.outWidth / 2f, x + width / 2, size.outWidth / 10f);
        assertEquals(photo, size.outHeight / 2f, y + height / 2, size.outHeight / 10f);
    }

    @Test
    public void aFaceNeverRegisteredGetsNoMon() throws Exception {
        // Player 8 has already bound another face.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + game.getPort()
                + "/app/face_ar_mon.php?personid=someone&plid=8").openConnection();
        // The lookup for personid someone and plid 8 must answer 200 before the scan starts.
        assertEquals(200, c.getResponseCode());
        String out = start("JavaProxy.startARScan(URL, URL, URL, \"-1\", 8, 41, 42)\n"
                + look("stranger.png") + pose("stranger.png", "scan_close"));
        assertTrue(out, out.contains("toast \"查询数码宝贝信息错误\""));
        // When no mon is found, callback 41 gets an empty string.
        assertTrue(out, out.contains("lua 41 <- \"\""));
    }

    @Test
    public void switchCameraThenClose() throws Exception {
        // The scan opens the back camera (0); the switch opens the front one (1).
        String out = start("JavaProxy.startARScan(URL, URL, URL, \"-1\", 7, 51, 52)\n"
                + "wait 4000\ntap scan_turn\nwait 1000\ntap scan_close\n");
        // The 4 s wait lets the screen open its first camera before scan_turn is tapped.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Closing the screen hands an empty string to callback 51, the same answer as a scan that
        // finds no mon.
        assertTrue(out, out.contains("lua 51 <- \"\""));
    }

    @Test
    public void startARAndStopAROpenAndCloseTheScreen() throws Exception {
        String out = start("JavaProxy.startAR(61)\nJavaProxy.stopAR(62)\n");
        // startAR opens ScanFaceActivity for request code 10, with the callback in the ifcn extra
        // and scanType 1. stopAR then ends it with code 0 and no data, and both callbacks get an
        // empty string.
        assertTrue(out, out.contains("started ScanFaceActivity {ifcn=61, scanType=1} for result 10"));
        assertTrue(out, out.contains("result ScanFaceActivity -> AppActivity: code 0, no data"));
        assertTrue(out, out.contains("lua 61 <- \"\"") && out.contains("lua 62 <- \"\""));
    }
}
