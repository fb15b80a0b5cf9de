/*
 * A filter for the speakers list that only passes its filter pairs to UniFilter; generate adds
 * nothing to the given layout.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.utils.Pair;

import java.util.List;

public class SpeakersFilter extends UniFilter
{
    public SpeakersFilter(List<Pair<String, List<Object> > > filters)
    {
        super(filters);

    }

    @Override
    public void generate(LinearLayout parentView, Context context)
    {

    }
}
