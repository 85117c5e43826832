/*
 * Stand-in for OneSignal 2.x's result of displayNotification (see OneSignal.java).
 */
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int notificationId;
}
