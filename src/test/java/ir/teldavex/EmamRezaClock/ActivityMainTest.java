package ir.teldavex.EmamRezaClock;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /** J1: the app starts under G, shows the saved settings and starts AlarmService. */
    @Test
    public void startShowsSavedSettingsAndStartsService() {
        G.preferences.edit().putBoolean("HOUR_COUNT", false).putBoolean("VIBRATE", true)
                .putInt("FULL_TONE1", 2).putString("START_TIME1", "22:00").putString("STOP_TIME1", "06:30").commit();

        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);

        assertSame(G.class, RuntimeEnvironment.getApplication().getClass());
        assertTrue(main.chkAlarmEnable.isChecked());
        assertFalse(main.chkHourCount.isChecked());
        assertTrue(main.chkVibrate.isChecked());
        assertEquals(2, main.spinFull.getSelectedItemPosition());
        assertEquals("22:00", ActivityMain.edtStart.getText().toString());
        assertEquals("06:30", ActivityMain.edtStop.getText().toString());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
    }
}
