/*
 * A filter for a users list that holds a single pair under ZONE_KEY whose only value is a zone
 * number stored as a Long. One constructor checks that the given filters already have that shape
 * and then may apply a new zone. The other builds the pair itself from a zone. setFilter builds a
 * fresh one-element list and passes it to addFilters.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class UsersFilter extends UniFilter
{
    public final static String ZONE_KEY = "zone";

    public UsersFilter(List<Pair<String, List<Object> > > filters, long zone) throws Exception
    {
        super(filters);

        // Throws unless there is exactly one pair and its key is "zone"; for example, two pairs,
        // or one pair with any other key, are rejected.
        if(filters.size() != 1 || !ZONE_KEY.equals(filters.get(0).key))
            throw new Exception("Incorrect filters");

        List<Object> filt_val = filter_vals.get(0).value;

        // The zone pair must hold exactly one value; an empty list or two values are rejected.
        if(filt_val.size() != 1)
            throw new Exception("Incorrect filters");

        // Only a zone of 0 or more is applied; a negative value leaves the given
        // filters in place.
        if (zone > -1)
            setFilter(zone);
    }

    public UsersFilter(long zone)
    {
        List<Object> zone_list = new ArrayList<>();
        zone_list.add(new Long(zone));
        List<Pair<String, List<Object> > > fvs = new ArrayList<>();
        fvs.add(new Pair<String, List<Object> >(ZONE_KEY, zone_list));

        initFilters(fvs);
    }

    public void setFilter(long zone)
    {
        List<Object> zone_list = new ArrayList<>();
        zone_list.add(new Long(zone));
        List<Pair<String, List<Object> > > fvs = new ArrayList<>();
        fvs.add(new Pair<String, List<Object> >(ZONE_KEY, zone_list));

        addFilters(fvs);
    }

    @Override
    public void generate(LinearLayout parentView, Context context)
    {

    }
}
