/*
 * Callbacks for the down, move and up phases of a touch.
 */
package com.galnotor.photobackgroundchanger.listeners;

public interface OnTouchDetectListener {

    void onTouchDown();

    void onTouchMove();

    void onTouchUp();

}
