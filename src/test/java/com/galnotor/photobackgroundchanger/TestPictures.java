package com.galnotor.photobackgroundchanger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Pictures the tests make themselves, and a picker's answer: a content Uri whose MediaStore DATA
 * column names the picked file.
 */
public class TestPictures {

    private static final HashMap<Uri, String> picked = new HashMap<>();

    /** Writes a PNG of the given size in upright bands of the given colours, left to right. */
    public static String write(File file, int width, int height, int... bands) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, bands[x * bands.length / width]);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The content Uri a picker would answer for the file at path. */
    public static Uri pickedUri(String path) {
        Robolectric.setupContentProvider(Provider.class, "test.pictures");
        Uri uri = Uri.parse("content://test.pictures/" + picked.size());
        picked.put(uri, path);
        return uri;
    }

    /** Stands in for the device's media store, which scans the file:// output of an old app's camera intent. */
    public static void mediaStore() {
        Robolectric.setupContentProvider(Provider.class, "media");
    }

    public static class Provider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A Uri no test picked stands for a cloud photo: it has a name but no file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{picked.containsKey(uri) ? MediaStore.Images.Media.DATA : MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{picked.get(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
