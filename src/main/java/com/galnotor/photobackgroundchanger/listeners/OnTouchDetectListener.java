package com.galnotor.photobackgroundchanger.listeners;

/**
 * Callbacks bracketing a touch edit: once at start, during changes, once at end.
 */
public interface OnTouchDetectListener {

    void onEditStart();

    void onEditChange();

    void onEditEnd();

}
