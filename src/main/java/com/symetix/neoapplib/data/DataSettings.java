package com.symetix.neoapplib.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;

import com.symetix.neoapplib.R;

import java.util.Locale;

/**
 * App-wide settings and state: the organiser's servers (from res/values/settings.xml), where the
 * content packs live, the chosen language and the push registration.
 */
public class DataSettings {
    /** Map build of the packs this app reads; part of a bundled pack's asset name. */
    public static String MAPMODE = "gl";
    public static boolean DEBUGMODE = false;

    private static final int MAP_FORMAT_VERSION = 1;

    private static Context context;
    private static String host = "";
    private static String secureHost = "";
    private static String serverLogin = "";
    private static String serverZones = "";
    private static String serverUpdate = "";
    private static String newsHost = "";
    private static String leadScanHost = "";
    private static String contentIdentifier = "";
    private static String dbName = "";
    private static String dbLocalsName = "";
    private static String locationsFolder = "";
    private static String selectedLanguage = "ru";
    private static String pushRegId = "";
    private static boolean hasPlayServices = false;
    private static int brandZoneWidth = 0;
    private static int brandZoneHeight = 0;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        Resources res = ctx.getResources();
        host = res.getString(R.string.server_host);
        secureHost = res.getString(R.string.server_secure_host);
        serverLogin = res.getString(R.string.server_login);
        serverZones = res.getString(R.string.server_zones);
        serverUpdate = res.getString(R.string.server_update);
        newsHost = res.getString(R.string.news_host);
        leadScanHost = res.getString(R.string.leadscan_host);
        contentIdentifier = res.getString(R.string.content_identifier);
        dbName = res.getString(R.string.db_name);
        dbLocalsName = res.getString(R.string.db_locals_name);
        locationsFolder = res.getString(R.string.locations_folder);
    }

    /** The app's folder on external storage, ending in "/". */
    public static String getLocationsPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + locationsFolder + "/";
    }

    /** Base address of the organiser's API, ending in "/". */
    public static String getHost() {
        return host;
    }

    public static String getSecureHost() {
        return secureHost;
    }

    public static String getServerLogin() {
        return serverLogin;
    }

    public static String getServerZones() {
        return serverZones;
    }

    /** Base address of the content packs, without a trailing "/". */
    public static String getServerUpdate() {
        return serverUpdate;
    }

    /** Base address of the news feeds, ending in "/". */
    public static String getNewsHost() {
        return newsHost;
    }

    /** Base address of the lead-scanning service, ending in "/". */
    public static String getLeadScanHost() {
        return leadScanHost;
    }

    /** Which content the server sends: the app's kind of content in the chosen language. */
    public static String getContentIdentifier() {
        return contentIdentifier + "-" + selectedLanguage;
    }

    public static int getMapFormatVersion() {
        return MAP_FORMAT_VERSION;
    }

    /** The content database inside a pack's data folder. */
    public static String getDbName() {
        return dbName;
    }

    /** The user's own database (favourites, notes, scanned badges) beside the content one. */
    public static String getDbLocalsName() {
        return dbLocalsName;
    }

    public static String getSelectedLanguage() {
        return selectedLanguage;
    }

    /** Switches the app's resources to the locale and remembers its language. */
    public static void setupLocale(Context ctx, Locale locale) {
        Locale.setDefault(locale);
        selectedLanguage = locale.getLanguage();
        for (Resources res : new Resources[]{ctx.getResources(), ctx.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPushRegId() {
        return pushRegId;
    }

    public static void setPushRegId(String regId) {
        pushRegId = regId;
    }

    public static boolean getHasPlayServices() {
        return hasPlayServices;
    }

    public static void setHasPlayServices(boolean has) {
        hasPlayServices = has;
    }

    public static int getBrandZoneWidth() {
        return brandZoneWidth;
    }

    public static void setBrandZoneWidth(int width) {
        brandZoneWidth = width;
    }

    public static int getBrandZoneHeight() {
        return brandZoneHeight;
    }

    public static void setBrandZoneHeight(int height) {
        brandZoneHeight = height;
    }
}
