package com.galnotor.photobackgroundchanger.utils;

import android.net.Uri;

public interface SaveCallback {

    /**
     * Receives the Uri of the saved image.
     */
    void onSaved(Uri uri);
}
