package com.symetix.neoapplib.controls.cursor;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor over rows held in memory. getString gives numbers as text and Booleans as "1" or "0",
 * the same form SQLite gives for 0/1 columns.
 */
public class InMemListCursor implements IListCursor {
    private final String[] columns;
    private final List<InMemRaw> raws;
    private int position = -1;

    public InMemListCursor(JSONArray array, IJSONToInMemRaw converter) throws JSONException {
        columns = converter.getColumns();
        raws = new ArrayList<InMemRaw>();
        for (int i = 0; i < array.length(); i++)
            raws.add(converter.getInMemRaw(array.getJSONObject(i)));
    }

    public InMemListCursor(String[] columns, List<InMemRaw> raws) {
        this.columns = columns;
        this.raws = raws;
    }

    public List<InMemRaw> getInMemList() {
        return raws;
    }

    /**
     * Adds the rows of the next page after the current ones.
     */
    public void appendList(List<InMemRaw> list) {
        raws.addAll(list);
    }

    @Override
    public int getCount() {
        return raws.size();
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    /**
     * As with an Android cursor, a position out of range leaves the cursor before the first or
     * after the last row and returns false.
     */
    @Override
    public boolean moveToPosition(int position) {
        final int count = raws.size();
        if (position < 0) {
            this.position = -1;
            return false;
        }
        if (position >= count) {
            this.position = count;
            return false;
        }
        this.position = position;
        return true;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columns.length; i++)
            if (columns[i].equals(columnName))
                return i;
        return -1;
    }

    @Override
    public String getString(int column) {
        final Object value = raws.get(position).values[column];
        if (value == null)
            return null;
        if (value instanceof Boolean)
            return (Boolean) value ? "1" : "0";
        return value.toString();
    }

    /**
     * A null value reads as 0, as in SQLite.
     */
    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        final Object value = raws.get(position).values[column];
        if (value instanceof Number)
            return ((Number) value).longValue();
        final String s = getString(column);
        return s == null ? 0 : Long.parseLong(s);
    }

    @Override
    public void setString(int row, int column, String value) {
        raws.get(row).values[column] = value;
    }

    @Override
    public void close() {
    }
}
