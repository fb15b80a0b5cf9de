package com.symetix.main.navitech.activities.filters;

import android.util.Log;

import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Builds the local SQL for the favourite events of the cabinet, with one header row per day. The
 * columns are ScheduleQueryGenerator's: 0 day, 1 _sep, 2 ev_id, 3 time, 4 title, 5 description,
 * 6 sort2, 7 sort3, 8 now_text, 9 added, 10 note, 11 color.
 */
public class CabinetScheduleQueryGenerator implements IUniFilterQueryGenerator
{
    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException
    {
        if (req_type != DBRequestType.DB)
            throw new URISyntaxException("cannot process rest requests", "incorrect request type");

        // Filter values, start and limit are ignored. Event rows are computed as in the schedule,
        // but only for events in ev_fav, so added is always 1. Each day with such events gets a
        // header row: _sep=0, ev_id -1, NULL now_text and an empty sort2, which sorts it before
        // that day's events. Events with a free-text time have no day: they come first, under no
        // header.
        String query = "SELECT case when str_time!='' then null else date(start_time,'unixepoch') end as day, -1 as _sep, ev_dates.ev_id as ev_id, case when str_time!='' then str_time when start_time<0 then '' when end_time<0 then strftime('%H:%M',start_time, 'unixepoch') else strftime('%H:%M',start_time, 'unixepoch')||' - '|| strftime('%H:%M',end_time, 'unixepoch') end as time, title, description, start_time||'' as sort2, end_time||'' as sort3, case when (date() > date(start_time,'unixepoch') and date() < date(end_time,'unixepoch') )!=1 then null else 'сейчас' end as now_text, 1 as added, case when ev_notes.ev_id IS NULL then 0 else 1 end as note, ev_themes.color as color " +
                "FROM ev_dates " +
                "INNER JOIN ev_fav ON ev_dates.ev_id = ev_fav.ev_id " +
                "LEFT OUTER JOIN ev_notes ON ev_dates.ev_id = ev_notes.ev_id " +
                "LEFT OUTER JOIN theme_to_ev ON theme_to_ev.ev_id = ev_dates.ev_id " +
                "LEFT OUTER JOIN ev_themes ON theme_to_ev.th_id = ev_themes.th_id " +
                "UNION SELECT day, 0, -1, '', '', '', '', '', NULL, 0, 0, NULL FROM " +
                "(SELECT case when str_time!='' then null else date(start_time,'unixepoch') end as day " +
                "FROM ev_dates INNER JOIN ev_fav ON ev_dates.ev_id = ev_fav.ev_id) WHERE day IS NOT NULL " +
                "ORDER BY day, sort2";

        Log.d("MY", "CABINET SCHEDULE QUERY: " + query);
        return new Pair<String, DBRequestType>(query, req_type);
    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type)
    {
        return null;
    }
}
