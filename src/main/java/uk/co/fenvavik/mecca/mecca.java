/*
 * Shows today's and tomorrow's six prayer times, lets each upcoming time be armed as a one-shot
 * alarm, and draws a compass toward the Kaaba coordinates with the distance to them. A bundled
 * HTML page in a WebView supplies the times: working() builds a location-and-settings string and
 * loads the page, getlocation() hands that string to the page's sendlocation function, and the
 * page's rows come back through getdata() and getdata2(). Those calls fill the sep arrays and the
 * per-row states in chnob, which the row tap handlers then read in clickall() to schedule or
 * cancel a broadcast to TimeAlarm through AlarmManager. Armed alarms are also recorded in the
 * "times" preferences, and that record is what shows a row as armed again after the page reloads.
 */
package uk.co.fenvavik.mecca;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class mecca extends Activity {
	
	/**
	 * Light sans-serif face applied to the two day headings once the page's rows arrive.
	 */
	Typeface tflight;
	
	
	/**
	 * Today's rows as split on "^" by getdata(): element 0 indexes the times string array for the
	 * row label, element 1 is the time text shown and parsed when arming, element 2 is a count of
	 * seconds compared against the current Unix time.
	 */
	String[] sep0;
	String[] sep1;
	String[] sep2;
	String[] sep3;
	String[] sep4;
	String[] sep5;

	/**
	 * Tomorrow's rows, split the same way by getdata2(), which treats "-----" in element 1 of the
	 * first and last row as a row with no time.
	 */
	String[] sep10;
	String[] sep11;
	String[] sep12;
	String[] sep13;
	String[] sep14;
	String[] sep15;
	
	/**
	 * Hour and minute text of the time being armed, from splitting element 1 on ":" or from the
	 * 24-hour rewrite of a 12-hour time.
	 */
	String[] tttt;
	
	/**
	 * Row being tapped, set by an onMyButtonClick handler just before clickall() reads it: 0 to 5
	 * for today, 10 to 15 for tomorrow.
	 */
	int chno;
	String kaabaDistance = "";
	/**
	 * Per-row state, indexed like chno: 0 means the time has passed or is missing and taps do
	 * nothing, 1 means not armed, 2 means armed. onCreate starts every shown row at 1, and
	 * getdata() and getdata2() overwrite that from the page's data and the stored alarms.
	 */
	int[] chnob = new int[20];

	/**
	 * Intent to the TimeAlarm receiver; clickall() builds a fresh one on each tap.
	 */
	Intent intent;
	
	PendingIntent pendingIntent;
	AlarmManager am;
	
	/**
	 * Space-separated latitude, longitude and the four calculation settings, built by working()
	 * and sent to the page by getlocation().
	 */
	String locationMessage;
	/**
	 * Last known network position, or the saved one, or 0 when neither exists.
	 */
	double longitude;
	double latitude;

	/**
	 * Each row has a label view ending in a and a time view ending in b; the views ending in d
	 * hold the day headings.
	 */
	TextView mbtextd0d;
	TextView mbtextd0a;
	TextView mbtextd0b;
	
	TextView mbtextd1a;
	TextView mbtextd1b;
	
	TextView mbtextd2a;
	TextView mbtextd2b;
	
	TextView mbtextd3a;
	TextView mbtextd3b;
	
	TextView mbtextd4a;
	TextView mbtextd4b;
	
	TextView mbtextd5a;
	TextView mbtextd5b;

	TextView mbtextd10d;
	TextView mbtextd10a;
	TextView mbtextd10b;
	
	TextView mbtextd11a;
	TextView mbtextd11b;
	
	TextView mbtextd12a;
	TextView mbtextd12b;
	
	TextView mbtextd13a;
	TextView mbtextd13b;
	
	TextView mbtextd14a;
	TextView mbtextd14b;
	
	TextView mbtextd15a;
	TextView mbtextd15b;
	
	/**
	 * Row icons: alarmb0 for a passed row, alarmb1 for not armed, alarmb2 for armed, in step with
	 * chnob.
	 */
	ImageView mbimage0;
	ImageView mbimage1;
	ImageView mbimage2;
	ImageView mbimage3;
	ImageView mbimage4;
	ImageView mbimage5;
	
	ImageView mbimage10;
	ImageView mbimage11;
	ImageView mbimage12;
	ImageView mbimage13;
	ImageView mbimage14;
	ImageView mbimage15;

	/**
	 * Wall-clock moment of the alarm being armed, built from the row's day and tttt.
	 */
	Date dateNotif = null;
	int day;

	/**
	 * Today as of construction or the last resume; calendar2 is one day later. Their year, month
	 * and day of month make up the alarm keys.
	 */
	Calendar calendar = Calendar.getInstance();
	Calendar calendar2 = Calendar.getInstance();
	
	/**
	 * Day of month used for today's keys in getdata(); it always equals calendar's day of month,
	 * since onResume refreshes both together.
	 */
	int aday_today = calendar.get(Calendar.DAY_OF_MONTH);
	/**
	 * Set only here; onResume does not recompute it.
	 */
	int aday_tomorrow = calendar.get(Calendar.DAY_OF_MONTH)+1;
	
	/**
	 * Created on the main thread with the activity, so runnables posted from the JavaScript bridge
	 * run where views may be touched.
	 */
	final Handler myHandler = new Handler();

	/**
	 * Row backgrounds; only these rows are restyled by getdata() and getdata2().
	 */
	LinearLayout mbline0;
	LinearLayout mbline1;
	LinearLayout mbline2;
	LinearLayout mbline3;
	LinearLayout mbline4;
	LinearLayout mbline5;
	LinearLayout mbline10;
	LinearLayout mbline15;
	
	/**
	 * Compass panel whose visibility the overflow menu toggles and the "number" preference
	 * remembers.
	 */
	LinearLayout mblinec;
	
	TextView mtextdist1;
	TextView mbtextc2;
	
	WebView mWebView;
	
	/**
	 * Bearing from here to the Kaaba coordinates in 0 to 360 degrees, handed with each sensor
	 * reading to the compass view.
	 */
	float kaabaBearing;
	private static SensorManager mySensorManager;
	/**
	 * True only when an orientation sensor was found and the listener registered, so onPause and
	 * onDestroy unregister only then.
	 */
	private boolean sensorRunning;
	private MyCompassView myCompassView2;
	
	/**
	 * Shows a one-time message on each start until the user presses OK, which stores isFirstRun as
	 * false in the "localPreferences" file. Pressing More info opens the address held in the
	 * startdialog2 string and, like any other dismissal, leaves the flag untouched, so the message
	 * returns on the next start.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  final SharedPreferences settings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
	  if (settings.getBoolean("isFirstRun", true)){
	     new AlertDialog.Builder(mecca.this)
		     .setMessage(R.string.startdialog1)
		     .setNeutralButton("More info", new DialogInterface.OnClickListener() {

		              public void onClick(DialogInterface dialog, int which) {
		            	  final Resources res = getResources();

		        		  Intent k = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.startdialog2)));
		        		  startActivity(k);

		              }})
		     .setPositiveButton("OK", new DialogInterface.OnClickListener() {

		              public void onClick(DialogInterface dialog, int which) {
		                  settings.edit().putBoolean("isFirstRun", false).commit();
		              }})
	         .show();
	  }
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Looks up every row view, starts the twelve shown rows at state 1, picks a location,
		// loads the ad, enables the JavaScript bridge and then calls working(). The order matters:
		// working() reads latitude and longitude and loads the page into mWebView, so both must be
		// ready first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		// calendar2 is moved one day ahead of calendar. Both hold the time the activity was built
		// and are taken afresh on resume.
		calendar2.add(Calendar.DATE, 1);

		mbtextd0d = (TextView) findViewById(R.id.btextd0d);
		mbtextd0a = (TextView) findViewById(R.id.btextd0a);
		mbtextd0b = (TextView) findViewById(R.id.btextd0b);
		
		mbtextd1a = (TextView) findViewById(R.id.btextd1a);
		mbtextd1b = (TextView) findViewById(R.id.btextd1b);
		
		mbtextd2a = (TextView) findViewById(R.id.btextd2a);
		mbtextd2b = (TextView) findViewById(R.id.btextd2b);
		
		mbtextd3a = (TextView) findViewById(R.id.btextd3a);
		mbtextd3b = (TextView) findViewById(R.id.btextd3b);
		
		mbtextd4a = (TextView) findViewById(R.id.btextd4a);
		mbtextd4b = (TextView) findViewById(R.id.btextd4b);
		
		mbtextd5a = (TextView) findViewById(R.id.btextd5a);
		mbtextd5b = (TextView) findViewById(R.id.btextd5b);
		
		mbtextd10d = (TextView) findViewById(R.id.btextd10d);
		mbtextd10a = (TextView) findViewById(R.id.btextd10a);
		mbtextd10b = (TextView) findViewById(R.id.btextd10b);
		
		mbtextd11a = (TextView) findViewById(R.id.btextd11a);
		mbtextd11b = (TextView) findViewById(R.id.btextd11b);
		
		mbtextd12a = (TextView) findViewById(R.id.btextd12a);
		mbtextd12b = (TextView) findViewById(R.id.btextd12b);
		
		mbtextd13a = (TextView) findViewById(R.id.btextd13a);
		mbtextd13b = (TextView) findViewById(R.id.btextd13b);
		
		mbtextd14a = (TextView) findViewById(R.id.btextd14a);
		mbtextd14b = (TextView) findViewById(R.id.btextd14b);
		
		mbtextd15a = (TextView) findViewById(R.id.btextd15a);
		mbtextd15b = (TextView) findViewById(R.id.btextd15b);
		
		tflight = Typeface.create("sans-serif-light", Typeface.NORMAL);
		
		mbimage0 = (ImageView) findViewById(R.id.bimage0);
		chnob[0] = 1;
		mbimage1 = (ImageView) findViewById(R.id.bimage1);
		chnob[1] = 1;
		mbimage2 = (ImageView) findViewById(R.id.bimage2);
		chnob[2] = 1;
		mbimage3 = (ImageView) findViewById(R.id.bimage3);
		chnob[3] = 1;
		mbimage4 = (ImageView) findViewById(R.id.bimage4);
		chnob[4] = 1;
		mbimage5 = (ImageView) findViewById(R.id.bimage5);
		chnob[5] = 1;
		
		mbimage10 = (ImageView) findViewById(R.id.bimage10);
		chnob[10] = 1;
		mbimage11 = (ImageView) findViewById(R.id.bimage11);
		chnob[11] = 1;
		mbimage12 = (ImageView) findViewById(R.id.bimage12);
		chnob[12] = 1;
		mbimage13 = (ImageView) findViewById(R.id.bimage13);
		chnob[13] = 1;
		mbimage14 = (ImageView) findViewById(R.id.bimage14);
		chnob[14] = 1;
		mbimage15 = (ImageView) findViewById(R.id.bimage15);
		chnob[15] = 1;
		
		
		
		mblinec = (LinearLayout) this.findViewById(R.id.blinec);
		
		
		mbline0 = (LinearLayout) this.findViewById(R.id.bline0);
		mbline1 = (LinearLayout) this.findViewById(R.id.bline1);
		mbline2 = (LinearLayout) this.findViewById(R.id.bline2);
		mbline3 = (LinearLayout) this.findViewById(R.id.bline3);
		mbline4 = (LinearLayout) this.findViewById(R.id.bline4);
		mbline5 = (LinearLayout) this.findViewById(R.id.bline5);
		mbline10 = (LinearLayout) this.findViewById(R.id.bline10);
		mbline15 = (LinearLayout) this.findViewById(R.id.bline15);
		
		LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		// Only the network provider's cached fix is read and no updates are requested, so the
		// result can be old or null.
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// A fresh fix is saved as text under splong and splat so later starts without a fix can
		// reuse it.
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();

		    AdView adView=(AdView)findViewById(R.id.adView);
			// The ad request carries the same fix.
			AdRequest adRequest = new AdRequest.Builder().setLocation(location).build();
			adView.loadAd(adRequest);
			
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString("splong", Double.toString(longitude));
			editor.putString("splat", Double.toString(latitude));
			editor.commit();

		} else {

		    AdView adView=(AdView)findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// Without a fix the last saved position is used; with nothing saved both read "0",
			// giving latitude and longitude 0.
			longitude = Double.parseDouble(app_preferences.getString("splong", "0"));
			latitude = Double.parseDouble(app_preferences.getString("splat", "0"));

		}

		

	    mWebView = (WebView) findViewById(R.id.webview);
		
		// The page's script reaches getlocation(), getdata() and getdata2() as methods of the
		// AndroidFunction object, and enabling JavaScript lets that script run.
		MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);
		mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		mWebView.getSettings().setJavaScriptEnabled(true);

		// Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // sHasPermanentMenuKey is a private static field of the framework class, so it is
            // opened by reflection; if the lookup fails the catch below leaves the menu as it was.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

		// Runs here and again from onResume, which follows onCreate.
		working();
		
		
	}
	
	/**
	 * Each tap handler records its row number in chno and hands off to clickall(); rows 0 to 5 are
	 * today's and follow the order Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha.
	 */
	public void onMyButtonClick0(View v) {
		this.chno = 0;
		clickall();
	}

	public void onMyButtonClick1(View v) {
		this.chno = 1;
		clickall();
	}
	
	public void onMyButtonClick2(View v) {
		this.chno = 2;
		clickall();
	}
	
	public void onMyButtonClick3(View v) {
		this.chno = 3;
		clickall();
	}
	
	public void onMyButtonClick4(View v) {
		this.chno = 4;
		clickall();
	}

	public void onMyButtonClick5(View v) {
		this.chno = 5;
		clickall();
	}
	
	/**
	 * Tomorrow's handlers use 10 plus the row position, matching the chnob indexes and the view
	 * numbering.
	 */
	public void onMyButtonClick10(View v) {
		this.chno = 10;
		clickall();
	}

	public void onMyButtonClick11(View v) {
		this.chno = 11;
		clickall();
	}
	
	public void onMyButtonClick12(View v) {
		this.chno = 12;
		clickall();
	}
	
	public void onMyButtonClick13(View v) {
		this.chno = 13;
		clickall();
	}
	
	public void onMyButtonClick14(View v) {
		this.chno = 14;
		clickall();
	}

	public void onMyButtonClick15(View v) {
		this.chno = 15;
		clickall();
	}
	

	/**
	 * Toggles the tapped row between not armed and armed, then acts on the new state: reaching 1
	 * cancels that row's alarm and deletes its stored entries, reaching 2 schedules a one-shot
	 * wake-up broadcast to TimeAlarm and stores the time and label. A row in state 0 matches
	 * neither test, so its tap changes nothing.
	 */
	public void clickall() {
		intent = new Intent(this, TimeAlarm.class);
		String pn = "";
		String pn2 = "";
		String pn3 = "";


		// The toggle comes first, so the branches below see the state after the tap: a 1 that
		// became 2 arms, a 2 that became 1 disarms.
		if (chnob[chno] == 1) {
			chnob[chno] = 2;
		} else if (chnob[chno] == 2) {
			chnob[chno] = 1;
		}

		if (chnob[chno] == 1) {
			
			// Disarm: the icon returns to alarmb1, the texts turn white, pn2 takes the row's
			// position within its day and pn3 picks today's or tomorrow's calendar for the key.
			if (chno == 0) {
				mbimage0.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd0a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd0b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "0";
				day = aday_today;
				pn3 = "td";
			} else if (chno == 1) {
				mbimage1.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd1a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd1b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "1";
				day = aday_today;
				pn3 = "td";
			} else if (chno == 2) {
				mbimage2.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd2a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd2b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "2";
				day = aday_today;
				pn3 = "td";
			} else if (chno == 3) {
				mbimage3.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd3a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd3b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "3";
				day = aday_today;
				pn3 = "td";
			} else if (chno == 4) {
				mbimage4.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd4a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd4b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "4";	
				day = aday_today;
				pn3 = "td";
			} else if (chno == 5) {
				mbimage5.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd5a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd5b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "5";
				day = aday_today;
				pn3 = "td";
			} else if (chno == 10) {
				mbimage10.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd10a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd10b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "0";
				day = aday_tomorrow;
				pn3 = "tm";
			} else if (chno == 11) {
				mbimage11.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd11a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd11b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "1";
				day = aday_tomorrow;
				pn3 = "tm";
			} else if (chno == 12) {
				mbimage12.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd12a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd12b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "2";
				day = aday_tomorrow;
				pn3 = "tm";
			} else if (chno == 13) {
				mbimage13.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd13a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd13b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "3";
				day = aday_tomorrow;
				pn3 = "tm";
			} else if (chno == 14) {
				mbimage14.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd14a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd14b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "4";	
				day = aday_tomorrow;
				pn3 = "tm";
			} else if (chno == 15) {
				mbimage15.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
				mbtextd15a.setTextColor(Color.parseColor("#FFFFFF"));
				mbtextd15b.setTextColor(Color.parseColor("#FFFFFF"));
				pn2 = "5";	
				day = aday_tomorrow;
				pn3 = "tm";
			} 
			

			// The key is the year, the zero-based month and the day of month written without
			// padding, followed by the row digit. At most 4+2+2+1 digits result, so
			// Integer.parseInt always fits the key in an int.
			String alarmKey;

			if (pn3.equals("td")) {
				alarmKey = Integer.toString(calendar.get(Calendar.YEAR)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + pn2;
			} else {
				alarmKey = Integer.toString(calendar2.get(Calendar.YEAR)) + Integer.toString(calendar2.get(Calendar.MONTH)) + Integer.toString(calendar2.get(Calendar.DAY_OF_MONTH)) + pn2;
			}

			// The key doubles as the PendingIntent request code. PendingIntent matching ignores
			// extras, so this bare intent with the same request code refers to the armed alarm's
			// PendingIntent and cancel removes it.
			int alarmId = Integer.parseInt(alarmKey);

			pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, PendingIntent.FLAG_ONE_SHOT);
			am.cancel(pendingIntent);
			
			// The "times" file holds, for each armed row, its 24-hour time under the key and its
			// label under "ex" plus the key; removing them keeps getdata() and getdata2() from
			// showing the row as armed after a reload.
			SharedPreferences SP = getSharedPreferences("times", MODE_PRIVATE);
			SharedPreferences.Editor editor = SP.edit();
			editor.remove("ex" + alarmKey);
			editor.remove(alarmKey);
			editor.commit();

		}

		// Arm: this relies on getdata() or getdata2() having filled the row's sep array, since
		// element 1 supplies both the time to parse and the label text in pn, such as "Asr,
		// 15:42".
		if (chnob[chno] == 2) {
			
			String alarmTime;
			String tttt2a = "";
			
			if (chno == 0) {
				mbimage0.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				// Each branch keeps the row's time twice: split on ":" for the 24-hour case and
				// whole in tttt2a for 12-hour parsing.
				tttt = sep0[1].split("\\:");
				day = aday_today;
				tttt2a = sep0[1];
				pn = "Fajr, " + sep0[1];
				pn2 = "0";
				pn3 = "td";
			} else if (chno == 1) {
				mbimage1.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep1[1].split("\\:");
				day = aday_today;
				tttt2a = sep1[1];
				pn = "Sunrise, " + sep1[1];
				pn2 = "1";
				pn3 = "td";
			} else if (chno == 2) {
				mbimage2.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep2[1].split("\\:");
				day = aday_today;
				tttt2a = sep2[1];
				pn = "Dhuhr, " + sep2[1];
				pn2 = "2";
				pn3 = "td";
			} else if (chno == 3) {
				mbimage3.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep3[1].split("\\:");
				day = aday_today;
				tttt2a = sep3[1];
				pn = "Asr, " + sep3[1];
				pn2 = "3";
				pn3 = "td";
			} else if (chno == 4) {
				mbimage4.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep4[1].split("\\:");
				day = aday_today;
				tttt2a = sep4[1];
				pn = "Maghrib, " + sep4[1];
				pn2 = "4";
				pn3 = "td";
			} else if (chno == 5) {
				mbimage5.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep5[1].split("\\:");
				day = aday_today;
				tttt2a = sep5[1];
				pn = "Isha, " + sep5[1];
				pn2 = "5";	
				pn3 = "td";
			} else if (chno == 10) {
				mbimage10.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep10[1].split("\\:");
				day = aday_tomorrow;
				tttt2a = sep10[1];
				pn = "Fajr, " + sep10[1];
				pn2 = "0";
				pn3 = "tm";
			} else if (chno == 11) {
				mbimage11.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep11[1].split("\\:");
				day = aday_tomorrow;
				tttt2a = sep11[1];
				pn = "Sunrise, " + sep11[1];
				pn2 = "1";
				pn3 = "tm";
			} else if (chno == 12) {
				mbimage12.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep12[1].split("\\:");
				day = aday_tomorrow;
				tttt2a = sep12[1];
				pn = "Dhuhr, " + sep12[1];
				pn2 = "2";
				pn3 = "tm";
			} else if (chno == 13) {
				mbimage13.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep13[1].split("\\:");
				day = aday_tomorrow;
				tttt2a = sep13[1];
				pn = "Asr, " + sep13[1];
				pn2 = "3";
				pn3 = "tm";
			} else if (chno == 14) {
				mbimage14.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep14[1].split("\\:");
				day = aday_tomorrow;
				tttt2a = sep14[1];
				pn = "Maghrib, " + sep14[1];
				pn2 = "4";
				pn3 = "tm";
			} else if (chno == 15) {
				mbimage15.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
				tttt = sep15[1].split("\\:");
				day = aday_tomorrow;
				tttt2a = sep15[1];
				pn = "Isha, " + sep15[1];
				pn2 = "5";	
				pn3 = "tm";
			} 



			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

			// Any value other than "12h", including this empty default, keeps the plain ":" split
			// made above.
			String timeFormat = app_preferences.getString("p_time", "");

			// With the 12-hour setting the displayed time carries the page's English AM/PM marker,
			// whatever the phone's language. It is reparsed and rewritten as 24-hour text, so
			// "07:15 PM" becomes "19:15", giving hour 19 and minute 15.
			if (timeFormat.equals("12h")) {
				
			    Date d = null;
				try {
					d = new SimpleDateFormat("hh:mm a", Locale.US).parse(tttt2a);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			    
			    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			    String tttt2b = sdf.format(d);
				tttt = tttt2b.split("\\:");
				
			}
			
			

			String alarmKey;
			

			
			// java.util.Date takes years since 1900 and a zero-based month, matching
			// Calendar.MONTH; the moment is in the device's time zone with zero seconds.
			if (pn3.equals("td")) {
				dateNotif = new Date(calendar.get(Calendar.YEAR)-1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
				alarmKey = Integer.toString(calendar.get(Calendar.YEAR)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + pn2;
			} else {
				dateNotif = new Date(calendar2.get(Calendar.YEAR)-1900, calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
				alarmKey = Integer.toString(calendar2.get(Calendar.YEAR)) + Integer.toString(calendar2.get(Calendar.MONTH)) + Integer.toString(calendar2.get(Calendar.DAY_OF_MONTH)) + pn2;
			}
			
			// The stored time is always the 24-hour pair, because tttt was rewritten above when
			// the display uses 12 hours.
			alarmTime = tttt[0] + ":" + tttt[1];
			
			int alarmId = Integer.parseInt(alarmKey);
			
			SharedPreferences SP = getSharedPreferences("times", MODE_PRIVATE);
			SharedPreferences.Editor editor = SP.edit();
			// getdata() and getdata2() read only the entry under the bare key to mark a row armed;
			// the "ex" entry carries the label.
			editor.putString("ex" + alarmKey, pn);
			editor.putString(alarmKey, alarmTime);
			editor.commit();
			
			// The receiver gets the label and the same key used for the stored entries.
			intent.putExtra("prayname", pn);
			intent.putExtra("timeid", alarmKey);
			
			// FLAG_UPDATE_CURRENT gives these extras to a bare intent left under this code by a disarm.
			pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm is due.
			am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(), pendingIntent);

		}
		

		
	}


	/**
	 * Reads the calculation settings, builds locationMessage, computes distance and bearing, starts
	 * the compass sensor and loads the page.
	 */
	public void working() {
		
		// With nothing saved and default settings the message reads "0.0 0.0 24h MWL Standard
		// AngleBased", one space between each part.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		final String timeFormat = SP.getString("p_time", "24h");
		final String calcMethod = SP.getString("p_calc", "MWL");
		final String asrMethod = SP.getString("p_juri", "Standard");
		final String highLatitudes = SP.getString("p_high", "AngleBased");

		locationMessage = Double.toString(latitude) + " " + Double.toString(longitude) + " " + timeFormat + " " + calcMethod + " " + asrMethod + " " + highLatitudes;
		
		//Location
		Location here = new Location("");
        Location kaaba = new Location("");
       
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        kaaba.setLatitude(21.4224945);
        kaaba.setLongitude(39.8262013);
        
        //Location - Distance
        
        kaabaDistance = String.format("%.0f", (here.distanceTo(kaaba)/1609.344)) + " mi" +
        		" (" + String.format("%.0f", (here.distanceTo(kaaba)/1000)) + " km" + ")";
        // distanceTo gives metres, each unit rounded by %.0f: 5,000,000 m shows as "3107 mi (5000
        // km)".
        float bearing = here.bearingTo(kaaba);
        
    	// bearingTo gives -180 to 180 degrees east of true north; -45 becomes 315, so kaabaBearing
    	// stays in 0 to 360.
    	if (bearing < 0) bearing = 360 + bearing;
        // The sensor listener reads kaabaBearing and kaabaDistance on every orientation event, so
        // both are set before the listener is registered.
        kaabaBearing = bearing;
    	
		myCompassView2 = (MyCompassView)findViewById(R.id.mycompassview2);

        mySensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    	
        // TYPE_ORIENTATION readings carry the azimuth in values[0]; the first listed sensor is
        // used.
        List<Sensor> mySensors = mySensorManager.getSensorList(
    			Sensor.TYPE_ORIENTATION);
    	
    	if (mySensors.size() > 0){
    		
    		// working() runs from both onCreate and onResume, so this can register the listener
    		// more than once. unregisterListener in onPause removes all of its registrations at
    		// once, and onResume registers it again.
    		mySensorManager.registerListener(mySensorEventListener, 
    				mySensors.get(0),
                    SensorManager.SENSOR_DELAY_GAME);
    		
    		sensorRunning = true;
    	}else{
    		// finish() only schedules the close, so the page load below still runs.
    		Toast.makeText(this, "No COMPASS Sensor", Toast.LENGTH_LONG).show();
    		sensorRunning = false;
    		finish();
    	}
		
		// Each call reloads the bundled page from the app's assets, replacing what it showed.
		mWebView.loadUrl("file:///android_asset/simple.htm");


		
	}
	
    /**
     * The stored compass choice decides both the panel's visibility and which menu is inflated:
     * "a0", also the default, hides it and uses meni, any other value shows it and uses meni2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	String number = getPreferences(MODE_PRIVATE).getString("number", "a0"); 

    	if (number.equals("a0")) {
    		mblinec.setVisibility(View.GONE);
    		inflater.inflate(R.menu.meni, menu);
    	} else {
    		mblinec.setVisibility(View.VISIBLE);
    		inflater.inflate(R.menu.meni2, menu);
    	}
    	
    	return true;
    }
    
    /**
     * Settings opens the Preferences activity; its changes reach the page through working() when
     * this activity resumes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, Preferences.class));           
        }
        
        if (item.getItemId() == R.id.compass) {
        	
        		// Flipping the panel also flips the item's icon and title and saves "a0" or "a1",
        		// which onCreateOptionsMenu reads the next time the menu is built.
        		if (mblinec.getVisibility() == View.VISIBLE) {
        			
        			item.setIcon(R.drawable.arr_d);
        			mblinec.setVisibility(View.GONE);
        			item.setTitle("Show Compass");
        			savePreference("number", "a0");
        		} else {
        			
        			item.setIcon(R.drawable.arr_u);
        			mblinec.setVisibility(View.VISIBLE);
        			item.setTitle("Hide Compass");
        			savePreference("number", "a1");      			
        		}
            
        }
        
        return super.onOptionsItemSelected(item);
    }
	
    /**
     * Writes to this activity's own preferences file from getPreferences, separate from the
     * default file that holds location and settings.
     */
    private void savePreference(String key, String value){
    	SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putString(key, value);
    	editor.commit();
    }

    @Override
   		protected void onResume() {
    		// Takes today and tomorrow afresh, recomputes the location-derived values, restarts the
    		// compass and reloads the page every time the activity resumes.
    		calendar = Calendar.getInstance();
    		calendar2 = Calendar.getInstance();
    		calendar2.add(Calendar.DATE, 1);
    		// aday_tomorrow is not recomputed here; tomorrow's keys come from calendar2 instead.
    		aday_today = calendar.get(Calendar.DAY_OF_MONTH);
    		working();
    		super.onResume();
    }
    
	@Override
		protected void onPause() {
			super.onPause();
			// Stops compass updates while the activity is in the background; onResume registers
			// again through working().
			if(sensorRunning){
				mySensorManager.unregisterListener(mySensorEventListener);
			}
	}

	@Override
		public void onStop() {
			super.onStop();
	}
	
    @Override
    		protected void onDestroy() {
    			super.onDestroy();

    			if(sensorRunning){
    				mySensorManager.unregisterListener(mySensorEventListener);
    			}

	}

	private SensorEventListener mySensorEventListener = new SensorEventListener(){

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {		
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			
			// values[0] is the azimuth in degrees; the compass view gets it with the bearing and
			// distance text that working() last set.
			myCompassView2.updateDirection(event.values[0], kaabaBearing, kaabaDistance);
		}

	};
	
    /**
     * Object exposed to the page as AndroidFunction; its methods run on a JavaScript bridge
     * thread, so each posts its view work to myHandler.
     */
    public class MyJavaScriptInterface {
 
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }
     
        Context mContext;

        @SuppressWarnings("unused")
        public void getlocation(){
           // Sends locationMessage, which working() builds before it loads the page, to the page's
           // sendlocation function inside a quoted string. This runs on a bridge thread, so the
           // WebView is called from the main-thread handler.
           myHandler.post(new Runnable() {
        	   public void run() {
        		   mWebView.loadUrl("javascript:sendlocation(\"" + locationMessage + "\")");
        	   }
           });
        }
		
        /**
         * Receives today's six rows as "^"-joined strings plus an index into the day names array.
         * On the main thread it stores the split rows for clickall(), greys rows that have passed
         * or are due within a minute, marks rows with a stored alarm as armed, and writes each
         * label and time.
         */
        @SuppressWarnings("unused")
        public void getdata(final String total0, final String total1, final String total2,
            	                      final String total3, final String total4, final String total5, final int total6) {

        	final String msge0 = total0;
        	final String msge1 = total1;
        	final String msge2 = total2;
        	final String msge3 = total3;
        	final String msge4 = total4;
        	final String msge5 = total5;
        	final int msge6 = total6;

        	myHandler.post(new Runnable() {
        		
        		public void run() {
        			
        			sep0 = msge0.split("\\^");
        			sep1 = msge1.split("\\^");
        			sep2 = msge2.split("\\^");
        			sep3 = msge3.split("\\^");
        			sep4 = msge4.split("\\^");
        			sep5 = msge5.split("\\^");
        			
        			final Resources res = getResources();
        			
        			String[] day = res.getStringArray(R.array.day);
        			mbtextd0d.setText(day[msge6]);
        			mbtextd0d.setTypeface(tflight);
        			
        			String[] times = res.getStringArray(R.array.times);
        			
        			// One minute ahead of now in Unix seconds, so a row due within the next minute
        			// counts as passed: with now at 1000 s a row at 1050 s is greyed and one at
        			// 1061 s is not.
        			final long unixTime = System.currentTimeMillis() / 1000L + 60;
        			
        			SharedPreferences sharedPreferences = getSharedPreferences("times", MODE_PRIVATE);
        			// Same key layout as clickall() builds for today, so these read the times it
        			// stored; a missing key gives "".
        			final String date0 = Integer.toString(calendar.get(Calendar.YEAR)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(aday_today) + "0";
        			String msg0 = sharedPreferences.getString(date0, "");
        			final String date1 = Integer.toString(calendar.get(Calendar.YEAR)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(aday_today) + "1";
        			String msg1 = sharedPreferences.getString(date1, "");
        			final String date2 = Integer.toString(calendar.get(Calendar.YEAR)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(aday_today) + "2";
        			String msg2 = sharedPreferences.getString(date2, "");
        			final String date3 = Integer.toString(calendar.get(Calendar.YEAR)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(aday_today) + "3";
        			String msg3 = sharedPreferences.getString(date3, "");
        			final String date4 = Integer.toString(calendar.get(Calendar.YEAR)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(aday_today) + "4";
        			String msg4 = sharedPreferences.getString(date4, "");
        			final String date5 = Integer.toString(calendar.get(Calendar.YEAR)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(aday_today) + "5";
        			String msg5 = sharedPreferences.getString(date5, "");
        			
        			// Row 0 is set either way; rows 1 to 4 below are set to 0 only when passed and
        			// otherwise keep their previous state.
        			if (Long.parseLong(sep0[2]) <= unixTime) {
        				chnob[0] = 0;
        				mbimage0.setImageDrawable(getResources().getDrawable(R.drawable.alarmb0));
        				mbtextd0a.setTextAppearance(mContext, R.style.texts2);
        				mbtextd0b.setTextAppearance(mContext, R.style.texts2);
        				mbline0.setBackgroundColor(0x00333333);
        			} else {
        				chnob[0] = 1;
        				mbimage0.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
        				mbtextd0a.setTextAppearance(mContext, R.style.texts1);
        				mbtextd0b.setTextAppearance(mContext, R.style.texts1);
        				mbline0.setBackgroundResource(R.drawable.pressed);
        			}
        			
        			if (Long.parseLong(sep1[2]) <= unixTime) {
        				chnob[1] = 0;
        				mbimage1.setImageDrawable(getResources().getDrawable(R.drawable.alarmb0));
        				mbtextd1a.setTextAppearance(mContext, R.style.texts2);
        				mbtextd1b.setTextAppearance(mContext, R.style.texts2);
        				mbline1.setBackgroundColor(0x00333333);
        			} 
        			
        			if (Long.parseLong(sep2[2]) <= unixTime) {
        				chnob[2] = 0;
        				mbimage2.setImageDrawable(getResources().getDrawable(R.drawable.alarmb0));
        				mbtextd2a.setTextAppearance(mContext, R.style.texts2);
        				mbtextd2b.setTextAppearance(mContext, R.style.texts2);
        				mbline2.setBackgroundColor(0x00333333);
        			} 
        			
        			if (Long.parseLong(sep3[2]) <= unixTime) {
        				chnob[3] = 0;
        				mbimage3.setImageDrawable(getResources().getDrawable(R.drawable.alarmb0));
        				mbtextd3a.setTextAppearance(mContext, R.style.texts2);
        				mbtextd3b.setTextAppearance(mContext, R.style.texts2);
        				mbline3.setBackgroundColor(0x00333333);
        			} 
        			
        			if (Long.parseLong(sep4[2]) <= unixTime) {
        				chnob[4] = 0;
        				mbimage4.setImageDrawable(getResources().getDrawable(R.drawable.alarmb0));
        				mbtextd4a.setTextAppearance(mContext, R.style.texts2);
        				mbtextd4b.setTextAppearance(mContext, R.style.texts2);
        				mbline4.setBackgroundColor(0x00333333);
        			} 
        			
        			// The last row counts as upcoming only if it is in the future and not earlier
        			// than row 4's time; otherwise it is greyed.
        			if (Long.parseLong(sep5[2]) > unixTime && Long.parseLong(sep5[2]) >= Long.parseLong(sep4[2])) {
        				chnob[5] = 1;
        				mbimage5.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
        				mbtextd5a.setTextAppearance(mContext, R.style.texts1);
        				mbtextd5b.setTextAppearance(mContext, R.style.texts1);
        				mbline5.setBackgroundResource(R.drawable.pressed);
        			} else {
        				chnob[5] = 0;
        				mbimage5.setImageDrawable(getResources().getDrawable(R.drawable.alarmb0));
        				mbtextd5a.setTextAppearance(mContext, R.style.texts2);
        				mbtextd5b.setTextAppearance(mContext, R.style.texts2);
        				mbline5.setBackgroundColor(0x00333333);
        			}

        			// Stored alarms are checked after the passed tests so they override them, but
        			// only for rows still in the future; a stored alarm on a passed row leaves it
        			// greyed.
        			if (msg0 != "" && Long.parseLong(sep0[2]) > unixTime) {
					mbimage0.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[0] = 2;
        			} 
					
                	if (msg1 != "" && Long.parseLong(sep1[2]) > unixTime) {
					mbimage1.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[1] = 2;
                	} 
                	
                	if (msg2 != "" && Long.parseLong(sep2[2]) > unixTime) {
					mbimage2.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[2] = 2;
                	} 
                	
                	if (msg3 != "" && Long.parseLong(sep3[2]) > unixTime) {
					mbimage3.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[3] = 2;
                	} 
                	
                	if (msg4 != "" && Long.parseLong(sep4[2]) > unixTime) {
					mbimage4.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[4] = 2;
                	} 
                	
                	if (msg5 != "" && Long.parseLong(sep5[2]) > unixTime) {
					mbimage5.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[5] = 2;
                	} 
                	
        			// Element 0 is a number picking the row's label from the times array; element
        			// 1 is shown as the time text unchanged.
        			mbtextd0a.setText(times[Integer.parseInt(sep0[0])]);	
        			mbtextd0b.setText(sep0[1]);
              			
        			mbtextd1a.setText(times[Integer.parseInt(sep1[0])]);	
        			mbtextd1b.setText(sep1[1]);
    
        			mbtextd2a.setText(times[Integer.parseInt(sep2[0])]);	
        			mbtextd2b.setText(sep2[1]);

        			mbtextd3a.setText(times[Integer.parseInt(sep3[0])]);	
        			mbtextd3b.setText(sep3[1]);

        			mbtextd4a.setText(times[Integer.parseInt(sep4[0])]);	
        			mbtextd4b.setText(sep4[1]);
      
        			mbtextd5a.setText(times[Integer.parseInt(sep5[0])]);	
        			mbtextd5b.setText(sep5[1]);
        		}
        	});
        }
        
        /**
         * Does for tomorrow's rows what getdata() does for today's, with keys from calendar2. No
         * row is compared with the current time: only the first and last rows can be greyed, when
         * their time reads "-----" or the last is earlier than row 14, and rows 11 to 14 keep
         * their prior state.
         */
        @SuppressWarnings("unused")
        public void getdata2(final String total10, final String total11, final String total12,
        	                      final String total13, final String total14, final String total15, final int total16) {
        	
        	final String msge10 = total10;
        	final String msge11 = total11;
        	final String msge12 = total12;
        	final String msge13 = total13;
        	final String msge14 = total14;
        	final String msge15 = total15;
        	final int msge16 = total16;
        	myHandler.post(new Runnable() {
        		
        		public void run() {
        			
        			sep10 = msge10.split("\\^");
        			sep11 = msge11.split("\\^");
        			sep12 = msge12.split("\\^");
        			sep13 = msge13.split("\\^");
        			sep14 = msge14.split("\\^");
        			sep15 = msge15.split("\\^");
        			
        			final Resources res = getResources();

        			String[] day = res.getStringArray(R.array.day);
        			mbtextd10d.setText(day[msge16]);
        			mbtextd10d.setTypeface(tflight);
        			
        			String[] times = res.getStringArray(R.array.times);
        			
        			SharedPreferences sharedPreferences = getSharedPreferences("times", MODE_PRIVATE);

        			final String date0 = Integer.toString(calendar2.get(Calendar.YEAR)) + Integer.toString(calendar2.get(Calendar.MONTH)) + Integer.toString(calendar2.get(Calendar.DAY_OF_MONTH)) + "0";
        			String msg0 = sharedPreferences.getString(date0, "");
        			final String date1 = Integer.toString(calendar2.get(Calendar.YEAR)) + Integer.toString(calendar2.get(Calendar.MONTH)) + Integer.toString(calendar2.get(Calendar.DAY_OF_MONTH)) + "1";
        			String msg1 = sharedPreferences.getString(date1, "");
        			final String date2 = Integer.toString(calendar2.get(Calendar.YEAR)) + Integer.toString(calendar2.get(Calendar.MONTH)) + Integer.toString(calendar2.get(Calendar.DAY_OF_MONTH)) + "2";
        			String msg2 = sharedPreferences.getString(date2, "");
        			final String date3 = Integer.toString(calendar2.get(Calendar.YEAR)) + Integer.toString(calendar2.get(Calendar.MONTH)) + Integer.toString(calendar2.get(Calendar.DAY_OF_MONTH)) + "3";
        			String msg3 = sharedPreferences.getString(date3, "");
        			final String date4 = Integer.toString(calendar2.get(Calendar.YEAR)) + Integer.toString(calendar2.get(Calendar.MONTH)) + Integer.toString(calendar2.get(Calendar.DAY_OF_MONTH)) + "4";
        			String msg4 = sharedPreferences.getString(date4, "");
        			final String date5 = Integer.toString(calendar2.get(Calendar.YEAR)) + Integer.toString(calendar2.get(Calendar.MONTH)) + Integer.toString(calendar2.get(Calendar.DAY_OF_MONTH)) + "5";
        			String msg5 = sharedPreferences.getString(date5, "");
        			
        			if (sep10[1].equals("-----")) {
        				chnob[10] = 0;
        				mbimage10.setImageDrawable(getResources().getDrawable(R.drawable.alarmb0));
        				mbtextd10a.setTextAppearance(mContext, R.style.texts2);
        				mbtextd10b.setTextAppearance(mContext, R.style.texts2);
        				mbline10.setBackgroundColor(0x00333333);
        			} else {
        				chnob[10] = 1;
        				mbimage10.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
        				mbtextd10a.setTextAppearance(mContext, R.style.texts1);
        				mbtextd10b.setTextAppearance(mContext, R.style.texts1);
        				mbline10.setBackgroundResource(R.drawable.pressed);
        			}
  
        			if (!sep15[1].equals("-----") && Long.parseLong(sep15[2]) >= Long.parseLong(sep14[2])) {
        				chnob[15] = 1;
        				mbimage15.setImageDrawable(getResources().getDrawable(R.drawable.alarmb1));
        				mbtextd15a.setTextAppearance(mContext, R.style.texts1);
        				mbtextd15b.setTextAppearance(mContext, R.style.texts1);
        				mbline15.setBackgroundResource(R.drawable.pressed);
        			} else {
        				chnob[15] = 0;
        				mbimage15.setImageDrawable(getResources().getDrawable(R.drawable.alarmb0));
        				mbtextd15a.setTextAppearance(mContext, R.style.texts2);
        				mbtextd15b.setTextAppearance(mContext, R.style.texts2);
        				mbline15.setBackgroundColor(0x00333333);
        			}
        		
					// Any stored tomorrow alarm marks its row armed, including a row greyed just
					// above.
					if (msg0 != "") {
					mbimage10.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[10] = 2;
					} 
					
                	if (msg1 != "") {
					mbimage11.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[11] = 2;
                	} 
                	
                	if (msg2 != "") {
					mbimage12.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[12] = 2;
                	} 
                	
                	if (msg3 != "") {
					mbimage13.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[13] = 2;
                	} 
                	
                	if (msg4 != "") {
					mbimage14.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[14] = 2;
                	} 
                	
                	if (msg5 != "") {
					mbimage15.setImageDrawable(getResources().getDrawable(R.drawable.alarmb2));
					chnob[15] = 2;
                	} 
                	 
        			mbtextd10a.setText(times[Integer.parseInt(sep10[0])]);	
        			mbtextd10b.setText(sep10[1]);
        			
        			mbtextd11a.setText(times[Integer.parseInt(sep11[0])]);	
        			mbtextd11b.setText(sep11[1]);
        			
        			mbtextd12a.setText(times[Integer.parseInt(sep12[0])]);	
        			mbtextd12b.setText(sep12[1]);

        			mbtextd13a.setText(times[Integer.parseInt(sep13[0])]);	
        			mbtextd13b.setText(sep13[1]);

        			mbtextd14a.setText(times[Integer.parseInt(sep14[0])]);	
        			mbtextd14b.setText(sep14[1]);
        			
        			mbtextd15a.setText(times[Integer.parseInt(sep15[0])]);	
        			mbtextd15b.setText(sep15[1]);

        		}
        	});
        }
    }
	
}
