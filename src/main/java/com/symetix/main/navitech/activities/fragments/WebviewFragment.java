/*
 * Shows one HTML page in a WebView with JavaScript enabled and chooses its URL from the fragment
 * arguments. A full href wins; next comes prefix plus the selected entry of the positions list
 * plus ".html"; last comes a file under the current map directory's data/html folder, about.html
 * by default. A MyWebViewClient gets the selected id and favorite type when a position is given,
 * and nulls otherwise. Each opening is tracked as a "Screen opened" event with the chosen URL, and
 * the layout's ad banner is wired to AdsSpinner.
 */
package com.symetix.main.navitech.activities.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.MyWebViewClient;
import com.symetix.neoapplib.profile.FavoriteType;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewFragment extends StackableFragment {
    public static String ARG_HREF = "href";
    public static String ARG_FULL_HREF = "fullhref";
    /**
     * ARG_POS is an index into the ARG_POSITIONS int array; the id used for the URL and client is
     * the entry at that index.
     */
    public static String ARG_POS = "pos";
    public static String ARG_POSITIONS = "poslist";
    public static String ARG_PREFIX = "prefix";
    public static String ARG_TYPE = "viewType";


    private String fileName = "about.html";
    private String fullHref = null;
    private String prefix = null;
    /**
     * -1 means no position; the prefixed URL and the id-carrying client are used only when this is
     * set and positions is present.
     */
    private int position = -1;
    private int[] positions = null;
    private WebView wvMain;

    private FavoriteType ft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FRAGMENT","WebviewFragment create");
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_FULL_HREF)) {
                fullHref = args.getString(ARG_FULL_HREF);
            }
            if (args.containsKey(ARG_HREF)) {
                fileName = args.getString(ARG_HREF);
            }
            if (args.containsKey(ARG_POS)) {
                position = args.getInt(ARG_POS);
            }
            if (args.containsKey(ARG_POSITIONS)) {
                positions = args.getIntArray(ARG_POSITIONS);
            }
            if (args.containsKey(ARG_PREFIX)) {
                prefix = args.getString(ARG_PREFIX);
            }
            if (args.containsKey(ARG_TYPE)) {
                // The string must be the exact name of a FavoriteType constant; valueOf throws
                // IllegalArgumentException for anything else.
                ft = FavoriteType.valueOf(args.getString(ARG_TYPE));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("FRAGMENT", "WebviewFragment onCreateView: "+ft);
        if (stacker != null) {
            // stacker may be null here; registration is then skipped and the page still loads.
            stacker.meCurrent(this);
        }
        View view = inflater.inflate(R.layout.activity_info_about, container, false);
        wvMain = (WebView) view.findViewById(R.id.web_view);
        // Overview mode with a wide viewport fits pages to the screen width; DOM storage and
        // JavaScript are enabled for pages that use scripts.
        wvMain.getSettings().setLoadWithOverviewMode(true);
        wvMain.getSettings().setDomStorageEnabled(true);
        wvMain.getSettings().setUseWideViewPort(true);
        wvMain.getSettings().setJavaScriptEnabled(true);
        if (position > -1 && positions!=null) {
            // position must lie inside positions, or ArrayIndexOutOfBoundsException is thrown; the
            // int id is boxed to Long for the client.
            wvMain.setWebViewClient(new MyWebViewClient(new Long(positions[position]), ft,getActivity(),stacker));
        } else {
            wvMain.setWebViewClient(new MyWebViewClient(null,null,getActivity(),stacker));
        }
        String htmlUrl = "file:///" + MainActivity.currentMapDir() + "/data/html/" + fileName;
        // Example: prefix "item_", positions {7, 12} and position 1 give "item_12.html"; the
        // prefix is used exactly as given.
        if (prefix != null && position > -1 && positions != null) {
            htmlUrl = prefix + positions[position] + ".html";
        }
        if (fullHref != null) {
            // When fullHref is set it overrides both earlier choices.
            htmlUrl = fullHref;
        }
        wvMain.loadUrl(htmlUrl);
        try {
            JSONObject props = new JSONObject();
            props.put("screen", "Details");
            props.put("html", htmlUrl);
            // A JSONException only leaves the event untracked; the page was already requested by
            // loadUrl above.
            MainActivityTemplate.mixpanel.track("Screen opened", props);
        } catch (JSONException e) {
        }


        ImageView adView = (ImageView) view.findViewById(R.id.advertise_img);
        // No null check here, so the layout must contain advertise_img.
        AdsSpinner.setAdView(adView,getActivity());
        AdsSpinner.updateAdView();
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsSpinner.activateAd();
            }
        });

        return view;
    }
}
