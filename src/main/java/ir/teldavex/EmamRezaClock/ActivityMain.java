package ir.teldavex.EmamRezaClock;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.onesignal.OneSignal;

import ir.adad.client.Adad;
import ir.teldavex.EmamRezaClock.cls.CustomTypefaceSpan;

import java.io.File;
import java.util.Random;

import teldavex.CustomTimePickerDialog;
import teldavex.myFontUtils;
import teldavex.myToast;

/**
 * Acts as its own drawer item listener, so onNavigationItemSelected below receives taps on the
 * navigation menu.
 */
public class ActivityMain extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Start and stop time fields are static, so they can be reached through the class rather than
     * an instance; onCreate assigns them, and each onCreate replaces them.
     */
    public static EditText edtStart;
    public static EditText edtStop;
    public HorizontalScrollView horizontalScrollView;
    public SwitchCompat chkAlarmEnable;
    public SwitchCompat chkHourCount;
    public SwitchCompat chkPlayInSilent;
    public SwitchCompat chkVibrate;
    public SwitchCompat chkNotificationAlert;
    public SwitchCompat chkAutoVol;
    public Spinner spinFull;
    public TextView txtDuration;
    public static TextView txtStart;
    public static TextView txtStop;
    public TextView txtVol;
    public TextView txtFull;
    public TextView txtVibrate;
    public TextView txtHourCount;
    public TextView txtPlayInSilent;
    public static TextView txtState;

    public static int MaxFULL = 7;
    int checkspinFull = 0;
    int checkNotification = 0;
    SeekBar seekVol;
    int checkspinSingle;
    private DrawerLayout drawer;
    public NavigationView navigationView;
    ImageView imgMenuAdd, imgMenuDelete, imgMenuDrawer, imgMenuSave;
    static WebView web;


    public void changeState() {
        G.preferences.getString("START_TIME1", "12:00");
        G.preferences.getString("STOP_TIME1", "12:00");
    }

    /**
     * Wraps the item's current title in a SpannableString whose single span covers every character
     * from 0 to length, then sets it back as the title; the typeface is loaded from assets again
     * on each call.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/iranian_san.ttf" );
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Adad.initialize(getApplicationContext());


        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        imgMenuAdd = (ImageView) findViewById(R.id.imgToolbarAdd);
        imgMenuDelete = (ImageView) findViewById(R.id.imgToolbarDelete);
        imgMenuDrawer = (ImageView) findViewById(R.id.imgToolbarDrawer);
        imgMenuSave = (ImageView) findViewById(R.id.imgToolbarSave);

        imgMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.END);

            }
        });


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Exactly one of the two newsletter items is shown: nav_nonewsletter while NEWSLETTER is
        // true (default true), nav_newsletter while it is false; changeNewsLetter keeps this
        // pairing when the flag changes.
        navigationView.getMenu().findItem(R.id.nav_newsletter).setVisible(!G.preferences.getBoolean("NEWSLETTER", true));
        navigationView.getMenu().findItem(R.id.nav_nonewsletter).setVisible(G.preferences.getBoolean("NEWSLETTER", true));



          Menu m = navigationView.getMenu();
        // Styles top-level items and, one level down, their submenu items; deeper submenus are not
        // visited.
        for (int i=0;i<m.size();i++) {
            MenuItem mi = m.getItem(i);

            //for applying a font to subMenu ...
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu!=null && subMenu.size() >0 ) {
                for (int j=0; j <subMenu.size();j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }

            //the method we have create in activity
            applyFontToMenuItem(mi);
        }


        navigationView.setNavigationItemSelectedListener(this);


        myFontUtils.overrideFonts(this, findViewById(R.id.include));


        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        final WebView web = (WebView) findViewById(R.id.webView);

        Random r = new Random();
        // nextInt(3) yields 0, 1 or 2, so only 1 shows the local HTML banner, about one launch in
        // three, and the other two values turn on Adad banner ads instead.
        int i = r.nextInt(3);

        if (i != 1) {
            Adad.enableBannerAds();
            web.setVisibility(View.GONE);

        } else {
            web.setVisibility(View.VISIBLE);
            web.setBackgroundColor(Color.TRANSPARENT);
            Display display = ((WindowManager) G.context.getSystemService(Context.WINDOW_SERVICE)) .getDefaultDisplay();


            // j is 1 or 2 and picks both the asset page banner1.html or banner2.html and, in the
            // touch listener, the matching market link.
            final int j = r.nextInt(2) + 1;
            web.loadUrl("file:///android_asset/banner"+j+".html");
            // Scales a 480x72 design to the display width, multiplying before the integer
            // division: a width of 1080 gives 72 * 1080 / 480 = 162, and 720 gives 108.
            web.getLayoutParams().height = 72 * display.getWidth() / 480;
            web.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            String AppURL = "";

                            if (j == 1) {
                                AppURL = "bazaar://details?id=ir.teldavex.SayClock";
                            } else if (j == 2) {
                                AppURL = "bazaar://details?id=ir.teldavex.FlashLight";
                            }


                            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppURL));

                            // The intent is built for every touch event, but the market page opens
                            // only on ACTION_UP; returning false leaves the event to the WebView
                            // as well.
                            if (event.getAction() == MotionEvent.ACTION_UP)
                                startActivity(goToMarket);
                            return false;
                        }
                    }
            );



            Adad.disableBannerAds();
        }



        View.OnClickListener appsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This starting value is used only for a view id that no case matches; each view
                // registered below has its own case.
                String AppURL = "ir.teldavex.clocklearn";
                v.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.click));
                switch (v.getId()) {
                    case R.id.imgSatgo:
                        AppURL = "ir.teldavex.SayClock";
                        break;

                    case R.id.imgFlashLight:
                        AppURL = "ir.teldavex.FlashLight";
                        break;

                    case R.id.imgEmamReza:
                        AppURL = "ir.teldavex.SalavatEmamReza";
                        break;

                    case R.id.imgWhatTime:
                        AppURL = "ir.teldavex.whatsTheTime";
                        break;

                    case R.id.imgQuranKid:
                        AppURL = "ir.teldavex.S112";
                        break;

                    case R.id.imgZekr:
                        AppURL = "ir.teldavex.Zekr";
                        break;

                    case R.id.imgClock:
                        AppURL = "ir.teldavex.clocklearnInapp";
                        break;

                    case R.id.imgSalavat:
                        AppURL = "ir.teldavex.salavat";
                        break;

                    case R.id.imgEntezar:
                        AppURL = "ir.teldavex.AbsenceWidget";
                        break;

                    case R.id.imgDing:
                        AppURL = "ir.teldavex.Ding";
                        break;
                    case R.id.imgAsemani:
                        AppURL = "ir.teldavex.asemani";
                        break;
                    case R.id.imgNumber:
                        AppURL = "ir.teldavex.numberlearn";
                        break;
                    case R.id.imgFatemi:
                        AppURL = "ir.teldavex.fatemiye";
                        break;

                    case R.id.imgAsemani2:
                        AppURL = "ir.teldavex.asemani2";
                        break;

                    case R.id.imgEmamHosein:
                        AppURL = "ir.teldavex.SalamEmamHosein";
                        break;
                }

                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("bazaar://details?id=" + AppURL));
                startActivity(goToMarket);
            }
        };


        findViewById(R.id.imgFlashLight).setOnClickListener(appsClick);
        findViewById(R.id.imgClock).setOnClickListener(appsClick);
        findViewById(R.id.imgNumber).setOnClickListener(appsClick);
        findViewById(R.id.imgSalavat).setOnClickListener(appsClick);
        findViewById(R.id.imgQuranKid).setOnClickListener(appsClick);
        findViewById(R.id.imgFatemi).setOnClickListener(appsClick);
        findViewById(R.id.imgAsemani).setOnClickListener(appsClick);
        findViewById(R.id.imgEntezar).setOnClickListener(appsClick);
        findViewById(R.id.imgAsemani2).setOnClickListener(appsClick);
        findViewById(R.id.imgWhatTime).setOnClickListener(appsClick);
        findViewById(R.id.imgDing).setOnClickListener(appsClick);
        findViewById(R.id.imgSatgo).setOnClickListener(appsClick);
        findViewById(R.id.imgEmamReza).setOnClickListener(appsClick);
        findViewById(R.id.imgZekr).setOnClickListener(appsClick);
        findViewById(R.id.imgEmamHosein).setOnClickListener(appsClick);


        //notification rate
        int appRun = G.preferences.getInt("AppRun", 0);
        // AppRun is the launch count and rises by one on each onCreate; it is saved before the
        // rating check below reads it.
        appRun++;
        // These tags go out on every launch and carry the current preference values, so a RATED
        // value that was only saved locally, as from the back dialog, reaches OneSignal on the
        // next launch.
        OneSignal.sendTag("RATED", G.preferences.getBoolean("RATED", false) + "");
        OneSignal.sendTag("NEWSLETTER", G.preferences.getBoolean("NEWSLETTER", true) + "");
        OneSignal.sendTag("AppRun", appRun + "");

        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putInt("AppRun", appRun);
        editor.commit();



        // Once RATED is true no rating notification is built; otherwise it fires at AppRun 3, 6, 9
        // and so on, and never on the first or second launch.
        if (!G.preferences.getBoolean("RATED", false)) {
            if (appRun % 3 == 0)  // ask for a rating on every third run
            {
                CharSequence tickerText = " منتظر نظرات شما هستیم ";
                CharSequence contentTitle = getString(R.string.app_name);
                CharSequence contentText = "به " + getString(R.string.app_name) + "  امتیاز دهید، پیشنهادات شما برای ما اهمیت دارد";
                // The current time in milliseconds, cast down to int, serves as the PendingIntent
                // request code.
                int requestID = (int) System.currentTimeMillis();
                Intent notificationIntent = new Intent(this, ActivityRate.class);
                // CLEAR_TOP with SINGLE_TOP brings back an ActivityRate already at the top of the
                // task instead of stacking a new copy.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, notificationIntent, 0);

                Uri soundUri = Uri.parse("android.resource://"
                        + getPackageName() + "/raw/h_chime");

                NotificationCompat.Builder nb = new NotificationCompat.Builder(G.context)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setLargeIcon(((BitmapDrawable) G.context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                        .setSmallIcon(R.drawable.icon2)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent)
                        .setTicker(tickerText);

                NotificationManager nm = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 452 means a new rating notification replaces any earlier one that
                // is still showing.
                nm.notify(452, nb.getNotification());

            }
        }


        // AlarmService is started on each onCreate, whatever the saved ALARM state is.
        startService(new Intent(getBaseContext(), AlarmService.class));


        spinFull = (Spinner) findViewById(R.id.spinFull);
        chkAlarmEnable = (SwitchCompat) findViewById(R.id.chkAlarmEnable);
        chkHourCount = (SwitchCompat) findViewById(R.id.chkHourCount);
        chkPlayInSilent = (SwitchCompat) findViewById(R.id.chkPlayInSilent);
        chkNotificationAlert = (SwitchCompat) findViewById(R.id.chkNotificationAlert);
        chkVibrate = (SwitchCompat) findViewById(R.id.chkVibrate);
        txtPlayInSilent = (TextView) findViewById(R.id.txtPlayInSilent);
        txtHourCount = (TextView) findViewById(R.id.txtHourCount);

        edtStart = (EditText) findViewById(R.id.edtStart);
        edtStop = (EditText) findViewById(R.id.edtStop);

        txtState = (TextView) findViewById(R.id.txtState);
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/YEKAN.TTF" );
        txtState.setTypeface(font);


        chkAutoVol = (SwitchCompat) findViewById(R.id.chkAutoVol);
        txtStart = (TextView) findViewById(R.id.txtStart);
        txtStop = (TextView) findViewById(R.id.txtStop);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtVol = (TextView) findViewById(R.id.txtVol);
        txtFull = (TextView) findViewById(R.id.txtFull);
        txtVibrate = (TextView) findViewById(R.id.txtVibrate);
        seekVol = (SeekBar) findViewById(R.id.seekVol);

        // The switch is set from the saved state before its listener is attached, so loading it
        // stores nothing; setServiceState then enables or disables the dependent controls to
        // match.
        chkAlarmEnable.setChecked(G.preferences.getBoolean("ALARM", true));
        setServiceState(G.preferences.getBoolean("ALARM", true));

        // A change updates the controls first and then writes ALARM with a synchronous commit.
        chkAlarmEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                setServiceState(state);
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("ALARM", state);
                editor.commit();

                changeState();

            }
        });

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar starts at the music stream's current volume, and its maximum becomes that
        // stream's maximum volume.
        seekVol.setProgress(currentVolume);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekVol.setMax(maxVolume);

        seekVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                SharedPreferences.Editor editor = G.preferences.edit();
                // Progress is stored plus one, so 0 becomes VOL_LEVEL 1 and a full bar on a
                // 15-step stream becomes 16; the listener is attached after the initial
                // setProgress, so loading the bar stores nothing.
                editor.putInt("VOL_LEVEL", progress + 1);
                editor.commit();
            }
        });

        // HOUR_COUNT defaults to true, and like the switches below it is loaded before its
        // listener is set, so only user changes are written.
        chkHourCount.setChecked(G.preferences.getBoolean("HOUR_COUNT", true));
        chkHourCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("HOUR_COUNT", state);
                editor.commit();
            }
        });

        chkAutoVol.setChecked(G.preferences.getBoolean("AUTO_VOL", true));
        // This runs after setServiceState, so at startup the volume bar follows AUTO_VOL rather
        // than ALARM; each later change to either switch sets the bar to that switch's new state.
        seekVol.setEnabled(G.preferences.getBoolean("AUTO_VOL", true));
        chkAutoVol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {

                seekVol.setEnabled(state);
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("AUTO_VOL", state);
                editor.commit();

            }
        });

        chkNotificationAlert.setChecked(G.preferences.getBoolean("SHOW_NOTI_STAT", true));
        // The saved SHOW_NOTI_STAT value is passed to AlarmService.setNoti at startup as well as
        // on each change.
        AlarmService.setNoti(ActivityMain.this, G.preferences.getBoolean("SHOW_NOTI_STAT", true));
        chkNotificationAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("SHOW_NOTI_STAT", state);
                editor.commit();
                AlarmService.setNoti(ActivityMain.this, state);
            }
        });

        chkPlayInSilent.setChecked(G.preferences.getBoolean("PLAY_IN_SILENT", true));
        chkPlayInSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("PLAY_IN_SILENT", state);
                editor.commit();
            }
        });

        // VIBRATE is the only switch here that defaults to false.
        chkVibrate.setChecked(G.preferences.getBoolean("VIBRATE", false));
        chkVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                SharedPreferences.Editor editor = G.preferences.edit();

                editor.putBoolean("VIBRATE", state);
                editor.commit();
            }
        });


        // FULL_TONE1 holds the spinner position and defaults to 1; a spinner usually reports its
        // first selection once after layout, which writes back the same position.
        spinFull.setSelection(G.preferences.getInt("FULL_TONE1", 1));
        spinFull.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("FULL_TONE1", pos);
                editor.commit();


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        edtStart.setText(G.preferences.getString("START_TIME1", "12:00"));
        edtStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The text must be hour and minute separated by a colon, as the default "12:00"
                // is; text without a colon makes s[1] throw ArrayIndexOutOfBoundsException, and a
                // part that is not a number makes Integer.valueOf throw NumberFormatException.
                String[] s = edtStart.getText().toString().split(":");
                final int hour = Integer.valueOf(s[0]);
                final int minute = Integer.valueOf(s[1]);

                CustomTimePickerDialog mTimePicker;
                mTimePicker = new CustomTimePickerDialog(ActivityMain.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The picker uses 24-hour mode, and the chosen time, as formatted by
                        // G.getClockText, is saved to START_TIME1 before it is shown in the field,
                        // so the field and the stored value stay the same.
                        String s = G.getClockText(selectedHour, selectedMinute);
                        SharedPreferences.Editor editor = G.preferences.edit();
                        editor.putString("START_TIME1", s);
                        editor.commit();
                        edtStart.setText(s);

                        changeState();


                    }
                }, hour, minute, true);
                mTimePicker.setTitle("زمان شروع");
                mTimePicker.show();

            }
        });

        edtStop.setText(G.preferences.getString("STOP_TIME1", "12:00"));
        edtStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same parsing and colon rule as the start field, here reading the stop time.
                String[] s = edtStop.getText().toString().split(":");
                final int hour = Integer.valueOf(s[0]);
                final int minute = Integer.valueOf(s[1]);
                CustomTimePickerDialog mTimePicker;
                mTimePicker = new CustomTimePickerDialog(ActivityMain.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Saves the chosen stop time to STOP_TIME1 and then shows it in the field.
                        String s = G.getClockText(selectedHour, selectedMinute);
                        SharedPreferences.Editor editor = G.preferences.edit();
                        editor.putString("STOP_TIME1", s);
                        editor.commit();
                        edtStop.setText(s);
                        changeState();
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("زمان پایان");
                mTimePicker.show();

            }
        });


    }


    /**
     * Enables or disables each control whose setting only matters while the alarm is on; the
     * alarm, notification and auto-volume switches themselves are left untouched.
     */
    public void setServiceState(boolean state) {
        chkHourCount.setEnabled(state);
        chkPlayInSilent.setEnabled(state);
        chkVibrate.setEnabled(state);

        edtStart.setEnabled(state);
        edtStop.setEnabled(state);
        spinFull.setEnabled(state);
        txtPlayInSilent.setEnabled(state);
        txtHourCount.setEnabled(state);
        txtStart.setEnabled(state);
        txtStop.setEnabled(state);
        txtVol.setEnabled(state);
        txtFull.setEnabled(state);
        txtDuration.setEnabled(state);
        txtVibrate.setEnabled(state);
        seekVol.setEnabled(state);


    }

    @Override
    public void onBackPressed() {

        // The first back press closes an open drawer on the end side; only when the drawer is
        // closed does the exit dialog appear.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setIcon(R.mipmap.ic_launcher);
            // The message, and the neutral button below, change with RATED: before rating, the
            // dialog asks for a rating; after it, the neutral button opens the developer's app
            // list.
            if (!G.preferences.getBoolean("RATED", false))
                alertDialog.setMessage("لطفا قبل از خروج، با امتیاز دادن به برنامه از آن حمایت کنید\n\n");
            else
                alertDialog.setMessage("عملیات مورد نظر را انتخاب کنید\n\n");


            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "خروج", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "بازگشت", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });


            if (!G.preferences.getBoolean("RATED", false)) {
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "امتیاز", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Opens the app's own details page with ACTION_EDIT, the same intent as
                        // the drawer's rate item, and then sets RATED to true right away; no
                        // OneSignal tag is sent here.
                        Intent goToMarket = new Intent(Intent.ACTION_EDIT).setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                        startActivity(goToMarket);

                        SharedPreferences.Editor editor = G.preferences.edit();
                        editor.putBoolean("RATED", true);
                        editor.commit();

                    }
                });
            } else {
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "سایر برنامه ها", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String AppURL = "bazaar://collection?slug=by_author&aid=sample_dev";
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppURL));
                        startActivity(goToMarket);

                    }
                });
            }

            alertDialog.show();

        }
    }

    /**
     * Toggles the newsletter choice based on the saved NEWSLETTER flag: leaving needs a yes in a
     * confirm dialog, joining takes effect at once.
     */
    public void changeNewsLetter() {
        if (G.preferences.getBoolean("NEWSLETTER", true)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setIcon(R.mipmap.ic_launcher);

            alertDialog.setTitle("لغو عضویت");

            alertDialog.setMessage("با عضویت در خبرنامه نمونه می توانید از مطالب مفید، آخرین محصولات و بروزرسانی های برنامه های ما آگاه شوید\n" +
                    " آیا از لغو عضویت خود مطمئن هستید؟");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "نه", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "بله", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only the yes button changes the flag, sends the OneSignal tag and swaps
                    // which of the two menu items is shown; no leaves everything as it was.
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putBoolean("NEWSLETTER", false);
                    OneSignal.sendTag("NEWSLETTER", "false");
                    editor.commit();
                    navigationView.getMenu().findItem(R.id.nav_newsletter).setVisible(true);
                    navigationView.getMenu().findItem(R.id.nav_nonewsletter).setVisible(false);

                    myToast.showCustomToast("عضویت شما در خبرنامه گروه نمونه غیرفعال شد");
                }
            });


            alertDialog.show();

        } else {
            // Sets the flag to true, tags OneSignal, and then derives the two visibilities from
            // the stored flag, the same way onCreate does.
            SharedPreferences.Editor editor = G.preferences.edit();
            editor.putBoolean("NEWSLETTER", true);
            OneSignal.sendTag("NEWSLETTER", "true");
            editor.commit();
            navigationView.getMenu().findItem(R.id.nav_newsletter).setVisible(!G.preferences.getBoolean("NEWSLETTER", true));
            navigationView.getMenu().findItem(R.id.nav_nonewsletter).setVisible(G.preferences.getBoolean("NEWSLETTER", true));
            myToast.showCustomToast("عضویت شما در خبرنامه گروه نمونه فعال شد");
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Both newsletter ids go to changeNewsLetter, which reads the saved flag to decide which
        // way to switch.
        switch (id) {

            case R.id.nav_rate:
                String AppURL = "bazaar://details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_EDIT).setData(Uri.parse(AppURL));
                startActivity(intent);

// اگر به هر صورت امتیاز داد دیگه اطلاعاتی در رابطه با این گزینه نمایش داده نشه
                SharedPreferences.Editor editor = G.preferences.edit();
                // RATED is saved and reported to OneSignal on the tap itself, whether or not a
                // rating is submitted in the market app.
                editor.putBoolean("RATED", true);
                editor.commit();
                OneSignal.sendTag("RATED", "true");
                break;


            case R.id.nav_share:
                try {
                    // Shares the installed package file: publicSourceDir is the path of the app's
                    // package file, sent as an EXTRA_STREAM file Uri with the package-archive MIME
                    // type.
                    PackageManager pm = getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
                    File srcFile = new File(ai.publicSourceDir);

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("application/vnd.android.package-archive");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(srcFile));
                    startActivity(Intent.createChooser(share, "PersianCoders"));

                } catch (Exception e) {
                    Log.e("ShareApp", e.getMessage());
                }
                break;

            case R.id.nav_friends:
                // Shares a plain-text recommendation that ends with a web link built from this
                // app's package name.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "پیشنهاد میکنم، ساعت حرم امام رضا علیه السلام را توی بازار حتما ببینی، با این برنامه همیشه احساس می کنم توی حرم هستم "
                        + "\n\r" + "http://cafebazaar.ir/app/" + getPackageName());
                startActivity(Intent.createChooser(shareIntent, "معرفی برنامه از طریق ..."));
                break;

            case R.id.nav_other:
                String AppURL2 = "bazaar://collection?slug=by_author&aid=sample_dev";
                Intent intent2 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppURL2));
                startActivity(intent2);
                break;

            case R.id.nav_telegram:
                myToast.showCustomToast("در کانال گروه نمونه در تلگرام عضو شوید و از مطالب مفید، برنامه های جدید، تخفیف ها و بروزرسانی ها مطلع شوید");
                // Shows a toast about the channel and then opens the invite link with ACTION_VIEW.
                String AppURL3 = "https://telegram.me/joinchat/INVITE_CODE";
                Intent intent3 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppURL3));
                startActivity(intent3);
                break;

            case R.id.nav_nonewsletter:
                changeNewsLetter();
                break;

            case R.id.nav_newsletter:
                changeNewsLetter();
                break;

            case R.id.nav_sms:
                myToast.showCustomToast("نظرات و پیشنهادات خود را از طریق پیام کوتاه برای ما ارسال نمایید.");
                Uri uri = Uri.parse("smsto:09000000000");
                // ACTION_SENDTO with an smsto: Uri opens a messaging app addressed to that number,
                // and sms_body fills in the draft text.
                Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
                sms.putExtra("sms_body", "درباره برنامه " + getString(R.string.app_name) + " ...");
                startActivity(sms);

                break;

            case R.id.nav_email:
                myToast.showCustomToast("نظرات و پیشنهادات خود را از طریق پست الکترونیک برای ما ارسال نمایید.");

                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email; if
                // starting it throws ActivityNotFoundException, a toast is shown instead.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, " درباره برنامه " + getString(R.string.app_name));
                email.putExtra(Intent.EXTRA_TEXT, "body of email");
                try {
                    startActivity(Intent.createChooser(email, "ارسال ایمیل"));
                } catch (ActivityNotFoundException ex) {
                    myToast.showCustomToast("برنامه ای برای ارسال ایمیل وجود ندارد");
                }
                break;

        }

        // Closes the drawer after every item, including ids that match no case, and returns true
        // so the tap counts as handled.
        drawer.closeDrawer(Gravity.END);
        return true;
    }


}
