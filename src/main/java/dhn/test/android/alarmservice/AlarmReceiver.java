/*
 * Schedules a one-shot wake-up alarm that fires this receiver again; each time it fires, it starts
 * NotificationLocalService under a wake lock and then schedules the next alarm. setAlarm always
 * cancels first, stores the next fire time as text in the REPEAT_TIME preference, and enables
 * DeviceBootReceiver, while cancelAlarm disables that receiver. Both methods share the alarmMgr
 * and alarmIntent fields, which are filled lazily.
 */
package dhn.test.android.alarmservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    private String TAG 		= "AlarmReceiver";

	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent service = new Intent(context, NotificationLocalService.class);
		// startWakefulService holds a wake lock until the service calls completeWakefulIntent with
		// this same intent.
		startWakefulService(context, service);
		setAlarm(context);
	}
	
	public void setAlarm(Context mContext){
		String repeatdateString = Utils.getPref(mContext, "REPEAT_TIME","N/A");

		Debug.e(TAG, "notification service previous repeated "+repeatdateString);

		// Cancelling first clears any pending alarm for this intent. It also disables
		// DeviceBootReceiver, which is re-enabled further down once the new alarm is set.
		cancelAlarm(mContext);
		
		try {
			
			alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

			int daysAhead=Utils.random(1, 3);
			// The fire time is in epoch milliseconds, computed by Utils from the random day count.
			// RTC_WAKEUP below wakes the device at that wall-clock time.
			long newTimeInMilli=Utils.getFirestUpdateAlarmTime(daysAhead);
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.getDefault());
			repeatdateString = formatter.format(new Date(newTimeInMilli));

			Debug.e(TAG, "notification service is repeated "+repeatdateString);
			Utils.setPref(mContext, "REPEAT_TIME", repeatdateString);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, newTimeInMilli, alarmIntent);

			//Enable receiver incase it's disabled for a bootcomplete re-schedule
			ComponentName receiver = new ComponentName(mContext, DeviceBootReceiver.class);
			PackageManager pm = mContext.getPackageManager();
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}
	
	public void cancelAlarm(Context mContext){
		
		try {
			// A receiver instance created for a broadcast starts with null fields, so the
			// PendingIntent is rebuilt here. It has the same component and request code 0 as the
			// one registered in setAlarm, so it matches that one, and that match lets cancel
			// remove the alarm.
			if(alarmMgr==null){
				alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			}
			if (alarmMgr!= null) {
				alarmMgr.cancel(alarmIntent);
			}
			
			//disable boot complete receiver
			ComponentName receiver = new ComponentName(mContext, DeviceBootReceiver.class);
			PackageManager pm = mContext.getPackageManager();

			pm.setComponentEnabledSetting(receiver,
			        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
			        PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}
}
