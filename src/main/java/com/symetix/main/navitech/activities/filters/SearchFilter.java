/*
 * Filter state for a text search, holding one "search" entry. The constructor requires exactly
 * that one entry and, for a non-empty search string, passes it on through setFilter.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter extends UniFilter
{
    public final static String SEARCH_KEY="search";

    public SearchFilter (List<Pair<String, List<Object>>> filters, String filter) throws Exception
    {
        super(filters);
        Log.d("SEARCH",filters.size()+" "+filters.get(0).key);
        if (filters.size()!=1 || !SEARCH_KEY.equals(filters.get(0).key))
            throw new Exception ("Incorrect filters");



        if (filter.length()>0)
            setFilter(filter);

    }

    @Override
    public void generate(LinearLayout parentView, Context context) {

    }

    /**
     * The text goes in unchanged as the single value of a "search" pair; the constructor keeps
     * empty strings from reaching here, while other callers may pass any string.
     */
    public void setFilter(String filter)
    {

        List<Object> search_list=new ArrayList<Object>();
        search_list.add(filter);

        List<Pair<String,List<Object>>> fvs= new ArrayList<Pair<String,List<Object>>>();
        fvs.add(new Pair<String, List<Object>>(SEARCH_KEY,search_list));
        addFilters(fvs);
    }

}
