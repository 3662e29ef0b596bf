package com.galnotor.photobackgroundchanger.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class FilterHelper {

    /**
     * Each value comes from a 0..100 slider, and 0 leaves the picture as it is. Brightness adds up
     * to 100 to each channel, contrast stretches the channels about mid grey up to twice, and
     * saturation raises the colour up to twice.
     */
    public static ColorMatrixColorFilter createColorFilter(int brightness, int contrast, int saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + saturation / 100f);
        float scale = 1 + contrast / 100f;
        float translate = 128 * (1 - scale) + brightness;
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(matrix);
    }
}
