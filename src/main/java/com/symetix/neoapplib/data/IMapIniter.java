package com.symetix.neoapplib.data;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;

import com.symetix.mapmodel.FloarInfo;

/**
 * The screen that shows the floor map: MapManager calls it while a map loads and when a
 * destination is touched.
 */
public interface IMapIniter {
    /** On the UI thread, before the map is read. */
    void preInitMap(Context ctx);

    /** On the UI thread, once the map is shown; mesh_uuid is the localed id of the map. */
    void postInitMap(Context ctx, String mesh_uuid);

    /** Off the UI thread, with the floors of the map in order. */
    void initMapUI(FloarInfo[] floars);

    Context getCtx();

    /** On the UI thread, when the open pack has no map. */
    void dialogandexit(String info);

    /** The companies (_id, name) placed at a destination. */
    SQLiteCursor companyInfoByDest(int dest_id);

    /** Several companies at the touched destination; the list keeps the cursor. */
    void openMapPoisList(SQLiteCursor cursor);

    /** One company at the touched destination: the cursor is on its row. */
    void openPoiInfo(SQLiteCursor cursor);
}
