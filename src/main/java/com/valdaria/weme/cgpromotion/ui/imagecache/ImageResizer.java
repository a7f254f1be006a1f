/*
 * Scales a bitmap down so that its longer side equals imageSize, keeping the aspect ratio; a
 * bitmap that already fits is returned as is.
 */
package com.valdaria.weme.cgpromotion.ui.imagecache;

import android.graphics.Bitmap;

/**
 * Scales images down, keeping the aspect ratio, so that neither side exceeds imageSize.
 */
public abstract class ImageResizer extends ImageWorker {

    protected final int imageSize;

    protected ImageResizer(int imageSize) {
        this.imageSize = imageSize;
    }

    protected Bitmap resizeBitmap(Bitmap bitmap) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= imageSize) {
            return bitmap;
        }
        // For example, 1024x512 with imageSize 256 gives 256x128; Math.max keeps a thin side from
        // rounding to 0, e.g. 2000x3 with 100 gives 100x1.
        int width = Math.max(1, bitmap.getWidth() * imageSize / longSide);
        int height = Math.max(1, bitmap.getHeight() * imageSize / longSide);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
