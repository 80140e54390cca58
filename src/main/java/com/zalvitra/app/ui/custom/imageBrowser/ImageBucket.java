/*
 * Holds one album folder: its name, its image items and a count.
 */
package com.zalvitra.app.ui.custom.imageBrowser;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
