/*
 * Builds an info screen with a list of top-level info categories from the local database, a
 * weather and currency panel, an about link and an ad image. Static fields hold the last fetched
 * temperature and USD and EUR rates, plus the activity whose panel shows them. initWeatherPanel
 * records that activity, sizes the panel and its text, then calls setWeatherPanelData to write the
 * stored values into its views. A background task fetches weather and rates from the server,
 * stores them through the static setters, and calls setWeatherPanelData again when it finishes;
 * regaining window focus does the same. Because the values are static, a newly created screen
 * first shows whatever was fetched last.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.neoapplib.data.DataSettings;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.HttpReqType;
import com.symetix.neoapplib.utils.JSONGetter;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Activity {

    /**
     * The activity whose views setWeatherPanelData writes into; only initWeatherPanel sets it, and
     * while it is null setWeatherPanelData does nothing.
     */
    private static Activity current_weather_panel_act = null;
    /**
     * Starts as a placeholder so the degree label has text before any fetch; an empty value would
     * leave the label unchanged.
     */
    private static String temperature = "-°С";
    /**
     * An empty rate makes the label show only its prefix string, without the rate and rouble
     * suffix.
     */
    private static String usd = "";
    private static String eur = "";

    public static void setTemperature(String tmp){
        temperature = tmp;
    }

    public static void setUsd(String u){
        usd = u;
    }

    public static void setEur(String e){
        eur = e;
    }

    /**
     * Synchronized on the class, the same lock as setWeatherPanelData, so registering the activity
     * and filling its views cannot interleave with another fill. Must run after setContentView,
     * since it looks up the panel views. The outer panel takes the brand zone size and each of its
     * two rows gets half its height.
     */
    public static synchronized void initWeatherPanel(Activity act){
        Log.d("INFO ACTIVITY", "initWeatherPanel");
        current_weather_panel_act = act;
        Typeface thinFont = Typeface.createFromAsset(act.getAssets(),"HelveticaNeueCyr-Thin.ttf");
        LinearLayout wl = (LinearLayout)act.findViewById(R.id.weatherPanel);
        wl.setLayoutParams(new LinearLayout.LayoutParams(DataSettings.getBrandZoneWidth(), DataSettings.getBrandZoneHeight()));
        LinearLayout wl1 = (LinearLayout)act.findViewById(R.id.weatherPanel1);
        wl1.setLayoutParams(new LinearLayout.LayoutParams(DataSettings.getBrandZoneWidth(), DataSettings.getBrandZoneHeight() / 2));
        LinearLayout wl2 = (LinearLayout)act.findViewById(R.id.weatherPanel2);
        wl2.setLayoutParams(new LinearLayout.LayoutParams(DataSettings.getBrandZoneWidth(), DataSettings.getBrandZoneHeight() / 2));

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = metrics.density;

        // Half the brand zone height converted from pixels to density units and rounded up, then
        // passed to setTextSize, which reads it as sp. Example: 200 px at density 2.0 gives
        // ceil(200 / 4) = 50.
        int px = (int) Math.ceil((float)DataSettings.getBrandZoneHeight() / (2 * logicalDensity));

        TextView tw = (TextView)act.findViewById(R.id.moscow_text);
        tw.setTypeface(thinFont);
        tw.setTextSize(px);

        TextView now = (TextView)act.findViewById(R.id.now_text);
        now.setTypeface(thinFont);
        // The time label is set to half the size of the city and degree labels.
        now.setTextSize(px / 2);

        TextView degre = (TextView)act.findViewById(R.id.degree_text);
        degre.setTypeface(thinFont);
        degre.setTextSize(px);

        // Measuring with 0, 0 (unspecified) gives each label its natural text width, which the
        // fitting loop below compares against the free width.
        tw.measure(0,0);
        now.measure(0,0);
        degre.measure(0,0);

        // The result is discarded; the heights are only logged below.
        tw.getMeasuredHeight();
        Log.d("INFO MEASURE", "Measure: " + DataSettings.getBrandZoneHeight() + " " + tw.getMeasuredWidth() + " " + tw.getMeasuredHeight());
        Log.d("INFO MEASURE", "Measure: " + now.getMeasuredWidth() + " " + now.getMeasuredHeight());
        Log.d("INFO MEASURE", "Measure: " + degre.getMeasuredWidth() + " " + degre.getMeasuredHeight());
        Log.d("INFO MEASURE", "All: " + (DataSettings.getBrandZoneWidth() - DataSettings.getBrandZoneHeight() * 4 / 6) + " "
                + (tw.getMeasuredWidth() + now.getMeasuredWidth() + degre.getMeasuredWidth()));
        metrics = act.getResources().getDisplayMetrics();
        int px_moscow_now = px;
        // Ten units scaled by horizontal dpi over 160; for example xdpi 320 gives 20 px, applied
        // once on each side in the loop's limit.
        int px_padding = Math.round(10 * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        Log.d("INFO", DataSettings.getBrandZoneWidth() + " : " + DataSettings.getBrandZoneHeight() + " : " + px_padding);
        // Shrink the text until the three labels fit into the panel (at most 100 steps)
        for (int jj = 0;  (tw.getMeasuredWidth() + now.getMeasuredWidth() + degre.getMeasuredWidth()) >
                (DataSettings.getBrandZoneWidth() - DataSettings.getBrandZoneHeight() * 5 / 6 - 2 * px_padding) && jj < 100; jj++){
            // Each pass lowers the size by 2 and re-measures. The free width is the zone width
            // minus 5/6 of its height minus both paddings; for example width 600, height 120,
            // padding 20 gives 600 - 100 - 40 = 460 px.
            px_moscow_now -= 2;
            tw.setTextSize(px_moscow_now);
            now.setTextSize(px_moscow_now / 2);
            degre.setTextSize(px_moscow_now);
            tw.measure(0,0);
            now.measure(0,0);
            degre.measure(0,0);
        }

        TextView dolar = (TextView)act.findViewById(R.id.dollar_text);
        dolar.setTypeface(thinFont);
        // Uses the original px, not the shrunk size, so the fitting loop does not affect these
        // labels; px 50 gives 25 after integer division.
        dolar.setTextSize(px * 3 / 6);

        TextView evro = (TextView)act.findViewById(R.id.euro_text);
        evro.setTypeface(thinFont);
        evro.setTextSize(px * 3 / 6);

        Log.d("INFO ACTIVITY", "SET PANEL DATA");
        setWeatherPanelData();
        Log.d("INFO ACTIVITY", "SET PANEL DATA OK");

    }

    /**
     * Writes into the last registered activity, which may be a different InfoActivity instance
     * than the caller. Empty fields are handled per label as described at the field declarations.
     */
    public static synchronized void setWeatherPanelData(){
        if( current_weather_panel_act != null){
            Activity act = current_weather_panel_act;
            Log.d("WEATHER SYNCH", "WEATHER WAS SYNCHED");
            if( temperature.length() > 0) {
                Log.d("WEATHER SYNCH", "WEATHER SYNCHED: " + temperature);
                TextView degre = (TextView) act.findViewById(R.id.degree_text);
                degre.setText(temperature);
            }
            // The label reads the dollar prefix, the formatted rate, then the rouble suffix, all
            // joined with no separator added here.
            if( usd.length() > 0) {
                ((TextView) act.findViewById(R.id.dollar_text)).setText(act.getString(R.string.dollarto) + usd +
                        act.getString(R.string.rouble));
            }else
                ((TextView) act.findViewById(R.id.dollar_text)).setText(act.getString(R.string.dollarto));

            if( eur.length() > 0) {
                ((TextView) act.findViewById(R.id.euro_text)).setText(act.getString(R.string.euroto) + eur +
                        act.getString(R.string.rouble));
            }else
                ((TextView) act.findViewById(R.id.euro_text)).setText(act.getString(R.string.euroto));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("INFO ACTIVITY", "Create");


        // Analytics failures are swallowed so that building the screen continues.
        try {
            JSONObject props = new JSONObject();
            props.put("screen", "InfoPage");
            MainActivityTemplate.mixpanel.track("Screen opened", props);
        } catch (JSONException e) {
        }

        LayoutInflater ly = LayoutInflater.from(this);
        setContentView(R.layout.activity_info);

        // A null path or a file that fails to decode leaves the layout's default background.
        String backgroundFile = MainActivity.getBackgroundF();
        if(backgroundFile != null) {
            ImageView vi = (ImageView)findViewById(R.id.info_bg);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(backgroundFile, options);
            if( bitmap != null) {
                vi.setImageBitmap(bitmap);
            }
        }



        LinearLayout ll = (LinearLayout)findViewById(R.id.wvMain);
        // Only root categories (parent 0), in their stored sort order.
        SQLiteCursor c = Profile.myDbHelper.select(
                "SELECT count, link, name, cat_id FROM info_categories " +
                        "WHERE parent = 0 ORDER BY sort"
        );
        // With no rows the divider above the list is hidden.
        boolean hasRow = c.moveToFirst();
        if(!hasRow)
            findViewById(R.id.top_divider).setVisibility(View.GONE);
        while(hasRow){
            View add_v = ly.inflate(R.layout.list_item_info, null, false);
            final int count = c.getInt(0);
            final String link = c.getString(1);
            final String name = c.getString(2);
            final long cat_id = c.getLong(3);
            add_v.findViewById(R.id.empty_about_line_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("count: ", count + " " + link);
                    // A category with zero children and a non-empty link opens its page; otherwise
                    // the inner list opens with cat_id as parent and the name as title.
                    if ((count == 0) && (!link.isEmpty())) {
                        Intent activityIntent = new Intent(InfoActivity.this, InfoAbout.class);
                        activityIntent.putExtra("href", link);
                        startActivity(activityIntent);
                    } else {
                        Intent activityIntent = new Intent(InfoActivity.this, InfoInnerActivity.class);
                        activityIntent.putExtra("parent", cat_id);
                        activityIntent.putExtra("navtitle", name);
                        startActivity(activityIntent);
                    }
                }
            });
            TextView tw = (TextView) add_v.findViewById(R.id.category_name);
            tw.setText(name);
            ll.addView(add_v);

            hasRow = c.moveToNext();
        }
        c.close();

        Log.d("INFO ACTIVITY", "SECTIONS FILLED");

        // Runs after the list is built, once the panel views exist in the inflated layout.
        initWeatherPanel(this);

        View about_view = findViewById(R.id.about_forum_expo);

        about_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activityIntent = new Intent(InfoActivity.this, InfoAbout.class);
                // The about item always opens the fixed page about.html.
                activityIntent.putExtra("href", "about.html");
                startActivity(activityIntent);
            }
        });


        ImageView adv_img = (ImageView)findViewById(R.id.advertise_img);
        // The ad view must be registered before updateAdView refreshes it.
        AdsSpinner.setAdView(adv_img, this);
        AdsSpinner.updateAdView();
        adv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AdsSpinner.activateAd();
            }
        });

        // The fetch runs off the UI thread, and the panel is refreshed when it ends.
        new GetGeoInfoTask().execute();
        Log.d("INFO ACTIVITY", "EVERYTHING IS OK");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On regaining focus the stored values are rewritten, since a fetch may have finished
        // while another screen was shown. The ad view is registered again because other screens
        // hand AdsSpinner their own view.
        if (hasFocus) {
            setWeatherPanelData();
            ImageView adv_img = (ImageView) findViewById(R.id.advertise_img);
            AdsSpinner.setAdView(adv_img, this);
            AdsSpinner.updateAdView();
            adv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AdsSpinner.activateAd();
                }
            });
        }
    }

    /**
     * Only the back button is handled; it closes the screen.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }

    private class GetGeoInfoTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Formats with at most two decimals and no trailing zeros, e.g. 92.456 becomes 92.46 and
         * 92.5 stays 92.5.
         */
        DecimalFormat df = new DecimalFormat("#.##");

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread once the fetch ends, whether it succeeded or not.
            setWeatherPanelData();
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(String... params) {

            try {
                Log.d("WEATHER SYNCH", "TRY WEATHER SYNCHED");

                String query_weather = DataSettings.getHost() + "geo/weather?co=RU&ci=0";

                JSONObject obj = (JSONObject)JSONGetter.getJSON(query_weather, HttpReqType.GET, null, -1, -1, false).key;

                // A missing or null temperature keeps the previous value.
                if(!obj.isNull("temperature")) {
                    setTemperature(obj.getString("temperature"));
                }

                String query_currencies = DataSettings.getHost() + "geo/currency?co=RU&cur_conv=USD&cur_conv=EUR";


                // Shares the try block with the weather request, so if the weather request throws,
                // the rates are not fetched either.
                JSONObject obj_cur = (JSONObject)JSONGetter.getJSON(query_currencies, HttpReqType.GET, null, -1, -1, false).key;
                if( ! obj_cur.isNull("USD")) {
                    setUsd(df.format(obj_cur.getDouble("USD")));
                }
                if( ! obj_cur.isNull("EUR")) {
                    setEur(df.format(obj_cur.getDouble("EUR")));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is fixed at 0, and onPostExecute does not use it.
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }


    }


}
