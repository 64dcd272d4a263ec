/*
 * Runs when the alarm fires: it releases the wake lock taken by AlarmReceiver, then starts a
 * NotificationLocalService task that posts a notification titled with the app name and carrying
 * text from ChangeConstants. The task's background step may download a picture. Its onPostExecute
 * builds the notification, posts it, records the post time in APP_NOTIFY_DATA_GENERATED and bumps
 * a counter. A Handler made in onCreate then runs stopServiceRunnable after Stop_Service_Delay to
 * stop the service. In onPostExecute each step has its own try block, so a logged failure does not
 * skip the later steps.
 */
package dhn.test.android.alarmservice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.photosuit.MainActivity;
import dhn.test.com.photosuit.R;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class NotificationLocalService extends IntentService {

    private String TAG = "NotificationLocalService";
    private Handler handler;
	
	public NotificationLocalService() {
		// The string names the worker thread that IntentService creates.
		super("SchedulingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Debug.e(TAG, "onHandleIntent() called...");
		try {

			// The lock is released first, so it does not cover the notification work that follows.
			// The intent must be the one that was passed to startWakefulService.
			AlarmReceiver.completeWakefulIntent(intent);

            Utils.changeNotificationAlarm(true,getApplicationContext());

			generateNotification();

		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

    /**
     * The delay is in milliseconds, as postDelayed expects, so 5000 stops the service 5 seconds
     * after onPostExecute finishes.
     */
    private int Stop_Service_Delay = 5000;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread, so stopServiceRunnable and its stopSelf run
        // there.
        handler = new Handler();
    }

    Runnable stopServiceRunnable = new Runnable() {
        @Override
        public void run() {
            // This drops any other queued copies of the runnable, so a second post made before it
            // runs does not lead to a second stopSelf.
            handler.removeCallbacks(stopServiceRunnable);
            try {
                stopSelf();
            } catch (Exception e) {
                Debug.PrintException(e);
            }
		}
	};

    public void generateNotification() {

        // The last post time, in dd-MMM-yyyy hh:mm form, is written by onPostExecute. Here it is
        // logged next to the current time, formatted the same way.
        String notify_date=Utils.getPref(getApplicationContext(), "APP_NOTIFY_DATA_GENERATED", "01-Mar-2016 06:00");
        //get current date time with Calendar()
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm", Locale.US);
        String notify_formattedDate = df.format(c.getTime());

        Debug.e(TAG, "notify_date::" + notify_date);
        Debug.e(TAG, "notify_formattedDate::" + notify_formattedDate);

        String title= ""+getString(R.string.app_name);
        String message=""+ ChangeConstants.getNotificationText(getApplicationContext());
        String url_high=null;

        // execute runs doInBackground off the main thread; the notification itself is built and
        // posted in onPostExecute.
        new NotifactionTask(getApplicationContext(),title,message,url_high).execute();

    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.e(TAG, "onDestroy() called...");
	}
	
	/**
	 * Carries the title, message and optional picture URL between the two AsyncTask steps. bitmap
	 * is written by doInBackground and read by onPostExecute.
	 */
	private class NotifactionTask extends AsyncTask<String, Void, Void> {

        Context context;
        String message;
        String title;
        String url_high;
        Bitmap bitmap=null;
			
		public NotifactionTask(Context mContext,String title,String message,String url_high) {
            this.context = mContext;
            this.url_high=url_high;
            this.title=title;
            this.message=message;
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
                // The download is tried only when the URL is non-null and a connection exists. On
                // any failure bitmap stays null, and the text-only style is used.
                if(url_high!=null && Utils.isInternetConnected(context)) {
                    URL new_url = new URL(url_high);
                    bitmap = BitmapFactory.decodeStream(new_url.openConnection().getInputStream());
                }
			} catch (Exception e) {
				Debug.PrintException(e);
			}
			return null;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			NotificationCompat.Builder nb = null;

			try {
				// If construction throws, nb stays null. The picture style and posting steps are
				// then skipped, but the stop at the end is still scheduled.
				nb = new NotificationCompat.Builder(context);

                nb.setSmallIcon(R.drawable.app_icon_notification);
                nb.setContentTitle(""+title);
                nb.setContentText(""+message);
                nb.setTicker(""+title);

                nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                nb.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(""+title).bigText(""+message));



			} catch (Exception e) {
				Debug.PrintException(e);
			}

			// BigPictureStyle replaces the BigTextStyle set above, since a builder holds one
			// style. The message moves to the summary line.
			if (bitmap != null) {
				Debug.i(TAG, "bitmap != null");
				try {

                    NotificationCompat.BigPictureStyle s =
                            new NotificationCompat.BigPictureStyle().bigPicture(bitmap);

                    s.setSummaryText(message);
                    if (nb != null)
                        nb.setStyle(s);

				} catch (Exception e) {
					Debug.PrintException(e);
				}
			}

			try {

                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.putExtra("notify_open", "notify_open");

                /*
                 * Use TaskStackBuilder to build our back stack. This takes the
                 * Intent we just created and ensures the user will navigate to it
                 * from the Home screen with app back stack intact.
                 */

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs and
                // refreshes its extras each time.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                if (nb != null) {

                    nb.setContentIntent(resultPendingIntent);
                    nb.setAutoCancel(true);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Notification notification = nb.build();
                    // These values are ORed onto the built notification to add sound, vibration
                    // and auto-cancel on top of what the builder set.
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.priority = Notification.PRIORITY_MAX;
                    // The id is fixed at 0, so each new post replaces the previous notification
                    // instead of stacking beside it.
                    mNotificationManager.notify(0, notification);

                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm", Locale.US);
                    String formattedDate = df.format(c.getTime());
                    Debug.e(TAG, "formattedDate::"+formattedDate);
                    // The time is stored only after notify is reached; generateNotification reads
                    // this key on the next run.
                    Utils.setPref(getApplicationContext(),"APP_NOTIFY_DATA_GENERATED",formattedDate);

                    Utils.incrementNotificationCounter(getApplicationContext());
				}

			} catch (Exception e) {
				Debug.PrintException(e);
			}

			// This is posted outside the try blocks, so the service is stopped even when building
			// or posting failed.
			handler.postDelayed(stopServiceRunnable, Stop_Service_Delay);
		}
	}
}
