/*
 * Shows a browsable category and company catalog read from the local database, with a header
 * naming the current category and an ad banner. initFilter builds a CatalogFilter with a
 * CatalogQueryGenerator over Profile.myDbHelper and a ListUniAdapter; setCatalogId replaces the
 * filter's parent id and refreshes it, which reloads the list. Two parallel stacks record the
 * path: tapping a category pushes its id and display name, and onBackPressed pops them and reloads
 * the parent. Tapping a company opens a WebviewFragment with the ids of all companies in the
 * current list, and toggling a row's checkbox adds or removes that company from favorites.
 */
package com.symetix.main.navitech.activities.fragments;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.CatalogFilter;
import com.symetix.main.navitech.activities.filters.CatalogQueryGenerator;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.controls.viewdata.UniImageDisplayer;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CatalogFragment extends StackableFragment {

    private ListView listView;
    /**
     * Ids of the opened categories, root at the bottom. The root is pushed in initFilter without a
     * name, so during navigation mNameStack holds one entry fewer, and size 1 here means the root
     * level.
     */
    private Stack<Integer> mIdStack = new Stack<Integer>();
    private Stack<String> mNameStack = new Stack<String>();
    /**
     * Added as the list's only header in initFilter, so list positions run one ahead of cursor
     * rows.
     */
    private View listViewHeader;
    private TextView headerText;
    private ListUniAdapter catalog_adapter;
    private CatalogFilter catalog_filter;

    public CatalogFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stacker.meCurrent(this);
        View view = inflater.inflate(R.layout.activity_catalog, container, false);

        listView = (ListView) view.findViewById(R.id.list);

        // Must run after listView is found, since it attaches the header, adapter and click
        // handler to it.
        initFilter();

        ImageView adView = (ImageView) view.findViewById(R.id.advertise_img);
        // The ad view is handed to AdsSpinner, which updates its image; a tap passes to
        // AdsSpinner.activateAd.
        AdsSpinner.setAdView(adView, getActivity());
        AdsSpinner.updateAdView();
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsSpinner.activateAd();
            }
        });

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // At the root there is nothing to pop; returning false leaves back handling to the caller.
        if (mIdStack.size() == 1) {
            return false;
        } else {
            // Pops the current level and reloads the parent by id. Example: stack [root, 12, 40]
            // becomes [root, 12] and the list is filtered by 12; one more back reloads the root by
            // its category id, not by the -1 used when the root was first shown.
            mIdStack.pop();
            int id = mIdStack.lastElement();
            setCatalogId(id);
            // The name is popped in step with the id, so the header shows the parent's name, or
            // hides at the root.
            mNameStack.pop();
            updateCategoryName();
            if (mIdStack.size() > 1) {
                showMapButton(true);
            } else {
                showMapButton(false);
            }
            return true;
        }

    }

    private void showMapButton(boolean show) {
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view,
                                int position, long id) {
            // Subtracts the header row so cursorPos indexes the adapter's cursor; a tap on the
            // header gives -1 and is ignored.
            int cursorPos = position - (listViewHeader == null ? 0 : 1);
            if (cursorPos > -1) {
                catalog_adapter.cursor.moveToPosition(cursorPos);
                // Columns are read by index: 2 is the item id, 4 its name, 5 its type. Items whose
                // id is 0 or below do nothing.
                long itemId = catalog_adapter.cursor.getInt(2);
                String name = catalog_adapter.cursor.getString(4);
                if (itemId > 0) {
                    int type = catalog_adapter.cursor.getInt(5);

                    // Type 0 is a category: the list is refiltered first, then the id and cleaned
                    // name are pushed so the header and back navigation follow.
                    if (type == 0) {
                        setCatalogId((int) itemId);
                        mIdStack.push((int) itemId);
                        // Strips a leading number prefix of 1 to 18 (01 to 09 also zero-padded)
                        // followed by a space and a dash; the space after the dash stays. Example:
                        // "03 - Tools" becomes " Tools", while "19 - Tools" is kept as is.
                        mNameStack.push(name.replaceAll(
                                "(^01 -)|" +
                                        "(^02 -)|" +
                                        "(^03 -)|" +
                                        "(^04 -)|" +
                                        "(^05 -)|" +
                                        "(^06 -)|" +
                                        "(^07 -)|" +
                                        "(^08 -)|" +
                                        "(^09 -)|" +
                                        "(^10 -)|" +
                                        "(^11 -)|" +
                                        "(^12 -)|" +
                                        "(^13 -)|" +
                                        "(^14 -)|" +
                                        "(^14 -)|" +
                                        "(^15 -)|" +
                                        "(^16 -)|" +
                                        "(^17 -)|" +
                                        "(^18 -)|" +
                                        "(^1 -)|" +
                                        "(^2 -)|" +
                                        "(^3 -)|" +
                                        "(^4 -)|" +
                                        "(^5 -)|" +
                                        "(^6 -)|" +
                                        "(^7 -)|" +
                                        "(^8 -)|" +
                                        "(^9 -)"
                                , ""));
                        updateCategoryName();
                        showMapButton(true);
                        // Position 0 is the header row, so this scrolls back to the top.
                        listView.setSelection(0);
                    } else if (type == 1) {
                        // Type 1 is a company: the whole cursor is scanned again to collect every
                        // company id except -1, in list order. The loop leaves the cursor moved,
                        // which is harmless because every read first repositions it.
                        catalog_adapter.cursor.moveToFirst();
                        ArrayList<Integer> idList = new ArrayList<Integer>();
                        do {
                            if (catalog_adapter.cursor.getInt(5) == 1) {
                                int companyId = catalog_adapter.cursor.getInt(2);
                                if (companyId != -1)
                                    idList.add(companyId);
                            }
                        } while (catalog_adapter.cursor.moveToNext());
                        // pos is the index of the clicked id in that array, the last one if the id
                        // repeats, and stays -1 if it is absent. Example: company ids 7, -1, 12
                        // with 12 clicked give list [7, 12] and pos 1.
                        int[] list = new int[idList.size()];
                        int pos = -1;
                        for (int i = 0; i < idList.size(); i++) {
                            list[i] = idList.get(i);
                            if( list[i] == (int)itemId){
                                pos = i;
                            }
                        }
                        StackableFragment frag = new WebviewFragment();
                        Bundle args = new Bundle();
                        args.putInt(WebviewFragment.ARG_POS, pos);
                        args.putIntArray(WebviewFragment.ARG_POSITIONS, list);
                        // The prefix points the web view at the HTML files of the current map
                        // directory, and the type marks the ids as companies.
                        args.putString(WebviewFragment.ARG_PREFIX, "file:///" + MainActivity.currentMapDir() + "/data/html/");
                        args.putString(WebviewFragment.ARG_TYPE, FavoriteType.COMPANY.toString());
                        frag.setArguments(args);
                        stacker.addFragmentToStack(frag, DrawerLayoutFragment.COMPANY_DESCRIPTION_SCREEN, getResources().getText(R.string.companyactivity_header_text).toString());

                    }
                }
            }
        }
    }

    /**
     * Every level change goes through here: the filter's parent id is replaced and the query
     * rerun, and the adapter, as listener, receives the new rows. Any exception from refresh is
     * caught and dropped without logging.
     */
    private void setCatalogId(int id) {
        Log.d("MY", "SET FILTER: " + id);
        catalog_filter.setFilter(id);
        try {
            catalog_filter.refresh();
        } catch (Exception e) {
        }
    }

    private void initFilter() {
        // Inflated without a parent and starting hidden; updateCategoryName shows it once a name
        // is on the stack.
        listViewHeader = getActivity().getLayoutInflater().inflate(R.layout.catalog_list_header, null);
        headerText = ((TextView) listViewHeader.findViewById(R.id.catalog_header_categoty_name));
        headerText.setVisibility(View.GONE);
        // When the view is recreated, the saved name stack is shown again and a deeper level than
        // the root reloads its own id. On first entry the root is the category with category_type
        // 6. At least one such row must exist: with none, moveToFirst returns false and reading
        // column 0 fails.
        int cat_id = -1;
        if (!mIdStack.isEmpty()) {
            if (mIdStack.size() > 1)
                cat_id = mIdStack.peek();
            updateCategoryName();
        } else {
            SQLiteCursor c = Profile.myDbHelper.select("SELECT cat_id FROM categories WHERE category_type = 6");
            c.moveToFirst();
            int companies_cat_id = c.getInt(0);
            c.close();
            mIdStack.push(companies_cat_id);
        }
        // The initial filter sets "parent" to a single null value; the actual parent id is
        // supplied by setCatalogId below.
        List<Pair<String, List<Object>>> cat_filters = new ArrayList<Pair<String, List<Object>>>();
        List<Object> cat_filt_val = new ArrayList<Object>();
        cat_filt_val.add(null);
        cat_filters.add(new Pair<String, List<Object>>("parent", cat_filt_val));
        try {
            // When construction throws on the first view creation, catalog_filter stays null and
            // the list gets no header, adapter or click handler.
            catalog_filter = new CatalogFilter(cat_filters, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (catalog_filter != null) {
            catalog_filter.setQueryGenerator(new CatalogQueryGenerator(getActivity()));
            // Queries run against Profile.myDbHelper with SQL produced by CatalogQueryGenerator.
            catalog_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);

            catalog_adapter = new ListUniAdapter();
            // The first ListUniParams describes item rows: name, company icon and its wrapper,
            // checkbox visibility and state, bold name and note. These are bound by position
            // across the column, view, type, setter and transform arrays, so those arrays must
            // keep the same length and order. The second describes separator rows with a name and
            // a count.
            catalog_adapter.init("_sep", 2, "", "", getActivity(), R.layout.catalog_list_category_item,
                    new ListUniParams[]{
                            new ListUniParams(R.id.catalog_list_category_item1,
                                    new String[]{"name", "icon", "icon", "is_comp", "added", "bolded", "note"},
                                    new int[]{R.id.category_name, R.id.company_icon, R.id.company_icon_wrapper, R.id.list_item_category_checkbox, R.id.list_item_category_checkbox, R.id.category_name, R.id.list_item_catalog_note},
                                    new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE,
                                            DataSetType.STRING_TO_IMAGEVIEW_OR_GONE,
                                            DataSetType.BOOL_TO_VISIBILITY,
                                            DataSetType.BOOL_TO_VISIBILITY,
                                            DataSetType.BOOL_TO_CHECKBOX_STATE,
                                            DataSetType.BOOL_TO_BOLDED,
                                            DataSetType.BOOL_TO_VISIBILITY},
                                    new ISetterCallback[]{
                                            null,
                                            null,
                                            null,
                                            null,
                                            new ISetterCallback() {
                                                @Override
                                                public void callback(DataSetType dataSetType, Object[] data) {
                                                    //When favorite clicked
                                                    // DATA:
                                                    //   long id поставщика,
                                                    //   bool новое состояние переключателя
                                                    if ((Boolean) data[1]) {
                                                        Profile.addToFavorites((Long) data[0], FavoriteType.COMPANY);
                                                    } else {
                                                        Profile.removeFromFavorites((Long) data[0], FavoriteType.COMPANY);
                                                    }
                                                }
                                            },
                                            null,
                                            null
                                    },
                                    new IStringDataMonade[]{
                                            new IStringDataMonade() {
                                                @Override
                                                public String apply(String data) {
                                                    // Applies the same prefix stripping used for the
                                                    // name stack, here to the displayed name, so list
                                                    // rows and the header show matching text.
                                                    return data.replaceAll(
                                                            "(^01 -)|" +
                                                                    "(^02 -)|" +
                                                                    "(^03 -)|" +
                                                                    "(^04 -)|" +
                                                                    "(^05 -)|" +
                                                                    "(^06 -)|" +
                                                                    "(^07 -)|" +
                                                                    "(^08 -)|" +
                                                                    "(^09 -)|" +
                                                                    "(^10 -)|" +
                                                                    "(^11 -)|" +
                                                                    "(^12 -)|" +
                                                                    "(^13 -)|" +
                                                                    "(^14 -)|" +
                                                                    "(^14 -)|" +
                                                                    "(^15 -)|" +
                                                                    "(^16 -)|" +
                                                                    "(^17 -)|" +
                                                                    "(^18 -)|" +
                                                                    "(^1 -)|" +
                                                                    "(^2 -)|" +
                                                                    "(^3 -)|" +
                                                                    "(^4 -)|" +
                                                                    "(^5 -)|" +
                                                                    "(^6 -)|" +
                                                                    "(^7 -)|" +
                                                                    "(^8 -)|" +
                                                                    "(^9 -)"
                                                            , "");
                                                }
                                            },
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null
                                    }
                            ),
                            new ListUniParams(R.id.catalog_list_category_item2,
                                    new String[]{"name", "sepCounter"},
                                    new int[]{R.id.separator_category_name, R.id.separator_category_count},
                                    new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT}
                            )
                    },
                    0, true,
                    new UniImageDisplayer(
                            MainActivity.currentMapDir() + "/data/icons/",
                            MainActivityTemplate.imageLoader,
                            new DisplayImageOptions.Builder()
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .build(),
                            R.drawable.no_logo_placeholder
                    ));
            catalog_filter.setFilterListener(catalog_adapter);

            // Added before setAdapter; the offset in ItemClickListener relies on this being the
            // single header.
            listView.addHeaderView(listViewHeader);
            // Loads the level's rows before the adapter is attached to the list.
            setCatalogId(cat_id);
            listView.setAdapter(catalog_adapter);
            listView.setOnItemClickListener(new ItemClickListener());
        }
    }

    private void updateCategoryName() {
        // Shows the top name in the header, or hides the header at the root, where the name stack
        // is empty. Called after each push or pop and when a recreated view restores the stacks.
        if (mNameStack.size() != 0) {
            Log.d("MY", "UPDATE CATEGORY NAME: " + headerText);
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(mNameStack.get(mNameStack.size() - 1));
        } else {
            headerText.setVisibility(View.GONE);
        }
    }
}
