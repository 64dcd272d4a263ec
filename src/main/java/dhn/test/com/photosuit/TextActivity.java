/*
 * Lets the user type a caption, place it as a text sticker over an image named in the launching
 * intent, style it, and return a flattened picture. onCreate loads the image, sizes the frame to
 * the image's fitted bounds, fills the font and color galleries, wires the controls to shared
 * listeners, builds one TextSticker and opens the text-entry dialog. Each style control changes
 * textSticker, then runs resizeText, replace and invalidate so the StickerView redraws that same
 * sticker. The font, color and shadow panels each keep a last confirmed value (lastFont, lastcol,
 * lastshadCol) that the panel's tick button commits and its close button puts back. Saving draws
 * layout_main_frame into an image file and returns its path under "text_path" once processDirectAd
 * reports the ad dismissed.
 */
package dhn.test.com.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.Objetcs.ColorModel;
import dhn.test.android.Objetcs.FontModel;
import dhn.test.android.stickerview.Sticker;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.stickerview.TextSticker;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.ColorAdapter;
import dhn.test.com.Adapter.FontAdapter;

import java.io.File;
import java.util.ArrayList;

public class TextActivity extends LocalBaseActivity
{
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * The text-entry dialog currently held; openEditTextFonts stores a new one after
     * dismissTextDialog has closed and cleared the previous one, and onDestroy dismisses it.
     */
    private Dialog dialog;
    /**
     * selectedColor is the live text color and lastcol the one confirmed with the color tick,
     * which the color close button restores; shadowColor and lastshadCol play the same two roles
     * for the shadow; otherColor starts as the second colorArray entry.
     */
    private String selectedColor, lastcol, otherColor, lastshadCol, shadowColor;
    private AlertDialog materialDialog;
    private ImageView img_sticker;
    private ImageLoader imageLoader;
    /**
     * Image URI from the launching intent's Constant.image_path extra, loaded with ImageLoader in
     * onCreate.
     */
    private String image_path;
    private LinearLayout ll_text_main;
    private LinearLayout ll_img_save;
    /**
     * The single StickerView that hosts textSticker; its operation listener and touch handler are
     * set in onCreate.
     */
    private StickerView stickerView;
    /**
     * Maximum text size handed to the sticker; the size bar sets it to progress plus 5, so the
     * starting 30 matches a progress of 25.
     */
    private int textMaxSize = 30;
    /**
     * Shadow offset used for both x and y; the offset bar maps progress p to p / 5 - 10.
     */
    private int shadowOffset = 0;
    /**
     * Shadow blur radius; onCreate sets it to 10 before the sticker's first shadow layer, and the
     * radius bar maps progress p to p / 5.
     */
    private int shadowRadius = 0;
    /**
     * No shown code assigns it, so text color picks always land in selectedColor.
     */
    private boolean useFirstColor = true;
    /**
     * No shown code assigns it, so onCreate takes the applyColors(selectedColor, selectedColor)
     * branch.
     */
    private boolean useSingleColor = true;
    /**
     * The one sticker edited here; it is created near the end of onCreate and added to stickerView
     * only when the first text entry is confirmed.
     */
    private TextSticker textSticker;
    /**
     * Font chosen in the font gallery; the style radios and text entry build styled faces from it
     * with Typeface.create.
     */
    private Typeface selectedFont;
    /**
     * The last face made from selectedFont plus a style and set on the sticker.
     */
    private Typeface textTypeface;
    /**
     * Style of the checked radio: Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC.
     */
    private int currentStyle = Typeface.NORMAL;
    /**
     * Stays Typeface.NORMAL. Text entry rebuilds the face with it.
     */
    private int textStyle = Typeface.NORMAL;
    /**
     * Tick and close buttons of the font, color, shadow and text format panels; all eight share
     * mOnClickListener.
     */
    private ImageView im_font_close, im_font_tick, im_col_tick, im_col_close, im_shadow_tick, im_shadow_close, im_text_close, im_text_tick;
    /**
     * Panel with the four style radios, opened through ll_img_normal_bold_font.
     */
    private LinearLayout textFormatLayout;

