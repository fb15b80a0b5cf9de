/*
 * Shows the event schedule as a list grouped by day, with an ad image, and opens an event info
 * screen when a row is tapped. initFilter reads the distinct day and theme values from the
 * ev_dates table into filter groups, builds a CabinetScheduleFilter from them, attaches it to the
 * profile database and feeds its results to a ListUniAdapter with an event row and a day separator
 * row. The click handler copies one id per cursor row into an array and pushes a WebviewFragment
 * onto the parent FavoritesFragment's stack.
 */
package com.symetix.main.navitech.activities.tabs;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.CabinetScheduleFilter;
import com.symetix.main.navitech.activities.filters.CabinetScheduleQueryGenerator;
import com.symetix.main.navitech.activities.fragments.DrawerLayoutFragment;
import com.symetix.main.navitech.activities.fragments.FavoritesFragment;
import com.symetix.main.navitech.activities.fragments.StackableFragment;
import com.symetix.main.navitech.activities.fragments.WebviewFragment;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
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

public class CabinetScheduleFragment extends Fragment{

	private ListUniAdapter schedule_adapter;
	private ListView listView;
	/**
	 * Static, so it is shared by every instance and replaced on each onCreateView.
	 */
	public static CabinetScheduleFilter schedule_filter;
	/**
	 * days keeps the raw day_filter values in query order, and daysFormated holds their display
	 * text at the same indexes.
	 */
	private List<String> days = new ArrayList<String>();
	private List<String> daysFormated = new ArrayList<String>();
	private List<Pair<String, List<Object>>> sch_filters;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_catalog, container,
				false);
		listView = (ListView) view.findViewById(R.id.list);

		initFilter();
		
		ImageView adView = (ImageView) view.findViewById(R.id.advertise_img);
		AdsSpinner.setAdView(adView, getActivity());
		AdsSpinner.updateAdView();
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AdsSpinner.activateAd();
			}
		});
		return view;
	}
	
	/**
	 * Clears days and daysFormated first, so a recreated view does not append a second copy of the
	 * values.
	 */
	private void initFilter() {
		sch_filters = new ArrayList<Pair<String, List<Object>>>();
		days.clear();
		daysFormated.clear();
		SQLiteCursor day_filters = Profile.myDbHelper
				.select("SELECT distinct(day_filter) as sort FROM ev_dates ORDER BY sort");
		// A group is added only when the query returns at least one row, so an empty table leaves
		// no day group; each value is paired with 0.
		if (day_filters.moveToFirst()) {
			days.add(day_filters.getString(0));//day_name
			List<Object> fv = new ArrayList<Object>();
			fv.add(new Pair<String, Integer>(day_filters.getString(0), 0));
			while (day_filters.moveToNext()) {
				days.add(day_filters.getString(0));
				fv.add(new Pair<String, Integer>(day_filters
						.getString(0), 0));
			}
			sch_filters.add(new Pair<String, List<Object>>("day_filter", fv));
		}
		day_filters.close();

		SQLiteCursor theme_filters = Profile.myDbHelper
				.select("SELECT distinct(theme_filter) as sort FROM ev_dates"
						+ " WHERE sort != '' ORDER BY sort");
		// The query drops empty theme values, so a blank theme never becomes a filter option.
		if (theme_filters.moveToFirst()) {
			List<Object> fv = new ArrayList<Object>();
			fv.add(new Pair<String, Integer>(theme_filters.getString(0), 0));
			while (theme_filters.moveToNext()) {
				fv.add(new Pair<String, Integer>(theme_filters.getString(0),
						0));
			}
			sch_filters.add(new Pair<String, List<Object>>(
					"theme_filter", fv));
		}
		theme_filters.close();
		
		// Day values are parsed as month.day.year and reformatted as weekday name, day and month
		// name, both in the default locale.
		DateFormat formatterFrom = new SimpleDateFormat("MM.dd.yyyy");
		DateFormat formatterTo = new SimpleDateFormat("EEEE, dd MMMM");
		for(String day : days){
			Date date;
			try {
				date = formatterFrom.parse(day);
				String dateText = formatterTo.format(date);
				daysFormated.add(dateText);
			} catch (ParseException e) {
				daysFormated.add("");
				e.printStackTrace();
			}
		}
		
		try {
			schedule_filter = new CabinetScheduleFilter(sch_filters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		schedule_filter.setQueryGenerator(new CabinetScheduleQueryGenerator());
		schedule_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);
		schedule_adapter = new ListUniAdapter();
		// The event row maps time, title, added, note and color to two texts, a checkbox state, a
		// visibility and a background color; the separator row shows the day as a date and a
		// count.
		schedule_adapter.init(
				"_sep",
				2,
				"",
				"",
				getActivity(),
				R.layout.list_item_schedule,
				new ListUniParams[] {
						new ListUniParams(
								R.id.list_item_schedule_part2,
								new String[] { "time", "title",
										"added", "note", "color" },
								new int[] { R.id.list_item_schedule_part2_tv_time,
										R.id.list_item_schedule_part2_tv_title,
										R.id.list_item_schedule_checkbox,
										R.id.list_item_event_note,
										R.id.list_item_event_color },
								new DataSetType[] {
										DataSetType.STRING_TO_TEXTVIEW_SIMPLE,
										DataSetType.STRING_TO_TEXTVIEW_SIMPLE,
										DataSetType.BOOL_TO_CHECKBOX_STATE, 
										DataSetType.BOOL_TO_VISIBILITY,
										DataSetType.INT_TO_BGCOLOR}, new ISetterCallback[]{null, null, null, null, null}),
						new ListUniParams(
								R.id.list_item_schedule_part1,
								new String[] { "day", "sepCounter" },
								new int[] { R.id.separator_schedule_name,
										R.id.separator_schedule_count },
								new DataSetType[] {
										DataSetType.STRING_TO_CUTE_DATE,
										DataSetType.STRING_TO_TEXTVIEW_CNT })},
				0, true, null);

		schedule_filter.setFilterListener(schedule_adapter);
		try {
			schedule_filter.applyFilters();
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView.setAdapter(schedule_adapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}
	
	private class ItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// Column 2 is read from every row, separators included, so the array has one slot per
			// list row and the tapped position can be passed through unchanged.
			int[] list = new int[schedule_adapter.cursor.getCount()];
			int i = 0;
			// moveToFirst is checked so that an empty cursor leaves a zero-length array.
			if(schedule_adapter.cursor.moveToFirst()) {
				do {
					list[i] = schedule_adapter.cursor.getInt(2);
					i++;
				} while(schedule_adapter.cursor.moveToNext());
			}
			StackableFragment frag = new WebviewFragment();
			Bundle args = new Bundle();
			args.putInt(WebviewFragment.ARG_POS, position);
			args.putIntArray(WebviewFragment.ARG_POSITIONS, list);
			// The prefix appends "ev" to the HTML folder path, and the favorite type is EVENT.
			args.putString(WebviewFragment.ARG_PREFIX, "file:///" + MainActivity.currentMapDir() + "/data/html/ev");
			args.putString(WebviewFragment.ARG_TYPE, FavoriteType.EVENT.toString());
			frag.setArguments(args);
			((FavoritesFragment) getParentFragment()).addFragmentToStack(frag, DrawerLayoutFragment.EVENT_INFO_SCREEN, getResources().getText(R.string.eventactivity_header_text).toString());
		}
	}
}
