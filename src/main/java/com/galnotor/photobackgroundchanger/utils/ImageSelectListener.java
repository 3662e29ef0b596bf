/*
 * Callback handing over the Uri of the image the user picked.
 */
package com.galnotor.photobackgroundchanger.utils;

import android.net.Uri;

public interface ImageSelectListener {

    void onImageSelected(Uri uri);
}
