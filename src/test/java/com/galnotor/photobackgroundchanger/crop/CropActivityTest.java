/*
 * Robolectric tests drive CropActivity through its start intents, ratio radios, bottom buttons and
 * touches, then check the size and colours of the crop it saves. setUp writes a 40x30 picture
 * whose left half is red and right half blue, and runs each AsyncTask inline so a save finishes
 * once the main looper is idled. The helpers build the activity, press the buttons by position,
 * and turn picture coordinates into touches on the crop view. Results are read back from
 * CropActivity's static imagePath and croppedBitmap, which each save overwrites.
 */
package com.galnotor.photobackgroundchanger.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnotor.photobackgroundchanger.R;
import com.galnotor.photobackgroundchanger.TestPictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * Opaque ARGB values, the same form getPixel returns, so pixels can be compared with ==.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    private String picture;

    @Before
    public void setUp() throws Exception {
        // Tasks run at once on the calling thread; the progress dialog stays up until the main
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // 40x30: the left half red, the right half blue.
        picture = TestPictures.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"), 40, 30, RED, BLUE);
    }

    private CropActivity start(Intent intent, boolean forResult) {
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent);
        // A calling activity makes the start look like startActivityForResult, so the result code
        // can be read back.
        if (forResult) shadowOf(controller.get()).setCallingActivity(new ComponentName("test", "test.Caller"));
        return controller.setup().get();
    }

    private CropActivity startForEditor() {
        // The "image" extra holds the picture's file path and gives the editor flow with a caller.
        return start(new Intent().putExtra("image", picture), true);
    }

    private void click(Activity activity, int button) {
        // The button bar is the second child of the crop view layout's parent; its children are
        // indexed by the constants below.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cropViewLayout).getParent()).getChildAt(1);
        bar.getChildAt(button).performClick();
    }

    /**
     * These indexes are the buttons' order in the bar, so reordering the bar breaks every click.
     */
    private static final int CANCEL = 0, ROTATE_LEFT = 1, ROTATE_RIGHT = 2, SAVE = 3;

    private Bitmap saveAndReadCrop(CropActivity activity) {
        click(activity, SAVE);
        // Idling runs the save's main-thread steps before the written file is read.
        shadowOf(Looper.getMainLooper()).idle();
        return BitmapFactory.decodeFile(CropActivity.imagePath);
    }

    private CropView cropView(Activity activity) {
        return (CropView) ((LinearLayout) activity.findViewById(R.id.cropViewLayout)).getChildAt(0);
    }

    /** One touch event on the crop view at a point of the 40x30 picture. */
    private void touch(CropView view, int action, float x, float y) {
        // Assumes the picture is scaled to fit and centred: a 400x600 view gives scale 10, left 0
        // and top 150, so picture point (20, 15) becomes view pixel (200, 300).
        float scale = Math.min(view.getWidth() / 40f, view.getHeight() / 30f);
        float left = (view.getWidth() - 40 * scale) / 2, top = (view.getHeight() - 30 * scale) / 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, left + x * scale, top + y * scale, 0));
    }

    /**
     * Only one move event is sent, so the view must handle a jump of any size in a single step.
     */
    private void drag(CropView view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Counts red pixels along the top row from the left; it gives 0 if the first pixel is not red
     * and stops at the width.
     */
    private static int redColumns(Bitmap crop) {
        int count = 0;
        while (count < crop.getWidth() && crop.getPixel(count, 0) == RED) count++;
        return count;
    }

    @Test
    public void cropForEditorSavesPixelsUnderTheBox() {
        CropActivity activity = startForEditor();
        activity.findViewById(R.id.radio1x1).performClick();
        click(activity, SAVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The message is checked before idling, while the save is still pending.
        assertEquals(activity.getString(R.string.please_wait), shadowOf(progress).getMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!progress.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The 1:1 box is the centred 30x30: columns 5 to 34.
        Bitmap crop = BitmapFactory.decodeFile(CropActivity.imagePath);
        assertEquals(30, crop.getWidth());
        assertEquals(30, crop.getHeight());
        // Picture columns 5 to 19 are red and 20 to 34 are blue, giving 15 red columns.
        assertEquals(15, redColumns(crop));
        // The bottom-right crop pixel is picture column 34, in the blue half.
        assertEquals(BLUE, crop.getPixel(29, 29));
    }

    @Test
    public void rotateTurnsThePictureBeforeTheCrop() {
        CropActivity activity = startForEditor();
        click(activity, ROTATE_RIGHT);
        Bitmap crop = saveAndReadCrop(activity);
        // Turned clockwise, the red left half is on top.
        assertEquals(30, crop.getWidth());
        assertEquals(40, crop.getHeight());
        // The turned picture is 30x40; rows 0 to 19 are red and 20 to 39 blue, so rows 19 and 20
        // sit either side of the boundary.
        assertEquals(RED, crop.getPixel(0, 19));
        assertEquals(BLUE, crop.getPixel(29, 20));
    }

    @Test
    public void cancelAnswersCanceled() {
        CropActivity activity = startForEditor();
        click(activity, CANCEL);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedPictureIsCroppedOnItsOwn() {
        // ACTION_SEND starts without a caller, so the crop stays in the static fields.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, TestPictures.pickedUri(picture));
        CropActivity activity = start(send, false);
        activity.findViewById(R.id.radio4x3).performClick();
        click(activity, SAVE);
        shadowOf(Looper.getMainLooper()).idle();
        // The shared picture's own path becomes imagePath.
        assertEquals(picture, CropActivity.imagePath);
        // A 4:3 box on a 40x30 picture covers all of it.
        assertEquals(40, CropActivity.croppedBitmap.getWidth());
        assertEquals(30, CropActivity.croppedBitmap.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewCameraAndGalleryStartsLoadTheirPicture() throws Exception {
        CropActivity viewed = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(picture))), false);
        assertTrue(cropView(viewed) != null);

        // The camera flow reads this ".jpg" through the media store set up on the next line.
        TestPictures.write(new File(Environment.getExternalStorageDirectory(), ".jpg"), 40, 30, RED, BLUE);
        TestPictures.mediaStore();
        CropActivity camera = start(new Intent().putExtra("from camera", true), false);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        // The camera start must ask for its capture with this request code.
        assertEquals(527, capture.requestCode);
        // A camera result carries no data, so the picture is found from the file written above.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(cropView(camera) != null);

        CropActivity gallery = start(new Intent(), false);
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(565, pick.requestCode);
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestPictures.pickedUri(picture)));
        assertEquals(picture, CropActivity.imagePath);
        assertTrue(cropView(gallery) != null);
    }

    @Test
    public void pickFailuresCloseTheScreen() {
        CropActivity canceled = start(new Intent(), false);
        ShadowActivity.IntentForResult pick = shadowOf(canceled).getNextStartedActivityForResult();
        shadowOf(canceled).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(canceled.isFinishing());

        CropActivity cloud = start(new Intent(), false);
        pick = shadowOf(cloud).getNextStartedActivityForResult();
        // A picked URI that is not under a local file path closes the screen.
        shadowOf(cloud).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.photos/1")));
        assertTrue(cloud.isFinishing());

        CropActivity unknown = start(new Intent(), false);
        // Request code 1 matches neither the capture nor the pick code, so the error toast is
        // shown.
        unknown.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(unknown.getString(R.string.error_image_not_fetched), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());

        // A missing file makes the load fail with the fixed toast text.
        Intent broken = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.png")));
        start(broken, false);
        assertEquals("Unable to load this Image...Try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boxStaysInsideThePictureWhenMovedOrResizedPastAnEdge() {
        CropActivity activity = startForEditor();
        activity.findViewById(R.id.radio1x1).performClick();
        // Custom keeps the 30x30 box but frees its ratio, so the later corner drag can make it
        // 40x30.
        activity.findViewById(R.id.radioCustom).performClick();
        CropView view = cropView(activity);
        // Move the 30x30 box (columns 5 to 34) far to the right: it stops at the edge, columns 10 to 39.
        drag(view, 20, 15, 120, 15);
        // The box's bytes are read without saving, so imagePath is untouched at this point.
        byte[] bytes = view.getCroppedBytes();
        Bitmap moved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(30, moved.getWidth());
        assertEquals(10, redColumns(moved));
        // Drag its top-left corner far out: it stops at the picture's corner.
        drag(view, 10, 0, -50, -50);
        Bitmap resized = saveAndReadCrop(activity);
        assertEquals(40, resized.getWidth());
        assertEquals(30, resized.getHeight());
    }

    @Test
    public void fixedRatioHoldsWhileACornerIsDragged() {
        CropActivity activity = startForEditor();
        activity.findViewById(R.id.radio4x3).performClick();
        // The 4:3 box is the whole 40x30; drag its bottom-right corner to (20, 25).
        drag(cropView(activity), 40, 30, 20, 25);
        Bitmap crop = saveAndReadCrop(activity);
        assertEquals(20, crop.getWidth());
        assertEquals(15, crop.getHeight());
    }

    @Test
    public void rotateKeepsTheRatioAndFitsTheBoxAgain() {
        CropActivity activity = startForEditor();
        activity.findViewById(R.id.radio3x2).performClick();
        // Turned left the picture is 30x40, and the widest 3:2 box that fits is 30x20.
        click(activity, ROTATE_LEFT);
        // 3:2 in the turned 30x40 picture: 30x20.
        Bitmap crop = saveAndReadCrop(activity);
        assertEquals(30, crop.getWidth());
        assertEquals(20, crop.getHeight());
    }
}
