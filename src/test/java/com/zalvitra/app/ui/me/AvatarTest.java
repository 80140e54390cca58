/*
 * Changes the avatar by serving a real PNG, written to the cache directory, as the only picture of
 * a content provider registered under the MediaStore authority. The test then picks that picture
 * in the album, crops it and submits it. It checks that the resulting file URL lands on the
 * server's user record and in BaseAuth's customer, and that it is still there after a restart.
 */
package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.ui.custom.imageBrowser.ui.AlbumActivity_1;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Avatar: SelectImgDialog_1 → album → MyCropper → upload → ModifyInfo; kept after a restart. */
public class AvatarTest extends AppTest {

	/**
	 * Absolute path of the generated picture; it is static because Robolectric creates the Gallery
	 * instance, and it is set before the provider is registered.
	 */
	static String photo;

	/** The phone's gallery: one picture. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query, whatever its URI, selection or sort, returns one row: the photo path
			// under DATA, bucket id "1" and bucket name "Camera".
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
			c.addRow(new Object[] { photo, "1", "Camera" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picksCropsUploadsAvatar() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A 120x120 solid red bitmap is saved as PNG, so the album and the cropper work on an
		// actual image file.
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		photo = f.getAbsolutePath();
		// Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to Gallery.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);

		home();
		login("13800000001", "123456");
		// head_img is clicked twice, and only the second click is asserted to open
		// MyDataActivity_1.
		host.click(R.id.head_img);
		assertEquals(MyDataActivity_1.class, host.click(R.id.head_img).getClass());
		// The picker dialog is taken as ShadowDialog's latest, and its select_2 entry leads to
		// AlbumActivity_1 once host.settle() runs.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.select_2).performClick();
		assertEquals(AlbumActivity_1.class, host.settle().getClass());
		host.click(R.id.album_toggle);
		assertEquals(MyCropper.class, host.click(R.id.complete).getClass());
		assertEquals(MyDataActivity_1.class, host.click(R.id.btn_submit).getClass());
		// User 45 is the account for 13800000001, the record the other tests also read; its
		// headImgUrl must lie under the server's /files/ path.
		String url = server.get("users", 45).get("headImgUrl").getAsString();
		assertTrue(url, url.startsWith(server.url() + "/files/"));
		assertEquals(url, BaseAuth.getCustomer().headImgUrl);

		// The same URL after a restart shows the customer data was saved, not only held in memory.
		assertEquals(MainActivity.class, restart().getClass());
		assertEquals(url, BaseAuth.getCustomer().headImgUrl);
	}
}
