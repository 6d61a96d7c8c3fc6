/*
 * Stand-in for the face platform (the server the code names as
 * https://api.service.example/ext/face/faceplatform/), which cannot be had here. A small HTTP server
 * on 127.0.0.1 serving /uploadImg, /register, /search, /receivePet and /registerSuc with the
 * request and answer shapes the client uses. It decodes the Batch the client sends with the
 * project's app.measurement classes, keeps registered people with their face features in memory,
 * and answers a search with the people whose stored features are similar by cosine.
 * Started after "mvn -q compile" with: mvn -q exec:java -Dexec.mainClass=com.dorviria.scan.net.FacePlatformServer
 * (optional -Dexec.args=PORT, default 8090); the app is pointed at it by the system property
 * face.platform.url=http://127.0.0.1:PORT/ext/face/faceplatform/ (see HttpClient).
 */
package com.dorviria.scan.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.measurement.Batch;
import app.measurement.Measurements;
import app.measurement.Reading;

public class FacePlatformServer {

    /** The path every endpoint sits under, as in the client's URLs. */
    public static final String PATH = "/ext/face/faceplatform/";
    /** A stored face more similar than this counts as the same person (the app's own threshold). */
    static final float SAME_PERSON = 0.45f;

    private final HttpServer server;
    private int nextGuid;
    private int nextPerson;
    /** personId to the face features registered for that person. */
    private final Map<String, List<byte[]>> people = new LinkedHashMap<>();
    /** personId to the number of pets received. */
    private final Map<String, Integer> pets = new HashMap<>();

    public FacePlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        FacePlatformServer server = new FacePlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start();
        System.out.println("face platform stand-in on " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the face.platform.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Object answer;
        try {
            synchronized (this) {
                switch (name) {
                    case "uploadImg":
                        answer = uploadImg(body, contentType);
                        break;
                    case "register":
                        answer = register(form(body));
                        break;
                    case "search":
                        answer = search(form(body));
                        break;
                    case "receivePet":
                        answer = receivePet(form(body));
                        break;
                    case "registerSuc":
                        answer = registerSuc(form(body));
                        break;
                    default:
                        answer = null;
                }
            }
        } catch (Exception e) {
            reply(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            return;
        }
        if (answer == null) {
            reply(exchange, 404, "{}");
        } else {
            reply(exchange, 200, "{\"data\":" + answer + "}");
        }
    }

    /** One guid per file part of the multipart form, in the order of the parts. */
    private Object uploadImg(byte[] body, String contentType) {
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        if (boundary == null || boundary.equals(contentType)) {
            throw new IllegalArgumentException("not multipart");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<String> guids = new ArrayList<>();
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("filename=")) {
                guids.add("{\"guid\":" + quote("img" + (++nextGuid)) + "}");
            }
        }
        return "[" + String.join(",", guids) + "]";
    }

    /** A new person holding the features of every image of the request. */
    private Object register(Map<String, String> form) throws IOException {
        List<byte[]> features = new ArrayList<>();
        for (Reading reading : batch(form).getReadingsList()) {
            for (Measurements sample : reading.getSamplesList()) {
                if (!sample.getPayload().isEmpty()) {
                    features.add(sample.getPayload().toByteArray());
                }
            }
        }
        if (features.isEmpty()) {
            return "{\"data\":\"\"}";
        }
        String personId = "person" + (++nextPerson);
        people.put(personId, features);
        return "{\"data\":" + quote(personId) + "}";
    }

    /** For each image's first face: the registered people whose features are similar, best first. */
    private Object search(Map<String, String> form) throws IOException {
        List<String> res = new ArrayList<>();
        for (Reading reading : batch(form).getReadingsList()) {
            if (reading.getSamplesCount() == 0) {
                continue;
            }
            Measurements face = reading.getSamples(0);
            String item = "{\"trackId\":" + face.getPriority() + ",\"uniqueTrackId\":" + quote(face.getName());
            byte[] features = face.getPayload().toByteArray();
            List<Object[]> found = new ArrayList<>();
            for (Map.Entry<String, List<byte[]>> person : people.entrySet()) {
                float best = 0;
                for (byte[] stored : person.getValue()) {
                    best = Math.max(best, cosine(stored, features));
                }
                if (best > SAME_PERSON) {
                    found.add(new Object[]{best, "{\"personId\":" + quote(person.getKey()) + ",\"score\":" + best
                            + ",\"features\":" + quote(Base64.getEncoder().encodeToString(person.getValue().get(0))) + "}"});
                }
            }
            if (!found.isEmpty()) {
                found.sort((a, b) -> Float.compare((Float) b[0], (Float) a[0]));
                List<String> list = new ArrayList<>();
                for (Object[] f : found) {
                    list.add((String) f[1]);
                }
                item += ",\"people\":[" + String.join(",", list) + "]";
            }
            res.add(item + "}");
        }
        return "{\"res\":[" + String.join(",", res) + "]}";
    }

    /** The number of pets the person has received so far; unknown people get none (404). */
    private Object receivePet(Map<String, String> form) {
        String personId = form.get("person_id");
        if (!people.containsKey(personId)) {
            return null;
        }
        int count = pets.containsKey(personId) ? pets.get(personId) + 1 : 1;
        pets.put(personId, count);
        return count;
    }

    /** True for a registered person, false for an unknown one. */
    private Object registerSuc(Map<String, String> form) {
        String personId = form.get("person_id");
        return people.containsKey(personId);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The CV stand-in's measure: the blobs read as unsigned bytes, mean removed, then cosine
     * similarity; 0 when sizes differ or a blob is flat.
     */
    static float cosine(byte[] a, byte[] b) {
        if (a == null || b == null || a.length != b.length || a.length == 0) {
            return 0;
        }
        double ma = 0, mb = 0;
        for (int i = 0; i < a.length; i++) {
            ma += a[i] & 0xff;
            mb += b[i] & 0xff;
        }
        ma /= a.length;
        mb /= b.length;
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            double x = (a[i] & 0xff) - ma, y = (b[i] & 0xff) - mb;
            dot += x * y;
            na += x * x;
            nb += y * y;
        }
        return na == 0 || nb == 0 ? 0 : (float) (dot / Math.sqrt(na * nb));
    }

    /** face_req: the Batch as MIME Base64 (line breaks included). */
    private static Batch batch(Map<String, String> form) throws IOException {
        String req = form.get("face_req");
        if (req == null) {
            throw new IllegalArgumentException("no face_req");
        }
        return Batch.fromBytes(Base64.getMimeDecoder().decode(req));
    }

    private static Map<String, String> form(byte[] body) {
        return form(new String(body, StandardCharsets.UTF_8));
    }

    /** The fields of a URL-encoded form or query string; none for null. */
    public static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
