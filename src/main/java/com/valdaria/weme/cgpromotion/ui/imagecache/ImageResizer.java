package com.valdaria.weme.cgpromotion.ui.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image bytes so that neither side exceeds imageSize: subsampled while decoding, then
 * scaled down keeping the aspect ratio.
 */
public abstract class ImageResizer extends ImageWorker {

    protected final int imageSize;

    protected ImageResizer(int imageSize) {
        this.imageSize = imageSize;
    }

    protected Bitmap decodeSampledBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (inSampleSize * 2) >= imageSize) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }

        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= imageSize) {
            return bitmap;
        }
        int width = Math.max(1, bitmap.getWidth() * imageSize / longSide);
        int height = Math.max(1, bitmap.getHeight() * imageSize / longSide);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
