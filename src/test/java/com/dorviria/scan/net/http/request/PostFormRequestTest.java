/*
 * Checks PostFormRequest against an in-process JDK HttpServer on 127.0.0.1. A plain form must be
 * sent url-encoded. Files must go out as a multipart body with parts in list order. A non-success
 * status must reach onError. The handler stores the last body and Content-Type in fields that the
 * tests read after Result.await returns. Result is public and static, so FacePlatformTest reuses
 * it to wait for answers.
 */
package com.dorviria.scan.net.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorviria.scan.net.http.callback.AbstractCallback;
import com.dorviria.scan.net.http.params.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostFormRequestTest {

    private HttpServer server;
    private String received;
    private String receivedType;

    /** Echoes nothing: answers 200 with "ok" on /ok and 500 elsewhere, and keeps what it got. */
    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is read before answering. received and receivedType are written on
            // the server's thread and read by the test after the callback.
            in.transferTo(out);
            received = out.toString(StandardCharsets.UTF_8.name());
            receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            // Only the path /ok gets 200; every other path gets 500. Both carry the same 2-byte
            // body "ok" with its length declared up front.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            // Closing the response body ends the exchange.
            os.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) does not wait for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        // Builds the URL from the port actually bound.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Collects what the request hands to its callback (on the main looper). */
    public static class Result extends AbstractCallback<String> {
        public String answer;
        public Exception error;
        /**
         * done is set by both onSucess and onError, so await stops on either outcome. progress
         * keeps only the last value reported.
         */
        boolean done;
        float progress;

        @Override
        public String onParseResponse(Response response) {
            // A body that fails to read becomes a null answer instead of an exception.
            try {
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onSucess(String response) {
            answer = response;
            done = true;
        }

        @Override
        public void onError(Call call, Exception e) {
            error = e;
            done = true;
        }

        @Override
        public void onProgress(long total, float progress) {
            this.progress = progress;
        }

        public void await() throws InterruptedException {
            // Waits up to 1500 rounds of 10 ms (about 15 s), pumping the main looper each round
            // because the callbacks arrive there. A final idle runs anything posted after the last
            // check, and the assertion fails if neither callback came.
            for (int i = 0; i < 1500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no callback", done);
        }
    }

    @Test
    public void postsFormAndHandsTheAnswerToTheCallback() throws Exception {
        Map<String, String> form = new HashMap<>();
        // The value contains +, /, = and newlines, all of which form encoding must escape.
        form.put("face_req", "AAEC+/==\nAQID\n");
        Result result = new Result();
        new PostFormRequest(new RequestParams.Builder().id(7).params(form).url(url("/ok")).build()).build().execute(result);
        result.await();

        assertEquals("ok", result.answer);
        assertNull(result.error);
        assertEquals("application/x-www-form-urlencoded", receivedType);
        // + becomes %2B, / becomes %2F, = becomes %3D and a newline becomes %0A.
        assertEquals("face_req=AAEC%2B%2F%3D%3D%0AAQID%0A", received);
        // Progress must reach exactly 1 once the body is sent.
        assertEquals(1f, result.progress, 0f);
    }

    @Test
    public void postsFilesAsMultipart() throws Exception {
        File dir = Files.createTempDirectory("post").toFile();
        File a = new File(dir, "image_0");
        Files.write(a.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        File b = new File(dir, "image_1");
        Files.write(b.toPath(), "second".getBytes(StandardCharsets.UTF_8));
        RequestParams params = new RequestParams.Builder().postFiles(Arrays.asList(
                new RequestParams.PostFile("files[]", a.getName(), a),
                new RequestParams.PostFile("files[]", b.getName(), b))).url(url("/ok")).build();
        Result result = new Result();
        new PostFormRequest(params).build().execute(result);
        result.await();

        assertEquals("ok", result.answer);
        // The boundary differs per request, so only the prefix is checked.
        assertTrue(receivedType, receivedType.startsWith("multipart/form-data; boundary="));
        int first = received.indexOf("name=\"files[]\"; filename=\"image_0\"");
        int second = received.indexOf("name=\"files[]\"; filename=\"image_1\"");
        // Both parts share the field name files[], and image_0 must come before image_1, following
        // the list order.
        assertTrue(received, first >= 0 && second > first);
        assertTrue(received.contains("first") && received.contains("second"));
    }

    @Test
    public void nonSuccessAnswerGoesToOnError() throws Exception {
        Result result = new Result();
        // Even an empty form is posted. /fail is answered with 500.
        new PostFormRequest(new RequestParams.Builder().params(new HashMap<String, String>()).url(url("/fail")).build())
                .build().execute(result);
        result.await();

        assertNull(result.answer);
        // String.valueOf keeps the failure message readable when error is null. The error's
        // message must contain the status code 500, and answer stays null.
        assertTrue(String.valueOf(result.error), result.error.getMessage().contains("500"));
    }
}
