package com.symetix.neoapplib.controls.viewdata;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows images through Universal Image Loader. With a local directory the value is a file name
 * under it, otherwise the value is a URL. The placeholder, unless -1, is shown for an empty value
 * and when loading fails.
 */
public class UniImageDisplayer implements IImageDisplayer {
    private final String localDir;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public UniImageDisplayer(String localDir, ImageLoader loader, DisplayImageOptions options, int placeholder) {
        this.localDir = localDir;
        this.loader = loader;
        if (placeholder != -1)
            options = new DisplayImageOptions.Builder()
                    .cloneFrom(options)
                    .showImageForEmptyUri(placeholder)
                    .showImageOnFail(placeholder)
                    .build();
        this.options = options;
    }

    /**
     * For an empty value the loader drops any load still pending for the view and shows the
     * placeholder, or nothing.
     */
    @Override
    public void display(String data, ImageView view) {
        String uri = null;
        if (data != null && data.length() > 0)
            uri = localDir != null ? "file://" + localDir + data : data;
        loader.displayImage(uri, view, options);
    }
}
