package dhn.test.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A borderless dialog holding a spinner in the given colour.
 */
public class MaterialProgressDialog {
    private final Dialog dialog;

    public MaterialProgressDialog(Context context, int color) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        dialog.setContentView(spinner);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void run() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void ClosePD() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
