/*
 * Entry screen of the app. On first start it unpacks a bundled archive into the locations folder,
 * then shows the main layout with a splash screen and, after a delay, a language chooser. Choosing
 * English or Russian sets the locale and calls startApp. startApp either builds a tabbed pager in
 * place of the splash or opens the location activity with LOCATION_ID. Incoming push messages are
 * shown as a dialog on the UI thread and tracked through the mixpanel field.
 */
package com.symetix.main.navitech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.activities.tabs.SampleFragmentPagerAdapter;
import com.symetix.neoapplib.data.DataSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import jnitest.symetix.com.jniziplib.ZipJNILib;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MainActivityTemplate
{


    /**
     * Delay in milliseconds, 2000, between the call to languageSelect and the language chooser
     * appearing over the splash.
     */
    private static final long SPLASH_SCREEN_DURATION = 2000;


    public static final String TAG = MainActivity.class.getSimpleName();

    private RelativeLayout rlUsers, rlLogout, rlLogin;

    Context context = this;

    /**
     * Each language button sets its locale before startApp, so the app starts in the chosen
     * language. Any other view id falls through and does nothing.
     */
    public void onButtonClick(View v) {
        Intent nIntent = null;
        boolean callActivity = false;
        Log.d("BUTTON CLICK", "CLICKED");
        switch (v.getId()) {
            case R.id.button_english:
                setupLocale(new Locale("en"));
                startApp();
                break;
            case R.id.button_russian:
                setupLocale(new Locale("ru"));
                startApp();
                break;
        }

        if(callActivity)
            startActivity(nIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("PAUSE", "MAINACTIVITY PAUSED");
    }

    @Override
    protected void onResume() {
        // These are reassigned on every resume, so the shared fields point at this instance again
        // after another screen was in front; before super, whose push dispatch needs them.
        currentPushHandler = this;
        currentActivity = this;
        super.onResume();
        Log.d("EARLY", "RESUME");
    }

    @Override
    protected void initContentView() {
        try {

            Log.d("MY", "COPY FROM ASSETS");

            String zipname = "company.zip";

            // The unpacked folder is the only marker checked, so the archive is copied and
            // unzipped only while aboutatomexpo is absent.
            File zip_folder = new File(DataSettings.getLocationsPath() + "aboutatomexpo");
            if (!zip_folder.exists()) {
                // The archive is first copied from assets to a real file because the unzip call
                // takes file paths. The parent folder is created before that output file.
                InputStream assetsInput = getAssets().open(zipname);
                new File(DataSettings.getLocationsPath()).mkdirs();
                File zip_f = new File(DataSettings.getLocationsPath() + zipname);
                if (!zip_f.exists())
                    zip_f.createNewFile();
                OutputStream os = new FileOutputStream(zip_f);
                IOUtils.copy(assetsInput, os);
                assetsInput.close();
                os.close();
                ZipJNILib.unzip(zip_f.getAbsolutePath(), DataSettings.getLocationsPath() + "aboutatomexpo");
                // The copied archive is removed once it is unpacked, which leaves only the folder.
                zip_f.delete();

            }
        } catch (IOException e) {
            // An IOException, such as a missing asset, is only printed, and the layout below is
            // still set.
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main_multi);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);



    }

    @Override
    public void onBackPressed() {
        // Back from the splash closes the activity only while the language chooser is visible.
        // During the splash delay, or once the main tabs show, the inherited back handling runs.
        View splashLayout = findViewById(R.id.splash_layout);

        if (splashLayout.getVisibility() == View.VISIBLE) {
            View lang_lay = findViewById(R.id.select_language);
            if (lang_lay.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                super.onBackPressed();
            }

        } else
            super.onBackPressed();

    }


    @Override
    protected void languageSelect() {

        // The Handler is created on the calling thread, so the chooser is made visible on that
        // thread's looper once SPLASH_SCREEN_DURATION has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                findViewById(R.id.select_language).setVisibility(View.VISIBLE);


            }
        }, SPLASH_SCREEN_DURATION);


    }


    @Override
    protected void startApp(){
        // With isMultiApp set, the pager and tabs are built here and the splash is hidden.
        // Otherwise the location activity is started with LOCATION_ID as expo_id, and this screen
        // is left as it is.
        if(isMultiApp){
            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), this));
            final TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(viewPager);
            // After the tabs are linked to the pager, the first tab is selected explicitly.
            tabLayout.getTabAt(0).select();
            View spl_lay = findViewById(R.id.splash_layout);
            View main_lay = findViewById(R.id.main_tabs_layout);

            spl_lay.setVisibility(View.GONE);
            main_lay.setVisibility(View.VISIBLE);
        } else {
            Intent intent = new Intent(this, com.symetix.main.navitech.activities.MainActivity.class);
            intent.putExtra("expo_id", LOCATION_ID);

            startActivity(intent);
        }


    }

    /**
     * The empty body means the inherited focus handling is not run for this screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void handlePushNotification(final String title, final int msg_type, final int msg_id) {
        // The dialog is built on the UI thread through runOnUiThread. It cannot be cancelled, and
        // its only button is labelled with title and just closes it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage((String) getResources().getText(R.string.pushmessage))
                        .setCancelable(false)
                        .setPositiveButton(title, null)
                        .show();

                try {
                    JSONObject props = new JSONObject();

                    // msg_type sets the tracked type: below 1 is News, 1 is Event_Mentioned and 2
                    // is Company_Mentioned. Above 2, the event is tracked with no type property.
                    if (msg_type < 1)
                        props.put("type", "News");
                    else if (msg_type == 1)
                        props.put("type", "Event_Mentioned");
                    else if (msg_type == 2)
                        props.put("type", "Company_Mentioned");
                    mixpanel.track("Use notification",
                            props);
                } catch (JSONException e) {
                    // Ignore this
                }

            }

        });
    }

}
