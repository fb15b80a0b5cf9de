/*
 * Receives GCM push messages for the sender id taken from MainActivityTemplate. onMessage parses
 * the "message" extra as JSON and reads the optional alert, title, type and id fields. If the
 * app's activity is visible, the title, type and id go to
 * MainActivityTemplate.callPushNotification; otherwise a fixed notification is posted. The error,
 * registration and unregistration callbacks only log.
 */
package com.symetix.navitech;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super(MainActivityTemplate.SENDER_ID);
        Log.d("GCM", "GCMIntentService init");
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d("GCM", "GCM ON ERROR: " + context + " " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        final String message = intent.getStringExtra("message");
        Log.d("GCM", "GOT MESSAGE: " + message);

        Set<String> keys = intent.getExtras().keySet();
        for (String key : keys) {
            Log.d("GCM", "GOT MESSAGE, key: " + key);
        }

        try {
            final JSONObject json_msg = new JSONObject(message);
            String alert = "";
            if(json_msg.has("alert"))
                alert = json_msg.getString("alert");
            String title = "";
            if(json_msg.has("title"))
                title = json_msg.getString("title");
            // alert and title fill in for each other. {"alert":"Hi"} ends with both set to "Hi",
            // and if both are empty the message is dropped.
            if(alert.isEmpty())
                alert = title;
            if(title.isEmpty())
                title = alert;

            Log.d("GCM", "GOT MESSAGE: " + alert + " " + title);

            if(!title.isEmpty()) {
                int msg_type = -1;
                // When type or id is missing it stays -1. A value that is not an int makes getInt
                // throw JSONException, which drops the message through the catch below.
                if(json_msg.has("type"))
                    msg_type = json_msg.getInt("type");
                int msg_id = -1;
                if(json_msg.has("id"))
                    msg_id = json_msg.getInt("id");

                if(!MainActivityTemplate.isActivityVisible()) {
                    // The builder uses the stored currentActivity as its context, not this
                    // service.
                    Notification.Builder builder = new Notification.Builder(MainActivityTemplate.currentActivity);

                    builder.setAutoCancel(false);
                    builder.setTicker("this is ticker text");
                    builder.setContentTitle("BEGIN GROUP");
                    builder.setContentText("You have a new message");
                    builder.setSmallIcon(R.drawable.icon);
                    builder.setOngoing(true);
                    builder.setNumber(100);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The notification text is fixed and does not include the message's title. It
                    // is ongoing and has a fixed id of 11, so each new message replaces the last
                    // one and the user cannot swipe it away.
                    notificationManager.notify(11, builder.getNotification());
                }
                else
                    MainActivityTemplate.callPushNotification(title, msg_type, msg_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d("GCM", "GCM ON REGISTERED: " + context + " " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d("GCM", "GCM ON UNREGISTERED: " + context + " " + registrationId);
    }
}
