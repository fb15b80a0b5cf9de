/*
 * Base launch activity that sets up app-wide services and then hands control to a subclass.
 * onCreate stores the instance as the shared context, initializes DataSettings, and calls
 * initContentView. It then requires mounted external storage, or shows a dialog that ends the
 * process. On success it configures the image loader and icon font, posts a Play Services and
 * push-registration check, starts Mixpanel tracking, applies the default locale, and calls
 * startApp either directly or after a language dialog. The push registration id is cached in
 * private preferences together with the app version code, and it is discarded when the version
 * changes. Static members expose the notification manager, the push handler and visibility state
 * to other code.
 */
package com.symetix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.symetix.main.navitech.R;
import com.symetix.neoapplib.data.DataSettings;
import com.symetix.neoapplib.data.MapManager;
import com.symetix.neoapplib.utils.HttpReqType;
import com.symetix.neoapplib.utils.JSONGetter;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MainActivityTemplate extends AppCompatActivity implements PushNotificationHandler {
    public static final String LOCATION_ID = "SZBSOB111N";
    /**
     * Sent as the orgid query parameter when the device subscribes for pushes.
     */
    public static final String ORGANIZER_ID = "OVLCLPGLBR";
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Assigned in onCreate from the application context; getNotificationManager returns null
     * before the first onCreate.
     */
    private static NotificationManager notificationManager;

    /**
     * Points at the most recently created instance.
     */
    protected static Context mainContext;

    /**
     * defaultLocale and selectLang are filled by customSetup, which onCreate calls before reading
     * them.
     */
    protected static String defaultLocale;

    protected static boolean selectLang;

    public static final Boolean isMultiApp = false;

    /**
     * Created in the posted Play Services check, or lazily in registerInBackground if still null.
     */
    public static GoogleCloudMessaging gcm;

    /**
     * callPushNotification delivers only to this handler, and dofinish resets it to null.
     */
    public static PushNotificationHandler currentPushHandler = null;
    /**
     * In this class it is only read for logging.
     */
    public static Activity currentActivity = null;

    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Passed to gcm.register to obtain the registration id.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Set only when onCreate passes the storage check.
     */
    public static ImageLoader imageLoader;

    /**
     * Stays null until onCreate passes the storage check, which is why dofinish tests it before
     * flushing.
     */
    public static MixpanelAPI mixpanel = null;

    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Being static, it is bound at compile time, so the call in onCreate always runs this version:
     * the language dialog is enabled and Russian is the default.
     */
    protected static void customSetup() {
        selectLang = true;
        defaultLocale = "ru";
    }

    /**
     * Called in onCreate right after DataSettings.init and before the storage check, so it runs
     * even when the app then exits.
     */
    protected abstract void initContentView();
    /**
     * Runs either straight from onCreate or from the language dialog's button listener.
     */
    protected abstract void startApp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before any other setup so the static context refers to this instance from here
        // on.
        mainContext = this;

        Log.d("MY", "ON CREATE! " + savedInstanceState);

        // Initialized first because later steps here read and write it: host, push id, Play
        // Services flag and locale.
        DataSettings.init(this);

        initContentView();

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        boolean mExternalStorageAvailable = false;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // We can read and write the media

            mExternalStorageAvailable = true;

        } else {

            // Something else is wrong. It may be one of many other states, but

            // all we need to know is we can neither read nor write

            mExternalStorageAvailable = false;

        }

        // Without storage, none of the loader, push or Mixpanel setup runs and startApp is never
        // called; the dialog's button ends the process.
        if (!mExternalStorageAvailable) {

            dialogandexit((String) getResources().getText(R.string.insertcard));

        } else {

            imageLoader = ImageLoader.getInstance();

            // Both memory and disc caches are limited to 2 * 1024 * 1024 = 2,097,152 bytes, and
            // cached images are capped at 480x800. Disc copies are stored as JPEG at quality 75,
            // loading uses three threads, and downloads have a 5 s connect timeout and a 30 s read
            // timeout.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .memoryCacheExtraOptions(480, 800)
                    .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .discCache(new TotalSizeLimitedDiscCache(getCacheDir(), 2 * 1024 * 1024)) // 2 Mb
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .writeDebugLogs()
                    .build();

            imageLoader.init(config);

            Iconify.with(new FontAwesomeModule());

            Log.d("EARLY START", "PRE RUNNABLE");

            // The handler is created on the main thread, so a delay of 0 still defers the check
            // until onCreate has returned, and it runs on the UI thread where the error dialog can
            // be shown.
            Handler handler = new Handler();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("GCM", "Check play serv");
                    // The result is stored in DataSettings so it can be read after this check.
                    DataSettings.setHasPlayServices(checkPlayServices());

                    if (DataSettings.getHasPlayServices()) {
                        Log.d("GCM", "Has play serv");
                        Log.d("GCM", DataSettings.getPushRegId().toString());

                        gcm = GoogleCloudMessaging.getInstance(MainActivityTemplate.this);
                        // The cached id replaces DataSettings' value; an empty result means none
                        // was stored or the app version changed, and registration then starts.
                        DataSettings.setPushRegId(getRegistrationId(MainActivityTemplate.this));

                        if (DataSettings.getPushRegId().isEmpty()) {
                            Log.d("GCM", "Should register");
                            registerInBackground();
                        }
                    }
                }
            };

            handler.postDelayed(runnable, 0);

            mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);

            customSetup();

            // Tracked before the language is chosen.
            mixpanel.track("App Started", new JSONObject());

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The default locale is applied even when the dialog follows; the user's choice then
            // overrides it.
            setupLocale(new Locale(defaultLocale));

            Log.d("EARLY START", "" + selectLang);

            if (!selectLang) {
                startApp();
            } else {
                languageSelect();
            }
        }
    }

    /**
     * Both buttons share one listener. The locale is set to the pressed button's language and
     * startApp runs.
     */
    protected void languageSelect() {
        DialogInterface.OnClickListener languageListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject props = new JSONObject();

                    // The positive button maps to English and the negative to Russian; any other
                    // which value records no lang property and falls back to English below.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            props.put("lang", "en");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            props.put("lang", "ru");
                            break;
                    }

                    // Tracking errors from building props are swallowed so the locale is still set
                    // and startApp still runs.
                    mixpanel.track("Language selected", props);
                } catch (JSONException e) {
                }

                setupLocale(new Locale(which == DialogInterface.BUTTON_NEGATIVE ? "ru" : "en"));
                startApp();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getResources().getString(com.symetix.neoapplib.R.string.select_language));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "English", languageListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Русский", languageListener);
        dialog.show();
        // Back cancels the dialog and finishes the activity, so startApp is never called on that
        // path.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    finish();
                    result = true;
                }
                return result;
            }
        });
    }

    protected void setupLocale(Locale locale) {
        DataSettings.setupLocale(this, locale);
    }

    /**
     * The dialog is not cancelable, so its button is the only way out: teardown runs, then the
     * process exits.
     */
    protected void dialogandexit(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.closedialog);
        dialog.setCancelable(false);
        TextView text = (TextView) dialog.findViewById(R.id.tv_dialog_1);
        text.setText(message);

        Button button = (Button) dialog.findViewById(R.id.btn_dialog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofinish();
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * Shared teardown for onDestroy and the exit dialog. The mixpanel check matters when onCreate
     * stopped at the storage check, since mixpanel is set only after it.
     */
    protected void dofinish() {
        if (mixpanel != null) {
            mixpanel.flush();
        }

        Log.d("MY", "DESTROY MAIN APP");
        MapManager.cleanAndDetachMapData();
        currentPushHandler = null;

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows the resolution dialog, and any other
     * error finishes the activity; both return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GCM", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Example: with an id saved at version code 12 and version 13 installed, this returns "" and
     * registration is done again.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("GCM", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCM", "App version changed.");
            return "";
        }

        Log.i("GCM", "REGISTRATION ID: " + registrationId);

        return registrationId;
    }

    /**
     * Reads and writes both go through this file named after the class's simple name, so both
     * paths see the same keys.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainActivityTemplate.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Reads the versionCode of this app's own package; the lookup failure is turned into an
     * unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Network work runs off the UI thread. The device is registered with GCM, then subscribed at
     * the host's profile/subscribe/<android id> endpoint with orgid, token and android_token=true.
     */
    private void registerInBackground() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MainActivityTemplate.this);
                    }

                    // DataSettings gets the new id at once, even if the server subscription below
                    // fails.
                    DataSettings.setPushRegId(gcm.register(SENDER_ID));
                    msg = "Device registered, registration ID=" + DataSettings.getPushRegId();

                    String subscribeUrl = DataSettings.getHost() + "profile/subscribe/" +
                                        DataSettings.getAndroidId() +
                                        "?orgid=" + ORGANIZER_ID +
                                        "&token=" + DataSettings.getPushRegId() +
                                        "&android_token=true";

                    JSONObject obj = (JSONObject) JSONGetter.getJSON(subscribeUrl, HttpReqType.GET, null, -1, -1, false).key;

                    // The id is saved locally only on an ok:true reply; a missing or false ok
                    // leaves preferences empty, so the next launch registers again.
                    if (obj.has("ok")) {
                        if (obj.getBoolean("ok")) {
                            storeRegistrationId(MainActivityTemplate.this, DataSettings.getPushRegId());
                        }
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                } catch (JSONException e) {
                    msg = "JSON parse error : " + e.getMessage();
                }

                // The message is only logged in onPostExecute.
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d("GCM", "register on post execute" + msg);
            }
        }.execute();
    }

    /**
     * The version code is saved next to the id so getRegistrationId can detect an upgrade; commit
     * writes synchronously.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Kept in step by onResume and onPause, and public so other code can update or read it.
     */
    private static boolean activityVisible;
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getIntent keeps returning the launching intent, so a push carried in it is removed once
        // dispatched, and a later resume does not dispatch it again.
        Intent intent = getIntent();
        String title = intent.getStringExtra("PushMessage");

        Log.d("GCM", title + " " + intent);

        if (title != null) {
            // Type and id default to -1 when the intent carries no such extra.
            int msg_type = intent.getIntExtra("PushMessageType", -1);
            int msg_id = intent.getIntExtra("PushMessageId", -1);

            callPushNotification(title, msg_type, msg_id);
            intent.removeExtra("PushMessage");
        }

        activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MY", "PAUSE MAIN APP");
        activityPaused();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before the framework's own onDestroy.
        dofinish();

        super.onDestroy();
    }

    /**
     * Static, so it can be called without an activity instance; with no handler registered the
     * message is only logged.
     */
    public static void callPushNotification(String title, int msg_type, int msg_id) {
        Log.d("GCM", "CALL PUSH NOTIFICATION: " + title + " " + msg_type + " " + msg_id);
        Log.d("GCM", currentPushHandler + " " + currentActivity);
        if (currentPushHandler != null) {
            currentPushHandler.handlePushNotification(title, msg_type, msg_id);
        }
    }
}
