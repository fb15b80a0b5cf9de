package com.symetix.neoapplib.controls.cursor;

/**
 * Row cursor that list adapters read, over SQLite rows or rows kept in memory. setString changes
 * one cell of the loaded data only.
 */
public interface IListCursor {
    int getCount();

    boolean moveToFirst();

    boolean moveToNext();

    boolean moveToPosition(int position);

    int getPosition();

    /**
     * -1 when there is no such column.
     */
    int getColumnIndex(String columnName);

    String getString(int column);

    int getInt(int column);

    long getLong(int column);

    void setString(int row, int column, String value);

    void close();
}
