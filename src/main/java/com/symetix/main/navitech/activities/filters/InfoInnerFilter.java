/*
 * Filter state for an info category list, holding one "parent" entry with one category id. The
 * constructor rejects any other shape, and setFilter passes a new category to addFilters.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class InfoInnerFilter extends UniFilter
{
    private final static String CATEGORY_KEY="parent";

    public InfoInnerFilter (List<Pair<String, List<Object>>> filters, long parent_cat) throws Exception
    {
        super(filters);
        if (filters.size()!=1 || !CATEGORY_KEY.equals(filters.get(0).key))
            throw new Exception ("Incorrect filters");

        List<Object> filt_val=filter_vals.get(0).value;
        // Unlike the catalog filter, the given entry must carry exactly one value.
        if (filt_val.size()!=1 )
            throw new Exception("Incorrect filters");

        if (parent_cat>-1)
            setFilter(parent_cat);

    }

    @Override
    public void generate(LinearLayout parentView, Context context) {

    }

    /**
     * The id is always wrapped in a Long, even when negative; only the constructor skips ids below
     * 0.
     */
    public void setFilter(long parent_cat)
    {

        List<Object> cat_list=new ArrayList<Object>();
        cat_list.add(new Long(parent_cat));

        List<Pair<String,List<Object>>> fvs= new ArrayList<Pair<String,List<Object>>>();
        fvs.add(new Pair<String, List<Object>>(CATEGORY_KEY,cat_list));
        addFilters(fvs);
    }

}
