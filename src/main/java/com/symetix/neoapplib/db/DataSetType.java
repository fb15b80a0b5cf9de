package com.symetix.neoapplib.db;

/**
 * How Setter binds a column value to a view. FAKE means the view is skipped.
 */
public enum DataSetType {
    STRING_TO_TEXTVIEW_SIMPLE,
    STRING_TO_TEXTVIEW_HTML,
    STRING_TO_TEXTVIEW_CNT,
    STRING_TO_HEADER_TEXTVIEW_CNT,
    STRING_TO_IMAGEVIEW,
    STRING_TO_IMAGEVIEW_OR_GONE,
    STRING_TO_CUTE_DATE,
    BOOL_TO_VISIBILITY,
    BOOL_TO_CHECKBOX_STATE,
    BOOL_TO_BOLDED,
    INT_TO_BGCOLOR,
    FAKE
}
