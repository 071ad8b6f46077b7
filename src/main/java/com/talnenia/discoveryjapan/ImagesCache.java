package com.talnenia.discoveryjapan;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory cache of downloaded images, one for the whole app, keyed by address.
 */
public class ImagesCache {
    private static LruCache<String, Bitmap> imagesWarehouse;

    public synchronized void initializeCache() {
        if (imagesWarehouse == null) {
            // an eighth of the heap, counted in kilobytes
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            imagesWarehouse = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
        }
    }

    public Bitmap getImageFromWarehouse(String key) {
        return imagesWarehouse.get(key);
    }

    public void addImageToWarehouse(String key, Bitmap value) {
        if (value != null) {
            imagesWarehouse.put(key, value);
        }
    }
}
