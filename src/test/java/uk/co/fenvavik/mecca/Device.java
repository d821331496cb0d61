/*
 * Sets up the simulated phone for the tests, reusing Phone.locate and Phone.addCompass so tests
 * and the start run the same device. start keeps the order the app needs: the location fix and the
 * sensor first, since the activity reads them while starting, then the launch, then idling the
 * main looper so posted work such as the page filling the rows is done before any check.
 */
package uk.co.fenvavik.mecca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The simulated phone for the tests: its location fix, its compass sensor and its launcher. */
final class Device {
	static final double[] LONDON = {51.5074, -0.1278};

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void locate(double[] place) {
		Phone.locate(place[0], place[1]);
	}

	static Sensor addCompass() {
		return Phone.addCompass();
	}

	/** Starts the launcher activity as the launcher does and lets the page fill the rows. */
	static ActivityController<mecca> launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<mecca> controller = Robolectric.buildActivity(mecca.class, launch).setup();
		idle();
		return controller;
	}

	static mecca start(double[] place) {
		locate(place);
		addCompass();
		return launch().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
