/*
 * Lets the user edit a comment on a scanned barcode. onCreate loads the Barcode by its string and
 * the active scan zone, then picks the comment at the ARG_COMMENT index from its list.
 * onCreateView fills the EditText with that comment's text. Saving writes the edited text to the
 * barcode, stores it through barcodeDbHelper and leaves through the activity's back action.
 */
package com.symetix.main.navitech.activities.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.symetix.main.navitech.R;
import com.symetix.neoapplib.barcode.Barcode;
import com.symetix.neoapplib.barcode.Comment;
import com.symetix.neoapplib.profile.Profile;

/**
 * User can edit own comment
 */
public class UserCommentFragment extends StackableFragment {
    public static String ARG_BARCODE = "barcode";
    public static String ARG_COMMENT = "comment";

    private Barcode barcode = null;
    private Comment comment = null;
    /**
     * Kept so the save listener can find the EditText in the inflated view.
     */
    private View myview = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if(args.containsKey(ARG_BARCODE)) {
                barcode = Profile.barcodeDbHelper.getByBarcode(args.getString(ARG_BARCODE), Profile.getActiveScanZone());
            }
            // ARG_COMMENT is an index into barcode.getComments(), so it relies on ARG_BARCODE
            // having loaded a barcode first; index 0 picks the first comment.
            if(args.containsKey(ARG_COMMENT)) {
                int commentPosition = args.getInt(ARG_COMMENT);
                Log.d("FRAGMENT", "UserCommentFragment comment: " + commentPosition + " " + barcode.getComments().size());
                comment = barcode.getComments().get(commentPosition);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stacker.meCurrent(this);
        myview = inflater.inflate(R.layout.activity_editcomment, container, false);

        Log.d("FRAGMENT", "UserCommentFragment create: "+ comment);

        EditText et = (EditText)myview.findViewById(R.id.edit_comment);
        et.setText(comment.getComment());

        View save = myview.findViewById(R.id.save_button);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edited text goes to barcode.setComment, and update receives false as its
                // second argument; the activity's back handling then leaves the screen.
                barcode.setComment(((EditText)myview.findViewById(R.id.edit_comment)).getText().toString());
                Profile.barcodeDbHelper.update(barcode, false);
                getActivity().onBackPressed();
            }
        });

        return myview;
    }

}
