/*
 * Stores each added bitmap in both levels. Reads check memory first (getBitmapFromMemCache), then
 * disk, and a disk hit is copied back into memory. Disk writes, reads and trimming all lock this
 * instance, and each entry's file name is StringUtil.getDefaultEncodingString of its key.
 */
package com.valdaria.weme.cgpromotion.ui.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Two-level bitmap cache: an LRU memory cache limited to memCacheSize bytes, and PNG files in
 * cacheDir/<dir> limited to diskCacheSize bytes (the oldest files go first).
 */
public class ImageCache {

    private static final String TAG = "ImageCache";
    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private final long diskCacheSize;

    public ImageCache(Context context, ImageCacheParams cacheParams) {
        // The limit is counted in bytes because sizeOf returns getByteCount; a 256x128 ARGB_8888
        // bitmap costs 131072. memCacheSize must be above zero, since LruCache rejects a
        // non-positive maximum size.
        memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        diskCacheDir = new File(context.getCacheDir(), cacheParams.uniqueName);
        diskCacheSize = cacheParams.diskCacheSize;
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        // The memory cache is filled before the disk write, so the bitmap stays cached in memory
        // even if the write fails.
        memoryCache.put(data, bitmap);
        // Uses the same lock as the synchronized getBitmapFromDiskCache, so a reader never sees a
        // file that is only half written.
        synchronized (this) {
            try {
                if (!diskCacheDir.exists() && !diskCacheDir.mkdirs()) {
                    WmLog.w(TAG, "addBitmapToCache: cannot make " + diskCacheDir);
                    return;
                }
                FileOutputStream out = new FileOutputStream(getDiskCacheFile(data));
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // Trimming follows every write, so the directory only exceeds diskCacheSize
                // between the write and this call.
                trimDiskCache();
            } catch (Exception e) {
                WmLog.w(TAG, "addBitmapToCache: " + e.toString(), e);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return memoryCache.get(data);
    }

    /**
     * Reads the file of the given URL; a hit is put back into the memory cache.
     */
    public synchronized Bitmap getBitmapFromDiskCache(String data) {
        File file = getDiskCacheFile(data);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            memoryCache.put(data, bitmap);
        }
        return bitmap;
    }

    private File getDiskCacheFile(String data) {
        return new File(diskCacheDir, StringUtil.getDefaultEncodingString(data));
    }

    private void trimDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Deletes the least recently modified file until the total fits; e.g. with a limit of 1000
        // and files of 600 (older) and 500 bytes, the 600-byte file goes and 500 remains.
        while (total > diskCacheSize) {
            File oldest = null;
            for (File file : files) {
                if (file.exists() && (oldest == null || file.lastModified() < oldest.lastModified())) {
                    oldest = file;
                }
            }
            long length = oldest.length();
            if (!oldest.delete()) {
                // Stops if a delete fails, so the loop does not pick the same file again forever.
                return;
            }
            total -= length;
        }
    }

    public static class ImageCacheParams {
        public final String uniqueName;
        public int memCacheSize;
        public int diskCacheSize;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }
}
