/*
 * Shows a list of expos fetched from a server through an ExposFilter and opens the chosen one in
 * MainActivity. onCreateView builds the filter and gives it a REST query generator and a cursor
 * generator that turns the JSON answer into in-memory rows. It then makes a ListUniAdapter the
 * filter's listener, seeds a cached answer and applies the filters. A swipe calls refresh on the
 * same filter. A row tap reads that row's uniqueId, tracks a mixpanel event and starts
 * MainActivity with the id. onPause cancels the adapter.
 */
package com.symetix.main.navitech.activities.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.ExposFilter;
import com.symetix.main.navitech.activities.filters.ExposQueryGenerator;
import com.symetix.neoapplib.controls.cursor.IJSONListCursorGenerator;
import com.symetix.neoapplib.controls.cursor.IJSONToInMemRaw;
import com.symetix.neoapplib.controls.cursor.InMemListCursor;
import com.symetix.neoapplib.controls.cursor.InMemRaw;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.controls.viewdata.UniImageDisplayer;
import com.symetix.neoapplib.data.DataSettings;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class PageFragmentExpos extends Fragment {
    /**
     * Set only when the filter was built; onPause and the click listener both read it.
     */
    ListUniAdapter expos_adapter;
    ExposFilter expos_filter;
    public PageFragmentExpos() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expos_list_fragment, container, false);
       // Declared final because the refresh listener captures it.
       final SwipeRefreshLayout refresher=(SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        ListView listView = (ListView) refresher.findViewById(R.id.expos_list);
        expos_filter = null;
        try {
            // If construction throws, expos_filter stays null: a swipe then does nothing, and the
            // list gets no adapter or click listener.
            expos_filter = new ExposFilter("OVLCLPGLBR");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A pull asks the server for the list again; the adapter shows it when it arrives.
        refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("MY","SET REFRESHING");
                try {
                    if (expos_filter != null)
                        expos_filter.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops the spinner as soon as refresh() returns, whether or not it threw.
                refresher.setRefreshing(false);
            }
        });
        Log.d("MY","IS REFRESHING: "+refresher.isRefreshing()+" "+refresher.isEnabled());

        if (expos_filter != null) {
            expos_filter.setQueryGenerator(new ExposQueryGenerator(getActivity()));
            // REST querying is given no database helper, hence the null.
            expos_filter.defineQuerying(DBRequestType.REST,null);

            expos_filter.setJSONCursorGenerator(new IJSONListCursorGenerator() {
                @Override
                public InMemListCursor getCursor(JSONObject answer,InMemRaw lastraw) throws JSONException {
                    // Each entry of "expos" becomes a row of name, dates, icon and uniqueId
                    Log.d("CURSOR","GENERATING CURSOR: "+answer.getJSONArray("expos"));
                    return new InMemListCursor(answer.getJSONArray("expos"), new IJSONToInMemRaw() {
                        @Override
                        public InMemRaw getInMemRaw(JSONObject rowjson) throws JSONException {
                           // getString throws JSONException when uniqueId is missing, so any row
                           // that is produced has one.
                           String uid=rowjson.getString("uniqueId");
                           JSONObject n_obj;
                           // The name resolves through name, then the selected language, then str;
                           // a missing or null step at any level leaves the empty string.
                           String name="";
                           if (!rowjson.isNull("name")) {
                               n_obj = rowjson.getJSONObject("name");

                            if (!n_obj.isNull(DataSettings.getSelectedLanguage())) {
                                n_obj = n_obj.getJSONObject(DataSettings.getSelectedLanguage());

                           if (!n_obj.isNull("str")) {
                               String str=n_obj.getString("str");
                               if (str!=null) name=str;
                           }
                            }}
                            // The icon is the first thumbnail's src under ver_locs, v1_1_0, icon
                            // and f; a missing or null step at any level leaves icon null.
                            String icon=null;
                            if (!rowjson.isNull("ver_locs")) {
                                JSONObject vl_obj=rowjson.getJSONObject("ver_locs");
                                if (!vl_obj.isNull("v1_1_0")) {
                                    vl_obj = vl_obj.getJSONObject("v1_1_0");
                                    if (!vl_obj.isNull("icon")) {
                                        vl_obj = vl_obj.getJSONObject("icon");
                                        if (!vl_obj.isNull("f")) {
                                            vl_obj = vl_obj.getJSONObject("f");
                                            if (!vl_obj.isNull("thumb")) {
                                                vl_obj = vl_obj.getJSONArray("thumb").getJSONObject(0);
                                                if (!vl_obj.isNull("src")) {
                                                    icon = vl_obj.getString("src");
                                                    // The first character is dropped and the host is
                                                    // prepended: with host H, a src of /pubfiles/a.png
                                                    // becomes H followed by pubfiles/a.png.
                                                    icon = icon.substring(1);
                                                    icon = DataSettings.getHost() + icon;
                                                }

                                            }
                                        }
                                    }
                                }}
                            // The value order must match getColumns. The dates column is always
                            // the empty string, and the click handler reads uniqueId at index 3.
                            return new InMemRaw(new Object[]{name,"",icon,uid});
                        }

                        @Override
                        public String[] getColumns() {
                            return new String[]{"name","dates","icon","uniqueId"};

                        }
                    });
                }

                @Override
                public int getTotal(JSONObject answer) throws JSONException {
                    // getInt throws JSONException if the answer has no total.
                    return answer.getInt("total");
                }
            });
            expos_adapter = new ListUniAdapter();
            // Only name and icon are bound to views. The image displayer gets a null base path
            // because icon already holds the host-prefixed address, and images are cached in
            // memory and on disc.
            expos_adapter.init(null, -1, "","", getActivity(), R.layout.expos_list_category_item,
                    new ListUniParams[]{new ListUniParams(R.id.expos_list_category_item1, new String[]{"name","icon"}, new int[]{R.id.expo_name,R.id.expo_icon}, new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE,
                    DataSetType.STRING_TO_IMAGEVIEW_OR_GONE},
                            new ISetterCallback[]{null,null,null,null,null,null},
                            new IStringDataMonade[]{null,null,null,null,null,null})},
                    0,true, new UniImageDisplayer(null, MainActivityTemplate.imageLoader,
                    new DisplayImageOptions
                        .Builder()
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory()
                    .cacheOnDisc()
                        .build(),-1));
            // The adapter becomes the filter's listener before any data is applied.
            expos_filter.setFilterListener(expos_adapter);
            listView.setAdapter(expos_adapter);
            try {
                // Gives the filter the app's cache directory and a literal answer in the same
                // expos and total shape that getCursor parses, then applies the filters to fill
                // the list.
                expos_filter.setCache(getActivity().getCacheDir(),"{\"expos\":[{\"uniqueId\":\"JBM2K244PJ\",\"name\":{\"ru\":{\"str\":\"Атомэкспо 2015\"}},\"ver_locs\":{\"v1_1_0\":{\"icon\":{\"f\":{\"jvfile_field\":true,\"fname\":\"Atomexpo-2016_logo_(1024x1024).png\",\"src\":\"/pubfiles/56c452fae4b0c7edcfec1758.png\",\"thumb\":[{\"synonim\":\"Atomexpo-2016_logo_(1024x1024)_thumb.png\",\"src\":\"/pubfiles/56c4535be4b0c7edcfec175b.png\",\"dim\":{\"w\":256,\"h\":256,\"mark\":\"1\"}}],\"is_image\":true}}}}},{\"uniqueId\":\"LIZXMB3HC3\",\"name\":{\"ru\":{\"str\":\"Атомекс 2015\"}},\"ver_locs\":{\"v1_1_0\":{\"icon\":{\"f\":{\"jvfile_field\":true,\"fname\":\"Atomex_logo_(1024x1024).png\",\"src\":\"/pubfiles/56c4530ee4b0c7edcfec1759.png\",\"thumb\":[{\"synonim\":\"Atomex_logo_(1024x1024)_thumb.png\",\"src\":\"/pubfiles/56c4535be4b0c7edcfec175c.png\",\"dim\":{\"w\":256,\"h\":256,\"mark\":\"1\"}}],\"is_image\":true}}}}}],\"total\":2}");
            expos_filter.applyFilters();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long id) {
                // Skips negative positions, moves the cursor to the tapped row and reads column 3,
                // which is uniqueId.
                if (position>-1){
                    expos_adapter.cursor.moveToPosition(position);
                    String uid=expos_adapter.cursor.getString(3);
                    Log.d("MY",""+uid);
                    if (uid!=null) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("expo_id", uid);
                        // A JSONException while building the event properties is swallowed, so
                        // MainActivity still starts.
                        try {
                        JSONObject props=new JSONObject();
                            props.put("uid",uid);
                            MainActivityTemplate.mixpanel.track("Expo selection", props);
                            } catch (JSONException e) {}
                        startActivity(intent);
                    }
                }
            }});}

        return view;
    }
    @Override
    public void onPause() {
        Log.d("DEBUG","OnPause of expo fragment");
        super.onPause();
        // Cancels the adapter's pending work on every pause; there is none without a filter.
        if (expos_adapter != null)
            expos_adapter.cancel();
    }


}
