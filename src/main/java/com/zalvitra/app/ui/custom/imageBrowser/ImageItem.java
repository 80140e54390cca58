package com.zalvitra.app.ui.custom.imageBrowser;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * One picture of the picker; two items with the same path are equal.
 */
public class ImageItem {
	public String imagePath;
	public Bitmap bitmap;
	public String describe = "";

	public ImageItem() {
	}

	public ImageItem(String path, Bitmap bitmap) {
		this.imagePath = path;
		this.bitmap = bitmap;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getDescribe() {
		return describe;
	}

	/** Album items carry only a path; their bitmap is decoded on first use. */
	public Bitmap getBitmap() {
		// The decoded bitmap is cached. A failed decode leaves it null, so the next call tries
		// again.
		if (bitmap == null && imagePath != null) {
			try {
				bitmap = Bimp.revisionImageSize(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	@Override
	public boolean equals(Object o) {
		// Without a path, equality falls back to identity, matching hashCode.
		if (imagePath == null || !(o instanceof ImageItem)) {
			return this == o;
		}
		return imagePath.equals(((ImageItem) o).imagePath);
	}

	@Override
	public int hashCode() {
		return imagePath == null ? super.hashCode() : imagePath.hashCode();
	}
}
