/*
 * Shows one scanned contact as a profile card with a list of comments and an ad banner; the
 * contact is found by its barcode string in the active scan zone. The Barcode is loaded in
 * onCreate, read again from the database in onResume, and drawn by updateBarcodeData. That method
 * picks the short or the full form from the record's synched flag and rebuilds the comment rows.
 * While resumed, the fragment is registered as a sync listener, and its refresh and finishedSynch
 * callbacks redraw the record it already holds on the UI thread.
 */
package com.symetix.main.navitech.activities.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.main.AdsSpinner;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.adapters.UserCommentsListAdapter;
import com.symetix.neoapplib.barcode.Barcode;
import com.symetix.neoapplib.barcode.BarcodeDataInfo;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.profile.SynchListener;

public class UserFragment extends StackableFragment implements SynchListener {
    private View myview = null;
    /**
     * Bundle key for the barcode string; UsersFragment puts it there when a user row is tapped.
     */
    public static String ARG_BARCODE = "barcode";
    /**
     * Stays null when no barcode argument was given; then no field is filled and no comment rows
     * are added.
     */
    private Barcode barcode = null;

    public UserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_BARCODE)) {
            // The lookup is scoped to whatever scan zone is active when the fragment is created.
            barcode = Profile.barcodeDbHelper.getByBarcode(args.getString(ARG_BARCODE), Profile.getActiveScanZone());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        stacker.meCurrent(this);
        myview = inflater.inflate(R.layout.activity_user, container, false);
        Log.d("UserFragment","UserFragment: " + barcode);
        if (barcode != null) {
            // Draws at once so the card is filled on first display, before onResume reloads the
            // record.
            updateBarcodeData(barcode);
        }

        ImageView adView = (ImageView) myview.findViewById(R.id.advertise_img);
        // The banner is optional: a layout without advertise_img skips the whole ad setup.
        if (adView!=null) {
            AdsSpinner.setAdView(adView,getActivity());
            AdsSpinner.updateAdView();
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdsSpinner.activateAd();
                }
            });
        }


        return myview;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MY","RESUME USER FRAGMENT: "+barcode);
        Profile.addSynchListener(this);
        if (barcode != null) {
            // Reloads the record so database changes made while paused, such as by a sync, appear;
            // refresh and finishedSynch only redraw the object already held.
            barcode = Profile.barcodeDbHelper.getByBarcode(barcode.getBarcode(), Profile.getActiveScanZone());
            updateBarcodeData(barcode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addSynchListener in onResume, so sync callbacks reach this fragment only
        // while it is resumed.
        Profile.removeSynchListener(this);
    }

    @Override
    public void refresh() {
        // View changes must happen on the UI thread, so the redraw is posted there whatever thread
        // calls this.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (barcode != null) {
                    updateBarcodeData(barcode);
                }
            }
        });
    }

    @Override
    public void finishedSynch() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (barcode != null) {
                    updateBarcodeData(barcode);
                }
            }
        });
    }

    private void updateBarcodeData(final Barcode barcode) {
        Log.d("MY","Called in ui thread: "+barcode.getSynched());
        // A synched value of 0 shows only the raw code in the name line; any other value shows the
        // full contact data.
        if (barcode.getSynched() == 0) {
            fillFormWithUnsynchedData(barcode);
        } else {
            fillFormWithSynchedData(barcode);
        }
        UserCommentsListAdapter adapter = new UserCommentsListAdapter(getActivity(), barcode.getComments());
        LinearLayout commentsList = (LinearLayout)myview.findViewById(R.id.llCommentsList);
        // Cleared first because this method runs on every resume and callback; without it the
        // comment rows would pile up as duplicates.
        commentsList.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout item = (LinearLayout)adapter.getView(i, null, null);
            commentsList.addView(item);


            // An empty layout with 10 px bottom padding spaces the rows; one follows every
            // comment, the last one included.
            LinearLayout divider = new LinearLayout(getActivity());
            divider.setPadding(0,0,0,10);
            commentsList.addView(divider);


            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment index is read from the row's Integer tag under R.id.llComments,
                    // which the adapter's row view must carry; it is passed on as ARG_COMMENT.
                    int i = (Integer)v.getTag(R.id.llComments);
                    StackableFragment usercomment = new UserCommentFragment();
                    Bundle args = new Bundle();
                    args.putString(UserCommentFragment.ARG_BARCODE, barcode.getBarcode());
                    args.putInt(UserCommentFragment.ARG_COMMENT, i);
                    usercomment.setArguments(args);
                    stacker.addFragmentToStack(usercomment, DrawerLayoutFragment.USER_SCREEN, getResources().getText(R.string.comment).toString());
                }
            });
        }
        // Forces the info block to redraw after its text fields and comment rows changed.
        myview.findViewById(R.id.user_info).invalidate();
    }

    private void fillFormWithSynchedData(final Barcode barcode) {
        Log.d("USER FRAG", "fillFormWithSynchedData");
        BarcodeDataInfo info = barcode.getDataInfo();
        TextView user_name = (TextView) myview.findViewById(R.id.text_user_name);
        // getDataInfo must return a value for a synched record; the full name is shown in upper
        // case.
        user_name.setText(info.getFullName().toUpperCase());
        ((TextView)myview.findViewById(R.id.text_company_value)).setText(info.getCompany());
        ((TextView)myview.findViewById(R.id.text_position_value)).setText(info.getPosition());
        ((TextView)myview.findViewById(R.id.text_phone_value)).setText(info.getPhone());
        ((TextView)myview.findViewById(R.id.text_email_value)).setText(info.getEmail());
        ((TextView)myview.findViewById(R.id.text_address_value)).setText(info.getAddress());
    }

    private void fillFormWithUnsynchedData(final Barcode barcode) {
        Log.d("USER FRAG", "fillFormWithUnsynchedData");
        TextView user_name = (TextView) myview.findViewById(R.id.text_user_name);
        // Only the name line is set; the company, position, phone, email and address fields keep
        // whatever text they already had.
        user_name.setText(barcode.getBarcode());
    }
}
