package com.galnotor.photobackgroundchanger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class BitmapLoader {

    /**
     * Bitmaps decoded with keep set, by resource id, handed out again on the next call.
     */
    private static final HashMap<Integer, Bitmap> keptBitmaps = new HashMap<>();

    public static Bitmap loadBitmap(Context context, int resId, boolean keep) {
        Bitmap bitmap = keptBitmaps.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (keep) keptBitmaps.put(resId, bitmap);
        }
        return bitmap;
    }
}
