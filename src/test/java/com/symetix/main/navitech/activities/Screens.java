package com.symetix.main.navitech.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test support for the info, page and favourites tests: what a list shows, taps, page links. */
class Screens {
    /** The visible texts of each row the list shows, joined by " | ". */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            out.add(String.join(" | ", Expo.texts(adapter.getView(i, null, list))));
        return out;
    }

    /** Waits until the list shows these rows (its adapter loads in the background). */
    static void waitRows(ListView list, String... expected) {
        try {
            Expo.waitFor(() -> rows(list).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), rows(list));
        }
    }

    static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    /** Runs what the main thread has queued (fragment transactions). */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static ListView list(View root) {
        return (ListView) root.findViewById(R.id.list);
    }

    static ListView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The page the web view was last told to load, as the browser names it: the code's
     * "file:///" + an absolute path has four slashes, which the browser folds into three.
     */
    static String page(WebView web) {
        return shadowOf(web).getLastLoadedUrl().replace("file:////", "file:///");
    }

    /** Taps a link of the page: the web view asks its client first. */
    static boolean link(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** The page finishes loading: the client hands the page its favourite and note state. */
    static String loaded(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, page(web));
        Expo.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Earlier tests in this JVM leave their favourites in the storage: start without any. */
    static void noFavourites() {
        for (long id = 1; id <= 4; id++)
            for (FavoriteType ft : FavoriteType.values())
                Profile.removeFromFavorites(id, ft);
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
