/*
 * Shows one event's details from a list of event ids passed in by the launching intent, and lets
 * the user step through neighbouring events and add the shown one to favorites and the device
 * calendar. onCreate first probes calendar support, then binds the views, then reads the "pos" and
 * "idList" extras. fillContent queries ev_dates and ev_fav for idList[pos], loads the event's HTML
 * page into the WebView and tracks a screen-open event. The title and times it stores in fields
 * are what addEventToCalendar later sends to the calendar, either through the calendar app's
 * insert screen on Honeycomb and later or straight into the calendar provider before that.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.neoapplib.profile.Profile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDescriptionActivity extends Activity implements
		View.OnClickListener {
	public static final String TAG = EventDescriptionActivity.class
			.getSimpleName();
	private Button cabinetButton;
	private Button backButton;
	private Button catalogButton;

	private Button scheduleButton;
	private CheckBox cb15min;
	private CheckBox cb30min;
	private CheckBox cb45min;
	private Button btnAdd;
	private Button btnCancel;
	private WebView webview;

	private String timeText;
	private String title;
	private long startTime;
	private long endTime;
	private String dateText;
	private boolean isNow;
	/**
	 * Starts at -1 and is set from idList[pos] and then from the query's ev_id column; fillContent
	 * skips the page load while it is -1.
	 */
	private int itemId = -1;
	/**
	 * idList holds the event ids the user can step through, and pos is the index of the one shown.
	 */
	private int[] idList;
	private boolean isFavorite = false;
	private Button eventUpButton;
	private Button eventDownButton;
	private int pos;
	/**
	 * Whether checkCalendarEnable found a way to add events to a calendar.
	 */
	private boolean isEnableCalendar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);

		// Runs before initViews and initContent and only sets isEnableCalendar.
		checkCalendarEnable();
		initViews();
		initContent();
		final ImageView adView = (ImageView) findViewById(R.id.advertise_img);
		AdsSpinner.setAdView(adView, this);
		AdsSpinner.updateAdView();
		adView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdsSpinner.activateAd();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			ImageView adView = (ImageView) findViewById(R.id.advertise_img);
			AdsSpinner.setAdView(adView, this);
			AdsSpinner.updateAdView();
			adView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdsSpinner.activateAd();
				}
			});
		}
	}

	/**
	 * True when at least one activity answers the intent with the default category, so
	 * startActivity would find a handler.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private void checkCalendarEnable() {
		// From Honeycomb on, support means some app handles an insert of a calendar event item;
		// earlier, it means the calendar provider lists at least one calendar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.item/event");
			isEnableCalendar = isCallable(intent);
		} else {
			Uri calendars = Uri.parse("content://com.android.calendar/events");
			String[] EVENT_PROJECTION = new String[] { CalendarContract.Calendars._ID, // 0
					CalendarContract.Calendars.NAME, // 1
			};

			Uri calendar = Uri.parse("content://com.android.calendar/calendars");
			String calendarID = null;

			ContentResolver contentResolver = this.getContentResolver();
			Cursor cursor = contentResolver.query(calendar, EVENT_PROJECTION,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String calName;
				final int nameColumn = cursor
						.getColumnIndex(CalendarContract.Calendars.NAME);
				final int idColumn = cursor
						.getColumnIndex(CalendarContract.Calendars._ID);

				// Only the first calendar's id is kept; every calendar with a name is just logged.
				do {
					calName = cursor.getString(nameColumn);
					String ID = cursor.getString(idColumn);
					if (calendarID == null) {
						calendarID = ID;
					}
					if (calName != null) {
						Log.d(TAG, "Found calendar: " + calName);
					}

				} while (cursor.moveToNext());
				cursor.close();
			}
			if (calendarID != null) {
				isEnableCalendar = true;
			} else {
				isEnableCalendar = false;
			}

		}
	}

	private void initContent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both extras are needed: pos indexes idList, so pos 2 with idList {5, 9, 14} shows
			// event 14.
			pos = getIntent().getIntExtra("pos", -1);
			idList = getIntent().getIntArrayExtra("idList");
			itemId = idList[pos];

			fillContent();
		}
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.button_back);
		cabinetButton = (Button) findViewById(R.id.button_cabinet);
		catalogButton = (Button) findViewById(R.id.button_catalog);
		scheduleButton = (Button) findViewById(R.id.button_schedule);
		eventDownButton = (Button) findViewById(R.id.button_event_down);
		eventUpButton = (Button) findViewById(R.id.button_event_up);
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new MyWebViewClient(new Long(itemId), null,
				this, null));
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setUseWideViewPort(true);

		btnAdd = (Button) findViewById(R.id.add_button);
		btnCancel = (Button) findViewById(R.id.cancel_button);

		backButton.setOnClickListener(this);
		cabinetButton.setOnClickListener(this);
		catalogButton.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void fillContent() {
		itemId = idList[pos];
		// Result columns are 0 day, 2 ev_id, 3 time, 4 title, 6 and 7 start and end as text, and 8
		// now_text. Day is null when the event has its own str_time, and now_text is set only when
		// today lies strictly between the start and end dates.
		SQLiteCursor c = Profile.myDbHelper
				.select("SELECT * FROM (SELECT case when str_time!='' then null else date(start_time,'unixepoch') end as day, -1 as _sep, ev_id as ev_id, case when str_time!='' then str_time when start_time<0 then '' when end_time<0 then strftime('%H:%M',start_time, 'unixepoch') else strftime('%H:%M',start_time, 'unixepoch')||' - '|| strftime('%H:%M',end_time, 'unixepoch') end as time, title, description, start_time||''as sort2, end_time||''as sort3, case when (date() > date(start_time,'unixepoch') and date() < date(end_time,'unixepoch') )!=1 then null else 'сейчас' end as now_text FROM ev_dates) where (ev_id="
						+ String.valueOf(idList[pos]) + ")");
		if (c != null) {
			try {
				c.moveToFirst();
				dateText = c.getString(0);
				itemId = c.getInt(2);
				timeText = c.getString(3);
				title = c.getString(4);
				// The start and end come back as text in seconds since the epoch; the calendar
				// takes milliseconds.
				startTime = c.getInt(6) * 1000L;
				endTime = c.getInt(7) * 1000L;
				// isNow is true only when the now_text column was not null.
				isNow = c.getString(8) != null;
			} finally {
				c.close();
			}
		}

		// Any row in ev_fav for this id marks the event as a favorite.
		c = Profile.myDbHelper
				.select("SELECT * FROM ev_fav WHERE ev_id="
						+ String.valueOf(idList[pos]));
		try {
			isFavorite = c.getCount() > 0;
		} finally {
			c.close();
		}
		if (itemId != -1) {
			String htmlUrl = "file:///" + MainActivity.currentMapDir()
					+ "/data/html/ev" + itemId + ".html";
			
			webview.loadUrl("file:///" + MainActivity.currentMapDir()
					+ "/data/html/ev" + itemId + ".html");
			try {
				JSONObject props = new JSONObject();
				props.put("screen", "Details");
				props.put("html", htmlUrl);
				// The properties carry the screen name and page URL; a JSONException only skips
				// the tracking.
				MainActivityTemplate.mixpanel.track("Screen opened", props);
			} catch (JSONException e) {
			}
		}

		updateUI();
	}

	private void updateUI() {
		if (isFavorite) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (v.getId() == R.id.add_button) {
			addEventToCalendar();
		} else if (v.getId() == R.id.cancel_button) {
			showHideAddCalendarPanel();
		} else if (v.getId() == R.id.button_event_down) {
			// Stepping stops at the ends of idList, so down at pos 0 and up at the last index do
			// nothing.
			if (pos > 0) {
				pos--;
				fillContent();
			}
		}

		else if (v.getId() == R.id.button_event_up) {
			if (pos < idList.length - 1) {
				pos++;
				fillContent();
			}
		}
	}

	private void showHideAddCalendarPanel() {
		// Works as a toggle: a favorite loses its ev_fav row, and anything else goes through the
		// full add path.
		if (isFavorite) {
			// remove from favorites
			Profile.myDbHelper
					.insert("DELETE FROM ev_fav WHERE ev_id = " + itemId);
			isFavorite = false;
			updateUI();
		} else {
			addEventToCalendar();
		}
	}

	/**
	 * The ev_fav row is written first, so it exists even when the calendar step is left unfinished
	 * or finds no calendar.
	 */
	private void addEventToCalendar() {
		// add to db
		Profile.myDbHelper.insert("INSERT INTO ev_fav (ev_id) VALUES ("
				+ itemId + ");");
		// add to calendar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The calendar app's insert screen gets the event as an all-day event repeating
			// yearly, with start and end in milliseconds from fillContent.
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra(CalendarContract.Events.DTSTART, startTime);
			intent.putExtra(CalendarContract.Events.ALL_DAY, true);
			intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY");
			intent.putExtra(CalendarContract.Events.DTEND, endTime);
			intent.putExtra(CalendarContract.Events.TITLE, title);
			startActivity(intent);
		} else {
			String eventUriString = "content://com.android.calendar/events";
			Uri calendars = Uri.parse("content://com.android.calendar/events");

			String[] EVENT_PROJECTION = new String[] { CalendarContract.Calendars._ID, // 0
					CalendarContract.Calendars.NAME, // 1
			};

			Uri calendar = Uri.parse("content://com.android.calendar/calendars");
			String calendarID = null;

			ContentResolver contentResolver = this.getContentResolver();
			Cursor cursor = contentResolver.query(calendar, EVENT_PROJECTION,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String calName;
				final int nameColumn = cursor
						.getColumnIndex(CalendarContract.Calendars.NAME);
				final int idColumn = cursor
						.getColumnIndex(CalendarContract.Calendars._ID);

				do {
					calName = cursor.getString(nameColumn);
					String ID = cursor.getString(idColumn);
					if (calendarID == null) {
						calendarID = ID;
					}
					if (calName != null) {
						Log.d(TAG, "Found calendar: " + calName);
					}

				} while (cursor.moveToNext());
				cursor.close();
			}
			// With no calendar found, no event or reminder is written, but isFavorite is still set
			// below.
			if (calendarID != null) {
				ContentValues eventValues = new ContentValues();

				eventValues.put("calendar_id", calendarID);
				eventValues.put("title", title);
				eventValues.put("dtstart", startTime);
				eventValues.put("dtend", endTime);
				eventValues.put("allDay", 1); // 0 for false, 1 for
												// true
				Uri eventUri = getContentResolver().insert(
						Uri.parse(eventUriString), eventValues);
				// The provider returns the new row's URI, whose last path segment is the event id
				// the reminder row links to.
				long eventID = Long
						.parseLong(eventUri.getLastPathSegment());

				String reminderUriString = "content://com.android.calendar/reminders";

				ContentValues reminderValues = new ContentValues();

				reminderValues.put("event_id", eventID);
				// One alert reminder, 15 minutes before the start.
				reminderValues.put("minutes", 15);
				reminderValues.put("method", CalendarContract.Reminders.METHOD_ALERT);
				getContentResolver().insert(
						Uri.parse(reminderUriString), reminderValues);
			}
		}
		// Set on both branches, whatever the calendar step did.
		isFavorite = true;
		updateUI();

	}
}
