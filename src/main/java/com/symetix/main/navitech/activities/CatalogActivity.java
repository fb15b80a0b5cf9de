/*
 * Shows a drill-down catalog of categories and companies from the local database, starting at the
 * category whose category_type is 6. A CatalogFilter runs the queries and hands results to a
 * ListUniAdapter, whose cursor the click handlers and the map button then read directly. mIdStack
 * and mNameStack grow on each step into a subcategory and shrink on back; the filter is always
 * re-applied for the id on top of mIdStack. Tapping a company row opens CompanyDescriptionActivity
 * with every company id in the current list, so that screen can step through them. The map button
 * sends the companies' column 7 ids to MapActivity.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.filters.CatalogFilter;
import com.symetix.main.navitech.activities.filters.CatalogQueryGenerator;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.controls.viewdata.UniImageDisplayer;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogActivity extends Activity implements Navigationable{
	public static final String TAG = CatalogActivity.class.getSimpleName();
	private ListUniAdapter catalog_adapter;
	private ListView listView;
	private CatalogFilter catalog_filter;
	private TextView headerText;
	private View listViewHeader;
	View navBar, mapButton, rightVerticalLine;
	/**
	 * Ids of the categories entered so far, with the root category at the bottom; its top is the
	 * category being shown.
	 */
	private Stack<Integer> mIdStack = new Stack<Integer>();
    /**
     * Display names of the entered subcategories. The root has no entry here, so this stack is
     * always one shorter than mIdStack.
     */
    private Stack<String> mNameStack = new Stack<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);
		listView = (ListView) findViewById(R.id.list);
		((ViewGroup) listView.getParent()).addView(getNavigationBar(), 0);
		
		initFilter();
		ImageView adView = (ImageView)findViewById( R.id.advertise_img );
		AdsSpinner.setAdView( adView, this);
		AdsSpinner.updateAdView();
				adView.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick( View arg0 ) {
								AdsSpinner.activateAd();
							}
				});	
		
	}
	/**
	 * The ad view is bound again each time the window regains focus, so this screen's ad view is
	 * the one AdsSpinner updates.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if( hasFocus ) {
			ImageView adView = (ImageView)findViewById( R.id.advertise_img );
			AdsSpinner.setAdView( adView, this);
			AdsSpinner.updateAdView();
					adView.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick( View arg0 ) {
									AdsSpinner.activateAd();
								}
					});
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onHeaderBackClick(View view) {
		finish();
	}

	/**
	 * Collects column 7 of every row whose column 5 is 1, leaving out -1 values, and passes them
	 * to MapActivity as an int array. If no row qualifies, nothing is launched.
	 */
	public void onMapClick(View view) {
		catalog_adapter.cursor.moveToFirst();
		int count=catalog_adapter.cursor.getCount();
		if(count!=0){
			ArrayList<Integer> idList = new ArrayList<Integer>();
			int id = -1;
			do {
				if(catalog_adapter.cursor.getInt(5)==1){
					id =catalog_adapter.cursor.getInt(7);
					if(id!=-1){
						idList.add(id);
					}
				}
			} while (catalog_adapter.cursor.moveToNext());
			if(idList.size()!=0){
				int[] list = new int[idList.size()];
				for(int i=0;i<idList.size();i++){
					list[i] = idList.get(i);
				}				
				Intent intent = new Intent(this, MapActivity.class);
				intent.putExtra("idList", list);
				startActivity(intent);
			}
		}
	}
	/**
	 * The map button and the line beside it are always shown or hidden together.
	 */
	private void showMapButton(boolean show){
		mapButton.setVisibility(show? View.VISIBLE:View.INVISIBLE);
		rightVerticalLine.setVisibility(!show? View.INVISIBLE:View.VISIBLE);
	}
	
	/**
	 * Selects which parent category the list shows and re-runs the query; the adapter receives the
	 * result as the filter's listener. Exceptions from applyFilters are discarded.
	 */
	private void setCatalogId (int id) {
		catalog_filter.setFilter( id );
		try {
			catalog_filter.applyFilters();
		} catch (Exception e){}
	}
	
	/**
	 * At the root (one id on the stack) the activity closes. Otherwise the top id is dropped and
	 * the list is re-filtered by the new top. The map button stays visible only while deeper than
	 * the root.
	 */
	@Override
	public void onBackPressed() {
		if (mIdStack.size() == 1) {
			onHeaderBackClick(null);
			return;
		}
		mIdStack.pop();
		int id = mIdStack.lastElement();
		setCatalogId (id);
		mNameStack.pop();
        updateCategoryName();
        if(mIdStack.size()>1){
        	showMapButton(true);
        }else{
        	showMapButton(false);
        }
	}
	
	private void initFilter() {
		// The root category id comes from the first row whose category_type is 6. It is used both
		// as the starting filter value and as the bottom of mIdStack.
		SQLiteCursor c = Profile.myDbHelper.select("SELECT cat_id FROM categories WHERE category_type = 6");
		c.moveToFirst();
		int companies_cat_id = c.getInt(0);
		c.close();
		List<Pair<String, List<Object>>> cat_filters = new ArrayList<Pair<String, List<Object>>>();
		List<Object> cat_filt_val = new ArrayList<Object>();
		cat_filt_val.add(companies_cat_id);
		// The list holds only the direct children of the given parent id; entering a category
		// replaces this value through setFilter.
		cat_filters.add(new Pair<String, List<Object>>("parent", cat_filt_val));  // level filtering here
		try {catalog_filter = new CatalogFilter(cat_filters, companies_cat_id);} catch (Exception e) {e.printStackTrace();}
		// If building the filter failed, the adapter, header and click listener are never set up.
		if( catalog_filter != null ) {
			catalog_filter.setQueryGenerator( new CatalogQueryGenerator( this ));
			catalog_filter.defineQuerying( DBRequestType.DB, Profile.myDbHelper );
			catalog_adapter = new ListUniAdapter();
			catalog_adapter.init( "_sep", 2, "", "", this, R.layout.catalog_list_category_item,
					new ListUniParams[] {
							new ListUniParams( R.id.catalog_list_category_item1, new String[] {"name","icon","is_comp","added", "bolded", "note"},
									new int[] {R.id.category_name,R.id.company_icon,R.id.list_item_category_checkbox,R.id.list_item_category_checkbox,
											R.id.category_name, R.id.list_item_catalog_note},
									new DataSetType[] {
											DataSetType.STRING_TO_TEXTVIEW_SIMPLE, 
											DataSetType.STRING_TO_IMAGEVIEW_OR_GONE, 
											DataSetType.BOOL_TO_VISIBILITY, 
											DataSetType.BOOL_TO_CHECKBOX_STATE, 
											DataSetType.BOOL_TO_BOLDED, 
											DataSetType.BOOL_TO_VISIBILITY},
									new ISetterCallback[] {
											null,
											null,
											null,
											new ISetterCallback() {
												// Runs when a company's checkbox changes. When
												// vals[1] is true, the id in vals[0] is inserted
												// into comp_fav only if no such row exists yet, so
												// repeated checks add no duplicates. When it is
												// false, the row is deleted. Either way a "Favorite
												// change" event is sent to Mixpanel.
												@Override
												public void callback(DataSetType dst, Object[] vals) {
													
													if ((Boolean)vals[1]) {
														SQLiteCursor cur = Profile.myDbHelper.select("SELECT comp_id FROM comp_fav WHERE comp_id=" + vals[0]);
														if (cur != null && cur.getCount() == 0) {
															Profile.myDbHelper.exec("INSERT INTO comp_fav (comp_id) VALUES ("+vals[0]+")");
														}
														if (cur != null)
															cur.close();
														try {
															JSONObject props = new JSONObject();
															props.put("type", "company");
															props.put("action", "add");
															props.put("id", "" + vals[0]);
															MainActivityTemplate.mixpanel.track("Favorite change", props);
														} catch (JSONException e) {}
													} else {
														Profile.myDbHelper.exec("DELETE FROM comp_fav WHERE comp_id=" + vals[0]);
														try {
															JSONObject props = new JSONObject();
															props.put("type", "company");
															props.put("action", "delete");
															props.put("id", "" + vals[0]);
															MainActivityTemplate.mixpanel.track("Favorite change", props);
														} catch (JSONException e) {}
													}
												}
											},
											null,
											null
									},
									new IStringDataMonade[] {
											// strips the numeric order prefix from the name
											new IStringDataMonade() {
												@Override
												public String apply(String val) {
													
													// Removes a leading order number followed by " -",
													// leaving the space after it. For example, "03 -
													// Banks" becomes " Banks".
													return val.replaceAll(
															"(^01 -)|" +
															"(^02 -)|" +
															"(^03 -)|" + 
															"(^04 -)|" +
															"(^05 -)|" +
															"(^06 -)|" +
															"(^07 -)|" + 
															"(^08 -)|" +
															"(^09 -)|" +
															"(^10 -)|" + 
															"(^11 -)|" +
															"(^12 -)|" + 
															"(^13 -)|" + 
															"(^14 -)|" + 
															"(^14 -)|" + 
															"(^15 -)|" + 
															"(^16 -)|" + 
															"(^17 -)|" + 
															"(^18 -)|" + 
															"(^1 -)|" +
															"(^2 -)|" + 
															"(^3 -)|" + 
															"(^4 -)|" +
															"(^5 -)|" + 
															"(^6 -)|" + 
															"(^7 -)|" + 
															"(^8 -)|" +
															"(^9 -)",
															"");
												}
											},
											null, 
											null,
											null,
											null,
											null}),
							new ListUniParams( R.id.catalog_list_category_item2, new String[] {"name","sepCounter"},
									new int[] {R.id.separator_category_name, R.id.separator_category_count},
									new DataSetType[] {
											DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT })
					}, 0, true, 
				new UniImageDisplayer(MainActivity.currentMapDir() + "/data/icons/", 
									MainActivityTemplate.imageLoader, new DisplayImageOptions.Builder().	
									imageScaleType(ImageScaleType.EXACTLY).
									build(), 
									-1));
			// The adapter must be registered as listener before setCatalogId below, so the first
			// query's result reaches it.
			catalog_filter.setFilterListener( catalog_adapter );
			
			listViewHeader = getLayoutInflater().inflate( R.layout.catalog_list_header, null );
			// The header is added before setAdapter. This shifts every list position by one, which
			// onItemClick corrects for.
			listView.addHeaderView( listViewHeader);
			headerText = (TextView)listViewHeader.findViewById( R.id.catalog_header_categoty_name );
			// The header text stays hidden at the root, because mNameStack is still empty.
			headerText.setVisibility(View.GONE);
			setCatalogId( companies_cat_id );
			mIdStack.push( companies_cat_id);
			listView.setAdapter( catalog_adapter );
			listView.setOnItemClickListener( new ItemClickListener() );
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
			Log.d(TAG, "pos = " + pos + ", id = " + id);
			// Converts a list position to a cursor row by skipping the header. Position 3 reads
			// cursor row 2, and a tap on the header gives -1 and is ignored.
			final int cursorPos = pos - (listViewHeader == null ? 0 : 1);
			if (cursorPos > -1) {
				catalog_adapter.cursor.moveToPosition(cursorPos);
				long itemId = catalog_adapter.cursor.getInt(2);
				String name = catalog_adapter.cursor.getString(4);
				// Column 2 holds the row's id and column 5 its type. Type 0 enters a subcategory
				// and type 1 opens a company; rows with a non-positive id do nothing.
				if (itemId > 0) {
					int type = catalog_adapter.cursor.getInt(5);
					if (type == 0) {
						setCatalogId((int) itemId);
						mIdStack.push((int) itemId);
						// The name is stored with the same order prefix removed as in the list, so
						// the header matches what was tapped.
						mNameStack.push(name.replaceAll(
													"(^01 -)|" +
													"(^02 -)|" +
													"(^03 -)|" + 
													"(^04 -)|" +
													"(^05 -)|" +
													"(^06 -)|" +
													"(^07 -)|" + 
													"(^08 -)|" +
													"(^09 -)|" +
													"(^10 -)|" + 
													"(^11 -)|" +
													"(^12 -)|" + 
													"(^13 -)|" + 
													"(^14 -)|" + 
													"(^14 -)|" + 
													"(^15 -)|" + 
													"(^16 -)|" + 
													"(^17 -)|" + 
													"(^18 -)|" + 
													"(^1 -)|" +
													"(^2 -)|" + 
													"(^3 -)|" + 
													"(^4 -)|" +
													"(^5 -)|" + 
													"(^6 -)|" + 
													"(^7 -)|" + 
													"(^8 -)|" +
													"(^9 -)",
								"" ));
						updateCategoryName();
						showMapButton(true);
						// Scrolls back to the top for the newly loaded level.
						listView.setSelection( 0 );
					} else if (type == 1) {
						
						// Gathers the ids of all company rows at this level in cursor order, and
						// finds the tapped company's index among them. For ids [12, 40, 7] and a
						// tap on 40, pos is 1, which lets the details screen step to 12 or 7.
						catalog_adapter.cursor.moveToFirst();
						ArrayList<Integer> idList = new ArrayList<Integer>();
						int companyId = -1;
						do {
							if(catalog_adapter.cursor.getInt(5)==1){
								companyId =catalog_adapter.cursor.getInt(2);
								if(companyId!=-1){
									idList.add(companyId);
								}
							}
						} while (catalog_adapter.cursor.moveToNext());
						int localPos = -1;
						int[] list = new int[idList.size()];
						for(int i=0;i<idList.size();i++) {
							list[i] = idList.get(i);
							if(list[i] == (int)itemId) { 
								localPos = i;
							}
						}
						
						Intent intent = new Intent(CatalogActivity.this, CompanyDescriptionActivity.class);
						intent.putExtra("id", (int)itemId);
						intent.putExtra("pos", localPos);
						intent.putExtra("idList", list);
						
						try{ 
							JSONObject props = new JSONObject();
							props.put( "id", "" + (int)itemId);
							MainActivityTemplate.mixpanel.track( "Catalog selection", props );
						} catch (JSONException e) {}
						
						startActivity(intent);
					}
				}
			}
		}

	}
	
	/**
	 * Shows the name of the innermost entered category, or hides the header when at the root.
	 */
	private void updateCategoryName() {
	    if( mNameStack.size() != 0 ) {
	        headerText.setVisibility( View.VISIBLE );
	        headerText.setText( mNameStack.get( mNameStack.size() - 1 ) );
	    } else {
	        headerText.setVisibility( View.GONE );
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Requeries on return from other screens so changes made there appear, but only when no
		// load is already running.
		if (!catalog_adapter.isLoading) {
			catalog_adapter.requery();
		}
	}

	@Override
	public View getNavigationBar() {
		if( navBar == null ) {
			navBar = getLayoutInflater().inflate( R.layout.navbar_catalog, null );
			mapButton = navBar.findViewById( R.id.llMap );
			rightVerticalLine = navBar.findViewById( R.id.right_vertical_line );
			navBar.findViewById( R.id.ivBack )
			.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					onBackPressed();
				}
			});
			navBar.findViewById( R.id.llMap ).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					onMapClick(v);
				}
			});
		}
		ImageView adView = (ImageView)findViewById( R.id.advertise_img );
		AdsSpinner.setAdView( adView, this);
		AdsSpinner.updateAdView();
		adView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick( View arg0 ) {
						AdsSpinner.activateAd();
					}
				});
		return navBar;
	}

};
