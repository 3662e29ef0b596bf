package com.galnotor.photobackgroundchanger.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Shows a bitmap fitted and centred with a crop box over it. The box is kept in the bitmap's own
 * pixels and always lies inside it: dragging inside the box moves it, dragging a corner resizes
 * it, with the fixed aspect ratio held when one is set.
 */
public class CropView extends View {
    private static final float MIN_BOX_SIZE = 20;

    private Bitmap bitmap;
    private final RectF box = new RectF();
    /**
     * Width over height, or 0 for a free box.
     */
    private float ratio;
    private final float touchRadius;
    /**
     * The corner being dragged (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), 4 while
     * the box is moved, -1 otherwise.
     */
    private int dragged = -1;
    private float lastX, lastY;
    private final Paint shadePaint = new Paint();
    private final Paint boxPaint = new Paint();

    public CropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        touchRadius = 24 * context.getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x99000000);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(3);
        box.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * 0 free, 1 for 1:1, 2 for 3:2 and 3 for 4:3 (width:height). A fixed ratio reshapes the box to
     * the largest box of that ratio that fits the picture, centred.
     */
    public void setAspectRatio(int code) {
        ratio = code == 1 ? 1f : code == 2 ? 3f / 2f : code == 3 ? 4f / 3f : 0f;
        fitBox();
    }

    public void rotateLeft() {
        rotate(-90);
    }

    public void rotateRight() {
        rotate(90);
    }

    private void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        box.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        fitBox();
    }

    private void fitBox() {
        if (ratio > 0) {
            float width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratio);
            float height = width / ratio;
            float left = (bitmap.getWidth() - width) / 2;
            float top = (bitmap.getHeight() - height) / 2;
            box.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    /**
     * The pixels under the box, at the bitmap's full resolution, as PNG bytes.
     */
    public byte[] getCroppedBytes() {
        int left = Math.round(box.left), top = Math.round(box.top);
        Bitmap crop = Bitmap.createBitmap(bitmap, left, top,
                Math.min(Math.round(box.width()), bitmap.getWidth() - left),
                Math.min(Math.round(box.height()), bitmap.getHeight() - top));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        crop.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private float fitScale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float imageLeft() {
        return (getWidth() - bitmap.getWidth() * fitScale()) / 2;
    }

    private float imageTop() {
        return (getHeight() - bitmap.getHeight() * fitScale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = fitScale();
        float left = imageLeft(), top = imageTop();
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * scale,
                top + bitmap.getHeight() * scale), null);
        RectF onScreen = new RectF(left + box.left * scale, top + box.top * scale,
                left + box.right * scale, top + box.bottom * scale);
        canvas.drawRect(0, 0, getWidth(), onScreen.top, shadePaint);
        canvas.drawRect(0, onScreen.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, onScreen.top, onScreen.left, onScreen.bottom, shadePaint);
        canvas.drawRect(onScreen.right, onScreen.top, getWidth(), onScreen.bottom, shadePaint);
        canvas.drawRect(onScreen, boxPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scale = fitScale();
        // The touch in the bitmap's pixels.
        float x = (event.getX() - imageLeft()) / scale;
        float y = (event.getY() - imageTop()) / scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float reach = touchRadius / scale;
                float[] corners = {box.left, box.top, box.right, box.top, box.right, box.bottom, box.left, box.bottom};
                dragged = box.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[2 * i]) <= reach && Math.abs(y - corners[2 * i + 1]) <= reach) {
                        dragged = i;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == 4) moveBox(x - lastX, y - lastY);
                else if (dragged >= 0) dragCorner(x, y);
                invalidate();
                break;
            default:
                dragged = -1;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void moveBox(float dx, float dy) {
        dx = Math.max(-box.left, Math.min(bitmap.getWidth() - box.right, dx));
        dy = Math.max(-box.top, Math.min(bitmap.getHeight() - box.bottom, dy));
        box.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays: each side keeps at
     * least MIN_BOX_SIZE and stays inside the picture, and a fixed ratio takes the smaller of the
     * two sizes the finger asks for.
     */
    private void dragCorner(float x, float y) {
        boolean right = dragged == 1 || dragged == 2, bottom = dragged >= 2;
        float anchorX = right ? box.left : box.right, anchorY = bottom ? box.top : box.bottom;
        float maxWidth = right ? bitmap.getWidth() - anchorX : anchorX;
        float maxHeight = bottom ? bitmap.getHeight() - anchorY : anchorY;
        float width = Math.min(maxWidth, Math.max(Math.min(MIN_BOX_SIZE, maxWidth), right ? x - anchorX : anchorX - x));
        float height = Math.min(maxHeight, Math.max(Math.min(MIN_BOX_SIZE, maxHeight), bottom ? y - anchorY : anchorY - y));
        if (ratio > 0) {
            width = Math.min(width, height * ratio);
            height = width / ratio;
        }
        box.set(right ? anchorX : anchorX - width, bottom ? anchorY : anchorY - height,
                right ? anchorX + width : anchorX, bottom ? anchorY + height : anchorY);
    }
}
