/*
 * Tests the leads screen and its sync against the server stub. Badges written to
 * Profile.barcodeDbHelper are uploaded when the screen opens, on a pull to refresh and on the
 * refresh icon. The people the server knows fill the synced section. Each sync is awaited the same
 * way: count the tracked-badge requests with Cabinet.tracks before the action, then let
 * Cabinet.syncDone wait for a new request and for the sync flag to drop. Batch upload and the
 * editing of a lead's comment are covered too.
 */
package com.symetix.main.navitech.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.neoapplib.barcode.Barcode;
import com.symetix.neoapplib.profile.Profile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LeadsTest {
    @After
    public void closeExpo() {
        Expo.close();
    }

    /**
     * Reads the text of the view with that id as a String. The cast fails if the id is not a
     * TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A pull let go past the threshold: the layout spins and calls the listener the screen gave it. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the listener the screen registered from the layout's private mListener field, so
        // the refresh can be fired without simulating a touch drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set on first, as a real pull would do. The later isRefreshing check then
        // shows that the screen turned it off after the sync.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void syncUploadsUnsyncedBadgesAndFillsInThePeople() throws Exception {
        Cabinet c = Cabinet.open();
        c.login();
        // Two badges scanned before the leads are opened: one upload of both.
        Profile.barcodeDbHelper.add(new Barcode(Cabinet.ZONE, 1781700000000L, "NT-1002"));
        // Both scans are in the same zone, 60000 ms apart, so they are two distinct unsynced rows.
        Profile.barcodeDbHelper.add(new Barcode(Cabinet.ZONE, 1781700060000L, "NT-1003"));

        View leads = c.openLeads().getView();
        // The server stub's scans for the zone, keyed by barcode. Putting an entry here below
        // stands in for a scan made on another device.
        Map<String, JSONObject> zone = c.expo.server.leads.scans.get(Cabinet.ZONE);
        assertTrue(zone.containsKey("NT-1002") && zone.containsKey("NT-1003"));
        // The header count equals every scan the server holds for the zone: the ones it already
        // had plus the two uploaded.
        assertEquals(String.valueOf(zone.size()), text(leads, R.id.text_header_users_count));
        assertTrue(c.leads(R.id.synched_users_list).containsAll(Arrays.asList("Irina Kotova", "Oleg Lebedev", "Anna Sokolova")));
        // An empty unsynced section means both uploads were marked as synced.
        assertTrue(c.leads(R.id.non_synched_users_list).isEmpty());

        // A colleague's scan reaches the server; pulling the list down brings it in.
        zone.put("NT-1004", new JSONObject().put("barcode", "NT-1004")
                .put("comment", "").put("time", 1781700120000L).put("updated_at", System.currentTimeMillis() + 1000));
        int before = c.tracks();
        SwipeRefreshLayout swipe = leads.findViewById(R.id.swipe_container);
        // Fires the same listener a real pull would, so the screen starts its own sync.
        pull(swipe);
        c.syncDone(before);
        assertFalse(swipe.isRefreshing());
        assertTrue(c.leads(R.id.synched_users_list).contains("Pavel Orlov"));

        // A new scan goes up on the refresh icon.
        Profile.barcodeDbHelper.add(new Barcode(Cabinet.ZONE, 1781700180000L, "NT-1005"));
        // This code matches no person, yet it is still expected in the synced section under its
        // raw code.
        Profile.barcodeDbHelper.add(new Barcode(Cabinet.ZONE, 1781700240000L, "GUEST-0815"));
        before = c.tracks();
        leads.findViewById(R.id.image_refresh).performClick();
        c.syncDone(before);
        // The header now counts the two new uploads as well.
        assertEquals(String.valueOf(zone.size()), text(leads, R.id.text_header_users_count));
        assertTrue(c.leads(R.id.synched_users_list).containsAll(Arrays.asList("Elena Morozova", "GUEST-0815")));
    }

    @Test
    public void moreBadgesThanOneBatchAllGoUpInOnePass() throws Exception {
        Cabinet c = Cabinet.open();
        c.login();
        // A pass uploads batches of 20: here a full one and then the rest.
        for (int i = 0; i < 25; i++)
            Profile.barcodeDbHelper.add(new Barcode(Cabinet.ZONE, 1781700000000L + i, "GUEST-" + (100 + i)));
        c.openLeads();
        // Each code differs, so the zone grows by 25 on top of the one scan the server already
        // held: 1 + 20 + 5 = 26. All of them arrive within the single sync that opening the leads
        // starts.
        assertEquals(26, c.expo.server.leads.scans.get(Cabinet.ZONE).size());
        // Nothing is left unsynced, so the second, partial batch went up in the same pass.
        assertTrue(c.leads(R.id.non_synched_users_list).isEmpty());
    }

    @Test
    public void leadShowsThePersonAndAnEditedCommentGoesUp() throws Exception {
        Cabinet c = Cabinet.open();
        c.login();
        // Opens the lead by clicking the synced row that contains the person's name.
        LinearLayout synced = c.openLeads().getView().findViewById(R.id.synched_users_list);
        for (int i = 0; i < synced.getChildCount(); i++)
            if (Expo.texts(synced.getChildAt(i)).contains("Irina Kotova"))
                synced.getChildAt(i).performClick();
        // Lets the lead's detail screen replace the leads before its view is read.
        Expo.settle(300);

        View user = c.expo.content().getView();
        // The detail screen shows the name upper-cased.
        assertEquals("IRINA KOTOVA", text(user, R.id.text_user_name));
        assertEquals("Tekhnostal", text(user, R.id.text_company_value));
        assertEquals("+7 495 100-10-01", text(user, R.id.text_phone_value));
        assertEquals("kotova@tekhnostal.test", text(user, R.id.text_email_value));
        LinearLayout comments = user.findViewById(R.id.llCommentsList);
        assertEquals(Arrays.asList("Asked about the cutting line"), Expo.texts(comments));

        // Tapping the lead's only comment opens the comment editor with that text.
        comments.getChildAt(0).performClick();
        Expo.settle(300);
        View edit = c.expo.content().getView();
        assertEquals("Asked about the cutting line", text(edit, R.id.edit_comment));
        ((EditText) edit.findViewById(R.id.edit_comment)).setText("Send the \"price\" list");
        edit.findViewById(R.id.save_button).performClick();
        Expo.settle(300);

        // Saved and waiting for upload: the lead shows its raw code until the next sync.
        user = c.expo.content().getView();
        // Once saved, the lead shows only its barcode, and its local synched flag is 0 until the
        // next sync.
        assertEquals("NT-1001", text(user, R.id.text_user_name));
        assertEquals(Arrays.asList("Send the \"price\" list"), Expo.texts(user.findViewById(R.id.llCommentsList)));
        assertEquals(0, Profile.barcodeDbHelper.getByBarcode("NT-1001", Cabinet.ZONE).getSynched());

        int before = c.tracks();
        // Going back to the leads starts a sync that uploads the edited comment and sets the
        // synched flag to 1.
        c.expo.activity.onBackPressed();
        c.syncDone(before);
        // The quotes must reach the server unchanged.
        assertEquals("Send the \"price\" list", c.expo.server.leads.scans.get(Cabinet.ZONE).get("NT-1001").getString("comment"));
        assertEquals(1, Profile.barcodeDbHelper.getByBarcode("NT-1001", Cabinet.ZONE).getSynched());
    }
}
