package com.symetix.neoapplib.controls.viewdata;

import android.view.View;

/**
 * Sets the background of a shown row part from where the row sits: first or last in the list,
 * first after a separator, last before one.
 */
public interface IBackgroundResourceCallback {
    void setBackground(View view, boolean first, boolean last, boolean firstAfterSeparator, boolean lastBeforeSeparator);
}
