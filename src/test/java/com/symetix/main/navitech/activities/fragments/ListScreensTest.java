/*
 * Exercises the catalogue, programme, speakers and search screens with the expo opened in a given
 * language. A test opens a screen from a hub button or a drawer row. It lays the ListView out at a
 * fixed phone size so that its rows exist as child views, then compares their texts, stars rows
 * and opens detail pages. Favourites are counted in both the content database and the local
 * barcode database. A detail screen is identified by the last URL its WebView loaded. Each test
 * sets the shared expo field before calling the helpers that read it.
 */
package com.symetix.main.navitech.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.ScheduleQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.BarcodeDatabaseHelper;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list screens (catalogue, programme, speakers, search) opened from the hub or the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Closes the expo after every test, whichever way the test opened it.
     */
    @After
    public void closeExpo() {
        Expo.close();
    }

    /**
     * Set at the start of each test. show and page read it, so they fail if called before the expo
     * is opened.
     */
    private Expo expo;

    /** Opens the screen behind the hub button or the drawer row of the open expo, and waits for its list. */
    private ListView show(int hubButton, int drawerRow) {
        // A hubButton of 0 selects the drawer instead. The drawer row is clicked by position, with
        // a null view and id 0. For example, show(0, 1) opens the speakers.
        if (hubButton != 0)
            expo.activity.findViewById(hubButton).performClick();
        else
            ((ListView) expo.activity.findViewById(R.id.left_drawer)).performItemClick(null, drawerRow, 0);
        // A short settle lets the fragment replace the content before its view is looked up.
        Expo.settle(100);
        final ListView list = expo.content().getView().findViewById(R.id.list);
        // Polls until the laid-out list shows at least one text, so a list that starts out empty
        // does not fail the test.
        Expo.waitFor(() -> !rows(list).isEmpty());
        return list;
    }

    /** The texts of the list's visible rows, laid out as on a phone. */
    private static List<String> rows(ListView list) {
        // A ListView only creates child rows during layout. Measuring and laying it out exactly at
        // 480 by 3000 pixels makes the rows exist before their texts are read. Rows that would
        // fall below 3000 pixels are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return Expo.texts(list);
    }

    private static View row(ListView list, String text) {
        // Lays the list out first, because only the current child views are searched. The error
        // message lists the rows that were found.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (Expo.texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static void tap(ListView list, String text) {
        View r = row(list, text);
        // The adapter position is taken from the child view rather than its child index, and the
        // item id comes from the list. The click therefore reports what a real tap would.
        int p = list.getPositionForView(r);
        list.performItemClick(r, p, list.getItemIdAtPosition(p));
        Expo.settle(100);
    }

    /** The page the detail screen now shown loaded. */
    private String page() {
        // Keeps what follows the last slash of the WebView's last loaded URL. For example, a URL
        // ending in /ev4.html gives "ev4.html".
        String url = shadowOf((WebView) expo.content().getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** How many rows hold the id in the favourites table of the content and of the local database. */
    private static String favourite(String table, String column, long id) {
        // The table and column are joined into the SQL text, and the id is passed as a bound
        // argument.
        String sql = "SELECT * FROM " + table + " WHERE " + column + " = ?";
        String[] args = {String.valueOf(id)};
        // Runs the same count on the content database and the local database and joins the counts
        // as "content/local". Starring gives "1/1" and unstarring gives "0/0".
        return Profile.myDbHelper.myDataBase.rawQuery(sql, args).getCount() + "/" + BarcodeDatabaseHelper.dbHelper.myDataBase.rawQuery(sql, args).getCount();
    }

    private static void star(View row, int box) {
        // Clicks the row's star checkbox, found by the id the caller passes for that list type.
        row.findViewById(box).performClick();
    }

    @Test
    public void catalogueListsFeaturedAndAllCompaniesStarsAndOpensThem() throws Exception {
        expo = new Expo().open("ru");
        // A note is added to company 3 before the list opens, so that company's row shows the note
        // indicator.
        Profile.addToNotes(3, FavoriteType.COMPANY, "стенд у входа");
        ListView list = show(R.id.text_catalog, 0);
        // Each section gives its header, then its row count, then the row names: featured
        // companies first, then all companies.
        assertEquals(Arrays.asList("Рекомендуемые компании", "2", "Интеллект Софт", "Технопром", "Все компании", "2", "Облачные системы", "Северный металл"), rows(list));
        View technoprom = row(list, "Технопром"), soft = row(list, "Интеллект Софт");
        // The two featured rows differ in weight: one is bold and the other normal.
        assertEquals(Typeface.BOLD, ((TextView) technoprom.findViewById(R.id.category_name)).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) soft.findViewById(R.id.category_name)).getTypeface().getStyle());
        assertEquals(View.GONE, technoprom.findViewById(R.id.list_item_catalog_note).getVisibility());
        assertEquals(View.VISIBLE, soft.findViewById(R.id.list_item_catalog_note).getVisibility());
        // The row icon must match the bitmap decoded from the expo's icon file at the same pixel
        // (8, 8).
        Bitmap icon = ((BitmapDrawable) ((ImageView) technoprom.findViewById(R.id.company_icon)).getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(MainActivity.currentMapDir() + "/data/icons/comp1.png").getPixel(8, 8), icon.getPixel(8, 8));

        star(soft, R.id.list_item_category_checkbox);
        // Company 3 is the row with the note. One tap adds it to both favourites tables and a
        // second tap removes it from both.
        assertEquals("1/1", favourite("comp_fav", "comp_id", 3));
        star(soft, R.id.list_item_category_checkbox);
        assertEquals("0/0", favourite("comp_fav", "comp_id", 3));

        tap(list, "Облачные системы");
        assertEquals("4.html", page());
        // The opened detail fragment receives this int array under WebviewFragment.ARG_POSITIONS.
        assertEquals("[3, 1, 4, 2]", Arrays.toString(expo.content().getArguments().getIntArray(WebviewFragment.ARG_POSITIONS)));
    }

    @Test
    public void programmeShowsTheFirstDayByPartsSwitchesDaysStarsAndOpensEvents() throws Exception {
        expo = new Expo().open("ru");
        ListView list = show(R.id.text_program, 0);
        ViewGroup days = expo.content().getView().findViewById(R.id.day_buttons);
        // Each day button contributes two texts, its day number and its month, for the two days.
        assertEquals(Arrays.asList("16", "июнь", "17", "июнь"), Expo.texts(days));
        // The first day's events are grouped by part of day, each group with a header and a count.
        assertEquals(Arrays.asList("Утром", "1", "10:00 - 11:30", "Открытие выставки", "Днем", "1", "14:00 - 15:30", "Цифровые двойники заводов"), rows(list));
        View twins = row(list, "Цифровые двойники заводов");
        // The colour bar's background must be exactly this colour int.
        assertEquals(-15374912, ((ColorDrawable) twins.findViewById(R.id.list_item_event_color).getBackground()).getColor());

        star(twins, R.id.list_item_schedule_checkbox);
        assertEquals("1/1", favourite("ev_fav", "ev_id", 2));
        star(twins, R.id.list_item_schedule_checkbox);
        assertEquals("0/0", favourite("ev_fav", "ev_id", 2));

        // The second day button reloads the list. The wait is for one of that day's rows, because
        // rows from the first day are already present.
        days.getChildAt(1).performClick();
        Expo.waitFor(() -> rows(list).contains("Роботы на производстве"));
        assertEquals(Arrays.asList("Утром", "1", "11:00 - 12:00", "Энергия ветра и солнца", "Днем", "1", "15:00 - 16:30", "Роботы на производстве"), rows(list));
        tap(list, "Роботы на производстве");
        assertEquals("ev4.html", page());
    }

    @Test
    public void programmeEventsComeAPageAtATime() throws Exception {
        expo = new Expo().open("ru");
        // Builds the programme query with no filters and the arguments 1 and 2. The page holds the
        // second and third events of the whole programme: one is skipped and two are returned. The
        // generated SQL is in the key field.
        String sql = new ScheduleQueryGenerator().getQuery(new ArrayList<>(), DBRequestType.DB, 1, 2).key;
        // Runs the query directly on the content database, without going through the screen.
        Cursor page = Profile.myDbHelper.myDataBase.rawQuery(sql, null);
        List<String> titles = new ArrayList<>();
        while (page.moveToNext())
            titles.add(page.getString(page.getColumnIndex("title")));
        assertEquals(Arrays.asList("Цифровые двойники заводов", "Энергия ветра и солнца"), titles);
    }

    @Test
    public void programmeOfAnExpoWithoutEventsSaysThereIsNone() throws Exception {
        // This expo has no events, so it is launched with its id as an intent extra rather than
        // through open.
        expo = new Expo();
        expo.start(Expo.launch("ru").putExtra("expo_id", "TECHFORUM1"));
        // Waits for the hub to show its programme button before clicking it.
        Expo.waitFor(() -> expo.activity.findViewById(R.id.text_program) != null);
        expo.activity.findViewById(R.id.text_program).performClick();
        Expo.settle(300);
        // The latest dialog's title must be the noschedule string, and the day buttons are hidden.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expo.activity.getString(R.string.noschedule), shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, expo.content().getView().findViewById(R.id.day_buttons).getVisibility());
    }

    @Test
    public void speakersAreSortedByNameStarredAndOpened() throws Exception {
        expo = new Expo().open("ru");
        // No hub button is given, so drawer row 1 opens the speakers.
        ListView list = show(0, 1);
        // Each speaker contributes a name followed by a position line, and the speakers are sorted
        // by name.
        assertEquals(Arrays.asList("Алексей Кузнецов", "Профессор, специалист по промышленной автоматике",
                "Иван Петров", "Генеральный директор компании «Технопром»",
                "Мария Смирнова", "Главный инженер компании «Интеллект Софт»"), rows(list));
        View petrov = row(list, "Иван Петров");
        // The speaker's photo is loaded as a BitmapDrawable.
        assertTrue(((ImageView) petrov.findViewById(R.id.speaker_icon)).getDrawable() instanceof BitmapDrawable);
        star(petrov, R.id.list_item_speaker_checkbox);
        assertEquals("1/1", favourite("sp_fav", "sp_id", 1));

        tap(list, "Мария Смирнова");
        assertEquals("sp2.html", page());
        // The detail screen takes its title from the speakers header string.
        assertEquals(expo.activity.getString(R.string.speakeractivity_header_text), ((StackableFragment) expo.content()).getTitle());
    }

    @Test
    public void searchFindsCompaniesAndEventsByAWordAndOpensThem() throws Exception {
        expo = new Expo().open("ru");
        expo.activity.findViewById(R.id.text_search).performClick();
        Expo.settle(100);
        final View screen = expo.content().getView();
        final ListView list = screen.findViewById(R.id.list);
        // Before any query the screen shows text_layout1, and the list is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_layout1).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        ((EditText) screen.findViewById(R.id.search_text)).setText("технопром");
        Expo.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Two groups, each with a header and a count. Each hit row contributes two texts.
        assertEquals(Arrays.asList("Компании", "1", "Технопром", "Технопром", "События", "1", "Открытие выставки", "Технопром"), rows(list));
        tap(list, "Открытие выставки");
        assertEquals("ev1.html", page());
        // Back returns to the search screen. Its list is looked up again from the current content
        // rather than reusing the old reference.
        expo.activity.onBackPressed();
        Expo.settle(300);
        final ListView again = expo.content().getView().findViewById(R.id.list);
        Expo.waitFor(() -> again.getVisibility() == View.VISIBLE);
        tap(again, "Технопром");
        assertEquals("1.html", page());
        expo.activity.onBackPressed();
        Expo.settle(300);

        final View back = expo.content().getView();
        ((EditText) back.findViewById(R.id.search_text)).setText("квазар");
        // A query with no hits shows text_layout2, and the list stays hidden.
        Expo.waitFor(() -> back.findViewById(R.id.text_layout2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, back.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void searchAfterAnEmptyQueryShowsTheGroupsOfAWord() throws Exception {
        expo = new Expo().open("ru");
        expo.activity.findViewById(R.id.text_search).performClick();
        Expo.settle(100);
        final ListView list = expo.content().getView().findViewById(R.id.list);
        EditText text = expo.content().getView().findViewById(R.id.search_text);
        // A blank query comes first. The word typed after it must still show both groups.
        text.setText(" ");
        Expo.settle(300);
        text.setText("металл");
        Expo.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Компании", "1", "Северный металл", "Северный металл", "События", "1", "Энергия ветра и солнца", "Северный металл"), rows(list));
        tap(list, "Энергия ветра и солнца");
        assertEquals("ev3.html", page());
    }

    @Test
    public void searchInEnglishByALatinWordShowsOnlyTheGroupThatMatches() throws Exception {
        expo = new Expo().open("en");
        expo.activity.findViewById(R.id.text_search).performClick();
        Expo.settle(100);
        final ListView list = expo.content().getView().findViewById(R.id.list);
        ((EditText) expo.content().getView().findViewById(R.id.search_text)).setText("robot");
        Expo.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // In English only the Events group is listed, because no company matches.
        assertEquals(Arrays.asList("Events", "1", "Robots in manufacturing", "Robots in manufacturing"), rows(list));
        tap(list, "Robots in manufacturing");
        assertEquals("ev4.html", page());
    }
}
