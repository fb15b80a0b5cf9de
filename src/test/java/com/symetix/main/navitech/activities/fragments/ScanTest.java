/*
 * Tests the scanner screen reached from the leads. The scanner helper signs in, opens the scanner,
 * checks the permission request and grants it. One test has the decoder licence refused, then
 * hands codes straight to the fragment as its ViewfinderListener. It checks the already-saved
 * message, the beep player's life, and that a confirmed new code is stored unsynced and then
 * uploaded when the leads reopen. The other test leaves the scanner while it starts and checks
 * that no thread crashed and no error dialog showed.
 */
package com.symetix.main.navitech.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.readerutils.dialog.CodeConfirmationDialog;
import com.symetix.main.navitech.activities.readerutils.dialog.ExceptionDialog;
import com.symetix.main.navitech.activities.readerutils.dialog.TransparentDialog;
import com.symetix.neoapplib.profile.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.neom.neoreadersdk.Code;
import de.neom.neoreadersdk.ViewfinderListener;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @After
    public void closeExpo() {
        Expo.close();
    }

    /** Signs in, opens the scanner from the leads and grants the camera permission it asks for. */
    private static Cabinet scanner() throws Exception {
        Cabinet c = Cabinet.open();
        c.login();
        c.openLeads().getView().findViewById(R.id.image_scanner).performClick();
        Expo.settle(300);
        ShadowActivity.PermissionsRequest asked = shadowOf(c.expo.activity).getLastRequestedPermission();
        // The request must ask for the camera and storage permissions, in that order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // The permissions are granted in the application before the callback, so any check made
        // inside onRequestPermissionsResult sees them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The results follow the order of the requested permissions.
        c.expo.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return c;
    }

    @Test
    public void licenceIsRefusedAndDecodedCodesAreSavedInTheZone() throws Exception {
        // A thread-safe list, because the waitFor lambda reads it while players may still be
        // added.
        List<ShadowMediaPlayer> beeps = new CopyOnWriteArrayList<ShadowMediaPlayer>();
        // Every media source reports a duration of 100 ms and no preparation delay, so a beep
        // finishes quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
        // The camera permission, granted: the licence is asked for, refused, and the error shows.
        Cabinet c = scanner();
        ScanFragment scan = (ScanFragment) c.expo.content();
        // Waits until the latest dialog is the ExceptionDialog.
        Expo.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExceptionDialog);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertTrue(shadowOf(refused).getMessage().toString().contains("refused"));

        // Behind the licence check: codes handed to the fragment as the decoder hands them.
        ViewfinderListener decoder = scan;
        decoder.onLivestreamDecodingSucceeded(new Code("NT-1001", System.currentTimeMillis()));
        AlertDialog known = (AlertDialog) ShadowDialog.getLatestDialog();
        // This code is already in the zone, so the message ends with the code and the
        // already_saved string.
        assertTrue(shadowOf(known).getMessage().toString().endsWith("NT-1001 " + scan.getString(R.string.already_saved)));
        // The hit beeps once, and the beep's player is released when it has played.
        Expo.waitFor(() -> beeps.size() == 1 && beeps.get(0).getState() != ShadowMediaPlayer.State.STARTED);
        Expo.settle(300);
        assertEquals(ShadowMediaPlayer.State.END, beeps.get(0).getState());
        // The negative button closes the dialog before the next code arrives.
        known.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Expo.settle(200);

        // A code not in the zone asks for confirmation. The request count is taken before
        // confirming, because confirming starts the return to the leads and their sync.
        decoder.onLivestreamDecodingSucceeded(new Code("NT-1006", 1781700000000L));
        CodeConfirmationDialog confirm = (CodeConfirmationDialog) ShadowDialog.getLatestDialog();
        int before = c.tracks();
        confirm.getButton(TransparentDialog.BUTTON_POSITIVE).performClick();
        // Right after confirming, the code is stored locally with its synched flag at 0.
        assertEquals(0, Profile.barcodeDbHelper.getByBarcode("NT-1006", Cabinet.ZONE).getSynched());

        // Back on the leads, which sync on opening: the person behind the new badge is filled in.
        c.syncDone(before);
        assertTrue(c.expo.content() instanceof UsersFragment);
        assertTrue(c.leads(R.id.synched_users_list).contains("Dmitry Volkov"));
    }

    @Test
    public void leavingTheScannerWhileItStartsEndsItsStartQuietly() throws Exception {
        // Collects throwables from any thread. The list is safe to add to while the test reads it.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Cabinet c = scanner();
        // The handler is installed after the scanner has opened, so only crashes from leaving it
        // are recorded.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            int before = c.tracks();
            // Back returns to the leads, whose sync is awaited. The expo is closed inside the try,
            // so crashes during the teardown are recorded as well.
            c.expo.activity.onBackPressed();
            c.syncDone(before);
            Expo.close();
        } finally {
            // Restores the default handler so that later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(Collections.emptyList(), crashes);
        // Leaving the scanner must not leave an ExceptionDialog as the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExceptionDialog);
    }
}
