/*
 * Filter state for an expo list, holding one "organizer" entry. The constructor starts from an
 * empty filter list and adds the organizer through setFilter, the same path used to change it
 * later.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class ExposFilter extends UniFilter
{
    private final static String ORG_KEY="organizer";


    public ExposFilter (String org) throws Exception
    {
        super(new ArrayList<Pair<String, List<Object>>>());

        setFilter(org);
    }

    @Override
    public void generate(LinearLayout parentView, Context context) {

    }

    /**
     * The organizer is stored as given, null included, as the one value of the pair.
     */
    public void setFilter(String org)
    {
        List<Object> org_list=new ArrayList<Object>();
        org_list.add(org);

        List<Pair<String,List<Object>>> fvs= new ArrayList<Pair<String,List<Object>>>();
        fvs.add(new Pair<String, List<Object>>(ORG_KEY,org_list));
        addFilters(fvs);
    }
}
