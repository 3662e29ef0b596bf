package com.galnotor.photobackgroundchanger;

import java.util.Vector;

/**
 * Undo state holding sticker transforms, a PhotoSticker carrying bounds, and a size percent.
 */
public class StateSnapshot {
    private Vector<StickerTransform> items;
    private PhotoSticker photoSticker;
    private float sizePercent;

    public PhotoSticker getPhotoSticker() {
        return photoSticker;
    }

    public void setSizePercent(float sizePercent) {
        this.sizePercent = sizePercent;
    }

    public void setPhotoSticker(PhotoSticker photoSticker) {
        this.photoSticker = photoSticker;
    }

    public void setTransforms(Vector<StickerTransform> items) {
        this.items = items;
    }

    public Vector<StickerTransform> getTransforms() {
        return items;
    }

    /**
     * Builds fresh StickerTransform and PhotoSticker objects rather than sharing the current ones.
     * items and photoSticker must be non-null, and only height, width, left and top are taken
     * from photoSticker.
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
        PhotoSticker stickerCopy = new PhotoSticker();
        stickerCopy.setHeight(photoSticker.getHeight());
        stickerCopy.setWidth(photoSticker.getWidth());
        stickerCopy.setLeft(photoSticker.getLeft());
        stickerCopy.setTop(photoSticker.getTop());
        undoStateSnapshot.setPhotoSticker(stickerCopy);
        undoStateSnapshot.setSizePercent(sizePercent);
        return undoStateSnapshot;

    }
}
