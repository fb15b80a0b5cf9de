package com.symetix.neoapplib.controls.cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one JSON object into a row whose values follow getColumns().
 */
public interface IJSONToInMemRaw {
    InMemRaw getInMemRaw(JSONObject rowjson) throws JSONException;

    String[] getColumns();
}
