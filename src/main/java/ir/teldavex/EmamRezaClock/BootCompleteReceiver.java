/*
 * Starts AlarmService for every broadcast it receives; BOOT_COMPLETED only adds an extra log line.
 */
package ir.teldavex.EmamRezaClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import teldavex.myLog;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		  myLog.appendLog("BOOT COMPLETE Reciver - "+intent.getAction());
		 if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			 myLog.appendLog("BOOT COMPLETE");
		    }
		  Intent service = new Intent(context, AlarmService.class);
		  context.startService(service);
	}

}
