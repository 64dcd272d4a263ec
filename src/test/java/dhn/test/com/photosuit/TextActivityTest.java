/*
 * Drives TextActivity under Robolectric with native graphics, opened with a 200x100 light grey
 * photo that setUp also places as the newest picture. Each test first uses the text dialog, which
 * is showing once setUp ends, then the tool panels or the save button. It checks the TextSticker
 * held in the activity's textSticker field, read by reflection, and that sticker's TextPaint,
 * reached through StickerEngineTest. Dialogs are found as Robolectric's latest dialog, so each
 * step must open the dialog it then uses.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dhn.test.android.stickerview.StickerEngineTest;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.stickerview.TextSticker;
import dhn.test.android.utils.Constant;

import java.time.Duration;

/**
 * Text on the photo: TextActivity opened the way DashActivity opens it, with the newest picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TextActivity activity;
    private StickerView stickerView;

    @Before
    public void setUp() throws Exception {
        // photo grants storage permissions and resets the static picture list, so this launch sees
        // the grey photo as the newest.
        Intent intent = new Intent(app, TextActivity.class).putExtra(Constant.image_path, StickerEditActivityTest.photo(Color.LTGRAY));
        activity = Robolectric.buildActivity(TextActivity.class, intent).setup().visible().get();
        stickerView = (StickerView) activity.findViewById(R.id.sticker_view);
        // Only the fit is waited for; no sticker exists until text is entered.
        StickerEditActivityTest.waitFor(() -> activity.findViewById(R.id.img_sticker).getHeight() <= 200);
    }

    @Test
    public void theDialogOpensAtOnceRefusesEmptyTextAndItsCancelLeaves() {
        Dialog dialog = textDialog();
        // Done is pressed with the field still empty.
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        // The dialog stays up and nothing is added.
        assertTrue(dialog.isShowing() && StickerEngineTest.stickersOf(stickerView).isEmpty());
        dialog.findViewById(R.id.cancel).performClick();
        // idle(0) runs the tasks already due without moving the clock, which is enough for work
        // posted by the cancel.
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textIsAddedAndSaveReturnsTheComposedPicture() {
        enter("Hello");
        // The activity's field and the view hold the same sticker object.
        assertSame(sticker(), StickerEngineTest.stickersOf(stickerView).get(0));
        activity.findViewById(R.id.ll_img_save).performClick();
        idle(0);
        // This activity answers through its result, code OK with the path under text_path, and the
        // shadow records it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("text_path");
        Bitmap saved = StickerEditActivityTest.decode(path.substring("file://".length()));
        assertEquals(stickerView.getWidth(), saved.getWidth());
        // Pixel (2,2) is far from the centred text and keeps the photo's light grey.
        assertEquals(Color.LTGRAY, saved.getPixel(2, 2));
        // Counts dark pixels along the middle row. Light grey has a red value of 0xCC = 204, so a
        // red value under 60 can only come from the black text.
        int dark = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            if (Color.red(saved.getPixel(x, saved.getHeight() / 2)) < 60) {
                dark++;
            }
        }
        assertTrue("black text across the middle", dark > 5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panelsChangeTheTextTheirTickKeepsAndTheirCloseReverts() {
        enter("Hello");
        // This paint is the sticker's own, so later reads see each panel's change without fetching
        // it again.
        TextPaint paint = StickerEngineTest.paintOf(sticker());
        Typeface first = paint.getTypeface();
        activity.findViewById(R.id.ll_img_font).performClick();
        // Gives the panel 300 ms of looper time to appear before its visibility is checked.
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fontLayout).getVisibility());
        // pick clicks a Gallery item with no item view, passing the position as the id too.
        pick(R.id.fontGallery, 1);
        assertNotSame(first, paint.getTypeface());
        activity.findViewById(R.id.im_font_close).performClick();
        // Close goes back to the panel's starting font; the text had it in the entry's style
        // (the shuffled first font may be a bold one).
        assertSame(first, Typeface.create(paint.getTypeface(), first.getStyle()));
        activity.findViewById(R.id.ll_img_font).performClick();
        // The panel is reopened, and this second pick is kept by the tick.
        pick(R.id.fontGallery, 2);
        Typeface kept = paint.getTypeface();
        activity.findViewById(R.id.im_font_tick).performClick();
        // The tick keeps the picked font in place of the first one.
        assertNotSame(first, kept);
        assertSame(kept, paint.getTypeface());

        activity.findViewById(R.id.ll_img_textColor).performClick();
        pick(R.id.colorGallery, 2);
        ((SeekBar) activity.findViewById(R.id.textOpacitySeekBar)).setProgress(100);
        // Item 2 of the colour list with opacity progress 100 gives alpha 100 over 0xF4, 0x43,
        // 0x36.
        assertEquals(Color.argb(100, 0xF4, 0x43, 0x36), paint.getColor());
        activity.findViewById(R.id.im_col_close).performClick();
        // Close brings the colour back to white but keeps the alpha of 100 set by the bar.
        assertEquals(Color.argb(100, 255, 255, 255), paint.getColor());

        activity.findViewById(R.id.ll_img_textStyle).performClick();
        pick(R.id.shadowcolorGallery, 5);
        ((SeekBar) activity.findViewById(R.id.shadwoXYSeekBar)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.shadowRadiosSeekBar)).setProgress(25);
        assertEquals(Color.parseColor("#2196F3"), paint.getShadowLayerColor());
        // Shadow offset progress 100 gives an x offset of 10, and radius progress 25 gives a
        // radius of 5, with item 5 as the colour.
        assertEquals(10f, paint.getShadowLayerDx(), 0f);
        assertEquals(5f, paint.getShadowLayerRadius(), 0f);
        activity.findViewById(R.id.im_shadow_close).performClick();
        // Close resets the shadow to white, with a y offset of 0 and a radius of 10, whatever was
        // picked.
        assertEquals(Color.WHITE, paint.getShadowLayerColor());
        assertEquals(0f, paint.getShadowLayerDy(), 0f);
        assertEquals(10f, paint.getShadowLayerRadius(), 0f);

        activity.findViewById(R.id.ll_img_normal_bold_font).performClick();
        activity.findViewById(R.id.radio_bold).performClick();
        assertTrue(paint.getTypeface().isBold());
        activity.findViewById(R.id.im_text_close).performClick();
        // Close brings back the normal style after bold was chosen.
        assertEquals(Typeface.NORMAL, paint.getTypeface().getStyle());
    }

    @Test
    public void theEditIconReopensTheDialogWithTheText() {
        enter("Hello");
        // The second x,y pair from cornersOf is where the edit icon sits; a tap there reopens the
        // text dialog.
        float[] corners = StickerEngineTest.cornersOf(sticker());
        StickerEditActivityTest.touch(stickerView, MotionEvent.ACTION_DOWN, corners[2], corners[3]);
        StickerEditActivityTest.touch(stickerView, MotionEvent.ACTION_UP, corners[2], corners[3]);
        // The latest dialog is now the reopened one, prefilled with the entered text.
        EditText text = (EditText) textDialog().findViewById(R.id.text);
        assertEquals("Hello", text.getText().toString());
        text.setText("Bye");
        // The keyboard's Done action applies the text just as the done button does.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The existing sticker's text changes in place, and no second sticker is added.
        assertEquals("Bye", ReflectionHelpers.getField(sticker(), "text"));
        assertEquals(1, StickerEngineTest.stickersOf(stickerView).size());

        // Back in the reopened dialog asks whether to save instead of leaving with the text lost.
        corners = StickerEngineTest.cornersOf(sticker());
        StickerEditActivityTest.touch(stickerView, MotionEvent.ACTION_DOWN, corners[2], corners[3]);
        StickerEditActivityTest.touch(stickerView, MotionEvent.ACTION_UP, corners[2], corners[3]);
        // A back key up event is sent to the dialog itself, not to the activity.
        textDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        // The activity stays open, and the latest dialog is the save prompt, recognised by its
        // txt_save button.
        assertTrue(!activity.isFinishing() && ShadowDialog.getLatestDialog().findViewById(R.id.txt_save) != null);
    }

    private void enter(String words) {
        Dialog dialog = textDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(words);
        dialog.findViewById(R.id.done).performClick();
        // Lets the dismissal and the sticker's addition run before the check.
        idle(0);
        assertTrue(!dialog.isShowing());
    }

    private Dialog textDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is the text entry dialog and is still showing.
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.text) != null);
        return dialog;
    }

    private TextSticker sticker() {
        return ReflectionHelpers.getField(activity, "textSticker");
    }

    /**
     * No item view is passed, so the activity's listener can act only on the position or id.
     */
    private void pick(int gallery, int position) {
        ((Gallery) activity.findViewById(gallery)).performItemClick(null, position, position);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs each task due by then; 0 runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
