/*
 * Hosts one location's screens: it makes sure that location's customisation files and data pack
 * are present, unpacks them, opens its databases and then swaps the splash screen for the drawer
 * UI. The flow starts in onCreate, which builds the update query from the files on disk. It then
 * either asks PackUtils to download or starts InitLocAsyncTask directly. PackUtils answers through
 * the IDownloadPackDialog callbacks (ask_download_all_data, skip_download_pack,
 * post_download_pack, splashLoaded), which lead back to the same init task or to an exit dialog.
 * After init, a Timer re-runs the update check every two minutes by default; resumeToken and state
 * decide which late callbacks still count.
 */
package com.symetix.main.navitech.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.PushNotificationHandler;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.fragments.CabinetFragment;
import com.symetix.main.navitech.activities.fragments.DrawerLayoutFragment;
import com.symetix.main.navitech.activities.fragments.ScanFragment;
import com.symetix.main.navitech.activities.fragments.SplashFragment;
import com.symetix.main.navitech.notifications.DownloadNotifications;
import com.symetix.neoapplib.data.DataSettings;
import com.symetix.neoapplib.data.IDownloadPackDialog;
import com.symetix.neoapplib.data.MapManager;
import com.symetix.neoapplib.data.PackUtils;
import com.symetix.neoapplib.db.BarcodeDatabaseHelper;
import com.symetix.neoapplib.db.DataBaseSupporter;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;
import com.symetix.texturetext.TextureTextLib;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import jnitest.symetix.com.jniziplib.ZipJNILib;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the current activity and push handler on every resume, so template-wide calls such
 * as dialog building and getCtx go through whichever instance resumed last.
 */
public class MainActivity extends AppCompatActivity implements IDownloadPackDialog, PushNotificationHandler {
    public static final String TAG = MainActivity.class.getSimpleName();
    Context context = this;
    /**
     * Minimum time in milliseconds between onResume and the switch from splash to drawer;
     * postInitLoc waits for whatever part of it is left.
     */
    private static final long SPLASH_SCREEN_DURATION = 2000;
    private static final String SPLASH_NAME = "splash";
    private static final String BACKGROUND_MAIN_NAME = "bg_main";
    private static final String BACKGROUND_NAME = "bg_other";
    private static final String APP_SETTINGS_NAME = "settings";
    private static final String APP_RESOURCES = "res";
    private static final String APP_DATA_KEY = "app_data";

    /**
     * File-name prefixes looked for with startsWith in the customs directory; the same strings are
     * the keys of updates_map and of the update query parameters.
     */
    private static final String[] RESOURCES_TO_CHECK = new String[]{SPLASH_NAME, BACKGROUND_MAIN_NAME, BACKGROUND_NAME, APP_SETTINGS_NAME, APP_RESOURCES};
    /**
     * The customs directory is built from the raw location id, without the language, so all
     * languages of one location share these files; the map data directory is per language instead.
     */
    private static final String APP_CUSTOMS_DIR = "appcustoms";

    private ProgressDialog initDialog;
    private RelativeLayout rlLogin;
    private RelativeLayout rlLogout;
    private RelativeLayout rlUsers;

    private static boolean show_ads = false;
    /**
     * Static so the static path helpers can read it; set from the launching intent in onCreate,
     * and every instance of this activity shares the last value written.
     */
    private static String location_id = "";

    /**
     * Maps each prefix of RESOURCES_TO_CHECK to (file name found, its lastModified), with ("", 0)
     * when no file matches. APP_DATA_KEY maps to ("", current pack timestamp). Filled by
     * checkUpdateList and read by the background path getters.
     */
    private static Map<String, Pair<String, Long>> updates_map = new HashMap<>();
    public static boolean ShowAds() {
        return true;
    }

    public static String LocationId() {
        return location_id;
    }

    private DrawerLayoutFragment drawerLayout = null;

    /**
     * 0 until postInitLoc has run once, then 1. post_download_pack uses it to tell the first load
     * from a later updated pack.
     */
    private int state = 0;
    /**
     * Time of the last onResume, used to keep the splash visible for SPLASH_SCREEN_DURATION.
     */
    private long onResumeTime = 0;
    /**
     * -1 once destroyed, otherwise a random 0..999 drawn on each resume. Downloads and the delayed
     * drawer switch carry the value they started with and act only while it still matches, so work
     * begun before a pause or destroy is dropped.
     */
    private AtomicInteger resumeToken = new AtomicInteger(-1);

    /**
     * True while a check is scheduled; read and written under checksLock so at most one
     * ScheduledCheckTask is pending from runChecks at a time.
     */
    private Boolean checksRunned = false;
    private final Object checksLock = new Object();
    /**
     * The timer of the pending check; onPause cancels it.
     */
    private Timer checkUpdateTimer;


