/*
 * Displays a source photo scaled to fit the view and centred, with one EditableItem drawn above
 * it, and lets touches move, rotate and scale, or stretch that item. setSourceBitmap and onMeasure
 * compute fitScale, and setResizeValueOfBitmap turns it plus a user percent into resizeScale and
 * the centred imageBounds rectangle. onTouch records handle hits on ACTION_DOWN, changes the item
 * on ACTION_MOVE and fires the action handle on ACTION_UP, invalidating after every event.
 * getSavedBitmap maps the item from view coordinates back into bitmap coordinates and paints it
 * onto the source bitmap, while getImageToSave returns the view's drawing cache instead.
 */
package com.galnotor.photobackgroundchanger.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galnotor.photobackgroundchanger.EditableItem;
import com.galnotor.photobackgroundchanger.PhotoSticker;
import com.galnotor.photobackgroundchanger.R;
import com.galnotor.photobackgroundchanger.listeners.OnTouchDetectListener;
import com.galnotor.photobackgroundchanger.utils.BitmapLoader;
import com.galnotor.photobackgroundchanger.utils.DensityUtil;

import java.util.Vector;

/**
 * Shows a source bitmap scaled to fit the view with one EditableItem drawn over it. Touches move,
 * rotate and scale, or stretch the item. Touches, layoutBitmap, applyColorFilter and the save
 * methods all use editItem without a null check, so setEditedBitmap must be called first.
 */
public class MoreEditImageView extends View implements View.OnTouchListener {
    private Bitmap bitmap;
    /**
     * fitScale is the largest uniform scale that fits the whole bitmap in the measured view;
     * resizeScale is fitScale plus the user's percent and sizes imageBounds.
     */
    private float fitScale, resizeScale;
    /**
     * Half the side of the square hit box around each handle, 15 dp converted to pixels in init.
     */
    private float touchRadius;
    /**
     * Previous pointer position: set on ACTION_DOWN and updated after every ACTION_MOVE, so moves
     * apply per-event deltas.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Action handle position captured on ACTION_DOWN; the resize gesture uses it as the fixed
     * anchor opposite the finger.
     */
    private float itemStartX;
    private float itemStartY;
    /**
     * Set only on ACTION_DOWN, so the rotation angle is always measured from where the gesture
     * started.
     */
    private float lastTouchX, lastTouchY;
    private boolean rotating;
    /**
     * Handle hits recorded on ACTION_DOWN; several may be true at once, and ACTION_MOVE gives
     * resize priority over scale, then scale over moving; all are cleared on ACTION_UP.
     */
    private boolean scaleTouched;
    private boolean resizeTouched;
    private boolean actionTouched;
    private OnTouchDetectListener touchListener;
    private Vector<EditableItem> items;
    private int currentDrawingPositionIndex;
    /**
     * True until layoutBitmap has centred the current item; setEditedBitmap sets it again.
     */
    private boolean layoutPending;
    /**
     * Item rotation and half-diagonal captured at the start of a scale gesture; startRadius is
     * then advanced on every move.
     */
    private int startRotation;
    private float startRadius;
    /**
     * Rectangle in view coordinates where the scaled source bitmap is drawn.
     */
    private PhotoSticker imageBounds;
    private Bitmap transparentBackground;
    private EditableItem editItem;

    public MoreEditImageView(Context context) {
        super(context);
        items = new Vector<>();
        currentDrawingPositionIndex = -1;
        layoutPending = true;
        init(context);
    }

