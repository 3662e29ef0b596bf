/*
 * Robolectric tests for the cut-out page of NewEditScreen. A cropped picture there is erased by
 * hand, repaired, cleared by a colour fill, zoomed and panned, with undo, redo, reset, brush
 * sliders and shapes. The page also changes the picture through the crop screen, moves on to the
 * background page with Done, and offers help and exit. Each test opens the page, then sends
 * touches or clicks and checks the saved bitmap's pixels through alpha(), the drawn view, dialogs,
 * toasts or the undo and redo counters. Picture coordinates map to screen ones through the
 * inherited left, top and scale.
 */
package com.galnotor.photobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnotor.photobackgroundchanger.views.EditImageView;
import com.galnotor.photobackgroundchanger.views.PopUpSliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutOutPageTest extends EditScreenTestBase {
    @Test
    public void openShowsTheCroppedPictureInManualMode() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_edit_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_main_choose_bg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_drawer_with_sliders).getVisibility());
        // The manual tool is marked by this background colour on its toolbar button.
        assertEquals(0xFF80CBC4, ((ColorDrawable) activity.findViewById(R.id.btn_toolbar_manual).getBackground()).getColor());
        assertEquals(200, view.getSavedBitmap().getWidth());
        // open's picture has blue at (120, 50) and red at (20, 50), as later tests read.
        assertEquals(BLUE, view.getSavedBitmap().getPixel(120, 50));
        assertEquals("0", text(R.id.textViewUndoCount));
    }

    @Test
    public void undecodableCropShowsErrorAndClosing() throws Exception {
        // isFirstLaunch is static, so it keeps its value from earlier tests; it is set true before
        // a fresh activity is built, as in doneWithoutCutOutSaysNotReady.
        NewEditScreen.isFirstLaunch = true;
        activity = Robolectric.buildActivity(NewEditScreen.class, new Intent().putExtra("image", "none.png")).setup().get();
        view = activity.findViewById(R.id.edit_image_view);
        // The crop is answered with a path under the files directory where nothing was written, so
        // no picture can be decoded.
        answerCrop(new File(activity.getFilesDir(), "none.png").getPath());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to fetch image. Please try again !!!!", shadowOf(dialog).getMessage().toString());
        // Dismissing the error closes the activity.
        dialog.dismiss();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualStrokeErasesUnderTheCursorAsOneUndoStep() throws Exception {
        open();
        // touch takes picture pixels, the same as alpha(), so the stroke from (20, 50) to (30, 50)
        // is checked at those very points.
        touch(MotionEvent.ACTION_DOWN, 20, 50);
        Bitmap screen = draw(view);
        // The magnifier, framed in black, shows in the top right corner while the finger is down.
        // The margin is 10 dp: 20 px on the xhdpi phone.
        int margin = 20, size = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 3;
        // One pixel inside the frame's top-left corner lies on the black frame.
        assertEquals(Color.BLACK, screen.getPixel(view.getWidth() - size - margin + 1, margin + 1));
        touch(MotionEvent.ACTION_MOVE, 30, 50);
        touch(MotionEvent.ACTION_UP, 30, 50);
        settle();
        // Once the finger lifts, the frame is gone.
        assertNotEquals(Color.BLACK, draw(view).getPixel(view.getWidth() - size - margin + 1, margin + 1));
        assertEquals(0, alpha(20, 50));
        assertEquals(0, alpha(30, 50));
        // 10 px below the stroke is untouched, so the brush is narrower than that.
        assertEquals(255, alpha(20, 60));
        // The whole down-move-up stroke counts as one undo step.
        assertEquals("1", text(R.id.textViewUndoCount));
    }

    @Test
    public void repairBringsBackOriginalOverAFaintCopy() throws Exception {
        open();
        // Erases a blue spot at (120, 50) and a red one at (20, 50).
        stroke(120, 50, 120, 50);
        stroke(20, 50, 20, 50);
        click(R.id.btn_toolbar_repair);
        // The erased spot shows the original faintly while repairing.
        int faint = Color.alpha(draw(view).getPixel(Math.round(left + 120 * scale), Math.round(top + 50 * scale)));
        assertTrue(faint > 0 && faint < 255);
        stroke(20, 50, 20, 50);
        // Repairing the red spot brings its original red back into the saved bitmap.
        assertEquals(RED, view.getSavedBitmap().getPixel(20, 50));
        // The blue spot, not repaired, stays erased.
        assertEquals(0, alpha(120, 50));
    }

    @Test
    public void autoClearsTheRegionOfLikeColourWithTolerance19() throws Exception {
        open();
        // Bands of grey 100, then red 119 (19 off), red 120 (20 off), then grey 100 again.
        String path = picture("grey.png", 200, 100, 0xFF646464, 0xFF776464, 0xFF786464, 0xFF646464);
        answerCropAfterImageButton(path);
        click(R.id.btn_toolbar_auto);
        LinearLayout loading = activity.findViewById(R.id.loadingLayout);
        touch(MotionEvent.ACTION_DOWN, 10, 50);
        // The loading layout shows while the fill runs.
        assertEquals(View.VISIBLE, loading.getVisibility());
        touch(MotionEvent.ACTION_UP, 10, 50);
        settle();
        assertEquals(View.GONE, loading.getVisibility());
        // 0x77 − 0x64 = 19, so the second band (x 50 to 99) joins the first and both clear down to
        // (99, 99); 0x78 − 0x64 = 20 keeps the third band, from x 100, opaque.
        assertEquals(0, alpha(10, 50));
        assertEquals(0, alpha(99, 99));
        assertEquals(255, alpha(100, 0));
        // The last band matches the first band's colour but is cut off from it by the third band,
        // so only the connected region clears.
        assertEquals(255, alpha(190, 50));
    }

    @Test
    public void moveZoomsWithTheFingersAndPansWithoutChangingTheCutOut() throws Exception {
        open();
        // The 200x100 picture fills the view's width at scale 3.6, 180 px a band.
        Bitmap before = view.getSavedBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Move after auto: the fill tool stays chosen while the picture moves.
        click(R.id.btn_toolbar_auto);
        click(R.id.btn_toolbar_move);
        int y = view.getHeight() / 2;
        // At scale 3.6, screen x 100 is picture x 100 / 3.6 ≈ 28, inside the red band.
        assertEquals(RED, draw(view).getPixel(100, y));
        // The gesture starts at 360 px apart; spread to 720 px, it doubles the picture about the
        // centre, and the green band reaches x 100.
        pinch(100, 180, 360);
        // At 7.2 about the centre, screen x 360 stays picture x 100, and screen x 100 becomes 100
        // + (100 − 360) / 7.2 ≈ 64, inside the green band.
        assertEquals(GREEN, draw(view).getPixel(100, y));
        // From 540 px to 360 px apart: two thirds of that, scale 4.8, and red is back at x 100.
        pinch(360, 270, 180);
        // At 4.8, 100 + (100 − 360) / 4.8 ≈ 46, red again.
        assertEquals(RED, draw(view).getPixel(100, y));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y, 0));
        // The 100 px drag to the left pans the picture: screen x 100 now shows what x 200 showed,
        // 100 + (200 − 360) / 4.8 ≈ 67, green.
        assertEquals(GREEN, draw(view).getPixel(100, y));
        // Neither the zooms nor the pan changed a pixel of the cut-out.
        assertTrue(before.sameAs(view.getSavedBitmap()));
    }

    /** Two fingers about the view's centre, at each of the given half-spans in turn. */
    void pinch(float... spans) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Two pointers, with ids 0 and 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The first finger goes down alone, at the first half-span left of centre.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx - spans[0], cy, 0));
        // The loop runs one step past the spans: step 0 puts the second finger down, the last step
        // lifts it at the last span, and the steps between are moves at spans[i].
        for (int i = 0; i <= spans.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN : i == spans.length ? MotionEvent.ACTION_POINTER_UP : MotionEvent.ACTION_MOVE;
            float span = spans[Math.min(i, spans.length - 1)];
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = cx - span;
            at[1].x = cx + span;
            at[0].y = at[1].y = cy;
            // Pointer index 1 goes into the action bits, so the down and the up belong to the
            // second finger.
            if (action != MotionEvent.ACTION_MOVE) action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // Event times step by 20 ms; after the coordinates come meta and button state, x and y
            // precision 1, then device, edge flags, source and flags, all zero.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * (i + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The first finger lifts last, at the final half-span, 200 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, cx - spans[spans.length - 1], cy, 0));
        settle();
    }

    @Test
    public void undoAndRedoStepThroughTheStrokes() throws Exception {
        open();
        stroke(20, 50, 30, 50);
        // Snapshot taken before the second stroke, for comparison after the undo.
        Bitmap afterFirst = view.getSavedBitmap().copy(Bitmap.Config.ARGB_8888, false);
        stroke(120, 40, 130, 60);
        assertEquals("2", text(R.id.textViewUndoCount));
        click(R.id.btn_undo);
        assertEquals("1", text(R.id.textViewUndoCount));
        assertEquals("1", text(R.id.textViewRedoCount));
        // The undone stroke's pixels are back exactly; the first stroke stays erased where it was.
        for (int x = 100; x < 150; x++) {
            // The region from x 100 to 149 and y 20 to 79 covers the stroke from (120, 40) to
            // (130, 60).
            for (int y = 20; y < 80; y++) assertEquals(afterFirst.getPixel(x, y), view.getSavedBitmap().getPixel(x, y));
        }
        assertEquals(0, alpha(20, 50));
        // Redo erases the second stroke again.
        click(R.id.btn_redo);
        assertEquals(0, alpha(130, 60));
        assertEquals("0", text(R.id.textViewRedoCount));
    }

    @Test
    public void historyRules() throws Exception {
        open();
        // Nothing to undo at the first step.
        click(R.id.btn_undo);
        // Undo on an empty history leaves the count at 0.
        assertEquals("0", text(R.id.textViewUndoCount));
        stroke(20, 50, 20, 50);
        stroke(120, 50, 120, 50);
        click(R.id.btn_undo);
        // A new stroke after an undo drops the redo step.
        stroke(170, 50, 170, 50);
        assertEquals("0", text(R.id.textViewRedoCount));
        // Two strokes remain to undo: the ones at (20, 50) and (170, 50).
        assertEquals("2", text(R.id.textViewUndoCount));
        click(R.id.btn_redo);
        // With no redo step left, redo leaves the undone spot at (120, 50) opaque.
        assertEquals(255, alpha(120, 50));
    }

    @Test
    public void resetAsksThenPutsThePictureBack() throws Exception {
        open();
        stroke(20, 50, 30, 50);
        click(R.id.btn_toolbar_reset);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to reset this image ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The erased red comes back, and the undo history is emptied.
        assertEquals(RED, view.getSavedBitmap().getPixel(20, 50));
        assertEquals("0", text(R.id.textViewUndoCount));
    }

    @Test
    public void slidersSetSizeOffsetAndSoftnessOfTheCursor() throws Exception {
        open();
        stroke(20, 20, 20, 20);
        click(R.id.btn_toggle_popup);
        View drawer = activity.findViewById(R.id.layout_drawer_with_sliders);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // The light slider's filled part shows the filled look, the rest the unfilled look.
        PopUpSliderView eraser = activity.findViewById(R.id.popupslider_eraser);
        slide(R.id.popupslider_eraser, 100);
        Bitmap slider = draw(eraser);
        // At 100, the slider's middle lies in the filled part.
        assertEquals(0xFF1976D2, slider.getPixel(eraser.getWidth() / 2, 50));
        slide(R.id.popupslider_eraser, 50);
        // At 50, a point 50 px from the right end is in the unfilled part.
        assertEquals(0xFFBDBDBD, draw(eraser).getPixel(eraser.getWidth() - 50, 50));
        slide(R.id.popupslider_cursor_offset, 100);
        slide(R.id.popupslider_smooth_edge, 100);
        // The cursor's dot now shows at the view's centre, and through the open drawer on screen.
        assertEquals(0xFF80CBC4, draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Bitmap screen = draw(activity.getWindow().getDecorView());
        // Read 12 px above the dot, through the open drawer, and compared as near rather than
        // exact.
        assertNear(0xFFB0DEDA, screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 - 12));
        // A touch on the picture closes the drawer; the stroke lands 200 px above the finger with a
        // 70 px cursor and a soft edge.
        stroke(20, 90, 20, 90);
        assertEquals(View.GONE, drawer.getVisibility());
        // 200 screen px is 200 / scale picture px, so the stroke lands at y 90 − 200 / scale.
        float above = 90 - 200 / scale;
        // The finger's own spot stays opaque.
        assertEquals(255, alpha(20, 90));
        assertEquals(0, alpha(20, Math.round(above)));
        // 30 screen px right is inside the 35 px half of the 70 px cursor, so it is fully erased.
        assertEquals(0, alpha(20 + Math.round(30 / scale), Math.round(above)));
        int edge = alpha(20 + Math.round(48 / scale), Math.round(above));
        // 48 screen px right is past 35 but within the soft edge, so it is only partly
        // transparent.
        assertTrue(edge > 0 && edge < 255);
    }

    @Test
    public void shapesPickTheStampOfTheNextStrokes() throws Exception {
        open();
        click(R.id.btn_toggle_popup);
        slide(R.id.popupslider_eraser, 100);
        activity.findViewById(R.id.radioButtonShapeRectangle).performClick();
        stroke(40, 50, 40, 50);
        activity.findViewById(R.id.radioButtonShapeCircle).performClick();
        stroke(140, 50, 140, 50);
        // 50 px right and down of the centre: inside the 120 px square, outside the circle.
        int off = Math.round(50 / scale);
        assertEquals(0, alpha(40 + off, 50 + off));
        // A point 50 px right and 50 px down of the centre is hypot(50, 50) ≈ 70.7 px away, beyond
        // the circle's radius of 60 but within the square's half side of 60 on each axis, so only
        // the square erased it.
        assertEquals(255, alpha(140 + off, 50 + off));
    }

    @Test
    public void everyButtonLabelShowsWholeOnOneLine() throws Exception {
        open();
        click(R.id.btn_toggle_popup);
        // Checked once with the slider drawer open, then again on the filters page after Done.
        assertLabelsOnOneLine(activity.getWindow().getDecorView());
        click(R.id.btn_done);
        click(R.id.btn_filters);
        assertLabelsOnOneLine(activity.getWindow().getDecorView());
    }

    /** Each shown button, radio buttons among them, has its label on a single line. */
    static void assertLabelsOnOneLine(View view) {
        // The label is the failure message, so a failing check names its button.
        if (view instanceof Button && view.isShown()) assertEquals(((Button) view).getText().toString(), 1, ((Button) view).getLineCount());
        // Recurses into every child, so buttons in nested layouts are checked too.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertLabelsOnOneLine(((ViewGroup) view).getChildAt(i));
    }

    /** Changes the picture through btn_toolbar_image's gallery choice and the crop screen. */
    void answerCropAfterImageButton(String path) {
        click(R.id.btn_toolbar_image);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser's title is the pick_image_from string; its positive button picks from the
        // gallery, and its negative button, as the test below shows, opens the camera.
        assertEquals(activity.getString(R.string.pick_image_from), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // 64 is the gallery pick.
        assertEquals(64, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestPictures.pickedUri(path)));
        // peek leaves the crop intent queued for answerCrop, after checking that it carries the
        // picked path in its "image" extra.
        assertEquals(path, shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("image"));
        answerCrop(path);
    }

    @Test
    public void changeThePictureThroughTheCropScreen() throws Exception {
        open();
        answerCropAfterImageButton(picture("other.png", 60, 40, GREEN));
        // The 60x40 green picture replaced the old one.
        assertEquals(60, view.getSavedBitmap().getWidth());
        assertEquals(GREEN, view.getSavedBitmap().getPixel(30, 20));
        // A photo with no file path, as a cloud one, changes nothing.
        click(R.id.btn_toolbar_image);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.photos/1")));
        // No crop screen starts.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The camera asks for its permission before it opens.
        click(R.id.btn_toolbar_image);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Without the permission, the camera choice only asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestPictures.mediaStore();
        click(R.id.btn_toolbar_image);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // 63 is the camera capture.
        assertEquals(63, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void doneCarriesTheCutOutToTheBackgroundPage() throws Exception {
        open();
        stroke(20, 50, 30, 50);
        click(R.id.btn_done);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_choose_bg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_main_edit_image).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Click on the camera or gallery button"));
    }

    @Test
    public void doneWithoutCutOutSaysNotReady() {
        // Clearing the static saved bitmap leaves no cut-out for Done to carry.
        EditImageView.savedBitmap = null;
        NewEditScreen.isFirstLaunch = true;
        activity = Robolectric.buildActivity(NewEditScreen.class, new Intent().putExtra("image", "none")).setup().get();
        activity.findViewById(R.id.btn_done).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Image Not Ready...", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // OK only closes the dialog, and the cut-out page stays.
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_edit_image).getVisibility());
    }

    @Test
    public void helpAndBackThenExit() throws Exception {
        open();
        click(R.id.btn_help);
        View help = activity.findViewById(R.id.help_edit_image_page_scrollview);
        assertEquals(View.VISIBLE, help.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, help.getVisibility());
        // With help closed, a second back asks whether to exit, and yes finishes the activity.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to Exit ?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }
}
