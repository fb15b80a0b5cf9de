/*
 * A query generator for the users list keyed by zone. The constructor reads the labels for synched
 * and non-synched users from resources. getQuery accepts only DB requests, then reads the zone id
 * from the filter pairs and logs it; neither getQuery nor getTotalQuery builds any SQL text.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.util.Log;

import com.symetix.main.navitech.R;
import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.util.List;

public class UsersQueryGenerator implements IUniFilterQueryGenerator
{
    private final String strSynched;
    private final String strUnsynched;

    public UsersQueryGenerator(Context ctx)
    {
        strSynched = ctx.getResources().getString(R.string.synched_users);
        strUnsynched = ctx.getResources().getString(R.string.non_synched_users);
    }

    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object> > > filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException
    {
        if (req_type != DBRequestType.DB)
            throw new URISyntaxException("cannot process rest requests", "incorrect request type");

        String zoneId = getZoneId(filter_vals);
        Log.d("UsersQG", "Zone: " + zoneId);

        return null;
    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object> > > filter_vals, DBRequestType req_type)
    {
        return null;
    }

    /**
     * Returns the text of the first value of the first pair whose key is ZONE_KEY; for example, a
     * Long 5 gives "5". It returns null when no pair has that key, and get(0) throws if that
     * pair's list is empty.
     */
    private String getZoneId(List<Pair<String, List<Object> > > filter_vals) {
        String zoneId = null;
        for(Pair<String, List<Object> > p : filter_vals) {
            if(UsersFilter.ZONE_KEY.equals(p.key)) {
                zoneId = p.value.get(0).toString();
                break;
            }
        }
        return zoneId;
    }
}
