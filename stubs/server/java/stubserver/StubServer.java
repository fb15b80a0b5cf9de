// Stand-in for the organiser's servers (API, content packs, login, lead scanning, news), on
// 127.0.0.1 at the port of server_host in src/main/res/values/settings.xml. State lives in memory
// and in the files under stubs/server/data; every answer is computed from the request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** The project's folder (the server is started from it). */
    public static final Path ROOT = Paths.get("").toAbsolutePath();
    public static final Path DATA = ROOT.resolve("stubs/server/data");

    private static StubServer running;

    private final HttpServer server;
    public final Push push = new Push();
    public final Packs packs = new Packs();
    public final News news = new News();
    public final Leads leads = new Leads();
    public final Expos expos = new Expos();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/profile/subscribe/", push);
        // Each part of the organiser's API registers its paths here.
        server.createContext("/update/", packs);
        server.createContext("/location/", news);
        server.createContext("/geo/", new Geo());
        server.createContext("/auth/", leads);
        server.createContext("/tracked/", leads);
        server.createContext("/leadgenapi/", leads);
        server.createContext("/expos/rest/orgexpolist/", expos);
    }

    /** The server of this process, started on first use. */
    public static synchronized StubServer instance() throws IOException {
        if (running == null) {
            running = new StubServer(port());
            running.server.start();
        }
        return running;
    }

    /** The port of server_host in the app's settings resource. */
    public static int port() throws IOException {
        String xml = new String(Files.readAllBytes(ROOT.resolve("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_host\"[^>]*>\\s*https?://[^:/]+:(\\d+)/").matcher(xml);
        if (!m.find())
            throw new IOException("no port in server_host");
        return Integer.parseInt(m.group(1));
    }

    public static void main(String[] args) throws IOException {
        instance();
        System.out.println("stub server listening on http://127.0.0.1:" + port() + "/");
    }

    // Helpers the handlers share.

    /** The query's parameters, in order, each with all its values. */
    public static Map<String, List<String>> query(URI uri) {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        String raw = uri.getRawQuery();
        if (raw != null)
            parseForm(raw, params);
        return params;
    }

    /** The form fields of a POST body. */
    public static Map<String, List<String>> form(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String raw, Map<String, List<String>> params) {
        for (String part : raw.split("&")) {
            if (part.isEmpty())
                continue;
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
        }
    }

    public static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
