package com.galnotor.photobackgroundchanger.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DensityUtil {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Maps a 0..100 percent onto min..max: 0 to 10 at 50 percent gives 5.
     */
    public static float scaleValue(float min, float max, float percent) {
        return min + (max - min) * percent / 100;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The signed angle in radians at (cx, cy) from the first point to the second, between -PI
     * and PI; positive turns the way the screen's y axis points from its x axis (clockwise).
     */
    public static double angle(float x1, float y1, float x2, float y2, float cx, float cy) {
        double angle = Math.atan2(y2 - cy, x2 - cx) - Math.atan2(y1 - cy, x1 - cx);
        if (angle > Math.PI) angle -= 2 * Math.PI;
        if (angle < -Math.PI) angle += 2 * Math.PI;
        return angle;
    }

    public static Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A file Uri gives its path; a content Uri gives its MediaStore DATA column, or null.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the bitmap as a PNG into dir, so that no pixel changes, and returns the file's path,
     * or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, File dir, Context context) {
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".png");
        return writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG) ? file.getAbsolutePath() : null;
    }

    /**
     * Writes the bitmap as a JPEG named name into folder of the public pictures storage, makes it
     * known to the media store and hands its file Uri to the callback. Nothing is called back when
     * the file could not be written.
     */
    public static void saveBitmap(String folder, String name, Bitmap bitmap, Activity activity, SaveCallback callback) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        File file = new File(dir, name);
        if (!dir.isDirectory() && !dir.mkdirs() || !writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG)) return;
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        callback.onSaved(Uri.fromFile(file));
    }

    private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.d("Photo Background", "writeBitmap: " + e);
            return false;
        }
    }
}
