/*
 * Feeds a ListView from an IListCursor whose rows are either items or, when a separator column
 * holds 0, section separators, and draws both kinds through one inflated layout whose item and
 * separator parts are shown or hidden per row. Counting builds per-row match and separator flags
 * and per-section item counts; myposition then maps each visible position to a cursor row, moving
 * the cursor as a side effect that getView, isEnabled and the checkbox callback rely on. Data
 * arrives from a UniFilter: InitTask replaces the cursor, first with a cached result and then with
 * a fresh query, and LoadMoreTask appends the next page to an in-memory cursor, both applying
 * changes on the UI thread. An extra expander row is appended while the filter reports more rows
 * than are loaded, and the shared loading flag makes expand skip and InitTask wait while a load
 * runs.
 */
package com.symetix.neoapplib.controls.list;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symetix.neoapplib.controls.cursor.IListCursor;
import com.symetix.neoapplib.controls.cursor.InMemListCursor;
import com.symetix.neoapplib.controls.cursor.InMemRaw;
import com.symetix.neoapplib.controls.filter.IUniFilterListener;
import com.symetix.neoapplib.controls.filter.UniFilter;
import com.symetix.neoapplib.controls.viewdata.IImageDisplayer;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.controls.viewdata.Setter;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.utils.AppUtils;
import com.symetix.neoapplib.utils.Pair;
import com.symetix.neoapplib.utils.PairSearch;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * As an IUniFilterListener it reloads through InitTask each time filterApplied delivers a filter;
 * until then it shows only the cursor given to the constructor.
 */
public class ListUniAdapter extends BaseAdapter implements IUniFilterListener {

	public static final String SEPARATOR_COUNTER_COLUMN_NAME = "sepCounter";

	public Activity context;
	
	/**
	 * Owned by the adapter, since refresh closes the previous cursor before replacing it. Its
	 * current position is shared state, moved by myposition and restored by the checkbox callback.
	 */
	public IListCursor cursor;
	
	/**
	 * Built once, on the first refresh, by resolving the column names of uni_params_str against
	 * that cursor; later cursors are read with the same column indexes, so they need the same
	 * column layout.
	 */
	private ListUniIdParams[] uni_params = null;
	private ListUniParams[] uni_params_str = null;

    /**
     * True when two parameter sets are given, the first for item rows and the second for separator
     * rows.
     */
    private boolean separated = false;
    private boolean hide_separators = false;
    
    public int layout;
    
    /**
     * cnt is the number of visible rows, not counting the expander; expanderid 0 means the layout
     * has no expander view, and id_col -1 means rows carry no id for checkbox callbacks.
     */
    int cnt,expanderid=0,id_col=-1;
    /**
     * One flag per cursor row, rebuilt by each count: is_sep marks separators, match marks rows
     * that stay visible under the string filter.
     */
    boolean match[], is_sep[];
    boolean to_expand=false;

    /**
     * Cursor rows seen by the last count, separators included.
     */
    int allcnt;
    
	/**
	 * Index of the separator column in the current cursor, or -1 when there is none.
	 */
	int sep_col;
	String sep_col_str;
	
	/**
	 * A filter of one character or less shows every row.
	 */
	String str_filter;
	int str_filter_col;
	String str_filter_col_str;
	
	private UniFilter filter;
	
	/**
	 * Row total reported by the filter, compared with the loaded item rows to decide on the
	 * expander.
	 */
	private int total;

	public IUniAdapterRefreshListener refreshListener;
	
	private Timer retryTimer;
	private long retry_schedule_milliseconds = 10000;//10 sec
	
	/**
	 * Set while InitTask or LoadMoreTask runs; expand starts nothing while it is set, and InitTask
	 * waits for it.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	
	public boolean isLoading=loading.get();
	
	private IImageDisplayer displayer;

	/**
	 * Pairs of separator row index and the number of non-separator rows after it up to the next
	 * separator, in cursor order; filtering does not change these counts.
	 */
	private ArrayList<Pair<Integer, Integer>> sep_cnt;
	
