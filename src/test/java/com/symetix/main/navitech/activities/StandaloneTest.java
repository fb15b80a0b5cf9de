/*
 * Starts the catalogue, cabinet, info catalogue and filters activities directly with Robolectric
 * rather than through the hub. The catalogue lists group companies under recommended and all
 * headers, and a star marks a company favourite. Rows open company pages whose arrows step between
 * companies, and the map button passes destination ids. The cabinet shows favourite companies on
 * its task tab and favourite events by day on its schedule tab, whose event page has arrow, cancel
 * and add buttons; add also produces a calendar insert intent.
 */
package com.symetix.main.navitech.activities;

import static com.symetix.main.navitech.activities.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandaloneTest {
    @After
    public void closeExpo() {
        Expo.close();
    }

    private static <T extends Activity> T start(Expo expo, Class<T> cls, Intent intent) {
        // setClass points the given intent, extras included, at the activity class before setup()
        // runs its lifecycle.
        return Robolectric.buildActivity(cls, intent.setClass(expo.activity, cls)).setup().get();
    }

    private static String page(Activity a, int id) {
        return Screens.page((WebView) a.findViewById(id));
    }

    @Test
    public void catalogueListsStarsOpensCompaniesAndTheMap() throws Exception {
        Expo expo = new Expo().open("ru");
        noFavourites();
        CatalogActivity catalog = start(expo, CatalogActivity.class, new Intent());
        ListView list = list(catalog);
        // Header rows join their texts with " | ", here a name and a count; the first row has no
        // text.
        waitRows(list, "", "Рекомендуемые компании | 2", "Интеллект Софт", "Технопром", "Все компании | 2",
                "Облачные системы", "Северный металл");
        // Row 6 is the last company. Clicking the checkbox on a freshly built row view is enough
        // to make company 2 a favourite.
        list.getAdapter().getView(6, null, list).findViewById(R.id.list_item_category_checkbox).performClick();
        assertTrue(Profile.isFavorite(2, FavoriteType.COMPANY));

        catalog.findViewById(R.id.llMap).performClick();
        Intent map = next(catalog);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // idList holds the destination ids the catalogue passes, in this order, with 101 appearing
        // twice.
        assertArrayEquals(new int[]{102, 101, 201, 101}, map.getIntArrayExtra("idList"));

        // Row 3 opens 1.html. From there, up leads to 3.html and two downs lead to 4.html, as the
        // next checks trace.
        tap(list, 3);
        CompanyDescriptionActivity company = Expo.started(catalog, CompanyDescriptionActivity.class);
        assertTrue(page(company, R.id.web_view).endsWith("/" + Expo.ID + "ru/data/html/1.html"));
        company.findViewById(R.id.button_up).performClick();
        assertTrue(page(company, R.id.web_view).endsWith("/3.html"));
        company.findViewById(R.id.button_down).performClick();
        company.findViewById(R.id.button_down).performClick();
        assertTrue(page(company, R.id.web_view).endsWith("/4.html"));
        // Company pages handle pavilion and tel: links as event pages do: one starts MapActivity,
        // the other an intent carrying the tel: URI.
        link((WebView) company.findViewById(R.id.web_view), "file:///local_pavilion/B1");
        assertEquals(MapActivity.class.getName(), next(company).getComponent().getClassName());
        link((WebView) company.findViewById(R.id.web_view), "tel:+74950000004");
        assertEquals("tel:+74950000004", next(company).getDataString());
    }

    @Test
    public void cabinetListsFavouriteCompaniesAndEventsByDay() throws Exception {
        Expo expo = new Expo().open("ru");
        noFavourites();
        // One favourite company and three favourite events; the cabinet opens on its task tab,
        // listing the company.
        Profile.addToFavorites(3, FavoriteType.COMPANY);
        for (long ev = 1; ev <= 3; ev++)
            Profile.addToFavorites(ev, FavoriteType.EVENT);
        CabinetActivity cabinet = start(expo, CabinetActivity.class, new Intent());
        ListView list = cabinet.getListView();
        waitRows(list, "Рекомендуемые компании | 1", "Интеллект Софт", "");
        tap(list, 1);
        // Tapping the company row starts its page with 3 as the id extra.
        assertEquals(3, next(cabinet).getIntExtra("id", -1));
        // The map button shows on the task tab only.
        View map = cabinet.findViewById(R.id.llMap);
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();
        assertEquals(MapActivity.class.getName(), next(cabinet).getComponent().getClassName());

        cabinet.findViewById(R.id.rlShedule).performClick();
        // The schedule tab regroups the list under day headers; the three events span two days.
        waitRows(list, "вторник, 16 июня", "10:00 - 11:30 | Открытие выставки", "14:00 - 15:30 | Цифровые двойники заводов",
                "среда, 17 июня", "11:00 - 12:00 | Энергия ветра и солнца");
        // A day header opens nothing; the arrows step through the events of both days.
        tap(list, 3);
        assertNull(next(cabinet));
        tap(list, 2);
        EventDescriptionActivity event = Expo.started(cabinet, EventDescriptionActivity.class);
        assertTrue(page(event, R.id.webview).endsWith("/" + Expo.ID + "ru/data/html/ev2.html"));
        // Up from ev2 reaches ev3, and three downs end on ev1, so the arrows cross from one day's
        // events to the other's.
        event.findViewById(R.id.button_event_up).performClick();
        assertTrue(page(event, R.id.webview).endsWith("/ev3.html"));
        for (int i = 0; i < 3; i++)
            event.findViewById(R.id.button_event_down).performClick();
        assertTrue(page(event, R.id.webview).endsWith("/ev1.html"));

        // Cancel removes event 1 from favourites and add restores it; add also starts a calendar
        // insert with the event's title, start and end in milliseconds.
        event.findViewById(R.id.cancel_button).performClick();
        assertFalse(Profile.isFavorite(1, FavoriteType.EVENT));
        event.findViewById(R.id.add_button).performClick();
        assertTrue(Profile.isFavorite(1, FavoriteType.EVENT));
        Intent calendar = next(event);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Открытие выставки", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1781604000000L, calendar.getLongExtra(CalendarContract.Events.DTSTART, 0));
        // End minus start is 5,400,000 ms, the 90 minutes of the 10:00 - 11:30 slot.
        assertEquals(1781609400000L, calendar.getLongExtra(CalendarContract.Events.DTEND, 0));

        // The schedule tab hid the map button as GONE; selecting the task tab shows it again.
        assertEquals(View.GONE, map.getVisibility());
        cabinet.findViewById(R.id.rlTask).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
    }

    @Test
    public void infoCatalogueOpensTheCompaniesOfACategoryType() throws Exception {
        Expo expo = new Expo().open("ru");
        noFavourites();
        InfoCatalog catalog = start(expo, InfoCatalog.class,
                new Intent().putExtra("cat_type", 4).putExtra("cat_header", "Отрасли"));
        assertEquals("Отрасли", text(catalog, R.id.header_text));
        waitRows(list(catalog), "", "Рекомендуемые компании | 1", "Технопром", "Все компании | 1", "Северный металл");
        // Row 0 has no text and starts nothing.
        tap(list(catalog), 0);
        assertNull(next(catalog));
        tap(list(catalog), 2);
        CompanyDescriptionActivity company = Expo.started(catalog, CompanyDescriptionActivity.class);
        assertTrue(page(company, R.id.web_view).endsWith("/1.html"));
    }

    @Test
    public void filtersOkReturnsOkAndBackCancels() throws Exception {
        // Built without an intent. OK finishes with RESULT_OK and back with RESULT_CANCELED; a
        // fresh activity is built for the second case because the first is already finishing.
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        filters.findViewById(R.id.button_ok).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        filters.findViewById(R.id.button_back).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filters).getResultCode());
    }
}
