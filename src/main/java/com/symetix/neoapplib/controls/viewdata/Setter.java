package com.symetix.neoapplib.controls.viewdata;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.neoapplib.db.DataSetType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binds a column value to a view according to its DataSetType. One instance serves the whole app.
 */
public class Setter {
    private static Setter instance;

    /**
     * Day strings as the lists hold them: SQLite's date() and the day_filter column.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "MM.dd.yyyy"};
    private static final String CUTE_DATE_FORMAT = "EEEE, dd MMMM";

    private Setter() {
    }

    /**
     * Creates the instance on the first call. Binding needs nothing from the context: dates use
     * the default locale, which follows the selected language.
     */
    public static synchronized Setter getInstance(Context context) {
        if (instance == null)
            instance = new Setter();
        return instance;
    }

    public static Setter getInstance() {
        return instance;
    }

    /**
     * null, "", "0" and "false" are false; "1", "true" and any other text, such as an icon file
     * name, are true.
     */
    private static boolean toBool(String data) {
        return data != null && data.length() > 0 && !data.equals("0") && !data.equalsIgnoreCase("false");
    }

    /**
     * A null count reads as -1, the adapter's value for a separator with no items counted.
     */
    private static int toCount(String data) {
        return data == null ? -1 : Integer.parseInt(data.trim());
    }

    /**
     * "2026-05-12" or "05.12.2026" becomes e.g. "Tuesday, 12 May". Other text is shown as it is.
     */
    private static String toCuteDate(String data) {
        if (data == null)
            return "";
        for (String format : DATE_FORMATS) {
            try {
                final Date date = new SimpleDateFormat(format).parse(data);
                final DateFormat cute = new SimpleDateFormat(CUTE_DATE_FORMAT);
                return cute.format(date);
            } catch (ParseException e) {
            }
        }
        return data;
    }

    /**
     * Counts: a negative count shows no text; a header count also hides its view unless it is
     * above 0. A checkbox change is passed to cb as {Boolean checked}. The callback is detached
     * while the state is set, so binding a recycled row reports nothing.
     */
    public void set(String data, View v, DataSetType t, IImageDisplayer d, final ISetterCallback cb) {
        switch (t) {
            case STRING_TO_TEXTVIEW_SIMPLE:
                ((TextView) v).setText(data != null ? data : "");
                break;
            case STRING_TO_TEXTVIEW_HTML:
                ((TextView) v).setText(data != null ? Html.fromHtml(data) : "");
                break;
            case STRING_TO_TEXTVIEW_CNT:
            case STRING_TO_HEADER_TEXTVIEW_CNT:
                final int count = toCount(data);
                ((TextView) v).setText(count >= 0 ? String.valueOf(count) : "");
                if (t == DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT)
                    v.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                break;
            case STRING_TO_IMAGEVIEW:
                d.display(data, (ImageView) v);
                break;
            case STRING_TO_IMAGEVIEW_OR_GONE:
                if (data == null || data.length() == 0)
                    v.setVisibility(View.GONE);
                else {
                    v.setVisibility(View.VISIBLE);
                    d.display(data, (ImageView) v);
                }
                break;
            case STRING_TO_CUTE_DATE:
                ((TextView) v).setText(toCuteDate(data));
                break;
            case BOOL_TO_VISIBILITY:
                v.setVisibility(toBool(data) ? View.VISIBLE : View.GONE);
                break;
            case BOOL_TO_CHECKBOX_STATE:
                final CompoundButton box = (CompoundButton) v;
                box.setOnCheckedChangeListener(null);
                box.setChecked(toBool(data));
                if (cb != null)
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            cb.callback(DataSetType.BOOL_TO_CHECKBOX_STATE, new Object[]{isChecked});
                        }
                    });
                break;
            case BOOL_TO_BOLDED:
                final TextView tv = (TextView) v;
                tv.setTypeface(Typeface.create(tv.getTypeface(), toBool(data) ? Typeface.BOLD : Typeface.NORMAL));
                break;
            case INT_TO_BGCOLOR:
                // SQLite may hand an ARGB colour back unsigned, e.g. 4294901760 for 0xFFFF0000.
                v.setBackgroundColor(data == null || data.length() == 0 ? Color.TRANSPARENT : (int) Long.parseLong(data));
                break;
            case FAKE:
                break;
        }
    }
}
