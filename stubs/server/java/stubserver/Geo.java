// Part of the stub server: the geo API of the info screens, from stubs/server/data/geo.properties.
// GET /geo/weather?co=..&ci=.. answers {"temperature": "+18°С"} for that country's city (a city
// not in the data gets {}); GET /geo/currency?co=..&cur_conv=USD&cur_conv=EUR answers
// {"USD": 92.456, "EUR": 100.1}, the country's own currency per unit of each one asked for that
// the data knows.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Geo implements HttpHandler {
    private final Properties data = new Properties();

    public Geo() throws IOException {
        try (Reader in = Files.newBufferedReader(StubServer.DATA.resolve("geo.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String what = ex.getRequestURI().getPath().substring("/geo/".length());
        Map<String, List<String>> q = StubServer.query(ex.getRequestURI());
        String country = StubServer.first(q, "co");
        List<String> items = new ArrayList<String>();
        if (what.equals("weather")) {
            String t = data.getProperty("weather." + country + "." + StubServer.first(q, "ci"));
            if (t != null)
                items.add("\"temperature\":\"" + String.format("%+d", Integer.parseInt(t)) + "°С\"");
        } else if (what.equals("currency")) {
            for (String cur : q.getOrDefault("cur_conv", List.of())) {
                String rate = data.getProperty("rate." + country + "." + cur);
                if (rate != null)
                    items.add("\"" + cur + "\":" + rate);
            }
        } else {
            StubServer.sendJson(ex, 404, "{\"error\":\"no such request\"}");
            return;
        }
        StubServer.sendJson(ex, 200, "{" + String.join(",", items) + "}");
    }
}
