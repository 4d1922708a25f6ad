/*
 * Tests the personal centre through three flows. The first refreshes the profile from the server,
 * then picks an album photo, crops and uploads it, opens it large and logs off. The second checks
 * that a camera photo is cropped from the file the camera wrote. The third checks that an album
 * result without a file path is dropped, and that a camera shot's output uri outlives a recreated
 * activity. Picker, camera and crop are never run: the test reads the intents the activity started
 * from its shadow and answers them with `receiveResult`, writing any image files itself through
 * `write`. `text` is package-private because ModifyUserInfoActivityTest uses it too.
 */
package com.zallevan.officehelper.activity.personal;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.awaitToast;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** The personal centre. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	@Test
	public void refreshesTheProfileUploadsACroppedAlbumPhotoShowsItBigAndLogsOff() throws Exception {
		signIn("zhangsan", "Zs123456");
		// The stale job in the prefs makes the wait below prove that the screen shows data from
		// the server, not the cached prefs.
		MyApplication.getPref().edit().putString("userjob", "stale").commit();
		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		await("the profile from the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(p, R.id.tv_job).equals("工程师");
			}
		});
		assertEquals("张三", text(p, R.id.tv_name));
		assertEquals(p.getString(R.string.sex_man), text(p, R.id.tv_sex));
		assertEquals("zhangsan@example.com", text(p, R.id.tv_mail_account));
		assertEquals(p.getString(R.string.contact_str), text(p, R.id.tv_admin));

		// the album hands back a picture, the crop writes its result where it is told to
		File picked = new File(p.getCacheDir(), "album.png");
		// The album file is a blue 8 by 8 PNG, so it can be told apart from the red crop result
		// later.
		write(picked, Color.BLUE, Bitmap.CompressFormat.PNG);
		p.findViewById(R.id.re_user_photo).performClick();
		// The second option of the photo dialog starts the album request (the camera test below
		// uses the first option).
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_content2).performClick();
		IntentForResult album = shadowOf(p).getNextStartedActivityForResult();
		// The album's reply carries a `file:` uri pointing at the blue picture.
		shadowOf(p).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		// The recorded start wraps the real intent in `EXTRA_INTENT`, the way a chooser intent
		// carries its target.
		Intent cropIntent = crop.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
		assertEquals(picked.getPath(), cropIntent.getData().getPath());
		File cropped = new File(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The crop must write to a file other than the album's, so the source is not overwritten;
		// the blue check further down confirms this.
		assertNotEquals(picked, cropped);
		// The test writes the crop result itself, red and as JPEG, at the output path the activity
		// chose.
		write(cropped, Color.RED, Bitmap.CompressFormat.JPEG);
		// The result intent is empty, so the activity has to read the cropped image from the
		// output path it set, not from the reply.
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		awaitToast(p.getString(R.string.upload_photo_success));
		// A width of 8 matches the 8 by 8 bitmap written as the crop result.
		assertEquals(8, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getWidth());
		String photoUrl = MyApplication.getPref().getString("userphotoweb", "");
		InputStream in = new URL(photoUrl).openStream();
		// JPEG is lossy, so the served pixel at (4, 4) is checked against ranges (red above 200,
		// blue below 50) instead of an exact colour.
		int served = BitmapFactory.decodeStream(in).getPixel(4, 4);
		assertTrue(Color.red(served) > 200 && Color.blue(served) < 50);
		in.close();
		// PNG is lossless, so the untouched album file must still decode to exactly `Color.BLUE`.
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(picked.getPath()).getPixel(4, 4));

		p.findViewById(R.id.iv_photo).performClick();
		Intent big = shadowOf(p).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), big.getComponent().getClassName());
		// The pager gets the photo URL plus a "?t=" query, which makes the large view load the new
		// upload instead of a cached copy.
		assertTrue(big.getStringArrayExtra("image_urls")[0].startsWith(photoUrl + "?t="));

		// Earlier starts are dropped, so the next start read is the one triggered by logging off.
		shadowOf(p).clearNextStartedActivities();
		p.findViewById(R.id.logoff).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent back = nextStarted(p);
		assertEquals("Logoff", back.getAction());
		assertEquals("", PrefName.getToken());
		// The "Logoff" intent is delivered to a fresh MainActivity through `newIntent`, as a
		// running main screen would receive it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().newIntent(back).get();
		Intent next;
		// The loop body is empty: the condition itself consumes each recorded start until it finds
		// LoginActivity or runs out.
		while ((next = shadowOf(main).getNextStartedActivity()) != null
				&& !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	@Test
	public void aCameraPhotoIsCroppedFromTheFileTheCameraWrote() throws Exception {
		// Only the stub server is needed here; nobody signs in.
		server();
		// the platform turns a camera's file uri into a media-store uri below target 30; this host has no media store
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		p.findViewById(R.id.re_user_photo).performClick();
		// The first option of the photo dialog starts the camera request.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_content1).performClick();
		IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
		Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera replies with no data, so the activity must crop from the output uri it handed
		// to the camera.
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(p).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(shot, crop.getData());
	}

	@Test
	public void anAlbumPictureWithoutAPathIsDroppedAndACameraPhotoOutlivesARecreate() throws Exception {
		server();
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
		PersonalActivity p = c.get();
		p.findViewById(R.id.re_user_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_content2).performClick();
		IntentForResult album = shadowOf(p).getNextStartedActivityForResult();
		// A `content:` uri with no file path behind it must not lead to a crop request.
		shadowOf(p).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/1")));
		assertNull(shadowOf(p).getNextStartedActivityForResult());

		p.findViewById(R.id.re_user_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_content1).performClick();
		Intent capture = shadowOf(p).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// `recreate` replaces the activity instance, so the camera's output uri must be kept
		// across instances for the crop below to match it.
		p = c.recreate().get();
		shadowOf(p).callOnActivityResult(1, Activity.RESULT_OK, null); // the camera's request code
		Intent crop = shadowOf(p).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	/**
	 * Writes a solid 8 by 8 bitmap in the given format; the quality of 100 only affects JPEG,
	 * since PNG is lossless.
	 */
	private static void write(File file, int color, Bitmap.CompressFormat format) throws Exception {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(format, 100, out);
		out.close();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
