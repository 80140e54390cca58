/*
 * Loads pictures scaled down toward 480x800, narrows bitmaps to 480 px wide, and turns them into
 * Base64 JPEG text; also gives the app's picture folder and notifies the gallery.
 */
package com.zalvitra.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.zalvitra.app.base.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PictureUtil {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	// 按480x800缩小读取图片，读取失败返回null
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = 1;
		// Doubles the power-of-two sample size while halving again would still leave width >= 480
		// or height >= 800; e.g. 2000x3000 stops at 4, giving 500x750. An unreadable file leaves
		// outWidth at -1, so size stays 1 and the second decode returns null.
		while (options.outWidth / (size * 2) >= MAX_WIDTH || options.outHeight / (size * 2) >= MAX_HEIGHT)
			size *= 2;
		options.inSampleSize = size;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	// 通知相册扫描新图片
	public static void galleryAddPic(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	public static File getAlbumDir() {
		File dir = BaseApp.application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir;
	}

	public static void deleteTempFile(String path) {
		new File(path).delete();
	}

	public static String bitmapToString(String path) {
		return bitmapToString(getSmallBitmap(path));
	}

	// JPEG压缩后转Base64
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP keeps the Base64 text on one line.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// 缩小到480宽以内
	public static Bitmap comp(Bitmap bitmap) {
		if (bitmap.getWidth() <= MAX_WIDTH)
			return bitmap;
		// Keeps the aspect ratio with integer division, e.g. 960x1280 becomes 480x640.
		return Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, bitmap.getHeight() * MAX_WIDTH / bitmap.getWidth(), true);
	}
}
