/*
 * Helpers for getting photos into the app: decoding an image file at reduced resolution, building
 * a background tiled from the transparent_bg drawable, and launching the camera to write into a
 * new file. dispatchTakePictureIntent creates the target file through createImageFile.
 * createImageFile records the file's path in the static lastPhotoPath for reading once the camera
 * result arrives. decodeSampledBitmap reads the file's size first, picks a sample step with
 * calculateInSampleSize and then decodes.
 */
package com.galnotor.photobackgroundchanger.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.galnotor.photobackgroundchanger.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraHelper {

    /**
     * Shared by all callers and overwritten by each createImageFile call, so it names only the
     * most recent file.
     */
    public static String lastPhotoPath = null;
    /**
     * Cached result of createTransparentBackground, reused while the requested size stays the
     * same.
     */
    private static Bitmap transparentBackground = null;

    /**
     * The padded sizes are 1.1 times the source size. The step grows by 1 until either
     * scaled side drops below the request. Example: 4000x3000 with a 1000x1000 request returns 4.
     * BitmapFactory may round a non-power-of-two value down.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.d("origanl bit size ", String.valueOf(width + " -- " + height));
        int inSampleSize = 1;
        // Images already within the request on both sides keep a step of 1.
        if (height > reqHeight || width > reqWidth) {
            final int paddedHeight = (int) (height * 1.1);
            final int paddedWidth = (int) (width * 1.1);
            // Because of the &&, the loop stops as soon as either padded side divided by the step
            // falls below its request.
            while ((paddedHeight / inSampleSize) >= reqHeight && (paddedWidth / inSampleSize) >= reqWidth) {
                inSampleSize++;
            }
        }
        Log.d("sample size ", "samaple size");
        return inSampleSize;
    }

    /**
     * Returns the cached bitmap when width and height match, so every caller asking for that size
     * shares one mutable instance. Otherwise it rebuilds the bitmap tile by tile, letting the last
     * tile in each row and column overhang and be clipped.
     */
    public static Bitmap createTransparentBackground(int width, int height, Context context) {
        if (transparentBackground == null || transparentBackground.getWidth() != width || transparentBackground.getHeight() != height) {
            transparentBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transparentBackground);
            Bitmap tile = BitmapFactory.decodeResource(context.getResources(), R.drawable.transparent_bg);
            for (int y = 0; y < height; y += tile.getHeight()) {
                for (int x = 0; x < width; x += tile.getWidth()) {
                    canvas.drawBitmap(tile, x, y, null);
                }
            }
        }
        return transparentBackground;
    }

    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {

        Log.d("inside get small ", "inside get small");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills only outWidth and outHeight and allocates no
        // pixels.
        BitmapFactory.decodeFile(pathName, options);

        Log.d("Original Bitmap", "HIt : " + options.outHeight + " Wid : " + options.outWidth);


        // Sampling applies only when both sides meet the request, so an 800x3000 file with a
        // 1000x1000 request is decoded at full size.
        if (options.outWidth >= reqWidth && options.outHeight >= reqHeight) {
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        } else {
            options.inSampleSize = 1;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // A mutable result can be drawn on in place. The decoded bitmap and its path go to
        // ImageUtils.adjustBitmap, and that call's result is returned.
        options.inMutable = true;
        return ImageUtils.adjustBitmap(pathName, BitmapFactory.decodeFile(pathName, options));
    }

    /**
     * Launches nothing when no camera app can handle the intent or when the file cannot be
     * created, in which case the IOException is dropped.
     */
    public static void dispatchTakePictureIntent(Activity activity) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(activity);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared in the app manifest for
                // the content Uri to be produced.
                Uri photoURI = FileProvider.getUriForFile(activity,
                        "com.galnotor.photobackgroundchanger.fileprovider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes the photo to the file at lastPhotoPath, and the result comes
                // back to the activity with this request code.
                activity.startActivityForResult(takePictureIntent, 45785);
            }
        }
    }

    public static File createImageFile(Activity activity) throws IOException {
        // Create an image file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique string to the prefix, so calls within the same second still
        // get separate files in the app's pictures directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        lastPhotoPath = image.getAbsolutePath();
        return image;
    }
}
