/*
 * Long-running service that starts the AlarmReceiver tick chain and shows an ongoing status
 * notification. Each start resets the receiver's second-zero search. Removing the task schedules a
 * restart one second later. Destroying the service cancels the pending tick and removes the
 * notification.
 */
package ir.teldavex.EmamRezaClock;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import teldavex.myLog;

public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myLog.appendLog("Service Created");
	}

	/**
	 * Set in onStartCommand and cleared in onDestroy.
	 */
	public static Boolean isServiceRunning = false;
	/**
	 * Initialised when the class is first loaded and read from G.context, so that value must exist
	 * by then.
	 */
	static NotificationManager notimanage = (NotificationManager) G.context.getSystemService(NOTIFICATION_SERVICE);

	/**
	 * The notification shows only when state is true and SHOW_NOTI_STAT is on. In every other
	 * case, id 55 is cancelled.
	 */
	public static void setNoti(Context c, Boolean state) {
		if (state && G.preferences.getBoolean("SHOW_NOTI_STAT", true)) {
			CharSequence contentText = "\u0628\u0631\u0627\u06cc \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u06a9\u0631\u062f\u0646 \u06cc\u0627 \u062a\u063a\u06cc\u06cc\u0631 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a\u060c \u0627\u06cc\u0646\u062c\u0627 \u0631\u0627 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f";
			CharSequence contentTitle = "\u0633\u0627\u0639\u062a \u062d\u0631\u0645 \u0627\u0645\u0627\u0645 \u0631\u0636\u0627 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a";
			CharSequence tickerText = "\u0633\u0627\u0639\u062a \u062d\u0631\u0645 \u0627\u0645\u0627\u0645 \u0631\u0636\u0627 \u0641\u0639\u0627\u0644 \u0634\u062f";

			// A time-based request code gives each call its own PendingIntent.
			int requestID = (int) System.currentTimeMillis();

			Intent notificationIntent = new Intent(c, ActivityMain.class);
			// Brings an existing ActivityMain to the front instead of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent contentIntent = PendingIntent.getActivity(c, requestID, notificationIntent, 0);

			NotificationCompat.Builder nb = new android.support.v4.app.NotificationCompat.Builder(G.context).setContentTitle(contentTitle)
					.setContentText(contentText).setAutoCancel(false).setOngoing(true).setPriority(NotificationCompat.PRIORITY_LOW)
					.setLargeIcon(((BitmapDrawable) G.context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap()).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(contentIntent).setTicker(tickerText);
			// Id 55 is the same id setNoti cancels, so each call replaces or removes the one
			// notification.
			notimanage.notify(55, nb.getNotification());
		} else {
			if (notimanage != null)
				notimanage.cancel(55);
		}
	}

	/**
	 * ELAPSED_REALTIME is unaffected by wall clock changes, and FLAG_ONE_SHOT lets the restart
	 * intent fire only once.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Schedule a restart of the service shortly after the task is removed
		Intent restartService = new Intent(getApplicationContext(), this.getClass());
		restartService.setPackage(getPackageName());
		PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService;
		alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
	}

	/**
	 * The tick fires one second after this call, so setting firstRun afterwards still takes effect
	 * before it runs. START_STICKY asks the system to recreate the service after a kill.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isServiceRunning = true;
		myLog.appendLog("Service Started");

		AlarmReceiver.setAlarm(G.context, 1);
		AlarmReceiver.firstRun = true;
		setNoti(this, G.preferences.getBoolean("ALARM", true));
		return START_STICKY;
	}

	/**
	 * Same component and request code 0 as AlarmReceiver.setAlarm, so this cancel stops the
	 * pending tick and ends the chain.
	 */
	@Override
	public void onDestroy() {
		isServiceRunning = false;
		sendBroadcast(new Intent("YouWillNeverKillMe"));
		setNoti(this, false);
		super.onDestroy();

		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		alarmManager.cancel(pendingIntent);
		myLog.appendLog("Service Destroy");
	}

}
