/*
 * Stand-in for the OneSignal 2.x push SDK, which no registry here serves. It keeps the tags it is
 * sent and the opened handler it is given; delivering and tapping a push are the host's part.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder disableGmsMissingPrompt(boolean disable) {
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }

    /** The handler that init() took, which the host calls when a push is tapped. */
    public static NotificationOpenedHandler openedHandler;
    /** Every tag sent, by key, with its latest value. */
    public static final Map<String, String> tags = new HashMap<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Empty here; in the SDK it sets whether pushes show while the app is in front.
     */
    public static void enableNotificationsWhenActive(boolean enable) {
    }

    public static void enableInAppAlertNotification(boolean enable) {
    }

    /**
     * Only kept in this map; the SDK sends the tag to OneSignal for this device.
     */
    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }
}
