/*
 * Edits the note attached to a favourite. The text, the FavoriteType name and the id arrive as
 * arguments, and the text is shown in an EditText with the soft keyboard forced open. On back, the
 * edited text is saved through Profile.addToNotes and the keyboard is hidden.
 */
package com.symetix.main.navitech.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.symetix.main.navitech.R;
import com.symetix.neoapplib.profile.FavoriteType;
import com.symetix.neoapplib.profile.Profile;

public class NoteFragment extends StackableFragment {
    private String note = null;
    private FavoriteType ft;
    /**
     * Stays null when the arguments carry no ARG_ID.
     */
    private Long id;
    private View myview = null;

    public static String ARG_NOTE = "note";
    public static String ARG_TYPE = "viewType";
    public static String ARG_ID = "id";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_NOTE)) {
                note = args.getString(ARG_NOTE);
                Log.d("FRAGMENT", "NoteFragment note: " + note);
            }
            if (args.containsKey(ARG_TYPE)) {
                // The type travels as an enum name; a name that FavoriteType does not declare
                // makes valueOf throw IllegalArgumentException.
                ft = FavoriteType.valueOf(args.getString(ARG_TYPE));
            }
            if (args.containsKey(ARG_ID)) {
                id = args.getLong(ARG_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stacker.meCurrent(this);

        myview = inflater.inflate(R.layout.note_fragment, container, false);

        EditText et = (EditText) myview.findViewById(R.id.note_edit);
        if (note != null) et.setText(note);
        et.requestFocus();


        // Forces the keyboard open so typing can start at once in the focused field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        return myview;
    }

    @Override
    public boolean onBackPressed() {
        Log.d("MY", "KEYCODE_BACK");
        EditText et = (EditText) myview.findViewById(R.id.note_edit);
        Profile.addToNotes(id, ft, et.getText().toString());
        InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myview.getWindowToken(), 0);
        return false;
    }
}
