/*
 * Lists the contacts scanned in the active scan zone: a total count, plus separate sections for
 * synched and unsynched records. Each row opens a UserFragment for its barcode. refresh reads the
 * count and both lists from Profile.barcodeDbHelper and rebuilds the sections on the UI thread;
 * onCreateView calls it once. A sync is restarted on every resume, on a pull of the swipe
 * container and on a tap of the refresh icon, and the swipe spinner is stopped in refresh and
 * finishedSynch. While resumed, the fragment is a sync listener and the action bar is flat;
 * onPause restores the saved elevation and unregisters.
 */
package com.symetix.main.navitech.activities.fragments;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.adapters.BarcodeListAdapter;
import com.symetix.main.navitech.activities.filters.UsersFilter;
import com.symetix.main.navitech.activities.filters.UsersQueryGenerator;
import com.symetix.neoapplib.barcode.Barcode;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.controls.viewdata.UniImageDisplayer;
import com.symetix.neoapplib.db.BarcodeDatabaseHelper;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.profile.SynchListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersFragment extends StackableFragment implements SynchListener {
    private UsersFilter users_filter;
    private ListUniAdapter users_adapter;
    private ListView listView;
    private View myview;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Action bar elevation saved in onResume before it is set to 0, and put back in onPause; it
     * stays 0 when the activity has no support action bar.
     */
    private float abElevation = 0;

    public UsersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        stacker.meCurrent(this);
        myview = inflater.inflate(R.layout.users_fragment, container, false);

        // The swipe container is optional; without it neither the pull gesture nor the spinner is
        // set up, and the refresh icon is the only manual trigger.
        refreshLayout = (SwipeRefreshLayout) myview.findViewById(R.id.swipe_container);
        if (refreshLayout != null) {
            // Colours the spinner cycles through while a refresh is shown.
            refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pulling starts a new sync; the spinner keeps turning until refresh or
                    // finishedSynch calls setRefreshing(false).
                    Profile.restartSynch(null);
                }
            });
        }


        listView = null;
        if (listView != null) {
            try {
                users_filter = new UsersFilter(Profile.getActiveScanZone());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(users_filter==null) {
                return null;
            }



            users_filter.setQueryGenerator(new UsersQueryGenerator(getActivity()));
            users_filter.defineQuerying(DBRequestType.DB, BarcodeDatabaseHelper.dbHelper);

            users_adapter = new ListUniAdapter();



            users_adapter.init("_sep", 2, "", "",
                    this.getActivity(),
                    R.layout.catalog_list_category_item,
                    new ListUniParams[]{
                            new ListUniParams(
                                    R.id.catalog_list_category_item1,
                                    new String[]{"name", "icon", "icon", "is_comp","added", "bolded"},
                                    new int[]{R.id.category_name, R.id.company_icon, R.id.company_icon_wrapper, R.id.list_item_category_checkbox, R.id.list_item_category_checkbox, R.id.category_name},
                                    new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_IMAGEVIEW_OR_GONE, DataSetType.BOOL_TO_VISIBILITY, DataSetType.BOOL_TO_VISIBILITY, DataSetType.BOOL_TO_CHECKBOX_STATE, DataSetType.BOOL_TO_BOLDED},
                                    new ISetterCallback[]{null, null ,null, null, new ISetterCallback(){
                                        @Override
                                        public void callback(DataSetType type, Object[] payloadData) {

                                            if((Boolean)payloadData[1]){
                                                SQLiteCursor cur = Profile.myDbHelper.select("SELECT comp_id FROM comp_fav WHERE comp_id="+payloadData[0]);
                                                if(cur!=null && cur.getCount()==0){
                                                    Profile.myDbHelper.exec("INSERT INTO comp_fav (comp_id) VALUES ("+payloadData[0]+")");
                                                }
                                                if(cur!=null){
                                                    cur.close();
                                                }
                                                try {
                                                    JSONObject props = new JSONObject();
                                                    props.put("type", "company");
                                                    props.put("action", "add");
                                                    props.put("id", "" + payloadData[0]);
                                                    MainActivityTemplate.mixpanel.track("Favorite change", props);
                                                } catch (JSONException e) {
                                                }
                                            } else {
                                                Profile.myDbHelper.exec("DELETE FROM comp_fav WHERE comp_id="+payloadData[0]);
                                                try {
                                                    JSONObject props = new JSONObject();
                                                    props.put("type", "company");
                                                    props.put("action", "delete");
                                                    props.put("id", "" + payloadData[0]);
                                                    MainActivityTemplate.mixpanel.track("Favorite change", props);
                                                } catch (JSONException e) {
                                                }

                                            }
                                        }
                                    },null},
                                    new IStringDataMonade[]{
                                            new IStringDataMonade() {
                                                @Override
                                                public String apply(String val) {
                                                    return val.replaceAll("(^01 -)|(^02 -)|(^03 -)|(^04 -)|(^05 -)|(^06 -)|(^07 -)|(^08 -)|(^09 -)|(^10 -)|(^11 -)|(^12 -)|(^13 -)|(^14 -)|(^14 -)|(^15 -)|(^16 -)|(^17 -)|(^18 -)|(^1 -)|(^2 -)|(^3 -)|(^4 -)|(^5 -)|(^6 -)|(^7 -)|(^8 -)|(^9 -)", "");
                                                }
                                            }, null, null, null, null,null
                                    }

                            ),
                            new ListUniParams(
                                    R.id.catalog_list_category_item2,
                                    new String[]{"name", "sepCounter"},
                                    new int[]{R.id.separator_category_name,R.id.separator_category_count},
                                    new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT})
                    },
                    0,
                    true,
                    new UniImageDisplayer(MainActivity.currentMapDir() + "/data/icons/",MainActivityTemplate.imageLoader,new DisplayImageOptions.Builder()
                            .imageScaleType(ImageScaleType.EXACTLY )
                            .build(),R.drawable.no_logo_placeholder)
            );
            users_filter.setFilterListener(users_adapter);


            listView.setAdapter(users_adapter);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("UsersFragment","Item clicked");
                }
            });
        }



        // onCreateView runs on the UI thread, so runOnUiThread inside refresh runs the update at
        // once. myview must therefore be assigned before this call, and the sections are filled
        // before the view is returned.
        refresh();


        // image_scanner and image_refresh are looked up without null checks, so the layout must
        // contain both.
        View scanner = myview.findViewById(R.id.image_scanner);
        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StackableFragment scanner = new ScanFragment();
                // Pushes a ScanFragment onto the stack under the scanning title.
                stacker.addFragmentToStack(scanner, DrawerLayoutFragment.SCAN_SCREEN, getResources().getText(R.string.scanning_title).toString());
            }
        });

        View refresh = myview.findViewById(R.id.image_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as the swipe gesture: a new sync is started.
                Profile.restartSynch(null);
            }
        });

        return myview;
    }

    @Override
    public void refresh() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                Log.d("UsersFragment", "refresh");
                // The total covers every record in the active scan zone, synched or not.
                int num = Profile.barcodeDbHelper.getAllCount(Profile.getActiveScanZone());
                TextView txt_num = (TextView) myview.findViewById(R.id.text_header_users_count);
                // Concatenated with "" to pass a String; TextView.setText(int) would treat the
                // number as a resource id.
                txt_num.setText(""+num);

                if (users_filter != null) {
                    try {
                        users_filter.refresh();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                LinearLayout syn_users = (LinearLayout) myview.findViewById(R.id.synched_users_list);
                // If the layout has no synched list, both sections are left untouched and only the
                // count and spinner are updated.
                if (syn_users != null) {
                    syn_users.removeAllViews();
                    LinearLayout unsyn_users = (LinearLayout) myview.findViewById(R.id.non_synched_users_list);
                    unsyn_users.removeAllViews();
                    // Both lists are read again on each refresh for the scan zone active at that
                    // moment, so a zone change shows on the next refresh.
                    final ArrayList<Barcode> synBarcodes = Profile.barcodeDbHelper.getAllSynched(Profile.getActiveScanZone());
                    ArrayList<Barcode> unsynBarcodes = Profile.barcodeDbHelper.getAllUnsynched(Profile.getActiveScanZone());

                    LinearLayout llSyncUsers = (LinearLayout)myview.findViewById(R.id.llSyncUsers);
                    // A section's wrapper is shown only when it has rows; with GONE an empty
                    // section takes no space.
                    if (synBarcodes.size() > 0) {
                        fillList(syn_users, new BarcodeListAdapter(getActivity(), synBarcodes));
                        llSyncUsers.setVisibility(View.VISIBLE);
                    } else {
                        llSyncUsers.setVisibility(View.GONE);
                    }

                    // The same variable now holds the unsynched wrapper, llUnSyncUsers, and
                    // follows the same show-or-hide rule.
                    llSyncUsers = (LinearLayout)myview.findViewById(R.id.llUnSyncUsers);
                    if (unsynBarcodes.size() > 0) {
                        fillList(unsyn_users, new BarcodeListAdapter(getActivity(), unsynBarcodes));
                        llSyncUsers.setVisibility(View.VISIBLE);
                    } else {
                        llSyncUsers.setVisibility(View.GONE);
                    }
                }
                if (refreshLayout != null) {
                    // Ends the swipe spinner once the count and lists are rebuilt.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Builds every row up front, one getView call per item with no view recycling, and adds each
     * row as a child of container. container is cleared first so the method also works on a layout
     * that already has rows. Each row's click opens that row's record.
     */
    private void fillList(LinearLayout container, final BarcodeListAdapter adapter) {
        Log.d("MY","fillList");
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            Log.d("MY", "SHOW USERS");
            LinearLayout item = (LinearLayout)adapter.getView(i, null, null);
            container.addView(item);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position is read from the Integer tag under R.id.text_barcode, which
                    // the adapter's row view must carry. It is then mapped back to its Barcode
                    // through adapter.getItem.
                    int i = (Integer)v.getTag(R.id.text_barcode);
                    Barcode barcode = adapter.getItem(i);
                    Log.d("MY","Clicked on user");
                    StackableFragment user = new UserFragment();
                    Bundle args = new Bundle();
                    // Only the code string is passed; UserFragment loads the record itself from
                    // the database for the active scan zone.
                    args.putString(UserFragment.ARG_BARCODE, barcode.getBarcode());
                    user.setArguments(args);
                    stacker.addFragmentToStack(user, DrawerLayoutFragment.USER_SCREEN, getResources().getText(R.string.user).toString());
                }
            });
        }
    }

    @Override
    public void finishedSynch() {
        // Only the spinner is stopped here; the lists are not rebuilt when a sync finishes, so new
        // data appears when refresh next runs.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.d("UsersFragment", "finishedSynch");
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("USERS FRAGMENT","ON RESUME CABINET");
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar!=null) {
            // Saves the current elevation before flattening it, so onPause can restore the shadow
            // when this screen leaves.
            abElevation = actionBar.getElevation();
            actionBar.setElevation(0f);
        }
        Profile.addSynchListener(this);
        // The listener is registered before the sync starts, so a sync that completes quickly
        // still reaches this fragment.
        Profile.restartSynch(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("USERS FRAGMENT","ON PAUSE CABINET");
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setElevation(abElevation);
        }
        // Unregistered here so callbacks stop once the fragment is no longer resumed.
        Profile.removeSynchListener(this);
    }

}
