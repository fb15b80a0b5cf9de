/*
 * Turns an "organizer" filter value into a REST URL that lists that organizer's expos in the
 * selected language. Only REST requests are accepted, and the host is read from DataSettings once,
 * when the generator is built.
 */
package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.util.Log;

import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.data.DataSettings;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.util.List;

public class ExposQueryGenerator implements IUniFilterQueryGenerator {

    private final String strHost;
    public ExposQueryGenerator (Context ctx)
    {
        strHost = DataSettings.getHost();
    }

    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException {
        String query;

        if ( req_type!= DBRequestType.REST )
            throw new URISyntaxException("cannot process rest requests","incorrect request type");

        String org_id=getOrg(filter_vals);
        // Example: organizer "7" gives host + "expos/rest/orgexpolist/7/" + language; with no
        // organizer entry, concatenation writes "null" in its place.
        query=strHost+"expos/rest/orgexpolist/"+org_id+"/"+ DataSettings.getSelectedLanguage();

        Log.d("MY",query);
        return new Pair<String, DBRequestType>(query,req_type);

    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type) {

        return null;
    }

    /**
     * The first "organizer" entry wins and must have at least one value, since its first value is
     * read without a size check.
     */
    private String getOrg(List<Pair<String, List<Object>>> filter_vals)
    {
        for (Pair<String, List<Object>> p:filter_vals)
        {
            Log.d("MY","ORG FILTER KEY: "+p.key);
            if ("organizer".equals(p.key))
            {
                return p.value.get(0).toString();
            }
        }
        return null;

    }


}
