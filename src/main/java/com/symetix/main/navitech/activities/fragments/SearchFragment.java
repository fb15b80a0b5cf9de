/*
 * Shows a search screen where an EditText drives a SearchFilter, and results reach a
 * ListUniAdapter that is registered as the filter's listener. Every text change sets the trimmed
 * text as the filter and applies it. The adapter's refresh listener then picks which of three
 * views is visible: the result list, group1 when the query is blank, or group2 when the cursor has
 * two rows or fewer. An optional ARG_SEARCH string preloads the query and applies it right away in
 * onCreateView. Tapping a company or event row collects every id of that same type from the cursor
 * and opens a WebviewFragment positioned on the tapped one.
 */
package com.symetix.main.navitech.activities.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.SearchFilter;
import com.symetix.main.navitech.activities.filters.SearchQueryGenerator;
import com.symetix.neoapplib.controls.cursor.IListCursor;
import com.symetix.neoapplib.controls.list.IUniAdapterRefreshListener;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment represents Search screen where user can enter string and see the list
 * of results that are relevant to the string
 */
public class SearchFragment extends StackableFragment{
    /**
     * Argument key for a starting query string; when it is present, onCreate stores it in
     * searchString and onCreateView shows its results without waiting for typing.
     */
    public static final String ARG_SEARCH = "search";

