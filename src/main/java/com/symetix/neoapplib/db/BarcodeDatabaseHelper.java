/*
 * Keeps the user's scanned badges in the barcodes table of a SQLite file under mapDir/data/,
 * beside the favourite and note tables it also creates. open must run before any read or write: it
 * opens the file, creates any table that is missing and publishes the handle in the static
 * dbHelper. Reads come back as Barcode objects built from the columns in COLUMNS order. update and
 * getByBarcode find a row by badge text and zone, not by id.
 */
package com.symetix.neoapplib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.symetix.neoapplib.barcode.Barcode;
import com.symetix.neoapplib.data.DataSettings;

import java.util.ArrayList;

/**
 * The user's local database (DataSettings.getDbLocalsName()) beside the content database of the
 * open pack: the scanned badges per scan zone, and copies of the favourites and notes, which
 * survive a pack update.
 */
public class BarcodeDatabaseHelper {
    /**
     * Set by open to the most recently opened database, so other code can reach it without an
     * instance of this class; close does not clear it.
     */
    public static DataBaseSupporter dbHelper;

    /**
     * Every statement uses IF NOT EXISTS, so open can run all of them on each start without
     * touching tables or rows that are already there.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS barcodes (id INTEGER PRIMARY KEY AUTOINCREMENT, synched INTEGER NOT NULL DEFAULT 0,"
                    + " barcode TEXT NOT NULL, zone INTEGER NOT NULL, time INTEGER NOT NULL, user_data TEXT, comment TEXT)",
            "CREATE TABLE IF NOT EXISTS comp_fav (comp_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS ev_fav (ev_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS sp_fav (sp_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS comp_notes (comp_id INTEGER, note TEXT)",
            "CREATE TABLE IF NOT EXISTS ev_notes (ev_id INTEGER, note TEXT)",
            "CREATE TABLE IF NOT EXISTS sp_notes (sp_id INTEGER, note TEXT)"
    };

    /**
     * The order here is the index order that query reads back: 0 id, 1 synched, 2 barcode, 3 zone,
     * 4 time, 5 user_data, 6 comment.
     */
    private static final String COLUMNS = "id, synched, barcode, zone, time, user_data, comment";

    private final DataBaseSupporter db;

    public BarcodeDatabaseHelper(Context context, String mapDir) {
        // For mapDir "/m" the file lives in "/m/data/" under the locals name from DataSettings.
        db = new DataBaseSupporter(context, mapDir + "/data/", DataSettings.getDbLocalsName());
    }

    public void open() {
        db.openOrCreateDataBase();
        for (String table : TABLES)
            db.exec(table);
        dbHelper = db;
    }

    public void close() {
        db.close();
    }

    public Barcode getByBarcode(String barcode, long zone) {
        // The schema allows several rows for the same badge in one zone; only the first row
        // returned is given, and null when there is none.
        ArrayList<Barcode> found = query("WHERE barcode = ? AND zone = ?", barcode, String.valueOf(zone));
        return found.isEmpty() ? null : found.get(0);
    }

    public void add(Barcode barcode) {
        // The sync state comes from the Barcode itself, and id is left for AUTOINCREMENT to
        // assign.
        db.myDataBase.insert("barcodes", null, values(barcode, barcode.getSynched()));
    }

    /** Rewrites the stored row of this badge and zone, with the given sync state. */
    public void update(Barcode barcode, boolean synched) {
        // Every row matching the badge and zone has all six value columns rewritten, while its id
        // stays the same.
        db.myDataBase.update("barcodes", values(barcode, synched ? 1 : 0), "barcode = ? AND zone = ?",
                new String[]{barcode.getBarcode(), String.valueOf(barcode.getZone())});
    }

    public int getAllCount(long zone) {
        Cursor c = db.myDataBase.rawQuery("SELECT COUNT(*) FROM barcodes WHERE zone = ?", new String[]{String.valueOf(zone)});
        try {
            // COUNT always yields one row, so 0 is returned only as a fallback.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public ArrayList<Barcode> getAllSynched(long zone) {
        return query("WHERE zone = ? AND synched = 1 ORDER BY time DESC", String.valueOf(zone));
    }

    public ArrayList<Barcode> getAllUnsynched(long zone) {
        return query("WHERE zone = ? AND synched = 0 ORDER BY time DESC", String.valueOf(zone));
    }

    /** The newest time among the zone's synced badges, 0 when there is none. */
    public long getLatestSynchTime(long zone) {
        Cursor c = db.myDataBase.rawQuery("SELECT MAX(time) FROM barcodes WHERE zone = ? AND synched = 1",
                new String[]{String.valueOf(zone)});
        try {
            // MAX over zero rows yields a single NULL row, and the isNull check turns that into 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private ContentValues values(Barcode barcode, int synched) {
        ContentValues v = new ContentValues();
        // id is not put here, so an insert gets a new id and an update keeps the old one.
        v.put("synched", synched);
        v.put("barcode", barcode.getBarcode());
        v.put("zone", barcode.getZone());
        v.put("time", barcode.getTime());
        v.put("user_data", barcode.getUserData());
        v.put("comment", barcode.getComment());
        return v;
    }

    private ArrayList<Barcode> query(String where, String... args) {
        ArrayList<Barcode> list = new ArrayList<Barcode>();
        // The where text is appended as it stands; only the values go through the ? arguments.
        Cursor c = db.myDataBase.rawQuery("SELECT " + COLUMNS + " FROM barcodes " + where, args);
        try {
            while (c.moveToNext())
                list.add(new Barcode(c.getLong(0), c.getInt(1), c.getString(2), c.getLong(3), c.getLong(4),
                        c.getString(5), c.getString(6)));
        } finally {
            c.close();
        }
        return list;
    }
}
