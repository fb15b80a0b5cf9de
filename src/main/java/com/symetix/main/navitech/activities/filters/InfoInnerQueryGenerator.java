/*
 * Builds the SQLite query for one level of info categories: getWhere turns numeric filter values
 * into OR conditions, and getQuery places them in a select over info_categories ordered by sort.
 * Only local database requests are handled.
 */
package com.symetix.main.navitech.activities.filters;

import android.util.Log;

import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.util.List;

public class InfoInnerQueryGenerator implements IUniFilterQueryGenerator {

    /**
     * Every number value becomes a condition, and they are ORed together. Example: parent=[3L,7L]
     * gives "WHERE parent=3 OR parent=7". Values of any other type are skipped.
     */
    private String getWhere(List<Pair<String, List<Object>>> filter_vals) {
        int fs = filter_vals.size();
        String where = "";

        for (int i=0;i<fs;i++)
        {
            Pair<String, List<Object>> p=filter_vals.get(i);

            int fvs=p.value.size();
            for (int j=0;j<fvs;j++)
            {
                Object obj=p.value.get(j);
                if (! (obj instanceof Number))
                    continue;
                if (where.length() != 0)
                    where = where + " OR ";

                where = where + p.key + "=" + obj;
            }
        }

        if (where.length()>0)
            where="WHERE "+where;

        return where;
    }


    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException
    {
        String where;
        String query;

        // A request of any type other than DB is rejected with URISyntaxException, so callers must
        // ask for DB data.
        if ( req_type!= DBRequestType.DB )
            throw new URISyntaxException("cannot process rest requests","incorrect request type");

        where=getWhere(filter_vals);

        // With no numeric values the WHERE clause is empty and every category row is returned.
        // Example: parent=[4L] gives "SELECT count, link, name, cat_id FROM info_categories WHERE
        // parent=4 ORDER BY sort".
        query="SELECT count, link, name, cat_id FROM info_categories "+where+" ORDER BY sort";
        Log.d("MY","Inner activity query: "+query);
        return new Pair<String, DBRequestType>(query,req_type);

    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type) {
        return null;
    }
}
