/*
 * Builds SQLite query text for a search list that merges companies and events, with one heading
 * row above each group whose title comes from the string resources read in the constructor.
 * getFilterString picks the search text from the filter pairs. getQuery and getTotalQuery both use
 * that text to choose between listing every row of comp_search and event_search or running a
 * full-text prefix search. getQuery returns the row query paired with the request type, and
 * getTotalQuery wraps the same union in COUNT(*). Heading rows carry _sep 0 and data rows -1.
 * start and limit are never used.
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

public class SearchQueryGenerator implements IUniFilterQueryGenerator
{
    /**
     * Heading titles for the two groups, read once at construction and placed into the queries as
     * quoted SQL literals.
     */
    private final String strCompanies;
    private final String strEvents;

    public SearchQueryGenerator(Context ctx)
    {
        strCompanies = ctx.getResources().getString(R.string.searchactivity_companies);
        strEvents = ctx.getResources().getString(R.string.searchactivity_events);
    }

    /**
     * Walks the pairs in order, and each pair's values in order, and returns the first value that
     * is a String, whatever its key; non-String values such as a Long are skipped. It returns null
     * for an empty list or one holding no String, and both callers treat that the same as an empty
     * string.
     */
    private String getFilterString(List<Pair<String, List<Object> > > filter_vals)
    {
        for (int i = 0, fs = filter_vals.size(); i < fs; i++)
        {
            Pair<String, List<Object> > p = filter_vals.get(i);
            Log.d("SEARCH", "Getting filter string: " + p.key + " " + p.value.size());
            for (int j = 0, fvs = p.value.size(); j < fvs; j++)
            {
                Object obj = p.value.get(j);
                Log.d("SEARCH", "Getting filter string: " + obj);
                if(obj instanceof String)
                    return obj.toString();
            }
        }
        return null;
    }

    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>> > filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException
    {
        // Only local database requests get a query; the check throws URISyntaxException, which the
        // interface method declares.
        if (req_type != DBRequestType.DB)
            throw new URISyntaxException("cannot process rest requests", "incorrect request type");

        String query;
        String filter = getFilterString(filter_vals);

        Log.d("SEARCH", "FILTER STRING: " + filter);
        // With no search text every company and event is listed, ordered by myorder and then by
        // lower-cased title. The companies heading has myorder '1' and an empty sort1, so it sorts
        // before company rows with the same myorder, such as one titled 'acme'; the events heading
        // ('2') then precedes event rows ('3'). The outer CASE keeps a row's type when ct is '4',
        // '' or '-1' and otherwise reports '2'; for example, a company with cat_type 7 comes out
        // as type '2', and event rows, whose ct is '-1', keep type '1'.
        if (filter == null || filter.equals(""))
            query = "SELECT _sep, sort1, myorder, CASE WHEN ct ='4' OR ct='' OR ct='-1' THEN type ELSE '2' END as type, id, title, search, speakers, organizers, ct FROM(" +
                    "SELECT 0 as _sep, '' as sort1, '1' as myorder, '0' as type,-1 as ct,-1 as id,'"+strCompanies+"' as title,'' as search,'-1' as speakers,'-1' as organizers UNION " +
                    "SELECT -1 as _sep, lower(comp_search.title) as sort1, '1' as myorder, '0' as type,cat_type as ct,comp_id as id,comp_search.title as title,comp_search.descr as search,'-1' as speakers,'-1' " +
                    "as organizers FROM comp_search UNION " +
                    "SELECT 0 as _sep, '' as sort1, '2' as myorder, '0' as type,-1 as ct,-1 as id,'"+strEvents+"' as title,'' as search,'-1' as speakers,'-1' as organizers UNION " +
                    "SELECT -1 as _sep, lower(event_search.title) as sort1, '3' as myorder, '1' as type,'-1' as ct,id_ev as id,event_search.title as title,event_search.descr as search,event_search.speakers as speakers, " +
                    "event_search.organizers as organizers FROM event_search)ORDER BY myorder,sort1 COLLATE NOCASE";
        else
        {
            // quotes are doubled so the search text stays inside the SQL literals
            filter = filter.toUpperCase().replace("'", "''");
            // This branch repeats sort1 and myorder after the columns of the unfiltered branch,
            // which come in the same order; readers that use column indexes rely on it. MATCH
            // 'TEXT*' runs a full-text prefix search. sort1 is 1 when the title starts with the
            // text, so sort1 DESC puts those rows first and sort2 then orders them alphabetically.
            query= "SELECT _sep, sort1, myorder, CASE WHEN ct ='4' OR ct='' OR ct='-1' THEN type ELSE '2' END as type, id, title, search, speakers, organizers, ct, sort1, sort2, myorder FROM(" +
                    "SELECT 0 as _sep, '' as sort1, '' as sort2, '0' as myorder, '0' as type,-1 as ct,-1 as id,'"+strCompanies+"' as title,'' as search, '-1' as speakers,'-1' as organizers UNION " +
                    "SELECT -1 as _sep, comp_search.title LIKE '" + filter + "%' as sort1, lower(comp_search.title) as sort2, '1' as myorder, '0' as type,cat_type as ct,comp_id as id, comp_search.title as title, " +
                    "snippet(comp_search) as search,'-1' as speakers,'-1' as organizers FROM comp_search WHERE comp_search MATCH '" + filter + "*' "+
                    "UNION SELECT 0 as _sep, '' as sort1,  '' as sort2, '2' as myorder, '0' as type,-1 as ct,-1 as id,'"+strEvents+"' as title,'' as search, '-1' as speakers,'-1' as organizers UNION " +
                    "SELECT -1 as _sep, event_search.title LIKE '" + filter + "%' as sort1, lower(event_search.title) as sort2, '3' as myorder, '1' as type,'-1' as ct,id_ev as id, event_search.title as title, " +
                    "snippet(event_search) as search, event_search.speakers as speakers, " +
                    "event_search.organizers as organizers FROM event_search WHERE event_search MATCH '" + filter + "*')" +
                    " ORDER BY myorder ASC, sort1 DESC, sort2 ASC";
        }
        // The request type returned is the one passed in, which can only be DB after the check
        // above.
        return new Pair<String, DBRequestType>(query, req_type);
    }

    /**
     * Counts the rows of the same unions that getQuery builds and picks its branch by the same
     * null-or-empty rule, but it does not check req_type. The two heading rows are always counted:
     * for example, 3 matching companies and 2 matching events give 7, and a search with no matches
     * still gives 2.
     */
    @Override
    public String getTotalQuery(List<Pair<String, List<Object>> > filter_vals, DBRequestType req_type)
    {
        String query;
        String filter = getFilterString(filter_vals);
        if (filter == null || filter.equals(""))
            query = "SELECT COUNT(*) FROM(" +
                    "SELECT 0 as _sep, '' as sort1, '1' as myorder, '0' as type,-1 as ct,-1 as id,'" + strCompanies + "' as title,'' as search,'-1' as speakers,'-1' as organizers UNION " +
                    "SELECT -1 as _sep, lower(comp_search.title) as sort1, '1' as myorder, '0' as type,cat_type as ct,comp_id as id,comp_search.title as title,comp_search.descr as search,'-1' as speakers,'-1' " +
                    "as organizers FROM comp_search UNION " +
                    "SELECT 0 as _sep, '' as sort1, '2' as myorder, '0' as type,-1 as ct,-1 as id,'" + strEvents + "' as title,'' as search,'-1' as speakers,'-1' as organizers UNION " +
                    "SELECT -1 as _sep, lower(event_search.title) as sort1, '3' as myorder, '1' as type,'-1' as ct,id_ev as id,event_search.title as title,event_search.descr as search,event_search.speakers as speakers, " +
                    "event_search.organizers as organizers FROM event_search)";
        else
        {
            // quotes are doubled so the search text stays inside the SQL literals
            filter = filter.toUpperCase().replace("'", "''");
            // Only the row count matters here, so this union leaves out the outer column list and
            // the ORDER BY; the heading titles do not change the count.
            query= "SELECT COUNT(*) FROM(" +
                    "SELECT 0 as _sep, '' as sort1, '' as sort2, '0' as myorder, '0' as type,-1 as ct,-1 as id,'Компании' as title,'' as search, '-1' as speakers,'-1' as organizers UNION " +
                    "SELECT -1 as _sep, comp_search.title LIKE '" + filter + "%' as sort1, lower(comp_search.title) as sort2, '1' as myorder, '0' as type,cat_type as ct,comp_id as id, comp_search.title as title, " +
                    "snippet(comp_search) as search,'-1' as speakers,'-1' as organizers FROM comp_search WHERE comp_search MATCH '" + filter + "*' "+
                    "UNION SELECT 0 as _sep, '' as sort1,  '' as sort2, '2' as myorder, '0' as type,-1 as ct,-1 as id,'Программа' as title,'' as search, '-1' as speakers,'-1' as organizers UNION " +
                    "SELECT -1 as _sep, event_search.title LIKE '" + filter + "%' as sort1, lower(event_search.title) as sort2, '3' as myorder, '1' as type,'-1' as ct,id_ev as id, event_search.title as title, " +
                    "snippet(event_search) as search, event_search.speakers as speakers, " +
                    "event_search.organizers as organizers FROM event_search WHERE event_search MATCH '" + filter + "*') ";
        }
        return query;
    }
}
