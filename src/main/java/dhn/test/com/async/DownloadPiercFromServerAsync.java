package dhn.test.com.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import dhn.test.android.downloadimage.CustomDownloadingDialog;
import dhn.test.android.downloadimage.DialogCancelListener;
import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the zip at index position into RootDirPath + "braces_sticker", then unpacks it there
 * in a second AsyncTask. The listener sees started, then running several times, then completed,
 * or onTaskFail when the download or the extraction fails.
 */
public class DownloadPiercFromServerAsync extends AsyncTask<Void, String, Void> {

    public interface OnTaskStateListner {
        public void onTaskStarted();

        public void onTaskRunning();

        public void onTaskCompleted();


        public void onTaskFail();
    }

    private static final String TAG = "DownloadFramesFromServerAsync";

    private final Context context;
    private CustomDownloadingDialog dialog;
    private boolean dialogShow = false;
    private OnTaskStateListner onTaskStateListner;
    private String frameRootFolder, filename = "braces_sticker",
            Ziproot, UnZiproot;
    private String[] zipUrl, zipName;


    private File frameRootDir;
    private ArrayList<File> fileList = new ArrayList<>();
    private int TotalFileCount = -1;
    private int TotalFileCountFromPref = 0;
    /** Set when the download or the extraction fails; the listener then gets onTaskFail. */
    private boolean failed = false;

    /**
     * position indexes both zipUrl and zipName, so it must be valid in both arrays.
     */
    private final int position;


    public DownloadPiercFromServerAsync(Context context, boolean dialogShow, int pos,
                                          OnTaskStateListner onTaskStateListner) {
        this(context, dialogShow, pos, onTaskStateListner, "braces_sticker", ChangeConstants.braces_zipUrl, ChangeConstants.braces_zipName);
    }

    /**
     * The same download for another kind of pack: its folder under RootDirPath and its URL and
     * name arrays.
     */
    protected DownloadPiercFromServerAsync(Context context, boolean dialogShow, int pos,
                                          OnTaskStateListner onTaskStateListner, String folder, String[] zipUrl, String[] zipName) {
        this.filename = folder;
        this.zipUrl = zipUrl;
        this.zipName = zipName;
        this.context = context;
        this.dialogShow = dialogShow;
        this.onTaskStateListner = onTaskStateListner;
        this.position = pos;

        // The dialog exists only when dialogShow is true, and every use of it checks that flag.
        if (dialogShow) {
            dialog = new CustomDownloadingDialog(context, "Downloading Add-on Pack", new DialogCancelListener() {
                @Override
                public void responce(Boolean isCancel) {
                    Debug.e(TAG, "dialogCancelListener::" + isCancel);
                    if (isCancel) {
                        // Once the task is cancelled, AsyncTask calls onCancelled instead of
                        // onPostExecute. Extraction and onTaskCompleted then never run.
                        DownloadPiercFromServerAsync.this.cancel(true);
                    }
                }
            });

            dialog.setAsync(DownloadPiercFromServerAsync.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Ziproot and UnZiproot must be set here, on the main thread, before doInBackground reads
        // them.
        initPathForFrames();
        if (dialogShow) {
            dialog.show();
        }

        onTaskStateListner.onTaskStarted();
    }

    @Override
    protected Void doInBackground(Void... aurl) {
        // This call runs on the background thread, so the listener must not touch views here.
        onTaskStateListner.onTaskRunning();
        //open a conection to the source
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(zipUrl[position]);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // Get the lenth of the file
            int lenghtOfFile = conexion.getContentLength();
            Debug.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(Ziproot);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // The percentage is computed in long arithmetic, e.g. 512000 of 1024000 bytes
                // gives "50". It is sent as a string and parsed back in onProgressUpdate. Without
                // a known length (-1 or 0) no progress is sent.
                if (lenghtOfFile > 0) {
                    publishProgress("" + (int)((total * 100) / lenghtOfFile));
                }
                output.write(data, 0, count);
            }
            output.flush();
            //close connection
            output.close();
            input.close();
        } catch (Exception e) {
            // A failed download is not extracted: onPostExecute reports it through onTaskFail.
            Debug.PrintException(e);
            failed = true;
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
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        Debug.d("Download File Async", progress[0]);
        if (dialogShow) {
            dialog.UpdateProgress(Integer.parseInt(progress[0]));
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        // The dialog is closed here and shown again by the extraction task.
        onTaskStateListner.onTaskRunning();
        if (dialogShow) {
            dialog.dismiss();
        }
        if (failed) {
            onTaskStateListner.onTaskFail();
        } else {
            extractZIP();
        }
    }


    public void extractZIP() {
        // Unzipping runs in its own task to stay off the main thread. AsyncTask requires execute
        // to be called on the main thread.
        AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onTaskStateListner.onTaskRunning();
                if (dialogShow) {
                    dialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                onTaskStateListner.onTaskRunning();
                try {
                    extractFolder(Ziproot, UnZiproot);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // extractFolder catches its own errors and marks them in failed.
                if (failed) {
                    onTaskStateListner.onTaskFail();
                } else {
                    onTaskStateListner.onTaskCompleted();
                }

                if (dialogShow) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                Debug.d("Extract File Async", progress[0]);
                if (dialogShow) {
                    dialog.UpdateProgress(Integer.parseInt(progress[0]));
                }
            }
        };
        task.execute();
    }



    /**
     * Writes every entry under extractFolder and keeps its relative path. An error stops the loop
     * and marks the task failed; files already written stay on disk.
     */
    public void extractFolder(String zipFile, String extractFolder) {
        ZipFile zip = null;
        try {
            int BUFFER = 2048;
            File file = new File(zipFile);

            zip = new ZipFile(file);
            // mkdir creates only the last folder level. initPathForFrames has already created it.
            new File(extractFolder).mkdir();
            // The trailing separator stops a sibling such as "braces_sticker2" from passing the
            // prefix check.
            String canonicalRoot = new File(extractFolder).getCanonicalPath() + File.separator;
            Enumeration zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(extractFolder, currentEntry);
                // skip entries that would land outside the target folder
                if (!destFile.getCanonicalPath().startsWith(canonicalRoot)) {
                    continue;
                }
                File destinationParent = destFile.getParentFile();

                // create the parent directory structure if needed
                destinationParent.mkdirs();

                // Directory entries are only created as parents of files. An empty directory entry
                // produces nothing.
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip
                            .getInputStream(entry));
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[BUFFER];
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            BUFFER);
                    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();
                    dest.close();
                    is.close();
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "ERROR: " + e.getMessage());
            failed = true;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void initPathForFrames() {

        // RootDirPath is joined without a separator, so it must already end with one.
        frameRootFolder = Constant.RootDirPath  + filename;
        UnZiproot = frameRootFolder;
        // The zip is saved inside the same folder it is extracted into, so it sits beside the
        // unpacked files.
        Ziproot = frameRootFolder + "/" + zipName[position];
        frameRootDir = new File(frameRootFolder);
        if (!frameRootDir.exists()) {
            frameRootDir.mkdirs();
        }
    }

}
