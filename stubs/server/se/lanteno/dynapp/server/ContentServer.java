// Stand-in for the content server: data sync, document stores, data objects, statistics, crash reports, push registrations, upgrades.
package se.lanteno.dynapp.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The content server on 127.0.0.1. Paths after the base url:
 * <ul>
 * <li>{@code data/}: the manifest of the data folder, with an ETag (304 on If-None-Match);
 * {@code data/<name>}: a data item with its ETag and X-Content-Signature (SHA1withRSA by the test key);</li>
 * <li>{@code stores/<name>}: the document store updates after Last-Event-ID, one UPDATE for each
 * {@code home/stores/<name>/<identifier>.json} in name order, then LAST;</li>
 * <li>{@code upgrade}: the newest {@code home/upgrade/<version>.apk} as {"version","url","force"}
 * (force when {@code home/upgrade/force} exists), 204 without one; {@code upgrade/<file>}: the file;</li>
 * <li>any other path is a data object (dataobjects/…, app/push-registrations/…, statistics, report/… crash reports): PUT keeps the
 * body, POST keeps it as the next numbered child, GET gives what was kept, else the file
 * {@code home/objects/<path>}, else {"items":[the JSON children]}. A path under a prefix in
 * {@code home/realms.properties} needs Basic authorization with its credentials (like corp\ada:secret), else 401.</li>
 * </ul>
 * Every request is kept in {@link #received}.
 */
public class ContentServer {

    /**
     * A request as it arrived; the path is decoded and has no leading slash or query.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] body;

        Request(HttpExchange exchange, String path) throws IOException {
            method = exchange.getRequestMethod();
            this.path = path;
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
        }

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    /** Data items sent with the signature of these other bytes instead of their own (tampered files). */
    public final Map<String, byte[]> signedAs = new ConcurrentHashMap<String, byte[]>();

    private final Map<String, Request> objects = new ConcurrentHashMap<String, Request>();
    private final Properties realms = new Properties();
    private final File data;
    private final File home;
    private final PrivateKey key;
    private final int port;
    private HttpServer server;

    /**
     * Port 18080, the bundled data items and stubs/server/home (paths from the project folder).
     */
    public ContentServer() throws Exception {
        this(18080, new File("src/main/assets/dynapp/data"), new File("stubs/server/home"));
    }

    /**
     * @param data the folder of data items
     * @param home holds content-signer-key.pem (PKCS#8), realms.properties (optional), stores/,
     *             objects/ and upgrade/
     */
    public ContentServer(int port, File data, File home) throws Exception {
        this.port = port;
        this.data = data;
        this.home = home;
        String pem = new String(Files.readAllBytes(new File(home, "content-signer-key.pem").toPath()), StandardCharsets.US_ASCII);
        key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        File realmsFile = new File(home, "realms.properties");
        if (realmsFile.exists()) {
            try (InputStream in = new FileInputStream(realmsFile)) {
                realms.load(in);
            }
        }
    }

    /**
     * Signs the bundled data items: writes dynapp/signatures.json and dynapp/manifest.json beside them.
     */
    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer();
        List<String> signatures = new ArrayList<String>();
        for (File file : files(server.data)) {
            signatures.add("\"" + file.getName() + "\":\"" + server.sign(Files.readAllBytes(file.toPath())) + "\"");
        }
        Files.write(new File(server.data.getParentFile(), "signatures.json").toPath(), ("{" + String.join(",\n", signatures) + "}\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(server.data.getParentFile(), "manifest.json").toPath(), (manifest(server.data) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public ContentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @return the base64 SHA1withRSA signature of the bytes, as X-Content-Signature and
     *         dynapp/signatures.json carry it
     */
    public String sign(byte[] bytes) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(bytes);
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8"));
            received.add(request);
            String path = request.path;
            if (path.startsWith("data/")) {
                data(exchange, path.substring("data/".length()));
            } else if (path.startsWith("stores/")) {
                store(exchange, path.substring("stores/".length()));
            } else if (path.startsWith("upgrade")) {
                upgrade(exchange, path);
            } else {
                object(exchange, request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void data(HttpExchange exchange, String name) throws Exception {
        if (name.isEmpty()) {
            byte[] manifest = manifest(data).getBytes(StandardCharsets.UTF_8);
            String etag = "\"" + etag(manifest) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                send(exchange, 200, "application/json", manifest);
            }
            return;
        }
        File file = new File(data, name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("ETag", "\"" + etag(bytes) + "\"");
        exchange.getResponseHeaders().set("X-Content-Signature", sign(signedAs.getOrDefault(name, bytes)));
        send(exchange, 200, type(name), bytes);
    }

    /**
     * @return {"<name>":{"etag":…,"size":…},…} for the files of the folder, in name order
     */
    private static String manifest(File folder) throws Exception {
        List<String> entries = new ArrayList<String>();
        for (File file : files(folder)) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            entries.add("\"" + file.getName() + "\":{\"etag\":\"" + etag(bytes) + "\",\"size\":" + bytes.length + "}");
        }
        return "{" + String.join(",\n", entries) + "}";
    }

    private void store(HttpExchange exchange, String name) throws Exception {
        List<File> documents = files(new File(home, "stores/" + name));
        String last = exchange.getRequestHeaders().getFirst("Last-Event-ID");
        List<String> operations = new ArrayList<String>();
        for (File document : documents.subList(last == null ? 0 : Math.min(Integer.parseInt(last), documents.size()), documents.size())) {
            operations.add("{\"operation\":\"UPDATE\",\"parameters\":{\"identifier\":\"" + document.getName().replaceFirst("\\.json$", "")
                    + "\",\"object\":" + new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8).trim() + "}}");
        }
        operations.add("{\"operation\":\"LAST\",\"parameters\":{\"last\":\"" + documents.size() + "\"}}");
        send(exchange, 200, "application/json", ("{\"operations\":[" + String.join(",", operations) + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private void upgrade(HttpExchange exchange, String path) throws Exception {
        File folder = new File(home, "upgrade");
        if (path.startsWith("upgrade/")) {
            file(exchange, new File(folder, path.substring("upgrade/".length())));
            return;
        }
        List<File> apks = files(folder);
        apks.removeIf(file -> !file.getName().endsWith(".apk"));
        if (apks.isEmpty()) {
            send(exchange, 204, "text/plain", new byte[0]);
            return;
        }
        String name = apks.get(apks.size() - 1).getName();
        String announcement = "{\"version\":\"" + name.substring(0, name.length() - ".apk".length()) + "\",\"url\":\"http://"
                + exchange.getRequestHeaders().getFirst("Host") + "/upgrade/" + name + "\",\"force\":" + new File(folder, "force").exists() + "}";
        send(exchange, 200, "application/json", announcement.getBytes(StandardCharsets.UTF_8));
    }

    private void object(HttpExchange exchange, Request request) throws Exception {
        String path = request.path;
        for (String prefix : realms.stringPropertyNames()) {
            String authorization = "Basic " + Base64.getEncoder().encodeToString(realms.getProperty(prefix).getBytes(StandardCharsets.UTF_8));
            if (path.startsWith(prefix) && !authorization.equals(request.headers.getFirst("Authorization"))) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
        }
        if ("PUT".equals(request.method)) {
            objects.put(path, request);
            send(exchange, 200, type(request), request.body);
        } else if ("POST".equals(request.method)) {
            int next = 1;
            for (String name : children(path).keySet()) {
                if (name.matches("\\d+")) {
                    next = Math.max(next, Integer.parseInt(name) + 1);
                }
            }
            objects.put(path + "/" + next, request);
            exchange.getResponseHeaders().set("Location", "/" + path + "/" + next);
            send(exchange, 201, type(request), request.body);
        } else if (objects.containsKey(path)) {
            send(exchange, 200, type(objects.get(path)), objects.get(path).body);
        } else if (new File(home, "objects/" + path).isFile()) {
            file(exchange, new File(home, "objects/" + path));
        } else {
            Map<String, byte[]> children = children(path);
            if (children.isEmpty() && !new File(home, "objects/" + path).isDirectory()) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            List<String> items = new ArrayList<String>();
            for (byte[] child : children.values()) {
                String json = new String(child, StandardCharsets.UTF_8).trim();
                if (json.startsWith("{")) {
                    items.add(json);
                }
            }
            send(exchange, 200, "application/json", ("{\"items\":[" + String.join(",", items) + "]}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The objects directly below the path, kept ones over files, by name.
     */
    private Map<String, byte[]> children(String path) throws IOException {
        Map<String, byte[]> children = new TreeMap<String, byte[]>();
        for (File file : files(new File(home, "objects/" + path))) {
            children.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        for (Map.Entry<String, Request> object : objects.entrySet()) {
            String name = object.getKey().startsWith(path + "/") ? object.getKey().substring(path.length() + 1) : "/";
            if (name.indexOf('/') < 0) {
                children.put(name, object.getValue().body);
            }
        }
        return children;
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static List<File> files(File folder) {
        File[] files = folder.listFiles(File::isFile);
        List<File> list = new ArrayList<File>(files != null ? Arrays.asList(files) : Collections.<File>emptyList());
        Collections.sort(list);
        return list;
    }

    private static String etag(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes), 0, 8);
    }

    private static String type(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : name.contains(".") ? "application/octet-stream" : "application/json";
    }

    private static String type(Request request) {
        String type = request.headers.getFirst("Content-Type");
        return type != null ? type : "application/json";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
