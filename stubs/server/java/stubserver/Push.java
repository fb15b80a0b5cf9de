// Part of the stub server: push subscriptions. GET /profile/subscribe/{androidId}?orgid=..&token=..
// &android_token=true records the device's push token for the organiser.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Push implements HttpHandler {
    /** Every subscription received, in order: {orgid, androidId, token}. */
    public final List<String[]> subscriptions = Collections.synchronizedList(new ArrayList<String[]>());

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String androidId = ex.getRequestURI().getPath().substring("/profile/subscribe/".length());
        Map<String, List<String>> q = StubServer.query(ex.getRequestURI());
        String token = StubServer.first(q, "token");
        String org = StubServer.first(q, "orgid");
        if (token == null || token.isEmpty() || org == null || androidId.isEmpty()) {
            StubServer.sendJson(ex, 200, "{\"ok\":false}");
            return;
        }
        subscriptions.add(new String[]{org, androidId, token});
        StubServer.sendJson(ex, 200, "{\"ok\":true}");
    }
}
