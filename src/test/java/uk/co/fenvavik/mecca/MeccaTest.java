/*
 * Checks the main screen: the launch stores the fix and fills today's and tomorrow's rows, a
 * stored place stands in when there is no fix, the 12h setting, a time that does not occur, the
 * bearing and distance to the Kaaba, the compass sensor's life with the screen, the compass menu
 * item and the first-run dialog. Robolectric gives every test a fresh application, so preferences
 * start empty and tests that need a setting write it before launching. Rows are read by resource
 * names built from row numbers, as Phone does.
 */
package uk.co.fenvavik.mecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeccaTest {
	/**
	 * Indexed by DAY_OF_WEEK - 1, since Calendar.SUNDAY is 1.
	 */
	private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	private static final String[] TIMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};

	private static String text(mecca screen, int row, String part) {
		return ((TextView) screen.findViewById(screen.getResources().getIdentifier("btextd" + row + part, "id", screen.getPackageName()))).getText().toString();
	}

	/**
	 * Rows 0 to 5 are today and 10 to 15 tomorrow; row % 10 picks the name, so row 13 must read
	 * Asr. The shown time doubles as the failure message.
	 */
	private static void assertRows(mecca screen, String timePattern) {
		for (int row : new int[] {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15}) {
			assertEquals(TIMES[row % 10], text(screen, row, "a"));
			assertTrue(text(screen, row, "b"), text(screen, row, "b").matches(timePattern));
		}
	}

	@Test
	public void launcherOpensMeccaWhichStoresTheFixAndFillsTodayAndTomorrow() {
		Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
		assertEquals(mecca.class.getName(), launch.getComponent().getClassName());

		mecca screen = Device.start(Device.LONDON);

		// The message holds the fix followed by the p_time, p_calc, p_juri and p_high values in
		// use, here all defaults.
		assertEquals("51.5074 -0.1278 24h MWL Standard AngleBased", screen.locationMessage);
		// The fix is kept in splat and splong, which a later start falls back on when there is
		// none.
		assertEquals("51.5074", PreferenceManager.getDefaultSharedPreferences(screen).getString("splat", null));
		assertRows(screen, "\\d\\d:\\d\\d");
		Calendar day = Calendar.getInstance();
		assertEquals(DAYS[day.get(Calendar.DAY_OF_WEEK) - 1], text(screen, 0, "d"));
		day.add(Calendar.DATE, 1);
		assertEquals(DAYS[day.get(Calendar.DAY_OF_WEEK) - 1], text(screen, 10, "d"));
		// The seconds are the shown time on that day.
		Calendar dhuhr = Calendar.getInstance();
		// sep12 is tomorrow's Dhuhr; `day` was moved a day ahead above, so its seconds must fall
		// on tomorrow and format to the shown HH:mm.
		dhuhr.setTimeInMillis(Long.parseLong(screen.sep12[2]) * 1000);
		assertEquals(day.get(Calendar.DATE), dhuhr.get(Calendar.DATE));
		assertEquals(screen.sep12[1], String.format("%02d:%02d", dhuhr.get(Calendar.HOUR_OF_DAY), dhuhr.get(Calendar.MINUTE)));
	}

	@Test
	public void withoutAFixTheLastStoredPlaceIsUsed() {
		// No locate call here, so there is no last-known location and only these stored strings
		// can supply the place; the compass is still added because without it the app closes.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("splat", "21.4").putString("splong", "39.8").commit();
		Device.addCompass();

		mecca screen = Device.launch().get();

		assertEquals("21.4 39.8 24h MWL Standard AngleBased", screen.locationMessage);
		assertRows(screen, "\\d\\d:\\d\\d");
	}

	@Test
	public void twelveHourSettingShowsAmPmTimes() {
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("p_time", "12h").commit();

		assertRows(Device.start(Device.LONDON), "\\d{1,2}:\\d\\d (am|pm)");
	}

	@Test
	public void aTimeThatDoesNotOccurIsSentAsDashesAndItsRowIsInert() {
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("p_high", "None").commit();

		// At the pole the sun keeps one height all day, so it never crosses Fajr's angle.
		mecca screen = Device.start(new double[] {90, 0});

		// The missing time shows as dashes with seconds "0", and the row is inert: a click sets no
		// alarm.
		assertEquals("-----", text(screen, 10, "b"));
		assertEquals("0", screen.sep10[2]);
		assertEquals(0, screen.chnob[10]);
		screen.findViewById(R.id.bline10).performClick();
		assertNull(shadowOf(screen.getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm());
	}

	@Test
	public void bearingAndDistanceToTheKaaba() {
		mecca london = Device.start(Device.LONDON);
		assertEquals(119, london.kaabaBearing, 1);
		// The pattern accepts 2970 to 2989 miles and 4700 to 4899 km.
		assertTrue(london.kaabaDistance, london.kaabaDistance.matches("29[78]\\d mi \\(4[78]\\d\\d km\\)"));

		// East of Mecca bearingTo is negative: -65 is 295 degrees.
		assertEquals(295, Device.start(new double[] {-6.2088, 106.8456}).kaabaBearing, 1);
	}

	@Test
	public void orientationEventsTurnTheCompass() {
		Device.locate(Device.LONDON);
		Sensor orientation = Device.addCompass();
		ActivityController<mecca> controller = Device.launch();
		mecca screen = controller.get();
		MyCompassView compass = (MyCompassView) screen.findViewById(R.id.mycompassview2);
		// Until a sensor event arrives the view holds no distance; the screen's values reach the
		// view only on an event.
		assertNull(compass.kaabaDistance);

		shadowOf(screen.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {42, 0, 0}).build());

		// After one event the view carries the screen's bearing and distance unchanged.
		assertEquals(screen.kaabaBearing, compass.kaabaBearing, 0);
		assertEquals(screen.kaabaDistance, compass.kaabaDistance);

		// In the background the sensor is let go, and taken again on return.
		ShadowSensorManager sensors = shadowOf(screen.getSystemService(SensorManager.class));
		controller.pause();
		// Pausing must unregister the listener and resuming register exactly one, not add a
		// second.
		assertTrue(sensors.getListeners().isEmpty());
		controller.resume();
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void withoutAnOrientationSensorTheAppSaysSoAndCloses() {
		// No addCompass here, so the SensorManager has no orientation sensor to give.
		Device.locate(Device.LONDON);

		mecca screen = Device.launch().get();

		assertEquals("No COMPASS Sensor", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void compassItemTogglesTheCompassAndTheNextStartKeepsIt() {
		mecca screen = Device.start(Device.LONDON);
		// The menu is built by the test and the activity's callbacks are called directly.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		View compass = screen.findViewById(R.id.blinec);
		assertEquals(View.GONE, compass.getVisibility());
		assertEquals("Show Compass", menu.findItem(R.id.compass).getTitle());

		screen.onOptionsItemSelected(menu.findItem(R.id.compass));
		assertEquals(View.VISIBLE, compass.getVisibility());
		assertEquals("Hide Compass", menu.findItem(R.id.compass).getTitle());

		// A new launch in the same test keeps the preferences, the location fix and the sensor, so
		// it must show the compass chosen on the first screen.
		mecca next = Device.launch().get();
		Menu nextMenu = new RoboMenu(next);
		next.onCreateOptionsMenu(nextMenu);
		assertEquals(View.VISIBLE, next.findViewById(R.id.blinec).getVisibility());
		assertEquals("Hide Compass", nextMenu.findItem(R.id.compass).getTitle());

		// Hiding it on the second screen must also persist, so a third launch offers "Show
		// Compass" again.
		next.onOptionsItemSelected(nextMenu.findItem(R.id.compass));
		Menu third = new RoboMenu(next);
		Device.launch().get().onCreateOptionsMenu(third);
		assertEquals("Show Compass", third.findItem(R.id.compass).getTitle());
	}

	@Test
	public void firstRunDialogShowsUntilOk() {
		mecca screen = Device.start(Device.LONDON);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.startdialog1), shadowOf(dialog).getMessage());

		// The neutral button opens the startdialog2 address with ACTION_VIEW and does not end the
		// first run, so the next launch shows the dialog again.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Device.idle();
		Intent info = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, info.getAction());
		assertEquals(screen.getString(R.string.startdialog2), info.getDataString());

		// Reset clears the recorded latest dialog, so a later null means that launch showed none.
		ShadowAlertDialog.reset();
		Device.launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		// Only OK stores isFirstRun false, in the "localPreferences" file.
		assertFalse(Device.app().getSharedPreferences("localPreferences", 0).getBoolean("isFirstRun", true));

		ShadowAlertDialog.reset();
		Device.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
