/*
 * Checks the app's prayer alarms under Robolectric: tapping a row arms or cancels an AlarmManager
 * alarm, the fired TimeAlarm receiver posts a notification whose sound follows p_sound, a boot
 * broadcast sets stored alarms again, and rows show passed, off or armed. An armed alarm lives in
 * the "times" SharedPreferences as key → 24-hour time and "ex" + key → notification text, and its
 * PendingIntent uses the key as request code. Each test starts the screen through Device, acts by
 * clicks or direct calls, then reads the shadow managers and that store.
 */
package uk.co.fenvavik.mecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * Builds the store key the app uses by plain concatenation: Calendar's zero-based month and
	 * the day are not padded, and slot 0 to 5 runs Fajr to Isha, so key(1, 4) is tomorrow's
	 * Maghrib, shown in row 14. The result must parse as an int, since assertAlarm compares it
	 * with a request code.
	 */
	private static String key(int daysAhead, int slot) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysAhead);
		return "" + day.get(Calendar.YEAR) + day.get(Calendar.MONTH) + day.get(Calendar.DAY_OF_MONTH) + slot;
	}

	private static SharedPreferences times() {
		return Device.app().getSharedPreferences("times", Context.MODE_PRIVATE);
	}

	private static int icon(ImageView image) {
		// The shadow records the resource the drawable was loaded from, so icons can be compared
		// with R.drawable ids.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clicks the image's parent, the row view, which is what the other tests click by id.
	 */
	private static void tap(ImageView rowImage) {
		((View) rowImage.getParent()).performClick();
	}

	@Test
	public void tappingARowDisarmsAndArmsItsAlarm() {
		// Armed in an earlier run: the row shows armed, and no alarm intent exists in this one.
		String key = key(1, 0);
		// Stored before the start so the screen reads it while filling row 10, tomorrow's Fajr;
		// the shadow AlarmManager is fresh, so the first click must cancel without a live alarm.
		times().edit().putString(key, "05:00").putString("ex" + key, "Fajr, 05:00").commit();
		mecca screen = Device.start(Device.LONDON);
		ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));
		assertEquals(R.drawable.alarmb2, icon(screen.mbimage10));

		screen.findViewById(R.id.bline10).performClick();

		assertNull(alarms.peekNextScheduledAlarm());
		// Both the time and its "ex" text must be gone, not only the time.
		assertTrue(times().getAll().isEmpty());
		assertEquals(R.drawable.alarmb1, icon(screen.mbimage10));

		// The second click arms again from the row's own data: sep10[2] holds the row's time in
		// epoch seconds and sep10[1] the shown time.
		screen.findViewById(R.id.bline10).performClick();

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(Long.parseLong(screen.sep10[2]) * 1000, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TimeAlarm.class.getName(), fired.getComponent().getClassName());
		assertEquals("Fajr, " + screen.sep10[1], fired.getStringExtra("prayname"));
		// The receiver gets the store key as timeid, which lets it drop the entry once it fires
		// (see theFiredAlarmNotifiesAndIsForgotten).
		assertEquals(key, fired.getStringExtra("timeid"));
		assertEquals(screen.sep10[1], times().getString(key, null));
		assertEquals("Fajr, " + screen.sep10[1], times().getString("ex" + key, null));
		assertEquals(R.drawable.alarmb2, icon(screen.mbimage10));
	}

	@Test
	@Config(qualifiers = "ms") // a locale whose AM/PM markers are not the page's "am"/"pm"
	public void withTwelveHourTimesTheAlarmIsSetForThe24HourTime() {
		// With 12h a row shows, for example, "8:15 pm"; the stored time must still be "20:15" and
		// the trigger the row's seconds, whatever the locale's own AM/PM markers are.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("p_time", "12h").commit();
		mecca screen = Device.start(Device.LONDON);
		assertTrue(screen.sep14[1].endsWith("pm"));

		tap(screen.mbimage14);

		Calendar maghrib = Calendar.getInstance();
		maghrib.setTimeInMillis(Long.parseLong(screen.sep14[2]) * 1000);
		assertEquals(maghrib.getTimeInMillis(), shadowOf(screen.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);
		// Slot 4 of tomorrow matches row 14; the expected text is rebuilt from the trigger time in
		// 24-hour form.
		assertEquals(String.format("%02d:%02d", maghrib.get(Calendar.HOUR_OF_DAY), maghrib.get(Calendar.MINUTE)), times().getString(key(1, 4), null));
	}

	@Test
	public void aScreenResumedAfterMidnightArmsTheNewDaysAlarm() {
		Device.locate(Device.LONDON);
		Device.addCompass();
		ActivityController<mecca> controller = Device.launch();
		mecca screen = controller.get();
		// The screen was built yesterday and stayed in memory.
		screen.calendar.add(Calendar.DATE, -1);
		// Both calendars and aday_today are moved back so the resumed screen sees a day that
		// differs from the real one and must rebuild its rows.
		screen.calendar2.add(Calendar.DATE, -1);
		screen.aday_today = screen.calendar.get(Calendar.DAY_OF_MONTH);
		controller.pause().resume();
		Device.idle();

		screen.findViewById(R.id.bline10).performClick();

		ScheduledAlarm alarm = shadowOf(screen.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(Long.parseLong(screen.sep10[2]) * 1000, alarm.triggerAtTime);
		// The key must come from the real tomorrow; a key from the stale calendars would carry the
		// previous date.
		assertEquals(key(1, 0), shadowOf(alarm.operation).getSavedIntent().getStringExtra("timeid"));
	}

	@Test
	public void theFiredAlarmNotifiesAndIsForgotten() {
		mecca screen = Device.start(Device.LONDON);
		// Row 15 is tomorrow's Isha; fireAlarm sends its PendingIntent and idle delivers it to
		// TimeAlarm.
		screen.findViewById(R.id.bline15).performClick();
		ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Device.idle();

		// The notification is read under id 1, so the receiver is expected to always post with
		// that id.
		Notification shown = shadowOf(Device.app().getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("Makkah", shadowOf(shown).getContentTitle());
		assertEquals("Isha, " + screen.sep15[1], shadowOf(shown).getContentText());
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(mecca.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(Uri.parse("android.resource://uk.co.fenvavik.mecca/raw/adhan"), shown.sound);
		// Firing removes the alarm's entries, leaving the store empty because only one was armed.
		assertTrue(times().getAll().isEmpty());
	}

	@Test
	public void theNotificationSoundFollowsTheSetting() {
		// Each row: the p_sound value, the expected sound URI or null, and the expected defaults
		// flags; "System" leaves sound null and sets DEFAULT_SOUND instead.
		String[][] sounds = {{"AdhanFull", "android.resource://uk.co.fenvavik.mecca/raw/adhanfull", "0"},
				{"Silent", null, "0"}, {"System", null, "" + Notification.DEFAULT_SOUND}};
		for (String[] sound : sounds) {
			PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("p_sound", sound[0]).commit();
			Intent alarm = new Intent(Device.app(), TimeAlarm.class).putExtra("prayname", "Asr, 14:00").putExtra("timeid", key(0, 3));

			// The receiver is called directly; the timeid key need not be stored for a
			// notification to be posted.
			new TimeAlarm().onReceive(Device.app(), alarm);

			Notification shown = shadowOf(Device.app().getSystemService(NotificationManager.class)).getNotification(1);
			assertEquals(sound[1] == null ? null : Uri.parse(sound[1]), shown.sound);
			assertEquals(Integer.parseInt(sound[2]), shown.defaults);
		}
	}

	@Test
	public void bootSetsEveryStoredAlarmAgain() {
		// Today's Fajr has passed: set again, it would go off at once.
		times().edit().putString(key(0, 0), "00:00").putString("ex" + key(0, 0), "Fajr, 00:00")
				.putString(key(0, 2), "23:59").putString("ex" + key(0, 2), "Dhuhr, 23:59")
				.putString(key(1, 5), "18:05").putString("ex" + key(1, 5), "Isha, 18:05").commit();

		// The boot broadcast reaches the app's receiver through the manifest; idle lets it run.
		Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.idle();

		List<ScheduledAlarm> set = shadowOf(Device.app().getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Three entries were stored but today's 00:00 Fajr has passed, so only Dhuhr at 23:59
		// today and Isha at 18:05 tomorrow must be set.
		assertEquals(2, set.size());
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 23);
		at.set(Calendar.MINUTE, 59);
		// Stored times have minute precision, so the expected trigger has seconds and milliseconds
		// zeroed.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertAlarm(set, at.getTimeInMillis(), key(0, 2));
		// Adding a day keeps the zeroed seconds and milliseconds from the lines above.
		at.add(Calendar.DATE, 1);
		at.set(Calendar.HOUR_OF_DAY, 18);
		at.set(Calendar.MINUTE, 5);
		Intent last = assertAlarm(set, at.getTimeInMillis(), key(1, 5));
		// Robolectric keeps the receiver's one reused intent rather than a copy per alarm, so only
		// the extras of the last alarm set can be read back.
		assertEquals("Isha, 18:05", last.getStringExtra("prayname"));
		assertEquals(key(1, 5), last.getStringExtra("timeid"));
	}

	private static Intent assertAlarm(List<ScheduledAlarm> set, long at, String key) {
		for (ScheduledAlarm alarm : set) {
			// Alarms are told apart by request code, the store key read as an int.
			if (shadowOf(alarm.operation).getRequestCode() == Integer.parseInt(key)) {
				assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
				assertEquals(at, alarm.triggerAtTime);
				return shadowOf(alarm.operation).getSavedIntent();
			}
		}
		// Reached only when no alarm carries that key's request code.
		throw new AssertionError("no alarm for " + key);
	}

	@Test
	public void rowsFollowTheirTimesAndStoredAlarms() {
		mecca screen = Device.start(Device.LONDON);
		// Epoch seconds, the unit the page sends and the rows keep.
		long now = System.currentTimeMillis() / 1000;
		// Stored after the start, so these entries are read when the page data below arrives, not
		// at launch.
		times().edit().putString(key(0, 0), "23:00").putString(key(1, 2), "12:00").commit();

		// The page's JavaScript interface is built and called directly in place of the page.
		mecca.MyJavaScriptInterface page = screen.new MyJavaScriptInterface(screen);
		// Each argument is "row^time^epochSeconds"; the final 3 and 4 come back as Wednesday and
		// Thursday, counting Sunday as 0.
		page.getdata("0^a^" + (now + 3600), "1^b^" + (now + 30), "2^c^" + (now - 60), "3^d^" + (now - 60),
				"4^e^" + (now + 7200), "5^f^" + (now + 5400), 3);
		// Tomorrow's Isha seconds (4) are below Maghrib's (5), and row 0 has the dash time with
		// seconds 0.
		page.getdata2("0^-----^0", "1^g^1", "2^h^2", "3^i^3", "4^j^5", "5^k^4", 4);
		Device.idle();

		assertEquals("Wednesday", screen.mbtextd0d.getText().toString());
		assertEquals("Thursday", screen.mbtextd10d.getText().toString());
		// A future time with a stored alarm shows armed; one within the next minute has passed;
		// Isha before Maghrib has passed.
		assertEquals(2, screen.chnob[0]);
		assertEquals(R.drawable.alarmb2, icon(screen.mbimage0));
		assertEquals(0, screen.chnob[1]);
		assertEquals(R.drawable.alarmb0, icon(screen.mbimage1));
		assertEquals(0, screen.chnob[5]);
		// Tomorrow: Isha before Maghrib is inert; a stored time is armed.
		assertEquals(0, screen.chnob[15]);
		assertEquals(2, screen.chnob[12]);

		tap(screen.mbimage1);
		assertNull(shadowOf(screen.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
		// A passed row ignores the tap: no alarm is set and its icon stays alarmb0.
		assertEquals(R.drawable.alarmb0, icon(screen.mbimage1));
	}
}
