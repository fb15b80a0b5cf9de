package com.symetix.neoapplib.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The status-bar notification PackUtils shows while a pack downloads.
 */
public abstract class NotificationProgress {
    /** Posts the notification at 0 and returns it for the updates. */
    public abstract Notification initProgress(Context ctx, NotificationManager notificationManager);

    /** length is the bar maximum, progressed the position and percent the value shown as text. */
    public abstract void updateProgress(Notification notification, Context ctx, int length, int progressed, int percent, NotificationManager notificationManager);

    /** The server is rebuilding the pack; restart counts the waits so far. */
    public abstract void updateRecaching(Notification notification, Context ctx, int restart, NotificationManager notificationManager);
}
