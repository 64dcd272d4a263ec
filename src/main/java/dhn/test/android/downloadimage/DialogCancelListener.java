/*
 * Callback that a dialog's close icon fires with true to ask for cancellation.
 */
package dhn.test.android.downloadimage;

public interface DialogCancelListener {
    void responce(Boolean isDialogCancelled);
}
