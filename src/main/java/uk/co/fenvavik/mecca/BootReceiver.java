/*
 * For whatever broadcast reaches it, since the intent's action is never checked, onReceive
 * rebuilds alarms from the private "times" preferences. There, a key is a date prefix plus a slot
 * digit 0 to 5 and holds an "hour:minute" string, and the same key with "ex" in front holds the
 * name sent along with it. For each slot that has a stored time, one shared Intent is filled with
 * that name and key and wrapped in a one-shot broadcast PendingIntent whose request code is the
 * key read as an int. That PendingIntent is then handed to AlarmManager. Today's slots are set
 * only while their time is still ahead, and tomorrow's slots are set without that check.
 */
package uk.co.fenvavik.mecca;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

/**
 * Re-arms the alarms for today and tomorrow from the "times" preferences. Each day has six slots,
 * and each stored slot still ahead becomes its own one-shot broadcast to TimeAlarm.
 */
public class BootReceiver extends BroadcastReceiver {
	/**
	 * Fetched again on every onReceive call before any alarm is set.
	 */
	AlarmManager am;
	/**
	 * Overwritten by each slot in turn, so after onReceive it refers only to the last slot
	 * handled.
	 */
	PendingIntent pendingIntent;
	/**
	 * Reused for the trigger time of every slot, and likewise left holding the last one.
	 */
	Date dateNotif = null;
	/**
	 * today and tomorrow are read when the receiver object is created, so "today" is the moment
	 * this broadcast is handled.
	 */
	Calendar today = Calendar.getInstance();
	/**
	 * Starts as the current time and only becomes tomorrow when onReceive adds a day to it.
	 */
	Calendar tomorrow = Calendar.getInstance();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String day;

		// Must be the same preferences file and mode that the slot times were written to, or every
		// lookup falls back to the empty default.
		SharedPreferences prefs = context.getSharedPreferences("times", Context.MODE_PRIVATE);
		
        am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Calendar.add rolls the month and year over as needed, so the last day of a month moves
        // to the first day of the next.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // One Intent serves every slot, and its "prayname" and "timeid" extras are overwritten
        // before each PendingIntent is made from it.
        Intent intent2 = new Intent(context, TimeAlarm.class);

		// key prefix: year + month + day of month
		day = ""+today.get(Calendar.YEAR)+today.get(Calendar.MONTH)+today.get(Calendar.DAY_OF_MONTH)+"";
		// Calendar.MONTH is zero-based and no part is padded, so the sixth month contributes 5 and
		// day seven contributes 7 before the slot digit is added.
		String day0 = day + "0";
		String day1 = day + "1";
		String day2 = day + "2";
		String day3 = day + "3";
		String day4 = day + "4";
		String day5 = day + "5";			
		
		// A slot with nothing stored returns the "" default and is skipped by the checks below.
		String msg0 =   prefs.getString(day0, "");
		String msg1 =   prefs.getString(day1, "");
		String msg2 =   prefs.getString(day2, "");
		String msg3 =   prefs.getString(day3, "");
		String msg4 =   prefs.getString(day4, "");
		String msg5 =   prefs.getString(day5, "");					
		
		if (msg0 != ""){    				
			String prayName = prefs.getString("ex"+day0, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day0);
	        // A four-digit year, at most two digits each for month and day, and one slot digit
	        // make at most nine digits, which fits in an int.
	        int alarmId = Integer.parseInt (day0);
			// Because the request code differs for every slot key, each slot gets its own
			// PendingIntent and does not replace the others already set.
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			// The stored time must look like "05:30". A value without a colon throws
			// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
			String[] tttt = msg0.split("\\:");
			// The Date constructor counts years from 1900 and months from zero, so Calendar's
			// zero-based month passes straight through, and "05:30" becomes 05:30 on today's date.
			dateNotif = new Date(today.get(Calendar.YEAR)-1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			// RTC_WAKEUP wakes the device at that wall-clock time. A time already gone today is
			// not set again, as it would go off at once.
			if (dateNotif.after(new Date()))
				am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);	
		}
		
