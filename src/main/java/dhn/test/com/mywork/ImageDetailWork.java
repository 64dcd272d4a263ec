/*
 * Shows one saved picture from the user's own work at full size with pinch zoom, and lets the user
 * step through the others, delete it, share it or set it as wallpaper. The intent brings a start
 * index, a count and, optionally, the picture itself as JSON. The list is then read from storage
 * on a posted runnable, which resets total to the real list size. startPos indexes imageData and
 * photo holds the picture on screen: getImages copies the entry at startPos into photo, loadImage
 * draws it, and the arrow tints follow startPos. Delete, share and wallpaper need read/write
 * permission and act on photo's stored file path.
 */
package dhn.test.com.mywork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.FrameData;
import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.Objetcs.MyQueue;
import dhn.test.android.downloadimage.AsyncListener;
import dhn.test.android.downloadimage.DownloadImageFile;
import dhn.test.android.pinchzoom.PhotoViewAttacher;
import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.ApiClient.ApiClient;
import dhn.test.com.ApiClient.ApiInterface;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.MyApplication;
import dhn.test.com.photosuit.R;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailWork extends LocalBaseActivity {

    private String TAG = getClass().getSimpleName();

    private LinearLayout frmShare;
    private LinearLayout frmDownload;
    private FrameLayout frm_next;
    private FrameLayout frm_previous;

    private ImageView imgFullPhoto;
    private ImageView img_next;
    private ImageView img_previous;
    private PhotoViewAttacher mAttacher;
    private LinearLayout frmSetAsWallpaper;
    private ImageView imgDownload;

    private TextView tvTitleText;
    private ApiInterface mAPIService;
    /**
     * The picture currently on screen and the target of delete, share and wallpaper; it is set
     * from the intent's JSON or from imageData at startPos.
     */
    private FrameData photo;
    /**
     * Saved works in the order storage returns them, refilled by GetImagesFromSdcard; startPos
     * indexes into this list.
     */
    private ArrayList<FrameData> imageData = new ArrayList<FrameData>();
    DownloadImageFile downloadImageFile;
    /**
     * When true, a finished download hands the shown photo's stored path back to the caller
     * through handleImageResult, which closes this screen.
     */
    boolean isHandleimage = false;


    /**
     * Shared by the delete, wallpaper and share buttons; the ad calls run on every tap, even when
     * permission is missing and the action is skipped.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            processAd();
            rotateAd();
            boolean isReturn = false;
            // Without storage permission only the permission dialog opens and nothing else runs,
            // so the user has to tap again after granting it.
            if (!canReadWritePermission()) {
                isReturn = true;
                openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION);
            }
            if (!isReturn) {
                if (v == frmDownload) {
                    // In My Work this button removes the saved picture from storage
                    if (photo.sdcardPath != null && photo.sdcardPath.length() > 0) {
                        File sourceLocation = new File(photo.sdcardPath);
                        Utils.deletefromSDCard(getActivity(), sourceLocation);
                        // The reload is posted, so when updatedeleteData runs, startPos still
                        // holds the deleted picture's index and total already counts the shorter
                        // list.
                        GetImagesFromSdcard(1);
                    } else {
                        alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == frmSetAsWallpaper) {
                    onClickOfSetAsWallpaper();
                } else if (v == frmShare) {
                    onClickShare();
                }
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread after the current callback returns.
     */
    Handler handler = new Handler();


    /**
     * Arrow navigation is refused while offline: the no-connection dialog is shown and startPos
     * stays unchanged.
     */
    View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isInternetConnected(getActivity())) {
                alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } else {
                if (v == frm_next) {
                    goToNext();
                } else if (v == frm_previous) {
                    goToPrevious();
                }
            }
        }

    };

    /**
     * Index of the shown picture in imageData; total is the list length, first taken from the
     * intent and later replaced by the loaded list's size.
     */
    private int startPos = 0;
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details_workgallery);
        mAPIService = ApiClient.getClient().create(ApiInterface.class);
        initView();
        getIntentData();
        initImageLoader();
        // Posted, so imageData is still empty when the check below runs; a photo from the intent
        // is shown directly, otherwise the posted load shows the one at startPos.
        GetImagesFromSdcard(0);
        required_width = ChangeConstants.getDefaultThumbImageWidth(getActivity());

        if (photo != null) {
            loadImage();
        } else {
            getImages();
        }
        // Ads are requested only if a connection exists when the screen is created.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    private void initView() {
        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        mAttacher = new PhotoViewAttacher(imgFullPhoto);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        frm_next = (FrameLayout) findViewById(R.id.frm_next);
        frm_next.setOnClickListener(nxtPrevClickListener);
        frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
        frm_previous.setOnClickListener(nxtPrevClickListener);
        frmDownload = (LinearLayout) findViewById(R.id.frmDownload);
        frmDownload.setOnClickListener(imageClickListener);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        frmShare = (LinearLayout) findViewById(R.id.frmShare);
        frmShare.setOnClickListener(imageClickListener);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        img_next = (ImageView) findViewById(R.id.img_next);
        img_previous = (ImageView) findViewById(R.id.img_previous);
        frmSetAsWallpaper = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
        frmSetAsWallpaper.setOnClickListener(imageClickListener);
        tvTitleText.setText(R.string.mywork);
    }


    /**
     * Clears and refills the list on the next main-loop pass. Without permission the list stays
     * empty and total becomes 0. Mode 1 (after a delete) also moves to a neighbouring picture; any
     * other value reloads, and shows the picture at startPos while none is shown yet.
     */
    public void GetImagesFromSdcard(final int isupdate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps repeated calls, such as one after each delete, from
                // duplicating entries.
                imageData.clear();
                if (canReadWritePermission()) {

                    imageData.addAll(Utils.getMyWorksFromSdcard());
                }
                // From here total matches the stored list; with 4 saved works, goToNext stops once
                // startPos reaches 3.
                total = imageData.size();
                if (isupdate == 1) {
                    updatedeleteData();
                } else if (photo == null) {
                    getImages();
                }


            }
        });
    }

    /**
     * The progress overlay is hidden first; the wallpaper flow continues only when photo has a
     * non-empty stored path.
     */
    private void onClickOfSetAsWallpaper() {
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        if (photo.sdcardPath != null && photo.sdcardPath.length() > 0) {
            setAsWallPaper(photo.sdcardPath);
        } else {
            alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    /**
     * Scans the file into the media store to obtain a content Uri, then offers apps that can use
     * the image; a path that is not a regular file does nothing.
     */
    public void setAsWallPaper(final String image_path) {
        try {
            File f = new File(image_path);
            if (f.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{f.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri picUri) {
                                // The scan-completed callback is not delivered on the main thread,
                                // so the progress and chooser work is moved onto it with
                                // runOnUiThread.
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                                            Debug.e(TAG, "picUri : " + String.valueOf(picUri));
                                            try {
                                                // ACTION_ATTACH_DATA asks other apps to use the
                                                // image, for example as wallpaper; if starting the
                                                // chooser throws, a plain ACTION_VIEW of the same
                                                // Uri is tried instead.
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(picUri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                Debug.PrintException(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(picUri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e1) {
                                                    Debug.PrintException(e1);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Debug.PrintException(e);
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                    alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Debug.PrintException(e);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }


    /**
     * Uses the reloaded total, which is one less than before the delete. Deleting the last of 3
     * (startPos 2) gives total 2, startPos equals total, and goToPrevious shows index 1. Deleting
     * the only picture gives total 0 and closes the screen. Deleting index 1 of 3 also steps back,
     * to index 0.
     */
    private void updatedeleteData() {

        if (startPos == total) {
            if (total == 0) {
                getActivity().onBackPressed();
            } else {
                goToPrevious();
            }
        } else {
            // At index 0 the next picture has moved into the deleted one's place: reload it.
            if (startPos == 0) {
                getImages();
            } else {
                goToPrevious();
            }
        }

    }


    /**
     * Shares the stored file of photo; a picture without a stored path only gets a toast.
     */
    public void onClickShare() {
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        if (photo.sdcardPath != null && photo.sdcardPath.length() > 0) {
            showSaveSharePhotoDialog(getActivity(), photo.sdcardPath);
        } else {
            alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * The overlay shown here stays up until something hides it, such as onActivityResult when the
     * user comes back from the share flow.
     */
    public void showSaveSharePhotoDialog(final Activity activity, final String image_path) {
        setProgress(true, getResources().getColor(R.color.white));

        ChangeConstants.shareImageDialog(activity, image_path, getString(R.string.app_name));
    }

    /**
     * Download completion callback; a false result or an empty stored path leaves the screen as it
     * is.
     */
    AsyncListener mAsyncListener = new AsyncListener() {

        @Override
        public void responcedata(Boolean responce, MyQueue queueitem) {
            if (responce) {
                // The saved file is looked up by the queued item's photo id, which need not be the
                // photo on screen.
                String sdcardPath = Utils.getSDCardPath(getActivity(),
                        queueitem.photo.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    Debug.e("sdcardPath", sdcardPath);
                    File outPutFile = new File(sdcardPath);
                    // Refreshing the gallery and sending the local image_downloaded broadcast let
                    // the system gallery and in-process receivers see the new file.
                    Utils.refreshGallery(getActivity(), outPutFile);
                    try {
                        LocalBroadcastManager
                                .getInstance(getActivity())
                                .sendBroadcast(new Intent("image_downloaded"));
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                    initDownloadBtn();
                    if (queueitem.isShare) {
                        ChangeConstants.shareImageDialog(getActivity(), sdcardPath, queueitem.photo.file);
                    } else {
                        alert.showAlertToast(getActivity(),
                                getString(R.string.Downloaded_successfully));
                    }
                    // handleImageResult finishes the activity, so this step comes last; it looks
                    // up the path of the shown photo, not the downloaded item.
                    if (isHandleimage) {
                        handleImageResult(
                                Utils.getSDCardPath(getActivity(),photo.id));
                    }
                }
            }
        }
    };

    /**
     * Advances only while startPos is below total - 1. With total 3, index 1 becomes 2, and
     * getImages then greys the next arrow. At index 2 the arrow is only greyed and nothing else
     * changes.
     */
    private void goToNext() {
        Log.e(TAG, "goToNext: startpos --  before " + startPos + " " + (total - 1));
        if (startPos < total - 1) {
            startPos = startPos + 1;
            Log.e(TAG, "goToNext: startpos -- " + startPos);
            enableNext();
            // Both arrows are first reset to white, and getImages then greys whichever edge the
            // new index sits on.
            enablePrevious();
            getImages();
            processAd();
            rotateAd();
        } else {
            disableNext();
        }
    }

    /**
     * Mirror of goToNext: index 1 becomes 0 and getImages greys the previous arrow, while at 0 the
     * arrow is only greyed.
     */
    private void goToPrevious() {
        Log.e(TAG, "goToPrevious: startpos -- before " + startPos);
        if (startPos > 0) {
            startPos = startPos - 1;
            Log.e(TAG, "goToPrevious: startpos -- " + startPos);
            enableNext();
            enablePrevious();
            getImages();
            processAd();
            rotateAd();
        } else {
            disablePrevious();
        }
    }

    /**
     * MULTIPLY with gray darkens the icon, and white leaves it as drawn. The tint is purely
     * visual; the bounds checks in goToNext and goToPrevious do the limiting.
     */
    private void disableNext() {
        img_next.setColorFilter(
                ContextCompat.getColor(getActivity(),R.color.gray),
                android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        img_next.setColorFilter(
                ContextCompat.getColor(getActivity(),R.color.white),
                android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        img_previous.setColorFilter(
                ContextCompat.getColor(getActivity(),R.color.gray),
                android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        img_previous.setColorFilter(
                ContextCompat.getColor(getActivity(),R.color.white),
                android.graphics.PorterDuff.Mode.MULTIPLY);
    }


    /**
     * The start and total extras arrive as strings and are parsed, so a non-numeric value throws
     * out of onCreate. Category carries a FrameData as JSON, which Gson turns into photo.
     */
    private void getIntentData() {
        Debug.e(TAG, "getIntentData:1:");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            Debug.e(TAG, "getIntentData:2:");
            if (bundle.containsKey("start")) {
                startPos = Integer.parseInt((bundle.getString("start")));
                Log.e(TAG, "getIntentData: startPos::: " + startPos);
            }
            if (bundle.containsKey("total")) {
                total = Integer.parseInt((bundle.getString("total")));
            }
            if (bundle.containsKey("Category")) {
                String Category = bundle.getString("Category");
                Debug.e(TAG, "Category Image Deatails::" + Category);
                photo = new FrameData();
                Gson gson = new Gson();

                photo = gson.fromJson(Category, FrameData.class);
                Log.e(TAG, "getIntentData: loagimage  photo id - " + photo.id + " " + startPos);
            }
        }
        if (startPos == 0)
            disablePrevious();
        // With a single picture both arrows start greyed.
        if (total == 1) {
            disablePrevious();
            disableNext();
        }
    }


    private int required_width;

    /**
     * Tints the edge arrows for startPos, then shows imageData[startPos] if the list is long
     * enough. Before the list is loaded, or past its end, photo and the view keep their current
     * values.
     */
    private void getImages() {
        if (startPos == total - 1)
            disableNext();
        if (startPos == 0)
            disablePrevious();
        try {
            if (imageData.size() > startPos) {
                photo = imageData.get(startPos);
                loadImage();
            }
        } catch (Exception e) {
            // An out-of-range index such as a negative start makes get throw; the exception is
            // logged here instead of ending the screen.
            Debug.PrintException(e);
        }
    }


    /**
     * Clears the view before loading so the previous picture does not stay visible while the new
     * one arrives. The loader callbacks pair with the progress overlay: it is shown on start and
     * hidden on completion, failure or cancel.
     */
    private void loadImage() {
        imgFullPhoto.setImageResource(android.R.color.transparent);
        imgFullPhoto.setImageBitmap(null);
        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(), photo),
                imgFullPhoto, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        try {
                            setProgress(false,
                                    getResources().getColor(R.color.colorPrimary));
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        try {
                            setProgress(false,
                                    getResources().getColor(R.color.colorPrimary));
                            // The zoom helper recomputes its matrix for the new drawable; without
                            // this, the previous picture's scale and offset would apply.
                            mAttacher.update();
                            initNextPrevious();

                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }


                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        try {
                            setProgress(false,
                                    getResources().getColor(R.color.colorPrimary));
                            alert.showAlertToast(getActivity(),
                                    getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }


                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        setProgress(true,
                                getResources().getColor(R.color.white));

                    }
                });

    }

    private void initNextPrevious() {
        if (startPos == total - 1) {

        }
        if (startPos == 0) {

        }
    }

    /**
     * Stores the list and its total on the application object for other screens to read; if the
     * application is not a MyApplication, the cast fails and the error is only logged.
     */
    public void setImageData(Context context, ArrayList<ImageData> images, int totalimages) {
        try {
            MyApplication app = ((MyApplication) context.getApplicationContext());
            app.setImageData(images);
            app.settotalImages(totalimages);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }


    /**
     * Returns the path to the caller under the sdcardPath key with RESULT_OK and closes this
     * screen.
     */
    public void handleImageResult(String path) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("sdcardPath",path);
        setResult(RESULT_OK,returnIntent);
        finish();

    }

    private void initDownloadBtn() {
    }

    /**
     * Starts the background download only after the output folder is created and its path is
     * non-empty. The result reaches mAsyncListener, and an interstitial is shown when the task
     * completes.
     */
    private void DownloadFile(final Activity activity, MyQueue myQueue) {

        try {
            String outputDirPath = Utils.CreateDir(getActivity(), true);
            if (outputDirPath != null && outputDirPath.length() != 0) {

                downloadImageFile = new DownloadImageFile(activity, myQueue,
                        Configuration.ORIENTATION_PORTRAIT, mAsyncListener,
                        new DownloadImageFile.OnTaskStateListner() {

                            @Override
                            public void onTaskStarted() {
                            }

                            @Override
                            public void onTaskRunning() {

                            }

                            @Override
                            public void onTaskCompleted() {
                                onDownloadInterstitalAD(ImageDetailWork.this.getActivity());
                            }

                            @Override
                            public void onTaskFail() {
                            }
                        });
                downloadImageFile.execute();
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false,
                getResources().getColor(R.color.colorPrimary));
    }
}
