/*
 * Robolectric tests for ActivityMain's settings screen. Each control is clicked or set,
 * G.preferences is read to confirm the key it saves, and a fresh activity is built to confirm that
 * the value is restored. Other checks cover which controls are enabled, the time picker's starting
 * values, the AlarmService start and the ongoing status notification. edtStart and edtStop are
 * static, so they always refer to the most recently created activity.
 */
package ir.teldavex.EmamRezaClock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import teldavex.CustomTimePickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private NotificationManager notifications;

    @Before
    public void setUp() {
        // AlarmService keeps the manager of the first Application that its class met in this class loader.
        notifications = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tests assert on this same manager, so the service is pointed at it before any
        // activity starts.
        AlarmService.notimanage = notifications;
    }

    /** The app starts under G, shows the saved settings and starts AlarmService. */
    @Test
    public void startShowsSavedSettingsAndStartsService() {
        // These values are saved before setup, so the activity must show them rather than its
        // defaults.
        G.preferences.edit().putBoolean("HOUR_COUNT", false).putBoolean("VIBRATE", true)
                .putInt("FULL_TONE1", 2).putString("START_TIME1", "22:00").putString("STOP_TIME1", "06:30").commit();

        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);

        assertSame(G.class, RuntimeEnvironment.getApplication().getClass());
        // ALARM was not saved, so the checked box shows its default of true.
        assertTrue(main.chkAlarmEnable.isChecked());
        assertFalse(main.chkHourCount.isChecked());
        assertTrue(main.chkVibrate.isChecked());
        // FULL_TONE1 stores the spinner position directly, so 2 selects the third entry.
        assertEquals(2, main.spinFull.getSelectedItemPosition());
        assertEquals("22:00", ActivityMain.edtStart.getText().toString());
        assertEquals("06:30", ActivityMain.edtStop.getText().toString());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Launching the activity starts AlarmService; only the component name is checked.
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
    }

    /** The chime switch saves ALARM and enables or disables the controls that depend on it. */
    @Test
    public void alarmSwitchSavesAndDisablesItsControls() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);

        // One click turns ALARM from its default of true to false and disables every chime
        // control, while auto volume alone stays enabled.
        main.chkAlarmEnable.performClick();
        assertFalse(G.preferences.getBoolean("ALARM", true));
        assertFalse(main.chkHourCount.isEnabled());
        assertFalse(main.chkPlayInSilent.isEnabled());
        assertFalse(main.chkVibrate.isEnabled());
        assertFalse(ActivityMain.edtStart.isEnabled());
        assertFalse(ActivityMain.edtStop.isEnabled());
        assertFalse(main.spinFull.isEnabled());
        assertFalse(main.seekVol.isEnabled());
        assertFalse(main.txtHourCount.isEnabled());
        assertTrue(main.chkAutoVol.isEnabled());

        // A second activity reads ALARM as false and starts with those controls already disabled.
        ActivityMain again = Robolectric.setupActivity(ActivityMain.class);
        assertFalse(again.chkAlarmEnable.isChecked());
        assertFalse(again.chkVibrate.isEnabled());

        // edtStart now belongs to this second activity, because the field is static.
        again.chkAlarmEnable.performClick();
        assertTrue(G.preferences.getBoolean("ALARM", false));
        assertTrue(again.chkVibrate.isEnabled());
        assertTrue(ActivityMain.edtStart.isEnabled());
        assertTrue(again.spinFull.isEnabled());
    }

    /** Hour count, play in silent, vibrate and auto volume each save their key. */
    @Test
    public void switchesSaveTheirKeys() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);

        // Each click flips the saved default: HOUR_COUNT, PLAY_IN_SILENT and AUTO_VOL go from true
        // to false, and VIBRATE from false to true.
        main.chkHourCount.performClick();
        main.chkPlayInSilent.performClick();
        main.chkVibrate.performClick();
        main.chkAutoVol.performClick();

        assertFalse(G.preferences.getBoolean("HOUR_COUNT", true));
        assertFalse(G.preferences.getBoolean("PLAY_IN_SILENT", true));
        assertTrue(G.preferences.getBoolean("VIBRATE", false));
        assertFalse(G.preferences.getBoolean("AUTO_VOL", true));
        // The volume bar is enabled only while AUTO_VOL is true.
        assertFalse(main.seekVol.isEnabled());

        main.chkAutoVol.performClick();
        assertTrue(G.preferences.getBoolean("AUTO_VOL", false));
        assertTrue(main.seekVol.isEnabled());
    }

    /** Showing the current volume saves nothing; moving the bar saves one above its position. */
    @Test
    public void volumeBarSavesLevel() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        // Setup alone writes no level, so only moving the bar saves one.
        assertFalse(G.preferences.contains("VOL_LEVEL"));

        main.seekVol.setProgress(4);

        // Progress 4 is saved as 5, because the stored level is one above the bar position.
        assertEquals(5, G.preferences.getInt("VOL_LEVEL", 0));
    }

    /** The spinner offers four choices, saves the chosen position and restores it. */
    @Test
    public void quarterSpinnerSavesAndRestoresChoice() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        assertEquals(4, main.spinFull.getAdapter().getCount());
        // Position 1 is the default when FULL_TONE1 is unset.
        assertEquals(1, main.spinFull.getSelectedItemPosition());

        main.spinFull.setSelection(3);
        // The spinner reports its selection through the looper, so the save happens only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, G.preferences.getInt("FULL_TONE1", 1));
        assertEquals(3, Robolectric.setupActivity(ActivityMain.class).spinFull.getSelectedItemPosition());
    }

    /** Each time field opens the picker at its time and saves the time set in "HH:MM" form. */
    @Test
    public void timeFieldsOpenPickerAndSaveTime() {
        G.preferences.edit().putString("START_TIME1", "22:15").commit();
        Robolectric.setupActivity(ActivityMain.class);

        ActivityMain.edtStart.performClick();
        CustomTimePickerDialog picker = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens at the saved 22:15, split into hour 22 and minute 15.
        assertEquals(22, shadowOf((TimePickerDialog) picker).getHourOfDay());
        assertEquals(15, shadowOf((TimePickerDialog) picker).getMinute());
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hours and minutes are padded to two digits, so 7 and 5 become 07:05, both saved and
        // shown in the field.
        assertEquals("07:05", G.preferences.getString("START_TIME1", ""));
        assertEquals("07:05", ActivityMain.edtStart.getText().toString());

        ActivityMain.edtStop.performClick();
        picker = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
        // With STOP_TIME1 unset, the picker opens at hour 12.
        assertEquals(12, shadowOf((TimePickerDialog) picker).getHourOfDay());
        picker.updateTime(19, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("19:30", G.preferences.getString("STOP_TIME1", ""));
        assertEquals("19:30", ActivityMain.edtStop.getText().toString());
    }

    /** The status switch saves SHOW_NOTI_STAT and posts or cancels the ongoing notification 55. */
    @Test
    public void statusSwitchPostsAndCancelsNotification() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        Notification shown = shadowOf(notifications).getNotification(55);
        // The status notification is posted on launch and marked ongoing.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("\u0633\u0627\u0639\u062a \u062d\u0631\u0645 \u0627\u0645\u0627\u0645 \u0631\u0636\u0627 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a",
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);
        assertTrue(shown.tickerText.length() > 0);
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());
        // Tapping it reopens ActivityMain.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), tap.getComponent().getClassName());

        // Switching off saves false and cancels 55; switching on saves true and posts it again
        // with the launcher icon.
        main.chkNotificationAlert.performClick();
        assertFalse(G.preferences.getBoolean("SHOW_NOTI_STAT", true));
        assertNull(shadowOf(notifications).getNotification(55));

        main.chkNotificationAlert.performClick();
        assertTrue(G.preferences.getBoolean("SHOW_NOTI_STAT", false));
        assertEquals(R.mipmap.ic_launcher, shadowOf(notifications).getNotification(55).getSmallIcon().getResId());
    }
}
