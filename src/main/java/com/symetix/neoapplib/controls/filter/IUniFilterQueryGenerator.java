package com.symetix.neoapplib.controls.filter;

import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Turns a filter's values into a request: SQL text for DB, a URL for REST, paired with the request
 * type. start is the first row to fetch and limit the page size, -1 for either meaning none.
 */
public interface IUniFilterQueryGenerator {
    Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException;

    String getTotalQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type);
}
