/*
 * Builds the main menu screen. It inflates the layout, replaces the background and the per-entry
 * icons with images read from file paths that MainActivity supplies, and wires each menu entry to
 * where it leads. Most entries push a new fragment through the inherited stacker, passing a screen
 * constant and a localized title. The info and map entries start separate activities instead. An
 * image view at the bottom is handed to AdsSpinner, which fills it and acts on taps. All of this
 * setup happens in onCreateView, so it runs again whenever the view is recreated.
 */
package com.symetix.main.navitech.activities.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.InfoActivity;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.MapActivity;

import java.util.Map;

public class MainmenuFragment extends StackableFragment{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces the top compound drawable of the TextView res_id with the image decoded from the
     * file path icF. A null path, or a file that BitmapFactory cannot decode, leaves the layout's
     * own icon in place. setCompoundDrawables uses the drawable's bounds as given rather than its
     * intrinsic size, so the bounds are set to the bitmap's pixel size; for example, a 96x96 file
     * gives a 96x96 icon.
     */
    private void setIcon(View view, int res_id, String icF) {
        if (icF != null) {
            TextView v = (TextView) view.findViewById(res_id);
            Bitmap bm = BitmapFactory.decodeFile(icF, new BitmapFactory.Options());
            if (bm != null) {
                Drawable d = new BitmapDrawable(bm);
                d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                v.setCompoundDrawables(null, d, null, null);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Mainmenu", "CREATE MAIN MENU!!!!!!!!!!!!!!!!!!!!!!");

        // Reports this fragment to the stacker as the current one before any view is built.
        stacker.meCurrent(this);

        View view = inflater.inflate(R.layout.activity_main, container, false);

        // background +++
        String bg = MainActivity.getBackgroundMainF();
        // The background path may be null, and a file that cannot be decoded gives a null bitmap;
        // in either case the layout's default background stays.
        if (bg != null) {
            Log.d("MY", "SET BACOUNDKGR: " + bg);
            ImageView v = (ImageView) view.findViewById(R.id.background);
            Bitmap bitmap = BitmapFactory.decodeFile(bg, new BitmapFactory.Options());
            if (bitmap != null) v.setImageBitmap(bitmap);
        }
        // background ---

        // icons+++

        Map<String, String> icons = MainActivity.getIconsF();

            // A key missing from the map returns null, which setIcon treats as keeping the default
            // icon for that entry.
            setIcon(view, R.id.text_program, icons.get("icon_program"));
            setIcon(view, R.id.text_catalog, icons.get("icon_catalog"));
            setIcon(view, R.id.text_map, icons.get("icon_map"));
            setIcon(view, R.id.text_news, icons.get("icon_news"));
            setIcon(view, R.id.text_cabinet, icons.get("icon_cabinet"));
            setIcon(view, R.id.text_info, icons.get("icon_info"));
            setIcon(view, R.id.text_search, icons.get("icon_search"));

        // icons ---

        view.findViewById(R.id.button_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about page is a WebviewFragment that learns which page to load through
                // ARG_HREF; its title comes from the info_title string.
                StackableFragment frag = new WebviewFragment();
                Bundle args = new Bundle();
                args.putString(WebviewFragment.ARG_HREF, "about.html");
                frag.setArguments(args);
                stacker.addFragmentToStack(frag, DrawerLayoutFragment.ABOUT_SCREEN, MainmenuFragment.this.getResources().getText(R.string.info_title).toString());
            }
        });

        // The schedule, catalog, cabinet, news and search entries all follow one pattern: build
        // the fragment, then push it with its screen constant and a title looked up from resources
        // when the entry is tapped.
        view.findViewById(R.id.text_program).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StackableFragment frag = new ScheduleFragment();
                stacker.addFragmentToStack(frag, DrawerLayoutFragment.SCHEDULE_SCREEN, MainmenuFragment.this.getResources().getText(R.string.static_tab_program).toString());
            }
        });

        view.findViewById(R.id.text_catalog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StackableFragment frag = new CatalogFragment();
                stacker.addFragmentToStack(frag, DrawerLayoutFragment.COMPANIES_SCREEN, MainmenuFragment.this.getResources().getText(R.string.static_tab_catalog).toString());
            }
        });

        view.findViewById(R.id.text_cabinet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StackableFragment frag = new CabinetFragment();
                stacker.addFragmentToStack(frag, DrawerLayoutFragment.CABINET_SCREEN, MainmenuFragment.this.getResources().getText(R.string.cabinet_title).toString());
            }
        });

        view.findViewById(R.id.text_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StackableFragment frag = new NewsFragment();
                stacker.addFragmentToStack(frag, DrawerLayoutFragment.NEWS_SCREEN, getResources().getText(R.string.news_title).toString());
            }
        });


        view.findViewById(R.id.text_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StackableFragment frag = new SearchFragment();
                stacker.addFragmentToStack(frag, DrawerLayoutFragment.SEARCH_SCREEN, getResources().getText(R.string.searchactivity_header_text).toString());
            }
        });

        view.findViewById(R.id.text_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Info and map open their own activities rather than stacking a fragment, so
                    // the stacker is not involved for these two entries.
                    Intent intent = new Intent(getActivity(), InfoActivity.class);
                    startActivity(intent);
            }
        });

        view.findViewById(R.id.text_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MapActivity.class);
                    startActivity(intent);
            }
        });

        // Alpha 0 makes the about button fully transparent, but unlike GONE or INVISIBLE it still
        // receives taps, so the listener set above stays reachable.
        view.findViewById(R.id.button_about).setAlpha(0);

        // AdsSpinner is given this screen's ad image view and refreshed, and a tap on the image is
        // passed on to activateAd.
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
}