	/**
	 * Leaves everything unset; init must run before any count, since counting reads str_filter and
	 * refresh reads uni_params_str.
	 */
	public ListUniAdapter() {

	}
	
	/**
	 * Runs init and then an immediate refresh, so the list shows the given cursor before any
	 * filter is applied.
	 */
	public ListUniAdapter(String sep_col, int id_col, String str_filter, String str_filter_col, Activity context, int layout, IListCursor cursor,
			ListUniParams[] uni_params, int expanderid, boolean hide_separators, IImageDisplayer displayer) {
		init(sep_col, id_col, str_filter, str_filter_col, context, layout, uni_params, expanderid, hide_separators, displayer);
		refresh(cursor);
	}

    /**
     * Looks key up in sep_cnt and turns a null result into -1. getView passes a cursor row index,
     * since the keys are cursor rows.
     */
    private int getFromSepPair(int key) {
        Integer ret = (Integer) PairSearch.search(sep_cnt, key);
        return ret!=null?ret:-1;
    }
	
    /**
     * Also bounds how long InitTask waits for a running load.
     */
    public void setRetryScheduleMilliseconds(long milliseconds) {
    	this.retry_schedule_milliseconds = milliseconds;
    }
    
	/**
	 * Accepts one or two parameter sets and throws UnsupportedOperationException otherwise;
	 * str_filter must not be null, since it is trimmed. Column names are only stored here and
	 * resolved to indexes by refresh.
	 */
	public void init(String sep_col, int id_col, String str_filter, String str_filter_col, Activity context, int layout, ListUniParams[] uni_params, int expanderid, boolean hide_separators, IImageDisplayer displayer) {
		final int uni_p_length = uni_params.length;

		this.uni_params_str = uni_params;
        
        if (uni_p_length > 2) throw new UnsupportedOperationException("Can not have more then two different listview types");
        if (uni_p_length == 0) throw new UnsupportedOperationException("Can not have zero listview types");
        this.separated = uni_p_length != 1;
        
        // Called with the context here; getView later uses the no-argument getInstance.
        Setter.getInstance(context);
        
        this.id_col = id_col;
        this.expanderid = expanderid;
		this.context = context;
		this.layout = layout;
	    this.sep_col_str = sep_col;
		this.str_filter = str_filter.trim();
		this.str_filter_col_str = str_filter_col;
		this.displayer = displayer;
		this.hide_separators = hide_separators;
	}

	
	/**
	 * Swaps in a new cursor and recounts under the adapter lock. It does not call
	 * notifyDataSetChanged, so callers do that after it; the tasks call it on the UI thread.
	 */
	private void refresh(IListCursor cursor) {
		
		synchronized(this) {
	        
			Log.d("ADAPTER", "TRY REFRESH");
			
			if (uni_params==null) {
	                final int uni_p_length = uni_params_str.length;
	                uni_params = new ListUniIdParams[uni_p_length];
	                for (int i = 0; i < uni_p_length; i++) {
	                	
	                	uni_params[i] = uni_params_str[i].toIdParams(cursor);
	                	
	                	String ids = "";
	                	for (int j = 0; j < uni_params[i].column.length; j++)
	                		ids += uni_params[i].column[j] + ", "; 
	                	Log.d("ADAPTER", ids);
	                	
	                	ids = "";
	                	for (int j = 0; j < uni_params_str[i].columnName.length; j++)
	                		ids += uni_params_str[i].columnName[j] + ", "; 
	                	Log.d("ADAPTER", ids);
	 
	                }
			}
         
			Log.d("MY", "Separator column: " + sep_col_str);
			// Separator and filter columns are looked up again for each cursor, unlike the columns
			// in uni_params.
			if (sep_col_str != null)
					sep_col = cursor.getColumnIndex(sep_col_str);
				else sep_col = -1;
 
			str_filter_col = cursor.getColumnIndex(str_filter_col_str);
	     
			// The old cursor is closed before it is dropped, so a cursor passed here belongs to
			// the adapter afterwards.
			if (this.cursor!=null)
				this.cursor.close();

			this.cursor = cursor;
			
			// Counting needs the new cursor and column indexes in place first, and shouldExpand
			// reads the allcnt and sep_cnt that counting leaves.
			cnt = mycount();
			
			to_expand = shouldExpand();
			
			Log.d("ADAPTER", "END REFRESH");
			
			if (refreshListener!=null)
				refreshListener.refreshed(this.cursor);
		}
		
	}  

	
	/**
	 * Lowercases the filter, unlike init, and recounts without notifying the list, so the caller
	 * must call notifyDataSetChanged.
	 */
	public void resetStringFilter(String str_filter) {
		this.str_filter = str_filter.toLowerCase().trim();
		cnt = mycount();
		to_expand = shouldExpand();
	}
	
