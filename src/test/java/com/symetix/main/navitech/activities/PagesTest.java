/*
 * Covers local HTML pages shown in the drawer's content area. On an event page it tests the links
 * for favourites, notes, details, pavilion and phone, and it also opens the about and sponsors
 * pages. Links go to the web view client, and a page's finished load is checked for the initData
 * script the client sends with favourite and note state. Helpers select a drawer item and run the
 * queued transaction, find a child fragment by class, and take the current content's web view.
 */
package com.symetix.main.navitech.activities;

import static com.symetix.main.navitech.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.fragments.MainmenuFragment;
import com.symetix.main.navitech.activities.fragments.NoteFragment;
import com.symetix.main.navitech.activities.fragments.WebviewFragment;
import com.symetix.main.navitech.activities.tabs.CabinetScheduleFragment;
import com.symetix.neoapplib.data.MapManager;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @After
    public void closeExpo() {
        Expo.close();
    }

    static void drawerItem(Expo expo, int position) {
        // The view is null and the position doubles as the id; idle() then runs the fragment
        // transaction the click queued.
        expo.drawer().getView().<ListView>findViewById(R.id.left_drawer).performItemClick(null, position, position);
        idle();
    }

    static <T extends Fragment> T child(Fragment parent, Class<T> cls) {
        // Returns the first child fragment of the class, or fails the test naming the class if
        // there is none.
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static WebView web(Expo expo) {
        return (WebView) expo.content().getView().findViewById(R.id.web_view);
    }

    @Test
    public void aPageInTheDrawerHandlesItsLinks() throws Exception {
        Expo expo = new Expo().open("ru");
        // Favourites left by earlier tests in this JVM are cleared, then event 1 alone is made a
        // favourite so the schedule lists it.
        noFavourites();
        Profile.addToFavorites(1, FavoriteType.EVENT);
        drawerItem(expo, 4);
        ListView events = list(child(expo.content(), CabinetScheduleFragment.class).getView());
        // The list starts with a day header followed by event 1, so row 1 is the event and opens
        // its page in the content area.
        waitRows(events, "вторник, 16 июня | 1", "10:00 - 11:30 | Открытие выставки");
        tap(events, 1);
        WebView web = web(expo);
        assertTrue(page(web).endsWith("/" + Expo.ID + "ru/data/html/ev1.html"));
        // Event 1 is a favourite, so the state handed to the page starts with fav:true.
        assertTrue(loaded(web).startsWith("javascript:initData({fav:true,"));

        // True means the client handled the link itself instead of letting the web view navigate.
        assertTrue(link(web, "file:///remove_from_fav"));
        assertFalse(Profile.isFavorite(1, FavoriteType.EVENT));
        link(web, "file:///add_to_fav");
        assertTrue(Profile.isFavorite(1, FavoriteType.EVENT));

        // The notes link replaces the content with NoteFragment. Text typed there is saved on back
        // and shows up in the initData call for the event page shown again.
        link(web, "file:///add_to_notes");
        idle();
        assertTrue(expo.content() instanceof NoteFragment);
        ((EditText) expo.content().getView().findViewById(R.id.note_edit)).setText("Взять визитку");
        expo.activity.onBackPressed();
        idle();
        assertEquals("Взять визитку", Profile.getNote(1, FavoriteType.EVENT));
        assertEquals("javascript:initData({fav:true,note:\"Взять визитку\"})", loaded(web(expo)));

        // A details link with an id and type speaker opens that speaker's page.
        link(web(expo), "file:///go_to_details?id=1&type=speaker");
        idle();
        assertTrue(page(web(expo)).endsWith("/data/html/sp1.html"));

        link(web(expo), "file:///local_pavilion/A1");
        assertEquals(MapActivity.class.getName(), next(expo.activity).getComponent().getClassName());
        // The pavilion link starts MapActivity; once addTopParameter has run, the map manager
        // reports A1's destination id 101 as showOnMapId.
        MapManager.getInstance(null).addTopParameter();
        assertEquals(101, MapManager.getInstance(null).getParameter("showOnMapId"));

        // tel: links are handled by the client too, which starts ACTION_CALL with the same URI.
        assertTrue(link(web(expo), "tel:+74950000001"));
        Intent call = next(expo.activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+74950000001", call.getDataString());
    }

    @Test
    public void aboutFromTheHubAndSponsorsFromTheDrawer() throws Exception {
        Expo expo = new Expo().open("en");
        // The hub's about button swaps in a page fragment; idle() runs that transaction, and the
        // page's back button returns to MainmenuFragment.
        expo.content().getView().findViewById(R.id.button_about).performClick();
        idle();
        assertTrue(page(web(expo)).endsWith("/" + Expo.ID + "en/data/html/about.html"));
        expo.content().getView().findViewById(R.id.button_back).performClick();
        idle();
        assertTrue(expo.content() instanceof MainmenuFragment);

        // Drawer position 6 opens the sponsors page in a WebviewFragment and sets the action bar
        // title.
        drawerItem(expo, 6);
        assertTrue(expo.content() instanceof WebviewFragment);
        assertTrue(page(web(expo)).endsWith("/" + Expo.ID + "en/data/html/sponsor.html"));
        assertEquals("Sponsors", expo.activity.getSupportActionBar().getTitle().toString());
    }
}
