/*
 * Holds one image placed on an editing canvas and draws it with its own size, offset, rotation and
 * horizontal flip. apply() sets a 150dp starting width, with the height following the bitmap's
 * aspect ratio. The setters and resizeBy() change the transform after that. draw() renders the
 * bitmap through a matrix. When the item is selected, draw() also recomputes the four rotated
 * corners, outlines them and places three handle icons on them. contains() and the handle getters
 * read those stored corners rather than computing them.
 */
package com.galnotor.photobackgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.galnotor.photobackgroundchanger.utils.BitmapLoader;
import com.galnotor.photobackgroundchanger.utils.DensityUtil;

/**
 * An image placed on the canvas with its own size, offset, rotation and flip. The four corner
 * fields feed the hit test and the handle icons, and are only as current as the last
 * updateControlPoints() or draw with controls visible.
 */
public class EditableItem {
    /**
     * Top-left of the unrotated box in canvas pixels. Rotation pivots on the box centre, so these
     * stay put when the item rotates.
     */
    private float offsetY;
    private float offsetX;
    private float height;
    private float width;
    /**
     * Degrees, applied clockwise about the box centre in draw.
     */
    private int rotation;
    private boolean controlsVisible;
    private Bitmap bitmap;
    private float topLeftX;
    private float topLeftY;
    private float topRightX;
    private float topRightY;
    private float bottomRightX;
    private float bottomRightY;
    private float bottomLeftX;
    private float bottomLeftY;
    /**
     * setWidth and setHeight ignore values below these limits, while resizeBy checks only
     * minWidth.
     */
    private float minWidth;
    private float minHeight;
    private boolean flipped;

    /**
     * Supplied through setPaint and must be set before draw. draw paints the bitmap with it and
     * then switches it to a hairline stroke for the outline.
     */
    private Paint paint;
    /**
     * Drawable ids for the handle icons, loaded on every draw with controls visible.
     */
    private int scaleIconRes = R.drawable.scale_text;
    private int rotateIconRes = R.drawable.expand_rotate;
    private int flipIconRes = R.drawable.flip_image;

    public EditableItem() {
    }

    /**
     * The bitmap must be non-null here, because apply divides by its width and height.
     */
    public EditableItem(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        apply(context);
    }



    // Sum of the areas of the four triangles formed by the point and each edge of the quad
    private double computeQuadArea(float x, float y) {
        // Each term is half the absolute cross product for one edge, so the corners must be in
        // perimeter order. For a point inside the convex quad the sum equals the quad's area;
        // outside, it grows beyond it.
        return Math.abs(x * (topLeftY - topRightY) + topLeftX * (topRightY - y) + topRightX * (y - topLeftY)) * 0.5
                + Math.abs(x * (topRightY - bottomRightY) + topRightX * (bottomRightY - y) + bottomRightX * (y - topRightY)) * 0.5
                + Math.abs(x * (bottomRightY - bottomLeftY) + bottomRightX * (bottomLeftY - y) + bottomLeftX * (y - bottomRightY)) * 0.5
                + Math.abs(x * (bottomLeftY - topLeftY) + bottomLeftX * (topLeftY - y) + topLeftX * (y - bottomLeftY)) * 0.5;
    }

    public float getTopLeftX() {
        return topLeftX;
    }

