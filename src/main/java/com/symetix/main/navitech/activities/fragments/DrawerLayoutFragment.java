/*
 * Hosts the navigation drawer and the content frame, and acts as the Stacker that each
 * StackableFragment reports to. onCreateView sets up the toolbar, the drawer toggle and the side
 * menu, then shows the start screen through changeFragment. Each menu click picks a screen name
 * and calls changeFragment again, which unwinds the back stack and swaps the root content. Nested
 * screens are pushed through addFragmentToStack. backPressed, which the host must call, unwinds
 * them and keeps backstackCount in step with the fragment manager. The action bar, drawer, toggle
 * and title sit in static fields set in onCreateView, so the other methods depend on that having
 * run first.
 */
package com.symetix.main.navitech.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MapActivity;
import com.symetix.neoapplib.data.DataSettings;

public class DrawerLayoutFragment extends Fragment implements Stacker {

    /**
     * Screen names. changeFragment maps a name to its content and also uses it as that fragment's
     * tag, and other fragments pass these names as back-stack tags.
     */
    public static String MAIN_SCREEN = "Main";
    public static String SPEAKERS_SCREEN = "Speakers";
    public static String MAP_SCREEN = "Map";
    public static String INFO_SCREEN = "Info";
    public static String SEARCH_SCREEN = "Search";
    public static String ABOUT_SCREEN = "About";
    public static String SPONSORS_SCREEN = "Sponsors";
    public static String NEWS_SCREEN = "News";
    public static String COMPANIES_SCREEN = "Companies";
    public static String SCHEDULE_SCREEN = "Schedule";
    public static String CABINET_SCREEN = "Cabinet";
    public static String FAVORITES_SCREEN = "Favorites";
    public static String USER_SCREEN = "Lead";
    public static String USERS_SCREEN = "Leads";
    public static String SCAN_SCREEN = "Scanning";
    public static String NOTE_SCREEN = "Note";
    public static String EVENT_INFO_SCREEN = "EventInfo";
    public static String COMPANY_DESCRIPTION_SCREEN = "CompanyDescr";
    public static String SPEAKER_INFO_SCREEN = "SpeakerInfo";

    /**
     * Argument key read in onCreate; its value replaces the default start screen.
     */
    public static String ARG_START_SCREEN = "ARG_START_SCREEN";
    /**
     * Title shown in the action bar, set again whenever the drawer opens or closes. It is static,
     * so every instance shares it.
     */
    private static String navTitle = null;
    private static ActionBar ab = null;
    private static DrawerLayout drawerLayout = null;
    private static ActionBarDrawerToggle drawerToggle = null;
    /**
     * With no start-screen argument, this falls through to the last branch of changeFragment,
     * which shows about.html.
     */
    private String screenName = ABOUT_SCREEN;
    /**
     * Number of entries this fragment has pushed on top of the root screen. Zero means the root is
     * showing, together with the drawer indicator.
     */
    private int backstackCount = 0;
    /**
     * The screen that last called meCurrent. backPressed asks it first whether to consume back.
     */
    private StackableFragment currentFragment = null;
    /**
     * Kept in sync by the toggle's open and close callbacks. backPressed reads it to choose
     * between opening the drawer and letting back through.
     */
    private boolean drawerOpened = false;

    @Override
    public void addFragmentToStack(StackableFragment f, String fragment_tag, String navTitle) {
        // The stacker is set before the commit so that the new fragment can call meCurrent from
        // its own onCreateView.
        f.setStacker(this);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        // The content is replaced and the step recorded under the tag, so popping the back stack
        // brings back the previous screen.
        tr.replace(R.id.content_frame, f, fragment_tag);
        tr.addToBackStack(fragment_tag);
        tr.commit();
        f.setTitle(navTitle);
        // Counts the push so that updateToolbar swaps the drawer indicator for the toolbar's back
        // navigation.
        backstackCount++;
        DrawerLayoutFragment.navTitle = navTitle;
        updateToolbar();
    }

