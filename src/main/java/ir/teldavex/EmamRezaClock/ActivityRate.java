/*
 * Sends the user to the app's store page with ACTION_EDIT, closes itself, and records RATED both
 * in preferences and as a OneSignal tag.
 */
package ir.teldavex.EmamRezaClock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.onesignal.OneSignal;

public class ActivityRate extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// finish only schedules the close, so the rest of onCreate still runs.
		finish();
		String AppURL = "bazaar://details?id=" + this.getPackageName();
		Intent goToMarket = new Intent(Intent.ACTION_EDIT, Uri.parse(AppURL));
		startActivity(goToMarket);
		
		SharedPreferences.Editor editor = G.preferences.edit();
		editor.putBoolean("RATED", true);
		editor.commit();
		OneSignal.sendTag("RATED", "true");
	}
}
