/*
 * Tests ListUniAdapter fed by in-memory cursors. rows builds a cursor with a "_sep" column that is
 * 0 for titles written with a leading "#" and 1 for the others. item builds the params for an
 * ordinary row. shown renders every position and collects the texts. The first test passes a fixed
 * cursor straight to the adapter and filters it by string. The second test feeds the adapter
 * through a UniFilter whose query generator records each requested start and whose cursor
 * generator serves pages of three. It checks the expander row and then the load of the next page.
 */
package com.symetix.neoapplib.controls.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.neoapplib.controls.cursor.ICustomDefinedListCursorGenerator;
import com.symetix.neoapplib.controls.cursor.IListCursor;
import com.symetix.neoapplib.controls.cursor.InMemListCursor;
import com.symetix.neoapplib.controls.cursor.InMemRaw;
import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.utils.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The list adapter under a string filter, with separators, an expander row and loading more. */
@RunWith(RobolectricTestRunner.class)
public class ListUniAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Parent passed to getView, so each row is inflated with real layout params.
     */
    private final FrameLayout parent = new FrameLayout(activity);

    /**
     * With background true, the row params get a callback that does nothing. With false they get
     * null.
     */
    private static ListUniParams item(boolean background) {
        return new ListUniParams(R.id.search_list_item1, new String[]{"title"}, new int[]{R.id.title},
                new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE}, null, null,
                background ? (v, first, last, afterSep, beforeSep) -> {} : null);
    }

    /**
     * Copies titles from index from up to min(to, titles.length). With six titles, rows(3, 6,
     * titles) gives mango, orange and fig.
     */
    private static InMemListCursor rows(int from, int to, String... titles) {
        List<InMemRaw> raws = new ArrayList<InMemRaw>();
        for (int i = from; i < Math.min(to, titles.length); i++)
            raws.add(new InMemRaw(new Object[]{titles[i].startsWith("#") ? 0 : 1, titles[i].replace("#", "")}));
        return new InMemListCursor(new String[]{"_sep", "title"}, raws);
    }

    /** The texts of every row the adapter shows. */
    private List<String> shown(ListUniAdapter adapter) {
        List<String> out = new ArrayList<String>();
        // Passing a null convertView makes the adapter build each row afresh.
        for (int i = 0; i < adapter.getCount(); i++)
            out.addAll(Expo.texts(adapter.getView(i, null, parent)));
        return out;
    }

    @Test
    public void stringFilterShowsMatchingRowsUnderTheirSectionsOnly() {
        // apple comes before any section, and the #Empty section has no rows under it.
        String[] titles = {"apple", "#Fruit", "banana", "#Tools", "hammer", "#Empty"};
        ListUniAdapter adapter = new ListUniAdapter("_sep", -1, "hammer", "title", activity, R.layout.search_list_item,
                rows(0, 6, titles), new ListUniParams[]{item(true), new ListUniParams(R.id.search_list_item2,
                new String[]{"title"}, new int[]{R.id.separator_name}, new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE})},
                0, false, null);
        // Only hammer matches, so only its section header, Tools, is shown with it. Fruit and
        // Empty are dropped.
        assertEquals(Arrays.asList("Tools", "hammer"), shown(adapter));
        // Position 0 is the Tools separator, which cannot be clicked.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));

        adapter.resetStringFilter("apple");
        // apple has no section above it, so no separator is shown with it.
        assertEquals(Arrays.asList("apple"), shown(adapter));
    }

    @Test
    public void expanderRowShowsAndMoreRowsLoadOnceOnTheUiThread() throws Exception {
        final String[] titles = {"apple", "banana", "cherry", "mango", "orange", "fig"};
        final List<Integer> starts = new ArrayList<Integer>();
        UniFilter filter = new UniFilter() {
            @Override
            public void generate(LinearLayout container, Context ctx) {
            }
        };
        filter.defineQuerying(DBRequestType.CUSTOM, null);
        filter.setQueryGenerator(new IUniFilterQueryGenerator() {
            public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>>> vals, DBRequestType type, int start, int limit) {
                starts.add(start);
                return new Pair<String, DBRequestType>(null, type);
            }

            public String getTotalQuery(List<Pair<String, List<Object>>> vals, DBRequestType type) {
                return null;
            }
        });
        // Pages of three rows from the requested start.
        filter.setSelfDefinedCursorGenerator(new ICustomDefinedListCursorGenerator() {
            public int getTotal() {
                return titles.length;
            }

            public IListCursor getCursor() {
                // Uses the last start asked for. The first request asks for -1, which is clamped
                // to 0.
                int from = Math.max(0, starts.get(starts.size() - 1));
                return rows(from, from + 3, titles);
            }
        });
        final ListUniAdapter adapter = new ListUniAdapter();
        adapter.init(null, -1, "", "title", activity, R.layout.search_list_item, new ListUniParams[]{item(false)},
                R.id.search_list_item2, false, null);
        filter.setFilterListener(adapter);
        filter.refresh();
        // The four rows are the first page of three plus the expander row, because the total of
        // six is more than the three loaded.
        Expo.waitFor(() -> adapter.getCount() == 4);
        assertEquals(Arrays.asList("apple", "banana", "cherry"), shown(adapter));
        assertEquals(View.VISIBLE, adapter.getView(3, null, parent).findViewById(R.id.search_list_item2).getVisibility());

        // Of apple, banana and cherry, only banana contains "an". The expander row moves up to
        // position 1.
        adapter.resetStringFilter("an");
        assertEquals(Arrays.asList("banana"), shown(adapter));
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.search_list_item2).getVisibility());

        // The first load ends (its task done and posted) before the next page is asked for.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits at most 300 × 20 ms, which is 6 s, for the AsyncTask pool to go idle.
        for (int i = 0; i < 300 && pool.getActiveCount() > 0; i++)
            Thread.sleep(20);
        // Runs the main looper, so the result the first load posted reaches the adapter before
        // expand is called.
        ShadowLooper.idleMainLooper();
        // The next page is fetched from the rows loaded, and the list sees it only on the UI thread.
        adapter.expand();
        // Waits until the second start has been recorded and the load has finished on the pool.
        for (int i = 0; i < 300 && (starts.size() < 2 || pool.getActiveCount() > 0); i++)
            Thread.sleep(20);
        // The count is still banana plus the expander, because the new page has only been posted
        // and not yet handled on the main looper.
        assertEquals(2, adapter.getCount());
        Expo.waitFor(() -> adapter.getCount() != 2);
        // refresh asked for start -1. expand asked for 3, the number of rows already loaded.
        assertEquals(Arrays.asList(-1, 3), starts);
        // The second page is mango, orange and fig. Under the "an" filter, only mango and orange
        // join banana.
        assertEquals(Arrays.asList("banana", "mango", "orange"), shown(adapter));
    }
}
