/*
 * Robolectric tests for AlarmService, AlarmReceiver, the restart path and BootCompleteReceiver.
 * Each test sets the wall clock to a chosen time by swapping the default time zone, then calls the
 * receiver directly and lets the looper play the sounds out. It then checks the next scheduled
 * tick, the raw sounds opened in order, and the lines written through myLog. Statics in
 * AlarmService and AlarmReceiver outlive each test, so setUp resets them, and tearDown puts the
 * time zone back.
 */
package ir.teldavex.EmamRezaClock;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import teldavex.myLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Captured when the test instance is built, before any setClock call changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Names of the raw sounds in the order the app opened them; a source not in the map adds null.
     */
    private final List<String> played = new ArrayList<>();
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;
    private AudioManager audio;
    /** When the last tick or start was handed to the app, by the wall clock. */
    private long sent;

    @Before
    public void setUp() {
        alarms = shadowOf((AlarmManager) G.context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        audio = (AudioManager) G.context.getSystemService(Context.AUDIO_SERVICE);
        // Statics live as long as the class loader, which the tests share.
        AlarmService.notimanage = notifications;
        // Clearing the running flag and setting firstRun makes each test start as a fresh process
        // would.
        AlarmService.isServiceRunning = false;
        AlarmReceiver.firstRun = true;
        // The host's part: every sound plays for 100 ms; each one that the app opens is recorded.
        Map<DataSource, String> sounds = new HashMap<>();
        for (String name : new String[]{"h_0", "h_1", "h_2", "h_3", "h_chime"})
            sounds.put(DataSource.toDataSource("android.resource://" + G.context.getPackageName() + "/"
                    + G.context.getResources().getIdentifier(name, "raw", G.context.getPackageName())), name);
        // Every media source the app opens passes through here, which records its name and gives
        // it a length of 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(sounds.get(source));
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Makes the wall clock read the given time for most of the next second, by the default time zone. */
    private static void setClock(int hour, int minute, int second) {
        long day = 86_400_000L;
        // Milliseconds since midnight plus 100, so the clock sits 100 ms into the wanted second;
        // 15:15:00 gives 54,900,100.
        long wanted = ((hour * 60L + minute) * 60 + second) * 1000 + 100;
        // How far the wanted time lies ahead of the UTC time of day, kept between zero and one
        // day. If the UTC time of day is 50,000,000, this gives 4,900,100.
        long offset = Math.floorMod(wanted - System.currentTimeMillis() % day, day);
        // Offsets of half a day or more are taken as negative, so the zone stays within 12 hours
        // either way and the local time is unchanged.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "clock"));
    }

    /** Delivers one tick at the given time. */
    private void deliver(int hour, int minute, int second) {
        setClock(hour, minute, second);
        // Taken after the clock is set, as the base for secondsToNextTick.
        sent = System.currentTimeMillis();
        new AlarmReceiver().onReceive(G.context, new Intent(G.context, AlarmReceiver.class));
    }

    /** Delivers one tick at the given time and lets every sound play out. */
    private void tick(int hour, int minute, int second) {
        deliver(hour, minute, second);
        // Five seconds lets any chain of 100 ms sounds finish before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private long secondsToNextTick() {
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // This also proves the next alarm targets AlarmReceiver. Integer division drops the part
        // below a second, so 1000 to 1999 ms reads as 1.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // Counted from the hand-over, as the app schedules before it builds notifications or plays sounds.
        return (next.triggerAtTime - sent) / 1000;
    }

    private static int countInLog(String line) throws Exception {
        File log = new File(G.context.getFilesDir(), myLog.FILE_NAME);
        // myLog writes the time, a space and then the text, so matching on the suffix counts whole
        // messages whatever their timestamps.
        return (int) Files.readAllLines(log.toPath()).stream().filter(l -> l.endsWith(" " + line)).count();
    }

    /** The service schedules the tick and posts notification 55; a quarter tick chimes, vibrates and sets the volume. */
    @Test
    public void serviceStartsTickThatChimesAtQuarter() throws Exception {
        G.preferences.edit().putBoolean("VIBRATE", true).putInt("VOL_LEVEL", 6).commit();
        // Starting at volume 3 lets the test see the volume raised to VOL_LEVEL and then put back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
        sent = System.currentTimeMillis();
        service.startCommand(0, 1);
        // A fresh start is still searching for second zero, so the first tick is one second away.
        assertEquals(1, secondsToNextTick());
        assertNotNull(shadowOf(notifications).getNotification(55));
        assertTrue(AlarmService.isServiceRunning);

        // 15:15:00 is both second zero and a quarter, so the search ends with a 60 s interval and
        // the quarter sound h_1 plays once.
        deliver(15, 15, 0);
        assertEquals(60, secondsToNextTick());
        assertEquals(Arrays.asList("h_1"), played);
        assertArrayEquals(new long[]{0, 500, 300, 500}, shadowOf((Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // During the 100 ms sound the stream is at 6, and one second later it is back at 3.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, countInLog("Service Started"));
    }

    /** On its first run the receiver ticks every second until second zero, then every minute. */
    @Test
    public void firstRunSearchesForSecondZero() {
        // Away from second zero, the receiver keeps polling every second and stays in the search.
        tick(10, 7, 30);
        assertEquals(1, secondsToNextTick());
        assertTrue(AlarmReceiver.firstRun);

        tick(10, 8, 0);
        assertEquals(60, secondsToNextTick());
        assertFalse(AlarmReceiver.firstRun);

        // Once second zero is found, the minute interval holds even for a tick one second late.
        // None of these minutes is a quarter, so nothing plays.
        tick(10, 9, 1);
        assertEquals(60, secondsToNextTick());
        assertTrue(played.isEmpty());
    }

    /** Which sound plays at a quarter, and how many strikes on the hour (a 12-hour count). */
    @Test
    public void quarterAndHourChoice() throws Exception {
        AlarmReceiver.firstRun = false;
        // At 15:00, h_0 leads and h_chime follows, and the log gains three CompleteMin lines for
        // three o'clock on a 12-hour dial.
        tick(15, 0, 0);
        assertEquals(Arrays.asList("h_0", "h_chime"), played);
        assertEquals(3, countInLog("CompleteMin"));

        played.clear();
        // Midnight counts as 12, adding 12 lines for 15 in all.
        tick(0, 0, 0);
        assertEquals(Arrays.asList("h_0", "h_chime"), played);
        assertEquals(3 + 12, countInLog("CompleteMin"));

        played.clear();
        tick(15, 30, 0);
        // 15:31 is no quarter, so the list holds only h_2 from 15:30.
        tick(15, 31, 0);
        assertEquals(Arrays.asList("h_2"), played);

        // every half hour: silent at a quarter past
        G.preferences.edit().putInt("FULL_TONE1", 2).commit();
        played.clear();
        tick(15, 45, 0);
        assertTrue(played.isEmpty());

        // no quarter chime: the hour is struck with h_chime alone, three strikes in all, one at one o'clock
        G.preferences.edit().putInt("FULL_TONE1", 0).commit();
        // With no quarter sound, 15:00 opens h_chime twice and adds two lines, 17 in all; 13:00
        // then adds none.
        tick(15, 0, 0);
        assertEquals(Arrays.asList("h_chime", "h_chime"), played);
        assertEquals(3 + 12 + 2, countInLog("CompleteMin"));
        tick(13, 0, 0);
        assertEquals(3 + 12 + 2, countInLog("CompleteMin"));

        // no hour count: the quarter sound alone, no strikes
        G.preferences.edit().putInt("FULL_TONE1", 1).putBoolean("HOUR_COUNT", false).commit();
        played.clear();
        tick(3, 0, 0);
        assertEquals("h_0", played.get(0));
        // The count stays at 17, so no hour was struck.
        assertEquals(3 + 12 + 2, countInLog("CompleteMin"));
    }

    /** Silent with ALARM off or outside the range; the tick is cancelled when there is nothing to sound. */
    @Test
    public void silenceAndCancel() {
        AlarmReceiver.firstRun = false;
        G.preferences.edit().putBoolean("ALARM", false).commit();
        // With ALARM off, the 15:15 tick is silent. Back on, 15:15 falls outside 08:00 to 14:00
        // and stays silent, yet the minute tick is kept.
        tick(15, 15, 0);
        G.preferences.edit().putBoolean("ALARM", true).putString("START_TIME1", "08:00").putString("STOP_TIME1", "14:00").commit();
        tick(15, 15, 0);
        assertTrue(played.isEmpty());
        assertEquals(60, secondsToNextTick());

        // 08:00 itself lies inside the range, so the start bound is included.
        tick(8, 0, 0);
        assertEquals("h_0", played.get(0));

        AlarmReceiver.DisableAlarm(G.context);
        assertNull(alarms.peekNextScheduledAlarm());

        G.preferences.edit().putInt("FULL_TONE1", 0).putBoolean("HOUR_COUNT", false).commit();
        // With neither a quarter sound nor an hour count, a tick leaves no alarm scheduled.
        tick(9, 0, 0);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** Removing the task reschedules the service; destroying it restarts it through the receiver; boot starts it. */
    @Test
    public void serviceKeepsItselfAlive() throws Exception {
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);

        // Removing the task schedules an elapsed-time restart of AlarmService about 1000 ms ahead,
        // checked to within 100 ms.
        service.get().onTaskRemoved(new Intent());
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getScheduledAlarms().stream()
                .filter(a -> a.type == AlarmManager.ELAPSED_REALTIME).findFirst().get();
        assertEquals(1000, restart.triggerAtTime - SystemClock.elapsedRealtime(), 100);
        assertEquals(AlarmService.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

        // Destroying the service cancels notification 55 and the wall-clock tick. Once the looper
        // runs, the service is started again, and the log shows the restart went through
        // RestartServiceReceiver.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(55));
        assertFalse(alarms.getScheduledAlarms().stream().anyMatch(a -> a.type == AlarmManager.RTC));
        assertEquals(AlarmService.class.getName(), shadowOf((android.app.Application) G.context).getNextStartedService().getComponent().getClassName());

        // The boot broadcast, delivered directly, also starts the service.
        new BootCompleteReceiver().onReceive(G.context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AlarmService.class.getName(), shadowOf((android.app.Application) G.context).getNextStartedService().getComponent().getClassName());

        // Each lifecycle event is logged exactly once.
        assertEquals(1, countInLog("Service Destroy"));
        assertEquals(1, countInLog("RestartServiceReceiver"));
        assertEquals(1, countInLog("BOOT COMPLETE"));
    }
}
