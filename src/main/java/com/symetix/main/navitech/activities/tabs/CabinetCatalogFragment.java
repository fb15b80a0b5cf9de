/*
 * Shows the company catalog as a list with separator rows and an ad image, and opens a company
 * description screen when an item is tapped. onCreateView inflates the layout and runs initFilter,
 * which builds a CabinetCatalogFilter with no filter groups, points it at the profile database and
 * wires it to a ListUniAdapter that renders two row types. The click handler walks the adapter's
 * cursor to build the list of company ids and pushes a WebviewFragment onto the parent
 * FavoritesFragment's stack.
 */
package com.symetix.main.navitech.activities.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.CabinetCatalogFilter;
import com.symetix.main.navitech.activities.filters.CabinetCatalogQueryGenerator;
import com.symetix.main.navitech.activities.fragments.DrawerLayoutFragment;
import com.symetix.main.navitech.activities.fragments.FavoritesFragment;
import com.symetix.main.navitech.activities.fragments.StackableFragment;
import com.symetix.main.navitech.activities.fragments.WebviewFragment;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.UniImageDisplayer;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.utils.Pair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CabinetCatalogFragment extends Fragment{

	private ListView listView;
	private ListUniAdapter catalog_adapter;
	/**
	 * Static, so it is shared by every instance and replaced each time a view is created; other
	 * code reading it sees the filter of the most recent view.
	 */
	public static CabinetCatalogFilter task_filter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// listView must be found before initFilter runs, because initFilter attaches the adapter
		// and click listener to it at the end.
		View view = inflater.inflate(R.layout.activity_catalog, container,
				false);
		listView = (ListView) view.findViewById(R.id.list);

		initFilter();
		
		ImageView adView = (ImageView) view.findViewById(R.id.advertise_img);
		AdsSpinner.setAdView(adView, getActivity());
		AdsSpinner.updateAdView();
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AdsSpinner.activateAd();
			}
		});
		return view;
	}

	private void initFilter(){
		List<Pair<String, List<Object>>> task_filters = new ArrayList<Pair<String, List<Object>>>();
			try {
				task_filter = new CabinetCatalogFilter(task_filters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			task_filter.setQueryGenerator(new CabinetCatalogQueryGenerator(getActivity()));
		task_filter.defineQuerying(DBRequestType.DB, Profile.myDbHelper);
		catalog_adapter = new ListUniAdapter();
		// The first row layout maps the name, icon, added and note columns to a text, an image, a
		// checkbox state and a visibility; the second is the separator row with its name and
		// count. Icons load from the data/icons folder of the current map directory, with a
		// placeholder image as fallback.
		catalog_adapter.init(
				"_sep",
				3,
				"", "", getActivity(),
				R.layout.catalog_list_category_item, new ListUniParams[] {
						new ListUniParams( // First type proceeded by this
											// ListView
								R.id.catalog_list_category_item1,
								new String[] { "name", "icon",
										"added", "note" },
								new int[] {
										R.id.category_name,
										R.id.company_icon,
										R.id.list_item_category_checkbox,
										R.id.list_item_catalog_note },
								new DataSetType[] {
										DataSetType.STRING_TO_TEXTVIEW_SIMPLE,
										DataSetType.STRING_TO_IMAGEVIEW,
										DataSetType.BOOL_TO_CHECKBOX_STATE, 
										DataSetType.BOOL_TO_VISIBILITY}, new ISetterCallback[]{null, null, null, null}),
						new ListUniParams(
								R.id.catalog_list_category_item2,
								new String[] { "name", "sepCounter" },
								new int[] { R.id.separator_category_name,
										R.id.separator_category_count },
								new DataSetType[] {
										DataSetType.STRING_TO_TEXTVIEW_SIMPLE,
										DataSetType.STRING_TO_HEADER_TEXTVIEW_CNT })},
				0, true, new UniImageDisplayer(MainActivity.currentMapDir() + "/data/icons/", MainActivityTemplate.imageLoader,
						new DisplayImageOptions.Builder()
								.imageScaleType(ImageScaleType.EXACTLY)
								.build(), R.drawable.no_logo_placeholder));

		task_filter.setFilterListener(catalog_adapter);
		try {
			task_filter.applyFilters();
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView.setAdapter(catalog_adapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}
	
	private class ItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// selected_pos stays -1 when the tapped row is a separator, since separator rows are
			// never counted.
			int selected_pos = -1;
			int cur_pos = -1;
			int real_pos = 0;
			catalog_adapter.cursor.moveToFirst();
			ArrayList<Integer> idList = new ArrayList<Integer>();
			// Collect company ids, skipping separator rows (id -1), and map the clicked row to its index among them
			do{
				cur_pos++;
				// Column 3 holds the company id; for example, rows [separator, 5, 7, separator, 9]
				// with a tap on position 4 give list [5, 7, 9] and selected_pos 2, the index of 9
				// in that list.
				int comp_id = catalog_adapter.cursor.getInt(3);
				if(comp_id != -1){
					idList.add(comp_id);
					if(position == cur_pos){
						selected_pos = real_pos;
					}
					real_pos++;
					Log.d("MY", "idlist: " + comp_id);
				}
			}while(catalog_adapter.cursor.moveToNext());
			
			int[] list = new int[idList.size()];
			int pos = -1;
			for(int i = 0; i < idList.size(); i++){
				list[i] = idList.get(i).intValue();
			}
			Log.d("MY", "SELECTED: " + pos + " : " + real_pos + " : " + selected_pos);
			
			// The description screen receives the tapped index within the id list, the full id
			// list so it can move between companies, the HTML folder prefix and the COMPANY
			// favorite type.
			StackableFragment frag = new WebviewFragment();
			Bundle args = new Bundle();
			args.putInt(WebviewFragment.ARG_POS, selected_pos);
			args.putIntArray(WebviewFragment.ARG_POSITIONS, list);
			args.putString(WebviewFragment.ARG_PREFIX, "file:///" + MainActivity.currentMapDir() + "/data/html/");
			args.putString(WebviewFragment.ARG_TYPE, FavoriteType.COMPANY.toString());
			frag.setArguments(args);
			((FavoritesFragment) getParentFragment()).addFragmentToStack(frag, DrawerLayoutFragment.COMPANY_DESCRIPTION_SCREEN, getResources().getText(R.string.companyactivity_header_text).toString());
		}
	}
}
