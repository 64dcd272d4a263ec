/*
 * Lets the user place one sticker image over a background picture, fade it with a seek bar, and
 * save the combined result. The background comes from the intent's image path or from the last
 * entry of imageArray. It is drawn into img_sticker, and after a short delay the frame, image and
 * StickerView are all resized to the picture's aspect-fit size. A sticker path in the intent is
 * loaded and added as drawableSticker, which the seek bar and the colour list then change in
 * place. Saving renders layout_main_frame to a file, broadcasts ACTION_STICKER_FINISH, then sends
 * ACTION_DASH with the saved path once the ad is dismissed, and finishes. Back press asks to save
 * unless the sticker was deleted.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.Objetcs.ColorModel;
import dhn.test.android.stickerview.DrawableSticker;
import dhn.test.android.stickerview.Sticker;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.StickerColorAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StickerEditActivity extends LocalBaseActivity implements SeekBar.OnSeekBarChangeListener {
    private final String TAG = getClass().getSimpleName();
    private RecyclerView rv_sticker_color;
    private SeekBar seekbar_adjust;
    private StickerView stickerView;

    private FrameLayout layout_main_frame;
    private LinearLayout frm_seekbar_hue;
    ImageView img_save;
    private ImageView img_sticker;
    String flag, color;
    Bitmap sticker_bitmap, transBitmap, color_bitmap;
    StickerColorAdapter colorAdapter;
    ArrayList<ColorModel> color_data = new ArrayList<ColorModel>();
    /**
     * Set to "1" on save and on every seek bar change.
     */
    String flagsave = "0";
    private boolean isFromTattoo;
    private String image_path;
    private String stiker_path;
    /**
     * Starts true so back press shows the save dialog; it is cleared only when the sticker is
     * deleted, and back then exits without asking.
     */
    private boolean isEditChange = true;
    File pictureFile;

    /**
     * Index of the selected colour; initView marks color_data at this index as selected, so
     * sticker_colorArray needs at least six entries or get throws.
     */
    int lastsavePos = 5;
    /**
     * Null until the sticker image finishes loading; the colour and alpha handlers both act on
     * this one instance.
     */
    DrawableSticker drawableSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_edit);
        flag = "0";
        color = "#00000000";
        initImageLoader();
        initView();

        colorAdapter.setOnItemClickListener(new StickerColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {

                // Clears the old selection and marks the new one, notifying only those two rows so
                // just they are rebound.
                color_data.get(lastsavePos).isSelected = false;
                colorAdapter.notifyItemChanged(lastsavePos);
                color_data.get(item).isSelected = true;
                colorAdapter.notifyItemChanged(item);
                lastsavePos = item;

                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on anything else in the colour array.
                drawableSticker.setColor(Color.parseColor(color_data.get(item).color));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();
            }
        });

        img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processAd();
                rotateAd();
                try {
                    flagsave = "1";
                    setProgress(true, getResources().getColor(R.color.white));
                    // The view is locked before the frame is captured, and it stays locked because
                    // the activity finishes afterwards.
                    stickerView.setLocked(true);
                    Bitmap bm = Utils.getCacheBitMap(layout_main_frame);
                    // The file name passed in is the current imageArray size, so saving with three
                    // images in the list passes "3".
                    String imagePath = Utils.SaveFinalEffectImage(getActivity(), bm, String.valueOf(imageArray.size()));
                    Intent i = new Intent();
                    i.setAction("ACTION_STICKER_FINISH");
                    // ACTION_STICKER_FINISH goes out at once, while ACTION_DASH with the saved
                    // path waits until the ad is dismissed.
                    sendBroadcast(i);

                    final Intent dashIntent = new Intent();
                    dashIntent.setAction("ACTION_DASH");
                    final Bundle bundle = new Bundle();
                    bundle.putString("sticker_path", imagePath);
                    dashIntent.putExtras(bundle);
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            setProgress(false, getResources().getColor(R.color.white));
                            sendBroadcast(dashIntent);
                            finish();
                        }
                    });
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    private void initView() {
        rv_sticker_color = (RecyclerView) findViewById(R.id.rv_sticker_color);
        img_save = (ImageView) findViewById(R.id.img_save);
        seekbar_adjust = (SeekBar) findViewById(R.id.seekbar_adjust);
        seekbar_adjust.setOnSeekBarChangeListener(this);
        frm_seekbar_hue = (LinearLayout) findViewById(R.id.frm_seekbar_hue);
        img_sticker = (ImageView) findViewById(R.id.img_sticker);
        layout_main_frame = (FrameLayout) findViewById(R.id.layout_main_frame);
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();

        // getExtras() must be non-null; every extras read below assumes the activity was started
        // with a bundle.
        if (intent.getExtras().containsKey("isFromTattoo")) {
            isFromTattoo = intent.getExtras().getBoolean("isFromTattoo");
        }

        if (intent.getExtras().containsKey(Constant.image_path)) {
            image_path = intent.getExtras().getString(Constant.image_path);
        } else {
            // Without an explicit path, the most recent image in imageArray is used as the
            // background.
            image_path = imageArray.get(imageArray.size() - 1);
        }
        if (!image_path.startsWith("file://")) {
            image_path = "file://" + image_path;
        }
        if (isFromTattoo) {
            rv_sticker_color.setVisibility(View.GONE);
        } else {
            rv_sticker_color.setVisibility(View.GONE);
        }
        imageLoader.loadImage(image_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setProgress(false, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                img_sticker.setImageBitmap(loadedImage);

                // Waits one second so img_sticker has been laid out with the new bitmap before
                // getBitmapSize reads its measured size, which would still be stale or zero right
                // after setImageBitmap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBitmapSize(img_sticker);
                        setProgress(false, getResources().getColor(R.color.white));

                    }
                }, 1000);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setProgress(false, getResources().getColor(R.color.white));
            }
        });
        // Cleared first so a repeated call does not append the colour list twice.
        color_data.clear();
        String[] color_list = getResources().getStringArray(R.array.sticker_colorArray);
        for (int i = 0; i < color_list.length; i++) {
            color_data.add(new ColorModel(color_list[i], false));
        }
        color_data.get(lastsavePos).isSelected = true;
        colorAdapter = new StickerColorAdapter(this, color_data);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_sticker_color.setLayoutManager(mLayoutManager);
        rv_sticker_color.setItemAnimator(new DefaultItemAnimator());
        rv_sticker_color.setAdapter(colorAdapter);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        // Unlocked and unconstrained, so the sticker can be moved and scaled freely, even partly
        // outside the view.
        stickerView.setLocked(false);
        stickerView.setConstrained(false);
        stickerView.configStickerIcons();
        stickerView.setOnStickerOperationListener(mStickerView);
        // This listener forwards events to the StickerView itself, so sticker gestures still work
        // while the seek bar is toggled.
        stickerView.setOnTouchListener(hideAllViewTouch);

        // Without this extra no sticker is ever added, and drawableSticker stays null.
        if (intent.getExtras().containsKey("sticker_path")) {
            stiker_path = intent.getStringExtra("sticker_path");
            Debug.e(TAG, "stiker_path: " + stiker_path);
            if (!stiker_path.startsWith("file://")) {
                stiker_path = "file://" + stiker_path;
            }
            Debug.e(TAG, "stiker_path: " + stiker_path);

            imageLoader.loadImage(stiker_path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    sticker_bitmap = loadedImage;
                    initBitmapofStiker(sticker_bitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * A null bitmap is ignored. Otherwise the bitmap is wrapped in a new DrawableSticker at full
     * opacity (255), which becomes the instance the colour and alpha handlers change.
     */
    public void initBitmapofStiker(final Bitmap bitmap) {
        if (bitmap != null) {
            try {
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                stickerView.setVisibility(View.VISIBLE);
                drawableSticker = new DrawableSticker(drawable);
                drawableSticker.setAlpha(255);
                stickerView.addSticker(drawableSticker);
                stickerView.invalidate();
            } catch (Exception e) {
                Debug.PrintException(e);
            }

        }
    }

    /**
     * Writes the bitmap as a full-quality PNG to the file from getOutputMediaFile; failures are
     * only logged, and pictureFile keeps the target even when the write failed.
     */
    private void storeImage(Bitmap image) {
        pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Returns a fixed img.png inside the dot-named .TEMP folder on external storage, so each call
     * points at the same file and a new write replaces the old one; returns null if the folder
     * cannot be created.
     */
    private File getOutputMediaFile() {

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/.TEMP");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String mImageName = "img" + ".png";

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + mImageName);
        return mediaFile;
    }

    /**
     * Returns bm2, the SRC_ATOP pass. For an opaque overlayColor, every pixel takes that colour
     * but keeps its own alpha, so the sticker's outline stays and its fill becomes one flat
     * colour.
     */
    public static Bitmap changeBitmapColor(Bitmap src, int overlayColor) {
        Paint paint = new Paint();

        Bitmap bm1 = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm1);
        paint.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.OVERLAY));
        c.drawBitmap(src, 0, 0, paint);


        Bitmap bm2 = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(bm2);
        paint.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.SRC_ATOP));
        c1.drawBitmap(src, 0, 0, paint);
        return bm2;
    }

    /**
     * Draws src into a fresh, fully transparent ARGB_8888 bitmap with paint alpha value (0 to
     * 255); for example, 128 gives about half the source opacity. The local transBitmap hides the
     * field of the same name.
     */
    public Bitmap makeTransparent(Bitmap src, int value) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap transBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(value);
        canvas.drawBitmap(src, 0, 0, paint);
        return transBitmap;
    }

    /**
     * Computes the aspect-fit size of the drawable inside the view's measured box and resizes the
     * views to it. The view must already be measured and hold a drawable.
     */
    public void getBitmapSize(final ImageView imageView) {
        int ih = imageView.getMeasuredHeight();
        int iw = imageView.getMeasuredWidth();
        int iH = imageView.getDrawable().getIntrinsicHeight();
        int iW = imageView.getDrawable().getIntrinsicWidth();
        float ratioH = ih / (float) iH;
        float ratioW = iw / (float) iW;

        // The smaller ratio sets the scale. For example, a 1000x800 view and a 2000x1000 image
        // give ratioH 0.8 and ratioW 0.5, so the width stays 1000 and ih = 1000*1000/2000 = 500.
        if (ratioH <= ratioW) {
            // Integer math truncates the result, so the fitted size can be a pixel under the exact
            // ratio.
            iw = iW * ih / iH;
        } else {
            ih = iH * iw / iW;
        }
        Debug.e(TAG, "New Width => " + iw + " Height => " + ih);
        resizeAllImageView(iw, ih);

        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }

    /**
     * One centred LayoutParams instance is shared by all three views, so the image and sticker
     * layer line up exactly with the frame that is captured on save.
     */
    public void resizeAllImageView(int NewWidth, int NewHeight) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                NewWidth, NewHeight);
        layoutParams.gravity = Gravity.CENTER;

        layout_main_frame.setLayoutParams(layoutParams);
        img_sticker.setLayoutParams(layoutParams);
        stickerView.setLayoutParams(layoutParams);

    }

    /**
     * Hides the seek bar while the sticker is clicked or zoomed and shows it again when a drag
     * ends. Deleting the sticker leaves by the no-dialog back path.
     */
    StickerView.OnStickerOperationListener mStickerView = new StickerView.OnStickerOperationListener() {
        @Override
        public void onStickerAdded(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerClicked(@NonNull Sticker sticker) {
            frm_seekbar_hue.setVisibility(View.INVISIBLE);
        }


        @Override
        public void onStickerDeleted(@NonNull Sticker sticker) {
            // Cleared before onBackPressed so deleting the sticker leaves without the save dialog.
            isEditChange = false;
            onBackPressed();
        }

        @Override
        public void onStickerDragFinished(@NonNull Sticker sticker) {
            frm_seekbar_hue.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStickerTouchedDown(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerZoomFinished(@NonNull Sticker sticker) {
            frm_seekbar_hue.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStickerFlipped(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerDoubleTapped(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerEditClick(@NonNull Sticker sticker) {

        }
    };

    public void hideAllView() {
        frm_seekbar_hue.setVisibility(View.INVISIBLE);
    }

    public void showAllView() {
        frm_seekbar_hue.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true, so the event is consumed after the StickerView has handled it.
     */
    View.OnTouchListener hideAllViewTouch = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            if (view == stickerView) {
                view.onTouchEvent(event);
                // ACTION_MASK strips the pointer index. Secondary finger down and up events match
                // no case, so they do not toggle the seek bar.
                switch (event.getAction() & (MotionEvent.ACTION_MASK)) {

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // The seek bar reappears when the finger lifts or the gesture is
                        // cancelled, and hides for the whole press and move.
                        showAllView();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        hideAllView();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideAllView();
                        break;

                }
            }
            return true;
        }
    };

    /**
     * Progress is used directly as alpha (0 to 255), so the seek bar range should match it. It
     * does nothing until initBitmapofStiker has set drawableSticker.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Set before the null check, so moving the bar counts as a change even before a sticker
        // exists.
        flagsave = "1";
        if (drawableSticker == null) {
            return;
        }
        drawableSticker.setAlpha(progress);
        // The same instance is passed back to the view after its alpha changes, and the redraw
        // below shows the new opacity.
        stickerView.replace(drawableSticker);
        stickerView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onBackPressed() {
        // True unless the sticker was deleted, in which case the activity finishes after the ad
        // with no prompt.
        if (isEditChange) {
            ShowSaveChangesDialog();
        } else {
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    getActivity().finish();
                }
            });
        }
    }

    public void ShowSaveChangesDialog() {
        final Dialog dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Everything, including show(), is inside this check, so nothing appears if the dialog has
        // no window.
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The full-screen layout and transparent background let the inflated layout draw its
            // own dimmed backdrop and card.
            dialogspinner.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_save_change, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tvTitleText);
            tv_title.setTypeface(Utils.getBold(getActivity()));

            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView txt_save = (TextView) view.findViewById(R.id.txt_save);
            TextView txt_exit = (TextView) view.findViewById(R.id.txt_exit);

            dialogspinner.setContentView(view);
            dialogspinner.show();
            // Close only dismisses the dialog and keeps the editor open.
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                }
            });
            // Follows the same steps as the save button, except that with no internet it skips the
            // ad and finishes at once.
            txt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                    setProgress(true, getResources().getColor(R.color.white));
                    // Locked before capture, as in the save button handler.
                    stickerView.setLocked(true);
                    Bitmap bm = Utils.getCacheBitMap(layout_main_frame);
                    String imagePath = Utils.SaveFinalEffectImage(getActivity(), bm, String.valueOf(imageArray.size()));
                    Intent i = new Intent();
                    i.setAction("ACTION_STICKER_FINISH");
                    sendBroadcast(i);

                    final Intent dashIntent = new Intent();
                    dashIntent.setAction("ACTION_DASH");
                    final Bundle bundle = new Bundle();
                    bundle.putString("sticker_path", imagePath);
                    dashIntent.putExtras(bundle);
                    if (Utils.isInternetConnected(getActivity())) {
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                setProgress(false, getResources().getColor(R.color.white));
                                sendBroadcast(dashIntent);
                                finish();
                            }
                        });
                    } else {
                        setProgress(false, getResources().getColor(R.color.white));
                        sendBroadcast(dashIntent);
                        finish();
                    }
                }
            });
            // Exit finishes after the ad without saving or sending either broadcast.
            txt_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            getActivity().finish();
                        }
                    });
                }
            });
        }
    }
}
