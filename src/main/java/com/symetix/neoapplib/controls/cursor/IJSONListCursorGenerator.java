package com.symetix.neoapplib.controls.cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a cursor and the total row count from a REST answer. lastraw is the last row already
 * loaded when a further page is fetched, or null.
 */
public interface IJSONListCursorGenerator {
    IListCursor getCursor(JSONObject answer, InMemRaw lastraw) throws JSONException;

    int getTotal(JSONObject answer) throws JSONException;
}
