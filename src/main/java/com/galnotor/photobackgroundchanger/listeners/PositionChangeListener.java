package com.galnotor.photobackgroundchanger.listeners;

public interface PositionChangeListener {

    /**
     * Single callback carrying the slider's position, in percent of its track.
     */
    void onPositionChanged(float position);

}
