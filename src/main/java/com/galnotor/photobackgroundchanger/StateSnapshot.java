package com.galnotor.photobackgroundchanger;

import java.util.Vector;

/**
 * Undo state holding sticker transforms, a PhotoSticker carrying bounds, and a scale.
 */
public class StateSnapshot {
    private Vector<StickerTransform> items;
    private PhotoSticker listener;
    private float scale;

    public PhotoSticker getPhotoSticker() {
        return listener;
    }

    public void setSizePercent(float scale) {
        this.scale = scale;
    }

    public void setPhotoSticker(PhotoSticker listener) {
        this.listener = listener;
    }

    public void setTransforms(Vector<StickerTransform> items) {
        this.items = items;
    }

    public Vector<StickerTransform> getTransforms() {
        return items;
    }

    /**
     * Builds fresh StickerTransform and PhotoSticker objects rather than sharing the current ones.
     * items and listener must be non-null, and only height, width, left and top are taken from
     * listener.
     */
    public StateSnapshot copy() {
        StateSnapshot undoStateSnapshot = new StateSnapshot();
        Vector<StickerTransform> vec = new Vector<>();
        for (int i = 0; i < items.size(); i++) {
            StickerTransform transform = new StickerTransform();
            transform.setPosX(items.get(i).getPosX());
            transform.setPosY(items.get(i).getPosY());
            transform.setPivotX(items.get(i).getPivotX());
            transform.setPivotY(items.get(i).getPivotY());
            transform.setScale(items.get(i).getScale());
            transform.setOpacity(items.get(i).getOpacity());
            transform.setRotation(items.get(i).getRotation());
            transform.setSkewY(items.get(i).getSkewY());
            transform.setSkewX(items.get(i).getSkewX());
            vec.add(transform);
        }
        undoStateSnapshot.setTransforms(vec);
        PhotoSticker textStickerView = new PhotoSticker();
        textStickerView.setHeight(listener.getHeight());
        textStickerView.setWidth(listener.getWidth());
        textStickerView.setLeft(listener.getLeft());
        textStickerView.setTop(listener.getTop());
        undoStateSnapshot.setPhotoSticker(textStickerView);
        undoStateSnapshot.setSizePercent(scale);
        return undoStateSnapshot;

    }
}