		// Slots 1 to 5 repeat slot 0's steps, each with its own key and request code.
		if (msg1 != ""){
			String prayName = prefs.getString("ex"+day1, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day1);
	        int alarmId = Integer.parseInt (day1);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg1.split("\\:");
			dateNotif = new Date(today.get(Calendar.YEAR)-1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			if (dateNotif.after(new Date()))
				am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}
		if (msg2 != ""){
			String prayName = prefs.getString("ex"+day2, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day2);
	        int alarmId = Integer.parseInt (day2);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg2.split("\\:");
			dateNotif = new Date(today.get(Calendar.YEAR)-1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			if (dateNotif.after(new Date()))
				am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}		
		if (msg3 != ""){
			String prayName = prefs.getString("ex"+day3, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day3);
	        int alarmId = Integer.parseInt (day3);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg3.split("\\:");
			dateNotif = new Date(today.get(Calendar.YEAR)-1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			if (dateNotif.after(new Date()))
				am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}
		if (msg4 != ""){
			String prayName = prefs.getString("ex"+day4, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day4);
	        int alarmId = Integer.parseInt (day4);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg4.split("\\:");
			dateNotif = new Date(today.get(Calendar.YEAR)-1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			if (dateNotif.after(new Date()))
				am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}		
		if (msg5 != ""){
			String prayName = prefs.getString("ex"+day5, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day5);
	        int alarmId = Integer.parseInt (day5);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg5.split("\\:");
			dateNotif = new Date(today.get(Calendar.YEAR)-1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			if (dateNotif.after(new Date()))
				am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}
		
		// tomorrow
		day = ""+tomorrow.get(Calendar.YEAR)+tomorrow.get(Calendar.MONTH)+tomorrow.get(Calendar.DAY_OF_MONTH)+"";
		// These are the same six slots for tomorrow.
		day0 = day + "0";
		day1 = day + "1";
		day2 = day + "2";
		day3 = day + "3";
		day4 = day + "4";
		day5 = day + "5";			
		
		// Tomorrow's keys never equal today's, so these request codes do not collide with the ones
		// set above.
		msg0 =   prefs.getString(day0, "");
		msg1 =   prefs.getString(day1, "");
		msg2 =   prefs.getString(day2, "");
		msg3 =   prefs.getString(day3, "");
		msg4 =   prefs.getString(day4, "");
		msg5 =   prefs.getString(day5, "");					
		
		// Any time of day on tomorrow's date lies after the present moment, so these slots are set
		// without the after-now check.
		if (msg0 != ""){    				
			String prayName = prefs.getString("ex"+day0, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day0);
	        int alarmId = Integer.parseInt (day0);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg0.split("\\:");
			// Takes the date fields from the advanced tomorrow Calendar, while hour and minute
			// come from the stored string as before.
			dateNotif = new Date(tomorrow.get(Calendar.YEAR)-1900, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);	
		}
		
		if (msg1 != ""){
			String prayName = prefs.getString("ex"+day1, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day1);
	        int alarmId = Integer.parseInt (day1);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg1.split("\\:");
			dateNotif = new Date(tomorrow.get(Calendar.YEAR)-1900, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}
		if (msg2 != ""){
			String prayName = prefs.getString("ex"+day2, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day2);
	        int alarmId = Integer.parseInt (day2);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg2.split("\\:");
			dateNotif = new Date(tomorrow.get(Calendar.YEAR)-1900, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}		
		if (msg3 != ""){
			String prayName = prefs.getString("ex"+day3, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day3);
	        int alarmId = Integer.parseInt (day3);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg3.split("\\:");
			dateNotif = new Date(tomorrow.get(Calendar.YEAR)-1900, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}
		if (msg4 != ""){
			String prayName = prefs.getString("ex"+day4, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day4);
	        int alarmId = Integer.parseInt (day4);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg4.split("\\:");
			dateNotif = new Date(tomorrow.get(Calendar.YEAR)-1900, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}		
		if (msg5 != ""){
			String prayName = prefs.getString("ex"+day5, "");
			intent2.putExtra("prayname", prayName);
			intent2.putExtra("timeid", day5);
	        int alarmId = Integer.parseInt (day5);
			pendingIntent = PendingIntent.getBroadcast(context, alarmId,
							intent2, PendingIntent.FLAG_ONE_SHOT);  
			String[] tttt = msg5.split("\\:");
			dateNotif = new Date(tomorrow.get(Calendar.YEAR)-1900, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), Integer.parseInt(tttt[0]), Integer.parseInt(tttt[1]));
			am.set(AlarmManager.RTC_WAKEUP, dateNotif.getTime(),
							pendingIntent);		
		}				
	}
    
}
