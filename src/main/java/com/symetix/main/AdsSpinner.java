/*
 * Rotates a list of ads through one ImageView and opens the target of whichever ad is current when
 * activateAd is called. init reads the ads table in position order into a static list and starts a
 * background thread. That thread advances currentAdIndex every AD_SHOW_TIME milliseconds and calls
 * updateAdView, which decodes the matching image and posts it to the view on the stored activity's
 * UI thread. setAdView supplies the view and activity, which updateAdView and activateAd both use.
 * All state is static and shared between the spinner thread and callers; the synchronized methods
 * lock on the class.
 */
package com.symetix.main;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.symetix.main.navitech.activities.CompanyDescriptionActivity;
import com.symetix.main.navitech.activities.EventDescriptionActivity;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.neoapplib.db.ISqlSelectMode;
import com.symetix.neoapplib.profile.Profile;

import java.util.ArrayList;
import java.util.List;

public class AdsSpinner {
    /**
     * The bitmap is decoded on the calling thread; the view itself is changed only on the UI
     * thread of the stored activity. An out-of-range currentAdIndex leaves the image unchanged.
     */
    public static synchronized void updateAdView() {
        if (ads != null) {
            if (currentAdIndex < ads.size()) {
                curAd = ads.get(currentAdIndex);
                if (adView != null) {
                    String f_name = curAd.image_file;
                    // use the high-resolution variant of the image
                    int dot_ind = f_name.lastIndexOf(".");
                    if (dot_ind > -1) {
                        f_name = f_name.substring(0, dot_ind) + "@2x" + f_name.substring(dot_ind);
                    }
                    // Images are looked up under data/ads of the current map directory; if
                    // decodeFile cannot read the file it returns null, and setImageBitmap(null)
                    // clears the view.
                    final Bitmap myBitmap = BitmapFactory.decodeFile(MainActivity.currentMapDir() + "/data/ads/" + f_name);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.setImageBitmap(myBitmap);
                        }
                    });
                }
            }
        }

        // Hiding runs after the update above, so when ShowAds() is false the view may still
        // receive the latest bitmap while gone.
        if ((ads == null) || (!MainActivity.ShowAds())) {
            if (adView != null) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public static synchronized void setAdView(ImageView view, Activity cont) {
        // Passing the same view and activity again does nothing; a change to either refreshes at
        // once, so the new view shows the current ad without waiting for the next rotation.
        if ((cont != context) || (adView != view)) {
            adView = view;
            context = cont;

            updateAdView();
        }
    }

    /**
     * Polls every 100 ms. The loop ends when stop() clears running, when a later init starts
     * another thread, or when the thread is interrupted.
     */
    private static class AdsSpinThread extends Thread {
        public void run() {
            // Without a list the loop below never starts, though the first updateAdView still runs
            // and hides the view.
            if (ads == null) {
                running = false;
            }

            // Each new thread restarts rotation at the first ad and shows it immediately.
            currentAdIndex = 0;
            updateAdView();
            long lastTime = System.currentTimeMillis();

            // The thread == this check lets a later init take over: the older thread sees it was
            // replaced and exits within about one 100 ms poll.
            while (running && thread == this) {
                // With a 5000 ms show time and 100 ms polling, each ad stays up for roughly 5.0 to
                // 5.1 seconds.
                if (System.currentTimeMillis() - lastTime > AD_SHOW_TIME) {
                    lastTime = System.currentTimeMillis();

                    // With three ads the index runs 0, 1, 2, 0, and so on.
                    currentAdIndex++;
                    // With an empty list this keeps currentAdIndex at 0, and updateAdView then
                    // skips because 0 < 0 is false.
                    if (currentAdIndex >= ads.size()) {
                        currentAdIndex = 0;
                    }
                    updateAdView();
                }

                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    private static ImageView adView;
    private static Activity context;

    private static boolean running = false;

    private static List<AdInfo> ads = null;
    private static int currentAdIndex = 0;
    private static AdInfo curAd = null;

    private static AdsSpinThread thread = null;

    /**
     * Display time of each ad, in milliseconds.
     */
    private final static long AD_SHOW_TIME = 5000;

    static class SelectAds implements ISqlSelectMode {
        @Override
        public String getSelectRequest() {
            // Column order here must match the indices 0 to 3 that init reads.
            return "SELECT image_file, company_id, event_id, href FROM ads ORDER BY position";
        }
    }

    /**
     * A company_id or event_id of -1 means the ad has no such target.
     */
    static class AdInfo {
        public String image_file = "";
        public long company_id = -1;
        public long event_id = -1;
        public String href = "";
    }

    /**
     * Each call rebuilds the list and starts a spinner thread, which replaces an earlier one.
     */
    public static void init() {
        ads = new ArrayList<>();

        // Profile.myDbHelper must be ready before init is called.
        SQLiteCursor ads_cursor = Profile.myDbHelper.select(new SelectAds());
        if (ads_cursor.moveToFirst()) {
            do {
                AdInfo ad_info = new AdInfo();
                ad_info.image_file = ads_cursor.getString(0);
                ad_info.company_id = ads_cursor.getLong(1);
                ad_info.event_id = ads_cursor.getLong(2);
                ad_info.href = ads_cursor.getString(3);

                ads.add(ad_info);
            } while (ads_cursor.moveToNext());
        }
        ads_cursor.close();

        // running is set before start so the new thread's loop condition holds on its first check.
        running = true;
        thread = new AdsSpinThread();
        thread.start();
    }

    /**
     * Only clears the flag; the thread exits at its next poll and the last image stays on the
     * view.
     */
    public static void stop() {
        running = false;
    }

    public static void activateAd() {
        // curAd stays null until updateAdView has picked an ad, and then nothing is opened.
        Log.d("MY", "ACTIVATE AD " + curAd);

        if (curAd != null) {
            // Targets are tried in a fixed priority: company, then event, then href. Ids are cast
            // to int and sent with pos 0 and a one-element idList.
            if (curAd.company_id > -1) {
                Intent intent = new Intent(context, CompanyDescriptionActivity.class);

                intent.putExtra("id", (int)curAd.company_id);
                intent.putExtra("pos", 0);
                int[] list = new int[]{(int)curAd.company_id};
                intent.putExtra("idList", list);
                context.startActivity(intent);
            }
            else if (curAd.event_id > -1) {
                Intent intent = new Intent(context, EventDescriptionActivity.class);

                intent.putExtra("id", (int)curAd.event_id);
                intent.putExtra("pos", 0);
                int[] list = new int[1];
                list[0] = (int)curAd.event_id;
                intent.putExtra("idList", list);
                context.startActivity(intent);
            }
            else if (curAd.href.length() > 0)  {
                String url = curAd.href;
                if ((!url.startsWith("http://")) && (!url.startsWith("https://"))) {
                    url = "http://" + url;
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
            }
        }
    }
}
