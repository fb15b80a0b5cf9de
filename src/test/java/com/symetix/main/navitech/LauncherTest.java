/*
 * Robolectric tests of the launcher activity. They cover the splash followed by the language
 * chooser, the exit dialog shown without storage, push registration that reuses the stored id, and
 * push messages shown as a dialog or as a notification. setUp gives each test mounted storage, the
 * stub server and a fixed device id that the push test expects to find in the subscription.
 * Background work is waited for by polling the main looper with short sleeps.
 */
package com.symetix.main.navitech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.symetix.main.MainActivityTemplate;
import com.symetix.navitech.GCMIntentService;
import com.symetix.neoapplib.data.DataSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called before any activity starts, so the stub server is running when the app makes its
        // requests.
        StubServer.instance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // "device-1" is what the registration test later expects as the second field of the
        // subscription.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    private ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void splashThenLanguageChooserOpensTheExpo() {
        MainActivity activity = start(new Intent(app, MainActivity.class)).get();
        View chooser = activity.findViewById(R.id.select_language);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, chooser.getVisibility());
        // The file already exists right after setup, so the pages are copied to storage during
        // start, before the splash ends.
        assertTrue(new File(DataSettings.getLocationsPath() + "aboutatomexpo/index.html").exists());

        // Moving the clock on 2 seconds ends the splash, which is what makes the chooser visible.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, chooser.getVisibility());

        activity.findViewById(R.id.button_english).performClick();
        assertEquals("en", DataSettings.getSelectedLanguage());
        assertEquals("Navitech", app.getString(R.string.app_name));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.symetix.main.navitech.activities.MainActivity.class.getName(), next.getComponent().getClassName());
        // The same id as Expo.ID, which the other tests open.
        assertEquals("SZBSOB111N", next.getStringExtra("expo_id"));
    }

    @Test
    public void withoutStorageOnlyTheExitDialogShows() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        start(new Intent(app, MainActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_dialog_1);
        assertEquals(app.getString(R.string.insertcard), text.getText().toString());

        // The exit button calls System.exit, which would end the test JVM; this manager turns the
        // exit into a SecurityException. Its empty checkPermission is needed so that setting the
        // old manager back is allowed.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.btn_dialog).performClick();
            fail("the button must end the app");
        } catch (SecurityException e) {
            // The message carries the status, so this assert also checks that the exit status is
            // 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void registersForPushOnceAndReusesTheStoredId() throws Exception {
        StubServer server = StubServer.instance();
        int before = server.push.subscriptions.size();
        SharedPreferences prefs = app.getSharedPreferences(MainActivityTemplate.class.getSimpleName(), Context.MODE_PRIVATE);
        // Clearing the stored registration makes the first start below register anew.
        prefs.edit().clear().commit();

        start(new Intent(app, MainActivity.class));
        String stored = null;
        // Polls for up to 100 × 50 ms, about 5 seconds, because registration runs off the main
        // thread and stores the id only once it has finished.
        for (int i = 0; i < 100 && stored == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            stored = prefs.getString(MainActivityTemplate.PROPERTY_REG_ID, null);
        }
        assertNotNull(stored);
        assertEquals(112, prefs.getInt("appVersion", 0));
        assertEquals(before + 1, server.push.subscriptions.size());
        String[] sub = server.push.subscriptions.get(before);
        assertEquals("OVLCLPGLBR", sub[0]);
        assertEquals("device-1", sub[1]);
        assertEquals(stored, sub[2]);

        // The second start must read the stored id instead of registering, so the count of
        // subscriptions stays at before + 1.
        start(new Intent(app, MainActivity.class));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(stored, DataSettings.getPushRegId());
        assertEquals(before + 1, server.push.subscriptions.size());
    }

    private void push(String json) throws Exception {
        Intent intent = new Intent(app, GCMIntentService.class).setAction(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", json);
        // startCommand delivers the message intent. The 40 × 25 ms loop, about 1 second, lets
        // background work and the main looper handle it before the caller checks the result.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pushMessageShowsDialogWhenVisibleAndNotificationWhenNot() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        push("{\"alert\":\"Open today\",\"title\":\"Hall B\",\"type\":1,\"id\":7}");
        // While the activity is resumed, the message is shown as a dialog whose positive button
        // carries the title.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pushmessage), shadowOf(dialog).getMessage().toString());
        assertEquals("Hall B", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Once paused, the same kind of message must be posted as notification 11 instead of a
        // dialog.
        controller.pause();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"alert\":\"Later\",\"type\":0,\"id\":8}");
        assertNotNull(shadowOf(nm).getNotification(11));
    }

    @Test
    public void launcherIntentWithPushExtrasShowsDialogOnResume() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("PushMessage", "Keynote moved")
                .putExtra("PushMessageType", 1).putExtra("PushMessageId", 3);
        start(intent);
        // One run of the looper lets the work posted on resume show the dialog built from the
        // intent's extras.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keynote moved", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
