/*
 * Drives the info screens under Robolectric. The hub's info button opens a list of top categories
 * with a weather and currency panel. A category row opens a sub-level screen whose rows open
 * further levels or a page, and back steps up one level before closing. The drawer's info entry
 * must show the same categories and start the sub-level screen with the tapped row's parent id. A
 * second test builds a sub-level filter directly and checks the SQL key it generates.
 */
package com.symetix.main.navitech.activities;

import static com.symetix.main.navitech.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.filters.InfoInnerFilter;
import com.symetix.main.navitech.activities.filters.InfoInnerQueryGenerator;
import com.symetix.main.navitech.activities.fragments.InfoFragment;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * JUnit runs this after each test, passed or failed, so the next test does not inherit the
     * expo this one opened.
     */
    @After
    public void closeExpo() {
        Expo.close();
    }

    /**
     * Every local page URL checked here ends with this prefix plus a file name: Expo.ID, then the
     * "ru" language folder, then the html data directory.
     */
    private static final String PAGES = "/" + Expo.ID + "ru/data/html/";

    /**
     * The click goes to the inner view empty_about_line_click of row i rather than to the row
     * itself; that inner view is what opens the row's screen in these tests.
     */
    private static void openRow(ViewGroup rows, int i) {
        rows.getChildAt(i).findViewById(R.id.empty_about_line_click).performClick();
    }

    @Test
    public void categoriesPagesSubLevelsAndTheWeatherPanel() throws Exception {
        Expo expo = new Expo().open("ru");
        expo.activity.findViewById(R.id.text_info).performClick();
        InfoActivity info = Expo.started(expo.activity, InfoActivity.class);
        ViewGroup top = (ViewGroup) info.findViewById(R.id.wvMain);
        assertEquals(Arrays.asList("О выставке", "Контакты"), Expo.texts(top));
        // The weather text arrives asynchronously, so the test polls for it; the currency lines
        // are read once, after the wait.
        Expo.waitFor(() -> text(info, R.id.degree_text).equals("+18°С"));
        assertEquals("1 $ = 92,46 руб.", text(info, R.id.dollar_text));
        assertEquals("1 € = 100,1 руб.", text(info, R.id.euro_text));

        // Row 1 opens a page in InfoAbout instead of a sub-level, so the check is on the web
        // view's last URL.
        openRow(top, 1);
        InfoAbout contacts = Expo.started(info, InfoAbout.class);
        assertTrue(page((WebView) contacts.findViewById(R.id.web_view)).endsWith(PAGES + "contacts.html"));

        openRow(top, 0);
        InfoInnerActivity inner = Expo.started(info, InfoInnerActivity.class);
        waitRows(list(inner), "Как добраться", "Часы работы", "Посетителям");
        // Tapping position 2 swaps the list in the same InfoInnerActivity for that row's children
        // and sets the header to its title; no new activity starts.
        tap(list(inner), 2);
        waitRows(list(inner), "Парковка");
        assertEquals("Посетителям", text(inner, R.id.header_text));
        tap(list(inner), 0);
        InfoAbout parking = Expo.started(inner, InfoAbout.class);
        assertTrue(page((WebView) parking.findViewById(R.id.web_view)).endsWith(PAGES + "parking.html"));
        // The first back returns to the parent level inside the same activity, restoring its rows
        // and header; the second back has no level left and finishes it.
        inner.onBackPressed();
        waitRows(list(inner), "Как добраться", "Часы работы", "Посетителям");
        assertEquals("О выставке", text(inner, R.id.header_text));
        inner.onBackPressed();
        assertTrue(inner.isFinishing());

        // The same categories in the drawer's info section.
        expo.drawer().getView().<android.widget.ListView>findViewById(R.id.left_drawer).performItemClick(null, 5, 5);
        // The drawer click queues a fragment transaction on the main looper, and idle() runs it
        // before the content is checked.
        idle();
        assertTrue(expo.content() instanceof InfoFragment);
        ViewGroup drawerRows = (ViewGroup) expo.content().getView().findViewById(R.id.wvMain);
        assertEquals(Arrays.asList("О выставке", "Контакты"), Expo.texts(drawerRows));
        openRow(drawerRows, 0);
        // next() pops the intent Robolectric recorded for the hub activity; the first category
        // carries parent id 1 as its extra.
        android.content.Intent sub = Screens.next(expo.activity);
        assertEquals(InfoInnerActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(1L, sub.getLongExtra("parent", 0));
    }

    /** A sub-level whose filter key was built at run time, not taken from a literal. */
    @Test
    public void aParentKeyBuiltAtRunTimeSelectsTheSubLevel() throws Exception {
        List<Pair<String, List<Object>>> filters = new ArrayList<>();
        // new String("parent") equals the literal without being the same object, so a filter that
        // compared keys by reference would not match it.
        filters.add(new Pair<String, List<Object>>(new String("parent"), Arrays.<Object>asList(1L)));
        InfoInnerFilter filter = new InfoInnerFilter(filters, 5);
        filter.setQueryGenerator(new InfoInnerQueryGenerator());
        // The key field holds the SQL text. The spaces around " WHERE parent=5 " keep a value such
        // as 50 from matching, and the 5 comes from the constructor argument, not from the listed
        // 1L.
        assertTrue(filter.getQuery(DBRequestType.DB, -1).key.contains(" WHERE parent=5 "));
    }
}
