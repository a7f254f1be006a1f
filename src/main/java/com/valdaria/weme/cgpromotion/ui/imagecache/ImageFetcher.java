package com.valdaria.weme.cgpromotion.ui.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import com.valdaria.weme.WmLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images over HTTP and hands the bytes to the resizer.
 */
public class ImageFetcher extends ImageResizer {

    private static final String TAG = "ImageFetcher";
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    public ImageFetcher(Context context, int imageSize) {
        super(imageSize);
    }

    @Override
    protected Bitmap processBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                WmLog.w(TAG, "processBitmap: HTTP " + connection.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            return decodeSampledBitmap(bytes.toByteArray());
        } catch (IOException e) {
            WmLog.w(TAG, "processBitmap: " + e.toString(), e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
