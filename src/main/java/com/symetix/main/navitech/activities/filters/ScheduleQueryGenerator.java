/*
 * Builds the SQLite query for the event schedule: getWhere turns string filter values into
 * conditions, getDayFilter finds an optional day, and getQuery wraps the event select in paging
 * and, for a day, adds morning, afternoon and evening header rows. Each event row gets a display
 * day, a time text, sort keys, and favourite, note and theme colour fields. Only local database
 * requests are handled.
 */
package com.symetix.main.navitech.activities.filters;

import android.util.Log;

import com.symetix.neoapplib.controls.filter.IUniFilterQueryGenerator;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.utils.Pair;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScheduleQueryGenerator implements IUniFilterQueryGenerator {


    /**
     * Values of one key are ORed inside parentheses and the groups are ANDed; quotes are doubled
     * and non-String values skipped. Example: hall=['A','B'], track=['X'] gives "WHERE  ( hall='A'
     * OR hall='B' )  AND  ( track='X' ) ".
     */
    private String getWhere (List<Pair<String, List<Object>>> filter_vals)
    {
        int fs=filter_vals.size();
        String where="";

        for (int i=0;i<fs;i++)
        {
            Pair<String, List<Object>> p=filter_vals.get(i);
            int fvs=p.value.size();
            String sub_where = "";
            for (int j=0;j<fvs;j++)
            {
                Object obj=p.value.get(j);
                if (! (obj instanceof String))
                    continue;
                if (obj!=null)
                {
                    if (sub_where.length()!=0)
                        sub_where=sub_where+" OR ";

                    // quotes are doubled so the value stays inside the SQL literal
                    sub_where=sub_where + p.key+"='"+obj.toString().replace("'", "''")+"'";
                }
            }
            if (sub_where.length()!=0){
                if (where.length()!=0)
                    where=where+" AND ";
                where = where + " ( "+sub_where+" ) ";
            }

        }

        if (where.length()>0)
            where="WHERE "+where;
        Log.d("SCHEDULE",where);

        return where;
    }

    /**
     * Inside a "day_filter" entry the last non-null String value wins; the search stops at the
     * first such entry that yields one and returns null when none does.
     */
    private String getDayFilter(List<Pair<String, List<Object>>> filter_vals)
    {
        int fs=filter_vals.size();
        String day_filt = null;

        for (int i=0;i<fs;i++)
        {
            Pair<String, List<Object>> p=filter_vals.get(i);
            int fvs=p.value.size();
            Log.d("DATE",p.key+" "+fvs);
            if (p.key.equals("day_filter"))
            {
                for (int j=0;j<fvs;j++)
                {

                    Object obj=p.value.get(j);
                    Log.d("DATE","HAS FILTER: "+obj);
                    if (obj!=null && obj instanceof String)
                        day_filt = obj.toString();
                }
                if (day_filt!=null)
                    break;
            }
        }
        return day_filt;
    }

    @Override
    public Pair<String, DBRequestType> getQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type, int start, int limit) throws URISyntaxException
    {
        String query;
        String where;

        if ( req_type!= DBRequestType.DB )
            throw new URISyntaxException("cannot process rest requests","incorrect request type");

        where=getWhere(filter_vals);
        String day_filter = getDayFilter(filter_vals);


        // Events with a str_time get a null day and show that text as time; otherwise time is
        // empty for a negative start, "HH:MM" for a negative end, else "HH:MM - HH:MM". sort2 and
        // sort3 are the start and end times as text. now_text is 'сейчас' ("now") only while today
        // lies strictly between the start and end dates.
        query="SELECT * FROM (SELECT case when str_time!='' then null else date(start_time,'unixepoch') end as day, -1 as _sep, ev_dates.ev_id as ev_id, case when str_time!='' then str_time when start_time<0 then '' when end_time<0 then strftime('%H:%M',start_time, 'unixepoch') else strftime('%H:%M',start_time, 'unixepoch')||' - '|| strftime('%H:%M',end_time, 'unixepoch') end as time, title, description, start_time||''as sort2, end_time||''as sort3, case when (date() > date(start_time,'unixepoch') and date() < date(end_time,'unixepoch') )!=1 then null else 'сейчас' end as now_text, case when ev_fav.ev_id IS NULL then 0 else 1 end as added, case when ev_notes.ev_id IS NULL then 0 else 1 end as note, ev_themes.color as color " +
                "FROM ev_dates " +
                "OUTER LEFT JOIN ev_fav ON ev_dates.ev_id = ev_fav.ev_id " +
                "OUTER LEFT JOIN ev_notes ON ev_dates.ev_id = ev_notes.ev_id " +
                "OUTER LEFT JOIN theme_to_ev ON theme_to_ev.ev_id = ev_dates.ev_id " +
                "OUTER LEFT JOIN ev_themes ON theme_to_ev.th_id = ev_themes.th_id ";
        query+=where+" ";

        // A limit with a negative start pages from 0; a start of -1 with no limit means no paging.
        // SQLite pages after ORDER BY, and LIMIT -1 means no limit.
        String paging="";
        if (limit>0 && start<0) start=0;
        if (start>-1) {
            paging="LIMIT "+(limit>0 ? limit : -1)+" OFFSET "+start+" ";

        }

        query=query+"ORDER BY day, sort2 "+paging+") ";
        Log.d("EVENT","EVENT DAY FILTER: "+ day_filter);

        if (day_filter!=null)
        {
            // The day must be in MM.dd.yy form and is read as UTC midnight; a parse failure prints
            // the stack trace and leaves the query without header rows.
            DateFormat df = new SimpleDateFormat("MM.dd.yy");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date result;
            try {
                result = df.parse(day_filter);

                long day_t=result.getTime()/1000;

                Log.d("DATE",""+((result.getTime()/1000)+19800));

                // Each UNION adds one header row with _sep 0, the label as title, and sort2 set to
                // the day start in seconds plus a fixed offset, so ORDER BY day, sort2 places it
                // among that day's events. The rows are taken FROM ev_dates, so UNION collapses
                // them to one, and an empty ev_dates gives no header. Paging limits only the
                // events, not these rows.
                query=query+"UNION SELECT date("+day_t+",'unixepoch'), 0 as _sep,'-1', '-1', 'Утром', '-1','"+(day_t+19800)+"', '', '', 0, 0, -1 FROM ev_dates ORDER BY day, sort2";
                query="SELECT * FROM ("+query+") UNION SELECT date("+day_t+",'unixepoch'), 0 as _sep,'-1', '-1', 'Днем', '-1','"+(day_t+43200)+"', '', '', 0, 0, -1 FROM ev_dates ORDER BY day, sort2";
                query="SELECT * FROM ("+query+") UNION SELECT date("+day_t+",'unixepoch'), 0 as _sep,'-1', '-1', 'Вечером', '-1','"+(day_t+61200)+"', '', '', 0, 0, -1 FROM ev_dates ORDER BY day, sort2";


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Log.d("MY","SPEAKERS QUERY: "+query);
        return new Pair<String, DBRequestType>(query,req_type);

    }

    @Override
    public String getTotalQuery(List<Pair<String, List<Object>>> filter_vals, DBRequestType req_type) {

        return null;
    }
}
