/*
 * Downloads one queued photo to local storage as an AsyncTask and shows a
 * DownloadingProgressDialog with a progress bar while it runs. onPreExecute notifies the state
 * listener and opens the dialog. doInBackground builds the image URL from the wallpaper manager's
 * desired minimum size and streams the image to a file. onProgressUpdate turns byte counts into
 * percentages for the dialog. The task finishes through onPostExecute or, after cancellation,
 * onCancelled; both call updatePostData, which dismisses the dialog, deletes the file on failure
 * and reports the result with the queue item to the AsyncListener.
 */
package dhn.test.android.downloadimage;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Configuration;
import android.os.AsyncTask;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.MyQueue;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.photosuit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadImageFile extends AsyncTask<String, Long, Boolean> {

    private DownloadingProgressDialog dialog;
    private Activity activity;
    private String TAG = DownloadImageFile.class.getSimpleName();
    private AsyncListener asyncListener;
    private OnTaskStateListner onTaskStateListner;
    /**
     * Cleared by onCancelled; once it is false, onPostExecute reports failure whatever
     * doInBackground returned.
     */
    private volatile boolean running = true;
    /**
     * The streams are kept as fields so that both the normal path and the exception path can close
     * them.
     */
    private InputStream input;
    private OutputStream output;
    /**
     * The content length from the server, -1 when unknown; it is the divisor for the progress
     * percentage.
     */
    private long fileLength;
    /**
     * The highest percent already sent to the dialog, so the UI updates only when the whole-number
     * percent rises.
     */
    private int lastPercent = 0;
    private MyQueue queueItem;
    /**
     * The saved file name. It is null until doInBackground builds it, and updatePostData checks
     * for null before deleting anything.
     */
    private String photoname;
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Written in onProgressUpdate and read by the posted Runnable that updates the dialog.
     */
    private int percent;

    public DownloadImageFile(Activity activity, MyQueue queueitem, int screenOrientation, AsyncListener asyncListener,
                             OnTaskStateListner onTaskStateListner) {
        this.activity = activity;
        this.queueItem = queueitem;
        this.screenOrientation = screenOrientation;
        this.asyncListener = asyncListener;
        this.onTaskStateListner = onTaskStateListner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            onTaskStateListner.onTaskStarted();

            // onPreExecute runs on the UI thread, where runOnUiThread runs the Runnable at once,
            // so the dialog exists before the background work starts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String downloadTV = null;

                    // Share requests get the preparing-to-share title; all other requests get the
                    // download title.
                    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                        downloadTV = queueItem.isShare ? activity.getString(R.string.Preparing_to_share) : activity.getString(R.string.Download_image);
                    else
                        downloadTV = queueItem.isShare ? activity.getString(R.string.Preparing_to_share) : activity.getString(R.string.Download_image);

                    // The dialog's close icon calls this with true, which cancels the task with
                    // interruption; the download loop then sees isCancelled and stops.
                    dialog = new DownloadingProgressDialog(activity, downloadTV, new DialogCancelListener() {
                        @Override
                        public void responce(Boolean isCancel) {
                            Debug.e(TAG, "dialogCancelListener::" + isCancel);
                            if (isCancel) {
                                cancel(true);
                            }
                        }
                    });
                    // Back presses and outside touches cannot dismiss the dialog, so the user
                    // aborts through the close icon.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    protected Boolean doInBackground(String... sUrl) {
        // This is the only state callback made from the background thread.
        onTaskStateListner.onTaskRunning();

        boolean status = false;

        try {
            URLConnection connection = null;
            int count = -1;
            // -1 means the download failed or the content length was unknown
            int statusCode = -1;

            String categoryName = "Teeth Braces Photo Booth";
            String photoId = queueItem.photo.id;
            String photoFile = queueItem.photo.file;
            // For example, photo id 12 and file abc give "Teeth Braces Photo Booth_12_abc.jpg".
            photoname = categoryName + "_" + photoId + "_" + photoFile + ".jpg";

            Debug.e(TAG, "starting downloading..." + photoname);

            try {
                // The wallpaper manager's desired minimum size is passed to the URL builder with
                // the height first, then the width.
                WallpaperManager wallPaperMngr = WallpaperManager.getInstance(activity);
                int dWidth = wallPaperMngr.getDesiredMinimumWidth();
                int dHeight = wallPaperMngr.getDesiredMinimumHeight();

                URL url = new URL(DataUrls.getDownloadImageUrl(activity, queueItem.photo, dHeight, dWidth));
                Debug.e(TAG, "url:" + url);
                connection = url.openConnection();

                try {
                    connection.setRequestProperty("accept", "*/*");
                    connection.setRequestProperty("connection", "close");
                    // setRequestProperty replaces the earlier value for the same key, so the
                    // connection header that is sent is Keep-Alive.
                    connection.setRequestProperty("connection", "Keep-Alive");
                    connection.setRequestProperty("User-Agent", Utils.getPref(activity, "User_Agent", ""));
                    // No request body: doOutput would turn the GET into a POST.
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    // Connecting and reading each time out after 60 seconds; a timeout throws and
                    // is handled as a failed download.
                    connection.setConnectTimeout(60 * 1000);
                    connection.setReadTimeout(60 * 1000);
                } catch (Exception ex) {
                    Debug.PrintException(ex);
                }

                connection.connect();
                fileLength = connection.getContentLength();
                Debug.e(TAG, "Length of file: " + fileLength);

                try {
                    if (connection instanceof HttpURLConnection) {
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                        // The response code is only logged and does not decide success.
                        int responseCode = httpConnection.getResponseCode();
                        Debug.e(TAG, "Length of code: " + responseCode);
                    } else {
                        Debug.e(TAG, "error - not a http request!");
                    }
                } catch (Exception ex) {
                    Debug.PrintException(ex);
                }

                // An unknown length skips the download and counts as failure; a length of 0 still
                // goes ahead.
                if (fileLength != -1) {
                    input = connection.getInputStream();

                    // FileOutputStream truncates any earlier file of the same name in the
                    // directory that Utils.CreateDir returns.
                    File wallpaper = new File(Utils.CreateDir(activity,false), photoname);
                    Debug.e(TAG, "Saving Path:" + wallpaper.getPath());
                    wallpaper.createNewFile();
                    output = new FileOutputStream(wallpaper);
                    long total = 0;

                    byte data[] = new byte[1024];

                    // Reads up to 1024 bytes at a time and publishes the running total after each
                    // chunk. The loop also ends as soon as the task is cancelled.
                    while (!isCancelled() && (count = input.read(data, 0, data.length)) >= 0) {
                        total += count;
                        publishProgress(total);

                        output.write(data, 0, count);
                    }
                    // This is set once the loop ends, whether by end of stream or by cancellation;
                    // a cancelled task is cleaned up through onCancelled instead of onPostExecute.
                    statusCode = 1;
                } else {
                    statusCode = -1;
                }

                // Flushing and closing here means the bytes are on disk before the listener is
                // told the file was saved.
                if (output != null) {
                    output.flush();
                    output.close();
                }

                if (input != null) {
                    input.close();
                }

            } catch (Exception e) {
                // Any error while connecting or copying marks failure and closes whichever streams
                // were opened.
                Debug.PrintException(e);
                statusCode = -1;
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ex) {
                    Debug.PrintException(ex);
                }
            } finally {
                try {
                    // This runs on every path, so the HTTP connection is released.
                    if (connection != null && connection instanceof HttpURLConnection) {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                        httpURLConnection.disconnect();
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }


            if (statusCode != -1) {
                Debug.e(TAG, "successfully to download");
                status = true;
            } else
                Debug.e(TAG, "failed to download");

        } catch (Exception e) {
            Debug.PrintException(e);
        }

        return status;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        super.onProgressUpdate(progress);

        try {
            // Guards the division against a zero length; a length of -1 never reaches here because
            // no bytes are published then.
            if (fileLength != 0) {
                // The long arithmetic multiplies before dividing; for example, 51200 of 204800
                // bytes gives 25.
                percent = (int) (progress[0] * 100 / fileLength);

                if (percent > lastPercent) {
                    Debug.e(TAG, "percent:" + percent);
                    lastPercent = percent;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.UpdateProgress(percent);
                                }
                            } catch (Exception e) {
                                Debug.PrintException(e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        try {
            Debug.e(TAG, "onPostExecute running::" + running);

            // A cleared running flag forces a failure report, which also deletes the saved file.
            if (running) {
                updatePostData(result);
            } else
                updatePostData(false);

            if (isCancelled()) {
                Debug.e(TAG, "onPostExecute cancel task::" + running);
                running = false;

                Debug.e(TAG, "onCancelled running::" + running);
                updatePostData(false);
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        // Called after the result is reported, even if reporting threw, because that exception is
        // caught above.
        onTaskStateListner.onTaskCompleted();
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after cancel. The false result dismisses the dialog and
        // deletes the partial file; onTaskCompleted is not called on this path.
        super.onCancelled();
        running = false;

        Debug.e(TAG, "onCancelled running::" + running);
        updatePostData(false);
    }

    private void updatePostData(boolean result) {
        try {
            // The isShowing check and the try block mean a dialog already closed through its own
            // close icon causes no error.
            if (dialog != null)
                if (dialog.isShowing())
                    dialog.dismiss();
        } catch (Exception e) {
            Debug.PrintException(e);
        }

        if (result) {
            Debug.e(TAG, "Wallpaper has been download successfully.");
        } else {
            try {
                // photoname is null when the task failed before naming the file, and then there is
                // nothing to delete.
                if (activity != null && photoname != null) {
                    File wallpaper = new File(Utils.CreateDir(activity,false), photoname);
                    if (wallpaper.exists()) {
                        Utils.deletefromSDCard(activity, wallpaper);
                        Debug.e(TAG, "Wallpaper failed to download.");
                    }
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }

        }

        // The listener receives the same result that decided whether the file was kept.
        if (asyncListener != null && queueItem != null) {
            asyncListener.responcedata(result, queueItem);
        }
    }

    /**
     * Lifecycle callbacks for the owner: started on the UI thread before the dialog opens, running
     * from the background thread, and completed after a normal finish.
     */
    public interface OnTaskStateListner {
        public void onTaskStarted();

        public void onTaskCompleted();

        public void onTaskFail();

        public void onTaskRunning();
    }

}
