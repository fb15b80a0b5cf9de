/*
 * Supplies the three tabs of the favorites pager: schedule, speakers and catalog. The titles are
 * read from string resources once, in the constructor; the stored Context is used again only to
 * load drawables in getPageTitle. Each tab title is returned behind three spaces, and the first
 * space is replaced by an icon.
 */
package com.symetix.main.navitech.activities.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.symetix.main.navitech.R;

// Implement the FragmentPagerAdapter
public class FavoritesFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 3;
    private String tabTitles[] = new String[PAGE_COUNT];
    private Context context;

    public FavoritesFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        tabTitles[0] = context.getResources().getText(R.string.cabinet_shedule).toString();
        tabTitles[1] = context.getResources().getText(R.string.cabinet_speakers).toString();
        tabTitles[2] = context.getResources().getText(R.string.cabinet_task).toString();

    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields the catalog page.
        if (position==0)
            return new CabinetScheduleFragment();
        else if (position==1)
            return new CabinetSpeakersFragment();
        else
        return new CabinetCatalogFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable image;
        // Position 0 uses the schedule icon; every other position uses the task icon.
        if (position==0)
            image = context.getResources().getDrawable(R.drawable.ic_shedule);
        else image = context.getResources().getDrawable(R.drawable.ic_task);
        // ImageSpan draws the drawable inside its bounds, so the bounds are set to the drawable's
        // natural size.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        Log.d("CABINET TABS",tabTitles[position]+" "+image.getIntrinsicWidth()+" x "+image.getIntrinsicHeight());
        SpannableString sb = new SpannableString("   "+tabTitles[position]);
// Replace blank spaces with image icon
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }


}
