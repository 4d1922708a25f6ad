package com.zallevan.officehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.setting.AppUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	/**
	 * AppUpdate.localUpdate installs a downloaded APK again only when the version it reads back
	 * from the file name is newer than the app's (1.0.0 in the manifest).
	 */
	@Test
	public void updateFileNameCarriesTheVersionLocalUpdateReads() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		PrefName.setNewVersionHasDownlaod(true);
		AppUpdate update = new AppUpdate(app);

		File older = FileUtil.getAppUpdateFile("http://stub.test:8080/files/update/officehelper_0.9.5.apk");
		assertEquals(new File(FileUtil.getCacheFilePath() + "/apkUpdate/"), older.getParentFile());
		assertTrue(older.createNewFile());
		assertFalse(update.localUpdate());
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());

		assertTrue(older.delete());
		File newer = FileUtil.getAppUpdateFile("http://stub.test/files/app-1.0.10.apk?t=1_2");
		assertTrue(newer.createNewFile());
		assertTrue(update.localUpdate());
		Intent install = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(newer), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
