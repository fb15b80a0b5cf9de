package com.symetix.neoapplib.controls.cursor;

import org.json.JSONException;

/**
 * Supplies the rows of a CUSTOM list, built by the caller.
 */
public interface ICustomDefinedListCursorGenerator {
    int getTotal() throws JSONException;

    IListCursor getCursor() throws JSONException;
}
