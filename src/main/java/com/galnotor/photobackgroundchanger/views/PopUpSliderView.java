/*
 * Draws a horizontal slider whose thumb centre thumbX moves along a track inset by half the thumb
 * width at each end, and reports the thumb position as a percent to a PositionChangeListener on
 * every touch event. Two nine-patch drawables form the track: the unfilled one across the whole
 * track and the filled one from its start to the thumb. A percent requested before the view has a
 * width is held in pendingPercent and turned into a thumb position in onLayout. setDarkMode
 * reloads the drawables and thumb bitmaps while keeping the thumb in place.
 */
package com.galnotor.photobackgroundchanger.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galnotor.photobackgroundchanger.R;
import com.galnotor.photobackgroundchanger.listeners.PositionChangeListener;

public class PopUpSliderView extends View implements View.OnTouchListener {
    private Bitmap thumbBitmap;
    private Bitmap focusThumbBitmap;
    private int thumbX;
    private PositionChangeListener positionListener;
    /**
     * A percent waiting for layout; 0 means nothing is pending, which matches the default left
     * end.
     */
    private float pendingPercent;
    /**
     * Still false when the constructors call loadThumbs, so construction loads the light set;
     * setDarkMode switches it.
     */
    private boolean darkMode = false;
    private NinePatchDrawable fillDrawable, unfillDrawable;

    public PopUpSliderView(Context context, Bitmap bitmap) {
        super(context);
        loadThumbs(context);
    }


    public PopUpSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadThumbs(context);
    }

    public PopUpSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadThumbs(context);
    }

    private void loadThumbs(Context context) {
        if (!isInEditMode()) {
            if (darkMode) {
                fillDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.dark_s_fill);
                unfillDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.dark_s_unfill);
                thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dark_circle);
                focusThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dark_circle_focus);
            } else {
                fillDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.s_fill);
                unfillDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.s_unfill);
                thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_thumb);
                focusThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_thumb_focus);
            }
            // Centre of the thumb at the track's left end, which reports 0 percent.
            thumbX = (thumbBitmap.getWidth() >> 1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The touch listener is registered only while the view is attached.
        setOnTouchListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setOnTouchListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            // Layout editors get a flat colour, since loadThumbs loads nothing in edit mode.
            canvas.drawColor(Color.MAGENTA);
        } else if (fillDrawable != null) {
            // Both drawables are centred vertically at their minimum height; the unfilled one
            // spans the whole inset track.
            unfillDrawable.setBounds((thumbBitmap.getWidth() >> 1), (getMeasuredHeight() - unfillDrawable.getMinimumHeight()) >> 1,
                    getMeasuredWidth() - (thumbBitmap.getWidth() >> 1),
                    ((getMeasuredHeight() - unfillDrawable.getMinimumHeight()) >> 1) + unfillDrawable.getMinimumHeight());
            unfillDrawable.draw(canvas);
            // The filled part ends at thumbX, so it grows with the thumb.
            fillDrawable.setBounds((thumbBitmap.getWidth() >> 1), (getMeasuredHeight() - fillDrawable.getMinimumHeight()) >> 1,
                    thumbX, ((getMeasuredHeight() - fillDrawable.getMinimumHeight()) >> 1) + fillDrawable.getMinimumHeight());
            fillDrawable.draw(canvas);
            // The thumb is drawn at its own size, centred on thumbX and on the view's height.
            canvas.drawBitmap(thumbBitmap, null,
                    new Rect(thumbX - (thumbBitmap.getWidth() >> 1), (getMeasuredHeight() - thumbBitmap.getHeight()) >> 1, thumbX - (thumbBitmap.getWidth() >> 1) + thumbBitmap.getWidth(), ((getMeasuredHeight() - thumbBitmap.getHeight()) >> 1) + thumbBitmap.getHeight()),
                    null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Apply a thumb position requested before the view had a size
        if (!isInEditMode())
            if (r - l > 0 && b - t > 0) {
                if (pendingPercent > 0) {
                    // Same mapping as setPosition but from the measured width: width 432, a 40 px
                    // thumb and 50 percent give 196 + 20 = 216.
                    thumbX = (int) (((getMeasuredWidth() - thumbBitmap.getWidth()) * pendingPercent / 100) + (thumbBitmap.getWidth() >> 1));
                    pendingPercent = 0;
                    invalidate();
                }
            }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager wm =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point realSize = new Point();
        wm.getDefaultDisplay().getRealSize(realSize);
        // Ignores the parent's specs: the width is derived from 40 percent of the display's real
        // width and the height from a fixed 100.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) (realSize.x * 0.4f), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touches outside the track leave the thumb where it was rather than clamping it to an
            // end.
            if (event.getX() >= thumbBitmap.getWidth() >> 1 && event.getX() <= getMeasuredWidth() - (thumbBitmap.getWidth() >> 1))
                thumbX = (int) event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getX() >= thumbBitmap.getWidth() >> 1 && event.getX() <= getMeasuredWidth() - (thumbBitmap.getWidth() >> 1))
                thumbX = (int) event.getX();
        }
        // Inverse of setPosition's mapping: width 432, a 40 px thumb and thumbX 216 give 196 / 392
        // * 100 = 50. It runs and notifies for every event, including ACTION_UP.
        float percent = ((thumbX - (thumbBitmap.getWidth() >> 1)) * 1f) / (getMeasuredWidth() - thumbBitmap.getWidth()) * 100;
        positionListener.onPositionChanged(percent);
        invalidate();
        return true;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        // loadThumbs puts the thumb at the left end, so the current position is kept across it.
        int keptThumbX = thumbX;
        loadThumbs(getContext());
        thumbX = keptThumbX;
    }

    public void setOnPositionChangeListener(PositionChangeListener listener) {
        this.positionListener = listener;
    }

    public void setPosition(int position) {
        // Maps the percent over the inset track, as onLayout and onTouch do. Before layout, when
        // getWidth() is 0, the thumb waits at the left end and the percent is kept for onLayout.
        thumbX = (int) (((getWidth() - thumbBitmap.getWidth()) * (position * 1f / 100)) + (thumbBitmap.getWidth() >> 1));
        // Negative results, such as with a width of 0 before layout, would put the thumb left of
        // the track, so they snap to its start.
        if (thumbX < thumbBitmap.getWidth() >> 1) thumbX = thumbBitmap.getWidth() >> 1;
        if (getWidth() == 0) pendingPercent = position;
        invalidate();
    }

    public void setThumb(float percent) {
        // Only stores the value; onLayout applies it when it is above 0.
        pendingPercent = percent;
    }
}
