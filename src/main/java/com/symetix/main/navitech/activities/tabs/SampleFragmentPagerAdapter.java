/*
 * Supplies a one-page pager whose only tab is the expos list. getItem returns a new
 * PageFragmentExpos for any position. The tab title comes from tabTitles[0], which ends up holding
 * the expos_tab string.
 */
package com.symetix.main.navitech.activities.tabs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.symetix.main.navitech.R;

// Implement the FragmentPagerAdapter
public class SampleFragmentPagerAdapter  extends FragmentPagerAdapter {
    final int PAGE_COUNT = 1;
    private String tabTitles[] = new String[PAGE_COUNT];
    private Context context;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        tabTitles[0] = context.getResources().getText(R.string.cabinet_shedule).toString();
        tabTitles[0] = context.getResources().getText(R.string.expos_tab).toString();

    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        return new PageFragmentExpos();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only position 0 exists in the one-entry array.
        return tabTitles[position];
    }


}
