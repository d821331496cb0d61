/*
 * The start: Robolectric is this app's host here, and this class plays the phone and its launcher.
 * It gives the simulated device a network location fix (system properties lat and lng) and an
 * orientation sensor, launches the app's launcher activity, lets the page fill the rows, sends one
 * compass heading (property heading), prints what the screen shows and writes target/screen.png.
 * Run: mvn test -Dtest=Phone [-Dlat=51.5074 -Dlng=-0.1278 -Dtz=Europe/London -Dheading=120]
 */
package uk.co.fenvavik.mecca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Phone {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		locate(Double.parseDouble(System.getProperty("lat", "51.5074")), Double.parseDouble(System.getProperty("lng", "-0.1278")));
		Sensor orientation = addCompass();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		float heading = Float.parseFloat(System.getProperty("heading", "120"));
		shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {heading, 0, 0}).build());
		shadowOf(Looper.getMainLooper()).idle();

		String[] states = {"passed", "off", "armed"};
		for (int day : new int[] {0, 10}) {
			System.out.println(text(screen, "btextd" + day + "d"));
			for (int row = day; row < day + 6; row++) {
				System.out.printf("  %-8s %-9s %s%n", text(screen, "btextd" + row + "a"), text(screen, "btextd" + row + "b"),
						states[((mecca) screen).chnob[row]]);
			}
		}
		MyCompassView compass = (MyCompassView) screen.findViewById(R.id.mycompassview2);
		System.out.printf("Compass: heading %.0f°, bearing %.0f°, distance %s%n", heading, compass.kaabaBearing, compass.kaabaDistance);

		View decor = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	/** Gives the device a network location fix. */
	static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** Gives the device an orientation sensor. */
	static Sensor addCompass() {
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(orientation);
		return orientation;
	}

	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).getText().toString();
	}
}