    File file;
    /**
     * Frame holding the image and the sticker layer; it is resized to the fitted image bounds and
     * is what the save paths draw into a bitmap.
     */
    private FrameLayout layout_main_frame;
    /**
     * Container for the option panels; it is shown while a panel is open and hidden while a finger
     * is down on the sticker view.
     */
    LinearLayout allLayout;
    ImageView img_textStyle, img_textColor, img_font, img_save;
    /**
     * textStyleLayout is the shadow panel, opened by ll_img_textStyle and closed by the shadow
     * tick and close buttons.
     */
    LinearLayout fontLayout, colorLayout, textStyleLayout, ll_img_textStyle, ll_img_font, ll_img_textColor, ll_img_normal_bold_font;
    /**
     * Horizontal pickers; colorGallery and shadowcolorGallery list the same colorArray entries.
     */
    Gallery fontGallery, colorGallery, shadowcolorGallery;
    FontAdapter fontAdapter;
    ColorAdapter colorAdapter, shadowcolorAdapter;
    /**
     * seekBar sets text size, shadwoXYSeekBar the shadow offset, shadowRadiosSeekBar the shadow
     * radius and textOpacitySeekBar the alpha; all four share monSeekBarChangeListener.
     */
    SeekBar seekBar, shadwoXYSeekBar, shadowRadiosSeekBar, textOpacitySeekBar;
    /**
     * Last text confirmed in the entry dialog; the sticker's edit icon reopens the dialog
     * prefilled with it.
     */
    String textString;
    /**
     * Font restored by the font close button; it is recorded when the font panel opens and again
     * when its tick is pressed.
     */
    Typeface lastFont;
    /**
     * Which style radio is on; set_select_style reads them in this order, and each radio handler
     * sets at most one of them true.
     */
    boolean bold = false, bold_italic = false, italic = false;
    RadioButton radio_normal, radio_bold, radio_italic, radio_boldItalic;
    ImageView img_normal_bold_font;
    /**
     * Gallery rows; isSelected marks the highlighted entry.
     */
    ArrayList<FontModel> font_data = new ArrayList<>();
    /**
     * Both color galleries are filled from this same list, so both color listeners clear and set
     * isSelected on the same ColorModel objects.
     */
    ArrayList<ColorModel> color_data = new ArrayList<>();

    private boolean isFirstTime = true;
    /**
     * Set false just before calls that leave the activity, so onBackPressed skips its prompt.
     */
    private boolean isEditChange = true;

    AdapterView.OnItemClickListener mOnFontItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            // All flags are cleared before row i is marked, so exactly one font row is flagged
            // when the list is handed back to the adapter.
            for (int j = 0; j < font_data.size(); j++)
            {
                font_data.get(j).isSelected = false;
            }
            font_data.get(i).isSelected = true;
            fontAdapter.addAll(font_data);

            // The face is set exactly as loaded from the clicked row's asset path; a style is
            // applied only when a style radio is clicked.
            selectedFont = Typeface.createFromAsset(getActivity().getAssets(), fontAdapter.getItem(i).font);

