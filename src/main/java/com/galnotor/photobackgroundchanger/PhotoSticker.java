/*
 * Holds a rectangle in canvas coordinates, given by left, top, width and height, and draws a
 * supplied bitmap scaled to fill it. getBounds builds a fresh RectF on each call, spanning left to
 * left + width and top to top + height, so draw always uses the current fields. A null bitmap
 * draws nothing.
 */
package com.galnotor.photobackgroundchanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PhotoSticker {

    private float left;
    private float top;
    private float width;
    private float height;

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void draw(Canvas canvas, Bitmap bitmap, Paint paint)
    {
        if(bitmap != null)
        canvas.drawBitmap(bitmap,
                null,
                getBounds(),
                paint);
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public RectF getBounds()
    {
        return new RectF(left,top,left + width,top + height);
    }
}
