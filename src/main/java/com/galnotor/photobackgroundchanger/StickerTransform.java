/*
 * Plain holder of a sticker's placement values: position, whole-number rotation, pivot, skew on
 * both axes, scale and an integer opacity. It does no math and checks no ranges. Each setter
 * stores its argument as given, and each getter returns it. The no-argument constructor leaves
 * every field at Java's zero default. The two-argument one sets only the position, so scale and
 * opacity stay 0 until their setters are called.
 */
package com.galnotor.photobackgroundchanger;

public class StickerTransform {
    private float posX;
    private float posY;

    private int rotation;
    private float pivotX;
    private float pivotY;
    private float skewX;
    private float skewY;
    private float scale;
    private int opacity;

    public StickerTransform() {

    }

    public StickerTransform(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }


    public int getRotation() {
        return rotation;
    }

    public void setSkewY(float skewY) {
        this.skewY = skewY;
    }

    public float getSkewX() {
        return skewX;
    }

    public float getSkewY() {
        return skewY;
    }
}