    /**
     * Only the exact ldpi, mdpi and xhdpi densities get their own name; every other value, e.g.
     * 480 dpi or tvdpi, falls to "hdpi". The result is sent to the server as the density
     * parameter.
     */
    private String getDensity(){
        String resolutionName = "";
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        switch(metrics.densityDpi){
            case DisplayMetrics.DENSITY_LOW:
                resolutionName = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                resolutionName = "mdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                resolutionName = "xhdpi";
                break;
            default:
                resolutionName = "hdpi";
                break;
        }
        return resolutionName;
    }


    /**
     * Returns (enough customisation files, pack timestamp acceptable). The first is true when at
     * least four directory entries start with one of the five prefixes; each matching entry
     * counts, so two splash files add two. The second is true when checktimestamp returns below 1.
     * Precondition: currentCustomsDir must exist, since listFiles is iterated directly; onCreate
     * creates it.
     */
    private Pair<Boolean, Boolean> checkResourcesAreOk(){
        int hasRes = 0;
        int hasInnerRes = 0;

        File cust_dir = new File(currentCustomsDir());
        // First pass: if a downloaded res*.zip sits in the customs directory, it is expanded into
        // the "res" directory and deleted, so the second pass counts the unpacked directory
        // instead of the archive.
        for (File f : cust_dir.listFiles()) {
            if (f.getName().startsWith("res") && f.getName().endsWith(".zip")) {
                Log.d("MY", "HAS ZIPPED RESOURCES");
                // Only the fixed name res.zip is unpacked, whatever matching name triggered the
                // branch.
                String zipname = currentCustomsDir() + "res.zip";
                File zipfile = new File(zipname);
                if (zipfile.exists()) {
                    ZipJNILib.unzip(zipname, currentCustomsDir() + "res");
                    zipfile.delete();
                }
            }
        }

        // Second pass: the listing is taken again because the unzip above may have added the res
        // directory and removed the archive.
        for (File f : cust_dir.listFiles()) {
            for (String res_n : RESOURCES_TO_CHECK) {
                if (f.getName().startsWith(res_n)) {
                    if (res_n.equals(APP_RESOURCES)) {
                        if (f.isDirectory()) {
                            // The inner entry count only feeds the log line below and does not
                            // affect the result.
                            for (File inner_f : f.listFiles()) {
                                hasInnerRes++;
                            }
                        }
                        hasRes++;
                    }
                    else {
                        hasRes++;
                    }
                }
            }
        }

        // The location id is combined with the selected language here, so the timestamp check is
        // per language while the files counted above are shared.
        int checkres = PackUtils.checktimestamp(getLocaledLocID(location_id), "1");
        Log.d("MY", "hasInnerRes: "+hasInnerRes+" "+hasRes+" "+checkres);
        return new Pair<Boolean, Boolean>(hasRes >= 4,
                checkres<1);
    }

    /**
     * Rebuilds updates_map from the customs directory and returns it as a query string, for
     * example "splash=123&bg_main=0&settings=456&bg_other=0&res=789&app_data=42&density=hdpi".
     * Holding the map's lock keeps two concurrent rebuilds (UI thread and timer thread) from
     * mixing entries.
     */
    private String checkUpdateList(){
        synchronized (updates_map) {
            updates_map.clear();
            File cust_dir = new File(currentCustomsDir());
            for (String res_n : RESOURCES_TO_CHECK) {
                for (File f : cust_dir.listFiles()) {
                    if (f.getName().startsWith(res_n)) {
                        // When several files share a prefix, the one listed last wins, since put
                        // overwrites.
                        updates_map.put(res_n, new Pair<>(f.getName(), f.lastModified()));
                    }
                }
                // A missing resource is sent as 0, and its empty name makes the background getters
                // return the bare directory path.
                if (updates_map.get(res_n) == null) {
                    updates_map.put(res_n, new Pair<>("", 0L));
                }
            }
            Log.d("SUB APP", "CHECKING TIMESTAMPS");
            // Stored under APP_DATA_KEY so the data pack's timestamp travels in the same query as
            // the file timestamps.
            long ts = PackUtils.getcurrenttimestamp(getLocaledLocID(location_id));
            updates_map.put(APP_DATA_KEY, new Pair<>("", ts));

            String params = "";
            // HashMap iteration order is unspecified, so the parameter order can vary between
            // calls; only the key=value pairs are meaningful.
            for (Map.Entry<String, Pair<String, Long>> e : updates_map.entrySet()) {
                if (!params.isEmpty()) {
                    params += "&";
                }
                params += e.getKey() + "=" + e.getValue().value;
            }
            // The density is appended after the loop, so it is always the last parameter.
            params += "&density="+getDensity();

            return params;
        }
    }

