/*
 * Stand-in for the Adad ad service, which no registry here serves. It shows no ads; it only logs
 * whether banner ads were asked for.
 */
package ir.adad.client;

import android.content.Context;
import android.util.Log;

public class Adad {

    public static void initialize(Context context) {
        Log.i("Adad", "initialize");
    }

    public static void enableBannerAds() {
        Log.i("Adad", "banner ads on");
    }

    public static void disableBannerAds() {
        Log.i("Adad", "banner ads off");
    }
}
