/*
 * Stand-in for OneSignal 2.x's push payload (see OneSignal.java): the fields the app reads.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
    public String launchUrl;
}
