/*
 * Shows the event schedule as a list filtered to one day at a time, with a row of day buttons
 * above it. onCreateView runs the steps in a fixed order. initFilter reads the distinct day and
 * theme values from the ev_dates table and formats each day for its button. initViews builds the
 * buttons once the button row has a width, fillData creates the shared ScheduleFilter and the list
 * adapter, and updateUI warns when there is no day to show. currentDayIndex is the state that the
 * buttons and applyDayFilter share: a button click changes it and reapplies the filter. Tapping an
 * event row opens a WebviewFragment on the fragment stack, passing values collected from every row
 * of the list.
 */
package com.symetix.main.navitech.activities.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.ScheduleFilter;
import com.symetix.main.navitech.activities.filters.ScheduleQueryGenerator;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.IBackgroundResourceCallback;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleFragment extends StackableFragment {
    /**
     * Filter handed to schedule_filter.setFilter: a single day_filter entry whose value list holds
     * only the selected day. It is rebuilt on each applyDayFilter call.
     */
    private List<Pair<String,List<String>>> dayFilter;
    /**
     * Every filter group found in the database: a name (day_filter or theme_filter) whose values
     * are each paired with 0. A group is left out when its query returns no rows.
     */
    private List<Pair<String, List<Object>>> sch_filters;
    private ListUniAdapter schedule_adapter;
    private ListView listView;
    /**
     * Static, so it is shared by every instance and replaced each time fillData runs.
     */
    public static ScheduleFilter schedule_filter;
    /**
     * Raw day_filter values in query order. Index i here matches index i in daysFormated and the
     * tag of the i-th day button.
     */
    private List<String> days = new ArrayList<>();
    /**
     * Day-of-month and full month name for each entry of days, or two empty strings when that day
     * did not parse.
     */
    private List<Pair<String, String>> daysFormated = new ArrayList<>();
    /**
     * Buttons built for the current view. The list is kept across view recreation so that
     * initViews can detach the old buttons.
     */
    private List<View> dayButtons = new ArrayList<>();
    /**
     * Index into days of the selected day. Being a field, it survives the view being rebuilt; 0
     * picks the first day.
     */
    private int currentDayIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stacker.meCurrent(this);
        View rootView = inflater.inflate(R.layout.activity_schedule, container, false);
        Log.d("SCHEDULE", "Schedule");
        // Must run first, because initViews, the header check and fillData all read the days,
        // daysFormated or sch_filters that it fills.
        initFilter();

        initViews(rootView, inflater);

        // Only add the header when there are days; ItemClickListener subtracts one from the
        // position under the same condition, so the two checks must stay in step. On older
        // Android versions addHeaderView must come before fillData's setAdapter.
        if(days.size()>0)
            listView.addHeaderView(inflater.inflate(R.layout.schedule_header, null, false));

        fillData();

        updateUI();

        //advertisement button
        ImageView advert_img = (ImageView) rootView.findViewById(R.id.advertise_img);
        AdsSpinner.setAdView(advert_img,this.getActivity());
        AdsSpinner.updateAdView();
        advert_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsSpinner.activateAd();
            }
        });
        return rootView;
    }

    /**
     * When state is true, shows the button's background and sets white date and month text.
     * Otherwise it hides the background and uses checked_color for both texts.
     */
    private void highlightDayButton(View dayButton, boolean state) {
        View bg = dayButton.findViewById(R.id.date_button_bg);
        if(state) bg.setVisibility(View.VISIBLE);
        else bg.setVisibility(View.GONE);

        int color = ContextCompat.getColor(getActivity(), R.color.whitecolor);
        if(!state) color = ContextCompat.getColor(getActivity(), R.color.checked_color);

        ((TextView)dayButton.findViewById(R.id.date)).setTextColor(color);
        ((TextView)dayButton.findViewById(R.id.month)).setTextColor(color);
    }

    /**
     * Finds the list and rebuilds the day button row. Buttons from an earlier view are detached
     * from their old parent first, so dayButtons refers only to buttons of the current view.
     */
    private void initViews(View rootView, final LayoutInflater inflater) {
        listView = (ListView) rootView.findViewById(R.id.list);
        Log.d("SCHEDULE", "listView "+listView);

        for(String day: days) Log.d("SCHEDULE", "GOT DAY: "+day);
        Log.d("SCHEDULE", "dayButtons: "+dayButtons.size());
        if(dayButtons.size()>0) {
            Log.d("SCHEDULE", "parent: " + (LinearLayout)dayButtons.get(0).getParent());
            LinearLayout parent = (LinearLayout) dayButtons.get(0).getParent();
            if(parent != null) parent.removeAllViews();
        }
        dayButtons.clear();

        final LinearLayout holder = (LinearLayout) rootView.findViewById(R.id.day_buttons);
        holder.forceLayout();
        // The row has no width until it is laid out, so the buttons are created in a global layout
        // listener that reads the measured width.
        ViewTreeObserver vto = holder.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = holder.getWidth();
                // Removed at once so the buttons are added a single time, even though adding them
                // triggers further layout passes.
                holder.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if(daysFormated.size()>0) {
                    // Each button gets an equal share of the row. For example, a 725 pixel row
                    // with 3 days gives 241 pixel buttons, and the 2 pixels left over by integer
                    // division stay empty.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / daysFormated.size(), ViewGroup.LayoutParams.WRAP_CONTENT);

                    int i = 0;
                    for (final Pair<String, String> formatted : daysFormated) {
                        Log.d("SCHEDULE", "GOT FORMATTED DAY: " + formatted.key+" : "+formatted.value+" : "+width+
                                " : "+(width/daysFormated.size()));

                        View b = inflater.inflate(R.layout.schedule_button, null, false);
                        ((TextView)b.findViewById(R.id.date)).setText(formatted.key);
                        ((TextView)b.findViewById(R.id.month)).setText(formatted.value);

                        holder.addView(b, lp);

                        // The tag is the button's index into days, which the click handler reads
                        // back.
                        b.setTag(i);

                        // The current day's button starts selected: the first day on first
                        // creation, the day chosen before when the view is built again.
                        if(i==currentDayIndex) highlightDayButton(b, true);
                        i++;

                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Walks all buttons so that exactly one is highlighted. Matching
                                // by index works because dayButtons is filled in the same order as
                                // the tags.
                                Log.d("MY", "DAY BUTTON CLICKED: " + v.getTag());
                                int sel_i = (int) v.getTag();

                                int i = 0;
                                for (View bv : dayButtons) {
                                    boolean state = i == sel_i;

                                    Log.d("MY", "DAY BUTTON CLICKED: " + v.getTag() + " " + state);
                                    highlightDayButton(bv, state);
                                    // Only the matching button updates currentDayIndex and reruns
                                    // the day filter on the shared schedule_filter.
                                    if (state) {
                                        currentDayIndex = i;
                                        applyDayFilter();
                                    }
                                    i++;
                                }
                            }
                        });

                        dayButtons.add(b);
                    }
                } else holder.setVisibility(View.GONE);
            }
        });
    }

    private void showSchedule() {

    }

    /**
     * Rebuilds sch_filters, days and daysFormated from the database. Each one is cleared or
     * replaced first, so calling this again does not duplicate entries.
     */
    private void initFilter() {
        sch_filters = new ArrayList<>();

        days.clear();
        // Distinct day_filter values, sorted. Each becomes a day button and a value of the
        // day_filter group.
        SQLiteCursor day_filters = Profile.myDbHelper.select("SELECT distinct(day_filter) as sort FROM ev_dates ORDER BY sort");
        if(day_filters.moveToFirst())
        {
            days.add(day_filters.getString(0));
            List<Object> filter_vals = new ArrayList<>();
            filter_vals.add(new Pair(day_filters.getString(0), 0));
            while(day_filters.moveToNext())
            {
                days.add(day_filters.getString(0));
                filter_vals.add(new Pair(day_filters.getString(0), 0));
            }

            sch_filters.add(new Pair("day_filter", filter_vals));
        }
        day_filters.close();

        // Theme values exclude the empty string, so rows without a theme add no entry. Themes only
        // feed sch_filters, not the buttons.
        SQLiteCursor theme_filters = Profile.myDbHelper.select("SELECT distinct(theme_filter) as sort FROM ev_dates WHERE sort != '' ORDER BY sort");
        if(theme_filters.moveToFirst())
        {
            List<Object> filter_vals = new ArrayList<>();
            filter_vals.add(new Pair<String, Integer>(theme_filters.getString(0), 0));
            while(theme_filters.moveToNext())
                filter_vals.add(new Pair<String, Integer>(theme_filters.getString(0), 0));

            sch_filters.add(new Pair("theme_filter", filter_vals));
        }
        theme_filters.close();

        // Day values are parsed as month.day.year. The day of month and full month name of each
        // become the button's two text lines.
        DateFormat formatterFrom = new SimpleDateFormat("MM.dd.yyyy");
        DateFormat formatterToDay = new SimpleDateFormat("dd");
        DateFormat formatterToMonth = new SimpleDateFormat("MMMM");

        daysFormated.clear();
        for(String day: days) {
            try {
                Date date = formatterFrom.parse(day);
                daysFormated.add(new Pair<String, String>(formatterToDay.format(date), formatterToMonth.format(date)));
            } catch (ParseException e) {
                // An unparsable day still adds an entry, keeping daysFormated the same length and
                // order as days so that button indices stay aligned.
                daysFormated.add(new Pair<String, String>("", ""));
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the shared filter with all groups, narrows it to the current day, and wires it to
     * the database and the adapter. It then loads the data and attaches the adapter to the list.
     */
    private void fillData() {
        schedule_filter = new ScheduleFilter(sch_filters);
        // The day filter is set before refresh runs below, so the first load already covers only
        // the current day.
        applyDayFilter();

        schedule_filter.setQueryGenerator(new ScheduleQueryGenerator());
        schedule_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);

        schedule_adapter = new ListUniAdapter();

        // Rows use two layouts. list_item_schedule_part2 binds an event's time, now text, title,
        // favorite checkbox, note visibility and color. list_item_schedule_part1 binds a
        // separator's title and count. The remaining arguments are read by ListUniAdapter.
        schedule_adapter.init("_sep", 2, "", "", getActivity(), R.layout.list_item_schedule, new ListUniParams[]{
                new ListUniParams(R.id.list_item_schedule_part2,
                        new String[]{"time", "now_text", "title", "added", "note", "color"},
                        new int[]{R.id.list_item_schedule_part2_tv_time, R.id.list_item_schedule_part2_tv_now,
                                R.id.list_item_schedule_part2_tv_title, R.id.list_item_schedule_checkbox,
                                R.id.list_item_event_note, R.id.list_item_event_color},
                        new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_TEXTVIEW_SIMPLE,
                                DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.BOOL_TO_CHECKBOX_STATE,
                                DataSetType.BOOL_TO_VISIBILITY, DataSetType.INT_TO_BGCOLOR},
                        new ISetterCallback[]{null, null, null, new ISetterCallback() {
                            @Override
                            public void callback(DataSetType setType, Object[] data) {
                                // The checkbox callback gets the row id in data[0] and the new
                                // checked state in data[1], and adds the event to or removes it
                                // from the favorites to match.
                                if((boolean)data[1])
                                    Profile.addToFavorites((long)data[0], FavoriteType.EVENT);
                                else
                                    Profile.removeFromFavorites((long)data[0], FavoriteType.EVENT);
                            }
                        }, null, null}),
                new ListUniParams(R.id.list_item_schedule_part1,
                        new String[]{"title", "sepCounter"},
                        new int[]{R.id.separator_schedule_name, R.id.separator_schedule_count},
                        new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT},
                        new ISetterCallback[]{null, null},
                        new IStringDataMonade[]{null, null},
                        new IBackgroundResourceCallback() {
                            @Override
                            public void setBackground(View view, boolean isOdd, boolean isFirst, boolean isNearSeparator, boolean isLast) {

                            }
                        }
                )
        }, 0, true, null);
        // The adapter is registered as listener before refresh, so the results of the refresh
        // below reach it.
        schedule_filter.setFilterListener(schedule_adapter);
        // A failing refresh is only logged; the list is then attached with whatever the adapter
        // holds.
        try {
            schedule_filter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView.setAdapter(schedule_adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Builds a day_filter holding just days[currentDayIndex], or an empty value list when the
     * index is out of range, and applies it with errors only logged. schedule_filter must already
     * have been created by fillData.
     */
    private void applyDayFilter() {
        List<String> filter_vals = new ArrayList<>();


        for(int i=0; i<days.size(); ++i) {
            if(i == currentDayIndex)
                filter_vals.add(days.get(i));
        }
        dayFilter = new ArrayList<>();
        dayFilter.add(new Pair("day_filter",filter_vals));

        schedule_filter.setFilter(dayFilter);
        try {
            schedule_filter.applyFilters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog when currentDayIndex has no formatted day; with no days at all, index 0
     * against size 0 triggers it. setCancelable(false) means only its OK button closes it.
     */
    private void updateUI()
    {
        if(currentDayIndex>=daysFormated.size()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.noschedule)
                    .setMessage(R.string.schedulelater)
                    .setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Opens the details of the tapped event in a WebviewFragment.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Collects column 2 of every cursor row, in cursor order, so the next screen gets
            // values for the whole list and not just the tapped row.
            int[] list = new int[schedule_adapter.cursor.getCount()];
            int i=0;
            if(schedule_adapter.cursor.moveToFirst())
            {
                do
                {
                    list[i]=schedule_adapter.cursor.getInt(2);
                    ++i;
                }
                while(schedule_adapter.cursor.moveToNext());
            }

            // Shifts past the header row that onCreateView adds under the same days check; a tap
            // on the header at position 0 becomes -1.
            if(days.size()>0) --position;
            // the list header itself was clicked
            if(position < 0) return;
            long pos = list[position];

            StackableFragment frag = new WebviewFragment();

            Bundle args = new Bundle();
            // ARG_POS carries the header-adjusted position, which is an index into the
            // ARG_POSITIONS array.
            args.putInt(WebviewFragment.ARG_POS, position);
            args.putIntArray(WebviewFragment.ARG_POSITIONS, list);
            // Pages are loaded from the ev html folder under the current map directory.
            args.putString(WebviewFragment.ARG_PREFIX, "file:///"+ MainActivity.currentMapDir()+"/data/html/ev");
            args.putString(WebviewFragment.ARG_TYPE, FavoriteType.EVENT.toString());
            frag.setArguments(args);

            // Pushes the details screen onto the stack with the event screen id and its header
            // title.
            stacker.addFragmentToStack(frag, DrawerLayoutFragment.EVENT_INFO_SCREEN, getResources().getText(R.string.eventactivity_header_text).toString());

        }
    }
}
