/*
 * Shows a push message whose JSON arrives in the intent extra "message.Data". loadData parses it
 * into the static fields, and onCreate then applies them. The message either opens a link and
 * finishes, or shows a dialog with a title, text, an optional HTML web view and up to three
 * buttons. The fields are static, so their values outlive the activity and are visible to the
 * listeners and to the next launch. loadData resets each missing key to its default, so a new
 * message never inherits an old one's values.
 */
package ir.teldavex.EmamRezaClock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import teldavex.myFontUtils;

public class ActivityMessage extends Activity {

	TextView txtTitle, txtDetail;
	Button[] btns = new Button[3];
	RelativeLayout panMessage;

	/**
	 * Shared state filled by loadData and read by onCreate and the click listeners; the defaults
	 * here apply only until the first message is loaded.
	 */
	public static String action = "", title = "", text = "", html = "", URL = "";
	public static int bgcolor = Color.DKGRAY;
	public static int textcolor = Color.WHITE;
	public static int btncolor = Color.LTGRAY;
	public static String type = "dialog";
	/**
	 * Index 0 to 2 holds the values of the JSON keys btn1 to btn3, and btnsText the matching
	 * btn1text to btn3text.
	 */
	public static String[] btnsAction = { "", "", "" };
	public static String[] btnsText = { "", "", "" };

