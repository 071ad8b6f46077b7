package com.talnenia.discoveryjapan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the image at an address in a view: from ImagesCache when it is there, else downloaded on a
 * worker thread and kept in the cache. "none" (a row without an image) leaves the view as it is.
 */
public class ImageLoader {
    ImagesCache cache = new ImagesCache();

    // The context is not used: TabActivity makes one before it has a context.
    public ImageLoader(Context context) {
        cache.initializeCache();
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (url == null || url.isEmpty() || "none".equals(url)) {
            return;
        }
        Bitmap bitmap = cache.getImageFromWarehouse(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            new DownloadTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        DownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                InputStream iStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(iStream);
                cache.addImageToWarehouse(urls[0], bitmap);
                return bitmap;
            } catch (IOException e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
