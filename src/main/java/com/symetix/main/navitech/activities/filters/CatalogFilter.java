/*
 * Filter state for a company catalog, holding one "parent" entry whose value is a category id. The
 * constructor checks the list it is given, and setFilter turns a category id into the single pair
 * passed to addFilters.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class CatalogFilter extends UniFilter
{
    private final static String CATEGORY_KEY="parent";

    public CatalogFilter (List<Pair<String, List<Object>>> filters, long parent_cat) throws Exception
    {
        super(filters);
        if (filters.size()!=1 || !CATEGORY_KEY.equals(filters.get(0).key))
            throw new Exception ("Incorrect filters");

        List<Object> filt_val=filter_vals.get(0).value;
        Log.d("MY","CATALOG FILTER: "+filt_val.size());

        if (parent_cat>-1)
            setFilter(parent_cat);

    }

    @Override
    public void generate(LinearLayout parentView, Context context) {

    }

    /**
     * A negative id gives an empty value list, so the pair carries no category; otherwise the list
     * holds the id as a Long.
     */
    public void setFilter(long parent_cat)
    {

        List<Object> cat_list=new ArrayList<Object>();
        if (parent_cat>-1)
            cat_list.add(new Long(parent_cat));

        List<Pair<String,List<Object>>> fvs= new ArrayList<Pair<String,List<Object>>>();
        fvs.add(new Pair<String, List<Object>>(CATEGORY_KEY,cat_list));
        addFilters(fvs);
    }

}
