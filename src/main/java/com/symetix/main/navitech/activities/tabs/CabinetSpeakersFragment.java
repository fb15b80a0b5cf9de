/*
 * Shows the cabinet's speaker list from the local database, with an ad banner above it.
 * onCreateView must assign listView before calling initFilter, because initFilter attaches a
 * ListUniAdapter to it. A SpeakersFilter with a CabinetSpeakersQueryGenerator queries
 * Profile.myDbHelper and passes its rows to that adapter. Unchecking a row's checkbox removes the
 * speaker from favorites. Tapping a row pushes a WebviewFragment onto the parent's stack, so the
 * parent fragment must be a FavoritesFragment or the cast in the click handler throws
 * ClassCastException.
 */
package com.symetix.main.navitech.activities.tabs;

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
import com.symetix.main.navitech.activities.filters.CabinetSpeakersQueryGenerator;
import com.symetix.main.navitech.activities.filters.SpeakersFilter;
import com.symetix.main.navitech.activities.fragments.DrawerLayoutFragment;
import com.symetix.main.navitech.activities.fragments.FavoritesFragment;
import com.symetix.main.navitech.activities.fragments.StackableFragment;
import com.symetix.main.navitech.activities.fragments.WebviewFragment;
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

public class CabinetSpeakersFragment extends StackableFragment {
    private ListView listView;
    /**
     * Created in initFilter only when the filter was built; the click listener reads its cursor.
     */
    private ListUniAdapter speakers_adapter;
    private SpeakersFilter speakers_filter;


    public CabinetSpeakersFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_speakers, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // Must follow the findViewById above, because initFilter logs listView and sets the
        // adapter on it.
        initFilter();
        ImageView advertise =(ImageView) view.findViewById(R.id.advertise_img);
        // Registers the banner view with AdsSpinner and shows the current ad; a tap on the banner
        // calls activateAd.
        AdsSpinner.setAdView(advertise,getActivity());
        AdsSpinner.updateAdView();
        advertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AdsSpinner.activateAd();
            }
        });
        return view;
    }

    private void initFilter() {
        Log.d("SPEAKER","INIT SPEAKER FILTERS: "+listView);
        // The filter is built with an empty list of filter pairs; no pairs are added here.
        List<Pair<String,List<Object>>> sp_filters=new ArrayList<>();
        try {
            speakers_filter=new SpeakersFilter(sp_filters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the constructor threw, the stack trace is printed and the list is left with no
        // adapter and no click listener.
        if (speakers_filter!=null) {
            speakers_filter.setQueryGenerator(new CabinetSpeakersQueryGenerator());
            speakers_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);
            speakers_adapter=new ListUniAdapter();
            // The four arrays of the first ListUniParams are parallel, one entry per bound view.
            // The icon column is bound twice, once as the image and once as the wrapper's
            // visibility. The callback at index four belongs to the added checkbox. The second
            // item layout binds no columns. Icons are loaded from the map directory's data/icons
            // folder.
            speakers_adapter.init("_sep",0,"","",getActivity(),R.layout.speaker_list_category_item,
                    new ListUniParams[]{new ListUniParams(R.id.speaker_list_category_item1,new String[]{"name","regaliums","icon","icon","added","note"},new int[]{R.id.speaker_name,R.id.speaker_regaliums,
                            R.id.speaker_icon,R.id.speaker_icon_wrapper,R.id.list_item_speaker_checkbox,R.id.list_item_speaker_note},new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE,
                            DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_IMAGEVIEW_OR_GONE, DataSetType.BOOL_TO_VISIBILITY, DataSetType.BOOL_TO_CHECKBOX_STATE,DataSetType.BOOL_TO_VISIBILITY},
                            new ISetterCallback[]{null,null,null,null,new ISetterCallback() {
                                // Unchecking the box removes the speaker from favorites
                                @Override
                                public void callback(DataSetType dst,Object[] dataarr) {
                                    // dataarr[0] is read as the speaker id and dataarr[1] as the
                                    // checkbox state; only a false state removes the favorite, and
                                    // checking the box does nothing here.
                                    if (!(Boolean)dataarr[1]){
                                        Profile.removeFromFavorites((Long)dataarr[0], FavoriteType.SPEAKER);
                                    }
                                }
                            },null}),new ListUniParams(R.id.speaker_list_category_item2,new String[0],new int[0],new DataSetType[0])},
                    0,true,new UniImageDisplayer(MainActivity.currentMapDir()+"/data/icons/", MainActivityTemplate.imageLoader,new DisplayImageOptions
                    .Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build(),-1));

            // Set before refresh(), so the adapter is already the filter's listener when rows are
            // produced.
            speakers_filter.setFilterListener(speakers_adapter);
            listView.setAdapter(speakers_adapter);
            listView.setOnItemClickListener(new ItemClickListener());
            try {
                Log.d("SPEAKER","APPLY SPEAKER FILTERS");
                // Any IO, JSON or URI failure is printed and the list is left as it was.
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

    private class ItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                                long id) {
            // Copies column 0 of every cursor row, as an int, into an array sized to the row
            // count. With rows of ids 7, 9 and 12 it holds {7, 9, 12}, and tapping position 1
            // sends ARG_POS 1 along with that whole array. The walk leaves the cursor on its last
            // row.
            int[] list=new int[speakers_adapter.cursor.getCount()];
            int i=0;
            if (speakers_adapter.cursor.moveToFirst()) {
                do {
                    list[i]=speakers_adapter.cursor.getInt(0);
                    i++;
                } while (speakers_adapter.cursor.moveToNext());
            }
            long selected_id= list[position];
            StackableFragment newFragment = new WebviewFragment();
            Bundle args = new Bundle();
            args.putInt(WebviewFragment.ARG_POS, position);
            args.putIntArray(WebviewFragment.ARG_POSITIONS, list);
            // Speaker pages are local HTML files under the map directory's data/html folder, named
            // with the sp prefix.
            args.putString(WebviewFragment.ARG_PREFIX,"file:///"+ MainActivity.currentMapDir()+"/data/html/sp");
            args.putString(WebviewFragment.ARG_TYPE, FavoriteType.SPEAKER.toString());
            newFragment.setArguments(args);
            ((FavoritesFragment)getParentFragment()).addFragmentToStack(newFragment,DrawerLayoutFragment.SPEAKER_INFO_SCREEN,getResources().getText(R.string.speakeractivity_header_text).toString());

        }
    }
}
