package dhn.test.android.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are lost on reboot: schedules the reminder again. AlarmReceiver enables this receiver
 * while an alarm is set and disables it when the alarm is cancelled.
 */
public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new AlarmReceiver().setAlarm(context);
        }
    }
}
