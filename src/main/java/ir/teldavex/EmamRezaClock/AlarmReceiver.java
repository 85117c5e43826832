/*
 * Drives a self-rescheduling alarm tick and plays the clock sounds. Each broadcast first aligns
 * the tick to second zero, then schedules the next tick 60 seconds later. It then decides from
 * preferences whether this minute needs a vibration, an announcement clip or an hour count.
 * playAlarm plays one clip through mp. When minute 0 finishes, it replays mpChime once per hour on
 * a 12-hour dial. It restores the music volume at the end.
 */
package ir.teldavex.EmamRezaClock;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.util.Calendar;

import teldavex.myLog;
import teldavex.myVibrate;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * mp plays the quarter or chime clip, and mpChime the repeated hour strike. They are static so
	 * stopPlay can release whatever an earlier tick started.
	 */
	private static MediaPlayer mp;
	private static MediaPlayer mpChime;
	public static Boolean SayingClock = false;
	/**
	 * AlarmService.onStartCommand sets this back to true. While it stays true, ticks retry every
	 * second and play nothing.
	 */
	public static Boolean firstRun = true;
	public static Boolean firstUpdate = true;
	/**
	 * When true, onReceive skips all sound, but vibration still happens.
	 */
	public static Boolean CallRecived = false;

	/**
	 * Same component and request code 0 as setAlarm, so cancelling with this intent removes the
	 * pending tick.
	 */
	private static PendingIntent createClockTickIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void DisableAlarm(Context c) {
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(c.ALARM_SERVICE);
		alarmManager.cancel(createClockTickIntent(c));
		myLog.appendLog("DisableAlarm");
	}

	/**
	 * Schedules one tick the given number of seconds ahead on the wall clock. RTC is not a wakeup
	 * type, so a sleeping device gets the tick when it next wakes. The chain continues only
	 * because every onReceive calls this again.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setAlarm(Context context, int tick) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Intent i = new Intent(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, tick);

		// From API 19, set() may be batched and delivered late, so setExact keeps the minute ticks
		// on time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Calendar c = Calendar.getInstance();
		boolean HourCount = G.preferences.getBoolean("HOUR_COUNT", true);
		String start1 = G.preferences.getString("START_TIME1", "12:00");
		String end1 = G.preferences.getString("STOP_TIME1", "12:00");

		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMin = c.get(Calendar.MINUTE);
		int curSec = c.get(Calendar.SECOND);

		int FullTone = getFullToneStep();

		// Wait until the clock reaches second zero before ticking every minute
		if (firstRun) {
			if (curSec != 0) {
				myLog.appendLog("Searching for zerro");
				// Example: a start at 10:15:42 retries at :43, :44 and so on until a tick lands on
				// second 0.
				setAlarm(context, 1);
				return;
			} else {
				firstRun = false;
				myLog.appendLog("Zerro Second Found");
			}
		}
		// Rescheduling happens before any checks, so the chain keeps running even in minutes when
		// nothing plays.
		setAlarm(context, 60);

		// 10000 means no full-tone step. With hour counting also off, the tick just scheduled is
		// cancelled, and ticking stays stopped until the service starts again.
		if (FullTone == 10000 && HourCount == false) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
			alarmManager.cancel(createClockTickIntent(context));
		}

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume_level = G.preferences.getInt("VOL_LEVEL", am.getStreamVolume(AudioManager.STREAM_MUSIC));
		int globl_vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Sound is allowed when PLAY_IN_SILENT is set or the stored volume is above zero.
		Boolean PlayInSilent = G.preferences.getBoolean("PLAY_IN_SILENT", true) || volume_level > 0;
		Boolean AlarmEnable = G.preferences.getBoolean("ALARM", true) && G.inTimeRange();

		// Example: with step 15 at 10:45, 45 % 15 == 0, so it plays. With no step but hour
		// counting on, it plays only at minute 0. The 10000 guard is needed because curMin % 10000
		// is zero only at minute 0.
		Boolean PlayTime = ((FullTone != 10000) && (curMin % FullTone == 0)) || (HourCount && curMin == 0);

		if (AlarmEnable) {
			if (firstRun == false && PlayTime) {
				// FullN is true when the step matched, which selects vibrate2 instead of vibrate.
				Boolean FullN = ((FullTone != 10000) && (curMin % FullTone == 0));
				if (G.preferences.getBoolean("VIBRATE", false))
					if (FullN)
						myVibrate.vibrate2();
					else
						myVibrate.vibrate();
				int soundKind = G.preferences.getInt("SOUND_KIND", 0);
				if (!CallRecived)
					if (PlayInSilent)
						if (soundKind < ActivityMain.MaxFULL)
							playAlarm(HourCount, FullN, "h", curHour, curMin, volume_level, globl_vol);
						else
							playAlarm(false, false, "h", curHour, curMin, volume_level, globl_vol);
			}
		}
	}

	/**
	 * Maps FULL_TONE1 to minutes: 1 gives 15, 2 gives 30 and 3 gives 60. Both 0 and any other
	 * value give 10000, which the callers treat as off. A missing preference defaults to 1, a
	 * 15-minute step.
	 */
	public int getFullToneStep() {
		int FullTone = 10000;
		switch (G.preferences.getInt("FULL_TONE1", 1)) {
		case 0:
			FullTone = 10000;
			break;
		case 1:
			FullTone = 15;
			break;
		case 2:
			FullTone = 30;
			break;
		case 3:
			FullTone = 60;
			break;
		}
		return FullTone;
	}

	/**
	 * Releases both players. Any exception from them is logged and not rethrown, so callers never
	 * fail on a stop.
	 */
	public static void stopPlay() {
		myLog.appendLog("STOP PLAY");
		try {
			SayingClock = false;
			if (mp != null) {
				if (mp.isPlaying())
					mp.stop();
				mp.release();
			}
			if (mpChime != null) {
				if (mpChime.isPlaying())
					mpChime.stop();
				mpChime.release();
			}
		} catch (Exception e) {
			myLog.appendLog("Failed to do something: " + e.getMessage());
		}
	}

	/**
	 * vol is applied when AUTO_VOL is on. globalVol is the volume captured before that change and
	 * is put back once the whole sequence ends.
	 */
	public static void playAlarm(final Boolean HourCount, final Boolean full, final String mode, final int curHour, final int curMin, final int vol, final int globalVol) {

		final AudioManager am = (AudioManager) G.context.getSystemService(Context.AUDIO_SERVICE);

		if (G.preferences.getBoolean("AUTO_VOL", true))
			am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

		myLog.appendLog(" Play Alarm ");
		SayingClock = true;

		String type;
		// Example: full at minute 45 gives "h_3", and full at minute 0 gives "h_0". Otherwise the
		// name is "h_chime". The name is looked up in res/raw, and nothing plays when no resource
		// matches, so RID is 0.
		if (curMin % 15 == 0 && full)
			type = mode + "_" + (curMin / 15);
		else
			type = mode + "_chime";

		// Any clip still playing from an earlier tick is stopped and released before a new player
		// is created.
		stopPlay();

		int RID = G.context.getResources().getIdentifier(type, "raw", G.context.getPackageName());
		if (RID != 0) {
			mp = MediaPlayer.create(G.context, RID);

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On the hour, ring the chime once per hour
					if (curMin == 0) {
						mpChime = MediaPlayer.create(G.context, G.context.getResources().getIdentifier(mode + "_chime", "raw", G.context.getPackageName()));
						mpChime.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							private int count = 1;

							@Override
							public void onCompletion(final MediaPlayer player) {
								int ClockCount;
								myLog.appendLog("CompleteMin");

								// Converts to a 12-hour dial: 15 gives 3, 12 gives 12 and 0 gives
								// 12.
								if (curHour > 12)
									ClockCount = curHour - 12;
								else
									ClockCount = curHour;
								if (curHour == 0)
									ClockCount = 12;

								// Without the full tone, mp already played one h_chime, so one
								// strike fewer remains.
								if ((!full) & HourCount)
									ClockCount--;

								// count starts at 1 for the strike that just finished. Example at
								// 15:00 with the full tone: the chime is replayed twice, for three
								// strikes in all.
								if (count < ClockCount) {
									count++;
									mpChime.seekTo(0);
									mpChime.start();
								} else {
									if (G.preferences.getBoolean("AUTO_VOL", true))
										am.setStreamVolume(AudioManager.STREAM_MUSIC, globalVol, 0);
									SayingClock = false;
								}
							}

						});

						// Without the full tone the first h_chime is already one o'clock's only strike
						if (HourCount && (full || curHour % 12 != 1))
							mpChime.start();
						else {
							if (G.preferences.getBoolean("AUTO_VOL", true))
								am.setStreamVolume(AudioManager.STREAM_MUSIC, globalVol, 0);
							SayingClock = false;
						}

					} else {
						if (G.preferences.getBoolean("AUTO_VOL", true))
							am.setStreamVolume(AudioManager.STREAM_MUSIC, globalVol, 0);
						SayingClock = false;
					}
				}

			});

			mp.start();
		}
	}
}
