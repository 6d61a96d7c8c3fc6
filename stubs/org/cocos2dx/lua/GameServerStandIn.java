// Stand-in for the game's server and CDN (not to be had), on 127.0.0.1:
//  - <url>/app/face_ar_mon.php?personid=&plid= answers the mon kept for that person. A player (plid)
//    binds one face: the first lookup from a player with no face yet (the register screen's) gives
//    that person a new mon and keeps it; a person never bound gets "data": null.
//  - <cdnurl>/scanface/chr<N>.zip serves the pet folder chr<N> of the pets folder (plain
//    placeholder files shipped in stubs/pets), zipped on request.
// Start: java -cp target/classes org.cocos2dx.lua.GameServerStandIn [port] [petsDir]
package org.cocos2dx.lua;

import com.dorviria.scan.net.FacePlatformServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServerStandIn implements HttpHandler {
    private static final Pattern ZIP = Pattern.compile(".*/scanface/chr(\\d+)\\.zip");

    private final HttpServer server;
    private final File petsDir;
    private final Map<String, int[]> monOfPerson = new HashMap<>();
    private final Map<String, String> personOfPlayer = new HashMap<>();
    private int lastMonId;

    private GameServerStandIn(int port, File petsDir) throws IOException {
        this.petsDir = petsDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static GameServerStandIn start(int port, File petsDir) throws IOException {
        return new GameServerStandIn(port, petsDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher zip = ZIP.matcher(path);
        if (path.endsWith("/app/face_ar_mon.php")) {
            Map<String, String> query = FacePlatformServer.form(exchange.getRequestURI().getRawQuery());
            reply(exchange, 200, monLookup(query.get("personid"), query.get("plid")).getBytes(StandardCharsets.UTF_8));
        } else if (zip.matches() && new File(petsDir, "chr" + zip.group(1)).isDirectory()) {
            reply(exchange, 200, zipFolder(new File(petsDir, "chr" + zip.group(1))));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private synchronized String monLookup(String personId, String plid) {
        int[] mon = personId == null || personId.isEmpty() ? null : monOfPerson.get(personId);
        if (mon == null && personId != null && !personId.isEmpty() && plid != null && !personOfPlayer.containsKey(plid)) {
            List<Integer> models = petModels();
            if (!models.isEmpty()) {
                lastMonId++;
                mon = new int[]{lastMonId, models.get((lastMonId - 1) % models.size())};
                monOfPerson.put(personId, mon);
                personOfPlayer.put(plid, personId);
            }
        }
        if (mon == null) return "{\"code\":1,\"data\":null}";
        return "{\"code\":0,\"data\":{\"mon_id\":" + mon[0] + ",\"mon_model_id\":\"" + mon[1] + "\"}}";
    }

    private List<Integer> petModels() {
        List<Integer> models = new ArrayList<>();
        File[] dirs = petsDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && dir.getName().matches("chr\\d+")) {
                    models.add(Integer.parseInt(dir.getName().substring(3)));
                }
            }
        }
        java.util.Collections.sort(models);
        return models;
    }

    private static byte[] zipFolder(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            addToZip(zos, folder, folder.getName());
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) addToZip(zos, child, name + "/" + child.getName());
            }
        } else {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(Files.readAllBytes(file.toPath()));
            zos.closeEntry();
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        File pets = new File(args.length > 1 ? args[1] : "stubs/pets");
        GameServerStandIn server = start(port, pets);
        System.out.println("game server stand-in on http://127.0.0.1:" + server.getPort() + " (pets from " + pets + ")");
    }
}
