/*
 * Receiver that logs each broadcast and starts AlarmService unless that service's static
 * isServiceRunning flag is already true.
 */
package ir.teldavex.EmamRezaClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import teldavex.myLog;

public class RestartServiceReceiver extends BroadcastReceiver
{
	private static final String TAG = "RestartServiceReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		myLog.appendLog(TAG);
        if (!AlarmService.isServiceRunning)
            context.startService(new Intent(context.getApplicationContext(), AlarmService.class));
	}
}