	/**
	 * Makes two passes over the cursor. The forward pass sets is_sep and match for each row and
	 * builds sep_cnt; the backward pass decides which separators stay visible and totals cnt. For
	 * example, rows S0 A B S1 C with only A matching give sep_cnt [(0,2),(3,1)]; walking back, C
	 * and B are skipped, A sets needflag, S0 is kept and S1 is dropped, so cnt is 2.
	 */
	private int mycount() {
		int cnt = 0;
		Log.d("MYCOUNT", ""+cursor);
		if (cursor==null)
			allcnt = 0;
		else {
			allcnt = cursor.getCount();

			Log.d("MYCOUNT", ""+allcnt);

			match = new boolean[allcnt];
			is_sep = new boolean[allcnt];

			int sep_counter = -1;
			int cur_sep_cnt = 0;
			// Leaves the cursor past the last row; readers reposition it through myposition.
			cursor.moveToFirst();
			ArrayList<Pair<Integer, Integer>> sep_cnt_1 = new ArrayList<Pair<Integer, Integer>>();
			for (int i = 0; i < allcnt; i++) {
				is_sep[i] = false;
				if ((sep_col>-1)&&
						(cursor.getInt(sep_col) == 0)) {
					is_sep[i] = true;
					// Closes the previous section with its count before a new one starts.
					if (sep_counter != -1) {
						sep_cnt_1.add(new Pair<Integer, Integer>(sep_counter, cur_sep_cnt));
					}
					sep_counter = i;
					cur_sep_cnt = 0;
				}
				else
					cur_sep_cnt++;


				// Separators get a match value here too, but the backward pass overwrites it.
				match[i] = (
						(str_filter.length()<=1)||

				(( (str_filter_col!=-1)&&
				Finder.check(
						cursor.getString(str_filter_col),
						str_filter)) )
				);
				cursor.moveToNext();
			}

			// The last section has no following separator to close it.
			if (sep_counter != -1) {
				sep_cnt_1.add(new Pair<Integer, Integer>(sep_counter, cur_sep_cnt));
			}
			sep_cnt = sep_cnt_1;

			cnt = 0;

			boolean needflag = false;

			// Walk backwards so a separator is only shown if a matching item follows it
			for (int i = allcnt-1; i >= 0; i--) {
				if (is_sep[i]) {
					// Without a string filter every row is shown, empty sections included.
					if (needflag || str_filter.length()<=1)
						cnt++;
					// With a filter active this keeps cnt equal to the number of true entries in
					// match, which myposition relies on.
					match[i] = needflag;

					needflag = false;
				}
				else
					if (match[i]) {
						needflag = true;
						cnt++;
					}
			}
		}

	   return cnt;
	}
	
