/*
 * Gives Robolectric tests of the edit screen a shared setup and shared input helpers. open writes
 * a picture of coloured bands and starts NewEditScreen on its path. It then answers the crop
 * request the screen makes, which leaves a cropped bitmap in the view. fit stores that bitmap's
 * size and the scale and offsets that centre it in the view, and touch and stroke use them to turn
 * picture points into view points, so open must run before either. Each interaction ends with
 * settle, so that delayed work on the main looper has run before a test asserts.
 */
package com.galnotor.photobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnotor.photobackgroundchanger.crop.CropActivity;
import com.galnotor.photobackgroundchanger.views.EditImageView;
import com.galnotor.photobackgroundchanger.views.PopUpSliderView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executor;

/** The edit screen as the app opens it, with the helpers its tests share. */
public abstract class EditScreenTestBase {
    /**
     * Opaque ARGB colours, used in this order as open()'s default bands.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;

    NewEditScreen activity;
    EditImageView view;
    /** The picture's width and height, and where the view shows it. */
    int width, height;
    /**
     * Set only by fit, and zero until it runs, so a touch made before fit lands at the view's
     * top-left corner.
     */
    float scale, left, top;

    @Before
    public void setUp() {
        // Runs each AsyncTask body at once on the calling thread, so background work the screen
        // starts is done by the time the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * The bands split the width evenly, so 200 px with four bands gives four upright strips, each
     * 50 px wide.
     */
    static String picture(String name, int width, int height, int... bands) throws Exception {
        return TestPictures.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), width, height, bands);
    }

    NewEditScreen open() throws Exception {
        return open(RED, GREEN, BLUE, YELLOW);
    }

    /** Opens the edit screen on a 200x100 picture of the given bands, as the main screen does. */
    NewEditScreen open(int... bands) throws Exception {
        // Set true just as the main screen sets it before it starts the edit screen.
        NewEditScreen.isFirstLaunch = true;
        String path = picture("photo.png", 200, 100, bands);
        // setup() takes the activity through create, start, resume and visible, so the view has a
        // laid-out size.
        activity = Robolectric.buildActivity(NewEditScreen.class, new Intent().putExtra("image", path)).setup().get();
        view = activity.findViewById(R.id.edit_image_view);
        // Answers with the uncropped path, so the cropped picture is the full 200x100.
        answerCrop(path);
        return activity;
    }

    /** Feeds back the crop screen's answer as CropActivity gives it. */
    void answerCrop(String croppedPath) {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(68, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The result below carries no data intent, so the cropped path reaches the screen only
        // through this static field.
        CropActivity.imagePath = croppedPath;
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // If no bitmap loaded, fit is skipped and the size and mapping fields keep their earlier
        // values.
        if (view.getCroppedBitmap() != null) fit();
    }

    void fit() {
        width = view.getCroppedBitmap().getWidth();
        height = view.getCroppedBitmap().getHeight();
        // Uniform fit-inside scale with the picture centred. For a 400x400 view and a 200x100
        // picture: scale = min(2, 4) = 2, left = (400 - 400) / 2 = 0, top = (400 - 200) / 2 = 100.
        scale = Math.min(view.getWidth() / (float) width, view.getHeight() / (float) height);
        left = (view.getWidth() - width * scale) / 2;
        top = (view.getHeight() - height * scale) / 2;
    }

    static void settle() {
        // Moves the paused main looper's clock on by 300 ms and runs every task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** One touch event on the edit view at a point of the picture. */
    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Maps a picture point to a view point. With scale 2 and top 100, picture (50, 10) becomes
        // view (100, 120).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, left + x * scale, top + y * scale, 0));
    }

    /**
     * A single move, so the gesture is one straight segment from the first point to the second.
     */
    void stroke(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        settle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    int alpha(int x, int y) {
        // Reads the saved bitmap in picture pixels, not in view coordinates.
        return Color.alpha(view.getSavedBitmap().getPixel(x, y));
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void assertNear(int expected, int actual) {
        // Passes when each of red, green and blue differs by under 40; alpha is not compared. The
        // failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Slides a slider to a percent of its track. */
    void slide(int id, float percent) {
        PopUpSliderView slider = activity.findViewById(id);
        // circle_thumb is 40 px at mdpi, so 80 px on the xhdpi phone the tests run on.
        int thumb = 80;
        // Puts the thumb centre at thumb/2 for 0% and at width - thumb/2 for 100%. For a 1000 px
        // slider at 50%: 40 + 920 * 0.5 = 500.
        float x = thumb / 2 + (slider.getWidth() - thumb) * percent / 100;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, with no move, so the slider jumps straight to x.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
        settle();
    }
}
