/*
 * Handles each incoming OneSignal push before it is shown. If the extra data has a "type"
 * containing "direct", the notification's launch URL is opened with a VIEW intent through
 * G.context and nothing is displayed. Otherwise the notification is displayed with an extender
 * that can set the ticker and make it ongoing. The method returns false when an exception escapes
 * either path, and true otherwise.
 */
package ir.teldavex.EmamRezaClock;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationExtenderExample extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationPayload notification) {
        // A missing payload becomes an empty object, so the has() checks fail and control takes
        // the display path.
        JSONObject pushData = notification.additionalData != null ? notification.additionalData : new JSONObject();

        try {

            if (pushData.has("type") && pushData.getString("type").contains("direct")){
                Uri uri = Uri.parse(notification.launchUrl);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // G.context is the application context, so starting an activity from it requires
                // NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                G.context.startActivity(i);
            }else {
                OverrideSettings overrideSettings = new OverrideSettings();
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        try {
                            if (pushData.has("ticker"))
                                builder.setTicker(pushData.getString("ticker"));
                            // Only the presence of "force" matters; its value is never read.
                            if (pushData.has("force"))
                                builder.setOngoing(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return builder;
                    }
                };

                // The extender above is applied to the builder while the notification is built
                // here.
                OSNotificationDisplayedResult result = displayNotification(overrideSettings);
                Log.d("OneSignalExample", "Notification displayed with id: " + result.notificationId);
            }
        } catch (Exception ex){ return false; }
        return true;
    }
}
