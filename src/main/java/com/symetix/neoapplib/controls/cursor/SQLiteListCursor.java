/*
 * Wraps an Android SQLiteCursor, passing navigation, counting, column lookup and close straight
 * through, and lays a table of string overrides over the reads. Overrides are found by the wrapped
 * cursor's current position, so a value set for a row shows only while the cursor stands on that
 * row. getInt and getLong of an overridden cell parse the override text.
 */
package com.symetix.neoapplib.controls.cursor;

import android.database.sqlite.SQLiteCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * IListCursor over an SQLite query result. setString does not write to the database: the new
 * value is kept here and read back in place of the row's own value.
 */
public class SQLiteListCursor implements IListCursor {
    private final SQLiteCursor cursor;
    /**
     * Overrides keyed by row, then by column.
     */
    private final Map<Integer, Map<Integer, String>> overrides = new HashMap<Integer, Map<Integer, String>>();

    public SQLiteListCursor(SQLiteCursor cursor) {
        this.cursor = cursor;
    }

    private String getOverride(int column) {
        final Map<Integer, String> row = overrides.get(cursor.getPosition());
        return row == null ? null : row.get(column);
    }

    /**
     * getOverride gives null both for a null override and for none, so this check lets a null
     * override still hide the database value.
     */
    private boolean hasOverride(int column) {
        final Map<Integer, String> row = overrides.get(cursor.getPosition());
        return row != null && row.containsKey(column);
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public boolean moveToPosition(int position) {
        return cursor.moveToPosition(position);
    }

    @Override
    public int getPosition() {
        return cursor.getPosition();
    }

    @Override
    public int getColumnIndex(String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public String getString(int column) {
        return hasOverride(column) ? getOverride(column) : cursor.getString(column);
    }

    @Override
    public int getInt(int column) {
        // Goes through getLong, so the override must be decimal text: "42" gives 42, and the int
        // cast truncates larger values.
        return hasOverride(column) ? (int) getLong(column) : cursor.getInt(column);
    }

    @Override
    public long getLong(int column) {
        if (!hasOverride(column))
            return cursor.getLong(column);
        final String s = getOverride(column);
        // A null override reads as 0, as SQLite reads NULL; non-numeric text throws
        // NumberFormatException.
        return s == null ? 0 : Long.parseLong(s);
    }

    /**
     * row is an absolute position that is not checked against getCount. A later call for the same
     * row and column replaces the earlier value, and this class never clears the overrides.
     */
    @Override
    public void setString(int row, int column, String value) {
        Map<Integer, String> cols = overrides.get(row);
        if (cols == null) {
            cols = new HashMap<Integer, String>();
            overrides.put(row, cols);
        }
        cols.put(column, value);
    }

    @Override
    public void close() {
        cursor.close();
    }
}
