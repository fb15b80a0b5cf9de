/*
 * Shows map-download progress in one status-bar notification, always posted under id 1, built from
 * a custom RemoteViews layout holding a progress bar and a text line. initProgress must run first:
 * it creates the notification and returns it, and the caller passes that same object to
 * updateProgress and updateRecaching. Those methods change its content view and post it again
 * under id 1, which replaces what is shown.
 */
package com.symetix.main.navitech.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.symetix.main.navitech.R;
import com.symetix.neoapplib.data.NotificationProgress;

public class DownloadNotifications extends NotificationProgress {
    @Override
    public Notification initProgress(Context ctx, NotificationManager notificationManager){
        final Intent notificationIntent = new Intent();
        // The Intent has no target, so the content intent is a placeholder that the notification
        // needs in order to be posted.
        final PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, notificationIntent, 0);

        final Notification notification = new Notification(R.drawable.icon, (String) ctx.getResources().getText(R.string.dlmap), System.currentTimeMillis());
        notification.contentView = new RemoteViews(ctx.getApplicationContext() .getPackageName(), R.layout.progress_bar);
        notification.contentIntent = contentIntent;
        notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
        // This first post shows the bar at 0 of 100 with the layout's own text.
        notificationManager.notify(1, notification);

        notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
        // The second post adds the text, which is newmapdl followed by "0" with no percent sign,
        // unlike updateProgress.
        notification.contentView.setTextViewText(R.id.text_progress, (String) ctx.getResources().getText(R.string.newmapdl) + Integer.toString(0) );
        notificationManager.notify(1, notification);

        return notification;
    }

    @Override
    public void updateProgress(final Notification notification, Context ctx, final int length, final int progressed, final int percent, NotificationManager notificationManager){
        // length is the bar maximum and progressed the current position. percent only feeds the
        // text, so 37 shows as the newmapdl string then "37%".
        notification.contentView.setProgressBar(R.id.status_progress, length, progressed, false);
        notification.contentView.setTextViewText(R.id.text_progress, (String) ctx.getResources().getText(R.string.newmapdl) + percent + "%");
        notificationManager.notify(1, notification);
    }

    @Override
    public void updateRecaching(Notification notification, Context ctx, int restart, NotificationManager notificationManager){
        // Only the text changes, to newmapservrecach followed by the restart count, so the bar
        // keeps its last position.
        notification.contentView.setTextViewText(R.id.text_progress, (String)ctx.getResources().getText(R.string.newmapservrecach) + restart);
        notificationManager.notify(1, notification);
    }
}
