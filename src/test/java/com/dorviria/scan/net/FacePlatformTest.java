/*
 * Runs the upload, register and search calls against a local FacePlatformServer. Its URL is set in
 * the system property named by HttpClient.FACE_PLATFORM_SETTING for each test and cleared
 * afterwards. post sends a form or files through PostFormRequest, waits on
 * PostFormRequestTest.Result, and returns the raw answer for JsonUtils to parse. The flow uploads
 * two files to get guids and registers two images with feature set A under those guids. It then
 * searches with A on a new track and with the unregistered set B.
 */
package com.dorviria.scan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.net.bean.Face;
import com.dorviria.scan.net.http.HttpClient;
import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.PostFormRequest;
import com.dorviria.scan.net.http.request.PostFormRequestTest.Result;
import com.dorviria.scan.utils.JsonUtils;
import com.dorviria.scan.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The register and search requests against the face platform stand-in, through the face.platform.url setting. */
@RunWith(RobolectricTestRunner.class)
public class FacePlatformTest {

    private FacePlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, which url() then reports.
        server = new FacePlatformServer(0);
        server.start();
        // The setting is pointed at this server before any request is built.
        System.setProperty(HttpClient.FACE_PLATFORM_SETTING, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClient.FACE_PLATFORM_SETTING);
        server.stop();
    }

    /**
     * Either form or files may be null. A non-null error fails the test here, before any parsing.
     */
    private static String post(String name, Map<String, String> form, List<RequestParams.PostFile> files) throws Exception {
        Result result = new Result();
        new PostFormRequest(new RequestParams.Builder().params(form).postFiles(files)
                .url(HttpClient.FACE_PLATFORM + name).build()).build().execute(result);
        result.await();
        assertNull(result.error);
        return result.answer;
    }

    /**
     * Each image holds one face. uniqueTrackId is "track" plus the trackId, so a search answer can
     * be checked to echo both.
     */
    private static MNImage image(byte[] features, int trackId) {
        MNImage image = new MNImage();
        MNFace face = new MNFace();
        face.features = features;
        face.trackId = trackId;
        face.uniqueTrackId = "track" + trackId;
        image.faces = new ArrayList<>(Arrays.asList(face));
        return image;
    }

    private static List<Face> search(MNImage image) throws Exception {
        Map<String, String> form = new HashMap<>();
        // The search body is generatePostPB over a single image, Base64-encoded, with the same
        // business_type used at registration.
        form.put("face_req", Utils.byte2Base64(MNImage.generatePostPB(Arrays.asList(image), null, null).toByteArray()));
        form.put("business_type", "t1");
        return JsonUtils.parseFaces(post("search", form, null));
    }

    @Test
    public void registeredPersonIsFoundAndAnUnknownFaceIsNot() throws Exception {
        File dir = Files.createTempDirectory("upload").toFile();
        List<RequestParams.PostFile> files = new ArrayList<>();
        // Each file's content is just its name. The upload must return one guid per file, in this
        // case two.
        for (String name : new String[]{"image_0", "image_1"}) {
            File f = new File(dir, name);
            Files.write(f.toPath(), name.getBytes());
            files.add(new RequestParams.PostFile("files[]", name, f));
        }
        List<String> guids = JsonUtils.parseGuid(post("uploadImg", null, files));
        assertEquals(2, guids.size());

        byte[] known = FEATURES_A;
        HashMap<Integer, MNImage> images = new HashMap<>();
        images.put(0, image(known, 1));
        images.put(1, image(known, 1));
        // The registered images take the upload guids as their ids.
        images.get(0).imgId = guids.get(0);
        images.get(1).imgId = guids.get(1);
        Map<String, String> form = new HashMap<>();
        form.put("face_req", Utils.byte2Base64(MNImage.generateCommonPB(images).toByteArray()));
        form.put("business_type", "t1");
        // Registration encodes the step map with generateCommonPB, while search uses
        // generatePostPB.
        String personId = JsonUtils.parsePersonId(post("register", form, null));

        List<Face> found = search(image(known, 5));
        // The answer for track 5 echoes 5 and "track5" and names the person id returned by
        // register.
        assertEquals(5, found.get(0).getTrackId());
        assertEquals("track5", found.get(0).getUniqueTrackId());
        assertEquals(personId, found.get(0).getPeoples().get(0).getPersonId());

        List<Face> unknown = search(image(FEATURES_B, 6));
        assertEquals(6, unknown.get(0).getTrackId());
        // Features B match no one: the face comes back with a null peoples list, not an empty one.
        assertNull(unknown.get(0).getPeoples());
    }

    /**
     * Two fixed 8-byte feature sets; only A is ever registered.
     */
    private static final byte[] FEATURES_A = {10, 20, 30, 40, (byte) 200, (byte) 220, 15, 5};
    private static final byte[] FEATURES_B = {(byte) 200, (byte) 210, 5, 10, 20, 30, (byte) 250, (byte) 190};
}
