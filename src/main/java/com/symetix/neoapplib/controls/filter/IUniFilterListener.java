/*
 * Callback that UniFilter invokes with itself when filters are applied or refreshed.
 */
package com.symetix.neoapplib.controls.filter;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public interface IUniFilterListener {
    public void filterApplied(UniFilter filter) throws IOException, JSONException, URISyntaxException;
}
