/*
 * Keeps downloaded promotion images as PNG files in a subfolder of the app cache directory, one
 * file per promotion id and image URL. getImageBitmap looks for a matching file first and
 * otherwise downloads the image, returning it at once while a pool thread writes it to the cache.
 * intialize prunes files whose promotion id no longer appears in the current banner, popup or
 * ending-popup lists. File names are "<id>_<url>", URL-encoded on save and decoded on every read,
 * so both sides must use the same UTF-8 encoding and delimiter.
 */
package com.valdaria.weme.cgpromotion;

import android.content.Context;
import android.graphics.Bitmap;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CGPromotionImageCacheManager {
    private static final String TAG = "CGPromotionImageCacheManager";
    private static final String DOMAIN = "CGPROMOTION CACHE";
    private static final String CACHE_DIR = "weme_cgpromotion";
    private static final String DELIMETER = "_";

    private CGPromotionImageCacheManager() {
    }

    /**
     * Ids are compared as strings built with Long.toString, matching the prefix written by
     * getImageBitmap; an id that appears in several lists is added more than once, which
     * contains() tolerates.
     */
    static void intialize(Context context, WmCGPromotion cgpromotion) {
        List<String> cgpromotionIdList = new ArrayList<String>();
        for(WmCGPromotionExpose cgpromotionExpose : cgpromotion.getBannerExposeList()) {
            cgpromotionIdList.add(Long.toString(cgpromotionExpose.getCGPromotionId()));
        }
        for(WmCGPromotionExpose cgpromotionExpose : cgpromotion.getPopupExposeList()) {
            cgpromotionIdList.add(Long.toString(cgpromotionExpose.getCGPromotionId()));
        }
        for(WmCGPromotionExpose cgpromotionExpose : cgpromotion.getEndingPopupExposeList()) {
            cgpromotionIdList.add(Long.toString(cgpromotionExpose.getCGPromotionId()));
        }
        WmLog.d(TAG, "intialize: " + cgpromotionIdList);

        List<File> cacheFileList = loadCacheFileList(context);
        for(File cacheFile : cacheFileList) {
            String cacheFilename;
            try {
                cacheFilename = URLDecoder.decode(cacheFile.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                WmLog.e(TAG, e.toString(), e);
                cacheFilename = cacheFile.getName();
            }
            // indexOf finds the first delimiter, so underscores inside the URL part do not change
            // the extracted id.
            final String cacheCGPromotionId = cacheFilename.substring(0, cacheFilename.indexOf(DELIMETER));
            WmLog.d(TAG, "intialize: check expire: " + cacheFilename + " : " + cacheCGPromotionId);
            if (cgpromotionIdList.contains(cacheCGPromotionId) == true) {
                WmLog.d(TAG, "intialize: cache file is valid: " + cacheFile);
            } else {
                WmLog.d(TAG, "intialize: cache file is expired: " + cacheFile);
                deleteCacheFile(cacheFile);
            }
        }
    }

    public static ResponseData getImageBitmap(final Context context, long cgpromotionId, String imageUrl) {
        // The key joins the numeric id and the raw URL, so the same URL under two promotions is
        // cached twice, and a new URL for a promotion misses the cache.
        final String filename = cgpromotionId + DELIMETER + imageUrl;
        WmLog.d(TAG, "getImageBitmap: " + filename);

        List<File> cacheFileList = loadCacheFileList(context);
        try {
            for(File cacheFile : cacheFileList) {
	            String cacheFilename;
	            try {
	                cacheFilename = URLDecoder.decode(cacheFile.getName(), "UTF-8");
	            } catch (UnsupportedEncodingException e) {
                    WmLog.e(TAG, e.toString(), e);
	                cacheFilename = cacheFile.getName();
	            }
	            
	            // Names are compared after decoding, against the unencoded key built above.
	            if (cacheFilename.equals(filename) == true) {
	                WmLog.d(TAG, "getImageBitmap: cache file is exist: " + cacheFile);
	                FileInputStream fis = new FileInputStream(cacheFile);
	                Bitmap imageBitmap = BitmapUtil.convertStreamToBitmap(fis);
	                fis.close();
	                if (imageBitmap != null) {
	                    WmLog.d(TAG, "getImageBitmap: cache file load: " + cacheFile);
	                    return new ResponseData(WmError.getSuccessResult(DOMAIN), imageBitmap);
	                }
	                // A matching file that fails to decode stops the scan and falls through to a
	                // fresh download, whose result is then written over the same file; stream and
	                // decode errors are caught below with the same outcome.
	                break;
	            }
            }
        } catch (Exception e) {
            WmLog.w(TAG, e.toString(), e);
        }

        WmLog.d(TAG, "getImageBitmap: downloadImage: " + imageUrl);
        final ResponseData response = HttpManager.requestGET(context, imageUrl, null, HttpManager.HttpResponseType.BITMAP).toResponseData(DOMAIN);
        if (response.getResult().isSuccess() == true && response.getResponse() != null) {
            // The save runs on a pool thread so the caller gets the bitmap without waiting for PNG
            // compression and disk writes; a failed download returns its error response and caches
            // nothing.
            ThreadPoolManager.run(new Runnable() {
                public void run() {
                    saveCacheFile(context, filename, (Bitmap) response.getResponse());
                }
            });
        }
        return response;
    }

    /**
     * Returns an empty list when the folder does not exist; any exception while listing is logged
     * and the files gathered so far are returned, so the result is never null.
     */
    static List<File> loadCacheFileList(Context context) {
        List<File> cacheFileList = new ArrayList<File>();
        try {
            File cacheDir = context.getCacheDir();
            File cgpromotionCacheDir = new File(cacheDir, CACHE_DIR);
            if (cgpromotionCacheDir.exists() == true) {
                for (File cacheFile : cgpromotionCacheDir.listFiles()) {
                    cacheFileList.add(cacheFile);
                }
            }
        } catch (Exception e) {
            WmLog.w(TAG, "loadCacheFileList: " + e.toString(), e);
        }
        WmLog.d(TAG, "loadCacheFileList: " + cacheFileList);
        return cacheFileList;
    }

    static void saveCacheFile(Context context, String filename, Bitmap imageBitmap) {
        WmLog.d(TAG, "saveCacheFile: " + filename);
        try {
            File cacheDir = context.getCacheDir();
            File cgpromotionCacheDir = new File(cacheDir, CACHE_DIR);
            // mkdir creates only the last folder level and relies on the app cache directory
            // already existing; if it fails, the image is simply not cached.
            if (cgpromotionCacheDir.exists() == false) {
                boolean success = cgpromotionCacheDir.mkdir();
                if (success == false) {
                    WmLog.w(TAG, "Making CGPromotion Cache Dir is failed");
                    return;
                }
            }

            File cacheFile = new File(cgpromotionCacheDir, URLEncoder.encode(filename, "UTF-8"));
            WmLog.d(TAG, "saveCacheFile2: " + cacheFile);
            FileOutputStream fos = new FileOutputStream(cacheFile);
            // PNG is lossless, so the quality argument 100 has no effect and the cached copy keeps
            // the downloaded pixels.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            WmLog.w(TAG, "saveCacheFile: " + e.toString(), e);
        }
    }

    static void deleteCacheFile(File cacheFile) {
        try {
            boolean success = cacheFile.delete();
            // A false result, for example when the file is already gone, is only logged; callers
            // get no indication.
            WmLog.d(TAG, "deleteCacheFile: " + cacheFile + " : " + success);
        } catch (Exception e) {
            WmLog.w(TAG, "deleteCacheFile: " + e.toString(), e);
        }
    }
}
