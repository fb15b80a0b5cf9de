/*
 * Displays one news item passed in the launching intent's item extra, showing its HTML content in
 * a WebView and its publication date and time. Opening an unread item records its title as read
 * and keeps the new badge shown for this viewing, while an already-read item hides the badge.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.news.AlreadyReadItem;
import com.symetix.main.navitech.activities.news.RssItem;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDescriptionActivity extends Activity implements View.OnClickListener {
    Context context;
    RssItem currentItem;

    TextView tvDate, tvTime;
    ImageView ivNew;
    ImageView ivBack;
    WebView wvNewsDesc;
    int index = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_description);
        // Uses the topmost parent activity as the context, the same kind of context NewsActivity
        // uses for the read-state storage.
        Activity tmpContext = this;
        while (tmpContext.getParent() != null) {
            tmpContext = tmpContext.getParent();
        }
        context = tmpContext;

        Intent intent = getIntent();
        ivNew = (ImageView) findViewById(R.id.ivNew);
        currentItem = (RssItem) intent.getParcelableExtra("item");
        wvNewsDesc = (WebView) findViewById(R.id.wvNewsDesc);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        setNews();


    }

    private void setNews() {
        ivNew.setVisibility(View.VISIBLE);
        // With a null base URL, relative links in the item's content have no base to resolve
        // against.
        wvNewsDesc.loadDataWithBaseURL(null, currentItem.getContent(),"text/html", "utf-8", null);
        try {
            JSONObject props = new JSONObject();
            props.put("screen", "NewsDetails");
            props.put("link", currentItem.getLink());
        } catch (JSONException e) {

        }

        tvDate.setText(RssItem.dateFormat.format(currentItem.getPubDate()));
        tvTime.setText(RssItem.timeFormat.format(currentItem.getPubDate()));

        // Any error while saving the read state is printed and ignored, and the badge stays
        // visible.
        try {
            if (currentItem.isNew()) {
                AlreadyReadItem ari = new AlreadyReadItem(context);
                // The title is what gets stored because NewsActivity matches read items by title,
                // ignoring case.
                ari.addNews(currentItem.getTitle());
                currentItem.setNew(false);
            } else {
                ivNew.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
