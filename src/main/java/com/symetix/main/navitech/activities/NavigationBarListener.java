/*
 * Callbacks for a navigation bar's left and right buttons and its title text.
 */
package com.symetix.main.navitech.activities;

public interface NavigationBarListener {
    public void leftButtonClick();
    public void rightButtonClick();
    public String getTitle();
}
