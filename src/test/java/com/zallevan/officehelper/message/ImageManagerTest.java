/*
 * Checks that ImageManager.getSubnailPhoto returns null when the thumbnail cannot be written and
 * leaves the taken photo's bytes unchanged, and that the same photo still gives a non-null result
 * once the thumbnail target is writable.
 */
package com.zallevan.officehelper.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Preparing a taken photo for upload (resized copy and thumbnail). */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	@Test
	public void aFailedThumbnailWriteKeepsTheOriginalPhoto() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A real 40x30 JPEG at quality 90 is written so that the photo is a decodable image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The bytes are read before the call so that any rewrite of the photo would show up in the
		// comparison below.
		byte[] taken = Files.readAllBytes(photo.toPath());
		// The folder "no-such-folder" is never created, so the thumbnail write fails.
		File thumb = new File(photo.getParent(), "no-such-folder/thumb.jpg");
		ImageManager images = new ImageManager(RuntimeEnvironment.getApplication());
		assertNull(images.getSubnailPhoto(photo, thumb));
		assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
		assertNotNull(images.getSubnailPhoto(photo, new File(photo.getParent(), "thumb.jpg")));
	}
}
