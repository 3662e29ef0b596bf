/*
 * Robolectric tests for the background page, reached from the cut-out page with Done. They cover
 * choosing a background from the gallery or camera, then moving, scaling, turning, stretching and
 * flipping the cut-out with its corner handles. They also cover colour filters, and saving,
 * sharing or discarding the result. Most tests start from reachPage, which leaves the two-colour
 * cut-out on the page, then send synthetic touches and check colours read back from the drawn
 * page. box() finds the cut-out's bounds on screen by scanning the drawing for those two colours.
 */
package com.galnotor.photobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.galnotor.photobackgroundchanger.views.MoreEditImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPageTest extends EditScreenTestBase {
    /**
     * Fully opaque ARGB colours; the cut-out halves are magenta and cyan so box() can tell them
     * from the grey background.
     */
    static final int MAGENTA = 0xFFFF00FF, CYAN = 0xFF00FFFF, GREY = 0xFF808080;

    /**
     * The page under test; reachPage sets it, and the one test that skips reachPage looks it up
     * after its background arrives.
     */
    MoreEditImageView page;

    /** Cuts out a 200x100 picture, magenta left and cyan right, and taps Done. */
    void reachPage() throws Exception {
        open(MAGENTA, CYAN);
        click(R.id.btn_done);
        page = activity.findViewById(R.id.moreeditimageview);
        // Granted only after Done, so the gallery pick that follows may read the chosen file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Picks a one-colour background the page's size from the gallery, through the crop screen. */
    void chooseBackground(int colour) throws Exception {
        // Written at the page's current size, so the page must already be laid out when this runs.
        String path = picture("background.png", page.getWidth(), page.getHeight(), colour);
        click(R.id.btn_bg_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // 64 is the request code the page uses for a gallery pick; the camera's, further down, is
        // 63.
        assertEquals(64, pick.requestCode);
        // The picked Uri comes back as a normal result, and answerCrop then answers the crop
        // screen the page opens with that picture.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestPictures.pickedUri(path)));
        answerCrop(path);
        settle();
    }

    /** The cut-out's bounds on screen: left, top, right and bottom (exclusive). */
    int[] box() {
        Bitmap shown = draw(page);
        // Min edges start at Integer.MAX_VALUE and max edges at 0, so the first matching pixel
        // sets all four; with no match the array stays {MAX_VALUE, MAX_VALUE, 0, 0}.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0};
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                if (shown.getPixel(x, y) == MAGENTA || shown.getPixel(x, y) == CYAN) {
                    // Right and bottom take x + 1 and y + 1 so they are exclusive: a single
                    // matching pixel at (210, 40) gives {210, 40, 211, 41}.
                    box = new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x + 1), Math.max(box[3], y + 1)};
                }
            }
        }
        return box;
    }

    /** A touch going down at the first point, through the middle ones and up at the last. */
    void gesture(float... points) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // The first pair is always DOWN even when it is also the last, so a single pair sends
            // no UP; two equal pairs make a tap, and any pairs between are MOVEs.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares one down time and event time; only the action and position
            // change.
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points[i], points[i + 1], 0));
        }
        settle();
    }

    int shown(int x, int y) {
        return draw(page).getPixel(x, y);
    }

    /** Edges may differ by the outline and rounding: 2 pixels. */
    static void assertBox(int[] expected, int[] actual) {
        // The ints widen to doubles so the assertEquals taking a delta applies.
        for (int i = 0; i < 4; i++) assertEquals(expected[i], actual[i], 2);
    }

    @Test
    public void backgroundFromGalleryOrCameraGoesBehindTheCutOut() throws Exception {
        reachPage();
        click(R.id.btn_bg_camera);
        // Without the camera permission the camera button only requests it, and the test goes on
        // through the gallery instead.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        chooseBackground(GREY);
        int[] b = box();
        // (5, 5) lies left of the cut-out, which starts at x 210, so it shows the background.
        assertEquals(GREY, shown(5, 5));
        assertEquals(MAGENTA, shown(b[0] + 5, b[1] + 5));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestPictures.mediaStore();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        click(R.id.btn_bg_camera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(63, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Cancelled: no crop screen.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts nothing, so no crop screen follows.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A yellow photo the page's size is written to a file named ".jpg" in external storage;
        // the OK result carries no data, and yellow at (5, 5) afterwards shows the page took the
        // captured picture from that file.
        String photo = TestPictures.write(new File(Environment.getExternalStorageDirectory(), ".jpg"), page.getWidth(), page.getHeight(), YELLOW);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        answerCrop(photo);
        settle();
        assertEquals(YELLOW, shown(5, 5));
    }

    @Test
    public void backgroundAnsweredBeforeThePageIsLaidOutStillFitsIt() throws Exception {
        open(MAGENTA, CYAN);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clicks go straight through performClick with no settle between them, so the pick and the
        // crop answer arrive before the page has been laid out; page is looked up only after
        // settle.
        activity.findViewById(R.id.btn_done).performClick();
        activity.findViewById(R.id.btn_bg_gallery).performClick();
        String path = picture("background.png", 100, 100, GREY);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestPictures.pickedUri(path)));
        answerCrop(path);
        settle();
        page = activity.findViewById(R.id.moreeditimageview);
        // Grey must show 100 px above the page's centre although the picture was only 100x100, so
        // the background was fitted to the page once it was laid out.
        assertEquals(GREY, shown(page.getWidth() / 2, page.getHeight() / 2 - 100));
    }

    @Test
    public void touchSelectsAndDragsTheCutOutAndOutsideDeselects() throws Exception {
        reachPage();
        int[] b = box();
        // The cut-out's centre, so the DOWN lands inside it and starts a move rather than a handle
        // drag.
        float x = (b[0] + b[2]) / 2f, y = (b[1] + b[3]) / 2f;
        gesture(x, y, x + 30, y + 20, x + 30, y + 20);
        int[] moved = box();
        assertBox(new int[]{b[0] + 30, b[1] + 20, b[2] + 30, b[3] + 20}, moved);
        // The rotate icon shows on the bottom-right corner while selected.
        assertEquals(0xFFE53935, shown(b[2] + 30, b[3] + 20));
        // A tap at (5, 5), outside the cut-out, deselects it, and its handles are no longer drawn.
        gesture(5, 5, 5, 5);
        assertNotEquals(0xFFE53935, shown(b[2] + 30, b[3] + 20));
    }

    /** Drags the scale handle out along the diagonal by grow, then a quarter turn about the centre. */
    void scaleAndTurn(int[] b, float grow) {
        float cx = (b[0] + b[2]) / 2f, cy = (b[1] + b[3]) / 2f;
        double radius = Math.hypot(b[2] - cx, b[3] - cy);
        // (ux, uy) is the unit vector from the centre to the bottom-right corner, and r is the
        // radius plus grow; for a 350x175 box the radius is hypot(175, 87.5) ≈ 195.7.
        float ux = (float) ((b[2] - cx) / radius), uy = (float) ((b[3] - cy) / radius), r = (float) radius + grow;
        // The second point is the handle pushed out along the diagonal; the third is the same
        // radius turned by (-uy, ux), a quarter turn clockwise on screen since y grows downwards;
        // the UP repeats the third.
        gesture(b[2], b[3], cx + ux * r, cy + uy * r, cx - uy * r, cy + ux * r, cx - uy * r, cy + ux * r);
    }

    @Test
    public void scaleHandleScalesByTheRadiusAndTurnsAboutTheCentre() throws Exception {
        reachPage();
        int[] b = box();
        // At 1.5 times its 200x100 size the cut-out is 300x150 and starts at x 210; the top edge
        // is taken from the drawing itself.
        assertBox(new int[]{210, b[1], 510, b[1] + 150}, b);
        float cx = (b[0] + b[2]) / 2f, cy = (b[1] + b[3]) / 2f;
        double radius = Math.hypot(b[2] - cx, b[3] - cy);
        // hypot(150, 75) ≈ 167.7, so out ≈ 1.298, and the move puts the finger about 45 px right
        // and 22 px down of the corner: 50 px further from the centre.
        float out = (float) (radius + 50) / (float) radius;
        long now = SystemClock.uptimeMillis();
        // Sent one by one rather than through gesture, so the grown box is read before the UP.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, b[2], b[3], 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cx + (b[2] - cx) * out, cy + (b[3] - cy) * out, 0));
        // 50 more from the centre: 50 wider, the height in step, the centre kept.
        int[] grown = box();
        // 300 + 50 = 350 wide, and 175 high keeps the 2:1 shape.
        assertEquals(350, grown[2] - grown[0], 4);
        assertEquals(175, grown[3] - grown[1], 4);
        assertEquals(cx, (grown[0] + grown[2]) / 2f, 1);
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cx + (b[2] - cx) * out, cy + (b[3] - cy) * out, 0));
        // With grow 0 the handle only turns; a quarter turn swaps the sides to 175 wide and 350
        // high.
        scaleAndTurn(grown, 0);
        int[] turned = box();
        assertEquals(175, turned[2] - turned[0], 8);
        assertEquals(350, turned[3] - turned[1], 8);
    }

    @Test
    public void resizeHandleStretchesAgainstTheOppositeCornerAboveTheMinimum() throws Exception {
        reachPage();
        int[] b = box();
        // The bottom-left corner is the resize handle: pulled 30 left and 20 down, while the
        // top-right corner stays put.
        gesture(b[0], b[3], b[0] - 30, b[3] + 20, b[0] - 30, b[3] + 20);
        int[] stretched = box();
        assertBox(new int[]{b[0] - 30, b[1], b[2], b[3] + 20}, stretched);
        // The height would fall under its minimum: only the width follows the finger.
        gesture(stretched[0], stretched[3], stretched[0] - 20, stretched[1] + 2, stretched[0] - 20, stretched[1] + 2);
        // After the stretch the box is 170 high, and the finger ending 2 px under the top would
        // ask for a height of 2.
        assertBox(new int[]{stretched[0] - 20, stretched[1], stretched[2], stretched[3]}, box());
    }

    @Test
    public void flipHandleMirrorsTheCutOut() throws Exception {
        reachPage();
        int[] b = box();
        int y = (b[1] + b[3]) / 2;
        assertEquals(MAGENTA, shown(b[0] + 2, y));
        // A tap on the top-right corner, the flip handle, swaps the halves, so cyan now shows at
        // the left edge.
        gesture(b[2], b[1], b[2], b[1]);
        assertEquals(CYAN, shown(b[0] + 2, y));
    }

    @Test
    public void eachHandleActsWithin15DpOfItsCorner() throws Exception {
        reachPage();
        int[] b = box();
        // 15 dp is 30 px on the xhdpi phone: 34 px off the flip handle (top-right) does nothing.
        gesture(b[2] + 34, b[1] - 34, b[2] + 34, b[1] - 34);
        assertEquals(MAGENTA, shown(b[0] + 2, (b[1] + b[3]) / 2));
        // 28 px off on both axes is within the 30 px reach.
        gesture(b[2] + 28, b[1] - 28, b[2] + 28, b[1] - 28);
        assertEquals(CYAN, shown(b[0] + 2, (b[1] + b[3]) / 2));
        // Scale handle (bottom-right) and resize handle (bottom-left): 34 px off does nothing.
        gesture(b[2] + 34, b[3] + 34, b[2] + 80, b[3] + 80, b[2] + 80, b[3] + 80);
        gesture(b[0] - 34, b[3] + 34, b[0] - 80, b[3] + 80, b[0] - 80, b[3] + 80);
        // Neither of the two drags starting 34 px off changed the box.
        assertBox(b, box());
        gesture(b[2] + 28, b[3] + 28, b[2] + 60, b[3] + 60, b[2] + 60, b[3] + 60);
        int[] scaled = box();
        // The scale drag from 28 px off widened the cut-out past its 300 px.
        assertTrue(scaled[2] - scaled[0] > 300);
        gesture(scaled[0] - 28, scaled[3] + 28, scaled[0] - 60, scaled[3] + 60, scaled[0] - 60, scaled[3] + 60);
        // The resize drag from 28 px off the new bottom-left corner moved the left edge further
        // left.
        assertTrue(box()[0] < scaled[0]);
    }

    @Test
    public void resetDimensionsPutsTheCutOutBackAtTheTopLeft() throws Exception {
        reachPage();
        int[] b = box();
        gesture(b[2], b[1], b[2], b[1]);
        // After a flip, a growth of 40 and a quarter turn, reset has flip, scale, turn and
        // position to undo.
        scaleAndTurn(b, 40);
        click(R.id.btn_reset_image_dimensions);
        // Reset puts the unturned 300x150 box at the page's top-left corner, and magenta on its
        // left shows the flip was undone too.
        assertBox(new int[]{0, 0, 300, 150}, box());
        assertEquals(MAGENTA, shown(2, 75));
    }

    @Test
    public void filtersApplyTogetherAndResetToThePictureAsItIs() throws Exception {
        reachPage();
        // Moves the cut-out to the top-left so that (10, 10) falls on its magenta half.
        click(R.id.btn_reset_image_dimensions);
        int x = 10, y = 10;
        click(R.id.btn_filters);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filters_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_main_options).getVisibility());
        click(R.id.btn_edit_brightness);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changeValueLayout).getVisibility());
        slide(R.id.popupslider_edit_screen, 50);
        // Magenta's green channel is 0, so the 50 read back is the amount brightness at 50 added.
        assertEquals(50, Color.green(shown(x, y)), 3);
        click(R.id.btn_edit_opacity);
        slide(R.id.popupslider_edit_screen, 40);
        // Opacity 40 gives alpha 255 × 0.4 = 102, and a green of 50 shows brightness still applies
        // with it.
        assertEquals(102, Color.alpha(shown(x, y)), 4);
        assertEquals(50, Color.green(shown(x, y)), 3);
        // All four back at 0: the picture as it is, opacity 0 applied as 100.
        click(R.id.btn_edit_reset);
        // Only the RGB bits are compared; alpha is checked on its own below, with room for
        // rounding.
        assertEquals(MAGENTA & 0xFFFFFF, shown(x, y) & 0xFFFFFF);
        assertTrue(Color.alpha(shown(x, y)) >= 254);
        // Back leaves the filters and shows the main options again.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_options).getVisibility());
        click(R.id.btn_filters);
        // Done editing also hides the filters.
        click(R.id.btn_done_editing);
        assertEquals(View.GONE, activity.findViewById(R.id.filters_layout).getVisibility());
        // A second back returns from the background page to the cut-out page.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_edit_image).getVisibility());
    }

    @Test
    public void saveWritesTheBackgroundWithTheFlippedCutOutInPlace() throws Exception {
        reachPage();
        chooseBackground(GREY);
        int[] b = box();
        // Flipped before saving, so cyan is expected on the cut-out's left in the file.
        gesture(b[2], b[1], b[2], b[1]);
        click(R.id.btn_save);
        // Save first shows the layout holding the save, share and discard choices.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aviary_handle_image_layout).getVisibility());
        click(R.id.image_save);
        // The app's folder under the public Pictures directory; saved[0] is taken as the one file
        // written there.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "PhotoBackground_By_BrightLeaf").listFiles();
        assertTrue(saved[0].getName().matches("PBC_\\d+\\.jpeg"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture has the page's width, so screen positions from box() can be read in it
        // directly.
        assertEquals(page.getWidth(), picture.getWidth());
        int y = (b[1] + b[3]) / 2;
        // JPEG is lossy, so colours are compared as near rather than equal.
        assertNear(GREY, picture.getPixel(5, 5));
        assertNear(CYAN, picture.getPixel(b[0] + 5, y));
        assertNear(MAGENTA, picture.getPixel(b[2] - 5, y));
        // Just right of the cut-out, the background shows.
        assertNear(GREY, picture.getPixel(b[2] + 5, y));
        assertEquals("Image saved in PhotoBackground_By_BrightLeaf folder.", ShadowToast.getTextOfLatestToast());
        // Saving finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheCutOutAloneWithoutBackground() throws Exception {
        reachPage();
        click(R.id.btn_save);
        click(R.id.image_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().matches(".*/PhotoBackground_By_BrightLeaf/Shared/PBC_Shared_\\d+\\.jpeg"));
        // 200 px wide: the cut-out at its own size, not at the page's size.
        assertEquals(200, BitmapFactory.decodeFile(stream.getPath()).getWidth());
        // Sharing also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discardHidesTheSaveOptions() throws Exception {
        reachPage();
        click(R.id.btn_save);
        click(R.id.image_discard);
        assertEquals(View.GONE, activity.findViewById(R.id.aviary_handle_image_layout).getVisibility());
        // Discard keeps the activity open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void helpThenBackToTheCutOutPage() throws Exception {
        reachPage();
        click(R.id.btn_help);
        View help = activity.findViewById(R.id.help_background_page_layout);
        assertEquals(View.VISIBLE, help.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, help.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_edit_image).getVisibility());
        // Back on the cut-out page, the saved bitmap still holds magenta at (10, 50), in the left
        // half of the 200x100 picture.
        assertEquals(MAGENTA, view.getSavedBitmap().getPixel(10, 50));
    }
}
