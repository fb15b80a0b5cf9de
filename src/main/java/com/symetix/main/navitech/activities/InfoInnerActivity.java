/*
 * Browses a tree of info categories stored in the local database, one level at a time. A filter
 * built in initFilter queries rows whose parent is the current category id and feeds them to a
 * list adapter; each tap either opens InfoAbout for a row with a link or re-runs the filter for
 * the tapped category. Two stacks track the path taken, so Back climbs one level and the header
 * shows the name of the current category. A weather panel and a shared ad view are bound to this
 * screen on creation and again whenever the window regains focus.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.filters.InfoInnerFilter;
import com.symetix.main.navitech.activities.filters.InfoInnerQueryGenerator;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a nested list of info categories. Selecting a category descends into
 * it; selecting a leaf entry with a link opens {@link InfoAbout}.
 */
public class InfoInnerActivity extends Activity {

    /**
     * Supplies the list rows; its cursor is read by position in ItemClickListener, so it must hold
     * the current query result.
     */
    private ListUniAdapter info_adapter;
    private InfoInnerFilter info_filter;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_inner);
        String backgroundpath = MainActivity.getBackgroundF();
        if(backgroundpath!=null) {
            ImageView imgView = (ImageView) findViewById(R.id.info_bg);
            if(imgView!=null) {
                // Decoding failures yield null and leave the layout's default background in place.
                Bitmap bm = BitmapFactory.decodeFile(backgroundpath, new BitmapFactory.Options());
                if (bm!=null)
                    imgView.setImageBitmap(bm);
            }
        }


        // A missing "parent" extra means 0, which is used as the root category id.
        long parent = getIntent().getLongExtra("parent",0);
        navTitle = getIntent().getStringExtra("navtitle");
        if (navTitle == null){
            navTitle = getResources().getText(R.string.about_header_text).toString();
        }
        // Analytics event reporting the opened directory id as a string; a JSON error only skips
        // the event.
        try {
            JSONObject properties = new JSONObject();
            properties.put("screen", "InfoPageChild");
            properties.put("directory", parent + "");
            MainActivityTemplate.mixpanel.track("Screen opened", properties);
        }
        catch (JSONException e) {}

        ((TextView)findViewById(R.id.header_text)).setText(navTitle);
        listView = (ListView) findViewById(R.id.list);



        InfoActivity.initWeatherPanel(this);
        initFilter(parent);

        ImageView advImage = (ImageView) findViewById(R.id.advertise_img);

         AdsSpinner.setAdView(advImage,this);
        AdsSpinner.updateAdView();
        advImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsSpinner.activateAd();
            }
        });
    }

    /**
     * Builds the query filter for one parent id, binds it to the list and seeds the navigation
     * stack with the starting id.
     */
    private void initFilter(long parent)
    {
        List<Pair<String, List<Object>>> cat_filters = new ArrayList<Pair<String, List<Object>>>();
        List<Object> cat_filt_val = new ArrayList<Object>();
        cat_filt_val.add(parent);
        cat_filters.add(new Pair<String, List<Object>>("parent", cat_filt_val));
        // If construction throws, info_filter stays null, so no adapter is bound and mIdStack is
        // left empty.
        try {
            info_filter = new InfoInnerFilter(cat_filters,parent);
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (info_filter!= null) {
            info_filter.setQueryGenerator(new InfoInnerQueryGenerator());
            info_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);
            info_adapter = new ListUniAdapter();
            // Each row shows the cursor's "name" column in the category_name text view.
            info_adapter.init(null, -1, "", "", this, R.layout.list_item_info, new ListUniParams[]{new ListUniParams(R.id.empty_about_line_click, new String[]{"name"}, new int[]{R.id.category_name}, new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE})}, 0, true, null);
            // The adapter is registered with the filter before setParentId runs the first query.
            info_filter.setFilterListener(info_adapter);
            listView.setAdapter(info_adapter);
            listView.setOnItemClickListener(new ItemClickListener());
            setParentId(parent);
            // The root id is pushed without a matching name, so mIdStack always holds one more
            // entry than mNameStack.
            mIdStack.push(parent);
        }
    }

    /**
     * Points the filter at a new parent id and re-runs the query; exceptions are dropped, so
     * callers still update the stacks even when the query fails.
     */
    private void setParentId(long parent)
    {
        info_filter.setFilter(parent);
        try {
            info_filter.applyFilters();
        } catch (Exception e) {
        }
    }

    /**
     * Path of category ids from the starting one to the one on screen; the top is always the one
     * currently listed.
     */
    private Stack<Long> mIdStack = new Stack<Long>();
    /**
     * Names of the categories descended into, used for the header; empty at the starting level,
     * where navTitle is shown instead.
     */
    private Stack<String> mNameStack = new Stack<String>();
    private String navTitle;


    @Override
    public void onBackPressed() {
        // At the starting level Back leaves the screen; deeper, it drops the current id and
        // re-queries the new top. Example: start 0, tap category 5 "Food": ids [0,5], names
        // ["Food"]; Back gives ids [0], names [] and the header reverts to navTitle.
        if(mIdStack.size() == 1) {
            finish();
        }
        else{
            long id = mIdStack.pop();
            id =  mIdStack.lastElement();
            setParentId(id);
            mNameStack.pop();
            updateCategoryName();
        }
    }

    private void updateCategoryName() {
        if(mNameStack.size() != 0) {
            ((TextView)findViewById(R.id.header_text)).setText(mNameStack.lastElement());
        }else{
            ((TextView)findViewById(R.id.header_text)).setText(navTitle);
        }
    }



    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            Log.d("CLICKED","CLICKED");
            // Columns are read by index: 0 flag, 1 link, 2 name, 3 category id, so the query must
            // return them in that order.
            info_adapter.cursor.moveToPosition(position);
            int is_about = info_adapter.cursor.getInt(0);
            String href = info_adapter.cursor.getString(1);
            String name = info_adapter.cursor.getString(2);
            long cat_id = info_adapter.cursor.getLong(3);

            // Only a row with flag 0 and a non-empty link opens InfoAbout; a flag of 0 with an
            // empty link and any non-zero flag both descend into the row's category.
            if (is_about == 0)
            {
                if (!href.isEmpty())
                {
                    Intent intent = new Intent(InfoInnerActivity.this, InfoAbout.class);
                    intent.putExtra("href",href);
                    intent.putExtra("navtitle",navTitle);
                    startActivity(intent);
                }
                else
                {
                    // The query runs before the push, so the stack top and the listed rows agree
                    // after the tap.
                    setParentId(cat_id);
                    mIdStack.push(cat_id);
                    mNameStack.push(name);
                    updateCategoryName();
                }
            }
            else
            {
                setParentId(cat_id);
                mIdStack.push(cat_id);
                mNameStack.push(name);
                updateCategoryName();
            }
        }
    }

    /**
     * Regaining focus, for example after returning from InfoAbout, refreshes the weather panel and
     * rebinds the ad view to this screen's image.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            InfoActivity.setWeatherPanelData();
            ImageView advImage = (ImageView) findViewById(R.id.advertise_img);

            AdsSpinner.setAdView(advImage,this);
            AdsSpinner.updateAdView();
            advImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdsSpinner.activateAd();
                }
            });
        }
    }

    /**
     * Handles the layout's button clicks; only the back button is wired, and it closes the screen
     * without stepping up the category stack.
     */
    public void onButtonClick(View v) {

        switch(v.getId())
        {
            case R.id.button_back:
                finish();
                break;
        }
    }


}
