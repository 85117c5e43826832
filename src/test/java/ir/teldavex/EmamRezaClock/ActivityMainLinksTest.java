/*
 * Robolectric tests for ActivityMain's outward actions: the launch count that raises a rating
 * notification, the drawer items, the newsletter toggle, the back-button dialogs and the market
 * links from the icons and the banner. Each test drives the activity through clicks, menu actions
 * or dialog buttons. It then pops the started Intents one at a time, in order, and reads back
 * preferences and the static OneSignal tags map, which setUp clears before every test.
 */
package ir.teldavex.EmamRezaClock;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainLinksTest {

    /**
     * The market page of this app; rating from the notification, the drawer or the back dialog
     * must open exactly this string.
     */
    private static final String MARKET_PAGE = "bazaar://details?id=ir.teldavex.EmamRezaClock";
    /**
     * Opened by the drawer's other-apps item and by the back dialog once the app is rated.
     */
    private static final String OTHER_APPS = "bazaar://collection?slug=by_author&aid=sample_dev";
    private ShadowApplication application;
    /**
     * Each test that uses the helpers below sets this first, because they all read it.
     */
    private ActivityMain main;

    @Before
    public void setUp() {
        OneSignal.tags.clear();
        // G.context is the Application under test, so its shadow can be told to check whether
        // started Intents resolve.
        application = shadowOf((Application) G.context);
    }

    /**
     * Each call consumes one started Intent, so the assertions must follow the order in which the
     * app started them.
     */
    private Intent nextStarted() {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /**
     * Share and email wrap their Intent in a chooser; this checks the wrapper and returns the
     * inner Intent from EXTRA_INTENT.
     */
    private Intent chosen() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void select(int item) {
        Menu menu = main.navigationView.getMenu();
        // performIdentifierAction returns true only when the item was handled, so an id missing
        // from the menu fails here. Frames are drawn afterwards so that the closing drawer
        // settles.
        assertTrue(menu.performIdentifierAction(item, 0));
        drawFrames();
    }

    /** The host's frames: the drawer moves only while the screen is drawn. */
    private void drawFrames() {
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap rejects a zero
        // width or height, so the activity must already be set up.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms advance one second of looper time, with a draw after each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.draw(canvas);
        }
    }

    /** Presses a button of the dialog on screen; its listener runs through the main looper. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The click only posts the listener; idling runs it before the test reads preferences or
        // started Intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) main.findViewById(R.id.drawer_layout);
    }

    /** Every third launch while unrated posts notification 452, which opens ActivityRate. */
    @Test
    public void everyThirdLaunchAsksForRating() {
        NotificationManager notifications = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // After two launches no rating notification exists yet.
        Robolectric.setupActivity(ActivityMain.class);
        Robolectric.setupActivity(ActivityMain.class);
        assertNull(shadowOf(notifications).getNotification(452));
        Robolectric.setupActivity(ActivityMain.class);

        // The run count is tagged as a string, RATED is still false, and NEWSLETTER has its
        // default of true.
        assertEquals("3", OneSignal.tags.get("AppRun"));
        assertEquals("false", OneSignal.tags.get("RATED"));
        assertEquals("true", OneSignal.tags.get("NEWSLETTER"));
        Notification ask = shadowOf(notifications).getNotification(452);
        assertEquals(R.drawable.icon2, ask.getSmallIcon().getResId());
        assertEquals(Uri.parse("android.resource://ir.teldavex.EmamRezaClock/raw/h_chime"), ask.sound);
        Intent tap = shadowOf(ask.contentIntent).getSavedIntent();
        assertEquals(ActivityRate.class.getName(), tap.getComponent().getClassName());

        // Started with the tapped Intent, ActivityRate must open the market page at once, finish
        // itself, and record RATED in both the preferences and the tags.
        ActivityRate rate = Robolectric.buildActivity(ActivityRate.class, tap).setup().get();
        Intent market = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, market.getAction());
        assertEquals(MARKET_PAGE, market.getDataString());
        assertTrue(rate.isFinishing());
        assertTrue(G.preferences.getBoolean("RATED", false));
        assertEquals("true", OneSignal.tags.get("RATED"));

        // cancelAll clears the earlier notification. It is then still absent after launch six,
        // also a multiple of three, which shows that RATED stops the prompt.
        notifications.cancelAll();
        for (int i = 0; i < 3; i++)
            Robolectric.setupActivity(ActivityMain.class);
        assertEquals("6", OneSignal.tags.get("AppRun"));
        assertNull(shadowOf(notifications).getNotification(452));
    }

    /** The drawer opens from the toolbar; each item starts its Intent and closes the drawer. */
    @Test
    public void drawerItemsStartTheirIntents() {
        main = Robolectric.setupActivity(ActivityMain.class);
        // The toolbar button opens the drawer from the end edge; isDrawerOpen reports true only
        // after frames are drawn.
        main.findViewById(R.id.imgToolbarDrawer).performClick();
        drawFrames();
        assertTrue(drawer().isDrawerOpen(Gravity.END));

        // Rating from the drawer gives the same market Intent as the notification path and also
        // saves and tags RATED.
        select(R.id.nav_rate);
        assertFalse(drawer().isDrawerOpen(Gravity.END));
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals(MARKET_PAGE, rate.getDataString());
        assertTrue(G.preferences.getBoolean("RATED", false));
        assertEquals("true", OneSignal.tags.get("RATED"));

        // Share sends a package archive as a file-scheme stream through a chooser.
        select(R.id.nav_share);
        Intent apk = chosen();
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertEquals("file", ((Uri) apk.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Recommending to friends puts text ending in the app's web page into a chooser.
        select(R.id.nav_friends);
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).endsWith("http://cafebazaar.ir/app/ir.teldavex.EmamRezaClock"));

        select(R.id.nav_other);
        assertEquals(OTHER_APPS, nextStarted().getDataString());

        select(R.id.nav_telegram);
        assertEquals("https", nextStarted().getData().getScheme());

        // SMS goes straight to a sendto Intent with an smsto Uri and uses no chooser.
        select(R.id.nav_sms);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());

        select(R.id.nav_email);
        assertEquals("message/rfc822", chosen().getType());
    }

    /** When no app can send mail, the email item shows its message instead. */
    @Test
    public void emailWithoutMailAppShowsMessage() {
        main = Robolectric.setupActivity(ActivityMain.class);
        // With activity checking on, the shadow refuses Intents that no registered activity
        // resolves, so the email Intent finds no handler.
        application.checkActivities(true);

        select(R.id.nav_email);

        assertEquals("\u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u0627\u06cc\u0645\u06cc\u0644 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f",
                ShadowToast.getTextOfLatestToast());
        // The drawer still closes even though nothing was started.
        assertFalse(drawer().isDrawerOpen(Gravity.END));
    }

    /** Leaving the newsletter asks first; joining again is at once; one of the two items shows. */
    @Test
    public void newsletterLeavesAfterConfirmationAndJoinsAtOnce() {
        main = Robolectric.setupActivity(ActivityMain.class);
        Menu menu = main.navigationView.getMenu();
        // With NEWSLETTER at its default of true, only the leave item shows.
        assertTrue(menu.findItem(R.id.nav_nonewsletter).isVisible());
        assertFalse(menu.findItem(R.id.nav_newsletter).isVisible());

        select(R.id.nav_nonewsletter);
        // Selecting leave changes nothing by itself; the saved value flips only after the positive
        // button.
        assertTrue(G.preferences.getBoolean("NEWSLETTER", true));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(G.preferences.getBoolean("NEWSLETTER", true));
        assertEquals("false", OneSignal.tags.get("NEWSLETTER"));
        // The two items swap visibility after each change, and a toast confirms leaving.
        assertTrue(menu.findItem(R.id.nav_newsletter).isVisible());
        assertFalse(menu.findItem(R.id.nav_nonewsletter).isVisible());
        assertNotNull(ShadowToast.getLatestToast());

        // Joining needs no dialog: the preference, the tag and the visibility all change on the
        // selection itself.
        select(R.id.nav_newsletter);
        assertTrue(G.preferences.getBoolean("NEWSLETTER", false));
        assertEquals("true", OneSignal.tags.get("NEWSLETTER"));
        assertFalse(menu.findItem(R.id.nav_newsletter).isVisible());
        assertTrue(menu.findItem(R.id.nav_nonewsletter).isVisible());
    }

    /** Back closes an open drawer, else asks: rate while unrated, other apps after, or exit. */
    @Test
    public void backClosesDrawerOrAsksBeforeExit() {
        main = Robolectric.setupActivity(ActivityMain.class);
        drawer().openDrawer(Gravity.END);
        drawFrames();
        assertTrue(drawer().isDrawerOpen(Gravity.END));
        // The first back press only closes the drawer, so no dialog may exist afterwards.
        main.onBackPressed();
        drawFrames();
        assertFalse(drawer().isDrawerOpen(Gravity.END));
        assertNull(ShadowDialog.getLatestDialog());

        // While the app is unrated, the neutral button rates. After that RATED is true, so the
        // next dialog's neutral button opens other apps instead.
        main.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MARKET_PAGE, nextStarted().getDataString());
        assertTrue(G.preferences.getBoolean("RATED", false));

        main.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(OTHER_APPS, nextStarted().getDataString());

        // The positive button exits by finishing the activity.
        main.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** Each of the 15 icons opens its own market page; a tap on the local banner opens its page once. */
    @Test
    public void appIconsAndBannerOpenMarketPages() {
        main = Robolectric.setupActivity(ActivityMain.class);
        // The icons sit in the scroll view's first child, and each click must start a details page
        // whose id has the ir.teldavex. prefix.
        ViewGroup icons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.horizontalScrollView1)).getChildAt(0);
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            icons.getChildAt(i).performClick();
            String page = nextStarted().getDataString();
            assertTrue(page, page.startsWith("bazaar://details?id=ir.teldavex."));
            assertFalse(page, page.endsWith(".clocklearn"));
            pages.add(page);
        }
        // Counting through a set requires exactly 15 different pages, so no two icons may share
        // one.
        assertEquals(15, pages.size());

        WebView web = (WebView) main.findViewById(R.id.webView);
        while (web.getVisibility() == View.GONE) { // Adad's banner ads were chosen; the local one shows one launch in three
            main = Robolectric.setupActivity(ActivityMain.class);
            web = (WebView) main.findViewById(R.id.webView);
        }
        // Only the two local banner files may load, and the digit in the file name picks the
        // target page.
        String banner = shadowOf(web).getLastLoadedUrl();
        assertTrue(banner, banner.matches("file:///android_asset/banner[12]\\.html"));
        long now = SystemClock.uptimeMillis();
        // A full down, move and up sequence at point (1, 1) counts as a tap on the banner.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            web.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        assertEquals(banner.endsWith("1.html") ? "bazaar://details?id=ir.teldavex.SayClock" : "bazaar://details?id=ir.teldavex.FlashLight",
                nextStarted().getDataString());
        // No second Intent may follow, so one tap opens the page only once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
