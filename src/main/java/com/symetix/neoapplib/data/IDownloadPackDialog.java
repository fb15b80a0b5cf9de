package com.symetix.neoapplib.data;

import android.app.NotificationManager;
import android.content.Context;

import com.symetix.neoapplib.utils.Pair;

import java.util.List;

/**
 * The screen PackUtils reports a content-pack check and download to.
 */
public interface IDownloadPackDialog {
    Context getCtx();

    NotificationManager getNotificationManager();

    /** A newer pack is on the server: ask before downloading it. */
    void ask_download_pack(String uid);

    /** Files (name, size) of the pack are missing or out of date: total bytes in all. */
    void ask_download_all_data(String uid, long total, List<Pair<String, Long>> download_list);

    /** Nothing to download; repeat is the delay before the next check. */
    void skip_download_pack(String uid, long repeat);

    /** A download ended; loaded tells whether a pack arrived, rv is the token it was started with. */
    void post_download_pack(String uid, boolean loaded, int rv);

    /** The splash picture was downloaded; may be called off the UI thread. */
    void splashLoaded();
}
