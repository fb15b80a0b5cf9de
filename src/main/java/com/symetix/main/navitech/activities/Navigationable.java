/*
 * Lets a screen expose the view it uses as its navigation bar.
 */
package com.symetix.main.navitech.activities;

import android.view.View;

public interface Navigationable {
    public View getNavigationBar();
}
