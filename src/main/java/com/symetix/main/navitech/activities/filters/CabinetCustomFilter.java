package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter for the cabinet menu, whose rows the caller builds in memory (CUSTOM). It has no choices;
 * a "menu" entry with no values is added so that the first applyFilters sees a change and shows
 * the rows.
 */
public class CabinetCustomFilter extends UniFilter
{
    private final static String MENU_KEY = "menu";

    public CabinetCustomFilter()
    {
        super();

        List<Pair<String, List<Object>>> fvs = new ArrayList<Pair<String, List<Object>>>();
        fvs.add(new Pair<String, List<Object>>(MENU_KEY, new ArrayList<Object>()));
        addFilters(fvs);
    }

    @Override
    public void generate(LinearLayout parentView, Context context)
    {

    }
}
