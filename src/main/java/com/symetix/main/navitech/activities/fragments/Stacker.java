package com.symetix.main.navitech.activities.fragments;

/**
 * Interface to the activity that manages the fragment stack
 *
 */
public interface Stacker {
    /**
     * Pushes a fragment under a screen identifier and a title.
     */
    void addFragmentToStack(StackableFragment fragment, String screen, String title);
    /**
     * Fragments call this from onCreateView to mark themselves as shown.
     */
    void meCurrent(StackableFragment fragment);
}