    private ListView listView;
    private ListUniAdapter search_adapter;
    private SearchFilter search_filter;
    private EditText searchText;
    private View group1;
    private View group2;
    /**
     * Stays null when no ARG_SEARCH argument was given; initFilter then uses an empty string in
     * its place.
     */
    private String searchString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_SEARCH))
            searchString = args.getString(ARG_SEARCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stacker.meCurrent(this);
        View view = inflater.inflate(R.layout.activity_search, container, false);

        //Show background if any
        String bg = MainActivity.getBackgroundF();
        // getBackgroundF gives a file path. decodeFile returns null when the file cannot be
        // decoded, so the image is set only on success and the ImageView is otherwise left
        // unchanged.
        if (bg != null) {
            ImageView bgIV = (ImageView) view.findViewById(R.id.search_bg);
            Bitmap bitmap = BitmapFactory.decodeFile(bg, new BitmapFactory.Options());
            if(bitmap != null)
                bgIV.setImageBitmap(bitmap);
        }

        listView = (ListView) view.findViewById(R.id.list);
        group1 = view.findViewById(R.id.text_layout1);
        group2 = view.findViewById(R.id.text_layout2);

        searchText = (EditText) view.findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            // Runs on every edit, including the programmatic setText in initFilter, but does
            // nothing while search_filter is still null.
            @Override
            public void afterTextChanged(Editable editable) {
                if(search_filter != null) {
                    // A local that shadows the field, so typing never changes searchString;
                    // trimming means "  abc " filters as "abc".
                    String searchString = searchText.getText().toString().trim();
                    search_filter.setFilter(searchString);
                    try {
                        search_filter.applyFilters();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Must run before the branch below, which uses search_filter. When search_filter has not
        // been created yet, the setText call inside fires afterTextChanged with nothing to apply,
        // so the starting query is applied explicitly below.
        initFilter();

        // if a search string was passed in, show its results right away
        if (searchString != null) {
            // show results
            listView.setVisibility(View.VISIBLE);
            group1.setVisibility(View.GONE);
            group2.setVisibility(View.GONE);
            search_filter.setFilter(searchString);
            try {
                search_filter.applyFilters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a starting query the screen opens on group1 with the list hidden.
            listView.setVisibility(View.GONE);
            group1.setVisibility(View.VISIBLE);
            group2.setVisibility(View.GONE);
        }

        final ImageView adView = (ImageView)view.findViewById(R.id.advertise_img);
        AdsSpinner.setAdView(adView, getActivity());
        AdsSpinner.updateAdView();

        adView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                AdsSpinner.activateAd();
            }

        });

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // hide the keyboard when leaving the search screen
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        return false;
    }

    private void initFilter() {

        // Null becomes "", so the EditText, the filter's value list and the SearchFilter
        // constructor all receive a string.
        String _search = searchString;
        if (_search == null) _search = "";
        searchText.setText(_search);

        List<Pair<String, List<Object>>> search_filters = new ArrayList<>();

        List<Object> search_filt_val = new ArrayList<>();
        // The filter definition is a list of (name, values) pairs; here there is one "search"
        // entry whose single value is a Pair of the query and null.
        search_filt_val.add(new Pair(_search, null));
        search_filters.add(new Pair("search", search_filt_val));


        try {
            // If construction throws, search_filter stays null and all of the adapter setup below
            // is skipped.
            search_filter = new SearchFilter(search_filters, _search);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(search_filter != null) {
            search_filter.setQueryGenerator(new SearchQueryGenerator(getActivity()));
            search_filter.defineQuerying(DBRequestType.DB,Profile.myDbHelper);
            search_adapter = new ListUniAdapter();
            // Two row layouts are declared. The first binds the "title" and "search" columns to
            // the title and description views and renders the description as HTML. The second
            // binds "title" and "sepCounter" to the separator name and count views.
            search_adapter.init("_sep", -1, "", "", getActivity(), R.layout.search_list_item, new ListUniParams[]{
                    new ListUniParams(R.id.search_list_item1,
                            new String[] {"title", "search"},
                            new int[] {R.id.title, R.id.description},
                            new DataSetType[] {DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_TEXTVIEW_HTML},
                            new ISetterCallback[] {null, null}
                    ),
                    new ListUniParams(R.id.search_list_item2,
                            new String[] {"title", "sepCounter"},
                            new int[] {R.id.separator_name, R.id.separator_count},
                            new DataSetType[] {DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT}
                    ),
            }, 0, true, null );
            search_adapter.refreshListener = new IUniAdapterRefreshListener() {
                @Override
                public void refreshed(IListCursor cursor) {
                    // Checks the live EditText rather than searchString, so clearing the box
                    // returns to group1 whatever the cursor holds. With a non-blank query, a
                    // cursor of 2 rows shows group2 and a cursor of 3 rows shows the list.
                    if (searchText.getText().toString().trim().isEmpty()) {
                        listView.setVisibility(View.GONE);
                        group1.setVisibility(View.VISIBLE);
                        group2.setVisibility(View.GONE);
                    } else if (cursor.getCount() <= 2) {
                        listView.setVisibility(View.GONE);
                        group1.setVisibility(View.GONE);
                        group2.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        group1.setVisibility(View.GONE);
                        group2.setVisibility(View.GONE);
                    }
                }
            };
            // Registering the adapter as the filter's listener links filter results to the list;
            // it is done before the adapter is attached to the ListView and before the query is
            // set.
            search_filter.setFilterListener(search_adapter);
            listView.setAdapter(search_adapter);
            listView.setOnItemClickListener(new ItemClickListener());
            search_filter.setFilter(_search);
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Column 3 holds the row's type (0 for company, 1 for event, as the branch comments
            // mark) and column 4 holds its id; rows of any other type do nothing on tap.
            search_adapter.cursor.moveToPosition(i);

            int clickedId = search_adapter.cursor.getInt(4);
            int type = search_adapter.cursor.getInt(3);
            search_adapter.cursor.getString(5);

            if(type == 0 || type == 1) {

                if (type == 0) {//COMPANY

                    // Rescans the whole cursor from its first row, keeping the ids of type-0 rows
                    // and dropping -1. The array and the tapped id's index in it go to
                    // WebviewFragment as ARG_POSITIONS and ARG_POS. For example, rows of types [0,
                    // 1, 0] with ids [4, 8, 6] and a tap on the third row give list [4, 6] and pos
                    // 1.
                    search_adapter.cursor.moveToFirst();
                    ArrayList<Integer> companies = new ArrayList<>();
                    do {
                        if(search_adapter.cursor.getInt(3) == 0) {
                            int t = search_adapter.cursor.getInt(4);
                            if(t != -1) {
                                companies.add(t);
                            }
                        }
                    } while(search_adapter.cursor.moveToNext());

                    int[] list = new int[companies.size()];

                    // pos stays -1 if the clicked id is not collected. If an id repeats, the last
                    // match wins: ids [7, 3, 7] with clickedId = 7 give pos = 2.
                    int pos = -1;
                    for (int j = 0; j < companies.size(); ++j) {
                        list[j] = companies.get(j);
                        if (list[j] == clickedId)
                            pos = j;
                    }

                    StackableFragment wv = new WebviewFragment();
                    Bundle args = new Bundle();
                    args.putInt(WebviewFragment.ARG_POS, pos);
                    args.putIntArray(WebviewFragment.ARG_POSITIONS, list);
                    // Company pages use this prefix; the event branch below appends "ev" to it.
                    args.putString(WebviewFragment.ARG_PREFIX, "file:///" + MainActivity.currentMapDir() + "/data/html/");
                    wv.setArguments(args);

                    stacker.addFragmentToStack(wv, DrawerLayoutFragment.COMPANY_DESCRIPTION_SCREEN, getResources().getText(R.string.companyactivity_header_text).toString());

                    // Hides the soft keyboard once the company screen has been pushed onto the
                    // stack.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    args.putString(WebviewFragment.ARG_TYPE, FavoriteType.COMPANY.toString());

                } else if (type == 1) {//EVENT
                    // Same collection as the company branch, but over type-1 rows; the pages use
                    // the ".../data/html/ev" prefix and the EVENT_INFO_SCREEN title.
                    search_adapter.cursor.moveToFirst();
                    ArrayList<Integer> events = new ArrayList<>();
                    do {
                        if(search_adapter.cursor.getInt(3) == 1) {
                            // Event ids come from column 4, as company ids. An id of -1 is skipped.
                            int t = search_adapter.cursor.getInt(4);
                            if(t != -1) {
                                events.add(t);
                            }
                        }
                    } while(search_adapter.cursor.moveToNext());

                    int[] list = new int[events.size()];

                    int pos = -1;
                    for (int j = 0; j < events.size(); ++j) {
                        list[j] = events.get(j);
                        if (list[j] == clickedId)
                            pos = j;
                    }

                    StackableFragment wv = new WebviewFragment();
                    Bundle args = new Bundle();
                    args.putInt(WebviewFragment.ARG_POS, pos);
                    args.putIntArray(WebviewFragment.ARG_POSITIONS, list);
                    args.putString(WebviewFragment.ARG_PREFIX, "file:///" + MainActivity.currentMapDir() + "/data/html/ev");
                    wv.setArguments(args);

                    stacker.addFragmentToStack(wv, DrawerLayoutFragment.EVENT_INFO_SCREEN, getResources().getText(R.string.eventactivity_header_text).toString());

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    args.putString(WebviewFragment.ARG_TYPE, FavoriteType.EVENT.toString());

                }
            }

		}
		
	}
}
