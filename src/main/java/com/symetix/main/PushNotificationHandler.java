package com.symetix.main;

/**
 * Shows a push message that arrived while the app is in front.
 */
public interface PushNotificationHandler {
    void handlePushNotification(String title, int msgType, int msgId);
}
