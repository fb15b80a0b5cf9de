/*
 * Filter state for the event schedule, built from any list of key and value pairs with no shape
 * check. setFilter adds string-valued pairs and logs the resulting filter values.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.List;

public class ScheduleFilter extends UniFilter
{



    public ScheduleFilter (List<Pair<String, List<Object>>> filters)
    {
        super(filters);

    }


    private String getFilterTitle(Context context, String filter_key)
    {
        String title = filter_key;
        Log.d("FILTER","get filter title: "+filter_key);


        return title;
    }


    @Override
    public void generate(LinearLayout parentView, Context context) {

    }

    /**
     * The raw List cast lets string lists pass where addFilters expects Object lists; the values
     * stay Strings, which is the only type the schedule query generator reads.
     */
    public void setFilter(List<Pair<String,List<String>>> filter_v)
    {

        addFilters((List)filter_v);

        Log.d("SCHEDULE",""+filter_vals.size());

        for (Pair<String,List<Object>> p:filter_vals)
        {
            Log.d("SCHEDULE",p.key+": ");
            for (Object o:p.value)
                Log.d("SCHEDULE",o.toString());
        }
        Log.d("SCHEDULE","FILTER DONE");

    }
}