    /**
     * Returns true when back should be consumed. Example: with a count of 1, back lowers it to 0
     * and returns false, so the caller pops. At the root with the drawer closed, the count would
     * drop to -1; it is reset to 0, the drawer opens, and true is returned. With the drawer
     * already open, false is returned.
     */
    public boolean backPressed() {
        boolean block = false;
        // A current screen that returns true from onBackPressed stops both the count change and
        // the drawer handling.
        if (currentFragment != null)
            block = currentFragment.onBackPressed();
        boolean shouldTryOpenDrawer = false;
        if (!block) {
            backstackCount--;
            if (backstackCount < 0) {
                shouldTryOpenDrawer = true;
                backstackCount = 0;
            }
        }
        Log.d("DRAWER", "backstackCount: " + backstackCount + " " + drawerOpened);
        if (shouldTryOpenDrawer) {
            // at the root: open the drawer first, let back through only when it is already open
            block = !drawerOpened;

            if (block) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
        updateToolbar();
        Log.d("DRAWER", "blocked: " + block);
        return block;
    }

    /**
     * The number of pushed entries, exposed for the host's back handling.
     */
    public int backStackSize() {
        return backstackCount;
    }

    @Override
    public void meCurrent(StackableFragment f) {
        currentFragment = f;
        navTitle = f.getTitle();
        ab.setTitle(navTitle);
    }


    /**
     * Above the root, the drawer indicator is turned off. The toggle then shows the toolbar's
     * navigation button, which runs the listener set in onCreateView. syncState redraws the icon.
     */
    private void updateToolbar() {
        if (backstackCount > 0) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }

        drawerToggle.syncState();
    }

