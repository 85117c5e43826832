/*
 * Robolectric tests of the push path. G's opened handler starts ActivityMessage, and
 * ActivityMessage turns the "message.Data" JSON into a coloured dialog with up to three buttons,
 * or opens a link at once. The app's NotificationExtenderExample decides whether a delivered push
 * is opened or posted. Pushes are played through the OneSignal and NotificationExtenderService
 * stubs. Results are read back through Robolectric shadows: started intents, views and posted
 * notifications.
 */
package ir.teldavex.EmamRezaClock;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        // ActivityMessage keeps the last push in statics, which the tests share: start from an empty one.
        new ActivityMessage().loadData(new Intent().putExtra("message.Data", "{}"));
    }

    /**
     * setup() runs create, start and resume, so any link that ActivityMessage opens on load, and
     * any finish, has already happened when the activity is returned.
     */
    private static ActivityMessage open(String data) {
        Intent intent = new Intent(G.context, ActivityMessage.class).putExtra("message.Data", data);
        return Robolectric.buildActivity(ActivityMessage.class, intent).setup().get();
    }

    /**
     * Takes the next recorded start off the Application's shadow, so each call sees a later start;
     * it gives null when none is left.
     */
    private static Intent nextStarted(Context context) {
        return shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
    }

    /** A tapped push reaches G's handler, which opens ActivityMessage with its data shown as a dialog. */
    @Test
    public void tappedPushShowsMessage() throws Exception {
        // Colours are six hex digits without '#', as the expected values below show, so
        // ActivityMessage adds the '#' itself.
        JSONObject data = new JSONObject().put("title", "Push 1403").put("text", "line one\nsee https://example.org")
                .put("html", "<b>news</b>").put("bgcolor", "112233").put("textcolor", "FFEEDD").put("btncolor", "445566")
                .put("btn1", "close").put("btn2", "share").put("btn2text", "Send");

        // The stub keeps the handler the app registered through startInit().init(). Calling it
        // here plays a tap on a push with isActive false.
        OneSignal.openedHandler.notificationOpened("message", data, false);
        Intent opened = nextStarted(G.context);
        assertEquals(ActivityMessage.class.getName(), opened.getComponent().getClassName());
        ActivityMessage message = Robolectric.buildActivity(ActivityMessage.class, opened).setup().get();

        TextView title = (TextView) message.findViewById(R.id.txtTitle);
        // The title's digits 1403 come back as the four escaped Persian digit characters, one for
        // each digit.
        assertEquals("Push \u06f1\u06f4\u06f0\u06f3", title.getText().toString());
        assertEquals(Color.parseColor("#FFEEDD"), title.getCurrentTextColor());
        TextView detail = (TextView) message.findViewById(R.id.txtDetail);
        assertEquals("line one\nsee https://example.org", detail.getText().toString());
        // The URL inside the text becomes a URLSpan, which needs the TextView to hold Spanned
        // text; the visible text stays as sent.
        assertEquals("https://example.org", ((Spanned) detail.getText()).getSpans(0, detail.length(), URLSpan.class)[0].getURL());
        WebView web = (WebView) message.findViewById(R.id.webDetail);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The "html" field is loaded into the WebView with loadDataWithBaseURL and makes the
        // WebView visible.
        assertEquals("<b>news</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) message.findViewById(R.id.panMessage).getBackground()).getColor());

        Button close = (Button) message.findViewById(R.id.btn1);
        Button share = (Button) message.findViewById(R.id.btn2);
        // btn1 has no btn1text, so it shows the app's own label for the close action, while btn2
        // takes its label from btn2text.
        assertEquals("\u0628\u0633\u062a\u0646", close.getText().toString());
        assertEquals("Send", share.getText().toString());
        assertEquals(Color.parseColor("#445566"), ((ColorDrawable) share.getBackground()).getColor());
        // A push with no btn3 key leaves that button hidden.
        assertEquals(View.GONE, message.findViewById(R.id.btn3).getVisibility());
    }

    /** The button actions close, share and link, and a push whose type or action is a link. */
    @Test
    public void buttonActionsAndLinks() throws Exception {
        ActivityMessage message = open(new JSONObject().put("text", "hello").put("url", "https://example.org/a")
                .put("btn1", "close").put("btn2", "share").put("btn3", "link").toString());
        // Share starts a chooser whose wrapped EXTRA_INTENT carries the push's text, and the
        // activity stays open.
        message.findViewById(R.id.btn2).performClick();
        Intent chooser = shadowOf(message).getNextStartedActivity();
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertFalse(message.isFinishing());
        // The link button opens the push's url and then finishes the activity.
        message.findViewById(R.id.btn3).performClick();
        assertEquals("https://example.org/a", nextStarted(message).getDataString());
        assertTrue(message.isFinishing());
        message = open(new JSONObject().put("btn1", "close").toString());
        message.findViewById(R.id.btn1).performClick();
        assertTrue(message.isFinishing());

        // A push of type link opens its url on load, with no dialog and no click, and then
        // finishes.
        message = open(new JSONObject().put("type", "link").put("url", "bazaar://details?id=ir.teldavex.Zekr").toString());
        assertEquals("bazaar://details?id=ir.teldavex.Zekr", nextStarted(message).getDataString());
        assertTrue(message.isFinishing());

        // An actionSelected of the form "link:<url>" opens the part after the prefix, even though
        // the push also has a title to show.
        message = open(new JSONObject().put("actionSelected", "link:https://example.org/b").put("title", "t").toString());
        assertEquals("https://example.org/b", nextStarted(message).getDataString());
        assertTrue(message.isFinishing());

        // the type is the push's own: a push without one is a dialog again
        message = open(new JSONObject().put("title", "next").toString());
        assertNull(nextStarted(message));
        assertFalse(message.isFinishing());
    }

    /** Data that is not JSON leaves the screen empty. */
    @Test
    public void dataThatIsNotJsonShowsNothing() {
        // The text fails to parse, so every view stays hidden, and the activity neither opens
        // anything nor finishes.
        ActivityMessage message = open("not json");

        assertEquals(View.GONE, message.findViewById(R.id.txtTitle).getVisibility());
        assertEquals(View.GONE, message.findViewById(R.id.txtDetail).getVisibility());
        assertEquals(View.GONE, message.findViewById(R.id.btn1).getVisibility());
        assertFalse(message.isFinishing());
    }

    /** A "direct" push opens its launchUrl; any other is shown with its ticker, ongoing when forced. */
    @Test
    public void extenderOpensDirectPushesAndShowsOthers() throws Exception {
        Intent direct = new Intent().putExtra("additionalData", new JSONObject().put("type", "direct").toString())
                .putExtra("launchUrl", "https://example.org/direct");
        // create() and then startCommand(0, 1) run the stub's onStartCommand. It builds the
        // payload from the extras and asks the app's onNotificationProcessing.
        Robolectric.buildService(NotificationExtenderExample.class, direct).create().startCommand(0, 1);
        assertEquals("https://example.org/direct", nextStarted(G.context).getDataString());

        NotificationManager notifications = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The direct push was opened from G.context, and nothing was posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // force 1 is expected to make the notification ongoing, and ticker becomes its tickerText.
        Intent shown = new Intent().putExtra("title", "News").putExtra("body", "Read me")
                .putExtra("additionalData", new JSONObject().put("ticker", "Tick").put("force", 1).toString());
        Robolectric.buildService(NotificationExtenderExample.class, shown).create().startCommand(0, 1);

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Tick", notification.tickerText.toString());
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // a push with no data, and a direct push with no link to open, are still shown
        Robolectric.buildService(NotificationExtenderExample.class, new Intent().putExtra("title", "Plain")).create().startCommand(0, 1);
        Intent noLink = new Intent().putExtra("additionalData", new JSONObject().put("type", "direct").toString());
        Robolectric.buildService(NotificationExtenderExample.class, noLink).create().startCommand(0, 1);
        // Three notifications: the forced one, the plain one, and the direct one without
        // launchUrl, which falls back to being posted.
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
    }
}
