/*
 * Builds the SQLite query for the company catalog list from filter values: getCatId picks the
 * category from the "parent" entry, and getQuery splices it, the localized section labels and the
 * is_comp flag into one UNION query. The rows come out as a header for featured companies, the
 * featured companies, a header for all companies, and then the rest, so one list can show both
 * sections. Only local database requests are handled; any other request type is rejected with an
 * exception.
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

public class CatalogQueryGenerator implements IUniFilterQueryGenerator
{
    /**
     * Localized labels read once at construction and used as the name of the two header rows.
     */
    private final String strFeatured;
    private final String strAllCompanies;
    /**
     * Written into every company row's is_comp column as 1 or 0; the one-argument constructor sets
     * it to true.
     */
    private final boolean is_comp;

    public CatalogQueryGenerator(Context ctx)
    {
        strFeatured=ctx.getResources().getString(R.string.catalogactivity_featured_companies);
        strAllCompanies=ctx.getResources().getString(R.string.catalogactivity_all_companies);
        is_comp=true;
    }
    public CatalogQueryGenerator ( Context ctx, boolean is_comp)
    {
        strFeatured=ctx.getResources().getString(R.string.catalogactivity_featured_companies);
        strAllCompanies=ctx.getResources().getString(R.string.catalogactivity_all_companies);
        this.is_comp=is_comp;
    }

    /**
     * Joins each Long value as key=value with OR and prefixes WHERE; values of other types are
     * skipped, and an empty result stays empty. Example: parent=[5L,9L] gives "WHERE parent=5 OR
     * parent=9".
     */
    private String getWhere (List<Pair<String, List<Object>>> filter_vals)
    {
        int fs=filter_vals.size();
        String where="";

        for (int i=0;i<fs;i++)
        {
            Pair<String, List<Object>> p=filter_vals.get(i);
            int fvs=p.value.size();
            for (int j=0;j<fvs;j++)
            {
                Object obj=p.value.get(j);
                if (! (obj instanceof Long))
                    continue;
                Long pv=(Long)obj;
                if (pv!=null)
                {
                    if (where.length()!=0)
                        where=where+" OR ";

                    where=where + p.key+"="+pv;
                }
            }
        }

        if (where.length()>0)
            where="WHERE "+where;

        return where;
    }

    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException {
        String query;
        String where;

        // Only DB requests yield SQL here; a REST request ends in URISyntaxException.
        if ( req_type!=DBRequestType.DB )
            throw new URISyntaxException("cannot process rest requests","incorrect request type");

        where=getWhere(filter_vals);


        String catId=getCatId(filter_vals);

        String catIdWhere = "";
        // Example: catId "12" gives " WHERE cat_id=12 ", so the cat_to_comp subqueries keep only
        // that category's companies; with no category they take every company linked to any
        // category.
        if (catId!=null)
            catIdWhere = " WHERE cat_id="+catId + " ";

        Log.d("MY","catIdWhere: " + catIdWhere);

        String is_comp_str="1";
        if (!is_comp)
            is_comp_str="0";


        // myorder orders the four parts: '1' featured header, '2' featured companies, '3'
        // all-companies header, '4' other companies. sort1 (the lowercased name with spaces and
        // double quotes trimmed) sorts names within a part. _sep is 0 on header rows and -1 on
        // company rows. added and note are 1 when a comp_fav or comp_notes row exists. pav_id and
        // dest_id come from the pavilion join and are null for a company with no pavilion link.
        query="SELECT 0 as _sep, '' as sort1, -1 as id, 0 as counter, '"+strFeatured+"' as name, -1 as type, '' as pav_id, -1 as dest_id, '' as icon, '1' as myorder, 0 as bolded, 0 as is_comp, 0 as added, 0 as note " +

            "UNION SELECT -1 as _sep, trim(lower(companies.name),' \"') as sort1, companies.comp_id as id, 0 as counter, companies.name as name, 1 as type, t.name_id as pav_id, t.dest_id as dest_id, companies.icon as icon, '2' as myorder, companies.bolded as bolded, "+is_comp_str+" as is_comp, " +
            "case when comp_fav.comp_id IS NULL then 0 else 1 end as added, " + "case when comp_notes.comp_id IS NULL then 0 else 1 end as note " +
            "FROM companies " +
            "LEFT OUTER JOIN comp_fav ON companies.comp_id = comp_fav.comp_id " +
            "LEFT OUTER JOIN comp_notes ON companies.comp_id = comp_notes.comp_id " +
            "LEFT OUTER JOIN " +
            "(SELECT  pavilions.name_id as name_id, pavilions.level as level_id, dest_id, pav_to_comp.comp_id as comp_id FROM pavilions " +
            "INNER JOIN pav_to_comp ON (name_id = pav_name_id AND level_id = pav_to_comp.level)) " +
            "as t ON (companies.comp_id = t.comp_id)" +
            " WHERE  featured=1 AND companies.comp_id IN (SELECT comp_id FROM cat_to_comp "+catIdWhere+") " +

            "UNION SELECT 0 as _sep, '' as sort1, -1 as id, 0 as counter, '"+strAllCompanies+"' as name, -1 as type, '' as pav_id, -1 as dest_id, '' as icon, '3' as myorder, 0 as bolded, 0 as is_comp, 0 as added, 0 as note " +

            "UNION SELECT -1 as _sep, trim(lower(companies.name),' \"') as sort1, companies.comp_id as id, 0 as counter, companies.name as name, 1 as type, t.name_id as pav_id, t.dest_id as dest_id, companies.icon as icon, '4' as myorder, companies.bolded as bolded, "+is_comp_str+" as is_comp, " +
            "case when comp_fav.comp_id IS NULL then 0 else 1 end as added, " + "case when comp_notes.comp_id IS NULL then 0 else 1 end as note " +
            "FROM companies " +
            "LEFT OUTER JOIN comp_fav ON companies.comp_id = comp_fav.comp_id " +
            "LEFT OUTER JOIN comp_notes ON companies.comp_id = comp_notes.comp_id " +
            "LEFT OUTER JOIN " +
            "(SELECT  pavilions.name_id as name_id, pavilions.level as level_id, dest_id, pav_to_comp.comp_id as comp_id FROM pavilions " +
            "INNER JOIN pav_to_comp ON (name_id = pav_name_id AND level_id = pav_to_comp.level)) " +
            "as t ON (companies.comp_id = t.comp_id)" +
            " WHERE  featured=0 AND companies.comp_id IN (SELECT comp_id FROM cat_to_comp "+catIdWhere+") ORDER BY myorder,sort1 COLLATE NOCASE";

        Log.d("MY",query);
        return new Pair<String, DBRequestType>(query,req_type);

    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type) {

        return null;
    }

    /**
     * Returns the first value of the first "parent" entry that has any value, as text, or null
     * when there is none.
     */
    private String getCatId(List<Pair<String, List<Object>>> filter_vals)
    {
        String s = null;
        for (Pair<String, List<Object>> p:filter_vals)
        {
            if ("parent".equals(p.key) && p.value.size()>0)
            {
                s = p.value.get(0).toString();
                break;
            }
        }
        return s;
    }

}
