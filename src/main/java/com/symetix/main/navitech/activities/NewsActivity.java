/*
 * Shows the location's RSS news feed in a list, with an ad banner and a back button. Each time the
 * screen resumes, an UpdateTask fetches the feed off the UI thread, sorts it newest first and
 * reconciles it with the stored list of already-read titles. It then hands the result to the list
 * adapter on the UI thread. The stopAsync flag is cleared in onResume and set in onStop, so a
 * running task skips its remaining steps once the screen is stopped.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.adapters.NewsListAdapter;
import com.symetix.main.navitech.activities.news.AlreadyReadItem;
import com.symetix.main.navitech.activities.news.RssItem;
import com.symetix.neoapplib.data.DataSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack;
    NewsListAdapter adapter;
    ListView rssListView = null;
    ArrayList<RssItem> rssItems = new ArrayList<RssItem>();
    public static RssItem selectedRssItem = null;
    boolean stopAsync = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        try {
            JSONObject props = new JSONObject();
            props.put("screen", "News");
            MainActivityTemplate.mixpanel.track("Screen opened", props);
        } catch (JSONException e) {

        }

        // Climbs to the topmost parent activity, so an activity hosted inside another one uses the
        // outermost activity as the context for the adapter and the read-state storage.
        Activity tmpContext = this;
        while (tmpContext.getParent() != null) {
            tmpContext = tmpContext.getParent();
        }
        context = tmpContext;

        // The adapter is built on rssItems itself, which is later refilled in place rather than
        // replaced.
        adapter = new NewsListAdapter(context, rssItems);
        rssListView = (ListView) findViewById(R.id.rssListView);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        rssListView.setAdapter(adapter);
        final ImageView adView = (ImageView) findViewById(R.id.advertise_img);
        AdsSpinner.setAdView(adView, this);
        AdsSpinner.updateAdView();
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AdsSpinner.activateAd();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The ad view is bound again whenever the window regains focus, so the ad spinner points
        // at this screen again after another one was shown.
        if (hasFocus) {
            final ImageView adView = (ImageView) findViewById(R.id.advertise_img);
            AdsSpinner.setAdView(adView, this);
            AdsSpinner.updateAdView();
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AdsSpinner.activateAd();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        stopAsync = false;
        // A new fetch runs on every resume, not only when the screen is first created.
        new UpdateTask().execute("");
    }

    @Override
    public void onStop() {
        super.onStop();
        // This only makes the task skip later steps at its next check; a download already in
        // progress still finishes.
        stopAsync = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }

    }

    class UpdateTask extends AsyncTask<String, Void, String> {
        private ArrayList<RssItem> fetched;

        @Override
        protected String doInBackground(String... urls) {
            publishProgress();
            ArrayList<RssItem> newItems = null;
            // The feed URL combines the news host, the current location id and the selected
            // language.
            if (!stopAsync) {
                newItems = RssItem.getRssItems(DataSettings.getNewsHost() + "location/" + MainActivity.LocationId() + "/feeds/news/rss?language=" + DataSettings.getSelectedLanguage());
            }
            // newest first
            if (newItems != null && !stopAsync) {
                // Bubble sort that moves later dates forward. For dates Mon, Wed, Tue, the pass
                // with j=2 swaps to Wed, Mon, Tue and then to Wed, Tue, Mon. The pass with j=1
                // finds Wed not before Tue and leaves the order as it is. Equal dates are never
                // swapped.
                for (int j = newItems.size() - 1; j > 0; j--) {
                    for (int i = 0; i < j; i++) {
                        if (newItems.get(i).getPubDate().before(newItems.get(i + 1).getPubDate())) {
                            RssItem temp = newItems.get(i);
                            newItems.set(i, newItems.get(i + 1));
                            newItems.set(i + 1, temp);
                        }
                    }
                }
            }

            try {
                JSONArray arr = null;
                AlreadyReadItem ari = null;
                if (!stopAsync) {
                    ari = new AlreadyReadItem(context);
                    arr = ari.getNews();
                }
                if (arr != null && ari != null && !stopAsync) {
                    // Walks the stored titles from the end, so deleting entry i does not shift the
                    // entries still to be visited. A stored title that matches a fetched title,
                    // ignoring case, marks that item as not new, and a stored title missing from
                    // the current feed is deleted.
                    for (int i = arr.length() - 1; i >= 0; i--) {
                        boolean isNew = true;
                        for (int j = 0; j < newItems.size(); j++) {
                            if (arr.getJSONObject(i).getString("title").equalsIgnoreCase(newItems.get(j).getTitle())) {
                                isNew = false;
                                newItems.get(j).setNew(isNew);
                                break;
                            }
                        }
                        if (isNew) {
                            ari.delNews(i);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!stopAsync && newItems != null) {
                // Results are kept only if the screen was not stopped during the fetch; otherwise
                // the list keeps its previous contents.
                fetched = newItems;
            }
            return urls[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // The list the adapter shows is changed only here, on the UI thread.
            if (fetched != null) {
                rssItems.clear();
                rssItems.addAll(fetched);
            }

            // The adapter is refreshed only when there is at least one item.
            if (rssItems.size() != 0) {
                adapter.setElements(rssItems);
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

    }

    private static final int PROGRESS_DLG_ID = 1303221221;

}
