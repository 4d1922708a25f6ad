/*
 * Checks how AppInstallReciever reacts to package broadcasts. The test signs in zhangsan and
 * stores two download records: one for the first listed app and one for an unrelated package. It
 * then opens that app's detail screen and the download manager screen. PACKAGE_ADDED and
 * PACKAGE_REMOVED are delivered through broadcast(), which makes sure the manifest routes them to
 * this receiver, calls it, and idles the main looper. After each broadcast the test checks the
 * install button, the stored records and the list count.
 */
package com.zallevan.officehelper.receiver;

import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.app.AppDetailActivity;
import com.zallevan.officehelper.activity.setting.DownLoadManagerActivity;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.services.download.dao.DownLoadDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A package installed or removed on the phone: the open screens and the download records follow. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallRecieverTest {

	@Test
	public void installAndRemovalUpdateTheScreensAndDropTheRemovedPackagesRecords() throws Exception {
		signIn("zhangsan", "Zs123456");
		// The first app's install URL and package name are the keys of its download record.
		App notes = MessageDataUpdate.getInstance().getAllApps().get(0);
		record(notes.getInstallUrl(), notes.getPackageName());
		// This second record shows that removing one package drops only the record that matches
		// it.
		record("http://elsewhere.invalid/other.apk", "com.example.other");
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent().putExtra("app", notes)).setup().get();
		DownLoadManagerActivity manager = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
		View button = detail.findViewById(R.id.instal_bt);
		ListView list = (ListView) manager.findViewById(R.id.download_lv);
		// Both records are listed before any broadcast.
		assertEquals(2, list.getAdapter().getCount());

		// another package leaves this app's screen alone
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
		assertEquals(View.VISIBLE, button.getVisibility());
		broadcast(Intent.ACTION_PACKAGE_ADDED, notes.getPackageName());
		// Once this app's own package is added, its install button is hidden.
		assertEquals(View.GONE, button.getVisibility());

		// Removal shows the button again, deletes only the record under this app's URL, and
		// shrinks the list from 2 to 1.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, notes.getPackageName());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertNull(DownLoadDBManager.getInstance().getDownLoadInfo(notes.getInstallUrl()));
		assertNotNull(DownLoadDBManager.getInstance().getDownLoadInfo("http://elsewhere.invalid/other.apk"));
		assertEquals(1, list.getAdapter().getCount());
	}

	private static void record(String url, String packageName) {
		LocalDownInfo info = new LocalDownInfo();
		info.setFileUrl(url);
		// The package name is used as the file name as well.
		info.setFileName(packageName);
		info.setPackageName(packageName);
		info.setDownLoadStatus(3);
		DownLoadDBManager.getInstance().insertDownLoadInfo(info);
	}

	/**
	 * Delivers the system's broadcast to the receiver the manifest names for it (Robolectric leaves out the
	 * data scheme of a manifest filter, so its own delivery would miss it).
	 */
	private static void broadcast(String action, String packageName) {
		// The data is a package: URI, which is the form the manifest filter is matched against.
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		Context app = RuntimeEnvironment.getApplication();
		// get(0) throws if the manifest names no receiver for the intent. The assert below checks
		// that the receiver it names is AppInstallReciever.
		ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
		assertEquals(AppInstallReciever.class.getName(), receiver.activityInfo.name);
		new AppInstallReciever().onReceive(app, intent);
		// Idling runs the UI updates the receiver posted, so the asserts see them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
