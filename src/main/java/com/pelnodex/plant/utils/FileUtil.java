package com.pelnodex.plant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class FileUtil {

	/**
	 * Downloads and decodes the image at url; call it off the main thread.
	 */
	public static Bitmap getBitmap(Context context, String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * Removes the camera's temp.jpg from external storage.
	 */
	public static void delete() {
		new File(Environment.getExternalStorageDirectory(), "temp.jpg").delete();
	}
}
