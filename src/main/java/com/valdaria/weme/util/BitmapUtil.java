package com.valdaria.weme.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * Decodes the stream; null when it is not an image.
	 */
	public static Bitmap convertStreamToBitmap(InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream);
	}
}
