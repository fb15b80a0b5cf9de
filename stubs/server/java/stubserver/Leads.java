// Part of the stub server: login and lead scanning. POST /auth/login (email, pass) opens a session
// (a cookie) and answers {status:0, temptoken}, or {status:1} for an unknown user or a wrong
// password; GET /auth/zones?ak-fivesec-token=..&ak-fivesec-token-email=..&uid={expo} lists that
// user's scan zones of the expo; POST /auth/logout ends the session. Within a session, POST
// /tracked/ScanUserRef (from_time, json={expo}_regscan_track_request, extraId=zone_{z}) answers the
// badges stored in the zone since from_time with their comments and people, and POST
// /leadgenapi/upload (vals=[{barcode,comment,time,zone}]) stores badges and answers each with
// synched=1 and the person known for the code. Users, people and earlier scans come from
// stubs/server/data/leads.json; sessions and scans live in memory. (The JDK's server writes the
// cookie header's name as "Set-cookie".)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Leads implements HttpHandler {
    static final String COOKIE = "leadsession";

    private final JSONArray users;
    private final JSONObject people;
    /** The badges stored per zone, by code: {barcode, comment, time, updated_at}. */
    public final Map<Long, Map<String, JSONObject>> scans = new ConcurrentHashMap<Long, Map<String, JSONObject>>();
    /** Open sessions: token to the user's email. */
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** The path of every request received, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private long clock;

    Leads() throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(StubServer.DATA.resolve("leads.json")), StandardCharsets.UTF_8));
            users = data.getJSONArray("users");
            people = data.getJSONObject("people");
            JSONArray seeded = data.getJSONArray("scans");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject scan = seeded.getJSONObject(i);
                zone(scan.getLong("zone")).put(scan.getString("barcode"), scan);
                clock = Math.max(clock, scan.getLong("updated_at"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            calls.add(path);
            if (path.equals("/auth/login"))
                login(ex);
            else if (path.equals("/auth/zones"))
                StubServer.sendJson(ex, 200, zones(StubServer.query(ex.getRequestURI())).toString());
            else if (path.equals("/auth/logout")) {
                sessions.remove(String.valueOf(session(ex)));
                StubServer.sendJson(ex, 200, "{\"status\":0}");
            } else if (path.equals("/tracked/ScanUserRef") || path.equals("/leadgenapi/upload")) {
                String email = sessions.get(String.valueOf(session(ex)));
                Map<String, List<String>> form = StubServer.form(ex);
                if (email == null)
                    StubServer.sendJson(ex, 200, "{\"error\":\"not_logged_in\"}");
                else if (path.startsWith("/tracked/"))
                    track(ex, email, form);
                else
                    upload(ex, email, StubServer.first(form, "vals"));
            } else
                StubServer.send(ex, 404, "text/plain", new byte[0]);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void login(HttpExchange ex) throws IOException, JSONException {
        Map<String, List<String>> form = StubServer.form(ex);
        JSONObject user = user(StubServer.first(form, "email"));
        if (user == null || !user.getString("pass").equals(StubServer.first(form, "pass"))) {
            StubServer.sendJson(ex, 200, "{\"status\":1}");
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.getString("email"));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        StubServer.sendJson(ex, 200, new JSONObject().put("status", 0).put("temptoken", token).toString());
    }

    /** The user's zones of the expo, none for a token that is not this user's. */
    private JSONArray zones(Map<String, List<String>> q) throws JSONException {
        String email = StubServer.first(q, "ak-fivesec-token-email");
        String token = StubServer.first(q, "ak-fivesec-token");
        if (email == null || token == null || !email.equals(sessions.get(token)))
            return new JSONArray();
        JSONArray zones = user(email).getJSONObject("zones").optJSONArray(String.valueOf(StubServer.first(q, "uid")));
        return zones == null ? new JSONArray() : zones;
    }

    private void track(HttpExchange ex, String email, Map<String, List<String>> form) throws IOException, JSONException {
        String json = String.valueOf(StubServer.first(form, "json"));
        String expo = json.endsWith("_regscan_track_request") ? json.substring(0, json.length() - "_regscan_track_request".length()) : "";
        long zone = Long.parseLong(String.valueOf(StubServer.first(form, "extraId")).replace("zone_", ""));
        if (!owns(email, expo, zone)) {
            StubServer.sendJson(ex, 200, "{\"error\":\"wrong_zone\"}");
            return;
        }
        long from = Long.parseLong(StubServer.first(form, "from_time"));
        JSONArray arr = new JSONArray();
        for (JSONObject scan : zone(zone).values())
            if (scan.getLong("updated_at") > from)
                arr.put(new JSONObject().put("obj", new JSONObject().put("barcode", scan.getString("barcode"))
                        .put("comment", scan.getString("comment")).put("scanzone", new JSONObject().put("_id", zone))
                        .put("updated_at", scan.getLong("updated_at")).put("uu", person(scan.getString("barcode")))));
        StubServer.sendJson(ex, 200, new JSONObject().put("arr", arr).toString());
    }

    private void upload(HttpExchange ex, String email, String vals) throws IOException, JSONException {
        JSONArray taken = new JSONArray();
        try {
            JSONArray in = new JSONArray(vals);
            for (int i = 0; i < in.length(); i++) {
                JSONObject v = in.getJSONObject(i);
                v.getLong("time");
                if (v.getString("barcode").isEmpty() || !ownsAny(email, v.getLong("zone")))
                    throw new JSONException("not a badge of this user's zones: " + v);
                taken.put(v);
            }
        } catch (JSONException | NullPointerException e) {
            StubServer.sendJson(ex, 400, new JSONObject().put("error", "bad_vals").put("message", String.valueOf(e.getMessage())).toString());
            return;
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; i < taken.length(); i++) {
            JSONObject v = taken.getJSONObject(i);
            String code = v.getString("barcode");
            long updated = tick();
            zone(v.getLong("zone")).put(code, new JSONObject().put("barcode", code).put("comment", v.optString("comment"))
                    .put("time", v.getLong("time")).put("updated_at", updated));
            answer.put(new JSONObject().put("synched", 1).put("zone", v.getLong("zone")).put("time", updated)
                    .put("barcode", code).put("user_data", person(code).toString()));
        }
        StubServer.sendJson(ex, 200, new JSONObject().put("users", answer).toString());
    }

    private synchronized long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private Map<String, JSONObject> zone(long zone) {
        return scans.computeIfAbsent(zone, z -> new ConcurrentHashMap<String, JSONObject>());
    }

    private JSONObject person(String code) {
        JSONObject p = people.optJSONObject(code);
        return p == null ? new JSONObject() : p;
    }

    private JSONObject user(String email) throws JSONException {
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("email").equals(email))
                return users.getJSONObject(i);
        return null;
    }

    private boolean owns(String email, String expo, long zone) throws JSONException {
        JSONArray zones = user(email).getJSONObject("zones").optJSONArray(expo);
        for (int i = 0; zones != null && i < zones.length(); i++)
            if (zones.getJSONObject(i).getLong("id") == zone)
                return true;
        return false;
    }

    private boolean ownsAny(String email, long zone) throws JSONException {
        JSONObject zones = user(email).getJSONObject("zones");
        for (String expo : (Iterable<String>) zones::keys)
            if (owns(email, expo, zone))
                return true;
        return false;
    }

    /** The session named by the request's cookie, or null. */
    private static String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";"))
                if (part.trim().startsWith(COOKIE + "="))
                    return part.trim().substring(COOKIE.length() + 1);
        return null;
    }
}
