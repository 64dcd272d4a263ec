/*
 * Full-screen, transparent dialog without dimming that shows a title, a round progress bar and a
 * grey-tinted close icon; DownloadImageFile uses it to show download progress. The caller supplies
 * a cancel listener. Tapping the icon notifies the listener and dismisses the dialog, and
 * UpdateProgress feeds percent values into the bar.
 */
package dhn.test.android.downloadimage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

public class DownloadingProgressDialog extends Dialog {

    private Activity mActivity;
    private ProgressBar roundProgress;
    private String title = null;
    private ImageView imgClose;
    private DialogCancelListener dialogCancelListener;
    private String TAG = DownloadingProgressDialog.class.getSimpleName();

    public DownloadingProgressDialog(Activity a, String title, DialogCancelListener cancelDialog) {
        super(a);
        this.mActivity = a;
        this.title = title;
        this.dialogCancelListener = cancelDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both calls come before setContentView because the no-title feature must be requested
        // before content is set.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Debug.printStackTrace(mActivity, TAG, e);
        }

        setContentView(R.layout.dialog_download_image_pg_bar);

        try {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Clearing the dim flag keeps the screen behind the transparent window at full
            // brightness.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            Debug.printStackTrace(mActivity, TAG, e);
        }

        TextView tvTitle = (TextView) this.findViewById(R.id.txt_roung_pg_title);
        tvTitle.setTypeface(Utils.getBold(mActivity));

        if (title != null)
            tvTitle.setText(title);

        imgClose = ((ImageView) this.findViewById(R.id.imgClose));

        // Multiply mode darkens the icon's pixels by this grey, which tints the icon while keeping
        // its transparency.
        int color = Color.parseColor("#7f7e7e");
        imgClose.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        roundProgress = (ProgressBar) this.findViewById(R.id.roung_pg_bar);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the icon does nothing; with DownloadImageFile, the listener
                // cancels the download before the dialog closes.
                if (dialogCancelListener != null) {
                    dialogCancelListener.responce(true);
                    dismiss();
                }
            }
        });
    }

    /**
     * Values arrive as percentages from DownloadImageFile. Before onCreate the bar is null, so the
     * call does nothing.
     */
    public void UpdateProgress(int value) {
        try {
            if (roundProgress != null) {
                roundProgress.setProgress(value);
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

}
