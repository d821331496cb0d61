/*
 * Builds the settings screen from the preferences XML and gives five list settings (time,
 * calculation, juristic, high latitudes, alarm sound) the same treatment. Each one gets a stored
 * value, falling back to its first entry value, and shows that entry's label as its summary. A
 * change listener keeps the summary current. The action bar's up arrow closes the screen. The
 * menu's refresh item wipes all default shared preferences, writes the XML defaults back, and
 * restarts the activity without animation so every summary is rebuilt from the reset values.
 */
package uk.co.fenvavik.mecca;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class Preferences extends PreferenceActivity {

	/**
	 * Kept as fields so the anonymous listeners below can reach them; each is assigned in onCreate
	 * before its listener is registered.
	 */
	ListPreference prefList;
	ListPreference prefList2;
	ListPreference prefList3;
	ListPreference prefList5;
	ListPreference prefList6;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("");

		String tempValue;

		// SETS SUMMARY DEFAULT AND LISTENERS FOR TIME SETTING
		prefList = (ListPreference) findPreference("p_time");
		prefList.setDefaultValue(prefList.getEntryValues()[0]);

		tempValue = prefList.getValue();
		// A null value means nothing is stored under this key yet, so the first entry value is
		// saved to give the summary lookup below something to find.
		if (tempValue == null) {
			prefList.setValue((String) prefList.getEntryValues()[0]);
			tempValue = prefList.getValue();
		}

		// Entries and entry values are parallel arrays, so with values ["a","b"] and labels
		// ["A","B"] a stored "b" gives index 1 and summary "B".
		prefList.setSummary(prefList.getEntries()[prefList
				.findIndexOfValue(tempValue)]);

		prefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				// The summary is taken from newValue because the preference still holds the old
				// value while this callback runs.
				prefList.setSummary(prefList.getEntries()[prefList
						.findIndexOfValue(newValue.toString())]);

				// Returning true lets the new value be saved; false would reject the change.
				return true;
			}
		}

		);

		// SETS SUMMARY DEFAULT AND LISTENERS FOR CALCULATION METHOD
		prefList2 = (ListPreference) findPreference("p_calc");
		// Same pattern as the time setting, applied to the calculation method.
		prefList2.setDefaultValue(prefList2.getEntryValues()[0]);

		tempValue = prefList2.getValue();
		if (tempValue == null) {
			prefList2.setValue((String) prefList2.getEntryValues()[0]);
			tempValue = prefList2.getValue();
		}

		prefList2.setSummary(prefList2.getEntries()[prefList2
				.findIndexOfValue(tempValue)]);

		prefList2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				prefList2.setSummary(prefList2.getEntries()[prefList2
						.findIndexOfValue(newValue.toString())]);

				return true;
			}
		}

		);

		// SETS SUMMARY DEFAULT AND LISTENERS FOR JURISTIC METHOD
		prefList3 = (ListPreference) findPreference("p_juri");
		// Same pattern, applied to the juristic method.
		prefList3.setDefaultValue(prefList3.getEntryValues()[0]);

		tempValue = prefList3.getValue();
		if (tempValue == null) {
			prefList3.setValue((String) prefList3.getEntryValues()[0]);
			tempValue = prefList3.getValue();
		}

		prefList3.setSummary(prefList3.getEntries()[prefList3
				.findIndexOfValue(tempValue)]);

		prefList3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				prefList3.setSummary(prefList3.getEntries()[prefList3
						.findIndexOfValue(newValue.toString())]);

				return true;
			}
		}

		);

		// SETS SUMMARY DEFAULT AND LISTENERS FOR HIGH LATITUDES METHOD
		prefList5 = (ListPreference) findPreference("p_high");
		// Same pattern, applied to the high latitudes method.
		prefList5.setDefaultValue(prefList5.getEntryValues()[0]);

		tempValue = prefList5.getValue();
		if (tempValue == null) {
			prefList5.setValue((String) prefList5.getEntryValues()[0]);
			tempValue = prefList5.getValue();
		}

		prefList5.setSummary(prefList5.getEntries()[prefList5
				.findIndexOfValue(tempValue)]);

		prefList5.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				prefList5.setSummary(prefList5.getEntries()[prefList5
						.findIndexOfValue(newValue.toString())]);

				return true;
			}
		}

		);

		// SETS DEFAULT SUMMARY AND LISTENER FOR ALARM SOUNDS
		prefList6 = (ListPreference) findPreference("p_sound");
		// Same pattern, applied to the alarm sound that TimeAlarm reads under p_sound.
		prefList6.setDefaultValue(prefList6.getEntryValues()[0]);

		tempValue = prefList6.getValue();
		if (tempValue == null) {
			prefList6.setValue((String) prefList6.getEntryValues()[0]);
			tempValue = prefList6.getValue();
		}

		prefList6.setSummary(prefList6.getEntries()[prefList6
				.findIndexOfValue(tempValue)]);

		prefList6.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				prefList6.setSummary(prefList6.getEntries()[prefList6
						.findIndexOfValue(newValue.toString())]);

				return true;
			}
		}

		);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates R.menu.menis; returning true makes the menu show.
		inflater.inflate(R.menu.menis, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation was enabled in onCreate, and here it simply closes this screen.
			this.finish();
			return true;
		case R.id.refresh:
			SharedPreferences sPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Clears every key in the default shared preferences, not just those on this screen,
			// and commits synchronously before defaults are re-applied.
			sPrefs.edit().clear().commit();
			// Passing true forces the XML defaults to be written again even though they were
			// applied once before.
			PreferenceManager.setDefaultValues(this, R.xml.preferences, true);

			Intent intent = getIntent();
			// Reuses the launch intent; the no-animation flag and the zero transitions around
			// finish and start make the screen seem to reload in place.
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
