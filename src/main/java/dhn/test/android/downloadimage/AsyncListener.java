/*
 * Callback reporting whether a queued item's download saved its file.
 */
package dhn.test.android.downloadimage;

import dhn.test.android.Objetcs.MyQueue;

public interface AsyncListener {
    void responcedata(Boolean isDataSaved, MyQueue queueItem);
}
