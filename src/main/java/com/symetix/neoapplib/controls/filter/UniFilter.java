/*
 * Keeps filter values as key and value-list pairs and turns them into list cursors from an SQLite
 * database, a REST JSON response or a custom generator. Subclasses build the filter UI in generate
 * and set the values through initFilters or addFilters. applyFilters compares the values with a
 * snapshot and tells the listener only when something changed. For a query, defineQuerying picks
 * the source, getQuery asks the query generator for the query text and type, and getCursor runs it
 * and records total. REST responses can be copied into a cache file that getCachedCursor reads
 * back.
 */
package com.symetix.neoapplib.controls.filter;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.symetix.neoapplib.controls.cursor.ICustomDefinedListCursorGenerator;
import com.symetix.neoapplib.controls.cursor.IJSONListCursorGenerator;
import com.symetix.neoapplib.controls.cursor.IListCursor;
import com.symetix.neoapplib.controls.cursor.InMemListCursor;
import com.symetix.neoapplib.controls.cursor.InMemRaw;
import com.symetix.neoapplib.controls.cursor.SQLiteListCursor;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataBaseSupporter;
import com.symetix.neoapplib.db.ISqlSelectMode;
import com.symetix.neoapplib.utils.HttpReqType;
import com.symetix.neoapplib.utils.JSONGetter;
import com.symetix.neoapplib.utils.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UniFilter {
	/**
	 * Current filter values, in the order they were added.
	 */
	protected List<Pair<String, List<Object>>> filter_vals = new ArrayList<Pair<String, List<Object>>>();
	/**
	 * Snapshot of filter_vals taken by the last fillVals call, used to detect changes.
	 */
	protected List<Pair<String, List<Object>>> prev_filter_vals = new ArrayList<Pair<String, List<Object>>>();
	protected IUniFilterQueryGenerator query_gen;
	protected IJSONListCursorGenerator json_cursor_gen;
	protected ICustomDefinedListCursorGenerator customdefined_cursor_gen;
	protected int total = 0;
	/**
	 * Page size handed to the query generator; it stays -1 unless setLimit is called.
	 */
	protected int limit = -1;
	protected IUniFilterListener filterListener = null;

	protected DBRequestType defined_req_type = null;
	protected DataBaseSupporter defined_dbHelper = null;

	protected File cacheFile = null;
	private int totalCached = 0;

	public UniFilter(){
		super();
		initFilters(null);
	}
	
	public <T> UniFilter(List<Pair<String, List<T>>> filters) {
		super();
		initFilters(filters);
	}

	protected <T> void initFilters(List<Pair<String, List<T>>> filters){
		fillFilters(filters, filter_vals, true);
	}

	protected <T> void addFilters(List<Pair<String, List<T>>> filters){
		fillFilters(filters, filter_vals, false);
	}

	
	/**
	 * Copies each input pair into toFill under a new list that keeps only Integer, Long, Double,
	 * Float, Boolean and String values. Other values are dropped, but the key is kept, even with
	 * an empty list. With clear set, toFill is emptied first. Without it, the first existing pair
	 * with the same key as each input pair is removed, and the new pair is appended at the end. A
	 * null input leaves toFill untouched.
	 */
	private <T> void fillFilters(List<Pair<String, List<T>>> in, List<Pair<String, List<Object>>> toFill, boolean clear){
		if(in != null){
			int l = in.size();
			if(clear)
				toFill.clear();
			else {
				for (Pair<String, List<T>> kv : in) {
					final int s = toFill.size();
					for (int j = 0; j < s; ++j) {
						if (toFill.get(j).key.equals(kv.key)) {
							toFill.remove(j);
							break;
						}
					}
				}
			}
			for (int i = 0; i < l; ++i) {
				final Pair<String, List<T>> p1 = in.get(i);
				final List<T> list = p1.value;
				int ll = p1.value.size();
				final List<Object> newlist = new ArrayList<Object>();
				for (int j = 0; j < ll; ++j) {
					T obj = list.get(j);
					if (obj instanceof Integer || obj instanceof Long || obj instanceof Double || obj instanceof Float || obj instanceof Boolean || obj instanceof String)
						newlist.add(obj);
				}
				toFill.add(new Pair<String, List<Object>>(p1.key, newlist));
			}
		}
	}
	
	/**
	 * Reports whether filter_vals differs from the snapshot. Neither key order nor value order
	 * matters, but value counts do: [2,1] against [1,2] counts as unchanged. For each key, the
	 * first snapshot pair with an equal key is the one compared.
	 */
	protected boolean fillVals(){
		boolean changed = false;

		int fs = filter_vals.size();
		if(fs == prev_filter_vals.size()){
			for (int i = 0; i < fs; ++i) {
				Pair<String, List<Object>> p = filter_vals.get(i);
				final int vl = p.value.size();

				Pair<String, List<Object>> prev_kv = null;
				for (int pf_i = 0; pf_i < fs; ++pf_i)
					if(prev_filter_vals.get(pf_i).key.equals(p.key)){
						prev_kv = prev_filter_vals.get(pf_i);
						break;
					}

				if(prev_kv != null && vl == prev_kv.value.size()) {
					boolean contains = false;
					// Snapshot indices that are already matched, so a duplicate must be matched by
					// its own copy. [1,1,2] against [1,2,2] is a change, because the second 1
					// finds no unused match.
					final List<Integer> used = new ArrayList<Integer>();
					for (int j = 0; j < vl; ++j) {
						final Object obj = p.value.get(j);
						contains = false;
						for (int pf_j = 0; pf_j < vl; ++pf_j)
							if (prev_kv.value.get(pf_j).equals(obj)
									&& !used.contains(pf_j)) {
								used.add(pf_j);
								contains = true;
								break;
							}
						if (!contains) {
							changed = true;
							break;
						}
					}
				} else
					changed = true;

				if(changed)
					break;
			}
		} else
			changed = true;

		// The snapshot is replaced whatever the result, so a second call with the same values
		// returns false.
		fillFilters(filter_vals, prev_filter_vals, true);

		return changed;
	}
	
	public abstract void generate(LinearLayout container, Context ctx);

	public void applyFilters() throws IOException, JSONException, URISyntaxException{
		// The listener runs only on a detected change, while refresh below always runs it.
		if(fillVals())
			filterApplied();
	}
	public void refresh() throws IOException, JSONException, URISyntaxException{
		filterApplied();
	}

	private class DBSelect implements ISqlSelectMode {
		private String query;

		public DBSelect(String query){
			this.query = query;
		}

		@Override
		public String getSelectRequest() {
			return query;
		}
	}

	public Pair<String, DBRequestType> getQuery(DBRequestType req_type, int start) throws URISyntaxException{
		// Without a query generator, only CUSTOM yields a request, with null query text; any other
		// type yields null.
		return query_gen != null ? query_gen.getQuery(filter_vals, req_type, start, limit) : req_type == DBRequestType.CUSTOM ? new Pair<String, DBRequestType>(null, req_type) : null;
	}

	public void defineQuerying(DBRequestType req_type, DataBaseSupporter dbHelper){
		defined_req_type = req_type;
		defined_dbHelper = dbHelper;
	}

	public IListCursor queryWithCursor() throws IOException, JSONException, URISyntaxException{
		return queryWithCursor(-1, null);
	}

	public IListCursor queryWithCursor(int start, InMemRaw lastraw) throws IOException, JSONException, URISyntaxException{
		// DB needs a helper, while REST and CUSTOM do not. Any other case, including before
		// defineQuerying, returns null.
		return (defined_req_type == DBRequestType.DB && defined_dbHelper != null) || (defined_req_type == DBRequestType.REST || defined_req_type == DBRequestType.CUSTOM) ? getCursor(defined_req_type, defined_dbHelper, start, lastraw) : null;
	}

	public IListCursor getCursor(DBRequestType req_type, DataBaseSupporter dbHelper, int start, InMemRaw lastraw) throws IOException, JSONException, URISyntaxException{
		return getCursor(getQuery(req_type, start), dbHelper, lastraw);
	}

	public IListCursor getCursor(Pair<String, DBRequestType> request, DataBaseSupporter dbHelper, InMemRaw lastraw) throws IOException, JSONException{
		Log.d("UniFilter", "QUERY WITH CURSOR: "+request);
		IListCursor cursor = null;

		// Each branch sets total as a side effect, so getTotal reports the last cursor built here.
		switch(request.value){
			case DB:
				cursor = new SQLiteListCursor(dbHelper.select(new DBSelect(request.key)));
				total = cursor.getCount();
				break;

			case REST:
				Log.d("UniFilter", "REQUEST JSON");
				// The response comes back as the parsed object and its raw text; the raw text is
				// what gets cached.
				final Pair<JSONObject, String> json = (Pair<JSONObject, String>) JSONGetter.getJSON(request.key, HttpReqType.GET, null, -1, -1, false);
				total = json_cursor_gen.getTotal(json.key);
				cursor = json_cursor_gen.getCursor(json.key, lastraw);
				Log.d("UniFilter", "GOT RESPONSE");
				// The cache is overwritten only while cacheFile is set and the file exists; this
				// code never creates the file.
				if(cacheFile != null && cacheFile.exists()) {
					Log.d("UniFilter", "PUT IN CACHE: "+json.value);
					Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile), "UTF-8"));
					try {
						out.write(json.value);
					} finally {
						out.close();
					}
				}
				break;

			case CUSTOM:
				Log.d("UniFilter", "CUSTOM CURSOR");
				total = customdefined_cursor_gen.getTotal();
				cursor = customdefined_cursor_gen.getCursor();
		}

		return cursor;
	}

	public IListCursor getCachedCursor() throws IOException, JSONException, URISyntaxException {
		InMemListCursor cursor = null;
		// The cache is read only for a REST source that has a cache file and a JSON generator;
		// otherwise the result is null and totalCached is 0.
		if(defined_req_type == DBRequestType.REST && cacheFile != null && cacheFile.exists() && json_cursor_gen != null) {
			final BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile), "UTF8"));
			String s = "";
			for (; ; ) {
				final String line = in.readLine();
				if(line == null)
					break;
				// Lines are joined with no separator; in valid JSON a line break can only be
				// whitespace between tokens.
				s += line;
			}
			in.close();
			Log.d("UniFilter", "Cached cursor: " + s);
			// A file holding only whitespace falls through, giving null and totalCached 0.
			if(s.trim().length() > 0) {
				final JSONObject cachedJson = new JSONObject(s);
				totalCached = json_cursor_gen.getTotal(cachedJson);
				return json_cursor_gen.getCursor(cachedJson, null);
			}
		}
		totalCached = 0;

		return cursor;
	}
	/**
	 * Total recorded by the last getCachedCursor call.
	 */
	public int getTotalCached() throws IOException, JSONException, URISyntaxException {
		return totalCached;
	}


	public void setJSONCursorGenerator(IJSONListCursorGenerator json_cursor_gen){
		this.json_cursor_gen = json_cursor_gen;
	}

	public void setSelfDefinedCursorGenerator(ICustomDefinedListCursorGenerator customdefined_cursor_gen){
		this.customdefined_cursor_gen = customdefined_cursor_gen;
	}
	
	public void setQueryGenerator(IUniFilterQueryGenerator query_gen){
		this.query_gen = query_gen;
	}
	
	public void setFilterListener(IUniFilterListener filter_l){
		// The lock is the instance itself, shared with filterApplied, setCache and disableCache.
		synchronized(this) {
			filterListener = filter_l;
		}
	}
	
	public void removeFilterListener(){
		synchronized(this) {
			filterListener = null;
		}
	}

	protected void filterApplied() throws IOException, JSONException, URISyntaxException{
		// The listener runs while the lock is held, so setting or removing the listener from
		// another thread waits until it returns.
		synchronized(this) {
			if (filterListener != null)
				filterListener.filterApplied(this);
		}
	}
	
	/**
	 * Total recorded by the last getCursor call; 0 before any call.
	 */
	public int getTotal(){
		return total;
	}

	public void setLimit(int limit){
		this.limit = limit;
	}

	/**
	 * The file name is the hash of the subclass's canonical name, so all instances of one subclass
	 * share one file per directory. The hash may be negative, as in "-42.json". cachedStr is
	 * written only when the file is new.
	 */
	public void setCache(File cacheDir, String cachedStr) throws IOException{
		synchronized(this) {
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			cacheFile = new File(cacheDir.getAbsolutePath() + "/" + (getClass().getCanonicalName().hashCode()) + ".json");
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();

				Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile), "UTF-8"));
				try {
					out.write(cachedStr);
				} finally {
					out.close();
				}
			}
		}
	}

	public void disableCache(){
		synchronized(this) {
			cacheFile = null;
		}
	}
}
