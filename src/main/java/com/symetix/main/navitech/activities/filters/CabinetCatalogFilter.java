package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter for the favourite companies of the cabinet. It has no choices; a "fav" entry with no
 * values is added so that the first applyFilters sees a change and loads the list.
 */
public class CabinetCatalogFilter extends UniFilter
{
    private final static String FAV_KEY = "fav";

    public CabinetCatalogFilter(List<Pair<String, List<Object>>> filters)
    {
        super(filters);

        List<Pair<String, List<Object>>> fvs = new ArrayList<Pair<String, List<Object>>>();
        fvs.add(new Pair<String, List<Object>>(FAV_KEY, new ArrayList<Object>()));
        addFilters(fvs);
    }

    @Override
    public void generate(LinearLayout parentView, Context context)
    {

    }
}