    public MoreEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new Vector<>();
        currentDrawingPositionIndex = -1;
        layoutPending = true;
        init(context);
    }

    public MoreEditImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        items = new Vector<>();
        currentDrawingPositionIndex = -1;
        layoutPending = true;
        init(context);
    }

    private void init(Context context) {
        transparentBackground = BitmapLoader.loadBitmap(getContext(), R.drawable.transparent_bg, false);
        imageBounds = new PhotoSticker();
        touchRadius = DensityUtil.dpToPx(15.0F, context);
        setOnTouchListener(this);
        // The drawing cache is what getImageToSave returns, kept at high quality.
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
    }

    public void measureBitmap() {
        Log.d("Photo Background", "measureBitmap: ");
        // Example: a 1080x1500 view and a 2000x1000 bitmap give min(0.54, 1.5) = 0.54, so the
        // width limits the fit. Before measurement both view sizes are 0 and fitScale becomes 0,
        // which onMeasure later treats as not fitted yet.
        fitScale = Math.min(getMeasuredWidth() / (float) bitmap.getWidth(), getMeasuredHeight() / (float) bitmap.getHeight());
        // Equal scales mean a user resize percent of zero.
        resizeScale = fitScale;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            measureBitmap();
            // Bounds start at the bitmap's own pixel size; setResizeValueOfBitmap(0) then rescales
            // and centres them with the fresh fitScale.
            imageBounds.setHeight(this.bitmap.getHeight());
            imageBounds.setWidth(this.bitmap.getWidth());
            setResizeValueOfBitmap(0);
        }
    }

    public void applyColorFilter(ColorFilter colorFilter, int opacity) {
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        // opacity is a percent, scaled onto the 0 to 255 alpha range and truncated toward zero by
        // the int cast.
        int alpha = (int) (2.55 * opacity);
        paint.setAlpha(alpha);
        // Each call gives the item a newly built Paint, so only the latest filter and opacity are
        // set on it.
        editItem.setPaint(paint);
        invalidate();
    }

    public void layoutBitmap() {
        Log.d("Photo Background", "layoutBitmap: ");
        if (bitmap != null) {
            imageBounds.setHeight(bitmap.getHeight());
            imageBounds.setWidth(bitmap.getWidth());
            setResizeValueOfBitmap(0);
        }
        // Centres the item in the view from its current width and height, e.g. a 400 px wide item
        // in a 1080 px view gets left 340, then calls updateControlPoints before clearing
        // layoutPending.
        editItem.setLeft((getMeasuredWidth() - editItem.getWidth()) / 2.0F);
        editItem.setTop((getMeasuredHeight() - editItem.getHeight()) / 2.0F);
        editItem.updateControlPoints();
        layoutPending = false;
    }

    public void applyEdits() {
        editItem.apply(getContext());
    }

    public int getCurrentDrawingPositionIndex() {
        return currentDrawingPositionIndex;
    }

    public Bitmap getImageToSave() {
        // The item is deselected before the cache is read so the capture shows the unselected
        // state; the result comes from the view's drawn content, at view size rather than the
        // source bitmap's resolution.
        editItem.setSelected(false);
        invalidate();
        return getDrawingCache();
    }

    public Bitmap getSavedBitmap() {
        Bitmap result;
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = new Canvas(bitmap);
            // A separate item is drawn so the on-screen item's position and size stay unchanged.
            EditableItem editableItem = new EditableItem();
            editableItem.setBitmap(editItem.getBitmap());
            editableItem.setSelected(false);
            // Map the item position from view coordinates into the source bitmap's coordinates
            float left = (editItem.getLeft() - imageBounds.getLeft()) / imageBounds.getWidth();
            float top = (editItem.getTop() - imageBounds.getTop()) / imageBounds.getHeight();
            // Example: imageBounds left 60 and width 600 with the item at left 210 give 0.25,
            // times a 1200 px wide bitmap = 300.
            left = left * bitmap.getWidth();
            top = top * bitmap.getHeight();
            editableItem.setLeft(left);
            editableItem.setTop(top);
            // imageBounds width is bitmap width times resizeScale, so dividing by resizeScale
            // converts view size into bitmap pixels: 300 at scale 0.5 becomes 600.
            editableItem.setWidth(editItem.getWidth() / resizeScale);
            editableItem.setHeight(editItem.getHeight() / resizeScale);
            editableItem.setPaint(editItem.getPaint());
            editableItem.setRotation(editItem.getRotation());
            // The copy starts from its own state, so the action handle click is replayed once when
            // the on-screen item reports it is flipped.
            if (editItem.isFlipped()) editableItem.onActionHandleClicked();
            // Paints into the source bitmap itself, so the returned object is that same bitmap now
            // holding the item.
            editableItem.draw(canvas, getContext());
            result = bitmap;
        } else {
            // With no usable source bitmap the result falls back to EditImageView's static
            // savedBitmap.
            result = EditImageView.savedBitmap;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageBounds != null && bitmap != null && !bitmap.isRecycled()) {
            // Source bitmap first, item second, so the item is painted over the photo.
            imageBounds.draw(canvas, bitmap, null);
        }
        if (editItem != null) {
            editItem.draw(canvas, getContext());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Auto-centering runs only when there is no source bitmap, and only on the first layout
        // after setEditedBitmap.
        if (bitmap == null && editItem != null && layoutPending) {
            layoutBitmap();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // fitScale of 0 means the bitmap was set before the view had a size: it is fitted now.
        if (bitmap != null && fitScale == 0) {
            measureBitmap();
            setResizeValueOfBitmap(0);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        // Compared with getAction() rather than the masked action, so secondary pointer down and
        // up events match no branch here yet still reach the invalidate below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null)
                touchListener.onTouchDown();
            touchStartX = event.getX();
            touchStartY = event.getY();

            lastTouchX = touchStartX;
            lastTouchY = touchStartY;

            startRotation = editItem.getRotation();
            itemStartX = editItem.getActionHandleX();
            itemStartY = editItem.getActionHandleY();
            // A touch outside the item deselects it, which also stops ACTION_MOVE from moving it.
            if (editItem.contains(touchX, touchY)) {
                editItem.setSelected(true);
            } else {
                editItem.setSelected(false);
            }
            // Square hit test: the touch must lie within touchRadius of the handle on both axes.
            if (touchStartX <= editItem.getScaleHandleX() + touchRadius && touchStartX >= editItem.getScaleHandleX() - touchRadius && touchStartY <= editItem.getScaleHandleY() + touchRadius && touchStartY >= editItem.getScaleHandleY() - touchRadius) {
                scaleTouched = true;
                // Half the item's unrotated diagonal; a 300x400 item gives 250.
                startRadius = (float) DensityUtil.distance(editItem.getLeft(), editItem.getTop(), editItem.getLeft() + editItem.getWidth(), editItem.getTop() + editItem.getHeight()) / 2;
                editItem.setSelected(true);
            } else
                scaleTouched = false;


            if (touchStartX <= editItem.getResizeHandleX() + touchRadius && touchStartX >= editItem.getResizeHandleX() - touchRadius && touchStartY <= editItem.getResizeHandleY() + touchRadius && touchStartY >= editItem.getResizeHandleY() - touchRadius) {
                resizeTouched = true;
                editItem.setSelected(true);

            } else {
                resizeTouched = false;
            }

            if (touchStartX <= editItem.getActionHandleX() + touchRadius && touchStartX >= editItem.getActionHandleX() - touchRadius && touchStartY <= editItem.getActionHandleY() + touchRadius && touchStartY >= editItem.getActionHandleY() - touchRadius) {
                actionTouched = true;
                editItem.setSelected(true);
            } else {
                actionTouched = false;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchListener != null)
                touchListener.onTouchMove();
            // Deltas from the previous event, since touchStartX and touchStartY are reset at the
            // end of each move.
            float dx = touchX - touchStartX;
            float dy = event.getY() - touchStartY;
            if (editItem.isSelected()) {
                rotating = true;
                if (resizeTouched) {
                    // Stretch the item between the dragged handle and the handle it started from,
                    // keeping the current rotation
                    float midX = (itemStartX + touchX) / 2;
                    float midY = (itemStartY + event.getY()) / 2;
                    float distance = (float) Math.sqrt(Math.pow(touchX - itemStartX, 2)
                            + Math.pow(event.getY() - itemStartY, 2)) / 2;
                    // -0.017453293 is the negated degrees-to-radians factor, so r_x and r_y form a
                    // half-length vector turned by the start rotation.
                    float r_x = (float) (distance * Math.sin(-0.017453293 * (startRotation)));
                    float r_y = (float) (distance * Math.cos(-0.017453293 * (startRotation)));
                    float r_x_prime = midX - r_x;
                    float r_y_prime = midY - r_y;
                    // theta is the DensityUtil.angle result for the rotated point and the finger
                    // about the midpoint, converted to degrees and taken from 180.
                    double theta = 180 - Math.toDegrees(DensityUtil.angle(r_x_prime, r_y_prime, touchX, event.getY(), midX, midY));
                    float other_r_x = (float) (distance * Math.sin(-0.017453293 * (startRotation + 180 + theta)));
                    float other_r_y = (float) (distance * Math.cos(-0.017453293 * (startRotation + 180 + theta)));
                    float other_r_x_prime = midX - other_r_x;
                    float other_r_y_prime = midY - other_r_y;

                    float x = midX + other_r_x;
                    float y = midY + other_r_y;
                    Log.d("Photo Background", "1onTouch: " + touchX + "  " + event.getY() + "   " + other_r_x_prime + " " + other_r_y_prime);
                    Log.d("Photo Background", "2onTouch: " + r_x_prime + "  " + r_y_prime + "   " + x + " " + y);
                    // a_old and a_new are distances from the derived point (other_r_x_prime,
                    // other_r_y_prime) to the anchor and to the finger; they become the new height
                    // and width.
                    float a_old = (float) Math.sqrt(Math.pow(itemStartX - other_r_x_prime, 2) + Math.pow(itemStartY - other_r_y_prime, 2));
                    float a_new = (float) Math.sqrt(Math.pow(touchX - other_r_x_prime, 2) + Math.pow(event.getY() - other_r_y_prime, 2));
                    r_x = (float) (distance * Math.sin(-0.017453293 * (-theta)));
                    r_y = (float) (distance * Math.cos(-0.017453293 * -theta));
                    float new_x = midX + r_x;
                    float new_y = midY - r_y;
                    // Width and height are checked separately against the item's minimums, so one
                    // side can change while the other keeps its value; the position is set
                    // whenever either side changes.
                    if (a_new > editItem.getMinWidth()) {
                        editItem.setWidth(a_new);
                        editItem.setLeft(new_x);
                        editItem.setTop(new_y);
                    }
                    if (a_old > editItem.getMinHeight()) {

                        editItem.setHeight(a_old);
                        editItem.setLeft(new_x);
                        editItem.setTop(new_y);
                    }

                } else if (scaleTouched) {
                    // Rotate around the item's center and scale by the change of distance to it
                    int centerX = (int) (editItem.getLeft() + editItem.getWidth() / 2.0F);
                    int centerY = (int) (editItem.getTop() + editItem.getHeight() / 2.0F);
                    // Angle from the down point to the current finger about the centre, added to
                    // the rotation at ACTION_DOWN, so rotation is absolute for the gesture rather
                    // than summed per move.
                    double angle = DensityUtil.angle(lastTouchX, lastTouchY, touchX, event.getY(), centerX, centerY);
                    editItem.setRotation(startRotation + (int) Math.toDegrees(angle));
                    float newRadius = (float) DensityUtil.distance(editItem.getCenterX(), editItem.getCenterY(), touchX, event.getY());
                    // Change in distance to the centre since the previous move: a radius of 250
                    // then 262 gives 12, passed to resizeBy.
                    float scaleBy = (newRadius - startRadius);
                    startRadius = newRadius;
                    editItem.resizeBy(scaleBy);
                    Log.d("Photo Background", "onTouch:    " + newRadius + "    " + scaleBy + "  " + startRadius);
                } else if (!actionTouched) {
                    editItem.setLeft(dx + editItem.getLeft());
                    editItem.setTop(dy + editItem.getTop());
                }
            }
            touchStartX = touchX;
            touchStartY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchListener != null)
                touchListener.onTouchUp();
            // The action fires on release whenever the press began on its handle, even after the
            // finger moved.
            if (actionTouched) {
                editItem.onActionHandleClicked();
                postInvalidate();
            }
            rotating = false;
            resizeTouched = false;
            actionTouched = false;
            scaleTouched = false;
        }
        invalidate();
        // Returning true consumes every event, so the rest of the gesture keeps coming to this
        // view.
        return true;
    }

    public void setEditedBitmap(EditableItem editableItem) {
        this.editItem = editableItem;
        // A fresh Paint drops any color filter or opacity set earlier through applyColorFilter.
        this.editItem.setPaint(new Paint());
        // The next layout centres the new item, as onLayout does for the first one.
        layoutPending = true;
        requestLayout();
    }

    public void setOnTouchDetectListener(OnTouchDetectListener onTouchDetectListener) {
        touchListener = onTouchDetectListener;
    }

    public void setResizeValueOfBitmap(float resizeValue) {
        // resizeValue is a percent added on top of fitScale: 0.54 with a value of 20 gives 0.74.
        // This needs a non-null bitmap. It centres on the measured size, so onMeasure can call it.
        resizeScale = resizeValue / 100 + fitScale;
        // Example: a 2000x1000 bitmap at 0.54 in a 1080x1500 view becomes 1080x540 at left 0, top
        // 480.
        imageBounds.setWidth(bitmap.getWidth() * resizeScale);
        imageBounds.setHeight(bitmap.getHeight() * resizeScale);
        imageBounds.setLeft((getMeasuredWidth() - imageBounds.getWidth()) / 2f);
        imageBounds.setTop((getMeasuredHeight() - imageBounds.getHeight()) / 2f);
        postInvalidate();
    }
}
