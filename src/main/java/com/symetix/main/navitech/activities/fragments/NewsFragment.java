/*
 * Shows a location's RSS news feed in a list with pull-to-refresh, and opens a detail screen for a
 * tapped item. UpdateTask fetches the feed off the UI thread and sorts it newest first. It then
 * matches the items against the titles AlreadyReadItem stores, clearing the new flag on matches
 * and pruning stale read records, and hands the list to the adapter in onPostExecute. A fetch
 * starts on every onResume and every swipe; onStop raises stopAsync so a running task skips its
 * remaining steps. A tap pushes NewsDescriptionFragment when a stacker exists and otherwise starts
 * NewsDescriptionActivity.
 */
package com.symetix.main.navitech.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.NewsDescriptionActivity;
import com.symetix.main.navitech.activities.adapters.NewsListAdapter;
import com.symetix.main.navitech.activities.news.AlreadyReadItem;
import com.symetix.main.navitech.activities.news.RssItem;
import com.symetix.neoapplib.data.DataSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends StackableFragment {

    private static final int PROGRESS_DLG_ID = 1303221221;

    public static String ARG_NEWS_UID = "NEWS_UID";

    Context context;
    ImageView ivBack;

    NewsListAdapter news_adapter;
    /**
     * Defaults to the current location id, and onCreate replaces it with ARG_NEWS_UID when the
     * arguments carry that key; the value becomes part of the feed URL.
     */
    private String newsUID = MainActivity.LocationId();
    ListView rssListView = null;
    /**
     * Starts empty and is shared with the background task, which swaps in a new list that the
     * adapter then receives.
     */
    ArrayList<RssItem> rssItems = new ArrayList<RssItem>();
    public static RssItem selectedRssItem = null;
    /**
     * UpdateTask checks this flag between its steps; onStop sets it and onResume clears it.
     */
    boolean stopAsync = false;
    private SwipeRefreshLayout refreshLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FRAGMENT", "NewsFragment create");
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_NEWS_UID)) newsUID = args.getString(ARG_NEWS_UID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (stacker != null) stacker.meCurrent(this);

        View view = inflater.inflate(R.layout.activity_news, container, false);

        // Sends a "Screen opened" analytics event for the news screen; a JSON failure only skips
        // the event.
        try {
            JSONObject props = new JSONObject();
            props.put("screen", "News");
            MainActivityTemplate.mixpanel.track("Screen opened", props);
        } catch (JSONException e) {
        }

        context = getActivity();
        news_adapter = new NewsListAdapter(context, rssItems);

        //+++ SwipeRefresh
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        // These four colors cycle in the refresh spinner.
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A swipe starts a fresh UpdateTask, and that task's onPostExecute turns the spinner off.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new NewsFragment.UpdateTask().execute("");
            }
        });

        Log.d("MY", "NEWS REFRESHING? " + refreshLayout.isRefreshing());
        //--- SwipeRefresh

        rssListView = (ListView) view.findViewById(R.id.rssListView);
        rssListView.setAdapter(news_adapter);
        rssListView.setOnItemClickListener(new ItemClickListener());

        ImageView adView = (ImageView) view.findViewById(R.id.advertise_img);
        AdsSpinner.setAdView(adView, getActivity());
        AdsSpinner.updateAdView();
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdsSpinner.activateAd();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first, or the task may still read the flag onStop set and skip the feed.
        stopAsync = false;
        new NewsFragment.UpdateTask().execute("");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAsync = true;
    }

    /**
     * Hands the adapter's element at the tapped position to the detail screen. With a stacker it
     * goes as an ARG_ITEM parcelable on a pushed NewsDescriptionFragment; without one it goes as
     * the "item" extra of NewsDescriptionActivity.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (stacker != null) {
                StackableFragment frag = new NewsDescriptionFragment();
                Bundle args = new Bundle();
                args.putParcelable(NewsDescriptionFragment.ARG_ITEM, news_adapter.elements.get(position));
                frag.setArguments(args);
                stacker.addFragmentToStack(frag, DrawerLayoutFragment.NEWS_SCREEN, NewsFragment.this.getResources().getText(R.string.news_title).toString());


            } else {
                Log.d("MY", "START INTENT");
                Intent intent = new Intent(context, NewsDescriptionActivity.class);
                intent.putExtra("item", news_adapter.elements.get(position));
                context.startActivity(intent);
            }

        }
    }

    // Загрузка ленты новостей и обновление списка

    class UpdateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            publishProgress();
            ArrayList<RssItem> newItems = null;
            if (!stopAsync) {
                // The feed URL is built from the news host, this location's uid and the selected
                // language; the fetch is skipped once the fragment has stopped.
                newItems = RssItem.getRssItems(DataSettings.getNewsHost() + "location/" + newsUID + "/feeds/news/rss?language=" + DataSettings.getSelectedLanguage());
            }
            if (newItems != null && !stopAsync) {
                // Bubble sort into descending pubDate order: each pass swaps neighbours where the
                // earlier item is older. With dates 1, 3, 2 the first pass gives 3, 2, 1, so the
                // newest item ends at index 0. Lists of zero or one item skip the loop.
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
                JSONArray jsonArray = null;
                AlreadyReadItem ari = null;
                if (!stopAsync) {
                    ari = new AlreadyReadItem(context);
                    jsonArray = ari.getNews();
                }

                if (!stopAsync && jsonArray != null && ari != null) {
                    // Each stored read record is compared by title, ignoring case, with the fresh
                    // items. A match marks that item as not new, and a record that matches no
                    // current item is deleted. The walk runs from the last record down, so a
                    // deletion at i cannot shift the records still to be checked.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        boolean isNew = true;
                        for (int j = 0; j < newItems.size(); j++) {
                            if (jsonArray.getJSONObject(i).getString("title").equalsIgnoreCase(newItems.get(j).getTitle())) {
                                isNew = false;
                                newItems.get(j).setNew(isNew);
                                break;
                            }
                        }
                        if (isNew) ari.delNews(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A new list, not the adapter's: onPostExecute hands it over on the UI thread.
            if (!stopAsync && newItems != null) {
                rssItems = newItems;
            }
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty or failed fetch keeps the list already shown, and the spinner is stopped in
            // either case.
            if (rssItems.size() != 0) {
                news_adapter.setElements(rssItems);
                news_adapter.notifyDataSetChanged();
            }
            Log.d("NEWS", "NEWS REFRESHED");
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

}
