/*
 * Returns one fixed SQL query that lists every speaker by trimmed name, with trimmed regaliums and
 * icon. The added and note columns are 1 when a matching sp_id row exists in sp_fav or sp_notes,
 * and 0 otherwise. Filter values, start and limit are ignored, and the request type is returned
 * unchecked.
 */
package com.symetix.main.navitech.activities.filters;

import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.util.List;

public class SpeakersQueryGenerator implements IUniFilterQueryGenerator
{
    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object> > > filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException
    {
        String query = "SELECT speakers.sp_id as id, TRIM(name) as name, TRIM(regaliums) as regaliums, icon, case when sp_fav.sp_id IS NULL then 0 else 1 end as added, case when sp_notes.sp_id IS NULL then 0 else 1 end as note FROM speakers LEFT JOIN sp_fav ON sp_fav.sp_id = speakers.sp_id LEFT JOIN sp_notes ON sp_notes.sp_id = speakers.sp_id ORDER BY TRIM(name)";
        return new Pair<>(query, req_type);
    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object> > > filter_vals, DBRequestType req_type)
    {
        return null;
    }
}
