package com.symetix.main.navitech.activities.readerutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView drawn in software, so it shows inside dialogs with a translucent window.
 */
public class SoftwareWebView extends WebView {

    public SoftwareWebView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public SoftwareWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