	/**
	 * Counts only rows appended since the last count, copying the earlier flags and reopening the
	 * last section in sep_cnt so its count continues. It returns the stored cnt when the row count
	 * is unchanged, and otherwise adds the visible rows among the new ones to it.
	 */
	private int expandMycount() {
		int cnt = 0;
		if (cursor==null)
			cnt = 0;
		else {
			final int newallcnt = cursor.getCount();

			if (allcnt==newallcnt)
				return this.cnt;
			
			boolean[] new_match = new boolean[newallcnt];
			boolean[] new_is_sep = new boolean[newallcnt];
			
			System.arraycopy(match, 0, new_match, 0, allcnt);
			System.arraycopy(is_sep, 0, new_is_sep, 0, allcnt);

			// Reading starts at the first appended row.
			cursor.moveToPosition(allcnt);
			int sep_counter = -1;
			int cur_sep_cnt = 0;
			if (sep_cnt.size()>0) {
				Pair<Integer, Integer> sc = sep_cnt.get(sep_cnt.size()-1);
				sep_counter = sc.key;
				cur_sep_cnt = sc.value;
				sep_cnt.remove(sep_cnt.size()-1);
			}
				
			for (int i = allcnt; i < newallcnt; i++) {
				
				new_is_sep[i] = false;
				if ((sep_col>-1)&&
						(cursor.getInt(sep_col) == 0)) {
					new_is_sep[i] = true;
					if (sep_counter != -1) {
						sep_cnt.add(new Pair<Integer, Integer>(sep_counter, cur_sep_cnt));
					}
					sep_counter = i;
					cur_sep_cnt = 0;
				}
				else
					cur_sep_cnt++;
				
				new_match[i] = (
						(str_filter.length()<=1)||

				(( (str_filter_col!=-1)&&
				Finder.check(
						cursor.getString(str_filter_col),
						str_filter)) )
				);
				cursor.moveToNext();
			}
			
			if (sep_counter != -1) {
				sep_cnt.add(new Pair<Integer, Integer>(sep_counter, cur_sep_cnt));
			}
				
			for (int i = 0; i<sep_cnt.size(); i++) 
				Log.d("ADAPTER", "SEP_CNT: "+sep_cnt.get(i).key+" "+sep_cnt.get(i).value);
				
			cnt = 0;

			boolean needflag = false;

			// Only the appended rows are walked back; separators before allcnt keep their earlier
			// visibility.
			for (int i = newallcnt-1; i >= allcnt; i--) {
				if (new_is_sep[i]) {
					if (needflag)
						cnt++;
					new_match[i] = needflag;

					needflag = false;
				}
				else
					if (new_match[i]) {
						needflag = true;
						cnt++;
					}
			}

			is_sep = new_is_sep;
			match = new_match;
			cnt += this.cnt;
		}
	   return cnt;
	}
		
	// Maps a visible list position to the cursor row, skipping rows hidden by the string filter
	public int myposition(int pos) {
		// Finds the (pos+1)th true entry of match. For example, with match [T,T,F,F,F], pos 1
		// stops at k=2 and returns row 1. pos must be below cnt, or the scan runs past the end of
		// the array.
		if (str_filter.length()>1) {
			int k = 0, sum = 0;
			while (true) {
				if (match[k++])
					sum++;
				if (sum == pos+1) {
					cursor.moveToPosition(k-1);
					return k-1;
				}
			}
		}
		// Without a filter every row is visible, so positions map one to one.
		cursor.moveToPosition(pos);
		return pos;
	}
	
