/*
 * Lazily created singleton that reads JPEG and PNG entries from the external MediaStore images and
 * groups their file paths into ImageBucket_1 objects keyed by bucket id. init must run first to
 * capture a ContentResolver. getImagesBucketList then clears the map, rebuilds it through
 * buildImagesBucketList and returns the buckets as a new list.
 */
package com.zalvitra.app.ui.custom.imageBrowser.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.imageBrowser.ImageBucket_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumHelper_1 {
    private Context mContext;
    private ContentResolver mContentResolver;
    /**
     * Maps bucket id to bucket; the map is reused across calls and cleared at the start of each
     * list build.
     */
    private HashMap<String, ImageBucket_1> mBuckList = new HashMap<String, ImageBucket_1>();
    private static AlbumHelper_1 instance;

    private AlbumHelper_1() {
    };

    public static AlbumHelper_1 getHelper () {
        if (instance == null) {
            instance = new AlbumHelper_1();
        }
        return instance;
    }

    public void init (Context context) {
        // Only the first context is kept; later init calls change nothing.
        if (mContext == null) {
            mContext = context;
            mContentResolver = mContext.getContentResolver();
        }
    }

    public List<ImageBucket_1> getImagesBucketList () {
        mBuckList.clear();
        buildImagesBucketList();
        List<ImageBucket_1> tmpList = new ArrayList<ImageBucket_1>();
        // Bucket order follows HashMap iteration, not the query's sort order.
        Iterator<Map.Entry<String, ImageBucket_1>> itr = mBuckList.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, ImageBucket_1> entry = itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

    /**
     * Queries JPEG and PNG images and groups their paths by bucket.
     */
    void buildImagesBucketList () {

        // Rows are sorted by DATE_MODIFIED in the default ascending order, so images within a
        // bucket appear oldest-modified first.
        Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?", new String[] {"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
        if (cur.moveToFirst()) {
            int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);//path
            int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);//id
            int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);//name

            do {
                String bucketId = cur.getString(photoIDIndex);
                String bucketName = cur.getString(photoNameIndex);
                String path = cur.getString(photoPathIndex);
                // The first row seen for a bucket id creates the bucket and fixes its name; for
                // example, rows in buckets A, A, B yield two buckets with counts 2 and 1.
                ImageBucket_1 bucket = mBuckList.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket_1();
                    mBuckList.put(bucketId, bucket);
                    bucket.imageList = new ArrayList<ImgFile>();
                    bucket.bucketName = bucketName;
                }
                bucket.count += 1;
                ImgFile imageItem = new ImgFile();
                imageItem.path = path;
                bucket.imageList.add(imageItem);

            }
            while (cur.moveToNext());
        }
        cur.close();
    }
}
