/*
 * Stand-in for xUtils' bitmap helpers (the library's jar is not served here): the screen size and
 * the size cap the app passes to BitmapUtils.
 */
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

public class BitmapCommonUtils {

	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new BitmapSize(dm.widthPixels, dm.heightPixels);
	}

	public static class BitmapSize {
		public final int width;
		public final int height;

		public BitmapSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public BitmapSize scaleDown(int factor) {
			return new BitmapSize(width / factor, height / factor);
		}
	}
}