	/**
	 * The extra row at index cnt is the expander.
	 */
	@Override
	public int getCount() {
		synchronized(this) {
			return to_expand?(cnt+1):cnt;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    
    /**
     * Both row kinds share this one layout; getView switches between them by visibility.
     */
    private View newView(Context context, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            return layoutInflater.inflate(this.layout, parent, false);
    }

    /**
     * views holds, in order, the views for the first set's ids, those for the second set's ids,
     * each set's part_id view, then the expander view if there is one; getView indexes into it by
     * these offsets.
     */
    static class ViewHolder {
            public ViewHolder() { views = new ArrayList<View>(); }
            ArrayList<View> views;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	   synchronized(this) {
		   	ViewHolder holder;
	        View view;
	        
			// A recycled view already carries a holder with the same view order, since every row
			// uses the one layout.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = newView(context, parent);
				holder = new ViewHolder();
	
				for (ListUniIdParams param : uni_params) {
					if (param.id != null)
						for (int viewid : param.id) {
							View viewtoset = view.findViewById(viewid);
							holder.views.add(viewtoset);
						}
				}
	
				for (ListUniIdParams param : uni_params) {
					View viewtoset = view.findViewById(param.part_id);
					holder.views.add(viewtoset);
				}
				
				if (expanderid!=0) {
					View viewtoset = view.findViewById(expanderid);
					holder.views.add(viewtoset);
				}

				view.setTag(holder);
			}
			
			// The expander row has no cursor row to move to.
			int pos = position < cnt ? myposition(position) : position;
			Log.d("MY", "CNT: "+cnt+" "+position);         
   
			// This is the expander row. blid indexes the item part, blid+1 the separator part when
			// separated, and the expander comes next.
			if (position >= cnt)
			{
				int l1=0,l2=0;
				if (uni_params[0].id!=null)
					l1 = uni_params[0].id.length;
				if ( uni_params.length>1 && uni_params[1].id!=null)
					l2 = uni_params[1].id.length;
				int blid = l1+l2;
				
				if (holder.views.size()>blid)
					holder.views.get(blid).setVisibility(View.GONE);
				if (separated && holder.views.size()>blid+1)
					holder.views.get(blid+1).setVisibility(View.GONE);
				if ((expanderid!=0)&&holder.views.size()>blid+(separated?2:1)) 
					holder.views.get(blid+(separated?2:1)).setVisibility(View.VISIBLE);
			}
			else {
				// Without a separator column every row is drawn as an item.
				int sep_value = 1; 
				if (sep_col>-1)
					sep_value = cursor.getInt(sep_col);
	
				// Separator rows are drawn with the second parameter set, so a cursor containing
				// separators needs two sets.
				if (sep_value == 0) { 
					int id_shift = uni_params[0].id.length;
					ListUniIdParams p = uni_params[1];
					
					final int id_l = p.id.length;
					for (int i = 0; i < id_l; i++) {
						IStringDataMonade monade = p.monades[i];
						if (p.setType[i] != DataSetType.FAKE) 
						{
							View viewtoset = holder.views.get(id_shift+i);
							try {
								int col_i = p.column[i];
								String data = null;
								// A column index of -2 shows the section's item count from sep_cnt
								// instead of a cursor value; pos is the cursor row, which is the
								// key sep_cnt uses.
								if (col_i==-2) {
									data = ""+getFromSepPair(pos);
									if (monade!=null)
										data = monade.apply(data);
									Setter.getInstance().set(data, viewtoset, p.setType[i], displayer, null);
								}
								else {
									// A failed read leaves data null, which is passed to the
									// setter unchanged.
									try {
										data = cursor.getString(col_i);
									} catch(Exception e) {}
									
									if (monade!=null && data!=null) {
										data = monade.apply(data);
									}
									
									Setter.getInstance().set(data, viewtoset, p.setType[i], displayer, null);
								}
									
								
							} catch (Exception e) {e.printStackTrace();}
						}
					}
					
					// The item part is hidden and the separator part shown, unless hide_separators
					// is set and its section has no rows.
					holder.views.get(id_shift+id_l).setVisibility(View.GONE);
					View viewtoblind = holder.views.get(id_shift+id_l+1);
					if ((hide_separators)&&(getFromSepPair(pos)==0))
						viewtoblind.setVisibility(View.GONE);
					else viewtoblind.setVisibility(View.VISIBLE);
					
					// Separators get no position flags for their background.
					if (p.backgroundResourceSetter!=null) 
			        	p.backgroundResourceSetter.setBackground(viewtoblind, false, false, false, false);
					
					if (expanderid!=0) {
						holder.views.get(id_shift+id_l+2).setVisibility(View.GONE);
					}
				}
					else {
						int id_shift = 0;
						ListUniIdParams p = uni_params[0];
						final int id_l = p.id.length;
						for (int i = 0; i < id_l; i++) {
							if (p.setType[i] != DataSetType.FAKE) 
							{
								View viewtoset = holder.views.get(i);
								final int col_i = p.column[i];
								// The row, id and column are captured now because the callback may
								// run after the cursor has moved to other rows.
								final int raw_i = cursor.getPosition();
								long tempId = -1;
								if (id_col>-1)
									tempId = cursor.getLong(id_col);
								final long theId = tempId;
								final ISetterCallback theCallBack = p.callbacks[i];
								IStringDataMonade monade = p.monades[i];
								String data = cursor.getString(col_i);
								if (monade!=null)
									data = monade.apply(data);

								try {
									Setter.getInstance().set(
											data,
											viewtoset,
											p.setType[i],
											displayer, 
											new ISetterCallback(){

												@Override
												public void callback(
														DataSetType type,
														Object[] args) {
													// Takes the adapter lock, the one getView holds, so
													// moving the cursor and restoring its old position
													// do not interleave with drawing.
													synchronized (ListUniAdapter.this) {
													switch (type) {
													case BOOL_TO_CHECKBOX_STATE:
														int prevPos = cursor.getPosition();
														cursor.moveToPosition(raw_i); 
														boolean checked = (Boolean) args[0];
														if (checked) {
															// The cursor is written and the row's callback told
															// only when the value changes; the callback also
															// needs a known row id.
															if (!cursor.getString(col_i).equals("1")) {
																cursor.setString(raw_i, col_i, "1");
																if (theCallBack!=null && theId!=-1) {
																	theCallBack.callback(
																			DataSetType.BOOL_TO_CHECKBOX_STATE, new Object[] {theId, true} );
																}
															}
														}
														else {
															if (!cursor.getString(col_i).equals("0")) {
																cursor.setString(raw_i, col_i, "0");
																if (theCallBack!=null && theId!=-1) 
																	theCallBack.callback(
																			DataSetType.BOOL_TO_CHECKBOX_STATE, new Object[] {theId, false} );
															}
														}
														cursor.moveToPosition(prevPos);
														break;
													default:
														break;
													}
													}
												}
												
											});
								} catch (Exception e1) {
									e1.printStackTrace();
									}
							}
						}
	
						// Hides the separator part, whose index skips past the second set's views.
						// For example, with 3 item ids and 2 separator ids the item part is at 5
						// and the separator part at 6.
						if (separated) {
							if (uni_params[1].id!=null)
								id_shift = uni_params[1].id.length;
							holder.views.get(id_shift+id_l+1).setVisibility(View.GONE);
						}
						
						// Index id_shift+id_l is the item part whether or not the list is
						// separated.
						View viewtoblind = holder.views.get(id_shift+id_l);
						viewtoblind.setVisibility(View.VISIBLE);
						if (p.backgroundResourceSetter!=null) {
							// Neighbours are read by moving the cursor, so it is put back on this
							// row before drawing. For example, with visible rows S0 A B S1, A is
							// first after a separator and B is last before one; at position 0
							// last_before_sep stays false.
							boolean first_after_sep = false, last_before_sep = false;
							if (sep_col>-1) {
								if (position == 0)
									first_after_sep = true;
								else {
									myposition(position-1);
									if (cursor.getInt(sep_col) == 0)
										first_after_sep = true;
									
									if (position+1>=cnt)
										last_before_sep = true;
									else {
										myposition(position+1);
										if (cursor.getInt(sep_col) == 0)
											last_before_sep = true;
									}
	
									myposition(position);
								}
							}  
							myposition(position);
							p.backgroundResourceSetter.setBackground(viewtoblind, position==0, 
								position+1>=cnt, 
								first_after_sep, 
								last_before_sep);
						}
						
						// The expander follows the part views, one slot further when a separator
						// part exists.
						if (expanderid!=0) {
							holder.views.get(id_shift+id_l+(separated?2:1)).setVisibility(View.GONE);
						}
					}  				
			}
			return view;
	   	}
	}

	/**
	 * Item rows are enabled; separators and the expander row are not. Looking up is_sep moves the
	 * cursor through myposition.
	 */
	@Override
	public boolean isEnabled(int position) {
		return ((!to_expand)||(position<cnt))&&(!is_sep[myposition(position)]);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Loads the filter's result and replaces the cursor with it, first with any cached result,
	 * then with a fresh query. It returns -1 without loading when another load is still running
	 * after one retry period.
	 */
	private class InitTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer result) {
        	Log.d("ADAPTER", "LOADING SET FALSE");
        	loading.set(false);
        }

        
        @Override
        protected void onCancelled() {
        	Log.d("ASYNC", "LoadMoreTask onpcancelled");
        }


        @Override
        protected Integer doInBackground(String... params) {
        	
        	Log.d("ADAPTER", "INIT TASK: "+loading.get());
        	
        	long sleeped = 0;
        	
        	// Wait for a running load to finish, at most one retry period
        	while (loading.get()&&(sleeped<retry_schedule_milliseconds))
				try {
					Thread.sleep(100);
					sleeped+=100;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

           	if (loading.get())
        		return -1;
        	
            // Marks the load as running before any query, so expand starts nothing meanwhile.
            loading.set(true);
        	try {
                // Locks this task instance, not the adapter; the cursor swap is guarded by
                // refresh, which runs on the UI thread under the adapter lock.
                synchronized (this) {

                	try {
    					final IListCursor cCached = filter.getCachedCursor();
    					
    					 
    					if (cCached!=null) {
    						cCached.moveToFirst();
    						// total is set before refresh is posted, because refresh calls
    						// shouldExpand, which reads it.
    						total = filter.getTotalCached();
    	                   	context.runOnUiThread(new Runnable() {
    	                		@Override
    	                		public void run() {
    	               		      refresh(cCached);
    	               		      notifyDataSetChanged();
    	                		}
    	                     });
    					}
                	} catch (Exception e) {
    					// A failure with the cached cursor is only logged, and the fresh query
    					// still runs.
    					e.printStackTrace();
                	}
    				final IListCursor c = filter.queryWithCursor();
    				c.moveToFirst();
    				
                    total = filter.getTotal();
                   
                    if (c != null)
                        context.runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    	               		      refresh(c);
	    	               		      notifyDataSetChanged();
    	                		}
    	                     });
                	
                } 
         }
         catch (ConnectTimeoutException e) {
     		// Query errors are logged, and the task still returns 0.
     		e.printStackTrace();
     		Log.d("UniAdapter", "GOT CONNECTION TIMEOUT");
         }
         catch (IOException e) {
     		e.printStackTrace();
         }
         catch (JSONException e) {
     		e.printStackTrace();
     		Log.d("UniAdapter", "GOT JSON EXCEPTION");
         }
        catch (URISyntaxException e) {
     		e.printStackTrace();
        }

