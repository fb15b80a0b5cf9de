/*
 * Shows the user's favorites as tabs over a ViewPager and passes nested screens to the shared
 * stacker. Once its view is created it registers as the current screen. It flattens the action-bar
 * shadow while resumed and restores the shadow when paused.
 */
package com.symetix.main.navitech.activities.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.tabs.FavoritesFragmentPagerAdapter;

public class FavoritesFragment extends StackableFragment {

    /**
     * Never set to true here, so the tab at index 1 is selected when the view opens.
     */
    private boolean isSchedule = false;
    private float abElevation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs setStacker to have been called before the view is created; this call makes the
        // action bar show this screen's title.
        stacker.meCurrent(this);
        View view = inflater.inflate(R.layout.favorites_fragment, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FavoritesFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.cabinet_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt(1) assumes the pager adapter supplies at least two tabs.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (isSchedule)
            tab = tabLayout.getTabAt(0);

        tab.select();

        return view;
    }

    /**
     * Lets child pages push screens through the same stacker as the top-level screens.
     */
    public void addFragmentToStack(StackableFragment f, String fragment_tag, String navTitle) {
        this.stacker.addFragmentToStack(f, fragment_tag, navTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CABINET FRAGMENT", "ON RESUME CABINET");
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            // The current elevation is saved and then set to 0, so the tabs sit flush under the
            // bar. onPause puts the saved value back.
            abElevation = ab.getElevation();
            ab.setElevation(0f);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CABINET FRAGMENT", "ON PAUSE CABINET");
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null)
            ab.setElevation(abElevation);
    }

}
