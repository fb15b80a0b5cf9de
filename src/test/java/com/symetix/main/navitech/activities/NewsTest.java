/*
 * Checks the news feed served by StubServer. Rows appear newest first with date and time and an
 * unread mark, a tap opens the item's page, and a pull refreshes the list. Read marks live in
 * AlreadyReadItem: a tap clears a row's mark, a refresh keeps marks only for titles still in the
 * feed, and a refresh that gets no answer leaves list and marks unchanged. Both the hub's
 * NewsFragment and the standalone NewsActivity are covered, as is a tap that lands while a refresh
 * is finishing.
 */
package com.symetix.main.navitech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.fragments.NewsDescriptionFragment;
import com.symetix.main.navitech.activities.fragments.NewsFragment;
import com.symetix.main.navitech.activities.news.AlreadyReadItem;
import com.symetix.main.navitech.activities.news.RssItem;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @After
    public void closeExpo() {
        Expo.close();
    }

    /**
     * Titles of the server's three English items, in the newest-first order the list shows them.
     */
    static final String EN_NEWEST = "Registration desk opens early", EN_MIDDLE = "Exhibitor list published",
            EN_OLDEST = "Programme of talks announced";

    /**
     * StubServer.instance() is one shared server, so feed changes made by a test are undone after
     * each test.
     */
    @After
    public void resetFeed() throws Exception {
        StubServer.instance().news.reset();
    }

    @Test
    public void hubNewsNewestFirstTapMarksReadPullRefreshesAndDropsGoneMarks() throws Exception {
        Expo expo = new Expo().open("en");
        ListView list = openNews(expo);
        assertEquals(Arrays.asList(EN_NEWEST, EN_MIDDLE, EN_OLDEST), titles(list));
        Date newest = Date.from(OffsetDateTime.parse("2026-06-15T18:30:00+03:00").toInstant());
        // The expected date and time come from RssItem's own formats applied to the newest item's
        // time, so they match whatever zone and locale those formats use.
        assertEquals(Arrays.asList(EN_NEWEST, RssItem.dateFormat.format(newest), RssItem.timeFormat.format(newest)),
                Expo.texts(list.getChildAt(0)));
        // Nothing has been read yet, so each of the three rows shows the unread mark.
        assertEquals(Arrays.asList(true, true, true), marks(list));

        View page = read(expo, 0);
        // The item's HTML is loaded as data with a base URL rather than from a file, so its body
        // text is checked directly.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wvNewsDesc)).getLastLoadDataWithBaseURL().data
                .contains("from <b>8:00</b> at the main entrance"));
        assertEquals(RssItem.timeFormat.format(newest), ((TextView) page.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivNew).getVisibility());
        read(expo, 1);
        // After rows 0 and 1 are read and the list refreshes, only the third row keeps its mark.
        SwipeRefreshLayout swipe = pull(expo);
        Expo.waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList(false, false, true), marks(list(expo)));

        // The organiser withdraws both read items and publishes a newer one; a pull shows it.
        expo.server.news.withdraw(Expo.ID, "en", EN_NEWEST);
        expo.server.news.withdraw(Expo.ID, "en", EN_MIDDLE);
        expo.server.news.publish(Expo.ID, "en", OffsetDateTime.parse("2026-06-16T08:00:00+03:00"), "Doors open", "<p>Welcome</p>");
        pull(expo);
        // The refreshed rows arrive asynchronously, so the test waits on the titles.
        Expo.waitFor(() -> titles(list(expo)).equals(Arrays.asList("Doors open", EN_OLDEST)));
        assertEquals(Arrays.asList(true, true), marks(list(expo)));
        // The stored marks are empty: the marks for titles that left the feed were dropped, and
        // the new item was never read.
        assertEquals(0, new AlreadyReadItem(expo.activity).getNews().length());
    }

    @Test
    public void newsActivityShowsTheSameFeedAndKeepsOnlyMarksStillInIt() throws Exception {
        Expo expo = new Expo().open("ru");
        // Three marks are stored before the screen opens; two of the titles are absent from the
        // feed and one is present.
        AlreadyReadItem marks = new AlreadyReadItem(expo.activity);
        marks.addNews("Снятая новость");
        marks.addNews("Ещё одна снятая новость");
        marks.addNews("Объявлена программа докладов");

        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(expo.activity, NewsActivity.class)).setup().get();
        ListView list = news.findViewById(R.id.rssListView);
        Expo.waitFor(() -> titles(list).size() == 3);
        assertEquals(Arrays.asList("Стойка регистрации откроется раньше", "Опубликован список участников",
                "Объявлена программа докладов"), titles(list));
        // Only the third row, whose title had a stored mark, shows as read.
        assertEquals(Arrays.asList(true, true, false), marks(list));
        // The two marks for absent titles were removed from storage, leaving one entry, an object
        // with a title field.
        JSONArray kept = marks.getNews();
        assertEquals(1, kept.length());
        assertEquals("Объявлена программа докладов", kept.getJSONObject(0).getString("title"));
    }

    @Test
    public void noAnswerLeavesTheListAndReadMarksAsTheyWere() throws Exception {
        Expo expo = new Expo().open("en");
        openNews(expo);
        // Reading row 2 stores a single mark, for the oldest item.
        read(expo, 2);

        // With silent set, the refresh gets no answer. The spinner still stops, and the rows and
        // the stored mark stay as before.
        expo.server.news.silent = true;
        SwipeRefreshLayout swipe = pull(expo);
        Expo.waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList(EN_NEWEST, EN_MIDDLE, EN_OLDEST), titles(list(expo)));
        assertEquals(Arrays.asList(true, true, false), marks(list(expo)));
        assertEquals(EN_OLDEST, new AlreadyReadItem(expo.activity).getNews().getJSONObject(0).getString("title"));
    }

    @Test
    public void aRowTappedWhileARefreshEndsOpensThatRowsItem() throws Exception {
        Expo expo = new Expo().open("en");
        ListView list = openNews(expo);
        expo.server.news.withdraw(Expo.ID, "en", EN_MIDDLE);
        pull(expo);
        // Queued after the refresh, so it runs once the new feed is in; the hand-over to the list
        // waits on the UI thread, whose rows still show the old feed.
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        fetched.await();
        // Row 1 still shows the middle item here, though the fetched feed no longer holds it. The
        // page must open for the row as shown, not for the new feed's second item, which would be
        // the oldest.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Expo.waitFor(() -> expo.content() instanceof NewsDescriptionFragment);
        // The RssItem passed to the page under ARG_ITEM is checked, which proves which item was
        // taken and not only that a page opened.
        assertEquals(EN_MIDDLE, ((RssItem) expo.content().getArguments().getParcelable(NewsDescriptionFragment.ARG_ITEM)).getTitle());
        expo.activity.onBackPressed();
        // After back, the list shows the refreshed two-item feed.
        Expo.waitFor(() -> titles(list(expo)).equals(Arrays.asList(EN_NEWEST, EN_OLDEST)));
    }

    /** Taps News on the hub and waits for the feed's rows. */
    static ListView openNews(Expo expo) {
        expo.activity.findViewById(R.id.text_news).performClick();
        // The feed loads in the background, so the wait covers both the fragment swap and the
        // three rows appearing.
        Expo.waitFor(() -> expo.content() instanceof NewsFragment && titles(list(expo)).size() == 3);
        return list(expo);
    }

    static ListView list(Expo expo) {
        return expo.activity.findViewById(R.id.rssListView);
    }

    /** Taps the row, waits for the item's page, goes back to the list; returns the page's view. */
    static View read(Expo expo, int position) {
        ListView list = list(expo);
        // The row's view, position and id are passed as a real tap would pass them.
        list.performItemClick(list.getChildAt(position), position, position);
        Expo.waitFor(() -> expo.content() instanceof NewsDescriptionFragment);
        // The page's view is kept before going back, so the caller can inspect it after the
        // fragment is replaced.
        View page = expo.content().getView();
        expo.activity.onBackPressed();
        // Waiting for rows again lets the next helper call find the list laid out.
        Expo.waitFor(() -> expo.content() instanceof NewsFragment && list(expo).getChildCount() > 0);
        return page;
    }

    /**
     * Drags the list down by a finger and lets go. Robolectric draws no frames, so the spinner's view
     * is told here that its animation ended, as the frame that ends it would; the layout then refreshes.
     */
    static SwipeRefreshLayout pull(Expo expo) throws Exception {
        SwipeRefreshLayout swipe = expo.activity.findViewById(R.id.swipe_container);
        // All events share one time. The finger starts at mid-width 10 pixels down and moves in
        // 40-pixel steps to 1000, 25 moves in all, so the layout starts refreshing, as the
        // assertion checks.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 40)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue("pull did not start a refresh", swipe.isRefreshing());
        // onAnimationEnd is protected in View, so it is reached by reflection with setAccessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The list itself is skipped; every other child of the layout gets the call.
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (!(swipe.getChildAt(i) instanceof ListView))
                animationEnd.invoke(swipe.getChildAt(i));
        return swipe;
    }

    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        // Only rows laid out as children are read, not every adapter item; the tests' short feeds
        // show all their items this way.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.news_item_title)).getText().toString());
        return out;
    }

    /** For each row, whether it shows the unread mark. */
    static List<Boolean> marks(ListView list) {
        List<Boolean> out = new ArrayList<Boolean>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(list.getChildAt(i).findViewById(R.id.news_item_new).getVisibility() == View.VISIBLE);
        return out;
    }
}
