package com.talnenia.discoveryjapan;

import android.graphics.Bitmap;

/**
 * Stretches a bitmap to exactly the given size, whatever its aspect ratio.
 */
public class ResizeImage {

    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }
}
