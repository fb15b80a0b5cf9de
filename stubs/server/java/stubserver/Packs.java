// Part of the stub server: content packs, under server_update = /update/{uid}/{contentId}:
// {ts}/check and alldatacheck?.. say what is newer than the app's copy, the bare path sends the
// pack zip and getdata?density=..&data=<part> one customs part. Packs are built from
// stubs/server/data (schema.sql, {uid}/content-{lang}.sql, {uid}/html-{lang}/) into a temp folder;
// their images are generated solid-colour placeholders.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Packs implements HttpHandler {
    /** content_identifier and db_name of the app's settings.xml; the app sends "android-{lang}". */
    static final String CONTENT_ID = "android-";
    static final String DB_NAME = "content.sqlite";
    /** The customs parts, each with the extension it is sent under. */
    static final Map<String, String> PARTS = new LinkedHashMap<String, String>();
    static {
        PARTS.put("splash", "png");
        PARTS.put("bg_main", "png");
        PARTS.put("bg_other", "png");
        PARTS.put("settings", "json");
        PARTS.put("res", "zip");
    }
    /** The hub's icons, files of the res part. */
    static final String[] HUB_ICONS = {"icon_program", "icon_catalog", "icon_map", "icon_news", "icon_cabinet", "icon_info", "icon_search"};
    static final Map<String, Float> DENSITIES = Map.of("ldpi", 0.75f, "mdpi", 1f, "hdpi", 1.5f, "xhdpi", 2f, "xxhdpi", 3f);
    static final Color[] PALETTE = {new Color(0xE53935), new Color(0x8E24AA), new Color(0x1E88E5), new Color(0x43A047),
            new Color(0xFB8C00), new Color(0x00897B), new Color(0x6D4C41)};

    private final long started = System.currentTimeMillis();
    /** When a pack ("uid") or a customs part ("uid/part") last changed, in ms; untouched ones date from the start. */
    private final Map<String, Long> times = new ConcurrentHashMap<String, Long>();
    /** Customs parts already made, by "uid/part/density". */
    private final Map<String, byte[]> parts = new ConcurrentHashMap<String, byte[]>();
    /** Built packs: {cache}/{uid}/{lang}/data/... */
    private Path cache;

    /** Publishes a newer pack of the expo: the app's next check sees app_data newer and downloads it. */
    public void touch(String uid) {
        bump(uid);
    }

    /** Publishes a newer customs part (splash, bg_main, bg_other, settings or res) of the expo. */
    public void touch(String uid, String part) {
        bump(uid + "/" + part);
    }

    private synchronized void bump(String key) {
        times.put(key, Math.max(time(key), System.currentTimeMillis()) + 1);
    }

    /** The pack's or part's timestamp in ms, the unit of the app's file times and of bin/TIMER. */
    private long time(String key) {
        Long t = times.get(key);
        return t == null ? started : t;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/update/".length()).split("/");
        Map<String, List<String>> q = StubServer.query(ex.getRequestURI());
        String uid = path[0];
        try {
            String lang = path.length < 2 || !path[1].startsWith(CONTENT_ID) ? "" : path[1].substring(CONTENT_ID.length());
            if (lang.isEmpty() || !Files.isRegularFile(content(uid, lang)))
                StubServer.sendJson(ex, 404, "{\"error\":\"no such pack\"}");
            else if (path.length == 2)
                sendPack(ex, uid, lang);
            else if (path.length == 4 && path[3].equals("check"))
                StubServer.sendJson(ex, 200, "{\"update\":\"" + (time(uid) > Long.parseLong(path[2])) + "\"}");
            else if (path.length == 3 && path[2].equals("alldatacheck"))
                StubServer.sendJson(ex, 200, allDataCheck(uid, q));
            else if (path.length == 3 && path[2].equals("getdata") && PARTS.containsKey(StubServer.first(q, "data"))) {
                String part = StubServer.first(q, "data");
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + part + "." + PARTS.get(part) + "\"");
                StubServer.send(ex, 200, "application/zip", part(uid, part, StubServer.first(q, "density")));
            } else
                StubServer.sendJson(ex, 404, "{\"error\":\"no such request\"}");
        } catch (NumberFormatException e) {
            StubServer.sendJson(ex, 400, "{\"error\":\"bad timestamp\"}");
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * For each timestamp sent: "app_data": whether the pack is newer; each part: {"l": its length}
     * when the server's part is newer, else {"l": 0}. Other parameters (density) get no key.
     */
    private String allDataCheck(String uid, Map<String, List<String>> q) throws IOException {
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            String key = e.getKey();
            if (key.equals("app_data"))
                items.add("\"app_data\":" + (time(uid) > Long.parseLong(e.getValue().get(0))));
            else if (PARTS.containsKey(key)) {
                boolean newer = time(uid + "/" + key) > Long.parseLong(e.getValue().get(0));
                items.add("\"" + key + "\":{\"l\":" + (newer ? part(uid, key, StubServer.first(q, "density")).length : 0) + "}");
            }
        }
        return "{" + String.join(",", items) + "}";
    }

    /** The pack zip: the built folder plus bin/TIMER holding the pack's timestamp. */
    private void sendPack(HttpExchange ex, String uid, String lang) throws IOException, SQLException {
        Path dir = built(uid, lang);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(f));
            }
            zip.putNextEntry(new ZipEntry("bin/TIMER"));
            zip.write(String.valueOf(time(uid)).getBytes(StandardCharsets.US_ASCII));
        }
        StubServer.send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private static Path content(String uid, String lang) {
        return StubServer.DATA.resolve(uid).resolve("content-" + lang + ".sql");
    }

    /** Builds the pack's folder once: data/content.sqlite, data/html/, data/icons/, data/ads/. */
    private synchronized Path built(String uid, String lang) throws IOException, SQLException {
        if (cache == null) {
            cache = Files.createTempDirectory("stubserver-packs");
            final Path made = cache;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(made)));
        }
        Path dir = cache.resolve(uid).resolve(lang);
        if (Files.isDirectory(dir))
            return dir;
        Path data = dir.resolve("data");
        Path icons = Files.createDirectories(data.resolve("icons"));
        Path ads = Files.createDirectories(data.resolve("ads"));
        Path html = Files.createDirectories(data.resolve("html"));
        try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + data.resolve(DB_NAME), new Properties());
             Statement st = db.createStatement()) {
            st.executeUpdate(read(StubServer.DATA.resolve("schema.sql")));
            st.executeUpdate(read(content(uid, lang)));
            int i = 0;
            try (ResultSet rs = st.executeQuery("SELECT icon FROM companies UNION SELECT icon FROM speakers")) {
                while (rs.next())
                    Files.write(icons.resolve(rs.getString(1)), png(64, 64, PALETTE[i++ % PALETTE.length], false));
            }
            try (ResultSet rs = st.executeQuery("SELECT image_file FROM ads ORDER BY position")) {
                while (rs.next()) {
                    String name = rs.getString(1);
                    int dot = name.lastIndexOf('.');
                    Files.write(ads.resolve(name.substring(0, dot) + "@2x" + name.substring(dot)),
                            png(640, 100, PALETTE[i++ % PALETTE.length], false));
                }
            }
        }
        Files.copy(StubServer.DATA.resolve("page.js"), html.resolve("page.js"));
        try (DirectoryStream<Path> pages = Files.newDirectoryStream(StubServer.DATA.resolve(uid).resolve("html-" + lang))) {
            for (Path page : pages)
                Files.copy(page, html.resolve(page.getFileName().toString()));
        }
        return dir;
    }

    /** A customs part for the density: images scaled from dp, res as a zip of the hub's icons. */
    private byte[] part(String uid, String name, String density) throws IOException {
        String key = uid + "/" + name + "/" + density;
        byte[] made = parts.get(key);
        if (made != null)
            return made;
        float scale = DENSITIES.getOrDefault(density, 1f);
        switch (name) {
            case "settings":
                made = Files.readAllBytes(StubServer.DATA.resolve(uid).resolve("settings.json"));
                break;
            case "res":
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (int i = 0; i < HUB_ICONS.length; i++) {
                        zip.putNextEntry(new ZipEntry(HUB_ICONS[i] + ".png"));
                        zip.write(png(Math.round(48 * scale), Math.round(48 * scale), PALETTE[i % PALETTE.length], true));
                    }
                }
                made = bytes.toByteArray();
                break;
            default:
                Color color = name.equals("splash") ? new Color(0x1F3A5F) : name.equals("bg_main") ? new Color(0xE3EAF2) : new Color(0xF4F6F8);
                made = png(Math.round(360 * scale), Math.round(640 * scale), color, false);
        }
        parts.put(key, made);
        return made;
    }

    /** A PNG of one colour: the whole rectangle, or a disc on a transparent ground. */
    static byte[] png(int width, int height, Color color, boolean round) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        if (round)
            g.fillOval(0, 0, width, height);
        else
            g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static void delete(Path dir) {
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
