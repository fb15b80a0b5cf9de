/*
 * A two-tab list screen, with a schedule of events and a task list of companies, both fed from the
 * profile database through filter objects into a ListUniAdapter. onCreate puts the navigation bar
 * above the list, marks the task tab as active and reads the distinct days and themes of ev_dates
 * into sch_filters. onResume then fills whichever tab isShedule selects. Each fill creates a new
 * adapter and a new filter held in a static field, then runs the filter with the adapter as its
 * listener. Tapping a row opens an event or company detail screen with the ids of the listed rows,
 * read from the adapter's cursor by column index.
 */
package com.symetix.main.navitech.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.filters.CabinetCatalogFilter;
import com.symetix.main.navitech.activities.filters.CabinetCatalogQueryGenerator;
import com.symetix.main.navitech.activities.filters.CabinetScheduleFilter;
import com.symetix.main.navitech.activities.filters.CabinetScheduleQueryGenerator;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.UniImageDisplayer;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CabinetActivity extends ListActivity implements View.OnClickListener, Navigationable {
    public static final String TAG = CabinetActivity.class.getSimpleName();

    private List<Pair<String, List<Pair<String, Boolean>>>> dayFilter;

    /**
     * These fields are public and static, so the last filters built by any instance stay reachable
     * from other classes. Each fill of a tab replaces its filter.
     */
    public static CabinetScheduleFilter schedule_filter;
    public static CabinetCatalogFilter task_filter;
    private ListUniAdapter adapter;
    /**
     * Raw day_filter values read in initFilter, kept in query order. daysFormated holds their
     * display text at the same indexes.
     */
    private List<String> days = new ArrayList<>();
    private List<String> daysFormated = new ArrayList<>();
    private int currentDayIndex = 0;

    View navBar;
    LinearLayout llMap, rvl;
    ImageView ivBack;
    RelativeLayout rlShedule, rlTask;
    TextView tvShedule, tvTask;
    Context context = this;
    /**
     * Filter definitions for the schedule: a name, day_filter or theme_filter, paired with its
     * values, each value paired with 0. The list is built once in initFilter and reused by every
     * schedule fill.
     */
    private List<Pair<String, List<Object>>> sch_filters;

    /**
     * Selects the active tab. It starts false, so the screen opens on the task tab and the first
     * onResume fills that tab.
     */
    boolean isShedule = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the layout is set, the navigation bar is inserted as the first child of the list's
        // parent so it sits above the list. Building the bar also wires the back arrow and map
        // button to this listener.
        setContentView(R.layout.activity_cabinet);
        ((ViewGroup) getListView().getParent()).addView(getNavigationBar(), 0);

        rlShedule = (RelativeLayout) findViewById(R.id.rlShedule);
        rlTask = (RelativeLayout) findViewById(R.id.rlTask);
        rlShedule.setOnClickListener(this);
        rlTask.setOnClickListener(this);
        tvShedule = (TextView) findViewById(R.id.tvShedule);
        tvTask = (TextView) findViewById(R.id.tvTask);
        // The task label starts bold to match isShedule being false. onClick swaps which label is
        // bold when the tab changes.
        tvShedule.setText(Html.fromHtml(getString(R.string.cabinet_shedule)));
        tvTask.setText(Html.fromHtml("<b>" + getString(R.string.cabinet_task) + "</b>"));
        // sch_filters and days are built here once, before onResume can fill the schedule tab,
        // which reads sch_filters.
        initFilter();

        Log.d("MY", "AAAAA");

        // The ad view is handed to AdsSpinner and refreshed, and tapping it calls activateAd.
        ImageView adView = (ImageView) findViewById(R.id.advertise_img);
        AdsSpinner.setAdView(adView, this);
        AdsSpinner.updateAdView();

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AdsSpinner.activateAd();

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time focus returns, this screen's ad view is handed to AdsSpinner again, refreshed
        // and given its click listener again.
        if (hasFocus) {

            ImageView adView = (ImageView) findViewById(R.id.advertise_img);
            AdsSpinner.setAdView(adView, this);
            AdsSpinner.updateAdView();
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AdsSpinner.activateAd();
                }
            });
    }
    }

    @Override
    public void onResume() {
        // The active tab is rebuilt from the database on every resume, including the first one
        // after onCreate.
        super.onResume();
        if (isShedule)
            fillDataShedule();
        else
            fillDataTask();
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already active does nothing. Switching rebuilds the list and
        // swaps the bold label. It also hides the map button and its divider line on the schedule
        // tab and shows them on the task tab; both views were set when onCreate built the
        // navigation bar.
        switch (v.getId()) {
            case R.id.rlShedule:
                if (!isShedule) {
                    isShedule = true;
                    tvShedule.setText(Html.fromHtml("<b>" + getString(R.string.cabinet_shedule) + "</b>"));
                    tvTask.setText(Html.fromHtml(getString(R.string.cabinet_task)));
                    fillDataShedule();
                    llMap.setVisibility(View.GONE);
                    rvl.setVisibility(View.GONE);
                }
                break;
            case R.id.rlTask:
                if (isShedule) {
                    isShedule = false;
                    tvTask.setText(Html.fromHtml("<b>" + getString(R.string.cabinet_task) + "</b>"));
                    tvShedule.setText(Html.fromHtml(getString(R.string.cabinet_shedule)));
                    fillDataTask();
                    llMap.setVisibility(View.VISIBLE);
                    rvl.setVisibility(View.VISIBLE);
                }
                break;

            // The back arrow and the map button get this listener in getNavigationBar.
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.llMap:
                onMapClick();
                break;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        if (isShedule) {
            // Only the events' ids (column 2 above 0) go into the array in cursor order, with the
            // clicked event's index among them. A day header row does nothing on click.
            adapter.cursor.moveToPosition(position);
            if (adapter.cursor.getInt(2) <= 0)
                return;
            // The array is sized for every row, then trimmed down to the i ids found.
            int[] list = new int[adapter.cursor.getCount()];
            int i = 0, pos = 0;

            if (adapter.cursor.moveToFirst()) {
                do {
                    // The position test comes before the id is stored, so pos ends up as the
                    // tapped event's index in the trimmed array. Example: rows header, 5, 7,
                    // header, 9 with a tap on position 4 give list {5, 7, 9} and pos 2.
                    if (adapter.cursor.getPosition() == position)
                        pos = i;
                    if (adapter.cursor.getInt(2) > 0)
                        list[i++] = adapter.cursor.getInt(2);
                }
                while (adapter.cursor.moveToNext());
            }
            list = Arrays.copyOf(list, i);
            Intent intent = new Intent(this, EventDescriptionActivity.class);
            intent.putExtra("pos", pos);
            intent.putExtra("idList", list);
            startActivity(intent);
        } else {

            // In the task list, column 2 holds the row's id, and rows where it is 0 or less do
            // nothing on tap.
            adapter.cursor.moveToPosition(position);
            long itemId = adapter.cursor.getInt(2);
            String comment = adapter.cursor.getString(4);

            if (itemId > 0) {


                // The id list takes column 2 from every row whose column 5 is 1, skipping -1, in
                // cursor order. pos is the index of the tapped id in that list, or the last match
                // if the id repeats. It stays -1 if the tapped row was not taken. Example: ids 4,
                // 9, 12 with a tap on 9 give pos 1.
                adapter.cursor.moveToFirst();
                ArrayList<Integer> idList = new ArrayList<Integer>();

                do {
                    if (adapter.cursor.getInt(5) == 1) {
                        int companyId = adapter.cursor.getInt(2);
                        if (companyId != -1)
                            idList.add(companyId);
                    }
                } while (adapter.cursor.moveToNext());

                int[] list = new int[idList.size()];
                int pos = -1;

                for (int i = 0; i < idList.size(); i++) {
                    list[i] = idList.get(i);
                    if (list[i] == (int) itemId)
                        pos = i;
                }

                // The tapped id is sent on its own as id and also inside idList.
                Intent intent = new Intent(this, CompanyDescriptionActivity.class);
                intent.putExtra("id", (int) itemId);
                intent.putExtra("pos", pos);
                intent.putExtra("idList", list);
                startActivity(intent);
            }
        }

    }

    private void initFilter() {

        // sch_filters is rebuilt here, but days and daysFormated are only appended to, so this
        // runs once per instance, from onCreate.
        sch_filters = new ArrayList<Pair<String, List<Object>>>();
        // Distinct days are sorted as text by the query. With no rows, no day_filter entry is
        // added and days stays empty.
        SQLiteCursor days_cursor = Profile.myDbHelper.select("SELECT distinct(day_filter) as sort FROM ev_dates ORDER BY sort");
        if (days_cursor.moveToFirst()) {
            days.add(days_cursor.getString(0));

            // Each day becomes a value Pair with 0 as its second part, and the same strings go
            // into days.
            List<Object> fv = new ArrayList<Object>();
            fv.add(new Pair<String, Integer>(days_cursor.getString(0), 0));

            while (days_cursor.moveToNext()) {
                days.add(days_cursor.getString(0));
                fv.add(new Pair<String, Integer>(days_cursor.getString(0), 0));
            }

            sch_filters.add(new Pair<String, List<Object>>("day_filter", fv));
        }
        days_cursor.close();

        // The WHERE clause drops empty themes, and a theme_filter entry is added only if at least
        // one theme remains.
        SQLiteCursor theme_cursor = Profile.myDbHelper.select("SELECT distinct(theme_filter) as sort FROM ev_dates WHERE sort != '' ORDER BY sort");
        if (theme_cursor.moveToFirst()) {

            List<Object> fv = new ArrayList<Object>();

            fv.add(new Pair<String, Integer>(theme_cursor.getString(0), 0));
            while (theme_cursor.moveToNext()) {
                fv.add(new Pair<String, Integer>(theme_cursor.getString(0), 0));
            }

            sch_filters.add(new Pair<String, List<Object>>("theme_filter", fv));
        }
        theme_cursor.close();


        // Days are read as MM.dd.yyyy and shown as weekday, day number and month name, using the
        // default locale that SimpleDateFormat picks up.
        DateFormat formatterFrom = new SimpleDateFormat("MM.dd.yyyy");
        DateFormat formatterTo = new SimpleDateFormat("EEEE, dd MMMM");

        for (String day : days) {
            String dateText;

            Date date;
            try {

                date = formatterFrom.parse(day);

                dateText = formatterTo.format(date);
                daysFormated.add(dateText);

            } catch (ParseException e) {
                // An unparsable day gets an empty string, which keeps daysFormated the same length
                // as days.
                daysFormated.add("");
                e.printStackTrace();
            }
        }
    }

    private void fillDataShedule() {


        try {
            // A new filter is built on every fill from the shared sch_filters. An exception from
            // the constructor is only printed.
            schedule_filter = new CabinetScheduleFilter(sch_filters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The filter gets its SQL from the query generator and runs it against the profile
        // database helper.
        schedule_filter.setQueryGenerator(new CabinetScheduleQueryGenerator());
        schedule_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);

        adapter = new ListUniAdapter();

        // Both row parts come from one item layout. The first params fill the event part with time
        // and title, and the second fill the day header part with the day shown as a date.
        adapter.init("_sep", 2,
                "", "",
                this, R.layout.list_item_cabinet_schedule,
                new ListUniParams[]{
                        new ListUniParams(
                                R.id.list_item_schedule_part2, //fillable field resource
                                new String[]{"time", "title"}, //select field names
                                new int[]{R.id.list_item_schedule_part2_tv_time, R.id.list_item_schedule_part2_tv_title}, //set field resources
                                new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_TEXTVIEW_SIMPLE}, //set field types
                                new ISetterCallback[]{null, null}), //callbacks if needed
                        new ListUniParams(R.id.list_item_schedule_part1,
                                new String[]{"day"},
                                new int[]{R.id.separator_schedule_name},
                                new DataSetType[]{DataSetType.STRING_TO_CUTE_DATE})
                },
                0,
                true,
                null);

        // The new adapter is set as the filter's listener before applyFilters runs, so the
        // filtered result reaches it. Only after that is it put on the list.
        schedule_filter.setFilterListener(adapter);

        try {
            schedule_filter.applyFilters();
        } catch (Exception e) {
            e.printStackTrace();
        }


        CabinetActivity.this.setListAdapter(adapter);

    }

    private void fillDataTask() {
        // The task filter starts from an empty filter list, so it is built with no preset values.
        ArrayList<Pair<String, List<Object>>> task_filters = new ArrayList<Pair<String, List<Object>>>();


        try {
            task_filter = new CabinetCatalogFilter(task_filters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This generator takes the activity context, unlike the one used for the schedule.
        task_filter.setQueryGenerator(new CabinetCatalogQueryGenerator(context));
        task_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);

        adapter = new ListUniAdapter();

        // With the EXACTLY scale type, the image loader sizes each decoded icon to its target
        // view.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Company rows show a name and an icon, while category headers show the name and a count
        // through the header counter type. Icons are loaded from data/icons under the current map
        // folder, and the no_logo_placeholder drawable is passed as the placeholder.
        adapter.init("_sep", 2,
                "", "",
                this, R.layout.list_item_cabinet_task,
                new ListUniParams[]{
                        new ListUniParams(
                                R.id.list_item_task_part2, //fillable field resource
                                new String[]{"name", "icon"}, //select field names
                                new int[]{R.id.company_name, R.id.company_icon}, //set field resources
                                new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_IMAGEVIEW},
                                //set field types
                                new ISetterCallback[]{null, null}), //callbacks if needed
                        new ListUniParams(R.id.list_item_task_part1,
                                new String[]{"name", "sepCounter"},
                                new int[]{R.id.separator_category_name, R.id.separator_category_count},
                                new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT})
                },
                0,
                true,
                new UniImageDisplayer(MainActivity.currentMapDir() + "/data/icons/", MainActivityTemplate.imageLoader, options, R.drawable.no_logo_placeholder));

        // Same order as the schedule: the listener is set first, then applyFilters runs, then the
        // list adapter is set.
        task_filter.setFilterListener(adapter);

        try {
            task_filter.applyFilters();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CabinetActivity.this.setListAdapter(adapter);

    }

    private void selectNowEvent() {
        Date now = new Date();

        DateFormat formatterFrom = new SimpleDateFormat("MM.dd.yyyy");

        int i = 0;
        for (String day : days) {

            Date date;
            try {

                date = formatterFrom.parse(day);

                if (now.getDay() == date.getDay() && now.getMonth() == date.getMonth() && now.getYear() == date.getYear()) {
                    currentDayIndex = i;
                    fillDataShedule();

                    int pos = 0;

                    if (adapter.cursor.moveToFirst()) {

                        do {
                            boolean isNow = adapter.cursor.getString(8) != null;

                            if (isNow) {
                                getListView().setSelection(pos);
                                return;
                            }
                            pos++;
                        }
                        while (adapter.cursor.moveToNext());
                    }

                    // today has no current event: fall through to the notice
                    break;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            i++;
        }

        Toast.makeText(this, "Сейчас нет событий", Toast.LENGTH_SHORT).show();
    }

    /**
     * On an empty list, moveToFirst finds no row and getCount is 0, so nothing happens. Otherwise,
     * rows whose column 5 is 1 contribute their column 7 value, skipping -1. MapActivity opens
     * only when at least one such id is found.
     */
    public void onMapClick() {
        adapter.cursor.moveToFirst();
        if (adapter.cursor.getCount() != 0) {
            ArrayList<Integer> idList = new ArrayList<Integer>();


            do {
                if (adapter.cursor.getInt(5) == 1) {
                    int companyId = adapter.cursor.getInt(7);
                    if (companyId != -1)
                        idList.add(companyId);
                }
            } while (adapter.cursor.moveToNext());

            if (idList.size() != 0) {
                int[] list = new int[idList.size()];

                for (int i = 0; i < idList.size(); i++) {
                    list[i] = idList.get(i);
                }

                Intent intent = new Intent(this, MapActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public View getNavigationBar() {
        // The bar is inflated once and cached. The map button and the line show only on the task
        // tab, which the screen opens on.
        if (navBar == null) {
            navBar = getLayoutInflater().inflate(R.layout.navbar_cabinet, null);
            llMap = (LinearLayout) navBar.findViewById(R.id.llMap);
            ivBack = (ImageView) navBar.findViewById(R.id.ivBack);
            rvl = (LinearLayout) navBar.findViewById(R.id.right_vertical_line);
            llMap.setOnClickListener(this);
            ivBack.setOnClickListener(this);
            llMap.setVisibility (isShedule ? View.GONE : View.VISIBLE);
            rvl.setVisibility(isShedule ? View.GONE : View.VISIBLE);
        }

        // This part runs on every call, outside the cache check. The ad view is looked up in the
        // activity content, so setContentView must already have run, as it has by the time
        // onCreate calls this.
        ImageView adView = (ImageView) findViewById(R.id.advertise_img);
        AdsSpinner.setAdView(adView, this);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AdsSpinner.activateAd();

            }
        });
        return navBar;
    }


}
