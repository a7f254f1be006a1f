/*
 * Fills in processBitmap for the image worker: each URL is fetched with HttpManager.requestGET as
 * a bitmap, and a successful image is scaled down by ImageResizer.resizeBitmap.
 */
package com.valdaria.weme.cgpromotion.ui.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;

/**
 * Downloads images over HTTP and hands them to the resizer.
 */
public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";
    private static final String DOMAIN = "ImageFetcher";

    private final Context context;

    public ImageFetcher(Context context, int imageSize) {
        super(imageSize);
        this.context = context;
    }

    @Override
    protected Bitmap processBitmap(String url) {
        // The HTTP result is turned into a ResponseData, so any failure shows up as a non-success
        // WmError.
        ResponseData response = HttpManager.requestGET(context, url, null, HttpManager.HttpResponseType.BITMAP).toResponseData(DOMAIN);
        if (!response.getResult().isSuccess()) {
            WmLog.w(TAG, "processBitmap: " + url + ": " + response.getResult());
            // On any failure the caller gets null, which ImageWorker treats as a failed load and
            // does not cache.
            return null;
        }
        return resizeBitmap((Bitmap) response.getResponse());
    }
}
