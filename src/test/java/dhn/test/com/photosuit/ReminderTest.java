/*
 * Tests the daily reminder's alarm chain under Robolectric. Launching MainActivity schedules an
 * alarm. A fired AlarmReceiver starts NotificationLocalService and keeps an alarm scheduled. That
 * service posts a notification whose content intent reopens MainActivity and raises the open
 * counters. After the alarm is cancelled, a boot broadcast schedules it again. Each test checks
 * the shadow AlarmManager's next scheduled alarm, the boot receiver's enabled state and
 * preferences read through Utils.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.alarmservice.AlarmReceiver;
import dhn.test.android.alarmservice.DeviceBootReceiver;
import dhn.test.android.alarmservice.NotificationLocalService;
import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Utils;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * The daily reminder's alarm chain.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        // Stores today's date in the same dd-MM-yyyy form that ServerTest waits for after a
        // settings fetch, so launches here treat today's fetch as done; ServerTest's older date
        // makes a launch behave as a new day.
        Utils.setPref(app, "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
    }

    /**
     * The default component state does not equal COMPONENT_ENABLED_STATE_ENABLED, so this is true
     * only once the app has explicitly enabled the boot receiver.
     */
    private boolean bootReceiverEnabled() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, DeviceBootReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // Returns null when no alarm is scheduled, which the tests use to tell "nothing scheduled"
        // from "scheduled".
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    @Test
    public void firstStartSchedulesTheReminder() {
        // Precondition: nothing is scheduled before the activity runs, so any alarm found
        // afterwards comes from the launch.
        assertNull(alarm());
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertNotNull(alarm);
        // Whole days until the alarm, truncated by integer division; an alarm 30 hours ahead gives
        // 30/24 = 1.
        long days = (alarm.triggerAtTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L);
        assertTrue(days >= 0 && days <= 3);
        // REPEAT_TIME must look like dd/MM/yyyy, a space, then anything; the "N/A" default fails,
        // so the launch must have written it.
        assertTrue(Utils.getPref(app, "REPEAT_TIME", "N/A").matches("\\d\\d/\\d\\d/\\d{4} .*"));
        assertTrue(bootReceiverEnabled());
    }

    @Test
    public void firedAlarmPostsTheNotificationWhichOpensAndCountsTheApp() throws Exception {
        // Calls the receiver directly, as the alarm firing would, and reads what it started from
        // the shadow application.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationLocalService.class.getName(), service.getComponent().getClassName());
        // The receiver leaves an alarm scheduled, so the chain continues to the next day.
        assertNotNull(alarm());

        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(NotificationLocalService.class, service).create().handleIntent();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Polls at most 100 times, idling the main looper and sleeping 10 ms each round (about 2
        // s), because the notification can arrive from a posted or background step.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertEquals(ChangeConstants.getNotificationText(app), shadowOf(n).getContentText().toString());
        assertEquals(1, Utils.getPref(app, "notification_generate_count", 0));
        assertNotNull(alarm());

        // The content intent holds a stack of intents; the last one is the activity that actually
        // opens.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals(1, Utils.getPref(app, "notification_open", 0));
        assertEquals("1", DataUrls.getawstart(app).get("notify_open"));
    }

    @Test
    public void bootSchedulesTheReminderAgain() {
        // Cancelling first makes any alarm found afterwards the work of the boot receiver.
        new AlarmReceiver().cancelAlarm(app);
        assertNull(alarm());
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Exactly one receiver must be registered for BOOT_COMPLETED.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarm());
        assertTrue(bootReceiverEnabled());
    }
}