    /**
     * Replaces whatever is in the main container with a splash built from the current splash file
     * name in updates_map. Animated only when a freshly downloaded splash replaces the one already
     * shown.
     */
    private void showSplash(boolean animated){
        SplashFragment splashFragment = new SplashFragment();
        Bundle args = new Bundle();
        // The splash entry must be present in updates_map (checkUpdateList or splashLoaded put it
        // there), otherwise get returns null here.
        args.putString("ARG_SPLASH", currentCustomsDir() + updates_map.get(SPLASH_NAME).key);
        splashFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animated){
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        ft.replace(R.id.main_fragment_container, splashFragment, "splash");
        // commitAllowingStateLoss lets the splash be swapped even when splashLoaded arrives after
        // the activity state was saved, where commit would throw.
        ft.commitAllowingStateLoss();        
    }

    /**
     * Depends on checkUpdateList having filled the map; with no background file the empty name
     * yields just the customs directory path.
     */
    public static String getBackgroundMainF() {
        return currentCustomsDir() + updates_map.get(BACKGROUND_MAIN_NAME).key;
    }

    public static String getBackgroundF() {
        return currentCustomsDir() + updates_map.get(BACKGROUND_NAME).key;
    }

    /**
     * Maps each file in the res directory to its absolute path, keyed by the name without its last
     * extension: "icon.map.png" becomes "icon.map". Two files differing only in extension share a
     * key and the later one in the listing wins. A missing directory gives an empty map.
     */
    public static Map<String, String> getIconsF(){
        File resDir = new File(currentCustomsDir() + APP_RESOURCES);
        Map<String, String> map = new HashMap<>();
        if (resDir.exists() && resDir.isDirectory()){
            for(File f : resDir.listFiles()){
                String n = f.getName();
                int li = n.lastIndexOf(".");
                if (li >-1){
                    n = n.substring(0, li);
                }
                map.put(n, f.getAbsolutePath());
            }
        }        
        return map;
    }
    
