package com.symetix.neoapplib.controls.viewdata;

import android.widget.ImageView;

/**
 * Shows the image a column value names in an ImageView.
 */
public interface IImageDisplayer {
    void display(String data, ImageView view);
}
