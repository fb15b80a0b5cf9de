/*
 * Shows the venue map for the current location and lets the user pick floors and open company
 * details from map points. The screen asks the shared MapManager to load the map keyed by location
 * id plus selected language, and implements IMapIniter so the manager can call back: preInitMap
 * shows a progress dialog, initMapUI builds the floor buttons, postInitMap closes the dialog,
 * highlights the current floor and re-arms loading. The initingMap flag makes onCreate and
 * onResume start at most one load until postInitMap clears it, while onPause and onDestroy detach
 * the map data. Taps on map points query the local database for companies at that point and open
 * CompanyDescriptionActivity.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.main.navitech.R;
import com.symetix.mapmodel.FloarInfo;
import com.symetix.neoapplib.controls.map.GL2JNIView;
import com.symetix.neoapplib.data.DataSettings;
import com.symetix.neoapplib.data.IMapIniter;
import com.symetix.neoapplib.data.MapManager;
import com.symetix.neoapplib.profile.Profile;

import java.util.concurrent.atomic.AtomicBoolean;

public class MapActivity extends Activity implements IMapIniter {

    private MapManager mapManager;
    private ProgressDialog initMapDialog;
    /**
     * True while a map load is in progress; cleared only in postInitMap, so a resume after a
     * completed load reloads the data detached in onPause.
     */
    private AtomicBoolean initingMap = new AtomicBoolean(false);

    private void initViews() {
        GL2JNIView nativeMap = (GL2JNIView) findViewById(R.id.loc_map);
        // The map view supplies its own touch handling, which must be attached for panning and
        // selection to work.
        nativeMap.setOnTouchListener(nativeMap.getTouchListender());


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate and the following onResume both reach this check; the flag lets only the first
        // start a load.
        if(!initingMap.get()) {
            initingMap.set(true);

            setContentView(R.layout.activity_map);
            mapManager = MapManager.getInstance(this);
            mapManager.addTopParameter();
            // The second argument is the language-specific key from getLocaledLocID.
            MapManager.load_map(MainActivity.LocationId(), getLocaledLocID(MainActivity.LocationId()));
            initViews();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!initingMap.get()) {
            initingMap.set(true);

            setContentView(R.layout.activity_map);
            mapManager = MapManager.getInstance(this);
            mapManager.addTopParameter();
            MapManager.load_map(MainActivity.LocationId(), getLocaledLocID(MainActivity.LocationId()));
            initViews();
        }


    }
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("MAP","ON DESTROY");
        MapManager.detachMapData();

    }
    public void onPause()
    {
        super.onPause();
        Log.d("MAP","ON PAUSE");
        MapManager.detachMapData();
    }


    @Override
    public void preInitMap(final Context ctx) {
        Log.d("MAP","preInitMap");
        // Progress dialog shown while the map prepares; cancelling it closes the screen.
        initMapDialog = new ProgressDialog(ctx);
        initMapDialog.setMessage(getResources().getText(R.string.preparemap));

        initMapDialog.setIndeterminate(true);
        initMapDialog.setCancelable(true);
        try {
            initMapDialog.show();
            initMapDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }catch(RuntimeException e){
            // the dialog may fail to show if the activity is no longer in a valid state
        }
    }

    @Override
    public void postInitMap(Context ctx, String mesh_uuid) {
        if(initMapDialog!=null && initMapDialog.isShowing()) {
            initMapDialog.dismiss();
        }

        // "showOnMapId" is an optional parameter; only an Integer other than -1 moves the map to
        // that destination, and the instanceof check also rules out null.
        Object showOnMapIdObj = mapManager.getParameter("showOnMapId");

        if(showOnMapIdObj!=null &&(showOnMapIdObj instanceof Integer)) {
            int showOnMapId = (Integer)showOnMapIdObj;
            if(showOnMapId!=-1){

                MapManager.goToDest(showOnMapId);
            }
        }

        // Floor buttons carry ids of floor number plus 1000, so subtracting 1000 finds the button
        // of the current floor to bold. Example: current floor 2 bolds the button with id 1002.
        LinearLayout ln_floars = (LinearLayout) findViewById(R.id.ln_floors);
        for (int i = 0; i < ln_floars.getChildCount(); i++) {
            if (((LinearLayout) ln_floars.getChildAt(i)).getId() - 1000 == MapManager.getCurrentFloorNum())
                ((TextView) ((LinearLayout) ln_floars.getChildAt(i)).getChildAt(0)).setTypeface(null, Typeface.BOLD);
            else
                ((TextView) ((LinearLayout) ln_floars.getChildAt(i)).getChildAt(0)).setTypeface(null,Typeface.NORMAL);
        }
        Log.d("MAP","INITING MAP FALSE "+this);
        initingMap.set(false);

    }

    @Override
    public void initMapUI(final FloarInfo[] floars) {
        Log.d("MAP","initMapUI: "+floars.length);
        runOnUiThread(new Runnable(){
            public void run()
            {
                final LinearLayout ln_floars = (LinearLayout) findViewById(R.id.ln_floors);
                ln_floars.removeAllViews();
                // A single floor or none hides the selector, so only multi-floor maps show
                // buttons.
                if (floars.length > 1) {
                    ln_floars.setVisibility(View.VISIBLE);
                    LayoutInflater layoutInflater = LayoutInflater.from(MapActivity.this);
                    for (int i = 0; i < floars.length; i++) {
                        LinearLayout fl_n = (LinearLayout) layoutInflater.inflate(R.layout.activity_map_floor_button, null, false);
                        // Encodes the floor number in the view id, e.g. floor 3 gives id 1003,
                        // which the click handler and postInitMap decode.
                        fl_n.setId(floars[i].num + 1000);
                        ((TextView) fl_n.getChildAt(0)).setText(floars[i].name);
                        ln_floars.addView(fl_n);
                        Log.d("MAP", "initMapUI: " + floars[i].name + " " + floars[i].num);

                        fl_n.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only ids 1000 to 1019 are accepted, so floors 0 to 19 can be
                                // switched; other ids are ignored.
                                if (v.getId() >= 1000 && v.getId() < 1020) {
                                    int floorNum = v.getId() - 1000;

                                    // After switching, every button is reset to normal and only
                                    // the tapped one is bolded.
                                    MapManager.switchFloor(floorNum);
                                    LinearLayout ln_floors = (LinearLayout) findViewById(R.id.ln_floors);
                                    for (int i = 0; i < ln_floors.getChildCount(); i++)
                                        ((TextView) ((LinearLayout) ln_floors.getChildAt(i)).getChildAt(0)).setTypeface(null, Typeface.NORMAL);
                                    ((TextView) (((LinearLayout) v).getChildAt(0))).setTypeface(null, Typeface.BOLD);
                                }
                            }
                        });
                    }
                }else{
                    ln_floars.setVisibility(View.GONE);
                }
            }
        }
        );
    }

    @Override
    public Context getCtx() {
        return this;
    }

    @Override
    public void dialogandexit(String info) {

        // Non-cancelable dialog: the only way out is OK, which closes the map screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.noexpoplan)
                .setMessage(R.string.expoplanlater)
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                MapActivity.this.finish();
                            }
                        });
        builder.create().show();
    }

    @Override
    public SQLiteCursor companyInfoByDest(int dest_id) {
        // Lists the companies at one map destination. The company id is aliased as _id, which
        // cursor-backed Android list adapters require, and the company name as c_name, the label
        // column used by openMapPoisList.
        String q = "SELECT pc.comp_id as _id, companies.name as c_name, p.main_name as main_name" +
                " FROM pav_to_comp as pc" +
                " LEFT JOIN pavilions as p ON p.name_id = pc.pav_name_id AND p.location_id = pc.location_id" +
                " LEFT JOIN companies ON companies.comp_id = pc.comp_id" +
                " where p.dest_id = " + String.valueOf(dest_id);
        return Profile.myDbHelper.select(q);
    }

    @Override
    public void openMapPoisList(final SQLiteCursor cursor) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Выберите компанию:");

        cursor.moveToFirst();
        // No item is preselected (-1); a choice moves the cursor to that row and reads the company
        // id and name from columns 0 and 1.
        adb.setSingleChoiceItems(cursor, -1, "c_name", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cursor.moveToPosition(which);
                int poi_id = cursor.getInt(0);
                String poi_name = cursor.getString(1);
                Log.d("MAP", which + " " + poi_id);
                showCompanyDescription(poi_name, poi_id);
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void openPoiInfo(SQLiteCursor cursor) {
        int poi_id = cursor.getInt(0);
        String poi_name = cursor.getString(1);
        showCompanyDescription(poi_name, poi_id);
    }

    //Internal functions
    protected String getLocaledLocID(String loc_ID) {
        // Appends the selected language code to the location id, e.g. "12" and "en" give "12en".
        return loc_ID+DataSettings.getSelectedLanguage();
    }

    private void showCompanyDescription(String companyName, final int recordId) {
        int poi_id = recordId;
        int poi_pos = 0;
        // The description screen receives a one-element id list with position 0, so it shows just
        // this company.
        int[] idList = {poi_id};

        Intent intent = new Intent(this, CompanyDescriptionActivity.class);
        intent.putExtra("id", recordId);
        intent.putExtra("pos", poi_pos);
        intent.putExtra("idList", idList);

        startActivity(intent);
    }

    public void onButtonClick(View v) {

        switch(v.getId())
        {
            case R.id.button_back:
                finish();
                break;
        }
    }
}
