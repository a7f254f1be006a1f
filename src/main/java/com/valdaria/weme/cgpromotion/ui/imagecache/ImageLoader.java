/*
 * Loads thumbnail images through a cached, asynchronous fetcher and hands the results to a
 * caller's handler on the UI thread. Each loader builds its own ImageCache with a 5 MB memory
 * budget and a 10 MB disk budget under the "banner" cache directory, plus an ImageFetcher sized to
 * the display's longer side. Both load methods pass a completion callback to the worker, and that
 * callback posts the outcome to the handler through UiThreadManager. The constructor performs the
 * setup, so the worker exists before any load is requested.
 */
package com.valdaria.weme.cgpromotion.ui.imagecache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valdaria.weme.common.UiThreadManager;

public class ImageLoader {

    private ImageLoader instance;
    private Context context;
    private ImageCache thumbnailImageCache;
    private ImageResizer thumbnailImageWorker;
    OnImageDownLoadHandler imageCallBack;
    private int imageSize;


    /**
     * Loads an image with no visible target: a throwaway ImageView is created so the worker has a
     * view to bind, and that same view is passed back to the handler.
     */
    public void loadThumbnailImage(String url, final OnImageDownLoadHandler imageHander) {
        // The constructor already builds the worker, so this branch runs only if it is still null;
        // initialization then happens under the class-wide lock.
        if (thumbnailImageWorker == null) {
            synchronized (ImageLoader.class) {
                initImageWorker();
            }
        }
        ImageView imgView = new ImageView(context);
        this.thumbnailImageWorker.loadImage(url, imgView, new ImageWorker.OnImageAsycDownLoader() {
            @Override
            public void OnImageAsycDownLoaderComplete(final boolean complete, final String filePath, final Bitmap bitmap, final ImageView imageView) {
                // A null handler is allowed; the image is still loaded and cached, and the result
                // is just not delivered.
                if (imageHander != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageHander.onImageDownLoadHandlerComplete(complete, filePath, bitmap, imageView);
                        }
                    });
                }
            }
        });
    }


    /**
     * Same flow as the other overload, except the image is bound to the caller's view.
     */
    public void loadThumbnailImage(String url, ImageView imgView, final OnImageDownLoadHandler imageHander) {
        if (thumbnailImageWorker == null) {
            synchronized (ImageLoader.class) {
                initImageWorker();
            }
        }
        this.thumbnailImageWorker.loadImage(url, imgView, new ImageWorker.OnImageAsycDownLoader() {
            @Override
            public void OnImageAsycDownLoaderComplete(final boolean complete, final String filePath, final Bitmap bitmap, final ImageView imageView) {
                if (imageHander != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageHander.onImageDownLoadHandlerComplete(complete, filePath, bitmap, imageView);
                        }
                    });
                }
            }
        });
    }

    private static final String IMAGE_CACHE_DIR = "banner";
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes for the in-memory cache.
     */
    private static final int MEM_CACHE_SIZE = 1024 * 1024 * 5; // memory cache
                                                               // size : 5M
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // disk cache
                                                                 // size : 10M



    public ImageLoader(Context context) {
        this.context = context;
        initImageWorker();
    }

    /**
     * Each call replaces both the cache and the worker, so any earlier cache object is no longer
     * used by this loader.
     */
    private void initImageWorker() {
        // ImageCacheParams is all the configuration for the ImageCache
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
        cacheParams.memCacheSize = MEM_CACHE_SIZE;
        cacheParams.diskCacheSize = DISK_CACHE_SIZE;

        // The ImageWorker takes care of loading images into our ImageView
        // children asynchronously
        this.thumbnailImageCache = new ImageCache(this.context, cacheParams);
        // Passing the display's longer side as the size allows a full-screen image in either
        // orientation.
        this.thumbnailImageWorker = new ImageFetcher(this.context, getImageSize(this.context));
        this.thumbnailImageWorker.setImageCache(this.thumbnailImageCache);
    }

    @SuppressLint("NewApi")
    private int getImageSize(Context context) {
        // Zero means not yet computed; after the first call the value is reused. For example, a
        // 1080x1920 display gives 1920.
        if(imageSize == 0) {
            final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final Point size = new Point();
            int displayWidth, displayHeight;
            // Point-based getSize is used only above API 13; older versions fall back to the
            // deprecated getWidth and getHeight.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
                displayWidth = size.x;
                displayHeight = size.y;
            } else {
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
            }

            imageSize = (displayHeight > displayWidth ? displayHeight : displayWidth);
        }
        return imageSize;
    }

    /**
     * Stores a handler in imageCallBack; the two load methods instead take their handler as a
     * parameter.
     */
    public void setOnImageDownLoadHandler(OnImageDownLoadHandler callback) {
        imageCallBack = callback;
    }



    public interface OnImageDownLoadHandler {

        /**
         * Called on the UI thread with the success flag, cache file path, decoded bitmap and the
         * view used for the load.
         */
        public void onImageDownLoadHandlerComplete(boolean complete, String filePath, Bitmap bitmap, ImageView imageView);
    }

}
