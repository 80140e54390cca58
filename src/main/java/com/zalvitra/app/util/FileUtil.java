/*
 * File helpers: Java serialization of objects, UTF-8 text, stream and JPEG saving, recursive
 * deletion, and a JSON POST to the server's upload endpoint. Most methods print or log an
 * IOException and report failure as false or null; readTextFile and writeTextFile pass it on
 * instead.
 */
package com.zalvitra.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalvitra.app.base.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	// 序列化保存对象
	public static boolean putObject(String path, Object object) {
		try {
			// Parent directories are created first so a path under a new folder can be written.
			new File(path).getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 读取对象，不存在返回null
	public static Object getObject(String path) {
		if (!new File(path).exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String readTextFile(File file) throws IOException {
		return AppClient.read(new FileInputStream(file));
	}

	public static void writeTextFile(File file, String str) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(str.getBytes("UTF-8"));
		out.close();
	}

	public static void saveFile(String path, InputStream in) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4 KB chunks until read returns -1 at end of stream; both streams are
			// closed here, so the caller hands in over.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveBitmap(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 90 JPEG, which has no alpha channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 删除文件或目录下的所有文件
	public static void deleteFile(File... files) {
		for (File file : files) {
			// Children go first because File.delete removes a directory only when it is empty.
			if (file.isDirectory())
				deleteFile(file.listFiles());
			file.delete();
		}
	}

	public static Drawable getImageDrawable(String path) {
		return new BitmapDrawable(BaseApp.application.getResources(), PictureUtil.getSmallBitmap(path));
	}

	// 上传图片，json为FileBean，返回{"code","msg","filepath"}，失败返回null
	public static String upload(String json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BaseApp.server + "/file/AppApi/Upload").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw an IOException, which also ends in
			// null.
			return AppClient.read(conn.getInputStream());
		} catch (IOException e) {
			LogUtil.log("FileUtil", "upload " + e);
			return null;
		}
	}
}
