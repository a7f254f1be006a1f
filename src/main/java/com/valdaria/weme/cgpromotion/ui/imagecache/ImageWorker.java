package com.valdaria.weme.cgpromotion.ui.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;

/**
 * Loads an image into an ImageView: from the memory cache at once, otherwise on a pool thread from
 * the disk cache or through processBitmap. The view and the listener are served on the UI thread.
 */
public abstract class ImageWorker {

    private ImageCache imageCache;

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public void loadImage(final String url, final ImageView imageView, final OnImageAsycDownLoader listener) {
        Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromMemCache(url) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.OnImageAsycDownLoaderComplete(true, url, bitmap, imageView);
            }
            return;
        }

        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = imageCache != null ? imageCache.getBitmapFromDiskCache(url) : null;
                if (loaded == null) {
                    loaded = processBitmap(url);
                    if (loaded != null && imageCache != null) {
                        imageCache.addBitmapToCache(url, loaded);
                    }
                }
                final Bitmap result = loaded;
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        }
                        if (listener != null) {
                            listener.OnImageAsycDownLoaderComplete(result != null, url, result, imageView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Produces the bitmap of the given URL off the UI thread; null on failure.
     */
    protected abstract Bitmap processBitmap(String url);

    public interface OnImageAsycDownLoader {
        void OnImageAsycDownLoaderComplete(boolean complete, String filePath, Bitmap bitmap, ImageView imageView);
    }
}
