// Part of the stub server: the organiser's expo list. GET /expos/rest/orgexpolist/{organizer}/{lang}
// answers {"expos":[{"uniqueId":..,"name":{lang:{"str":..}}}],"total":n} from the expos in
// stubs/server/data whose settings.json names that organizer, in folder order.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Expos implements HttpHandler {
    /** While set, the list answers 503, as a server that is down. */
    public volatile boolean down;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/expos/rest/orgexpolist/".length()).split("/");
        if (down || path.length != 2) {
            StubServer.sendJson(ex, down ? 503 : 404, "{\"error\":\"" + (down ? "unavailable" : "no such request") + "\"}");
            return;
        }
        List<Path> dirs;
        try (Stream<Path> list = Files.list(StubServer.DATA)) {
            dirs = list.filter(d -> Files.isRegularFile(d.resolve("settings.json"))).sorted().collect(Collectors.toList());
        }
        try {
            JSONArray expos = new JSONArray();
            for (Path dir : dirs) {
                JSONObject settings = new JSONObject(new String(Files.readAllBytes(dir.resolve("settings.json")), StandardCharsets.UTF_8));
                if (!path[0].equals(settings.optString("organizer")))
                    continue;
                JSONObject name = new JSONObject().put(path[1], new JSONObject().put("str", settings.getJSONObject("name").optString(path[1])));
                expos.put(new JSONObject().put("uniqueId", settings.getString("expo_id")).put("name", name));
            }
            StubServer.sendJson(ex, 200, new JSONObject().put("expos", expos).put("total", expos.length()).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