    public void setLeft(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Resets the transform and recomputes sizes from the bitmap, discarding any earlier offset,
     * rotation, flip and selection. For a 600x400 bitmap at density 2, width becomes 300, height
     * 200, minWidth 20 and minHeight about 13.3.
     */
    public void apply(Context context) {
        minWidth = (int) DensityUtil.dpToPx(10, context);
        minHeight = minWidth / bitmap.getWidth() * bitmap.getHeight();
        width = (int) DensityUtil.dpToPx(150, context);
        height = width / bitmap.getWidth() * bitmap.getHeight();
        rotation = 0;
        offsetX = 0;
        offsetY = 0;
        flipped = false;
        controlsVisible = false;
        // Unrotated corners match here because rotation has just been set to 0.
        updateControlPoints();
    }

    public void setBitmap(Bitmap bitmap) {
        Log.d("EditCharacter", "setBitmapImage: " + bitmap);
        this.bitmap = bitmap;
    }

    public void draw(Canvas canvas, Context context) {
        if (bitmap != null) {
            // The order matters: the flip mirrors about the bitmap's centre in bitmap pixels, the
            // scale maps it to width x height, the rotation pivots on the scaled box's centre, and
            // only then is the box moved to its offset, so rotating never shifts the centre.
            Matrix matrix = new Matrix();
            if (flipped) {
                Log.d("Edit Character", "draw: Flpped Image");
                matrix.preScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
            matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
            matrix.postRotate(rotation, width / 2, height / 2);
            matrix.postTranslate(offsetX, offsetY);
            canvas.drawBitmap(bitmap, matrix, paint);
            // The bitmap is already drawn, so the hairline stroke only affects the outline below,
            // but the shared paint keeps this style afterwards.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);


            if (controlsVisible) {

                // Start every corner at the center, then move it out along the rotated half-diagonal
                topLeftX = offsetX + width / 2;
                topLeftY = offsetY + height / 2;
                topRightX = offsetX + width / 2;
                topRightY = offsetY + height / 2;
                bottomRightX = offsetX + width / 2;
                bottomRightY = offsetY + height / 2;
                bottomLeftX = offsetX + width / 2;
                bottomLeftY = offsetY + height / 2;
                matrix.reset();
                // ang is the half-diagonal's angle from vertical, and dist is its length,
                // truncated before halving. -0.017453293 converts degrees to radians with the sign
                // flipped. For a 100x100 box at rotation 0, ang is 45 and dist is 70, so topRight
                // moves by +49.5 in x and -49.5 in y.
                double ang = Math.atan(width / 2 / (height / 2)) * 180 / Math.PI;
                int dist = (int) Math.sqrt(width * width + height * height) / 2;
                float plusX = (float) (Math.sin((rotation + ang) * -0.017453293) * dist);
                float plusY = (float) (Math.cos((rotation + ang) * -0.017453293) * dist);
                topRightX -= plusX;
                topRightY -= plusY;
                plusX = (float) (Math.sin((rotation + ang + 180) * -0.017453293) * dist);
                plusY = (float) (Math.cos((rotation + ang + 180) * -0.017453293) * dist);
                bottomLeftX -= plusX;
                bottomLeftY -= plusY;
                // The other two corners use the angle from horizontal plus 90 and 270 degrees. For
                // the same square this puts bottomRight at centre +49.5, +49.5.
                ang = Math.atan(height / 2 / (width / 2)) * 180 / Math.PI;
                plusX = (float) (Math.sin((rotation + ang + 90) * -0.017453293) * dist);
                plusY = (float) (Math.cos((rotation + ang + 90) * -0.017453293) * dist);
                bottomRightX -= plusX;
                bottomRightY -= plusY;
                plusX = (float) (Math.sin((rotation + ang + 270) * -0.017453293) * dist);
                plusY = (float) (Math.cos((rotation + ang + 270) * -0.017453293) * dist);
                topLeftX -= plusX;
                topLeftY -= plusY;

                // Closed outline through the corners in perimeter order, the same order the area
                // test in contains relies on.
                Path path = new Path();
                path.moveTo(topLeftX, topLeftY);
                path.lineTo(topRightX, topRightY);
                path.lineTo(bottomRightX, bottomRightY);
                path.lineTo(bottomLeftX, bottomLeftY);
                path.lineTo(topLeftX, topLeftY);
                canvas.drawPath(path, paint);

                // Each icon is centred on its corner and turned with the item. The scale icon sits
                // on the bottom-left corner with an extra 90 degrees of rotation.
                Bitmap scaleBmp = BitmapLoader.loadBitmap(context, scaleIconRes, true);
                Bitmap rotationBmp = BitmapLoader.loadBitmap(context, rotateIconRes, true);
                Bitmap flipBmp = BitmapLoader.loadBitmap(context, flipIconRes,true);
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.preTranslate(bottomLeftX - (scaleBmp.getWidth() >> 1), bottomLeftY - (scaleBmp.getHeight() >> 1));
                scaleMatrix.postRotate(rotation+90, bottomLeftX, bottomLeftY);
                canvas.drawBitmap(scaleBmp, scaleMatrix, null);
                matrix.reset();
                // The rotate icon goes on the bottom-right corner and the flip icon on the
                // top-right.
                matrix.preTranslate(bottomRightX - (rotationBmp.getWidth() >> 1), bottomRightY - (rotationBmp.getHeight() >> 1));
                matrix.postRotate(rotation, bottomRightX, bottomRightY);
                canvas.drawBitmap(rotationBmp, matrix, null);
                matrix.reset();
                matrix.preTranslate(topRightX - (flipBmp.getWidth() >> 1), topRightY - (flipBmp.getHeight() >> 1));
                matrix.postRotate(rotation, topRightX, topRightY);
                canvas.drawBitmap(flipBmp, matrix, null);


            }
        }
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }



    /**
     * Only decides whether the next draw shows the outline and handles and refreshes the rotated
     * corners.
     */
    public void setSelected(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    /**
     * Accepts when the four-triangle area falls within the box area shrunk or grown by 2px per
     * side. For a 100x50 box that range is 4704 to 5304, against an exact 5000 for an inside
     * point. The stored corners must match the current transform for this to hold.
     */
    public boolean contains(float x, float y) {
        double minArea = (width - 2) * (height - 2);
        double maxArea = (width + 2) * (height + 2);
        double quadArea = computeQuadArea(x, y);
        return quadArea >= minArea && quadArea <= maxArea;
    }

    public float getLeft() {
        return offsetX;
    }

    public void setTop(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getTopLeftY() {
        return topLeftY;
    }


    /**
     * Silently ignores widths below minWidth and leaves height unchanged, so the aspect ratio can
     * drift.
     */
    public void setWidth(float width) {
        if (width >= minWidth) this.width = width;
    }

    /**
     * Bottom-right stored corner, where draw places the rotate icon.
     */
    public float getScaleHandleX() {
        return bottomRightX;
    }

    public void setHeight(float height) {
        if (height >= minHeight) this.height = height;
    }

    public float getScaleHandleY() {
        return bottomRightY;
    }

    /**
     * Bottom-left stored corner, where draw places the scale icon.
     */
    public float getResizeHandleX() {
        return bottomLeftX;
    }


    /**
     * Scales both sides by the same ratio and moves the offset by half of each change, keeping the
     * centre fixed. Width 200, height 100 and dWidth 20 give height 110, with offsets moved by -10
     * and -5. A change that would leave width at or below minWidth is dropped, and minHeight is
     * not checked.
     */
    public void resizeBy(float dWidth) {
        if (width + dWidth > minWidth) {
            float dHeight = (dWidth / width) * height;
            offsetX -= dWidth / 2;
            offsetY -= dHeight / 2;
            width += dWidth;
            height += dHeight;
        }
    }

    public float getResizeHandleY() {
        return bottomLeftY;
    }

    /**
     * Top-right stored corner, where draw places the flip icon.
     */
    public float getActionHandleX() {
        return topRightX;
    }

    public float getActionHandleY() {
        return topRightY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Sets axis-aligned corners from offset and size, ignoring rotation. A later draw with
     * controls visible replaces them with rotated ones.
     */
    public void updateControlPoints() {
        topLeftX = offsetX;
        topLeftY = offsetY;
        topRightX = offsetX + width;
        topRightY = offsetY;
        bottomRightX = offsetX + width;
        bottomRightY = offsetY + height;
        bottomLeftX = offsetX;
        bottomLeftY = offsetY + height;
    }

    public boolean isSelected() {
        return controlsVisible;
    }

    public float getTop() {
        return offsetY;
    }


    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * The same centre that draw rotates about.
     */
    public float getCenterX() {
        return offsetX + width / 2;
    }

    public float getCenterY() {
        return offsetY + height / 2;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Toggles mirroring, which shows on the next draw.
     */
    public void onActionHandleClicked() {
        flipped = !flipped;
    }
}