    /**
     * Builds the root screen for screenName. When isNew is true it adds the screen to the empty
     * frame. Otherwise it first pops every entry this fragment pushed and then replaces the frame
     * content. Map starts an activity and builds no fragment, so no transaction is committed;
     * without isNew, the back stack is still unwound.
     */
    private void changeFragment(boolean isNew) {
        StackableFragment frag = null;
        if (screenName.equals(MAIN_SCREEN)) {
            frag = new MainmenuFragment();
            navTitle = "";
        } else if (screenName.equals(COMPANIES_SCREEN)) {
            frag = new CatalogFragment();
            navTitle = getResources().getText(R.string.static_tab_catalog).toString();
        } else if (screenName.equals(SCHEDULE_SCREEN)) {
            frag = new ScheduleFragment();
            navTitle = getResources().getText(R.string.static_tab_program).toString();
        } else if (screenName.equals(SPEAKERS_SCREEN)) {
            frag = new SpeakersFragment();
            navTitle = getResources().getText(R.string.speakers_title).toString();
        } else if (screenName.equals(NEWS_SCREEN)) {
            frag = new NewsFragment();
            navTitle = getResources().getText(R.string.news_title).toString();
        } else if (screenName.equals(CABINET_SCREEN)) {
            frag = new CabinetFragment();
            navTitle = getResources().getText(R.string.cabinet_title).toString();
        } else if (screenName.equals(FAVORITES_SCREEN)) {
            frag = new FavoritesFragment();
            navTitle = getResources().getText(R.string.favorites_title).toString();
        } else if (screenName.equals(INFO_SCREEN)) {
            frag = new InfoFragment();
            navTitle = getResources().getText(R.string.info_title).toString();
        } else if (screenName.equals(MAP_SCREEN)) {
            // The map opens as a separate activity, so frag stays null and the drawer's content is
            // left as it was.
            Intent intent = new Intent(getActivity(), MapActivity.class);

            startActivity(intent);
        } else if (screenName.equals(SEARCH_SCREEN)) {
            frag = new SearchFragment();
            navTitle = getResources().getText(R.string.searchactivity_header_text).toString();
        } else if (screenName.equals(SPONSORS_SCREEN)) {
            frag = new WebviewFragment();
            Bundle args = new Bundle();
            args.putString(WebviewFragment.ARG_HREF, "sponsor.html");
            frag.setArguments(args);
            navTitle = getResources().getText(R.string.sponsors_title).toString();
        } else {
            frag = new WebviewFragment();
            Bundle args = new Bundle();
            args.putString(WebviewFragment.ARG_HREF, "about.html");
            frag.setArguments(args);
            navTitle = getResources().getText(R.string.info_title).toString();
        }
        if (frag != null) {
            frag.setStacker(this);
            frag.setTitle(navTitle);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        if (isNew) {
            if (frag != null)
                tr.add(R.id.content_frame, frag, screenName);
        } else {
            // Each popBackStack call is asynchronous, one per counted entry. The count reaches 0
            // here, and updateToolbar then restores the drawer indicator.
            while (backstackCount > 0) {
                fm.popBackStack();
                backstackCount--;
            }
            if (frag != null)
                tr.replace(R.id.content_frame, frag, screenName);
        }
        if (frag != null)
            tr.commit();
        updateToolbar();
    }

    /**
     * Menu positions are shifted by one because the header view takes position 0. Clicking the
     * header leaves screenName unchanged, so changeFragment rebuilds the current screen.
     */
    private class SlideMenuItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if (position == 1)
                screenName = SPEAKERS_SCREEN;
            else if (position == 2)
                screenName = SCHEDULE_SCREEN;
            else if (position == 3)
                screenName = COMPANIES_SCREEN;
            else if (position == 4)
                screenName = FAVORITES_SCREEN;
            else if (position == 5)
                screenName = INFO_SCREEN;
            else if (position == 6)
                screenName = SPONSORS_SCREEN;
            else if (position == 7)
                screenName = SEARCH_SCREEN;
            // Whatever the position, the stack is unwound to the new root and the drawer closes.
            changeFragment(false);
            drawerLayout.closeDrawers();
        }
    }

    /**
     * One side-menu row: its label, a drawable resource, and an optional icon name for
     * IconDrawable.
     */
    private class SlideMenuRowItem {
        public final String title;
        public final int icon;
        public final String faIcon;

        public SlideMenuRowItem(String title, int icon, String faIcon) {
            this.title = title;
            this.icon = icon;
            this.faIcon = faIcon;
        }
    }

    /**
     * Inflates menu rows from resourceId and reuses recycled rows through a ViewHolder stored in
     * the view's tag.
     */
    private class SlideMenuListViewAdapter extends ArrayAdapter<SlideMenuRowItem> {

        Context context;
        int resourceId;

        public SlideMenuListViewAdapter(Context context, int resourceId,
                                        SlideMenuRowItem[] items) {
            super(context, resourceId, items);
            this.context = context;
            this.resourceId = resourceId;
        }

        /*private view holder class*/
        private class ViewHolder {
            ImageView imageView;
            TextView txtTitle;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SlideMenuRowItem rowItem = getItem(position);

            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder = null;
            // A fresh row is inflated and its views are looked up once. A recycled row gets them
            // back from its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(resourceId, null);
                holder = new ViewHolder();
                holder.txtTitle = (TextView) convertView.findViewById(R.id.item_title);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_icon);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.txtTitle.setText(rowItem.title);
            // A named icon is drawn white and sized from the title's text size. Without a name,
            // the drawable resource is used.
            if (rowItem.faIcon != null) {
                holder.imageView.setImageDrawable(new IconDrawable(getContext(), rowItem.faIcon).
                        colorRes(R.color.whitecolor).sizeDp((int) holder.txtTitle.getTextSize()));
            } else
                holder.imageView.setImageResource(rowItem.icon);

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FRAGMENT", "DrawerLayoutFragment create");
        Bundle arguments = getArguments();
        // Only a start-screen argument that is present replaces the default. The value is used as
        // given.
        if (arguments != null)
            if (arguments.containsKey(ARG_START_SCREEN))
                screenName = arguments.getString(ARG_START_SCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FRAGMENT", "DrawerLayoutFragment onCreateView");
        View view = inflater.inflate(R.layout.slide_menu_fragment, container, false);
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.my_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);
        ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

        // The drawer toggle. Its callbacks restore navTitle and record whether the drawer is open,
        // which backPressed relies on.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                myToolbar,
                R.string.app_name,
                R.string.app_name) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                ab.setTitle(navTitle);
                drawerOpened = false;
                Log.d("DRAWER", "drawer closed");

            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ab.setTitle(navTitle);
                drawerOpened = true;
                Log.d("DRAWER", "drawer opened");
            }
        };
        // The toolbar back button shown above the root pops one entry, then calls backPressed to
        // lower the count and update the icon.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
                backPressed();
            }
        });
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);

        // The array order fixes the meaning of menu positions 1 to 7 in
        // SlideMenuItemClickListener.
        SlideMenuRowItem[] items = new SlideMenuRowItem[]{
                new SlideMenuRowItem(getResources().getText(R.string.mainactivity_speakers).toString(), R.drawable.slide_home_logo, "fa-users"),
                new SlideMenuRowItem(getResources().getText(R.string.mainactivity_program).toString(), R.drawable.slide_calendar_logo, "fa-table"),
                new SlideMenuRowItem(getResources().getText(R.string.mainactivity_catalog).toString(), R.drawable.slide_catalog_logo, "fa-th-large"),
                new SlideMenuRowItem(getResources().getText(R.string.mainactivity_favorites).toString(), R.drawable.slide_catalog_logo, "fa-star"),
                new SlideMenuRowItem(getResources().getText(R.string.mainactivity_info).toString(), R.drawable.slide_information_logo, "fa-info-circle"),
                new SlideMenuRowItem(getResources().getText(R.string.mainactivity_sponsors).toString(), R.drawable.slide_information_logo, "fa-black-tie"),
                new SlideMenuRowItem(getResources().getText(R.string.mainactivity_search).toString(), R.drawable.slide_cabinet_logo, "fa-search")
        };
        Log.d("DRAWER", "TRY CREATE DRAWER1");
        // Set the adapter for the list view
        ListView drawerList = (ListView) view.findViewById(R.id.left_drawer);
        Log.d("DRAWER", "TRY CREATE DRAWER2");
        drawerList.setAdapter(new SlideMenuListViewAdapter(getActivity(),
                R.layout.slide_menu_list_item, items));
        Log.d("DRAWER", "TRY CREATE DRAWER3");
        // Set the list's click listener
        drawerList.setOnItemClickListener(new SlideMenuItemClickListener());
        Log.d("DRAWER", "TRY CREATE DRAWER4");
        // Set header
        // The header takes list position 0 and shifts every item down by one.
        drawerList.addHeaderView(inflater.inflate(R.layout.slidemenu_header, null, false));
        Log.d("DRAWER", "TRY CREATE DRAWER5");

        // Adds the start screen. When the fragment manager has restored the content and its back
        // stack, the restored screens get this stacker and the count follows the back stack.
        if (savedInstanceState == null) {
            changeFragment(true);
        } else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            backstackCount = fm.getBackStackEntryCount();
            for (Fragment f : fm.getFragments())
                if (f instanceof StackableFragment)
                    ((StackableFragment) f).setStacker(this);
            updateToolbar();
        }

        final ImageView v = (ImageView) view.findViewById(R.id.button_about);
        // Fully transparent but still laid out, so its size can be measured below.
        v.setAlpha(0);
        final ViewTreeObserver observer = v.getViewTreeObserver();
        // measure the brand zone once after the first layout
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("GET METRICS", "setBrandZoneWidth: " + v.getWidth());
                Log.d("GET METRICS", "setBrandZoneHeight: " + v.getHeight());
                // The measured size of this view is stored in DataSettings for later use.
                DataSettings.setBrandZoneWidth(v.getWidth());
                DataSettings.setBrandZoneHeight(v.getHeight());
                // The observer captured before attachment is retired once the view is attached,
                // so the listener is removed from the view's current one.
                try {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                }
            }
        });

        return view;
    }

}