    /**
     * Download callback for a newly fetched splash: refreshes only the splash entry of updates_map
     * and then shows it with a fade.
     */
    @Override
    public void splashLoaded(){
        Log.d("SUB APP", "SPLASH LOADED");
        File cust_dir = new File(currentCustomsDir());
        for (File f : cust_dir.listFiles()) {
            if (f.getName().startsWith(SPLASH_NAME)){
                updates_map.put(SPLASH_NAME, new Pair<>(f.getName(), f.lastModified()));    
            }            
        }
        // The callback may arrive off the main thread, and fragment transactions have to run on
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("SUB APP", "RUN ON UI THREAD");
                showSplash(true);
            }
        });
    }
    
    /**
     * Whether the pack archive for this location and the current language is already on disk.
     */
    private boolean hasZIP(){
        return PackUtils.checkZipExists(getLocaledLocID(location_id));    
    }

    /**
     * Startup: reads the location from the intent, builds the update query, puts up the splash and
     * then either downloads or initialises. The download path continues in the IDownloadPackDialog
     * callbacks; the other path continues in InitLocAsyncTask.
     */
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        state = 0;

        Log.d("MY", "ON MAIN ACTIVITY CREATE");

        Log.d("CACHE DIR", getCacheDir().getParentFile().getAbsolutePath());
        // Diagnostic only: logs the cache directory tree one level deep.
        for (File f : getCacheDir().listFiles()){
            Log.d("CACHE DIR", f.getAbsolutePath()+" "+f.isDirectory());
            if (f.isDirectory()) {
                for (File ff : f.listFiles()) {
                    Log.d("CACHE DIR", ff.getAbsolutePath());
                }
            }
        }

        // Must run before any path helper, since currentCustomsDir and currentMapDir read this
        // static field.
        location_id = getIntent().getStringExtra("expo_id");

        Profile.setCurrentExpoId(location_id);

        // Created up front because checkUpdateList and checkResourcesAreOk iterate its listing
        // straight away.
        File cust_dir = new File(currentCustomsDir());
        if (!cust_dir.exists()) {
            cust_dir.mkdirs();
        }

        setContentView(R.layout.activity_main_new);

        // Fills updates_map, which the splash below reads, and produces the query for a possible
        // download.
        String params = checkUpdateList();
        Log.d("SUB APP", "PARAMS: "+params);
        Log.d("SUB APP", "HAS ZIP: "+hasZIP());
        PackUtils.getInstance(this);
        Pair<Boolean, Boolean> checkRes = checkResourcesAreOk();

        SplashFragment splashFragment = new SplashFragment();
        FragmentManager fm = getSupportFragmentManager();
        // A blank splash is added first so the container is never empty; showSplash then replaces
        // it with one pointing at the real file.
        fm.beginTransaction().add(R.id.main_fragment_container, splashFragment, "splash").commit();
        // checkUpdateList puts an entry for every prefix, so this is true after it runs; with no
        // splash file the path is just the directory.
        if (updates_map.get(SPLASH_NAME) != null){
            showSplash(false);
        }

        // Downloads when fewer than four customisation files exist, or when the timestamp check
        // fails and no pack archive is present. Example: all files present but no archive and
        // checktimestamp returning 1 leads to a download; an archive on disk skips it.
        if (!checkRes.key || !(checkRes.value || hasZIP())) {
            PackUtils.trydownload(location_id, params, this);
            Log.d("SUB APP", "WILL DOWNLOAD");
        }
        else{
            doInitLocAtAsyncTask();
        }
        Log.d("SUB APP", "SUB APP STARTED");
    }

    /**
     * Makes this instance the template's current activity and push handler, draws a fresh resume
     * token and starts the periodic update check.
     */
    @Override
    protected void onResume(){
        super.onResume();

        Profile.setCurrentExpoId(location_id);
        MainActivityTemplate.currentActivity = this;
        MainActivityTemplate.currentPushHandler = this;        

        // A new token invalidates callbacks and delayed work tied to the previous resume.
        resumeToken.set(new Random().nextInt(1000));
        onResumeTime = System.currentTimeMillis();

        // Does nothing if a check is already scheduled; onPause clears the flag so this schedules
        // again after a pause.
        runChecks(location_id, 0);

        Log.d("EARLY", "RESUME SUB APP: "+MainActivityTemplate.currentActivity.isFinishing());
        MainActivityTemplate.activityResumed();
    }

    /**
     * Tear-down for onDestroy: the -1 token stops download dialogs and late inits, and the shared
     * database helpers are closed.
     */
    private void dofinish(){
        resumeToken.set(-1);
        AdsSpinner.stop();
        Profile.setCurrentExpoId(null);
        Log.d("MY", "FINISH SUB APP");
        // Each close has its own try, so a failure closing the first helper still lets the second
        // one close.
        try {
            if (Profile.myDbHelper != null) {
                Profile.myDbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Profile.barcodeDbHelper != null) {
                Profile.barcodeDbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawerLayout = null;        
    }

    @Override
    protected void onPause(){
        super.onPause();
        Log.d("MY", "PAUSE SUB APP");

        // Cancelling drops the pending check, and clearing the flag lets the next onResume
        // schedule a new one.
        if (checkUpdateTimer!=null) {
            checkUpdateTimer.cancel();
            checksRunned = false;
        }

        MainActivityTemplate.activityPaused();
    }

    @Override
    protected void onDestroy(){
        // Runs before super.onDestroy so the token is already -1 while the activity finishes.
        dofinish();
        super.onDestroy();

        Log.d("MY", "DESTROY SUB APP");
    }

    /**
     * Appends the selected language directly to the location id with no separator; this combined
     * id names the map directory, the pack archive and the timestamps.
     */
    protected static String getLocaledLocID(String loc_id){
        return loc_id+DataSettings.getSelectedLanguage();
    }


    /**
     * Returns the template's current activity, which is the last one resumed and not necessarily
     * this instance.
     */
    @Override
    public Context getCtx() {
        return MainActivityTemplate.currentActivity;
    }

    @Override
    public NotificationManager getNotificationManager() {
        return MainActivityTemplate.getNotificationManager();
    }

    /**
     * Offers a newly available pack only while this instance has a live token. Accepting starts a
     * download without a file list or customs directory and tags it with the current token, which
     * post_download_pack compares later.
     */
    @Override
    public void ask_download_pack(final String uid) {
        if (resumeToken.get() > -1) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Log.d("MY", "DOWNLOAD UID: "+uid);
                            PackUtils.downloadpack(uid, getLocaledLocID(uid), new DownloadNotifications(),
                                    0, null, getDensity(), null, resumeToken.get(), MainActivity.this);
                            MainActivityTemplate.mixpanel.track("Start Download New Content", new JSONObject());

                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTemplate.currentActivity);
            builder.setMessage((String) getResources().getText(R.string.newmapawailable))
                    .setCancelable(false)
                    .setPositiveButton((String) getResources().getText(R.string.download), dialogClickListener)
                    .setNegativeButton((String) getResources().getText(R.string.nodownload), dialogClickListener)
                    .show();
        }
    }

    /**
     * Downloads the listed files into the customs directory when there is something to fetch.
     * Otherwise it checks what is on disk: both counts must pass, or an exit dialog appears; if
     * they pass, the periodic check is rescheduled.
     */
    @Override
    public void ask_download_all_data(final String uid, final long total, final List<Pair<String, Long>> download_list) {
        Log.d("SUB APP", "ASK DOWNLOAD ALL DATA "+resumeToken.get()+" "+download_list.size());
        if (!download_list.isEmpty() && resumeToken.get() > -1) {
            Log.d("SUB APP", "downloadpack");
            PackUtils.downloadpack(uid, getLocaledLocID(uid), new DownloadNotifications(),
                    total, download_list, getDensity(), currentCustomsDir(), resumeToken.get(), MainActivity.this);
        }
        else{
            Pair<Boolean, Boolean> checkRes = checkResourcesAreOk();
            // Stricter than onCreate: a pack archive on disk does not make up for a failed
            // timestamp check here.
            if (!(checkRes.key && checkRes.value)){
                dialogandexit("No required data");
            }
            else{
                runChecks(location_id, 0);
            }
        }
    }

    /**
     * Schedules one ScheduledCheckTask unless one is already pending. repeat is the delay in
     * milliseconds, with 0 meaning the default.
     */
    private void runChecks(String location_id, long repeat){
        Log.d("MY", "runChecks: "+checksRunned);
        synchronized (checksLock) {
            if (!checksRunned) {
                checksRunned = true;
                checkUpdateTimer = new Timer();
                Log.d("MY", "runChecks next: " + repeat);
                long delay = repeat;
                // Example: runChecks(id, 0) waits 120000 ms (two minutes); runChecks(id, 5000)
                // waits five seconds.
                if (repeat == 0) {
                    delay = 120000;
                }
                // Each schedule uses a fresh Timer, because a cancelled Timer cannot take new
                // tasks.
                checkUpdateTimer.schedule(new ScheduledCheckTask(location_id), delay);
            }
        }
    }

    /**
     * One-shot update check run on the Timer's thread. It clears the guard flag and sends a fresh
     * query to PackUtils, whose callbacks decide whether to download or reschedule.
     */
    private class ScheduledCheckTask extends TimerTask{
        private String location_id;
        public ScheduledCheckTask(String location_id){this.location_id=location_id;}

        @Override
        public void run() {
            Log.d("MY", "RECHECK");
            synchronized (checksLock) {
                // Cleared first, so a callback invoked during trydownload can schedule the next
                // check through runChecks; the lock is reentrant on this thread.
                checksRunned = false;
                String params = checkUpdateList();
                Log.d("MY", "RECHECK WITH PARAMS");
                PackUtils.trydownload(location_id, params, MainActivity.this);
            }
        }
    }

    /**
     * Starts the unpack-and-open sequence for the current location; it has to be called on the
     * main thread, since AsyncTask.execute requires it.
     */
    private void doInitLocAtAsyncTask(){
        InitLocAsyncTask initTask=new InitLocAsyncTask();
        initTask.ctx=this;
        initTask.location_id=location_id;
        initTask.inner_timestamp="1";
        Log.d("EARLY", "ASYNC SETUP");
        initTask.execute();
            
    }

    /**
     * Unpacks the pack and opens the databases in doInBackground, between a progress dialog shown
     * in onPreExecute and the UI switch done in onPostExecute.
     */
    private class InitLocAsyncTask extends AsyncTask<String,Integer,Integer>{
        String location_id;
        String inner_timestamp;
        Context ctx;
        /**
         * Set in doInBackground and read in onPostExecute; only a successful font load sets it
         * true.
         */
        private boolean prepared = false;
        @Override
        protected void onPreExecute(){
            preInitLoc(ctx);
        }
        /**
         * On success, the init result is shown and a new update check is sent straight away, with
         * the query rebuilt from the files now on disk.
         */
        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);

            if (!prepared){
                dialogandexit("Some error");
            }
            else {
                Log.d("SUB APP", "ON POST EXECUTE");
                postInitLoc(ctx);
                String params = checkUpdateList();
                PackUtils.trydownload(location_id, params, MainActivity.this);
            }
        }

        /**
         * Saves the per-location local database to a shared tmp copy, unpacks the pack (which can
         * overwrite it), then copies the saved file back. copiedOk records whether that restore
         * happened, which decides how favourites are synchronised.
         */
        @Override
        protected Integer doInBackground(String... arg0) {
            Log.d("INIT", "BEFORE UNPACK");

            try {
                // The database lives under the language-specific map directory, so each language
                // keeps its own local data.
                File localDb = new File(DataSettings.getLocationsPath() + getLocaledLocID(location_id) + "/data/", DataSettings.getDbLocalsName());
                Log.d("INIT", "COPY OLD DATA: "+localDb.getAbsolutePath());
                if (localDb.exists()) {
                    // back up the local data before unpacking
                    Log.d("INIT", "OLD DATA EXIST");
                    // The tmp directory sits under the locations path and is shared by all
                    // locations, which is why the else branch removes a leftover copy.
                    new File(DataSettings.getLocationsPath()+"tmp").mkdirs();
                    FileUtils.copyFile(localDb, new File(DataSettings.getLocationsPath()+"tmp/", DataSettings.getDbLocalsName()));
                    Log.d("INIT", "COPY BACKUP: "+localDb.getAbsolutePath()+"    :    "+new File(DataSettings.getLocationsPath()+"tmp/", DataSettings.getDbLocalsName()).getAbsolutePath());
                } else {
                    // a backup left by another location or language is not restored here
                    new File(DataSettings.getLocationsPath()+"tmp/", DataSettings.getDbLocalsName()).delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long t1 = System.currentTimeMillis();
            // Unpacking is timed only for the log line below.
            boolean unzipped = PackUtils.unzippackByUID(getLocaledLocID(location_id));
            long t2 = System.currentTimeMillis();

            boolean copiedOk = false;
            // Restore only after a successful unpack and only if a backup exists; otherwise
            // copiedOk stays false.
            if (unzipped) {
                try {
                    Log.d("INIT", "COPY SAVED DATA");
                    File savedLocalDb = new File(DataSettings.getLocationsPath()+"tmp/", DataSettings.getDbLocalsName());
                    File localDb = new File(DataSettings.getLocationsPath() + getLocaledLocID(location_id) + "/data/", DataSettings.getDbLocalsName());
                    Log.d("INIT", "COPY BACKUP: " + localDb.getAbsolutePath() + "    :    " + savedLocalDb.getAbsolutePath());
                    Log.d("INIT", "COPY BACKUP: " + localDb.exists() + "  :  " + savedLocalDb.exists());
                    if (savedLocalDb.exists()) {
                        FileUtils.copyFile(savedLocalDb, localDb);
                        copiedOk = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d("INIT", "UNZIP TIME: "+(t2-t1));

            Log.d("INIT", "INIT ASYNC: LOAD DB");
            // Opens the databases from this background thread; they are stored in Profile's static
            // fields, which other code reads.
            opendb(copiedOk);

            if (copiedOk) {
                Profile.cloneFavorites(BarcodeDatabaseHelper.dbHelper, Profile.myDbHelper);
            }

            Log.d("INIT", "DB LOADED: "+Profile.myDbHelper);

            // Previously loaded map data is released so the next screen loads the newly unpacked
            // one.
            MapManager.cleanAndDetachMapData();
            try {
                // The font comes from the app's assets; an IOException here makes onPostExecute
                // show the exit dialog.
                TextureTextLib.addFont(getAssets(), "arialuni.ttf", "arial");
                prepared = true;
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }

            return 0;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

    }

    /**
     * Closes and reopens the main and barcode database helpers for the current map directory, then
     * synchronises favourites between them. Each open has its own try, so a failure leaves that
     * helper as whatever the failed step left and the method carries on.
     */
    protected void opendb(boolean copiedOk){

        File datadir = new File(MainActivity.currentMapDir()+"/data/");
        if (!datadir.exists()) {
            datadir.mkdirs();
        }
        try {
            // The old helper is closed before the field is replaced, so no connection stays open
            // once the reference is gone.
            if (Profile.myDbHelper != null) {
                Profile.myDbHelper.close();
            }
            Profile.myDbHelper = new DataBaseSupporter(this, MainActivity.currentMapDir()+"/data/", DataSettings.getDbName());
            Profile.myDbHelper.openDataBase();
            
            dbFix();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Profile.barcodeDbHelper != null) {
                Profile.barcodeDbHelper.close();
            }
            Profile.barcodeDbHelper = new BarcodeDatabaseHelper(this, MainActivity.currentMapDir());
            Profile.barcodeDbHelper.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MY", "OPENED DBS");

        // After a restored backup, favourites are cloned with the barcode helper's database as the
        // first argument. Without one, they are cloned with the arguments in the opposite order,
        // and only when isSameTables reports a difference.
        if (copiedOk){
            Log.d("MY", "COPIED OK");
            Profile.cloneFavorites(BarcodeDatabaseHelper.dbHelper, Profile.myDbHelper);
        }
        else {
            if (!Profile.isSameTables(Profile.myDbHelper, BarcodeDatabaseHelper.dbHelper)) {
                Log.d("MY", "DIFFERENT FAVORITES SIZES");
                Profile.cloneFavorites(Profile.myDbHelper, BarcodeDatabaseHelper.dbHelper);
                Log.d("MY", "RESULT: " + Profile.isSameTables(Profile.myDbHelper, BarcodeDatabaseHelper.dbHelper));
            }
            else {
                Log.d("MY", "SAME FAVORITES SIZES");
            }
        }        
    }
    
    private void dbFix(){
    }

    /**
     * For location "42" this gives <locations path>42/appcustoms/, with the trailing slash that
     * callers concatenate file names onto.
     */
    public static String currentCustomsDir(){
        return DataSettings.getLocationsPath() + location_id + "/" + APP_CUSTOMS_DIR + "/";
    }
    /**
     * Unlike the customs path, this has no trailing slash, so callers append "/data/".
     */
    public static String currentMapDir() {
        return DataSettings.getLocationsPath() + getLocaledLocID(location_id);
    }

    /**
     * Download callback when nothing is fetched: exits with a message unless both resource checks
     * pass; otherwise schedules the next check after repeat milliseconds (0 meaning two minutes).
     */
    @Override
    public void skip_download_pack(String location_id, long repeat) {
        Log.d("MY", "skip_download_pack");
        Pair<Boolean, Boolean> checkRes = checkResourcesAreOk();
        if (!(checkRes.key && checkRes.value)){
            dialogandexit((String)getResources().getText(R.string.no_required_data));
        }
        else{
            runChecks(location_id, repeat);
        }
    }

    /**
     * Shows a non-cancellable message whose only button finishes the current activity; nothing is
     * shown if that activity is already finishing.
     */
    private void dialogandexit(String message){
        if (!MainActivityTemplate.currentActivity.isFinishing()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivityTemplate.currentActivity.finish();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTemplate.currentActivity);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton((String) getResources().getText(R.string.ok), dialogClickListener)
                    .show();
        }
    }

    /**
     * Download-finished callback. Before the first init (state 0) it applies onCreate's criteria
     * again and starts init only for a download begun under the current token. After init (state
     * 1) it offers to reload the new pack, and only when one was actually loaded.
     */
    @Override
    public void post_download_pack(String location_id, boolean package_loaded, int rv) {
        Log.d("SUB APP", "new map downloaded");
        Pair<Boolean, Boolean> checkRes = checkResourcesAreOk();
        if (state==0){
            Log.d("SUB APP", "AFTER CHECK: "+checkRes.key+" : "+checkRes.value+" : "+hasZIP());
            if (!checkRes.key || !(checkRes.value || hasZIP())){
                dialogandexit("No required data");
            }
            else{
                // rv is the token the download was started with; a mismatch means the activity
                // paused or was destroyed in between, so init is left to a later run.
                if (rv == resumeToken.get()) {
                    doInitLocAtAsyncTask();
                }
            }
        }
        else {
            if (package_loaded && !MainActivityTemplate.currentActivity.isFinishing() && state==1) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                doInitLocAtAsyncTask();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTemplate.currentActivity);
                builder.setMessage((String) getResources().getText(R.string.mapdled))
                        .setCancelable(false)
                        .setPositiveButton((String) getResources().getText(R.string.open), dialogClickListener)
                        .setNegativeButton((String) getResources().getText(R.string.notnow), dialogClickListener)
                        .show();

            }

            Log.d("ASYNC", "DownloadMapTask onpostxec");

        }
    }

    /**
     * Shows a blocking progress dialog on the activity; postInitLoc dismisses it.
     */
    protected void preInitLoc(Context ctx){
        Log.d("MY", "NEW MAIN SCREEN");

        initDialog = new ProgressDialog(ctx);
        initDialog.setMessage((String) getResources().getText(R.string.unpackres));
        initDialog.setIndeterminate(true);
        initDialog.setCancelable(false);
        initDialog.show();
        // setCancelable(false) stops the back key from cancelling, so this listener only runs if
        // the dialog is cancelled in code.
        initDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MainActivityTemplate.currentActivity.finish();
            }
        });
    }
    /**
     * Hides the progress dialog and, on the first init of a live instance, switches from splash to
     * the drawer after the rest of the splash time. state becomes 1 in every case, so later
     * downloads count as updates.
     */
    protected void postInitLoc(Context ctx) {
        initDialog.dismiss();
        Log.d("SUB APP", "DIALOG DISMISSED");
        final int rv = resumeToken.get();
        if (state==0 && rv>-1) {
            // Example: init done 700 ms after onResume gives 2000 - 700 = 1300 ms; done after 2500
            // ms gives -500, clamped to 0.
            long delay = SPLASH_SCREEN_DURATION - (System.currentTimeMillis() - onResumeTime);
            if (delay < 0) {
                delay = 0;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The token captured above must still be current; a pause/resume or destroy
                    // during the delay cancels the switch.
                    if (!MainActivityTemplate.currentActivity.isFinishing() && resumeToken.get() == rv) {

                        AdsSpinner.init();


                        drawerLayout = new DrawerLayoutFragment();
                        Bundle args = new Bundle();
                        args.putString(DrawerLayoutFragment.ARG_START_SCREEN, DrawerLayoutFragment.MAIN_SCREEN);
                        drawerLayout.setArguments(args);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.fade_in_zoom, R.anim.fade_out_zoom);
                        ft.replace(R.id.main_fragment_container, drawerLayout, "drawer");
                        ft.commit();

                        // Starts periodic checks now that the main UI is up; a check already
                        // pending makes this a no-op.
                        runChecks(location_id, 0);
                    }
                }
            }, delay);
        }
        state = 1;
    }    
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On return from another screen the ads are shown in this screen's view again.
        ImageView adView = (ImageView) findViewById(R.id.advertise_img);
        // The ad view exists only in layouts that contain it, so a missing view is skipped.
        if (hasFocus && adView != null) {
            AdsSpinner.setAdView(adView, this);
            AdsSpinner.updateAdView();
        }
    }

    /**
     * Calls the framework's back handling directly, skipping this class's override, so the
     * confirmation dialog is not shown again.
     */
    private void goBack(){
        super.onBackPressed();
    }

    /**
     * The back button of a page shown in the drawer (android:onClick of activity_info_about).
     */
    public void onButtonClick(View v) {
        // Goes through the override so the drawer gets the first chance to handle it.
        onBackPressed();
    }

    /**
     * The drawer handles back first. If it does not consume the press, a non-empty back stack is
     * popped; on an empty stack the user must confirm before the user is logged out and the
     * activity closes. In single-app mode, closing goes through default back handling; in
     * multi-app mode the current activity is finished and the expo list becomes visible.
     */
    @Override
    public void onBackPressed() {
        boolean blockPressed = false;
        int stack = 0;
        if (drawerLayout != null) {
            // The stack size is read before backPressed, which may change it.
            stack = drawerLayout.backStackSize();
            blockPressed = drawerLayout.backPressed();
        }
        Log.d("MY", "BACK PRESSED: "+blockPressed+" : "+stack);

        if (!blockPressed) {
            if (stack > 0) {
                super.onBackPressed();
            } else {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Logout and cookie clearing below run in both branches, after the
                                // closing step has begun.
                                if (!MainActivityTemplate.isMultiApp) {
                                    goBack();
                                } else {
                                    if (!MainActivityTemplate.currentActivity.isFinishing()) {
                                        MainActivityTemplate.currentActivity.finish();
                                    }
                                }

                                Profile.logout();
                                Profile.forgetCookies();

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                // The question shown follows the mode: exit the application when single-app,
                // return to the expos list otherwise.
                String text = (String) getResources().getText(R.string.go_to_expos_list);
                if (!MainActivityTemplate.isMultiApp) {
                    text = (String) getResources().getText(R.string.exit_application);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTemplate.currentActivity);
                builder.setMessage(text)
                        .setCancelable(false)
                        .setPositiveButton((String) getResources().getText(R.string.yes), dialogClickListener)
                        .setNegativeButton((String) getResources().getText(R.string.no), dialogClickListener)
                        .show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        //note: don't delete the call below
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }


    /**
     * May be called off the main thread, so the dialog is built inside runOnUiThread. A generic
     * message is shown, with the notification title as the button label.
     */
    @Override
    public void handlePushNotification(final String title, final int msg_type, int msg_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage((String)MainActivity.this.getResources().getText(R.string.pushmessage))
                        .setCancelable(false)
                        .setPositiveButton(title, null)
                        .show();

                try {
                    JSONObject props = new JSONObject();
                    // msg_type below 1 maps to "News", 1 to "Event_Mentioned", 2 to
                    // "Company_Mentioned"; higher values get no type.
                    if(msg_type < 1){ props.put("type", "News"); }
                    else if(msg_type == 1){ props.put("type", "Event_Mentioned"); }
                    else if(msg_type == 2){ props.put("type", "Company_Mentioned"); }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Set by the fragments themselves so that permission and activity results can reach them; null
     * until they register.
     */
    ScanFragment scFrag = null;
    CabinetFragment cabFrag = null;

    public void setScanningFragment(ScanFragment fragment){
        scFrag = fragment;
    }
    public void setCabinetFragment(CabinetFragment cabFrag){
        this.cabFrag = cabFrag;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode & 0xffff) { // a fragment's request (ScanFragment) comes back shifted
            case 0:
                // Two results are expected: both granted initialises scanning; exactly one denied
                // shows cameradenied for index 0 and storagedenied for index 1. A cancelled
                // request (empty arrays) or both denied falls to the last message.
                Log.d("MY", "ON REQUEST PERMISSIONS RESULT: "+scFrag);
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Scanning starts only if the scan fragment has registered itself; the toast
                    // is shown either way.
                    if (scFrag!=null){
                        scFrag.init();
                    }
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.permissionsgranted), Toast.LENGTH_LONG).show();
                } else if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.cameradenied), Toast.LENGTH_LONG).show();
                } else if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.storagedenied), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.camerastoragedenied), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Starts cls with request code 1; its result comes back in onActivityResult.
     */
    public void callActivity(Class<?> cls){
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, 1);
    }

    /**
     * The request code is not checked: any OK result carrying LOGGEDIN = true refreshes the
     * registered cabinet fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data.getBooleanExtra("LOGGEDIN", false)) {
                // the user has logged in, refresh the cabinet screen
                Log.d("MainActivity", "LOGGED IN!!!");

                if (cabFrag!=null){
                    cabFrag.refresh();
                }
            }
        }
    }
}
