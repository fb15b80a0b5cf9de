package com.symetix.main.navitech.activities.fragments;

import android.support.v4.app.Fragment;

/**
 * Base class for fragments that reside on the fragment stack
 */
public abstract class StackableFragment extends Fragment {
    /**
     * Must be set before onCreateView, because subclasses call meCurrent there.
     */
    protected Stacker stacker;
    protected String title;

    public void setStacker(Stacker stacker) {this.stacker = stacker;}
    public void setTitle(String title) {this.title = title;}
    public String getTitle() {return title;}
    /**
     * Default is false. Subclasses override this to act on back press.
     */
    public boolean onBackPressed() { return false; };
}
