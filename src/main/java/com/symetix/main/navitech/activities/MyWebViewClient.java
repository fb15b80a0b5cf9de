package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.fragments.DrawerLayoutFragment;
import com.symetix.main.navitech.activities.fragments.NoteFragment;
import com.symetix.main.navitech.activities.fragments.StackableFragment;
import com.symetix.main.navitech.activities.fragments.Stacker;
import com.symetix.main.navitech.activities.fragments.WebviewFragment;
import com.symetix.neoapplib.data.MapManager;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebViewClient extends WebViewClient {
    /**
     * Id of the item the page shows. Together with ft it keys favorites, notes and the data sent
     * to the page, and when either is null those actions are skipped.
     */
    private Long id;
    private FavoriteType ft;
    private Activity startFrom;
    /**
     * Receives the fragments pushed by add_to_notes and go_to_details; when null, those links are
     * consumed but open nothing.
     */
    private Stacker stacker;

    public MyWebViewClient(Long id, FavoriteType ft, Activity startFrom, Stacker stacker) {
        this.id = id;
        this.ft = ft;
        this.startFrom = startFrom;
        this.stacker = stacker;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("MY", "OVERRIDE URL LOADING: " + url);
        boolean handled = false;
        if (url.startsWith("file:///")) {
            handled = true;
            String params;
            params = url.substring("file:///".length());
            String[] splits = params.split("/");
            if (splits.length > 0) {
                Log.d("MY", "OVERRIDE URL LOADING: " + splits[0] + " " + id + " " + ft);
                if (splits[0].startsWith("add_to_fav")) {
                    if (id != null && ft != null) {
                        Profile.addToFavorites(id, ft);
                    }
                } else if (splits[0].startsWith("remove_from_fav")) {
                    if (id != null && ft != null) {
                        Profile.removeFromFavorites(id, ft);
                    }
                } else if (splits[0].startsWith("add_to_notes")) {
                    if (id != null && ft != null && stacker != null) {
                        StackableFragment frag = new NoteFragment();
                        Bundle args = new Bundle();
                        args.putLong(NoteFragment.ARG_ID, id);
                        args.putString(NoteFragment.ARG_TYPE, ft.toString());
                        args.putString(NoteFragment.ARG_NOTE, Profile.getNote(id,ft));
                        frag.setArguments(args);
                        stacker.addFragmentToStack(
                                frag,
                                DrawerLayoutFragment.NOTE_SCREEN,
                                startFrom.getResources().getText(R.string.comment).toString()
                        );
                    }
                } else if (splits[0].startsWith("go_to_details")) {
                    // The query is read from the whole command text, so
                    // go_to_details?id=12&type=speaker yields id 12 and type speaker.
                    Map<String, String> queryParams = getQueryParams(params);
                    // These locals hide the id field, so this branch uses only the ids from the
                    // link, not the page's own item.
                    String id, pType;
                    id = queryParams.get("id");
                    pType = queryParams.get("type");
                    if (id != null && pType != null) {
                        Log.d("MY", "GO TO DETAILS: " + id + " : " + pType);
                        try {
                            // A non-numeric id throws here and is caught below, and the link is
                            // then ignored without any action.
                            long new_id = Long.parseLong(id);
                            FavoriteType new_ft = null;

                            StackableFragment frag = new WebviewFragment();
                            Bundle args = new Bundle();
                            // A one-element position list with position 0 makes the fragment open
                            // exactly the linked item.
                            args.putInt(WebviewFragment.ARG_POS, 0);
                            args.putIntArray(WebviewFragment.ARG_POSITIONS, new int[]{(int) new_id});
                            String screenId = null, title = null;
                            // Each known type sets the favorite type, the HTML path prefix for
                            // that type, the screen id and the header title. Any other type leaves
                            // new_ft null, so nothing is pushed.
                            switch (pType) {
                                case "company":
                                    new_ft = FavoriteType.COMPANY;
                                    args.putString(WebviewFragment.ARG_PREFIX,
                                            "file:///" + MainActivity.currentMapDir() + "/data/html/");
                                    screenId = DrawerLayoutFragment.COMPANY_DESCRIPTION_SCREEN;
                                    title = startFrom.getResources().getText(R.string.companyactivity_header_text).toString();
                                    break;
                                case "speaker":
                                    new_ft = FavoriteType.SPEAKER;
                                    args.putString(WebviewFragment.ARG_PREFIX,
                                            "file:///" + MainActivity.currentMapDir() + "/data/html/sp");
                                    screenId = DrawerLayoutFragment.SPEAKER_INFO_SCREEN;
                                    title = startFrom.getResources().getText(R.string.speakeractivity_header_text).toString();
                                    break;
                                case "event":
                                    new_ft = FavoriteType.EVENT;
                                    args.putString(WebviewFragment.ARG_PREFIX,
                                            "file:///" + MainActivity.currentMapDir() + "/data/html/ev");
                                    screenId = DrawerLayoutFragment.EVENT_INFO_SCREEN;
                                    title = startFrom.getResources().getText(R.string.eventactivity_header_text).toString();
                                    break;
                            }
                            if (new_ft != null) {
                                args.putString(WebviewFragment.ARG_TYPE, new_ft.toString());
                                if(stacker != null){
                                    frag.setArguments(args);
                                    stacker.addFragmentToStack(
                                            frag,
                                            screenId,
                                            title
                                    );
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else
                if (splits[0].equals("local_pavilion")) {
                    String pav = splits[1];
                    // quotes are doubled so the name stays inside the SQL string literal
                    String query = "SELECT dest_id FROM pavilions WHERE name_id = '" + pav.replace("'", "''") + "'";
                    SQLiteCursor c = Profile.myDbHelper.select(query);
                    if (c != null) {
                        if(c.getCount() != 0) {
                            // When several rows match the name, only the first one is used.
                            c.moveToFirst();
                            int destId = c.getInt(0);
                            Intent intent = new Intent(startFrom, MapActivity.class);
                            // The destination is stored on the shared MapManager under showOnMapId
                            // before MapActivity is started.
                            MapManager.getInstance(null).pretopParameter("showOnMapId", destId);
                            startFrom.startActivity(intent);
                            try {
                                JSONObject props = new JSONObject();
                                props.put("from_card", "true");
                                props.put("dest_id", "" + destId);
                                MainActivityTemplate.mixpanel.track("showOnMap", props);
                            } catch (JSONException e) {

                            }
                        }
                        // The cursor is closed whether or not a row was found.
                        c.close();
                    }

                }
            }
        } else if (url.startsWith("tel:")) {
            String telNumber = url.substring("tel:".length());
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // ACTION_CALL dials directly using the whole tel: URL. If no activity can take it,
                // the failure is only logged and the link still counts as handled.
                callIntent.setData(Uri.parse(url));
                startFrom.startActivity(callIntent);
            } catch (ActivityNotFoundException activityException) {
                Log.e("Calling a Phone Number", "Call failed", activityException);
            }
            Log.d("MY", "CALL PHONE " + telNumber);
            handled = true;
        } else{

            Log.d("MY", "DEFAULT URL HANDLE: " + url);
            // Links of any other scheme, such as http, get the WebView's default decision.
            return super.shouldOverrideUrlLoading(view, url);
        }
        return handled;
    }

    /**
     * Only local .html pages in the current map's data/html folder are initialised, and only when
     * the client knows its item. The page receives a JS object literal, for example
     * {fav:true,note:"Booth 4"}, or {fav:false,note:undefined} when the note is null or blank.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if(url.startsWith("file://" + MainActivity.currentMapDir() + "/data/html/")
                 && url.endsWith(".html")){
            if (id != null && ft != null) {
                Log.d("MY:", "RESOURCE LOADED: " + url);
                InitJSTask initJsTask = new InitJSTask();
                boolean isFav = Profile.isFavorite(id, ft);
                String note = Profile.getNote(id, ft);
                Log.d("MY:", "LOADED NOTE: " + note);
                if (note == null || note.trim().isEmpty()) {
                    note = "undefined";
                } else {
                    // quoted and escaped as a JS string literal
                    note = JSONObject.quote(note);
                }
                initJsTask.execute(view, "{fav:" + isFav + ",note:" + note + "}", startFrom);
            }
        }
    }

    /**
     * Splits the text after the last ? on & and keeps only pieces with exactly one =, taking
     * values as-is without decoding. For a?id=5&flag&x=1=2&id=7 the result is {id=7}: flag and
     * x=1=2 are dropped, and a repeated key keeps its last value. With no ? the map is empty,
     * never null.
     */
    public static Map<String, String> getQueryParams(String url) {
        int li = url.lastIndexOf("?");
        Map<String, String> ret = new HashMap<String, String>();
        if (li > -1) {
            String[] splits = url.substring(li + 1).split("\\&");
            for (String s : splits) {
                String[] param = s.split("=");
                if (param.length == 2) {
                    ret.put(param[0], param[1]);
                }
            }
        }
        return ret;
    }


    /**
     * Takes a WebView, the data string and an Activity, in that order. The background step only
     * posts the initData call back to the UI thread, since WebView methods must run there.
     */
    private class InitJSTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Integer result) {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        final protected Integer doInBackground(Object... params) {
            final WebView webView = (WebView) params[0];
            final String obj = (String) params[1];

            final Activity act = (Activity) params[2];
            Log.d("MY", "RUN JS: " + "javascript:initData(" + obj + ")");
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:initData(" + obj + ")");
                    Log.d("MY", "INIT SCRIPT RUNNED");
                }
            });

            // The returned value is not read by onPostExecute.
            return 0;
        }
    }

}
