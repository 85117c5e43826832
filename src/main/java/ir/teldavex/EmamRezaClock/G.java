/*
 * Application class that, on startup, sets up Flurry analytics and OneSignal push notifications,
 * then stores the application context, the default shared preferences and the stored rated flag in
 * static fields. Other classes read these fields, for example G.context for starting activities
 * and vibrating. The static helpers depend on onCreate having run first: inTimeRange reads
 * preferences and isBazarExisted reads context. Tapping a push notification opens ActivityMessage
 * with the notification's extra data.
 */
package ir.teldavex.EmamRezaClock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class G extends Application {

    public static Context context;
    public static SharedPreferences preferences;
    public static Boolean isRated = false;
    public static final String RATED= "RATED";
    public static final String NEWSLETTER= "NEWSLETTER";

    /**
     * Builds a zero-padded "HH:MM" string, e.g. (7, 5) gives "07:05". The fixed width is what lets
     * inTimeRange compare times as plain strings.
     */
    public static String getClockText(int Hour , int Min){
        String str = "";
        if (Min<10)
            str += "0"+String.valueOf(Min);
        else
            str += String.valueOf(Min);
        str = ":".concat(str);
        if (Hour<10)
            str = "0"+String.valueOf(Hour) + str;
        else
            str = String.valueOf(Hour) + str;
        return str;
    }

    public static boolean inTimeRange(){
        Calendar c = Calendar.getInstance();
        int curHour = c.get(Calendar.HOUR_OF_DAY);
        int curMin = c.get(Calendar.MINUTE);
        String now = getClockText(curHour,curMin);
        String start = G.preferences.getString("START_TIME1","12:00");
        String stop = G.preferences.getString("STOP_TIME1","12:00");
        // String comparison matches time order only while every value has the same "HH:MM" width.
        // For example, start "08:00", stop "17:30" and now "12:15" makes this true, and both ends
        // are inclusive.
        boolean sameDay = start.compareTo(stop)<0 && now.compareTo(start)>=0 && now.compareTo(stop)<=0;
        // Equal start and stop, including the "12:00" defaults when nothing is stored, counts as
        // the whole day.
        boolean allDay = start.equals(stop);
        // Handles a window that crosses midnight, e.g. start "22:00", stop "06:00": "23:10" passes
        // the first test, "05:59" the second, and "12:00" neither.
        boolean overnight = start.compareTo(stop)>0 && ((now.compareTo(start)>=0 ) || (now.compareTo(stop)<=0));
        return sameDay || allDay || overnight;
    }

    /**
     * Scans the full installed-app list for the Bazaar package name and returns false if it is
     * absent.
     */
    public static boolean isBazarExisted() {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean app_installed = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.farsitel.bazaar")) {
                app_installed = true;
                break;
            }
        }
        return app_installed;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .disableGmsMissingPrompt(true)
                .init();

        OneSignal.enableNotificationsWhenActive(true);
        OneSignal.enableInAppAlertNotification(false);

        // These statics stay null until this point, so any helper called earlier fails.
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Loaded once here from the RATED preference, defaulting to false.
        isRated = preferences.getBoolean(RATED,false);
    }

    // This fires when a notification is opened by tapping on it.
    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
            Log.d("PPPPP","notificationOpened");
            // Any Throwable, including one from a null additionalData, is caught and printed, so a
            // bad payload cannot crash the app.
            try {
                // Only used in the log line below.
                String additionalMessage = message + "\nFull additionalData:\n" + additionalData.toString();
                Intent intent = new Intent(getApplicationContext(), ActivityMessage.class);
                intent.putExtra("message.Data", additionalData.toString());
                // NEW_TASK is needed because the start comes from the application context rather
                // than an activity, and REORDER_TO_FRONT brings an existing ActivityMessage
                // forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                Log.d("PPPPP","message:\n"+message+"\nadditionalMessage:\n"+additionalMessage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
