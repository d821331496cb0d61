/*
 * Checks the settings screen reached from the main menu: each list shows its choice as summary,
 * and opening the screen writes each list's first entry value as the default. A choice picked in a
 * list is saved and reaches the main screen's times when it resumes. The refresh item restores the
 * defaults and restarts the screen, and Up closes it.
 */
package uk.co.fenvavik.mecca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(Device.app());
	}

	private static ListPreference list(Preferences screen, String key) {
		return (ListPreference) screen.findPreference(key);
	}

	@Test
	public void settingsItemOpensTheListsAndAChoiceReachesTheTimes() {
		Device.locate(Device.LONDON);
		Device.addCompass();
		ActivityController<mecca> main = Device.launch();
		Menu menu = new RoboMenu(main.get());
		main.get().onCreateOptionsMenu(menu);
		main.get().onOptionsItemSelected(menu.findItem(R.id.settings));
		// The menu item only starts Preferences; the test builds that activity itself from the
		// recorded intent.
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), opened.getComponent().getClassName());

		Preferences screen = Robolectric.buildActivity(Preferences.class, opened).setup().get();
		String[] summaries = {"24 hours", "Muslim World League", "Standard (Shafii, Maliki, Hanbali)", "Angle based", "Adhan"};
		String[] keys = {"p_time", "p_calc", "p_juri", "p_high", "p_sound"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(summaries[i], list(screen, keys[i]).getSummary());
			// The settings held nothing before, so each stored value comes from opening the screen
			// and must be the first entry value.
			assertEquals(list(screen, keys[i]).getEntryValues()[0], settings().getString(keys[i], null));
		}

		// The user picks "12 hours" in the time format's list. The list posts its dismiss to a view
		// that Robolectric never draws, so the test dismisses the dialog itself.
		screen.getPreferenceScreen().onItemClick(null, null, 0, 0);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 is the second entry, "12h".
		choices.getListView().performItemClick(null, 1, 1);
		choices.dismiss();
		Device.idle();
		assertEquals("12 hours (am/pm)", list(screen, "p_time").getSummary());
		assertEquals("12h", settings().getString("p_time", null));

		// Pause and resume make the main screen read the settings again; the message then shows
		// 12h in second place.
		main.pause().resume();
		Device.idle();
		assertEquals("51.5074 -0.1278 12h MWL Standard AngleBased", main.get().locationMessage);
		assertTrue(main.get().mbtextd12b.getText().toString().matches("\\d{1,2}:\\d\\d (am|pm)"));
	}

	@Test
	public void refreshRestoresTheDefaultsAndReopensAndUpCloses() {
		settings().edit().putString("p_calc", "ISNA").putString("p_sound", "Silent").commit();
		// Built without an intent, with two settings away from their defaults.
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		assertEquals("Islamic Society of North America", list(screen, "p_calc").getSummary());
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);

		// Refresh writes back the defaults, finishes this screen and starts Preferences again,
		// whose summaries then show the defaults.
		screen.onOptionsItemSelected(menu.findItem(R.id.refresh));

		assertEquals("MWL", settings().getString("p_calc", null));
		assertEquals("Adhan", settings().getString("p_sound", null));
		assertTrue(screen.isFinishing());
		Intent reopened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), reopened.getComponent().getClassName());
		Preferences again = Robolectric.buildActivity(Preferences.class, reopened).setup().get();
		assertEquals("Muslim World League", list(again, "p_calc").getSummary());

		// android.R.id.home is the Up item.
		again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(again.isFinishing());
	}
}
