/*
 * Opens the expo in Russian, clears the favourites and stars two events, one speaker and one
 * company through Profile. It then checks the favourites screen, reached first from the hub's
 * cabinet and then from the drawer: each tab lists only what was starred, unchecking a speaker
 * removes it, and tapping a row opens that item's HTML page. Expo.close after each test keeps
 * background work from running into the next one.
 */
package com.symetix.main.navitech.activities;

import static com.symetix.main.navitech.activities.PagesTest.child;
import static com.symetix.main.navitech.activities.PagesTest.drawerItem;
import static com.symetix.main.navitech.activities.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.fragments.FavoritesFragment;
import com.symetix.main.navitech.activities.tabs.CabinetCatalogFragment;
import com.symetix.main.navitech.activities.tabs.CabinetScheduleFragment;
import com.symetix.main.navitech.activities.tabs.CabinetSpeakersFragment;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @After
    public void closeExpo() {
        // Waits until the shared thread pool is idle and destroys the screens that were opened, so
        // their update checks and sync do not run into later tests.
        Expo.close();
    }

    @Test
    public void theTabsListOnlyWhatWasStarred() throws Exception {
        Expo expo = new Expo().open("ru");
        // The expected rows below assume that only the four items starred here are favourites.
        noFavourites();
        Profile.addToFavorites(1, FavoriteType.EVENT);
        Profile.addToFavorites(3, FavoriteType.EVENT);
        Profile.addToFavorites(2, FavoriteType.SPEAKER);
        Profile.addToFavorites(3, FavoriteType.COMPANY);

        // From the cabinet on the hub.
        expo.content().getView().findViewById(R.id.text_cabinet).performClick();
        idle();
        ListView cabinet = list(expo.content().getView());
        // Rows load in the background, so the test waits for them, and it taps the entry by its
        // text rather than by a fixed position.
        Expo.waitFor(() -> rows(cabinet).contains("Избранные"));
        tap(cabinet, rows(cabinet).indexOf("Избранные"));
        assertTrue(expo.content() instanceof FavoritesFragment);
        // Each tab is a child fragment, and every list is checked only after waitRows sees exactly
        // the expected row texts.
        ListView events = list(child(expo.content(), CabinetScheduleFragment.class).getView());
        waitRows(events, "вторник, 16 июня | 1", "10:00 - 11:30 | Открытие выставки",
                "среда, 17 июня | 1", "11:00 - 12:00 | Энергия ветра и солнца");
        ListView speakers = list(child(expo.content(), CabinetSpeakersFragment.class).getView());
        waitRows(speakers, "Мария Смирнова | Главный инженер компании «Интеллект Софт»");
        ListView companies = list(child(expo.content(), CabinetCatalogFragment.class).getView());
        waitRows(companies, "Рекомендуемые компании | 1", "Интеллект Софт", "");

        // The row view is built from the adapter so that its checkbox can be clicked directly.
        View speaker = speakers.getAdapter().getView(0, null, speakers);
        speaker.findViewById(R.id.list_item_speaker_checkbox).performClick();
        // Clicking the checkbox of a starred speaker must unstar that speaker in Profile straight
        // away.
        assertFalse(Profile.isFavorite(2, FavoriteType.SPEAKER));

        // Row 1 is the company row just after the header row, and tapping it must open the page of
        // company 3.
        tap(companies, 1);
        WebView page = (WebView) expo.content().getView().findViewById(R.id.web_view);
        assertTrue(page(page).endsWith("/data/html/3.html"));

        // From the drawer.
        drawerItem(expo, 4);
        assertTrue(expo.content() instanceof FavoritesFragment);
        // After the uncheck above, the speakers tab of the freshly opened screen must have no
        // rows.
        waitRows(list(child(expo.content(), CabinetSpeakersFragment.class).getView()));
        events = list(child(expo.content(), CabinetScheduleFragment.class).getView());
        waitRows(events, "вторник, 16 июня | 1", "10:00 - 11:30 | Открытие выставки",
                "среда, 17 июня | 1", "11:00 - 12:00 | Энергия ветра и солнца");
        // Row 3 is the second day's event, which is event 3, so its page is ev3.html.
        tap(events, 3);
        page = (WebView) expo.content().getView().findViewById(R.id.web_view);
        assertTrue(page(page).endsWith("/data/html/ev3.html"));
    }
}
