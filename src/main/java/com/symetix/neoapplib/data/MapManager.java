package com.symetix.neoapplib.data;

import android.database.sqlite.SQLiteCursor;
import android.os.AsyncTask;

import com.symetix.mapmodel.FloarInfo;
import com.symetix.neoapplib.R;
import com.symetix.neoapplib.controls.map.GL2JNIView;
import com.symetix.neoapplib.profile.Profile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the floor map of the open content pack: its floors and their destinations (the pavilions
 * table), the floor shown and the chosen destination, and a stack of the parameters each map screen
 * was opened with. The map screen (IMapIniter) drives it; the GL2JNIView it shows binds itself here
 * while it is attached to a window and is told what to draw; its content description names the
 * chosen destination.
 */
public class MapManager {
    private static MapManager instance = null;
    private static String loadedMapUid = null;
    /** Level -> destination ids on it, levels in order. */
    private static LinkedHashMap<Integer, List<Integer>> floorDests = null;
    /** Destination id -> its pavilion's name (main_name). */
    private static HashMap<Integer, String> destNames = new HashMap<>();
    private static int currentFloor = 0;
    private static int chosenDest = -1;
    private static GL2JNIView view = null;

    private IMapIniter initer;
    private HashMap<String, Object> pretop = new HashMap<>();
    private final ArrayDeque<HashMap<String, Object>> parameters = new ArrayDeque<>();

    /** A null initer keeps the current one. */
    public static MapManager getInstance(IMapIniter initer) {
        if (instance == null)
            instance = new MapManager();
        if (initer != null)
            instance.initer = initer;
        return instance;
    }

    /** Sets a parameter for the next map screen, before it is opened. */
    public void pretopParameter(String name, Object value) {
        pretop.put(name, value);
    }

    /** A map screen opens: the parameters set for it become the top of the stack. */
    public void addTopParameter() {
        parameters.push(pretop);
        pretop = new HashMap<>();
    }

    /** A parameter of the top map screen, or null. */
    public Object getParameter(String name) {
        return parameters.peek().get(name);
    }

    /**
     * On the UI thread: calls preInitMap, reads the floors in the background (unless this map is
     * already loaded) and passes them to initMapUI there, then, back on the UI thread, shows the
     * floor and calls postInitMap, or dialogandexit if the pack has no map.
     */
    public static void load_map(String uid, String localedId) {
        IMapIniter initer = instance.initer;
        initer.preInitMap(initer.getCtx());
        new LoadMapTask(initer, localedId, localedId.equals(loadedMapUid) ? floorDests : null).execute();
    }

    /**
     * The map screen pauses or closes. The loaded map stays for the next load_map; the view unbinds
     * itself when its window goes, so nothing else is held for the screen.
     */
    public static void detachMapData() {
    }

    /** Drops the loaded map, so the next load starts from the pack's files. */
    public static void cleanAndDetachMapData() {
        detachMapData();
        loadedMapUid = null;
        floorDests = null;
        currentFloor = 0;
        chosenDest = -1;
    }

    /** Shows the floor of a destination with the destination chosen. */
    public static void goToDest(int dest) {
        chosenDest = dest;
        for (Integer level : floorDests.keySet()) {
            if (floorDests.get(level).contains(dest))
                currentFloor = level;
        }
        showFloor();
    }

    public static int getCurrentFloorNum() {
        return currentFloor;
    }

    public static void switchFloor(int num) {
        currentFloor = num;
        showFloor();
    }

    /**
     * A destination was touched on the map (UI thread): it becomes the chosen one and the companies
     * placed there are opened, one directly, several as a list.
     */
    public static void touchDest(int dest) {
        chosenDest = dest;
        showFloor();
        IMapIniter initer = instance.initer;
        SQLiteCursor cursor = initer.companyInfoByDest(dest);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            initer.openPoiInfo(cursor);
            cursor.close();
        } else if (cursor.getCount() > 1) {
            initer.openMapPoisList(cursor);
        } else {
            cursor.close();
        }
    }

    /** The map view was attached to a window (UI thread). */
    public static void attachView(GL2JNIView v) {
        view = v;
        showFloor();
    }

    /** The map view left its window (UI thread). */
    public static void detachView(GL2JNIView v) {
        if (view == v)
            view = null;
    }

    private static void showFloor() {
        if (view != null && floorDests != null) {
            view.showDestinations(floorDests.get(currentFloor), chosenDest);
            view.setContentDescription(destNames.get(chosenDest));
        }
    }

    private static LinkedHashMap<Integer, List<Integer>> readFloorDests() {
        LinkedHashMap<Integer, List<Integer>> dests = new LinkedHashMap<>();
        SQLiteCursor c = Profile.myDbHelper.select("SELECT DISTINCT level, dest_id, main_name FROM pavilions ORDER BY level, dest_id");
        while (c.moveToNext()) {
            List<Integer> onFloor = dests.get(c.getInt(0));
            if (onFloor == null) {
                onFloor = new ArrayList<>();
                dests.put(c.getInt(0), onFloor);
            }
            onFloor.add(c.getInt(1));
            destNames.put(c.getInt(1), c.getString(2));
        }
        c.close();
        return dests;
    }

    private static class LoadMapTask extends AsyncTask<Void, Void, Void> {
        private final IMapIniter initer;
        private final String localedId;
        private LinkedHashMap<Integer, List<Integer>> dests;

        LoadMapTask(IMapIniter initer, String localedId, LinkedHashMap<Integer, List<Integer>> loaded) {
            this.initer = initer;
            this.localedId = localedId;
            this.dests = loaded;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (dests == null)
                dests = readFloorDests();
            if (!dests.isEmpty()) {
                FloarInfo[] floors = new FloarInfo[dests.size()];
                int i = 0;
                for (Integer level : dests.keySet())
                    floors[i++] = new FloarInfo(level, String.valueOf(level));
                initer.initMapUI(floors);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dests.isEmpty()) {
                initer.dialogandexit(initer.getCtx().getString(R.string.noexpoplan));
                return;
            }
            if (!localedId.equals(loadedMapUid)) {
                loadedMapUid = localedId;
                floorDests = dests;
                currentFloor = dests.keySet().iterator().next();
                chosenDest = -1;
            }
            showFloor();
            initer.postInitMap(initer.getCtx(), localedId);
        }
    }
}
