/*
 * Stand-in for OneSignal 2.x's NotificationExtenderService (see OneSignal.java). The host delivers
 * a push by starting the service with the extras "title", "body", "additionalData" (JSON text) and
 * "launchUrl"; displayNotification posts it through NotificationManager with the extender applied.
 * When onNotificationProcessing returns false, the push is posted as it came.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private static int lastNotificationId = 0;
    private Intent push;

    protected abstract boolean onNotificationProcessing(OSNotificationPayload notification);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        push = intent;
        // Only additionalData and launchUrl are filled in here; the SDK's payload also carries the
        // title, body and more.
        OSNotificationPayload payload = new OSNotificationPayload();
        String data = intent.getStringExtra("additionalData");
        try {
            payload.additionalData = data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            payload.additionalData = null;
        }
        payload.launchUrl = intent.getStringExtra("launchUrl");
        if (!onNotificationProcessing(payload))
            displayNotification(new OverrideSettings());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(push.getStringExtra("title"))
                .setContentText(push.getStringExtra("body"))
                .setAutoCancel(true);
        if (overrideSettings.extender != null)
            builder.extend(overrideSettings.extender);
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.notificationId = ++lastNotificationId;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(result.notificationId, builder.build());
        return result;
    }
}