	View.OnClickListener close = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener share = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Shares the detail text as it is displayed, after HTML parsing and linkifying, not
			// the raw JSON text.
			shareIntent.putExtra(Intent.EXTRA_TEXT, txtDetail.getText());
			startActivity(Intent.createChooser(shareIntent,
					"\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u064a ..."));
		}
	};

	View.OnClickListener link = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button with action "link" opens the one message-wide URL field; a button has
			// no URL of its own.
			gotolink(ActivityMessage.this, URL);
			finish();
		}
	};

	public static void gotolink(Context c, String link) {
		if (link.contains("bazaar://")) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(goToMarket);
		}
		if (link.contains("bazaar:rate//")) {
			link = link.replace("rate", "");
			Intent goToMarket = new Intent(Intent.ACTION_EDIT, Uri.parse(link));
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(goToMarket);
		}

		if (link.contains("http")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(i);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		myFontUtils.overrideFonts(this, findViewById(android.R.id.content), "fonts/YEKAN.TTF");

		// Without extras no message is loaded, and the layout is shown with none of the colors or
		// texts applied.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			loadData(getIntent());
		} else {
			return;
		}

		panMessage = (RelativeLayout) findViewById(R.id.panMessage);
		panMessage.setBackgroundColor(bgcolor);
		if (action.contains("link")) {
			gotolink(this, action.replace("link:", ""));
			finish();
		}

		// A message of type "link" skips the dialog and opens the url field.
		if (type.contains("link")) {
			gotolink(this, URL);
			finish();
		}

		if (type.contains("dialog")) {

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtDetail = (TextView) findViewById(R.id.txtDetail);
			btns[0] = (Button) findViewById(R.id.btn1);
			btns[1] = (Button) findViewById(R.id.btn2);
			btns[2] = (Button) findViewById(R.id.btn3);

			// Each button first gets a default label from its action. A non-empty btnsText then
			// overrides that label. The button is visible only when its action is non-empty. A
			// non-empty action other than close, share or link shows the button with no click
			// listener.
			for (int i = 0; i < 3; i++) {
				if (btnsAction[i].equals("close")) {
					btns[i].setOnClickListener(close);
					btns[i].setText("\u0628\u0633\u062a\u0646");
				}
				if (btnsAction[i].equals("share")) {
					btns[i].setOnClickListener(share);
					btns[i].setText("\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u064a");
				}
				if (btnsAction[i].equals("link")) {
					btns[i].setOnClickListener(link);
					btns[i].setText("\u0627\u062f\u0627\u0645\u0647");
				}
				if (!btnsText[i].equals("")) {
					btns[i].setText(btnsText[i]);
				}
				if (!btnsAction[i].equals("")) {
					btns[i].setVisibility(View.VISIBLE);
				} else {
					btns[i].setVisibility(View.GONE);
				}
				btns[i].setBackgroundColor(btncolor);
				btns[i].setTextColor(textcolor);
			}

			txtTitle.setText(title);
			txtTitle.setTextColor(textcolor);
			txtDetail.setTextColor(textcolor);
			txtDetail.setLinkTextColor(textcolor);
			// Plain newlines would collapse to spaces in HTML, so they are turned into <br />
			// before Html.fromHtml parses the text.
			txtDetail.setText(Html.fromHtml(text.replace("\n", "<br />")));

			if (title.equals(""))
				txtTitle.setVisibility(View.GONE);
			else
				txtTitle.setVisibility(View.VISIBLE);

			if (text.equals(""))
				txtDetail.setVisibility(View.GONE);
			else
				txtDetail.setVisibility(View.VISIBLE);

			// Linkify.ALL runs after the HTML is set, marking web addresses, emails, phone numbers
			// and map addresses in the detail text as clickable.
			Linkify.addLinks(txtDetail, Linkify.ALL);

			WebView myWebView = (WebView) findViewById(R.id.webDetail);
			if (!html.equals("")) {
				myWebView.getSettings().setJavaScriptEnabled(true);
				// The HTML runs with JavaScript on and no base URL, so relative links in it cannot
				// resolve to a site.
				myWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				myWebView.setBackgroundColor(Color.TRANSPARENT);
				myWebView.setVisibility(View.VISIBLE);
			} else
				myWebView.setVisibility(View.GONE);
		}

	}

	/**
	 * If the JSON is malformed, the method returns with all static fields unchanged. A
	 * JSONException during reading leaves the fields before it updated and the rest as they were.
	 * Colors are hex without '#', so "FF0000" is parsed as "#FF0000".
	 */
	public void loadData(Intent intent) {
		JSONObject pushData;
		try {
			pushData = new JSONObject(intent.getStringExtra("message.Data"));
		} catch (JSONException e1) {
			return;
		}
		try {
			if (pushData.has("actionSelected"))
				action = pushData.getString("actionSelected");
			else
				action = "";

			if (pushData.has("title"))
				title = replaceNumber(pushData.getString("title"));
			else
				title = "";

			if (pushData.has("text"))
				text = pushData.getString("text");
			else
				text = "";

			if (pushData.has("html"))
				html = pushData.getString("html");
			else
				html = "";

			if (pushData.has("url"))
				URL = pushData.getString("url");
			else
				URL = "";

			if (pushData.has("bgcolor"))
				bgcolor = Color.parseColor("#" + pushData.getString("bgcolor"));
			else
				bgcolor = Color.DKGRAY;

			if (pushData.has("textcolor"))
				textcolor = Color.parseColor("#" + pushData.getString("textcolor"));
			else
				textcolor = Color.WHITE;

			if (pushData.has("btncolor"))
				btncolor = Color.parseColor("#" + pushData.getString("btncolor"));
			else
				btncolor = Color.LTGRAY;

			if (pushData.has("type")) {
				type = pushData.getString("type");
			} else
				type = "dialog";

			// Keys are 1-based while the arrays are 0-based, so key i goes to index i - 1.
			for (int i = 1; i <= 3; i++) {
				if (pushData.has("btn" + i))
					btnsAction[i - 1] = pushData.getString("btn" + i);
				else
					btnsAction[i - 1] = "";

				if (pushData.has("btn" + i + "text"))
					btnsText[i - 1] = pushData.getString("btn" + i + "text");
				else
					btnsText[i - 1] = "";
			}

		} catch (JSONException e) {
		}

	}

	/**
	 * Each ASCII digit d becomes the code point U+06F0 + d, so "12" becomes U+06F1 U+06F2; only
	 * the title goes through this.
	 */
	public String replaceNumber(String in) {
		return in.replace("0", "\u06f0").replace("1", "\u06f1").replace("2", "\u06f2").replace("3", "\u06f3").replace("4", "\u06f4").replace("5", "\u06f5")
				.replace("6", "\u06f6").replace("7", "\u06f7").replace("8", "\u06f8").replace("9", "\u06f9");
	}

}
