/*
 * Builds the account menu as a list: onCreateView sets an optional background image, creates a
 * CabinetCustomFilter whose in-memory cursor generator produces the menu rows, binds them through
 * a ListUniAdapter and routes taps by each row's id column. The rows depend on
 * Profile.isAuthenticated at the moment the generator runs, so calling refresh() re-runs it and
 * picks up a changed login state. The fragment is registered with MainActivity while its view
 * exists, and with Profile as a sync listener between onResume and onPause. Logging out runs on a
 * background AsyncTask.
 */
package com.symetix.main.navitech.activities.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.LoginActivity;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.filters.CabinetCustomFilter;
import com.symetix.neoapplib.controls.cursor.ICustomDefinedListCursorGenerator;
import com.symetix.neoapplib.controls.cursor.InMemListCursor;
import com.symetix.neoapplib.controls.cursor.InMemRaw;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.controls.list.ListUniParams;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.controls.viewdata.UniImageDisplayer;
import com.symetix.neoapplib.db.DBRequestType;
import com.symetix.neoapplib.db.DataSetType;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.profile.SynchListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CabinetFragment extends StackableFragment implements SynchListener {
    private ListView listView;
    /**
     * Stays null when the filter constructor or the generator setup throws; onCreateView then
     * returns a null view and refresh() does nothing.
     */
    private CabinetCustomFilter cabinet_filter;
    private ListUniAdapter cabinet_adapter;

    public CabinetFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stacker.meCurrent(this);
        View view = inflater.inflate(R.layout.cabinet_fragment, container, false);
        final MainActivity ma = (MainActivity) getActivity();
        // The activity keeps this reference until onDestroyView clears it, so it only points at a
        // fragment whose view exists.
        ma.setCabinetFragment(this);

        // The background path may be null, and a file that cannot be decoded gives a null bitmap;
        // in both cases the ImageView keeps what the layout set.
        String bg = MainActivity.getBackgroundF();
        if (bg != null) {
            ImageView v = (ImageView) view.findViewById(R.id.info_bg);
            Bitmap bitmap = BitmapFactory.decodeFile(bg, new BitmapFactory.Options());
            if (bitmap != null) {
                v.setImageBitmap(bitmap);
            }
        }

        listView = (ListView) view.findViewById(R.id.list);

        try {
            cabinet_filter = new CabinetCustomFilter();
            cabinet_filter.setSelfDefinedCursorGenerator(new ICustomDefinedListCursorGenerator() {
                @Override
                public int getTotal() throws JSONException {
                    return Profile.isAuthenticated(getActivity()) ? 2 + 1 : 2;
                }

                @Override
                public InMemListCursor getCursor() throws JSONException {
                    // Each row holds four values in the column order of the names passed to
                    // InMemListCursor below: separator flag, title, id and whether to show the
                    // separator line. Signed out this yields four rows (header, login entry id 0,
                    // header, favorites id 1); signed in it adds a titled header and the entry
                    // with id 2, six rows in all.
                    List<InMemRaw> rawsList = new ArrayList<>();
                    rawsList.add(
                            new InMemRaw(new Object[]{
                                    0,//separator flag
                                    "",//title
                                    -1,//id
                                    true//show separator line
                            }));
                    // Both titles share id 0; the click handler checks the login state again to
                    // choose between logout and opening the login screen.
                    if (Profile.isAuthenticated(getActivity())) {
                        rawsList.add(
                                new InMemRaw(new Object[]{
                                        -1,//separator flag
                                        "Выход",//title
                                        0,//id
                                        false//show separator line
                                }));
                    } else {
                        rawsList.add(
                                new InMemRaw(new Object[]{
                                        -1,//separator flag
                                        "Вход",//title
                                        0,//id
                                        false//show separator line
                                }));
                    }
                    rawsList.add(
                            new InMemRaw(new Object[]{
                                    0,//separator flag
                                    "",//title
                                    -1,//id
                                    true//show separator line
                            }));
                    rawsList.add(
                            new InMemRaw(new Object[]{
                                    -1,//separator flag
                                    "Избранные",//title
                                    1,//id
                                    false//show separator line
                            }));

                    // Only signed-in users get this section; its entry with id 2 opens
                    // UsersFragment.
                    if (Profile.isAuthenticated(getActivity())) {
                        rawsList.add(
                                new InMemRaw(new Object[]{
                                        0,//separator flag
                                        "Лиды",//title
                                        -1,//id
                                        true//show separator line
                                }));
                        rawsList.add(
                                new InMemRaw(new Object[]{
                                        -1,//separator flag
                                        "Сканирование посетителей",//title
                                        2,//id
                                        false//show separator line
                                }));
                    }


                    // The column names must stay in this order, because the click handler reads
                    // the id by index 2 rather than by name.
                    return new InMemListCursor(
                            new String[]{
                                    "_sep",//separator flag
                                    "title",//title text
                                    "id",//id
                                    "showsepline"//show separator line
                            },
                            rawsList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning a null view leaves the fragment without UI when the filter could not be built.
        if (cabinet_filter == null) {
            view = null;
        } else {
            // No database helper is passed, since the rows come from the generator set above.
            cabinet_filter.defineQuerying(DBRequestType.CUSTOM, null);

            cabinet_adapter = new ListUniAdapter();
            // Two ListUniParams entries describe the two row layouts: the first binds only the
            // title, the second binds the header title and the separator line's visibility from
            // the showsepline column.
            cabinet_adapter.init("_sep", 2, "", "", getActivity(), R.layout.cabinet_customlist_item,
                    new ListUniParams[]{
                            new ListUniParams(R.id.cabinet_customlist_item1,
                                    new String[]{"title"},
                                    new int[]{R.id.title_name},
                                    new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE},
                                    new ISetterCallback[]{
                                            null,
                                    },
                                    new IStringDataMonade[]{
                                            null,
                                    }),
                            new ListUniParams(R.id.cabinet_customlist_item2,
                                    new String[]{"title", "showsepline"},
                                    new int[]{R.id.header_title_name, R.id.separator},
                                    new DataSetType[]{DataSetType.STRING_TO_TEXTVIEW_SIMPLE, DataSetType.BOOL_TO_VISIBILITY})
                    },
                    0, true,
                    new UniImageDisplayer(
                            MainActivity.currentMapDir() + "/data/icons/",
                            MainActivityTemplate.imageLoader,
                            new DisplayImageOptions.Builder()
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .build(),
                            R.drawable.no_logo_placeholder
                    ));
            // The adapter is made the filter's listener before applyFilters runs, so the first
            // generated cursor is delivered to it.
            cabinet_filter.setFilterListener(cabinet_adapter);
            listView.setAdapter(cabinet_adapter);

            // Failures are only printed; the click handler below is still installed.
            try {
                cabinet_filter.applyFilters();
                Log.d("MY", "CABINET FILTER APPLIED");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view,
                                        int position, long id) {
                    // The list has no header view, so the position maps directly to the cursor
                    // row.
                    if (position > -1) {
                        cabinet_adapter.cursor.moveToPosition(position);
                        Log.d("CABINET", "CLICKED: " + position + " : " + cabinet_adapter.cursor.getInt(2));
                        // Header rows carry id -1 and match none of the branches below, so tapping
                        // them does nothing.
                        int clickedId = cabinet_adapter.cursor.getInt(2);

                        // Id 0 toggles the login state, id 1 pushes the favorites screen and id 2
                        // the users screen, each titled from string resources.
                        if (clickedId == 0) {
                            Log.d("CABINET", "LOGIN");
                            if (Profile.isAuthenticated(getActivity())) {
                                // Logout runs off the main thread; the task's onPostExecute is
                                // empty, so it does not rebuild the menu.
                                new UserLogoutTask().execute((Void) null);
                            } else {
                                ((MainActivity)getActivity()).callActivity(LoginActivity.class);
                            }
                        } else if (clickedId == 1) {
                            StackableFragment frag = new FavoritesFragment();
                            stacker.addFragmentToStack(frag, DrawerLayoutFragment.FAVORITES_SCREEN, getResources().getText(R.string.favorites_title).toString());
                        } else if (clickedId == 2) {
                            StackableFragment frag = new UsersFragment();
                            stacker.addFragmentToStack(frag, DrawerLayoutFragment.USERS_SCREEN, getResources().getText(R.string.scanned_users_title).toString());
                        } else if (clickedId == 3) {
                            StackableFragment frag = new ScanFragment();
                            stacker.addFragmentToStack(frag, DrawerLayoutFragment.SCAN_SCREEN, getResources().getText(R.string.scanning_title).toString());
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Calls Profile.logout on a background thread and returns true regardless of its outcome;
     * neither completion nor cancellation changes the UI.
     */
    public class UserLogoutTask extends AsyncTask<Void, Void, Boolean> {
        private int result;

        UserLogoutTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Profile.logout();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Lets other components push a fragment onto the same stacker this fragment uses.
     */
    public void addFragmentToStack(StackableFragment fragment, String fragmentTag, String navTitle) {
        stacker.addFragmentToStack(fragment, fragmentTag, navTitle);
    }

    @Override
    public void refresh() {
        Log.d("CabinetFragment", "refreshed");
        // cabinet_filter is null before onCreateView or when its construction failed, and refresh
        // then only logs. Otherwise the generator runs again and re-reads Profile.isAuthenticated,
        // so the login entry and the signed-in section follow the current state.
        if (cabinet_filter != null) {
            try {
                cabinet_filter.refresh();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void finishedSynch() {
        // Only logs; a finished sync does not rebuild the menu.
        Log.d("CabinetFragment", "finished synch");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).setCabinetFragment(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so Profile does not keep this fragment registered
        // while it is paused.
        Profile.addSynchListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Profile.removeSynchListener(this);
    }
}
