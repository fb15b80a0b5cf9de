/*
 * Builds the info screen: a background image, one row for each top-level info category read from
 * the local database, a button for the about page, and an ad slot. Each category row opens either
 * a web page or a nested category list, depending on its count and link. The about button pushes a
 * web view onto the stacker's back stack instead of starting an activity.
 */
package com.symetix.main.navitech.activities.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.InfoAbout;
import com.symetix.main.navitech.activities.InfoInnerActivity;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.neoapplib.profile.Profile;

public class InfoFragment extends StackableFragment {
    private boolean isSchedule = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the title and makes back go through this screen first; the stacker must already be
        // set.
        stacker.meCurrent(this);
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        String bg = MainActivity.getBackgroundF();
        // The background is loaded from a file path only when one is provided. If decoding fails,
        // the layout's default image stays in place.
        if (bg != null) {
            ImageView v = (ImageView) view.findViewById(R.id.info_bg);
            Bitmap bitmap = BitmapFactory.decodeFile(bg, new BitmapFactory.Options());
            if (bitmap != null) {
                v.setImageBitmap(bitmap);
            }
        }
        final LinearLayout ll = (LinearLayout)view.findViewById(R.id.wvMain);
        // GOT PARENT CATEGORIES
        String query = "SELECT count, link, name, cat_id FROM info_categories WHERE parent = 0 ORDER BY sort";
        SQLiteCursor c = Profile.myDbHelper.select(query);
        // When the query returns no categories, the divider above the list is hidden.
        boolean moved = c.moveToFirst();
        if(!moved)
            view.findViewById(R.id.top_divider).setVisibility(View.GONE);
        while (moved) {
            View add_v = inflater.inflate(R.layout.list_item_info, null, false);
            final int count = c.getInt(0);
            final String link = c.getString(1);
            final String name = c.getString(2);
            final long cat_id = c.getLong(3);

            add_v.findViewById(R.id.empty_about_line_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("count: ", count + " " + link);
                    // A category with a count of 0 and a non-empty link opens that link in
                    // InfoAbout. Any other category opens InfoInnerActivity, which receives its id
                    // as the parent and its name as the title.
                    if (count == 0 && !link.isEmpty()) {
                        Intent intent = new Intent(getActivity(), InfoAbout.class);
                        intent.putExtra("href", link);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), InfoInnerActivity.class);
                        intent.putExtra("parent", cat_id);
                        intent.putExtra("navtitle", name);

                        startActivity(intent);
                    }
                }
            });
            TextView tv = (TextView)add_v.findViewById(R.id.category_name);
            tv.setText(name);

            ll.addView(add_v);
            moved = c.moveToNext();
        }
        // The cursor is closed once every row has been inflated, since the click handlers keep
        // only copied values.
        c.close();
        view.findViewById(R.id.about_forum_expo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewFragment frag = new WebviewFragment();
                Bundle args = new Bundle();
                args.putString(WebviewFragment.ARG_HREF, "about.html");
                frag.setArguments(args);
                // The about page is pushed under the News tag with the info title, so back returns
                // to this list.
                stacker.addFragmentToStack(frag, DrawerLayoutFragment.NEWS_SCREEN, getResources().getText(R.string.info_title).toString());
            }
        });
        ImageView adView = (ImageView)view.findViewById(R.id.advertise_img);
        // The ad view is registered and refreshed. A tap on it goes to AdsSpinner.activateAd.
        AdsSpinner.setAdView(adView, getActivity());
        AdsSpinner.updateAdView();
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AdsSpinner.activateAd();
            }
        });

        return view;
    }
}
