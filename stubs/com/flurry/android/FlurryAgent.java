/*
 * Stand-in for Flurry's analytics agent, which no registry here serves. It only logs its calls:
 * there is no analytics service to report to.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Ignored here, while the real agent turns event logging on or off with it.
     */
    public static void setLogEvents(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
        if (logEnabled)
            Log.i("FlurryAgent", "init for " + context.getPackageName());
    }
}
