package com.symetix.main.navitech.activities.filters;

import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Builds the local SQL for the favourite speakers of the cabinet, with the columns of
 * SpeakersQueryGenerator: 0 id, 1 name, 2 regaliums, 3 icon, 4 added, 5 note.
 */
public class CabinetSpeakersQueryGenerator implements IUniFilterQueryGenerator
{
    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object> > > filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException
    {
        // Filter values, start and limit are ignored. Only speakers in sp_fav are listed, so added
        // is always 1.
        String query = "SELECT speakers.sp_id as id, TRIM(name) as name, TRIM(regaliums) as regaliums, icon, 1 as added, case when sp_notes.sp_id IS NULL then 0 else 1 end as note FROM speakers INNER JOIN sp_fav ON sp_fav.sp_id = speakers.sp_id LEFT JOIN sp_notes ON sp_notes.sp_id = speakers.sp_id ORDER BY TRIM(name)";
        return new Pair<>(query, req_type);
    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object> > > filter_vals, DBRequestType req_type)
    {
        return null;
    }
}
