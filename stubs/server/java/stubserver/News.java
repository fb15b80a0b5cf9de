// Part of the stub server: the news feed. GET /location/{uid}/feeds/news/rss?language={lang} sends the
// expo's news items in that language as RSS 2.0, newest first. The items start from
// stubs/server/data/{uid}/news-{lang}.tsv; publish and withdraw change them in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class News implements HttpHandler {
    /** One news item. */
    static class Item {
        final OffsetDateTime date;
        final String title;
        final String body;

        Item(OffsetDateTime date, String title, String body) {
            this.date = date;
            this.title = title;
            this.body = body;
        }
    }

    /** The items of each feed, by "uid/lang", read from the data on first use. */
    private final Map<String, List<Item>> feeds = new ConcurrentHashMap<String, List<Item>>();
    /** While set, every request is closed without an answer, as by a server that is down. */
    public volatile boolean silent;

    /** Adds an item to the expo's feed in that language. */
    public void publish(String uid, String lang, OffsetDateTime date, String title, String body) throws IOException {
        feed(uid, lang).add(new Item(date, title, body));
    }

    /** Takes the item with this title out of the expo's feed in that language. */
    public void withdraw(String uid, String lang, String title) throws IOException {
        feed(uid, lang).removeIf(item -> item.title.equals(title));
    }

    /** Forgets what publish and withdraw changed, and answers again. */
    public void reset() {
        feeds.clear();
        silent = false;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (silent) {
            ex.close();
            return;
        }
        String[] path = ex.getRequestURI().getPath().substring("/location/".length()).split("/");
        String lang = StubServer.first(StubServer.query(ex.getRequestURI()), "language");
        if (path.length != 4 || !String.join("/", path[1], path[2], path[3]).equals("feeds/news/rss") || lang == null
                || !Files.isRegularFile(file(path[0], lang))) {
            StubServer.sendJson(ex, 404, "{\"error\":\"no such feed\"}");
            return;
        }
        String uid = path[0];
        List<Item> items = new ArrayList<Item>(feed(uid, lang));
        items.sort(Comparator.comparing((Item item) -> item.date).reversed());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/location/" + uid + "/news/";
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(xml(uid)).append("</title><link>").append(base).append("</link>")
                .append("<description>News</description><language>").append(xml(lang)).append("</language>\n");
        for (Item item : items) {
            rss.append("<item><title>").append(xml(item.title)).append("</title>")
                    .append("<link>").append(base).append(item.date.toEpochSecond()).append("</link>")
                    .append("<description>").append(xml(item.body)).append("</description>")
                    .append("<pubDate>").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(item.date)).append("</pubDate></item>\n");
        }
        rss.append("</channel></rss>\n");
        StubServer.send(ex, 200, "application/rss+xml; charset=utf-8", rss.toString().getBytes(StandardCharsets.UTF_8));
    }

    private List<Item> feed(String uid, String lang) throws IOException {
        String key = uid + "/" + lang;
        List<Item> items = feeds.get(key);
        if (items == null) {
            items = new ArrayList<Item>();
            for (String line : Files.readAllLines(file(uid, lang), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                String[] cols = line.split("\t", 3);
                items.add(new Item(OffsetDateTime.parse(cols[0]), cols[1], cols[2]));
            }
            List<Item> had = feeds.putIfAbsent(key, Collections.synchronizedList(items));
            items = had != null ? had : feeds.get(key);
        }
        return items;
    }

    private static Path file(String uid, String lang) {
        return StubServer.DATA.resolve(uid).resolve("news-" + lang + ".tsv");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
