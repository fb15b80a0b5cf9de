/*
 * Drives the expo list that MainActivity shows in multi-app mode, under Robolectric. showExpos
 * builds a fresh launcher, attaches the pager adapter, wires the tabs and swaps the splash for the
 * tabs layout, then returns the expo ListView. names lays that list out so its rows exist and
 * reads their texts. The first test waits for the served expos, opens one, then sets the expo
 * list's down flag and checks that a new launcher still shows the same names. The second test
 * builds the REST query for an organiser filter.
 */
package com.symetix.main.navitech.activities.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.MainActivity;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.filters.ExposQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The multi-app expo list, hosted in the launcher as MainActivity.startApp does when isMultiApp. */
@RunWith(RobolectricTestRunner.class)
public class ExposPagerTest {
    private MainActivity launcher;

    /** startApp's multi-app branch: the pager with its tabs in place of the splash. */
    private ListView showExpos() {
        // Each call builds a new launcher and replaces the field, so getNextStartedActivity in the
        // test reads the activity that was just shown.
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager viewPager = launcher.findViewById(R.id.viewpager);
        viewPager.setAdapter(new SampleFragmentPagerAdapter(launcher.getSupportFragmentManager(), launcher));
        TabLayout tabLayout = launcher.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Selecting tab 0 makes the tab that holds expos_list the current page before the view is
        // looked up.
        tabLayout.getTabAt(0).select();
        launcher.findViewById(R.id.splash_layout).setVisibility(View.GONE);
        launcher.findViewById(R.id.main_tabs_layout).setVisibility(View.VISIBLE);
        Expo.settle(100);
        return launcher.findViewById(R.id.expos_list);
    }

    private static List<String> names(ListView list) {
        // A ListView creates its row views only during layout, so the list is measured and laid
        // out at a fixed 480 by 2000 pixels before its texts are collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return Expo.texts(list);
    }

    @Test
    public void listsTheOrganisersExposKeepsThemWhenOfflineAndOpensOne() throws Exception {
        Expo expo = new Expo();
        final List<String> served = Arrays.asList("Выставка промышленных технологий", "Технический форум");
        final ListView list = showExpos();
        // Waits until the list shows exactly the two served names, in this order.
        Expo.waitFor(() -> names(list).equals(served));
        assertSame(launcher.findViewById(R.id.swipe_container), list.getParent());
        // Clicks the second row, at position 1 with id 1, which is the technical forum.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The opened screen is activities.MainActivity, a different class from the launcher with
        // the same simple name, so it is named in full here.
        assertEquals(com.symetix.main.navitech.activities.MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TECHFORUM1", next.getStringExtra("expo_id"));

        // The down flag is cleared again in finally, even if an assertion fails, so later tests
        // see the list served again.
        expo.server.expos.down = true;
        try {
            final ListView offline = showExpos();
            Expo.settle(1000);
            // The new launcher gets no answer from the list, yet it shows the names loaded before.
            assertEquals(served, names(offline));
        } finally {
            expo.server.expos.down = false;
        }
    }

    /** An organiser filter whose key was built at run time, not taken from a literal. */
    @Test
    public void anOrganiserKeyBuiltAtRunTimeNamesTheOrganiser() throws Exception {
        List<Pair<String, List<Object>>> filters = new ArrayList<>();
        // new String gives a key that is equal to the literal "organizer" but is a different
        // object.
        filters.add(new Pair<String, List<Object>>(new String("organizer"), Arrays.<Object>asList("OVLCLPGLBR")));
        // The REST query's URL is the key of the returned pair; -1, -1 are passed as start and
        // limit.
        String url = new ExposQueryGenerator(null).getQuery(filters, DBRequestType.REST, -1, -1).key;
        assertTrue(url, url.contains("/orgexpolist/OVLCLPGLBR/"));
    }
}
