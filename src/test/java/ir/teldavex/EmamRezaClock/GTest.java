/*
 * Robolectric tests of G's time-window check, its clock text and its check for the market app.
 * Each range case writes START_TIME1 and STOP_TIME1 into G.preferences as HH:MM text a few minutes
 * off the wall clock, then asks G.inTimeRange, so the answers hold in any minute of the day. The
 * market test needs Robolectric's package manager to start without that package, and then installs
 * it through the shadow.
 */
package ir.teldavex.EmamRezaClock;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GTest {

    /** "HH:MM" of the minute that lies the given number of minutes from now. */
    private static String minutesFromNow(Calendar now, int minutes) {
        // Adding 1440 before the second modulo keeps negative offsets in 0..1439. At 00:00 with
        // -1, (0 - 1) % 1440 is -1, and adding 1440 gives 1439, which is "23:59". At 23:59 with
        // +2, 1441 % 1440 gives "00:01".
        int m = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes) % 1440 + 1440) % 1440;
        return G.getClockText(m / 60, m % 60);
    }

    private static void assertInRange(boolean expected, Calendar now, int start, int stop) {
        G.preferences.edit().putString("START_TIME1", minutesFromNow(now, start))
                .putString("STOP_TIME1", minutesFromNow(now, stop)).commit();
        assertEquals(start + ".." + stop, expected, G.inTimeRange());
    }

    /**
     * The range rules of G.inTimeRange, with ranges laid around the wall clock: whichever minute
     * the test runs in, each range holds now or not alike.
     */
    @Test
    public void inTimeRangeRules() throws InterruptedException {
        // From second 58 on, the test waits into the next minute, so the minute read here and the
        // minute G reads stay the same while the asserts run.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 58)
            Thread.sleep(3000);
        Calendar now = Calendar.getInstance();

        assertInRange(true, now, -1, 1);
        assertInRange(false, now, 1, 2);
        // both ends inclusive
        assertInRange(true, now, 0, 1);
        assertInRange(true, now, -1, 0);
        // across midnight: start after stop
        assertInRange(true, now, 1, 0);
        assertInRange(true, now, 0, -1);
        // now+1..now-1 wraps past midnight and covers every minute except now itself.
        assertInRange(false, now, 1, -1);
        // the harmless mistake of equal ends means all day
        assertInRange(true, now, 5, 5);
        assertEquals("07:05", G.getClockText(7, 5));
    }

    /** The market app counts as there only when its package is installed. */
    @Test
    public void bazarExistsOnlyWhenInstalled() {
        assertFalse(G.isBazarExisted());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.farsitel.bazaar";
        market.applicationInfo = new ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        shadowOf(G.context.getPackageManager()).installPackage(market);
        assertTrue(G.isBazarExisted());
    }
}
