package com.galnotor.photobackgroundchanger.listeners;

public interface PositionChangeListener {

    /**
     * Single callback carrying a scale value.
     */
    void onPositionChanged(float scale);

}