            // The update sequence the other controls also use: set the property, resizeText,
            // replace the sticker in stickerView, then invalidate to redraw.
            textSticker.setTypeface(selectedFont);
            textSticker.resizeText();
            stickerView.replace(textSticker);
            stickerView.invalidate();
        }
    };

    //text color selection
    AdapterView.OnItemClickListener mOnColorItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            Log.i("check", "in textcolor text" + i);
            // Marks only row i as selected, then records that row's color string.
            for (int j = 0; j < color_data.size(); j++)
            {
                color_data.get(j).isSelected = false;
            }
            color_data.get(i).isSelected = true;
            colorAdapter.addAll(color_data);
            if (useFirstColor)
            {
                selectedColor = colorAdapter.getItem(i).color;
            } else
            {
                otherColor = colorAdapter.getItem(i).color;
            }

            // Color strings are parsed with Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot read.
            textSticker.setTextColor(Color.parseColor(selectedColor));
            textSticker.resizeText();
            stickerView.replace(textSticker);
            stickerView.invalidate();
            // Opacity is reapplied after the redraw, taking the alpha from the opacity bar, which
            // text entry sets to 255 of 255.
            textSticker.setAlpha(textOpacitySeekBar.getProgress());
        }
    };

    // shadow color
    AdapterView.OnItemClickListener mOnShadowColorItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {

            // Same selection marking as the text color gallery, on the shared color_data list; the
            // pick becomes shadowColor, while lastshadCol changes only on the shadow tick.
            for (int j = 0; j < color_data.size(); j++)
            {
                color_data.get(j).isSelected = false;
            }
            color_data.get(i).isSelected = true;
            shadowcolorAdapter.addAll(color_data);
            shadowColor = shadowcolorAdapter.getItem(i).color;

            // The offset is passed as both dx and dy, so the shadow moves diagonally by equal
            // amounts.
            textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
            textSticker.resizeText();
            stickerView.replace(textSticker);
            stickerView.invalidate();
        }
    };

    // text size, shadow and opacity seek bars
    SeekBar.OnSeekBarChangeListener monSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b)
        {

            // One listener serves all four bars, and the bar's id picks the property. The fromUser
            // flag is ignored, so setProgress calls from code, such as the 255 set after text
            // entry, also run the matching case.
            switch (seekBar.getId())
            {

                case R.id.seekBar:
                    // Example: progress 25 gives textMaxSize 30; the minimum is set to 20 on every
                    // change.
                    textMaxSize = i + 5;
                    textSticker.setMaxTextSize(textMaxSize);
                    textSticker.setMinTextSize(20f);
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();
                    break;

                case R.id.shadwoXYSeekBar:

                    // Integer division, then a shift: progress 0 gives -10, 50 gives 0, 54 gives
                    // 10 - 10 = 0 and 75 gives 5.
                    shadowOffset = i / 5 - 10;
                    textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();
                    break;

                case R.id.shadowRadiosSeekBar:
                    // Progress 23 gives 23 / 5 = 4, so each five units of progress change the
                    // radius by one.
                    shadowRadius = i / 5;
                    textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();
                    break;

                case R.id.textOpacitySeekBar:

                    try
                    {
                        // The bar's progress goes straight to setAlpha; text entry sets the bar's
                        // max to 255, keeping values within 0 to 255. Any exception is only
                        // logged.
                        textSticker.setAlpha(i);
                        textSticker.resizeText();
                        stickerView.replace(textSticker);
                        stickerView.invalidate();
                    } catch (Exception e)
                    {
                        Debug.PrintException(e);
                    }

                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Every click on a wired button first runs the ad hooks, then sets the Common_Counter
            // preference to 0 and calls Utils.incrementCommonCounter, even when the permission
            // check below stops the action.
            processAd();
            rotateAd();

            try
            {
                Utils.setPref(getActivity(), "Common_Counter", 0);
                Utils.incrementCommonCounter(getActivity());
            } catch (Exception e)
            {
                Debug.PrintException(e);
            }

            Intent resultIntent;
            boolean isReturn = false;

            // Without read/write permission the permission dialog opens and no branch below runs,
            // so the tick and close buttons also do nothing until permission is granted.
            if (!canReadWritePermission())
            {
                isReturn = true;
                openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION);
            }

            if (!isReturn)
            {
                if (view == ll_img_save)
                {
                    // Locked before the capture; layout_main_frame is drawn to a bitmap and passed
                    // to Utils.SaveFinalEffectImage together with imageArray's size as a string.
                    stickerView.setLocked(true);
                    Bitmap bm = Utils.getCacheBitMap(layout_main_frame);
                    String imagePath = Utils.SaveFinalEffectImage(getActivity(), bm, String.valueOf(imageArray.size()));

                    resultIntent = new Intent();
                    resultIntent.putExtra("text_path", imagePath);

                    // setResult and finish wait for the ad callback, so the caller receives
                    // "text_path" only after processDirectAd calls onAdsDismissed.
                    processDirectAd(getActivity(), new OnAdsListner()
                    {
                        @Override
                        public void onAdsDismissed()
                        {
                            TextActivity.this.setResult(RESULT_OK, resultIntent);
                            TextActivity.this.finish();
                        }
                    });


                } else if (view == ll_img_font)
                {
                    // The four bar buttons only open their panels; the property changes happen
                    // live in the gallery, seek bar and radio listeners.
                    ApplyFont();
                } else if (view == ll_img_textColor)
                {
                    ApplyTextColor();
                } else if (view == ll_img_textStyle)
                {
                    ApplyTextStyle();
                } else if (view == ll_img_normal_bold_font)
                {
                    ApplyFontStyle();
                } else if (view == im_font_tick)
                {
                    // Commits the font shown now; from here on the close button restores this one.
                    lastFont = selectedFont;
                    img_save.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(fontLayout);
                    showView(ll_text_main);
                } else if (view == im_font_close)
                {
                    img_save.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(fontLayout);
                    showView(ll_text_main);
                    // Puts back lastFont, which ApplyFont recorded when the panel opened, so close
                    // undoes every font picked while the panel was open.
                    textSticker.setTypeface(lastFont);
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();
                }

                // These checks are separate ifs, but a click has a single source view, so at most
                // one of them runs.
                if (view == im_col_tick)
                {
                    // Confirms the current text color as the one restored by later cancels.
                    lastcol = selectedColor;
                    img_save.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(colorLayout);
                    showView(ll_text_main);
                }
                if (view == im_col_close)
                {
                    img_save.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(colorLayout);
                    showView(ll_text_main);
                    // Restores lastcol and redraws at full alpha, then reapplies the opacity bar's
                    // value, as the live color listener does.
                    textSticker.setTextColor(Color.parseColor(lastcol));
                    textSticker.setAlpha(255);
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();
                    textSticker.setAlpha(textOpacitySeekBar.getProgress());
                }
                if (view == im_shadow_close)
                {
                    img_save.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textStyleLayout);
                    showView(ll_text_main);

                    // Cancelling resets the shadow to radius 10 and offset 0, in the last
                    // confirmed color lastshadCol; the two shadow seek bars keep their positions.
                    shadowOffset = 0;
                    shadowRadius = 10;

                    textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(lastshadCol));
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();


                }
                if (view == im_shadow_tick)
                {
                    // Confirms the shadow color; radius and offset are not committed, and the
                    // shadow close button sets them to fixed values.
                    lastshadCol = shadowColor;
                    img_save.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textStyleLayout);
                    showView(ll_text_main);
                }
                if (view == im_text_close)
                {
                    img_save.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textFormatLayout);

                    showView(ll_text_main);
                    // Cancelling the format panel sets the radios and flags back to normal and
                    // currentStyle to NORMAL.
                    setallunCheck();
                    bold = false;
                    italic = false;
                    bold_italic = false;
                    set_select_style();
                    currentStyle = Typeface.NORMAL;

                    // A freshly loaded OpenSans-Regular face is compared with the sticker's face:
                    // if they are equal, that face is set; otherwise selectedFont is rebuilt in
                    // NORMAL style.
                    Typeface defaultType = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
                    Log.e(TAG, "onClick: ----" + textSticker.getTypeface());
                    if (textSticker.getTypeface().equals(defaultType))
                    {
                        textSticker.setTypeface(defaultType);
                    } else
                    {
                        textTypeface = Typeface.create(selectedFont, currentStyle);
                        textSticker.setTypeface(textTypeface);
                    }
                }
                if (view == im_text_tick)
                {
                    // Only closes the panel, because the style was already applied when its radio
                    // was clicked.
                    img_save.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textFormatLayout);
                    showView(ll_text_main);
                }
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        // ImageLoader.getInstance returns the library's shared loader, which must be initialised
        // before loadImage is called.
        imageLoader = ImageLoader.getInstance();
        img_sticker = (ImageView) findViewById(R.id.img_sticker);

        Intent intent = getIntent();
        image_path = intent.getStringExtra(Constant.image_path);
        Log.e(TAG, "onCreate: ---- " + image_path);

        // The image loads only when the extra is present; without it, or when loading fails or is
        // cancelled, the frame keeps its layout size and getBitmapSize never runs.
        if (intent.hasExtra(Constant.image_path))
        {
            image_path = intent.getStringExtra(Constant.image_path);
            imageLoader.loadImage(image_path, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    img_sticker.setImageBitmap(loadedImage);

                    // getBitmapSize reads measured sizes, so it runs one second later to let the
                    // view lay out with the new bitmap; the Handler posts to the looper of the
                    // thread running this callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getBitmapSize(img_sticker);
                        }
                    }, 1000);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
        }

        // Unlocked and constrained while editing; both save paths lock it just before the capture.
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.configStickerIcons();
        stickerView.setOnStickerOperationListener(mStickerView);
        // Touches on the sticker view go through hideAllViewTouch, which hides the bottom bar
        // during a gesture.
        stickerView.setOnTouchListener(hideAllViewTouch);

        ll_text_main = (LinearLayout) findViewById(R.id.ll_text_main);

        im_font_close = (ImageView) findViewById(R.id.im_font_close);

        im_font_tick = (ImageView) findViewById(R.id.im_font_tick);

        im_col_tick = (ImageView) findViewById(R.id.im_col_tick);

        im_col_close = (ImageView) findViewById(R.id.im_col_close);

        im_shadow_tick = (ImageView) findViewById(R.id.im_shadow_tick);

        im_shadow_close = (ImageView) findViewById(R.id.im_shadow_close);

        im_text_tick = (ImageView) findViewById(R.id.im_text_tick);

        im_text_close = (ImageView) findViewById(R.id.im_text_close);

        // All tick and close buttons share one listener, which tells them apart by the clicked
        // view.
        im_text_close.setOnClickListener(mOnClickListener);
        im_text_tick.setOnClickListener(mOnClickListener);
        im_shadow_close.setOnClickListener(mOnClickListener);
        im_shadow_tick.setOnClickListener(mOnClickListener);
        im_font_close.setOnClickListener(mOnClickListener);
        im_font_tick.setOnClickListener(mOnClickListener);
        im_col_tick.setOnClickListener(mOnClickListener);
        im_col_close.setOnClickListener(mOnClickListener);

        img_sticker = (ImageView) findViewById(R.id.img_sticker);
        layout_main_frame = (FrameLayout) findViewById(R.id.layout_main_frame);

        allLayout = (LinearLayout) findViewById(R.id.allLayout);
        img_save = (ImageView) findViewById(R.id.img_save);
        ll_img_save = (LinearLayout) findViewById(R.id.ll_img_save);
        img_font = (ImageView) findViewById(R.id.img_font);
        img_textColor = (ImageView) findViewById(R.id.img_textColor);
        img_textStyle = (ImageView) findViewById(R.id.img_textStyle);
        textFormatLayout = (LinearLayout) findViewById(R.id.textFormatLayout);

        fontLayout = (LinearLayout) findViewById(R.id.fontLayout);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        textStyleLayout = (LinearLayout) findViewById(R.id.textStyleLayout);
        img_normal_bold_font = (ImageView) findViewById(R.id.img_normal_bold_font);
        ll_img_font = (LinearLayout) findViewById(R.id.ll_img_font);
        ll_img_textColor = (LinearLayout) findViewById(R.id.ll_img_textColor);
        ll_img_textStyle = (LinearLayout) findViewById(R.id.ll_img_textStyle);
        ll_img_normal_bold_font = (LinearLayout) findViewById(R.id.ll_img_normal_bold_font);

        ll_img_save.setOnClickListener(mOnClickListener);
        ll_img_font.setOnClickListener(mOnClickListener);
        ll_img_textColor.setOnClickListener(mOnClickListener);
        ll_img_textStyle.setOnClickListener(mOnClickListener);
        ll_img_normal_bold_font.setOnClickListener(mOnClickListener);

        // Rows come from the FontFamily array; font_data is then replaced by what
        // Utils.shuffleListFont returns, and that list's first entry becomes the starting
        // selectedFont.
        font_data.clear();
        String[] font_style_list = getResources().getStringArray(R.array.FontFamily);
        for (int i = 0; i < font_style_list.length; i++)
        {
            font_data.add(new FontModel(font_style_list[i], false));
        }
        font_data = Utils.shuffleListFont(font_data);
        color_data.clear();
        String[] color_list = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < color_list.length; i++)
        {
            color_data.add(new ColorModel(color_list[i], false));
        }

        fontAdapter = new FontAdapter(getActivity());
        fontGallery = (Gallery) findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);
        // Marks the first row as selected; the guard skips this when the array is empty.
        if (font_data.size() > 0)
        {
            font_data.get(0).isSelected = true;
        }

        fontAdapter.addAll(font_data);
        fontGallery.setOnItemClickListener(mOnFontItemClickListener);

        //color select for text
        colorAdapter = new ColorAdapter(getActivity());
        colorGallery = (Gallery) findViewById(R.id.colorGallery);

        colorGallery.setAdapter(colorAdapter);
        if (color_data.size() > 0)
        {
            color_data.get(0).isSelected = true;
        }

        colorAdapter.addAll(color_data);
        colorGallery.setOnItemClickListener(mOnColorItemClickListener);

        // Needs at least two entries in colorArray: index 0 becomes the starting text color and
        // its committed copy, and index 1 becomes otherColor.
        selectedColor = colorAdapter.getItem(0).color;
        lastcol = selectedColor;
        otherColor = colorAdapter.getItem(1).color;

        shadowcolorAdapter = new ColorAdapter(getActivity());
        shadowcolorGallery = (Gallery) findViewById(R.id.shadowcolorGallery);

        shadowcolorGallery.setAdapter(shadowcolorAdapter);

        // Same list and same first flag, so the shadow gallery also starts with the first color
        // marked.
        if (color_data.size() > 0)
        {
            color_data.get(0).isSelected = true;
        }
        shadowcolorAdapter.addAll(color_data);

        shadowcolorGallery.setOnItemClickListener(mOnShadowColorItemClickListener);

        // The shadow starts in the first color, and lastshadCol copies it so an early shadow
        // cancel restores it.
        shadowColor = color_data.get(0).color;
        lastshadCol = shadowColor;

        // The starting font comes from the first font row, so FontFamily must hold at least one
        // entry; lastFont copies it for an early font cancel.
        selectedFont = Typeface.createFromAsset(getActivity().getAssets(), fontAdapter.getItem(0).font);
        lastFont = selectedFont;

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);

        textOpacitySeekBar = (SeekBar) findViewById(R.id.textOpacitySeekBar);
        textOpacitySeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);

        shadwoXYSeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
        shadwoXYSeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);

        shadowRadiosSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiosSeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);
        // Set before the sticker's first shadow layer, so the sticker starts with radius 10 and
        // offset 0, the same values the shadow close button resets to.
        shadowRadius = 10;
        try
        {
            // Tints the bar icons with R.color.white in MULTIPLY mode; a failure is only logged.
            int currentThemeColor = getResources().getColor(R.color.white);
            img_save.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
            img_normal_bold_font.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
            img_textColor.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
            img_textStyle.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
            img_font.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e)
        {
            Debug.PrintException(e);
        }

        try
        {
            if (useSingleColor)
            {
                applyColors(selectedColor, selectedColor);
            } else
            {
                applyColors(selectedColor, otherColor);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        radio_normal = (RadioButton) findViewById(R.id.radio_normal);
        radio_bold = (RadioButton) findViewById(R.id.radio_bold);
        radio_italic = (RadioButton) findViewById(R.id.radio_italic);
        radio_boldItalic = (RadioButton) findViewById(R.id.radio_boldItalic);

        // Normal starts checked to match currentStyle.
        radio_normal.setChecked(true);
        radio_bold.setChecked(false);
        radio_italic.setChecked(false);
        radio_boldItalic.setChecked(false);

        radio_normal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each radio handler follows one pattern: uncheck all, set its own flag, let
                // set_select_style check the matching button, then rebuild the face from
                // selectedFont and redraw. For example, bold gives Typeface.create(selectedFont,
                // Typeface.BOLD).
                setallunCheck();
                bold = false;
                italic = false;
                bold_italic = false;
                set_select_style();
                currentStyle = Typeface.NORMAL;
                textTypeface = Typeface.create(selectedFont, currentStyle);
                textSticker.setTypeface(textTypeface);
                textSticker.resizeText();
                stickerView.replace(textSticker);
                stickerView.invalidate();
            }
        });
        radio_bold.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                setallunCheck();
                bold = true;
                italic = false;
                bold_italic = false;
                set_select_style();
                currentStyle = Typeface.BOLD;
                textTypeface = Typeface.create(selectedFont, currentStyle);
                textSticker.setTypeface(textTypeface);
                textSticker.resizeText();
                stickerView.replace(textSticker);
                stickerView.invalidate();
            }
        });
        radio_italic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setallunCheck();
                italic = true;
                bold = false;
                bold_italic = false;
                set_select_style();
                currentStyle = Typeface.ITALIC;
                textTypeface = Typeface.create(selectedFont, currentStyle);
                textSticker.setTypeface(textTypeface);
                textSticker.resizeText();
                stickerView.replace(textSticker);
                stickerView.invalidate();
            }
        });
        radio_boldItalic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setallunCheck();
                bold_italic = true;
                bold = false;
                italic = false;
                set_select_style();
                currentStyle = Typeface.BOLD_ITALIC;
                textTypeface = Typeface.create(selectedFont, currentStyle);
                textSticker.setTypeface(textTypeface);
                textSticker.resizeText();
                stickerView.replace(textSticker);
                stickerView.invalidate();
            }
        });

        // The sticker gets a transparent background drawable, centered black placeholder text,
        // full alpha and the starting shadow; stickerView receives it only when the first text is
        // confirmed.
        textSticker = new TextSticker(this);
        textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        textSticker.setText("Teeth Braces Photo Booth");
        textSticker.setTextColor(Color.BLACK);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setAlpha(255);
        textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
        textSticker.resizeText();

        // The ad layout is loaded only when Utils reports a connection.
        if (Utils.isInternetConnected(getActivity()))
        {
            startLoadAdd(R.id.adLayout);
        }

        // Opens the entry dialog in first-time mode, where cancel or back leaves the activity.
        openEditTextFonts(stickerView, true, "");
    }


    /**
     * Shrinks one measured side so the box takes the drawable's aspect ratio. Example: a view 1000
     * wide and 800 high with an image 2000 by 1000 gives ratioH 0.8 and ratioW 0.5, so the height
     * becomes 1000 * 1000 / 2000 = 500 and the frame becomes 1000 by 500. Needs a drawable with a
     * positive intrinsic width and height.
     */
    public void getBitmapSize(ImageView imageView)
    {
        int ih = imageView.getMeasuredHeight();
        int iw = imageView.getMeasuredWidth();

        int iH = imageView.getDrawable().getIntrinsicHeight();
        int iW = imageView.getDrawable().getIntrinsicWidth();
        float ratioH = ((float) ih / (float) iH);
        float ratioW = ((float) iw / (float) iW);
        // The smaller ratio marks the limiting side; that side keeps its measured length and the
        // other side is scaled with integer arithmetic.
        if (ratioH <= ratioW)
        {
            iw = iW * ih / iH;
        } else
        {
            ih = iH * iw / iW;
        }
        Debug.e(TAG, "New Width => " + iw + " Height => " + ih);
        resizeAllImageView(iw, ih);
        // setProgress is called with false only after the views have been resized.
        setProgress(false, getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Gives the frame, the image and the sticker view the same centered size, so sticker
     * coordinates line up with the image and the capture covers exactly the fitted image.
     */
    public void resizeAllImageView(int width, int height)
    {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        layout_main_frame.setLayoutParams(layoutParams);
        img_sticker.setLayoutParams(layoutParams);
        stickerView.setLayoutParams(layoutParams);
    }

    /**
     * Shows the full-screen text-entry dialog. With firstTime true it starts empty with a hint,
     * and cancel or back leaves the activity without the save prompt; with false it is prefilled
     * with text and cancel keeps the activity open. The stickerView parameter hides the field, and
     * both callers pass the field itself.
     */
    private void openEditTextFonts(final StickerView stickerView, final boolean firstTime, final String text)
    {
        // Any earlier entry dialog is closed and the field cleared before the new one is stored.
        dismissTextDialog();
        try
        {
            final Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
            this.dialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.entertext_dialog);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.FILL_PARENT;
            dialog.getWindow().setAttributes(lp);
            // Not cancelable, so outside touches do nothing and the back key reaches only the key
            // listener below.
            dialog.setCancelable(false);
            ImageView cancle = (ImageView) dialog.findViewById(R.id.cancel);
            ImageView done = (ImageView) dialog.findViewById(R.id.done);
            final EditText editText = (EditText) dialog.findViewById(R.id.text);
            if (firstTime)
            {
                editText.setHint("Start Typing");
            } else
            {
                editText.setText(text);
                // Places the cursor at the end of the prefilled text.
                editText.setSelection(text.length(), text.length());
            }

            // Plain text input with the first letter of each sentence capitalized.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;
                    // The keyboard's done action and the done button run the same update; empty
                    // text shows a toast and keeps the dialog open.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        handled = true;
                        try
                        {
                            if (!editText.getText().toString().equals(""))
                            {
                                try
                                {
                                    textString = editText.getText().toString();
                                    textSticker.setText(textString);
                                    // Confirming text resets the color to black, the style to
                                    // textStyle and the alpha to 255, whatever the panels had set.
                                    textSticker.setTextColor(Color.BLACK);
                                    textTypeface = Typeface.create(selectedFont, textStyle);
                                    textSticker.setTypeface(textTypeface);
                                    textSticker.setAlpha(255);
                                    textSticker.resizeText();
                                    stickerView.setConstrained(true);
                                    stickerView.configTextIcons();
                                    // The first entry adds the sticker, and later edits replace it
                                    // in place.
                                    if (firstTime)
                                    {
                                        stickerView.addSticker(textSticker);
                                    } else
                                    {
                                        stickerView.replace(textSticker);
                                    }
                                    stickerView.transformSticker(textSticker);
                                    stickerView.invalidate();
                                    // The opacity bar is reset to 255 of 255 to match the alpha
                                    // just set.
                                    textOpacitySeekBar.setMax(255);
                                    textOpacitySeekBar.setProgress(255);
                                    stickerView.setVisibility(View.VISIBLE);

                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // The dialog closes after any non-empty text, even if applying it
                                // threw.
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                }
                            } else
                            {
                                Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    return handled;
                }
            });
            done.setOnClickListener(new View.OnClickListener()
            {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view)
                {
                    // Runs the same ad hooks as the other buttons before the text is applied.
                    processAd();
                    rotateAd();

                    try
                    {
                        if (!editText.getText().toString().equals(""))
                        {
                            try
                            {
                                textString = editText.getText().toString();
                                textSticker.setText(textString);
                                textSticker.setTextColor(Color.BLACK);
                                textTypeface = Typeface.create(selectedFont, textStyle);
                                textSticker.setTypeface(textTypeface);
                                textSticker.setAlpha(255);
                                textSticker.resizeText();
                                stickerView.configTextIcons();
                                // This path places the sticker through addSticker with
                                // POSITION_CENTER.
                                stickerView.addSticker(textSticker, StickerView.POSITION_CENTER);
                                stickerView.transformSticker(textSticker);
                                stickerView.setConstrained(true);
                                stickerView.invalidate();
                                textOpacitySeekBar.setMax(255);
                                textOpacitySeekBar.setProgress(255);
                                stickerView.setVisibility(View.VISIBLE);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if (dialog != null)
                            {
                                dialog.dismiss();
                            }
                        } else
                        {
                            Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            cancle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    processAd();
                    rotateAd();

                    try
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }

                        // Only a first-time cancel leaves the activity; isEditChange is cleared
                        // first so onBackPressed finishes without the save prompt.
                        if (firstTime)
                        {
                            isEditChange = false;
                            getActivity().onBackPressed();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    boolean handled = false;
                    // Back in the text dialog leaves the activity. When editing existing text it
                    // goes through the save-changes prompt, so the edits are not lost. Acting only
                    // on ACTION_UP means one key press triggers it once.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
                    {
                        Log.i("Check", "onKey Back listener is working!!!");
                        dialog.dismiss();
                        if (firstTime)
                        {
                            isEditChange = false;
                        }
                        getActivity().onBackPressed();
                        handled = true;
                    }
                    return handled;
                }
            });
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unchecks all four style radios so that set_select_style can check exactly one.
     */
    private void setallunCheck()
    {
        radio_normal.setChecked(false);
        radio_bold.setChecked(false);
        radio_boldItalic.setChecked(false);
        radio_italic.setChecked(false);
    }

    /**
     * Checks the first flag found set, in the order bold, italic, bold_italic; with none set,
     * normal is checked.
     */
    private void set_select_style()
    {
        if (bold)
        {
            radio_bold.setChecked(true);
        } else if (italic)
        {
            radio_italic.setChecked(true);
        } else if (bold_italic)
        {
            radio_boldItalic.setChecked(true);
        } else
        {
            radio_normal.setChecked(true);
        }
    }

    @Override
    public void onDestroy()
    {

        try
        {
            // The ad view is cleared and the entry dialog dismissed before super.onDestroy, since
            // a dialog still showing when its activity is destroyed leaks its window; errors are
            // only logged.
            clearAdView(true);
            if (dialog != null)
            {
                dialog.dismiss();
            }
        } catch (Exception e)
        {
            Debug.PrintException(e);
        }
        super.onDestroy();
    }

    public void applyColors(final String firstColor, final String secondColor)
    {
    }

    /**
     * Opens the format panel: hides the save icon and the main bar and shows the panel container.
     */
    private void ApplyFontStyle()
    {
        img_save.setVisibility(View.GONE);
        showView(allLayout);
        showView(textFormatLayout);
        hideView(ll_text_main);

    }

    private void ApplyTextStyle()
    {
        // Opens the shadow panel in the same way; no shadow value is recorded on open.
        img_save.setVisibility(View.GONE);
        showView(allLayout);
        showView(textStyleLayout);
        hideView(ll_text_main);

    }

    private void ApplyTextColor()
    {
        // Opens the color panel; nothing is recorded on open, so lastcol holds the last tick or
        // the starting color.
        img_save.setVisibility(View.GONE);
        showView(allLayout);
        showView(colorLayout);
        hideView(ll_text_main);
    }


    private void ApplyFont()
    {
        // Unlike the other openers, this one records lastFont, so a cancel returns to the font in
        // effect when the panel opened.
        lastFont = selectedFont;
        showView(allLayout);
        showView(fontLayout);
        hideView(ll_text_main);
        img_save.setVisibility(View.GONE);
    }


    public void hideView(final View v)
    {
        // Fades alpha to 0 over 100 ms and only then sets GONE; below Jelly Bean it sets GONE at
        // once and leaves alpha unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            v.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.GONE);
                }
            });
        } else
        {
            v.setVisibility(View.GONE);
        }
    }

    public void showView(final View v)
    {
        // Visibility becomes VISIBLE only when the 100 ms fade to alpha 1 ends, so a GONE view
        // appears fully opaque after that delay; older versions show it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            v.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.VISIBLE);
                }
            });
        } else
        {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void dismissAlertDialog()
    {
        try
        {
            if (materialDialog != null)
            {
                if (materialDialog.isShowing())
                {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e)
        {
            Debug.PrintException(e);
        }
    }

    private void dismissTextDialog()
    {
        try
        {
            // Dismisses the dialog only if it is showing, then cancels it and drops the reference
            // so a later call does nothing; errors are printed.
            if (dialog != null)
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // isEditChange starts true, so back asks whether to save. Only the first text entry's
        // cancel or back and a sticker deletion clear it.
        if (isEditChange)
        {
            ShowSaveChangesDialog();
        } else
        {
            // Finishing waits for processDirectAd's dismissal callback.
            processDirectAd(getActivity(), new OnAdsListner()
            {
                @Override
                public void onAdsDismissed()
                {
                    getActivity().finish();
                }
            });
        }
    }

    public void ShowSaveChangesDialog()
    {
        // Builds a new full-screen, transparent dialog on each call; all setup and the show happen
        // only when the dialog has a window.
        final Dialog dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialogspinner.getWindow() != null)
        {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogspinner.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = getLayoutInflater().inflate(R.layout.dialog_save_change, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tvTitleText);
            tv_title.setTypeface(Utils.getBold(getActivity()));

            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView txt_save = (TextView) view.findViewById(R.id.txt_save);
            TextView txt_exit = (TextView) view.findViewById(R.id.txt_exit);

            dialogspinner.setContentView(view);
            if (dialogspinner != null)
            {
                dialogspinner.show();
            }

            // Close only dismisses the prompt; the activity stays open for more editing.
            iv_close_dialog.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                }
            });

            // Same capture and result as the save button: lock, draw the frame to a bitmap, save
            // it, then return "text_path" after the ad callback.
            txt_save.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                    stickerView.setLocked(true);
                    Bitmap bm = Utils.getCacheBitMap(layout_main_frame);
                    String imagePath = Utils.SaveFinalEffectImage(getActivity(), bm, String.valueOf(imageArray.size()));

                    final Intent intent = new Intent();
                    intent.putExtra("text_path", imagePath);

                    processDirectAd(getActivity(), new OnAdsListner()
                    {
                        @Override
                        public void onAdsDismissed()
                        {
                            TextActivity.this.setResult(RESULT_OK, intent);
                            TextActivity.this.finish();
                        }
                    });

                }
            });

            // Leaves without setting a result.
            txt_exit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();

                    processDirectAd(getActivity(), new OnAdsListner()
                    {
                        @Override
                        public void onAdsDismissed()
                        {
                            getActivity().finish();
                        }
                    });
                }
            });
        }
    }

    //region OnStickerOperationListener
    StickerView.OnStickerOperationListener mStickerView = new StickerView.OnStickerOperationListener()
    {
        @Override
        public void onStickerAdded(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerClicked(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerDeleted(@NonNull Sticker sticker)
        {
            // Deleting the sticker leaves the activity; isEditChange is cleared first so
            // onBackPressed skips the save prompt.
            isEditChange = false;
            onBackPressed();
        }

        @Override
        public void onStickerDragFinished(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerTouchedDown(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerZoomFinished(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerFlipped(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerDoubleTapped(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerEditClick(@NonNull Sticker sticker)
        {
            // Reopens entry prefilled with the last confirmed text; without any, it uses
            // first-time mode, where cancel leaves the activity.
            if (textString != null && !textString.isEmpty())
            {
                openEditTextFonts(stickerView, false, textString);
            } else
            {
                openEditTextFonts(stickerView, true, "");
            }
        }
    };
    //endregion

    //region Touch Event
    View.OnTouchListener hideAllViewTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // The sticker view's own onTouchEvent is called by hand because returning true from an
            // OnTouchListener stops Android from calling it.
            if (view == stickerView)
            {
                view.onTouchEvent(motionEvent);
                // The bottom bar is hidden while a finger is down or moving and shown again on
                // ACTION_UP or when the system cancels the gesture.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
                {
                    // ACTION_MASK strips the pointer index bits, so the secondary-pointer down and
                    // up actions match none of these cases.
                    case MotionEvent.ACTION_DOWN:
                        hideAllView(view);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideAllView(view);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        showAllView(view);
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Hides at once with INVISIBLE, which keeps the panel's space, unlike hideView's fade to GONE.
     */
    public void hideAllView(View view)
    {
        allLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Immediate counterpart of hideAllView; no fade, and the layout space was never released.
     */
    public void showAllView(View view)
    {
        allLayout.setVisibility(View.VISIBLE);
    }
    //endregion
}
