package com.symetix.neoapplib.controls.list;

/**
 * The string filter of ListUniAdapter: a row matches when its text contains the filter, ignoring
 * case.
 */
public class Finder {
    public static boolean check(String text, String filter) {
        return text != null && text.toLowerCase().contains(filter.toLowerCase());
    }
}
