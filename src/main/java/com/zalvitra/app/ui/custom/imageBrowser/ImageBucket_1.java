/*
 * Same bucket shape as ImageBucket but holding ImgFile entries; AlbumHelper_1 fills it.
 */
package com.zalvitra.app.ui.custom.imageBrowser;

import com.zalvitra.app.model.ImgFile;

import java.util.List;

public class ImageBucket_1 {
    public int count = 0;
    public String bucketName;
    public List<ImgFile> imageList;
}
