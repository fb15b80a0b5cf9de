/*
 * Shows a list of categories and companies from the local database for the category type passed in
 * the intent, and opens a company description when one is tapped. initFilter finds the root
 * category for that type and builds a CatalogFilter that selects the root's children. It binds the
 * filter to a ListUniAdapter that renders item rows and separator rows, applies the filter, then
 * attaches the adapter. The click handler reads the adapter's cursor to collect company ids from
 * the tapped row onward and passes them on with the tapped id and its index.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.filters.CatalogFilter;
import com.symetix.main.navitech.activities.filters.CatalogQueryGenerator;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class InfoCatalog extends Activity {
    /**
     * Holds CatalogActivity's simple name, not this class's.
     */
    public static final String TAG = CatalogActivity.class.getSimpleName();
    /**
     * Receives the root category id once the first filter has been applied.
     */
    private Stack<Integer> mIdStack = new Stack<>();
    private Stack<String> mNameStack = new Stack<>();
    View rightVerticalLine, mapButton, navBar;
    private ListView listView;
    private View listViewHeader;
    private TextView headerText;
    private ListUniAdapter catalog_adapter;
    private CatalogFilter catalog_filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_info);
        ((TextView)findViewById(R.id.header_text)).setText(getIntent().getStringExtra("cat_header"));
        // Defaults to -1 when the intent carries no type.
        int c_type = getIntent().getIntExtra("cat_type", -1);
        Log.d("MY", "CATEGORY TYPE: " + c_type);
        listView = (ListView) findViewById(R.id.list);
        initFilter(c_type);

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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Registers this screen's ad view again on focus, since other screens hand AdsSpinner
        // their own.
        if (hasFocus) {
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

    private void initFilter(int cat_type) {
        // The first category row with this type supplies the root id for the whole list.
        SQLiteCursor c = Profile.myDbHelper.select("SELECT cat_id FROM categories WHERE category_type = " + cat_type);
        c.moveToFirst();
        int companies_cat_id = c.getInt(0);
        c.close();
        List<Pair<String, List<Object>>> cat_filters = new ArrayList<>();
        List<Object> cat_filt_val = new ArrayList<>();
        // The "parent" filter pairs the root id with 0 as its value entry.
        cat_filt_val.add(new Pair<Object, Object>(companies_cat_id, 0));
        cat_filters.add(new Pair<String, List<Object>>("parent", cat_filt_val));
        try {
            // If construction throws, catalog_filter stays null and the list is never set up.
            catalog_filter = new CatalogFilter(cat_filters, companies_cat_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (catalog_filter != null) {
            catalog_filter.setQueryGenerator(new CatalogQueryGenerator(this, false));
            catalog_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);
            catalog_adapter = new ListUniAdapter();
            // Field names pair by position with view ids and setter types. "is_comp" sets the
            // checkbox's visibility and "added" sets its checked state. Icons load from the
            // current map directory, with a placeholder for missing images.
            catalog_adapter.init("_sep", -1, "", "", this, R.layout.catalog_list_category_item,
                    new ListUniParams[]{
                            new ListUniParams(R.id.catalog_list_category_item1,
                                    new String[]{"name", "icon", "is_comp", "added"},
                                    new int[]{R.id.category_name, R.id.company_icon, R.id.list_item_category_checkbox,
                                            R.id.list_item_category_checkbox},
                                    new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_IMAGEVIEW,
                                            DataSetType.BOOL_TO_VISIBILITY, DataSetType.BOOL_TO_CHECKBOX_STATE},
                                    new ISetterCallback[]{
                                            null,
                                            null,
                                            null,
                                            null}),
                            new ListUniParams(R.id.catalog_list_category_item2,
                                    new String[]{"name", "sepCounter"},
                                    new int[]{R.id.separator_category_name, R.id.separator_category_count},
                                    new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT})
                    },
                    0, true,
                    new UniImageDisplayer(MainActivity.currentMapDir() + "/data/icons/",
                            MainActivityTemplate.imageLoader,
                            new DisplayImageOptions.Builder()
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .build(),
                            R.drawable.no_logo_placeholder)
            );
            // The adapter listens to the filter, so applyFilters delivers its results to the list.
            catalog_filter.setFilterListener(catalog_adapter);
            listViewHeader = getLayoutInflater().inflate(R.layout.catalog_list_header, null);
            // The header is added before setAdapter, and the click handler subtracts the one-row
            // offset it adds.
            listView.addHeaderView(listViewHeader);
            headerText = (TextView) listViewHeader.findViewById(R.id.catalog_header_categoty_name);
            headerText.setVisibility(View.GONE);
            catalog_filter.setFilter(companies_cat_id);
            try {
                // If this throws, the adapter keeps no results and the list stays empty.
                catalog_filter.applyFilters();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIdStack.push(companies_cat_id);
            listView.setAdapter(catalog_adapter);
            listView.setOnItemClickListener(new ItemClickListener());
        }
    }

    /**
     * Handles taps by reading the adapter's cursor directly, so column positions must match the
     * query the filter generates.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Removes the header offset. Example: tapping list position 3 reads cursor row 2. A tap
            // on the header (row -1) does nothing.
            if (!catalog_adapter.cursor.moveToPosition(position - (listViewHeader == null ? 0 : 1)))
                return;
            // Column 2 holds the row's id and column 5 its company flag.
            long itemId = catalog_adapter.cursor.getInt(2);
            // The result is discarded.
            catalog_adapter.cursor.getString(4);
            ArrayList<Integer> idList = new ArrayList<>();
            // Collect the ids of the company rows starting from the clicked one
            do {
                // Only rows flagged as companies with an id other than -1 are kept, so separators
                // and rows above the tap are skipped. Example: tapping company 7, followed by a
                // separator and companies 9 and 12, gives [7, 9, 12] with pos 0. The loop leaves
                // the cursor past the last row.
                int is_comp = catalog_adapter.cursor.getInt(5);
                if (is_comp == 1) {
                    int comp_id = catalog_adapter.cursor.getInt(2);
                    if (comp_id != -1)
                        idList.add(comp_id);
                }
            } while (catalog_adapter.cursor.moveToNext());
            int[] array = new int[idList.size()];
            // Stays -1 when the tapped row is not a collected company, such as a category.
            int pos = -1;
            for (int i = 0; i < idList.size(); i++) {
                array[i] = idList.get(i);
                if (array[i] == (int) itemId) pos = i;
            }
            // Passes the tapped id, its index in the list and the list itself to the description
            // screen.
            Intent activityIntent = new Intent(InfoCatalog.this, CompanyDescriptionActivity.class);
            activityIntent.putExtra("id", (int)itemId);
            activityIntent.putExtra("pos", pos);
            activityIntent.putExtra("idList", array);
            startActivity(activityIntent);
        }
    }
}