            return 0;
        }

	}
	
	/**
	 * Fetches the next page after the loaded rows, appends it to the in-memory cursor, then
	 * recounts all rows.
	 */
	private class LoadMoreTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
    		// Set on the UI thread before the background work begins, so expand will not start a
    		// second task.
    		loading.set(true);
    		Log.d("ASYNC", "LoadMoreTask onprexec");
        }

        @Override
        protected void onPostExecute(Integer result) {
            context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				      notifyDataSetChanged();
				}
             });
        	loading.set(false);
        }

        
        @Override
        protected void onCancelled() {
    		Log.d("ASYNC", "LoadMoreTask onpcancelled");
        }


        @Override
        protected Integer doInBackground(String... params) {
            try 
            {

        	// expand starts this task only while the cursor is an InMemListCursor.
        	List<InMemRaw> l = ((InMemListCursor) cursor).getInMemList();
            InMemRaw lastraw = null; 
        	if (l.size()>0)
            	lastraw = l.get(l.size()-1);
            // allcnt minus the number of separators is the number of item rows already loaded. For
            // example, 12 rows with 2 separators gives offset 10. The last row is passed along
            // with it as the anchor.
            IListCursor c = filter.queryWithCursor(allcnt-sep_cnt.size(), lastraw);
        	c.moveToFirst();

            // Results that are not in-memory cannot be appended and are dropped.
            if (c instanceof InMemListCursor) {
                // Appending rewrites the rows and counts that getView reads, so it runs on the UI
                // thread, as refresh does.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((InMemListCursor)cursor).appendList(((InMemListCursor)c).getInMemList());

                        total = filter.getTotal();
                        // A full recount rebuilds flags and sections for all rows, old and new.
                        cnt = mycount();
                        to_expand = shouldExpand();
                        notifyDataSetChanged();
                    }
                });
            }
            }
            catch (IOException e) {
        		e.printStackTrace();
            }
            catch (JSONException e) {
        		e.printStackTrace();
            }
            catch (URISyntaxException e) {
        		e.printStackTrace();
            }
            
        
            return 0;
        }


	}
	
	@Override
	public synchronized void filterApplied(UniFilter filter) throws IOException, JSONException, URISyntaxException {
		// Stored for the tasks, which query it, before a full reload starts.
		this.filter = filter;  
  		Log.d("ADAPTER", "filterApplied");
        AppUtils.execute(new InitTask(), new String[]{""});
	}
	
	/**
	 * Reloads with the stored filter; filterApplied must have set one, since InitTask queries it.
	 */
	public synchronized void requery() {
  		Log.d("ADAPTER", "Requery");
        AppUtils.execute(new InitTask(), new String[]{""});
	}

	/**
	 * Schedules one InitTask after the retry period; while a retry is pending, further calls add
	 * none.
	 */
	private void retryquery() {
	 	synchronized(this) {
                if (retryTimer==null) {
              		retryTimer = new Timer();
              		retryTimer.schedule(new ScheduledRetryTask(), retry_schedule_milliseconds);
                }
        }
	}
	
	/**
	 * Runs on the Timer thread; it locks this task, not the adapter, and clears retryTimer so a
	 * later retry can be scheduled.
	 */
	private class ScheduledRetryTask extends TimerTask {
		@Override
		public void run() {
			synchronized (this) {
		        AppUtils.execute(new InitTask(), new String[]{""});
		        retryTimer = null;
			}
		}
	}
	
	/**
	 * Stops a pending retry; a load already started is not affected.
	 */
	public void cancel() {
		synchronized(this) {
			if (retryTimer!=null)
				retryTimer.cancel();
		}
	}
	
	/**
	 * True while the filter's total exceeds the loaded item rows and the cursor is in-memory. For
	 * example, a total of 50 with 32 loaded rows and 2 separators leaves 20 to load. It is also
	 * true before anything has been counted.
	 */
	public boolean shouldExpand() {
		return (sep_cnt==null)||(cursor==null)||
		   ((total - (allcnt - sep_cnt.size()) > 0) && ((cursor instanceof InMemListCursor)));
	}
	
	/**
	 * Starts LoadMoreTask only when no load runs, a filter is set, the cursor is in-memory and
	 * shouldExpand reports rows left; otherwise it does nothing.
	 */
	public void expand() throws IOException, JSONException, URISyntaxException {
		if ((!loading.get())&&(filter!=null)&&(cursor instanceof InMemListCursor)&&
			shouldExpand()) {
			
	        AppUtils.execute(new LoadMoreTask(), new String[]{""});
		}
	}
}
