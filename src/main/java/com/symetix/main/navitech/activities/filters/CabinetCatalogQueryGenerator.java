package com.symetix.main.navitech.activities.filters;

import android.content.Context;
import android.util.Log;

import com.symetix.main.navitech.R;
import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Builds the local SQL for the favourite companies of the cabinet, grouped as in the catalogue: a
 * featured header, the featured favourites, an all-companies header, then the other favourites.
 * The columns are CatalogQueryGenerator's with the id in place of counter too, because the
 * favourites tab reads the id from column 3 and CabinetActivity from column 2: 0 _sep, 1 sort1,
 * 2 id, 3 comp_id, 4 name, 5 type, 6 pav_id, 7 dest_id, 8 icon, 9 myorder, 10 bolded, 11 is_comp,
 * 12 added, 13 note.
 */
public class CabinetCatalogQueryGenerator implements IUniFilterQueryGenerator
{
    private final String strFeatured;
    private final String strAllCompanies;

    public CabinetCatalogQueryGenerator(Context ctx)
    {
        // Quotes are doubled so the header titles stay inside their SQL literals.
        strFeatured = ctx.getResources().getString(R.string.catalogactivity_featured_companies).replace("'", "''");
        strAllCompanies = ctx.getResources().getString(R.string.catalogactivity_all_companies).replace("'", "''");
    }

    /**
     * The favourite companies with the given featured flag, in myorder group myorder.
     */
    private String getCompanies(int featured, String myorder)
    {
        return "SELECT -1 as _sep, trim(lower(companies.name),' \"') as sort1, companies.comp_id as id, companies.comp_id as comp_id, companies.name as name, 1 as type, t.name_id as pav_id, t.dest_id as dest_id, companies.icon as icon, '" + myorder + "' as myorder, companies.bolded as bolded, 1 as is_comp, " +
                "1 as added, case when comp_notes.comp_id IS NULL then 0 else 1 end as note " +
                "FROM companies " +
                "INNER JOIN comp_fav ON companies.comp_id = comp_fav.comp_id " +
                "LEFT OUTER JOIN comp_notes ON companies.comp_id = comp_notes.comp_id " +
                "LEFT OUTER JOIN " +
                "(SELECT  pavilions.name_id as name_id, pavilions.level as level_id, dest_id, pav_to_comp.comp_id as comp_id FROM pavilions " +
                "INNER JOIN pav_to_comp ON (name_id = pav_name_id AND level_id = pav_to_comp.level)) " +
                "as t ON (companies.comp_id = t.comp_id)" +
                " WHERE featured=" + featured + " ";
    }

    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException
    {
        if (req_type != DBRequestType.DB)
            throw new URISyntaxException("cannot process rest requests", "incorrect request type");

        // Filter values, start and limit are ignored. Header rows have _sep=0 and id=-1; myorder
        // '1' to '4' puts each header before its group, and sort1 orders the group by name.
        String query = "SELECT 0 as _sep, '' as sort1, -1 as id, -1 as comp_id, '" + strFeatured + "' as name, -1 as type, '' as pav_id, -1 as dest_id, '' as icon, '1' as myorder, 0 as bolded, 0 as is_comp, 0 as added, 0 as note " +
                "UNION " + getCompanies(1, "2") +
                "UNION SELECT 0 as _sep, '' as sort1, -1 as id, -1 as comp_id, '" + strAllCompanies + "' as name, -1 as type, '' as pav_id, -1 as dest_id, '' as icon, '3' as myorder, 0 as bolded, 0 as is_comp, 0 as added, 0 as note " +
                "UNION " + getCompanies(0, "4") +
                "ORDER BY myorder,sort1 COLLATE NOCASE";

        Log.d("MY", query);
        return new Pair<String, DBRequestType>(query, req_type);
    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type)
    {
        return null;
    }
}
