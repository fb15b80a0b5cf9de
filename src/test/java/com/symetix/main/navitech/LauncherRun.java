/*
 * Runs as a plain Java program. main hands the nested Screen test to JUnit, prints the traces of
 * any failures to stderr and exits with 0 or 1. Screen asks the package manager for the
 * MAIN/LAUNCHER activity, starts it with storage reported as mounted and moves the main looper's
 * clock on 3 seconds. It then prints each nonempty visible text from the latest dialog if one is
 * showing, or else from the activity's window.
 */
package com.symetix.main.navitech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android's launcher does: the activity of the manifest's MAIN/LAUNCHER intent,
 * under Robolectric, and prints the texts its screen shows once the splash is over.
 */
public class LauncherRun {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Screen.class);
        for (Failure f : result.getFailures())
            System.err.println(f.getTrace());
        // The exit code lets a calling script tell a pass (0) from a failure (1).
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws Exception {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Context ctx = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(launch, 0);
            // The first match is taken, and get(0) throws when the manifest declares no launcher
            // activity.
            ActivityInfo info = found.get(0).activityInfo;
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            // The class name is set on the intent so the activity receives the same intent the
            // launcher would send.
            Activity activity = Robolectric.buildActivity(cls, launch.setClassName(ctx, info.name)).setup().get();
            // Moving the clock on 3 seconds lets delayed steps such as the splash timer run before
            // the texts are read.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            print(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
        }

        private static void print(View v) {
            // A GONE or INVISIBLE view is skipped together with its whole subtree.
            if (v.getVisibility() != View.VISIBLE)
                return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                System.out.println(((TextView) v).getText());
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    print(((ViewGroup) v).getChildAt(i));
        }
    }
}
