/*
 * Loads the JPEG and PNG rows of the external media store and groups them by bucket id into
 * ImageBuckets, keeping each picture's path as an ImageItem. It is one lazily created instance,
 * and init must run with a context before the first getImagesBucketList call, because the query
 * uses the stored resolver. Only the first resolver given to init is kept. Rows are sorted by
 * modification date in ascending order, so buckets appear in the order of their oldest picture and
 * items within a bucket run from oldest to newest.
 */
package com.zalvitra.app.ui.custom.imageBrowser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the JPEG and PNG pictures of the media store, grouped by album, as ImageItems.
 */
public class AlbumHelper {
	private ContentResolver mContentResolver;
	/**
	 * Keyed by bucket id; the LinkedHashMap keeps buckets in the order they were first seen.
	 */
	private LinkedHashMap<String, ImageBucket> mBuckList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * This is set even when the query returns null, so an empty result stays cached until a call
	 * passes refresh.
	 */
	private boolean mBuilt = false;
	private static AlbumHelper instance;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (mContentResolver == null) {
			mContentResolver = context.getContentResolver();
		}
	}

	/** The media store is read once; later calls reuse the same items unless refresh is true. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !mBuilt) {
			mBuckList.clear();
			buildImagesBucketList();
			mBuilt = true;
		}
		// The list is new on each call, but the buckets in it are the cached objects themselves.
		return new ArrayList<ImageBucket>(mBuckList.values());
	}

	private void buildImagesBucketList() {
		Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?", new String[] {"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
		if (cur == null) {
			return;
		}
		// An empty cursor adds no buckets, and the cursor is still closed below.
		if (cur.moveToFirst()) {
			int pathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int idIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int nameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			do {
				String bucketId = cur.getString(idIndex);
				ImageBucket bucket = mBuckList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.imageList = new ArrayList<ImageItem>();
					// A bucket takes its display name from its first row.
					bucket.bucketName = cur.getString(nameIndex);
					mBuckList.put(bucketId, bucket);
				}
				// For buckets built here, count always equals the size of imageList.
				bucket.count += 1;
				ImageItem item = new ImageItem();
				item.imagePath = cur.getString(pathIndex);
				bucket.imageList.add(item);
			} while (cur.moveToNext());
		}
		cur.close();
	}
}
