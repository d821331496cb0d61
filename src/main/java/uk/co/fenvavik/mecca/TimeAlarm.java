/*
 * Handles a fired prayer alarm by posting a notification that names the prayer and opens the mecca
 * activity when tapped. It reads the prayname and timeid extras and removes the entries keyed by
 * timeid from the private "times" preferences. The sound comes from the p_sound setting on the
 * Preferences screen.
 */
package uk.co.fenvavik.mecca;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class TimeAlarm extends BroadcastReceiver{

	NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {

		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent mIntent = new Intent(context, mecca.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				mIntent, 0);

		
		SharedPreferences soundPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// "Adhan" is used when no sound has been chosen yet.
		String sounder = soundPrefs.getString("p_sound", "Adhan");
		

		Bundle alarmBundle = intent.getExtras();
		String prayName = alarmBundle.getString("prayname");
		String timeID = alarmBundle.getString("timeid");

		
		SharedPreferences prefs = context.getSharedPreferences("times",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Removes both records of this alarm, so a timeid of "3" deletes keys "3" and "ex3".
		editor.remove("ex" + timeID);
		editor.remove(timeID);
		editor.commit();

		
		Notification notif = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon).setTicker("Makkah")
				.setWhen(System.currentTimeMillis()).setContentTitle("Makkah")
				.setContentText(prayName).setContentIntent(contentIntent).build();

		if (sounder != null) {
			if (sounder.equals("Adhan")){
				// Both named sounds are raw resources addressed by this package's resource URI.
				notif.sound = Uri.parse("android.resource://uk.co.fenvavik.mecca/raw/adhan");
			}

			else if (sounder.equals("AdhanFull")){
				notif.sound = Uri.parse("android.resource://uk.co.fenvavik.mecca/raw/adhanfull");
			}
			
			else if (sounder.equals("Silent")){
				// Silent clears all defaults and sets no sound URI, so the notification makes no
				// sound.
				notif.defaults = 0;
			}

			else {
				// Any other stored value falls back to the system default sound.
				notif.defaults |= Notification.DEFAULT_SOUND;
			}
		} else {
			notif.defaults |= Notification.DEFAULT_SOUND;
		}

		// Auto-cancel dismisses the notification once it is tapped.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;

		// The fixed id 1 means each new alarm replaces one that is still showing.
		nm.notify(1, notif);
	}
}
