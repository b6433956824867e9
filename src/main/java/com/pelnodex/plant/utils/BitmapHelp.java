/*
 * Hands out one BitmapUtils that is created lazily on the first call. Contexts passed on later
 * calls are ignored, so the first caller's context is the one kept.
 */
package com.pelnodex.plant.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private BitmapHelp() {
	}
	private static BitmapUtils bitmapUtils;
	
	public static BitmapUtils getBitmapUtils(Context appContext) {
        if (bitmapUtils == null) {
        	bitmapUtils = new BitmapUtils(appContext);
        }
        return bitmapUtils;
    }
}
