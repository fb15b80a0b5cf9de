package com.symetix.main.navitech;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetix.main.navitech.activities.fragments.DrawerLayoutFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Test support: opens the expo as a new user does (launcher, language, the expo screen against the
 * stub server) and waits for what runs on background threads.
 */
public class Expo {
    public static final String ID = "SZBSOB111N";

    public final StubServer server;
    public ActivityController<com.symetix.main.navitech.activities.MainActivity> controller;
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    public com.symetix.main.navitech.activities.MainActivity activity;

    public Expo() throws Exception {
        server = StubServer.instance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** The launcher with a language chosen: the intent it starts the expo with. */
    public static Intent launch(String language) {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Mixpanel's crash handler ends the whole process on an uncaught exception in any thread; a
        // test JVM keeps the JVM's own.
        Thread.setDefaultUncaughtExceptionHandler(null);
        launcher.findViewById("en".equals(language) ? R.id.button_english : R.id.button_russian).performClick();
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Starts the expo screen with the launcher's intent and waits for the hub. */
    public Expo open(String language) {
        start(launch(language));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.text_program) != null;
            }
        });
        return this;
    }

    public void start(Intent intent) {
        controller = Robolectric.buildActivity(com.symetix.main.navitech.activities.MainActivity.class, intent).setup();
        activity = controller.get();
        opened.add(controller);
    }

    /**
     * A test's end: waits for the background work of the expo screens it opened, then closes them
     * (which stops their update checks and the lead sync), so that nothing of it runs on in the next.
     */
    public static void close() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Callable<Boolean> idle = new Callable<Boolean>() {
            public Boolean call() {
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        };
        waitFor(idle);
        for (ActivityController<?> c : opened)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        opened.clear();
        waitFor(idle);
    }

    public DrawerLayoutFragment drawer() {
        return (DrawerLayoutFragment) activity.getSupportFragmentManager().findFragmentByTag("drawer");
    }

    /** The fragment now in the drawer's content frame. */
    public Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Runs the main looper (its clock moving on) while background threads work, until done. */
    public static void waitFor(Callable<Boolean> done) {
        try {
            for (int i = 0; i < 300; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                if (done.call())
                    return;
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Lets background work and the main looper run for a while. */
    public static void settle(int millis) {
        long end = System.nanoTime() + millis * 1000000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible views under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    public static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
