/*
 * Full-screen, transparent dialog that shows a title, a round progress bar and a percentage text
 * while a task runs. The owner passes a cancel listener when it builds the dialog and can attach
 * the running AsyncTask with setAsync. Tapping the close icon then notifies the listener,
 * dismisses the dialog and cancels that task. UpdateProgress pushes one value into both the bar
 * and the text.
 */
package dhn.test.android.downloadimage;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.photosuit.R;

public class CustomDownloadingDialog  extends Dialog {

    private Context mActivity;
    private TextView progress;
    private ProgressBar roundProgress;
    private String title = null;
    private ImageView imgClose;
    private DialogCancelListener dialogCancelListener;
    /**
     * The close icon cancels this task with interruption; it stays null unless setAsync is called
     * before the tap.
     */
    private AsyncTask async;
    private String TAG = "CustomDownloadingDialog";

    public CustomDownloadingDialog(Context a, String title, DialogCancelListener cancelDialog) {
        super(a);
        this.mActivity = a;
        this.title = title;
        this.dialogCancelListener = cancelDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Debug.printStackTrace(mActivity, TAG, e);
        }

        setContentView(R.layout.customdownloadingdialog);

        try {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        } catch (Exception e) {
            Debug.printStackTrace(mActivity, TAG, e);
        }

        TextView tvTitle = (TextView) this.findViewById(R.id.txt_roung_pg_title);
        tvTitle.setTypeface(Utils.getBold(mActivity));

        if (title != null)
            tvTitle.setText(title);

        progress = ((TextView) this.findViewById(R.id.txt_progress));
        imgClose = ((ImageView) this.findViewById(R.id.imgClose));
        roundProgress = (ProgressBar) this.findViewById(R.id.roung_pg_bar);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing: the dialog stays open and the task
                // keeps running.
                if (dialogCancelListener != null) {
                    dialogCancelListener.responce(true);
                    dismiss();

                    if (async != null) {
                        async.cancel(true);
                    }
                }
            }
        });

    }

    /**
     * Example: value 42 sets the bar to 42 and the text to "42 %". Before onCreate has run, both
     * views are null, so the bar is skipped and the null text view throws, which is caught and
     * logged.
     */
    public void UpdateProgress(int value) {
        try {
            if (roundProgress != null) {
                roundProgress.setProgress(value);
                Debug.e(TAG, "Progress Value ==> " + value);
            }

            progress.setText(String.valueOf(value) + " %");
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public void setAsync(AsyncTask async) {
        this.async = async;
    }
}
