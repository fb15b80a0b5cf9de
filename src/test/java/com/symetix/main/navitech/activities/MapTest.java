/*
 * Exercises the floor map, opened from the hub's map button, from a company page's pavilion link,
 * and for an expo whose data has no pavilions. Helpers wait until the "preparing" dialog is gone
 * and the map view has a width. They read the floor buttons with a star on the bold one, touch the
 * map at a fraction of its size, and read which company page the map then started. Touching a
 * destination with one company opens that company's page; one with several first shows a list to
 * choose from.
 */
package com.symetix.main.navitech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @After
    public void closeExpo() {
        Expo.close();
    }

    @Test
    public void hubOpensTheMapWithAButtonPerFloorAndAFloorButtonSwitchesFloors() throws Exception {
        // The first floor is selected on opening, so only its button is bold.
        MapActivity map = mapFromHub(new Expo().open("ru"));
        assertEquals(Arrays.asList("1*", "2"), floors(map));

        ((LinearLayout) map.findViewById(R.id.ln_floors)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("1", "2*"), floors(map));
        // Floor 2 holds one destination, B1, whose company is 4.
        touch(map, 0.5f, 0.5f);
        // page() takes the company activity the map started and returns the file name after the
        // last slash of its URL.
        assertEquals("4.html", page(map));
    }

    @Test
    public void aPavilionLinkOfACompanyPageOpensTheMapOnItsFloorWithItsDestinationChosen() throws Exception {
        Expo expo = new Expo().open("ru");
        // The extras mirror how the catalogue starts a company page: id is the company, and pos is
        // its index in idList, here 0 in a one-element list.
        Intent intent = new Intent(expo.activity, CompanyDescriptionActivity.class)
                .putExtra("id", 4).putExtra("pos", 0).putExtra("idList", new int[]{4});
        // The company page as the catalogue and the map start it.
        CompanyDescriptionActivity company = Robolectric.buildActivity(CompanyDescriptionActivity.class, intent).setup().get();
        WebView web = (WebView) company.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        Matcher link = Pattern.compile("href=\"(file:///local_pavilion/[^\"]+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8));
        assertTrue(link.find());

        // Handing the link to the web view client acts as a tap on it; true means the client
        // handled it itself, here by starting MapActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        MapActivity map = loaded(Expo.started(company, MapActivity.class));
        // Company 4's pavilion B1 is on the second floor, so the map opens with floor 2 bold and
        // names the chosen place in the map view's content description.
        assertEquals(Arrays.asList("1", "2*"), floors(map));
        assertEquals("Павильон B1, второй этаж", map.findViewById(R.id.loc_map).getContentDescription());
    }

    @Test
    public void touchingADestinationOpensItsCompanyOrTheChoiceOfItsCompanies() throws Exception {
        MapActivity map = mapFromHub(new Expo().open("ru"));
        // Floor 1: A1 (companies 1 and 2) on the left, A2 (company 3) on the right.
        touch(map, 0.75f, 0.5f);
        assertEquals("3.html", page(map));

        // A1 on the left has two companies, so an alert dialog lists them instead. Its rows fill
        // asynchronously, hence the wait on the child count.
        touch(map, 0.25f, 0.5f);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выберите компанию:", shadowOf(choice).getTitle().toString());
        final ListView list = choice.getListView();
        Expo.waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Технопром", "Северный металл"), Expo.texts(list));
        // Row 1 is the second company, whose page is 2.html.
        shadowOf(list).performItemClick(1);
        assertEquals("2.html", page(map));
    }

    @Test
    public void anExpoWithoutMapDataSaysSoAndOkClosesTheMap() throws Exception {
        Expo expo = new Expo();
        // The expo list's intent (multi-app mode) for an expo whose pack has no pavilions.
        Intent intent = Expo.launch("ru").putExtra("expo_id", "NOPLANEXPO");
        expo.start(intent);
        Expo.waitFor(() -> expo.activity.findViewById(R.id.text_map) != null);
        expo.activity.findViewById(R.id.text_map).performClick();
        MapActivity map = Expo.started(expo.activity, MapActivity.class);
        // Loading shows a ProgressDialog first; once the latest alert dialog is no longer one, it
        // is the no-plan dialog.
        Expo.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.noexpoplan), shadowOf(dialog).getTitle().toString());
        assertEquals(map.getString(R.string.expoplanlater), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the negative button's click queued before the map
        // is checked as finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());
    }

    private static MapActivity mapFromHub(Expo expo) {
        expo.activity.findViewById(R.id.text_map).performClick();
        return loaded(Expo.started(expo.activity, MapActivity.class));
    }

    /** Waits until the map is read and laid out (the "preparing" dialog gone). */
    private static MapActivity loaded(final MapActivity map) {
        // Both conditions matter. The hidden dialog shows the data has been read. A non-zero width
        // shows layout is done; without it, touch would compute zero coordinates.
        Expo.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !d.isShowing() && map.findViewById(R.id.loc_map).getWidth() > 0;
        });
        return map;
    }

    /** The floor buttons' texts, "*" marking the bold one. */
    private static List<String> floors(MapActivity map) {
        LinearLayout ln = (LinearLayout) map.findViewById(R.id.ln_floors);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < ln.getChildCount(); i++) {
            TextView t = (TextView) ((LinearLayout) ln.getChildAt(i)).getChildAt(0);
            // The label is the first child of each button's layout, and bold type is the only sign
            // of the current floor.
            out.add(t.getText() + (t.getTypefaceStyle() == Typeface.BOLD ? "*" : ""));
        }
        return out;
    }

    /** A finger down and up at a point of the map, as fractions of its size. */
    private static void touch(MapActivity map, float fx, float fy) {
        View v = map.findViewById(R.id.loc_map);
        // Down and up share one time and one position, giving a tap with no movement. Coordinates
        // scale with the view's size: for example, 0.25 of a 400-pixel width gives x = 100.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() * fx, v.getHeight() * fy, 0));
    }

    /** The page file of the company page the map started. */
    private static String page(MapActivity map) {
        CompanyDescriptionActivity company = Expo.started(map, CompanyDescriptionActivity.class);
        String url = shadowOf((WebView) company.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Keeps only what follows the last slash, so ".../html/3.html" gives "3.html".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
