/*
 * Keeps process-wide session state as static fields: cookies, login flag, current expo id and
 * active scan zone. It runs a repeating two-way sync of scanned barcodes with the lead-scan
 * server: restartSynch queues a Syncher, which downloads changed records into profBarcodeDbHelper,
 * uploads unsynced ones in batches, notifies SynchListeners and then schedules its successor on a
 * Timer. synchId and synchRunning let only one chain run at a time. Favorites and notes are stored
 * in myDbHelper and mirrored into barcodeDbHelper.dbHelper, so both must be set before those
 * methods are called.
 */
package com.symetix.neoapplib.profile;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.text.TextUtils;
import android.util.Log;

import com.symetix.neoapplib.barcode.Barcode;
import com.symetix.neoapplib.data.DataSettings;
import com.symetix.neoapplib.db.BarcodeDatabaseHelper;
import com.symetix.neoapplib.db.DataBaseSupporter;
import com.symetix.neoapplib.utils.HttpReqType;
import com.symetix.neoapplib.utils.JSONGetter;
import com.symetix.neoapplib.utils.Pair;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
    /**
     * Compared case-insensitively against response header names in getCookies.
     */
    private static final String COOKIES_HEADER = "Set-Cookie";
    /**
     * Created lazily and shared by setCookies and getCookies, so cookies collected from one
     * response are sent on later connections for the life of the process.
     */
    private static CookieManager msCookieManager = null;
    private static boolean isLoggedIn = false;
    /**
     * -1 means no zone is chosen; sync cycles skip all network work until a value of 0 or more is
     * set.
     */
    private static long activeScanZone = -1l;
    /**
     * Replaced on every sync cycle, so cancelling it affects only the most recently scheduled run.
     */
    private static Timer resynchTimer;
    /**
     * Read by Syncher at the end of each cycle to decide whether to schedule the next one.
     */
    private static boolean stopSynching;
    public static BarcodeDatabaseHelper barcodeDbHelper;
    /**
     * The helper sync works on; it changes only when restartSynch is given a non-null helper.
     */
    private static BarcodeDatabaseHelper profBarcodeDbHelper;

    /**
     * Must be called before the connection sends its request; every stored cookie is joined with
     * ";" into one Cookie header, and no header is set when the store is empty.
     */
    public static void setCookies(HttpURLConnection conn){
        Log.d("Profile", "SET COOKIES");
        if (msCookieManager == null) msCookieManager = new CookieManager();
        if (msCookieManager.getCookieStore().getCookies().size() > 0) {
          Log.d("Profile", "HAS COOKIES");
            conn.setRequestProperty("Cookie", TextUtils.join(";",  msCookieManager.getCookieStore().getCookies()));
        }
    }

    /**
     * Must be called after the response arrives; it scans all header fields because the header
     * name's case can vary.
     */
    public static void getCookies(HttpURLConnection conn){
        Log.d("Profile", "GET COOKIES");
        if (msCookieManager == null) msCookieManager = new CookieManager();
        List<String> CookiesHeader = null;
        // Header names are case-insensitive: a server may send "Set-cookie".
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet())
            if (COOKIES_HEADER.equalsIgnoreCase(field.getKey())) CookiesHeader = field.getValue();
        Log.d("Profile", "CookiesHeader: " + CookiesHeader);
        if (CookiesHeader != null) {
            Log.d("Profile", "CookiesHeader: " + CookiesHeader.size());
            for (String cookie : CookiesHeader) {
                // Only the first cookie parsed from each header value is stored, and the null URI
                // stores it without tying it to a host.
                msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }
    }

    public static void forgetCookies() {
    }

    private static String currentExpoId = null;
    private static List<SynchListener> synchListeners = new CopyOnWriteArrayList<SynchListener>();

    public static void setCurrentExpoId(String curExpoId) {
        currentExpoId = curExpoId;
        // Clearing the expo id also logs out, which stops further sync cycles.
        if (curExpoId == null) setAuthenticated(null, false);
    }

    public static String getCurrentExpoId() {
        return currentExpoId;
    }

    public static boolean isAuthenticated(Context context) {
        // The context is ignored; the answer is just the static flag.
        return isLoggedIn;
    }

    /**
     * Logging out cancels the pending timer and sets stopSynching, so a cycle already running
     * won't reschedule; logging in only clears the flag and does not restart sync, which needs
     * restartSynch.
     */
    public static void setAuthenticated(Context context, boolean isAuthenticated) {
        isLoggedIn = isAuthenticated;
        if (!isAuthenticated) {
            Log.d("Profile", "Logout");
            if (resynchTimer != null) resynchTimer.cancel();
            stopSynching = true;
        } else {
            Log.d("Profile", "Login");
            stopSynching = false;
        }
    }

    public static long getActiveScanZone() {
        return activeScanZone;
    }

    public static void setActiveScanZone(long scanZone) {
        activeScanZone = scanZone;
    }

    //PROFILE SERVER REQUESTS

    public static ProfileLoginResponse loginToServer(String email, String password) {
        // Result codes: 0 with the temp token on status 0 plus a token, 1 when the server returns
        // another status or no token, 2 when status is absent, the body is not a JSON object, or
        // any exception is thrown.
        ProfileLoginResponse response;
        try {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("email", email));
            params.add(new Pair<String, String>("pass", password));

            // Only the key of the returned pair is used, and it is treated as the parsed response
            // body.
            Object o = JSONGetter.getJSON(DataSettings.getServerLogin(), HttpReqType.POST, params, -1, -1, true).key;

            if (o instanceof JSONObject) {
                JSONObject obj = (JSONObject) o;

                if (!obj.isNull("status")) {
                    int status = obj.getInt("status");

                    if (status == 0) {
                        //LOGIN SUCCESS

                        if (obj.has("temptoken")) {
                            response = new ProfileLoginResponse(0, obj.getString("temptoken"));
                        } else {
                            //FAIL
                            response = new ProfileLoginResponse(1, "");
                        }
                    } else {
                        //FAIL
                        response = new ProfileLoginResponse(1, "");
                    }
                } else {
                    //FAIL
                    response = new ProfileLoginResponse(2, "");
                }
            } else {
                response = new ProfileLoginResponse(2, "");
            }

        } catch (Exception e){
            e.printStackTrace();
            //FAIL
            response = new ProfileLoginResponse(2, "");
        }
        return response;
    }

    public static void logout() {
        // The flag is cleared before the request, so the local state is logged out even if the
        // server call fails; listeners are refreshed only when the call doesn't throw. Sync is not
        // stopped here, but later cycles skip network work while the flag is false.
        isLoggedIn = false;

        try {
            Object o = JSONGetter.getJSON(DataSettings.getSecureHost() + "auth/logout", HttpReqType.POST, new ArrayList<Pair<String, String>>(), -1, -1, true).key;
            Log.d("LOGOUT", "LOGOUT PRESSED: " + o + " " + synchListeners.size());

            if (o instanceof JSONObject) {
                JSONObject obj = (JSONObject) o;
                Log.d("LOGOUT", "LOGOUT PRESSED: " + obj);
            }
            for (SynchListener sl: synchListeners) {
                Log.d("LOGOUT", "LOGOUT REFRESH: " + sl);
                sl.refresh();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //SYNCH
    static class Syncher extends TimerTask{

        private final int synch_id;
        private final BarcodeDatabaseHelper barcodeDbHelper;

        public Syncher(int synch_id, BarcodeDatabaseHelper barcodeDbHelper) {
            this.synch_id = synch_id;
            this.barcodeDbHelper = barcodeDbHelper;
        }

        @Override
        public void run() {
            // Example: restartSynch sets synchId to -1 and queues Syncher(-1); it matches, picks
            // say 417, stores it and queues Syncher(417). If restartSynch runs while idle, synchId
            // returns to -1, so the pending Syncher(417) no longer matches and exits, leaving only
            // the new chain.
            if (synch_id == synchId.get() && !synchRunning.getAndSet(true)) {
                int nextRandomId;
                // The new id is drawn from 0 to 999 and differs from the current one, so this task
                // can never match a second time.
                do {
                    nextRandomId = rand.nextInt(1000);
                } while (nextRandomId == synch_id);

                synchId.set(nextRandomId);

                // Network work is skipped unless a zone is chosen, the user is logged in and a
                // helper exists, but the next cycle is still scheduled.
                if (activeScanZone > -1l && isLoggedIn && barcodeDbHelper != null) {

                    // Uploads are sent in batches of 20 rows.
                    profileServerSynch(20);
                }

                Log.d("MY", "Network synching finished");
                resynchTimer = new Timer();
                // Delay of 60000 ms, one minute, between the end of one cycle and the start of the
                // next.
                long repeat = 60000;

                if (stopSynching) {
                    // With no chain left alive, the next restartSynch starts from a clean state.
                    synchId.set(-1);
                } else {
                    resynchTimer.schedule(
                            new Syncher(nextRandomId, barcodeDbHelper),
                            repeat);
                }

                // Released last so that restartSynch cannot start a parallel chain while this run
                // is still scheduling.
                synchRunning.set(false);
            }
        }
    }

    /**
     * One thread that runs only the first task of each chain; later tasks run on Timer threads.
     */
    public static final ScheduledExecutorService scheduler =  Executors.newScheduledThreadPool(1);

    public static AtomicInteger synchId = new AtomicInteger(-1);
    public static AtomicBoolean synchRunning = new AtomicBoolean(false);

    private static final Random rand = new Random();

    /**
     * Synchronized so that concurrent restarts don't interleave; a non-null helper is stored even
     * when no new chain is started because a run is in progress, and null keeps the previous
     * helper.
     */
    public static synchronized void restartSynch(BarcodeDatabaseHelper barcodeDbHelper) {
        if (barcodeDbHelper != null) {
            profBarcodeDbHelper = barcodeDbHelper;
        }
        if (!synchRunning.get()) {
            synchId.set(-1);
            scheduler.schedule(new Syncher(-1, profBarcodeDbHelper), 0, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs one sync pass: it downloads server changes since the newest local sync time for the
     * active zone, uploads local unsynced rows, then notifies listeners. An IOException or
     * JSONException ends the pass with no notification.
     */
    private static void profileServerSynch(int synchItemsLimit) {
        Log.d("MY", "here we synch users");
        // The latest stored sync time for the zone becomes from_time, so the server returns only
        // newer changes.
        long maxTime = profBarcodeDbHelper.getLatestSynchTime(activeScanZone);
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("from_time", maxTime + ""));
        params.add(new Pair<String, String>("json", currentExpoId + "_regscan_track_request"));
        params.add(new Pair<String, String>("extraId", "zone_" + activeScanZone));

        try {
            Object o = JSONGetter.getJSON(DataSettings.getLeadScanHost() + "tracked/ScanUserRef", HttpReqType.POST, params, -1, -1, true).key;
            boolean downloaded = false;
            Log.d("PROFILE", "PROFILE ScanUserRef: " + o);

           if (o instanceof JSONObject) {
               JSONObject obj = (JSONObject) o;
               JSONArray upd_arr = obj.getJSONArray("arr");

               for (int upd_i = 0; upd_i < upd_arr.length(); upd_i++) {
                   JSONObject arr_i = upd_arr.getJSONObject(upd_i);
                   // Each array entry wraps its record under "obj", and obj is reused to hold that
                   // record.
                   obj = arr_i.getJSONObject("obj");

                   String bc = "";
                   if (obj.has("barcode"))
                       bc = obj.getString("barcode");

                   String comment = "";
                   if (obj.has("comment"))
                       comment = obj.getString("comment");

                   long zone = -1l;
                   if (obj.has("scanzone")) {
                       JSONObject scanZoneObj = obj.getJSONObject("scanzone");
                       zone = scanZoneObj.getLong("_id");
                   }
                   // Entries without a barcode or a scan zone are skipped and don't count as a
                   // download.
                   if (bc.length() > 0 && zone > -1l) {
                       long t = obj.getLong("updated_at");
                       JSONObject user = obj.getJSONObject("uu");
                       String data = user.toString();
                       Log.d("MY", "synch data: " + data);

                       Barcode new_bc = new Barcode(0, 1, bc, zone, t, data, comment);

                       // Matched by barcode and zone. Synced rows are overwritten, including the
                       // comment, with the server's values; a row waiting for upload keeps its edit.
                       Barcode bc_saved = profBarcodeDbHelper.getByBarcode(bc, zone);
                       if (bc_saved == null) {
                           profBarcodeDbHelper.add(new_bc);
                           Log.d("MY", "Barcode Added");
                       } else if (bc_saved.getSynched() == 1) {
                           profBarcodeDbHelper.update(new_bc, true);
                           Log.d("MY", "Barcode Updated");
                       }
                       // Set for every valid entry, even one left untouched because it still
                       // awaits upload.
                       downloaded = true;
                   }
               }
           }

            //UPLOAD

            Log.d("PROFILE", "Start uploadSynch");
            int updated = uploadSynch(0, synchItemsLimit);
            // Listeners get refresh when anything changed in either direction, otherwise
            // finishedSynch, so each listener receives exactly one of the two per completed pass.
            if (updated > 0 || downloaded) {
                Log.d("PROFILE", "SHOULD UPDATE LISTENERS");
                for (SynchListener sl : synchListeners) {
                    sl.refresh();
                }
                Log.d("PROFILE", "FINISHED UPDATING");
            } else {
                Log.d("PROFILE", "finishedSynch");
                for (SynchListener sl : synchListeners) {
                    sl.finishedSynch();
                }
            }
        } catch(IOException e){
            e.printStackTrace();
        } catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Walks all unsynced rows of the active zone and sends those at positions offset to
     * offset+limit-1 as a JSON array in "vals"; the return value counts rows the server confirmed
     * across this batch and all later batches. Example: with 45 unsynced and limit 20, positions 0
     * to 19 are sent; if all 20 are confirmed, the next call starts at 0+20-20=0 over the 25 rows
     * still unsynced.
     */
    private static int uploadSynch(int offset, int limit) {
        int updated = 0;
        String unsynched = "";
        int collected_num = 0;
        int offsetted_limit = offset + limit;
        for (Barcode barcode : profBarcodeDbHelper.getAllUnsynched(activeScanZone)) {
            if (collected_num >= offset && collected_num < offsetted_limit) {
                // JSONObject.quote escapes and quotes the string fields; time and zone are written
                // as bare numbers.
                String send_str =
                        "{" +
                                "\"barcode\":" + JSONObject.quote(barcode.getBarcode()) + "," +
                                "\"comment\":" + JSONObject.quote(barcode.getComment()) + "," +
                                "\"time\":" + barcode.getTime() + "," +
                                "\"zone\":" + barcode.getZone() +
                        "}";
                if (collected_num ==  offset)
                    unsynched = send_str;
                else
                    unsynched += "," + send_str;
            }
            collected_num++;
        }
            // Nothing is sent when no row exists at or beyond offset.
            if (collected_num > offset) {
                unsynched = "[" + unsynched + "]";
                Log.d("MY", "to synch vals: " + unsynched);
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                params.add(new Pair<String, String>("vals", unsynched));
                try {
                    Object o = JSONGetter.getJSON(DataSettings.getLeadScanHost() + "leadgenapi/upload", HttpReqType.POST, params, -1, -1, true).key;
                    // A response carrying "error" counts as failure, and no rows are marked.
                    if(o instanceof JSONObject && !((JSONObject) o).has("error")) {
                        JSONArray users_arr = ((JSONObject)o).getJSONArray("users");
                        if (users_arr != null) {
                            Log.d("MY", "Got response array: " + users_arr.length());
                            for (int arr_i = 0; arr_i < users_arr.length(); arr_i++) {
                                JSONObject synchObj = users_arr.getJSONObject(arr_i);
                                if (synchObj.has("synched") && synchObj.getInt("synched") == 1) {
                                    long zone = synchObj.getLong("zone");
                                    long t = synchObj.getLong("time");
                                    String bc = synchObj.getString("barcode");
                                    String data = synchObj.getString("user_data");

                                    // The local row is looked up in the active zone, not the zone
                                    // the server returned; rows not found are skipped and not
                                    // counted.
                                    Barcode new_bc = profBarcodeDbHelper.getByBarcode(bc, activeScanZone);
                                    if (new_bc == null) continue;
                                    String oldComment = new_bc.getComment();
                                    // Time, zone and user data come from the server, while the
                                    // local comment is kept.
                                    new_bc = new Barcode(0, 1, bc, zone, t, data, oldComment);
                                    profBarcodeDbHelper.update(new_bc, true);

                                    Log.d("MY", "Barcode Updated");

                                    updated++;
                                }
                            }
                            if (collected_num > offset + limit) {
                                // Rows confirmed above are no longer unsynced, so the next batch
                                // starts that many positions earlier.
                                updated += uploadSynch(offset + limit - updated, limit);
                            }
                        }
                    } else if (o instanceof JSONObject) {
                        JSONObject obj = (JSONObject) o;
                        if (obj.has("error")) {
                            // The server reporting no session logs the user out, which also stops
                            // further sync cycles.
                            if (obj.getString("error").equals("not_logged_in")) {
                                Profile.setAuthenticated(null, false);
                            }
                        }
                    }
                } catch(IOException e){
                    e.printStackTrace();
                } catch(JSONException e){
                    e.printStackTrace();
                }
            }
        return updated;
    }

    /**
     * A listener equal to one already registered is ignored; the copy-on-write list lets listeners
     * be added or removed while a sync pass is iterating over them.
     */
    public static void addSynchListener(SynchListener synchListener) {
        for(SynchListener sl: synchListeners) {
            if(sl.equals(synchListener)) {
                return;
            }
        }
        synchListeners.add(synchListener);
    }

    public static void removeSynchListener(SynchListener synchListener) {
        synchListeners.remove(synchListener);
    }

    //SQL LOCAL TO LOCAL TABLES INTERFACE

    public static DataBaseSupporter myDbHelper;

    /**
     * Maps each type to its key column and favorites table; the default branch gives empty names
     * and is not reached by the current three constants.
     */
    public static Pair<String, String> favSqlNames(FavoriteType ft) {
        Pair<String, String> keyTablePair;
        switch (ft) {
            case COMPANY:
                keyTablePair = new Pair<String, String>("comp_id", "comp_fav");
                break;
            case EVENT:
                keyTablePair = new Pair<String, String>("ev_id", "ev_fav");
                break;
            case SPEAKER:
                keyTablePair = new Pair<String, String>("sp_id", "sp_fav");
                break;
            default:
                keyTablePair = new Pair<String, String>("", "");
        }
        return keyTablePair;
    }

    public static Pair<String, String> noteSqlNames(FavoriteType ft) {
        Pair<String, String> keyTablePair;
        switch (ft) {
            case COMPANY:
                keyTablePair = new Pair<String, String>("comp_id", "comp_notes");
                break;
            case EVENT:
                keyTablePair = new Pair<String, String>("ev_id", "ev_notes");
                break;
            case SPEAKER:
                keyTablePair = new Pair<String, String>("sp_id", "sp_notes");
                break;
            default:
                keyTablePair = new Pair<String, String>("", "");
        }
        return keyTablePair;
    }

    /**
     * Presence is checked only in myDbHelper, but the insert goes to both databases.
     */
    public static void addToFavorites(long id, FavoriteType ft) {
		Pair<String, String> names = favSqlNames(ft);
		if (!isFavorite(id, ft)) {
			myDbHelper.exec("INSERT INTO " + names.value + " (" + names.key + ") VALUES (" + id + ")");
            barcodeDbHelper.dbHelper.exec("INSERT INTO " + names.value + " (" + names.key + ") VALUES (" + id + ")");
        }
    }

	public static void removeFromFavorites(long id, FavoriteType ft) {
		Pair<String, String> names = favSqlNames(ft);
        // Deletes from both databases without checking whether a row exists.
        myDbHelper.exec("DELETE FROM " + names.value + " WHERE " + names.key + "=" + id);
        barcodeDbHelper.dbHelper.exec("DELETE FROM " + names.value + " WHERE " + names.key + "=" + id);
    }

    public static boolean isFavorite(long id, FavoriteType ft) {
        Pair<String, String> names = favSqlNames(ft);
        // Any matching row counts; the cursor is closed on both branches.
        SQLiteCursor cur = myDbHelper.select("SELECT " + names.key + " FROM " + names.value + " WHERE " + names.key + "=" + id );
        if (cur != null && cur.getCount() > 0) {
            cur.close();
            return true;
        } else {
            if (cur != null) {
                cur.close();
            }
            return false;
        }
    }

    public static void addToNotes(long id, FavoriteType ft, String note) {
        Log.d("PROFILE", "add note: " + id + " " + ft + " " + note);
		Pair<String, String> names = noteSqlNames(ft);
        // A null or blank note deletes the note row from both databases instead of storing an
        // empty one.
        if (note == null || note.trim().isEmpty()) {
            myDbHelper.exec("DELETE FROM " + names.value + " WHERE " + names.key + "=" + id);
            barcodeDbHelper.dbHelper.exec("DELETE FROM " + names.value + " WHERE " + names.key + "=" + id);
        } else {
            // Whether to update or insert is decided from myDbHelper alone, and the same statement
            // is then sent to both databases.
            String oldNote = getNote(id, ft);
            // sqlEscapeString wraps the text in single quotes and doubles inner quotes, for
            // example it's becomes 'it''s'.
            String quotedNote = DatabaseUtils.sqlEscapeString(note);
            if (oldNote != null) {
                Log.d("MY", "edit existing note");
                Log.d("MY", "UPDATE " + names.value + " SET note = '" + note + "'");
                myDbHelper.exec("UPDATE " + names.value + " SET note = " + quotedNote + " WHERE " + names.key + "=" + id);
                barcodeDbHelper.dbHelper.exec("UPDATE " + names.value + " SET note = " + quotedNote + " WHERE " + names.key + "=" + id);
            } else {
                Log.d("MY", "Create new note");
                Log.d("MY", "INSERT INTO " + names.value + " (" + names.key + ", note) VALUES (" + id + ", '" + note + "')");
                myDbHelper.exec("INSERT INTO " + names.value + " (" + names.key + ", note) VALUES (" + id + ", " + quotedNote + ")");
                barcodeDbHelper.dbHelper.exec("INSERT INTO " + names.value + " (" + names.key + ", note) VALUES (" + id + ", " + quotedNote + ")");
            }
        }
    }

    /**
     * Returns the note from the first matching row, or null when there is none; a row whose note
     * column is NULL also yields null.
     */
    public static String getNote(long id, FavoriteType ft) {
        Pair<String, String> names = noteSqlNames(ft);
        SQLiteCursor cur = myDbHelper.select("SELECT note FROM " + names.value + " WHERE " + names.key + "=" + id );
        if (cur != null && cur.moveToFirst()) {
            Log.d("MY", "GETTING NOTE: " + cur.getString(0));
            return cur.getString(0);
        } else {
			Log.d("MY", "NO NOTE");
            return null;
        }
    }

    /**
     * Compares only row counts of each type's notes and favorites tables, not their contents, and
     * returns false at the first mismatch. A table is skipped, counting as equal, when either
     * query returns a null cursor.
     */
    public static boolean isSameTables(DataBaseSupporter db1, DataBaseSupporter db2) {
        for (FavoriteType ft: FavoriteType.values()) {
            Pair<String, String> names = noteSqlNames(ft);

            SQLiteCursor cur1 = db1.select("SELECT " + names.key + ", note FROM " + names.value);
            SQLiteCursor cur2 = db2.select("SELECT " + names.key + ", note FROM " + names.value);
            int i1 = 0;
            int i2 = 0;
            if (cur1 != null && cur2 != null) {
                // moveToFirst counts the first row and each moveToNext one more, giving the row
                // count, for example 3 rows give 1+2=3.
                if (cur1.moveToFirst())
                    i1++;
                if (cur2.moveToFirst())
                    i2++;

                while (cur1.moveToNext())
                    i1++;
                while (cur2.moveToNext())
                    i2++;

                Log.d("MY", "SAME SIZES INFO: " + ft + " : notes : " + i1 + " : " + i2);
				if (i1 != i2) return false;
            }

            names = favSqlNames(ft);

            SQLiteCursor favCur1 = db1.select("SELECT " + names.key + " FROM " + names.value);
            SQLiteCursor favCur2 = db2.select("SELECT " + names.key + " FROM " + names.value);
            i1 = 0;
            i2 = 0;
            if (favCur1 != null && favCur2 != null) {
                if (favCur1.moveToFirst())
                    i1++;
                if (favCur2.moveToFirst())
                    i2++;

                while (favCur1.moveToNext())
                    i1++;
                while (favCur2.moveToNext())
                    i2++;

                Log.d("MY", "SAME SIZES INFO: " + ft + " : favs : " + i1 + " : " + i2);
                if (i1 != i2) return false;
            }
        }
		return true;
    }

    /**
     * For each type, empties dbTo's notes and favorites tables and copies dbFrom's rows into them
     * one by one, so afterwards dbTo holds exactly dbFrom's rows.
     */
    public static void cloneFavorites(DataBaseSupporter dbFrom, DataBaseSupporter dbTo) {
        for (FavoriteType ft: FavoriteType.values()) {
			//COPY NOTES

			Pair<String, String> names = noteSqlNames(ft);

			dbTo.exec("DELETE FROM " + names.value);

            SQLiteCursor cur = dbFrom.select("SELECT " + names.key + ", note FROM " + names.value);
            if (cur != null && cur.moveToFirst()) {
                do {
                    long id = cur.getLong(0);
                    String note = cur.getString(1);
                    
                    Log.d("MY", "cloneNotes insert " + ft);
                    
                    // A NULL note is written as the text 'null', not as SQL NULL.
                    String quotedNote = note == null ? "'null'" : DatabaseUtils.sqlEscapeString(note);
                    dbTo.exec("INSERT INTO " + names.value + " (" + names.key + ", note) VALUES (" + id + ", " + quotedNote + ")");
                } while (cur.moveToNext());
            }

			//COPY FAVORITES
			names = favSqlNames(ft);

			dbTo.exec("DELETE FROM " + names.value);

            cur = dbFrom.select("SELECT " + names.key + " FROM " + names.value);
            if (cur != null && cur.moveToFirst()) {
                do {
                    long id = cur.getLong(0);

                    Log.d("MY", "cloneFavorites insert " + ft);

                    dbTo.exec("INSERT INTO " + names.value + " (" + names.key + ") VALUES (" + id + ")");
                } while (cur.moveToNext());
            }
        }
    }
}
