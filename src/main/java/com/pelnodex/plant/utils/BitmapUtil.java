/*
 * Decodes images from file paths or content URIs using power-of-two or averaged subsampling, and
 * encodes bitmaps as Base64 JPEG at quality 50. The path-based Base64 method decodes through
 * getBitmap with 1280 limits. The Bitmap-based one first rescales to 750 wide through small.
 * readBitmapAutoSize takes its sample size from setBitmapOption, which reads the image bounds with
 * its own decode pass.
 */
package com.pelnodex.plant.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	public static Bitmap getBitmap(String fileName, int maxWidth, int maxHeight) {
		File file = new File(fileName);
		Bitmap bitmap;
		// A path that is not a regular file yields null.
		if (file.isFile()) {
			maxWidth = maxWidth > 0 ? maxWidth : 1280;
			maxHeight = maxHeight > 0 ? maxHeight : 1280;
			if (maxWidth > 0 && maxHeight > 0) {
				Options options = new Options();
				options.inJustDecodeBounds = true;

				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				BitmapFactory.decodeFile(file.toString(), options);
				int width = options.outWidth;
				int height = options.outHeight;
				int scale = 1;
				// Halving stops as soon as either side fits. For 4000x3000 with 1280 limits:
				// 2000x1500 at scale 2, then 1000x750 at scale 4, then stop. A 3000x1000 image
				// keeps scale 1, because its height never exceeds 1280.
				while (true) {
					if (width > maxWidth && height > maxHeight) {
						width /= 2;
						height /= 2;
						scale *= 2;
					} else
						break;
				}

				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				options.outWidth = width;
				options.outHeight = height;

				bitmap = BitmapFactory.decodeFile(file.toString(), options);
			} else
				bitmap = BitmapFactory.decodeFile(file.toString());
		} else
			bitmap = null;
		return bitmap;
	}

	/**
	 * Decodes a picked image, halved while it stays at least 750 wide (the width small() gives an
	 * upload), so a large camera photo is not decoded at full size. Both streams are closed.
	 */
	public static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		// The stream is opened twice, because the bounds pass consumes the first stream.
		try (InputStream in = cr.openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// For a width of 4000: 4000/2 = 2000 and 4000/4 = 1000 are both at least 750, but 4000/8 =
		// 500 is not. The sample size is 4, and the decoded width is 1000.
		while (options.outWidth / (options.inSampleSize * 2) >= 750) {
			options.inSampleSize *= 2;
		}
		try (InputStream in = cr.openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	/**
	 * 自动调整图片文件大小
	 * 
	 * @param filePath
	 *            图片文件路径
	 * @param outWidth
	 *            输出图片最大宽度
	 * @param outHeight
	 *            输出图片最大高度
	 * @return 生成的Bitmap图片
	 */
	public static Bitmap readBitmapAutoSize(Context ctx, String filePath,
			int outWidth, int outHeight) {
		Bitmap bitmap = null;
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		try {
			fs = new FileInputStream(filePath);
			bs = new BufferedInputStream(fs);
			// setBitmapOption reads the file once more by path to get the bounds, so the buffered
			// stream is still unread when the real decode starts.
			Options options = setBitmapOption(filePath, outWidth, outHeight);
			options.inTargetDensity = ctx.getResources().getDisplayMetrics().densityDpi;
			options.inScaled = true;
			bitmap = BitmapFactory.decodeStream(bs, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If opening the file failed, bs is null, this close throws, and the catch below logs
			// it; the method then returns null.
			try {
				bs.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	private static Options setBitmapOption(String file, int width, int height) {
		Options opt = new Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);
		int outWidth = opt.outWidth;
		int outHeight = opt.outHeight;
		opt.inDither = false;
		opt.inPreferredConfig = Config.RGB_565;
		opt.inSampleSize = 1;
		// The zero checks prevent division by zero when a target size of 0 is given.
		if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
			// The sample size is the integer mean of the two ratios: 4000x3000 into 800x600 gives
			// (5 + 5) / 2 = 5. A source smaller than the target gives 0, which the decoder treats
			// as 1.
			int sampleSize = (outWidth / width + outHeight / height) / 2;
			opt.inSampleSize = sampleSize;
		}
		opt.inJustDecodeBounds = false;
		return opt;
	}

	public static String getCompressedBase64Image(String fileName) {
		Bitmap bitmap = getBitmap(fileName, 1280, 1280);
		String str = "";
		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			byte[] bitmapBytes = bos.toByteArray();
			// Base64.DEFAULT wraps its output with line breaks, so the string contains newlines.
			str = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
		}
		return str;
	}

	public static Options getOption() {
		Options options = new Options();
		// A caller decoding with these options gets only the bounds unless it resets
		// inJustDecodeBounds.
		options.inJustDecodeBounds = true;

		/* 下面两个字段需要组合使用 */
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	public static String getCompressedBase64Image(Bitmap bitmap) {
		String str = "";
		if (bitmap != null) {
			bitmap = small(bitmap);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			byte[] bitmapBytes = bos.toByteArray();
			str = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
		}

		return str;
	}

	/**
	 * 缩放图片，宽度缩放为750
	 * 
	 * @param bitmap
	 * @return
	 */
	private static Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// The image is scaled up as well as down, and the height keeps the aspect ratio. A
		// 1500x1000 image becomes 750x500, and a 375-wide image is doubled.
		float scale = 750f / bitmap.getWidth();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
