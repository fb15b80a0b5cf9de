/*
 * Shows one news item that arrives as a parcelable RssItem: its HTML body in a WebView, its
 * publication date and time, and a "new" marker. onCreate reads the item from the arguments.
 * onCreateView finds the views and calls setNews, which also records the item as read the first
 * time it is opened.
 */
package com.symetix.main.navitech.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.news.AlreadyReadItem;
import com.symetix.main.navitech.activities.news.RssItem;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDescriptionFragment extends StackableFragment {
    public static final String ARG_ITEM = "item";
    int index = -1;
    ImageView ivNew;
    WebView wvNewsDesc;
    TextView tvDate;
    TextView tvTime;
    Context context;
    /**
     * Set from the ARG_ITEM argument in onCreate.
     */
    RssItem currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_ITEM)) {
                currentItem = (RssItem)args.getParcelable(ARG_ITEM);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stacker.meCurrent(this);
        View view = inflater.inflate(R.layout.activity_news_description, container, false);

        context = getActivity();
        ivNew = (ImageView) view.findViewById(R.id.ivNew);
        wvNewsDesc = (WebView) view.findViewById(R.id.wvNewsDesc);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        setNews();

        return view;
    }

    /**
     * The marker is made visible first and hidden only for items already read. An unread item
     * therefore shows the marker on this opening, while its title is saved through AlreadyReadItem
     * and the item is flagged as no longer new. The body is loaded as UTF-8 HTML with no base URL.
     */
    private void setNews() {
        ivNew.setVisibility(View.VISIBLE);
        wvNewsDesc.loadDataWithBaseURL(null, currentItem.getContent(), "text/html", "utf-8", null);
        try {
            JSONObject props = new JSONObject();
            props.put("screen", "NewsDetails");
            props.put("link", currentItem.getLink());
        } catch (JSONException e) {
        }
        // Both fields format the same pubDate, one with the shared date pattern and the other with
        // the time pattern.
        tvDate.setText(RssItem.dateFormat.format(currentItem.getPubDate()));
        tvTime.setText(RssItem.timeFormat.format(currentItem.getPubDate()));
        try {
            if (currentItem.isNew()) {
                AlreadyReadItem ari = new AlreadyReadItem(context);
                ari.addNews(currentItem.getTitle());
                currentItem.setNew(false);
            }
            else {
                ivNew.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
