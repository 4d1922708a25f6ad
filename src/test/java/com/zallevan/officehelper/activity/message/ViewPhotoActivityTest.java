/*
 * Robolectric tests for ViewPhotoActivity, which is opened either for an image on the stub server
 * or for a local picture file. Each test builds the activity from an intent and waits through
 * `shown` until the image view holds a bitmap of a known width. It then taps the toolbar's right
 * button and compares the copy in `FileUtil.getPicSaveDir()` byte for byte with its source. A
 * third test gives a text file as the picture and expects the view to stay empty. External storage
 * is reported as mounted before every test.
 */
package com.zallevan.officehelper.activity.message;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.awaitToast;
import static com.zallevan.officehelper.AppTestSupport.runStartedServices;
import static com.zallevan.officehelper.AppTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.services.FileDownloadService;
import com.zallevan.officehelper.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The photo viewer, for a server image and for a local file. */
@RunWith(RobolectricTestRunner.class)
public class ViewPhotoActivityTest {

	/**
	 * Runs before each test, so every save below finds the emulated external storage in the
	 * mounted state.
	 */
	@Before
	public void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void showsAServerImageAndSavesIt() throws Exception {
		// Called only for its side effect: the return value is unused, but the server must be up
		// before the activity loads the relative photo path.
		server();
		// The relative path matches `stubs/data/files/images/photo_blue.png`, which the last
		// assertion reads as the expected bytes.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewPhotoActivity.class).putExtra("flag", true)
				.putExtra("photoUrl", "/files/images/photo_blue.png");
		ViewPhotoActivity v = Robolectric.buildActivity(ViewPhotoActivity.class, open).setup().get();
		// The stub image is 96 pixels wide, so a decoded bitmap of any other width fails here.
		shown(v, 96);
		v.findViewById(R.id.toolbar_right_button).performClick();
		// Robolectric records started services without running them, so the download started by
		// the save button only happens when this call runs it.
		runStartedServices(FileDownloadService.class);
		awaitToast(v.getString(R.string.message_session_save_pic_success));
		// The saved copy keeps the source's file name, `photo_blue.png`.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/images/photo_blue.png").toPath()), Files.readAllBytes(new File(FileUtil.getPicSaveDir(), "photo_blue.png").toPath()));
	}

	@Test
	public void showsALocalFileAndSavesIt() throws Exception {
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taken.png");
		// A 12 by 12 solid green bitmap, written as PNG, gives the width check below a known value
		// of 12.
		Bitmap b = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(local);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// An action of "-1" plus `localPicPath` opens the local-file case instead of the
		// `flag`/`photoUrl` case.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewPhotoActivity.class).setAction("-1")
				.putExtra("localPicPath", local.getPath());
		ViewPhotoActivity v = Robolectric.buildActivity(ViewPhotoActivity.class, open).setup().get();
		shown(v, 12);
		v.findViewById(R.id.toolbar_right_button).performClick();
		// No service is run in this test, yet the success toast and the copy must still appear, so
		// saving a local file does not wait on FileDownloadService.
		awaitToast(v.getString(R.string.message_session_save_pic_success));
		assertArrayEquals(Files.readAllBytes(local.toPath()),
				Files.readAllBytes(new File(FileUtil.getPicSaveDir(), "taken.png").toPath()));
	}

	@Test
	public void aLocalFileThatIsNoPictureShowsNothing() throws Exception {
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(local.toPath(), "not a picture".getBytes("UTF-8"));
		ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes it as a device does: to null
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewPhotoActivity.class).setAction("-1")
				.putExtra("localPicPath", local.getPath());
		ViewPhotoActivity v = Robolectric.buildActivity(ViewPhotoActivity.class, open).setup().get();
		// There is no wait here: right after setup the view must have no drawable at all, not a
		// placeholder.
		assertNull(((ImageView) v.findViewById(R.id.view_message_view_photo)).getDrawable());
	}

	/**
	 * Polls until the photo view holds a BitmapDrawable, because the picture may arrive after
	 * setup returns, then checks the bitmap's width.
	 */
	private static void shown(final ViewPhotoActivity v, int width) throws Exception {
		await("the picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) v.findViewById(R.id.view_message_view_photo)).getDrawable() instanceof BitmapDrawable;
			}
		});
		// The width ties the shown bitmap to its source: 96 for the server image and 12 for the
		// local file.
		assertEquals(width, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.view_message_view_photo)).getDrawable())
				.getBitmap().getWidth());
	}
}
