/*
 * Shows every speaker in one list through a SpeakersFilter built with an empty filter list, whose
 * results flow into a ListUniAdapter registered as its listener. initFilter builds the filter and
 * the adapter once the ListView exists, then calls refresh() to load the data. Each row's checkbox
 * adds the speaker to favorites or removes it. Tapping a row opens a WebviewFragment that receives
 * the column-0 ids of all cursor rows and the tapped index.
 */
package com.symetix.main.navitech.activities.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.SpeakersFilter;
import com.symetix.main.navitech.activities.filters.SpeakersQueryGenerator;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.UniImageDisplayer;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
Speakers fragment. Simple list of all speakers, without any additional grouping.

*/
public class SpeakersFragment extends StackableFragment {
    private ListView listView;
    private ListUniAdapter speakers_adapter;
    private SpeakersFilter speakers_filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SPEAKER", "ON CREATE VIEW SPEAKERS");
        stacker.meCurrent(this);
        View view = inflater.inflate(R.layout.activity_speakers, container, false);

        listView = (ListView) view.findViewById(R.id.list);

        // Must follow the ListView lookup, because initFilter attaches the adapter to listView.
        initFilter();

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

    private void initFilter() {

        Log.d("SPEAKER", "INIT SPEAKER FILTERS: " + listView);

        // No filter entries are passed, and nothing in this fragment adds one, so the list is not
        // narrowed here.
        List<Pair<String, List<Object>>> sp_filters = new ArrayList<>();
        try {
            // If construction throws, speakers_filter stays null and the adapter and the list's
            // click handling are never set up.
            speakers_filter = new SpeakersFilter(sp_filters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (speakers_filter != null) {
            speakers_filter.setQueryGenerator(new SpeakersQueryGenerator());
            speakers_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);
            speakers_adapter = new ListUniAdapter();
            // The first row layout binds name and regaliums as text, and binds "icon" twice: to
            // the image and to the wrapper's visibility. It binds "added" to the favorite checkbox
            // and "note" to a visibility flag; the second layout binds nothing. The
            // UniImageDisplayer loads icon files from the map's data/icons folder with exact
            // scaling.
            speakers_adapter.init("_sep", 0, "", "", getActivity(), R.layout.speaker_list_category_item, new ListUniParams[]{
                    new ListUniParams(R.id.speaker_list_category_item1,
                            new String[] {"name", "regaliums", "icon", "icon", "added", "note"},
                            new int[] {R.id.speaker_name, R.id.speaker_regaliums, R.id.speaker_icon, R.id.speaker_icon_wrapper, R.id.list_item_speaker_checkbox, R.id.list_item_speaker_note},
                            new DataSetType[] {DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_IMAGEVIEW_OR_GONE, DataSetType.BOOL_TO_VISIBILITY ,DataSetType.BOOL_TO_CHECKBOX_STATE, DataSetType.BOOL_TO_VISIBILITY},
                            new ISetterCallback[] {null, null, null, null, new ISetterCallback() {
                                @Override
                                public void callback(DataSetType type, Object[] params) {
                                    // params[0] is the speaker id as a long and params[1] is the
                                    // new checkbox state: true adds the id to SPEAKER favorites,
                                    // false removes it.
                                    if ((boolean) params[1]) {
                                        Profile.addToFavorites((long) params[0], FavoriteType.SPEAKER);
                                    } else {
                                        Profile.removeFromFavorites((long) params[0], FavoriteType.SPEAKER);
                                    }
                                    Log.d("SPEAKER", "SPEAKER STAR CLICKED");
                                }
                            }, null}
                    ),
                    new ListUniParams(R.id.speaker_list_category_item2,
                            new String[] {},
                            new int[] {},
                            new DataSetType[] {}
                    ),
            }, 0, true, new UniImageDisplayer(
                    MainActivity.currentMapDir() + "/data/icons/",
                    MainActivityTemplate.imageLoader,
                    new DisplayImageOptions.Builder()
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .build(),
                    -1
            ));
            // The adapter becomes the filter's listener before refresh(), so the data loaded by
            // that call reaches the list.
            speakers_filter.setFilterListener(speakers_adapter);
            listView.setAdapter(speakers_adapter);
            listView.setOnItemClickListener(new ItemClickListener());
            try {
                Log.d("SPEAKER", "APPLY SPEAKER FILTERS");
                // Each of the three checked exception types is only printed with printStackTrace.
                speakers_filter.refresh();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Copies column 0 of every cursor row, in order, into an array sized to the cursor, so
            // list index i lines up with tapped position i. For example, ids [5, 9, 12] and a tap
            // on position 1 pass ARG_POS 1 together with that whole array.
            int[] list = new int[speakers_adapter.cursor.getCount()];
            int j = 0;
            if (speakers_adapter.cursor.moveToFirst()) {
                do {
                    list[j++] = speakers_adapter.cursor.getInt(0);
                } while(speakers_adapter.cursor.moveToNext());
            }
            long x = list[i];

            StackableFragment wv = new WebviewFragment();
            Bundle args = new Bundle();
            args.putInt(WebviewFragment.ARG_POS, i);
            args.putIntArray(WebviewFragment.ARG_POSITIONS, list);
            // Speaker pages use the ".../data/html/sp" prefix.
            args.putString(WebviewFragment.ARG_PREFIX, "file:///" + MainActivity.currentMapDir() + "/data/html/sp");
            args.putInt(WebviewFragment.ARG_TYPE, 2);
            args.putString(WebviewFragment.ARG_TYPE, FavoriteType.SPEAKER.toString());
            wv.setArguments(args);

            // Pushes the page with the speaker header text as its title.
            stacker.addFragmentToStack(wv, DrawerLayoutFragment.SPEAKER_INFO_SCREEN, getResources().getText(R.string.speakeractivity_header_text).toString());

        }
    }
}
