/*
 * Tests the download manager's list. With no records the empty view shows instead of the list. A
 * paused record inserted through DownLoadDBManager then appears as one row at 0% with a Continue
 * button. Tapping Continue starts DownloadListService, which the test runs, and the row reaches
 * 100% with an Install button whose tap starts a package installer view intent. After each test
 * the static `downloadersPool` is cleared so its downloaders do not carry into other tests.
 */
package com.zallevan.officehelper.activity.setting;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.runStartedServices;
import static com.zallevan.officehelper.AppTestSupport.server;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.services.DownloadListService;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.services.download.dao.DownLoadDBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/** The download manager: a row per download record, whose button acts on the download. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerActivityTest {

	/**
	 * `downloadersPool` is static, so without this clear the next test would start with the
	 * downloaders left from this one.
	 */
	@After
	public void forgetDownloads() {
		DownloadListService.downloadersPool.clear();
	}

	@Test
	public void listsTheRecordsAndContinuesThenInstallsOne() throws Exception {
		// Set before the download runs, so the service finds the emulated external storage
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = server().url() + "/files/apps/notes_1.0.apk";
		// This first manager is built before any record exists, so it must show the empty view and
		// hide the list.
		DownLoadManagerActivity empty = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.download_lv).getVisibility());

		// a download of Notes that was paused before its first byte
		LocalDownInfo paused = new LocalDownInfo();
		paused.setFileUrl(url);
		paused.setFileName("Notes");
		paused.setPackageName("com.example.notes");
		// A status of 2 is shown as a row at 0% with the "Continue" button.
		paused.setDownLoadStatus(2);
		DownLoadDBManager.getInstance().insertDownLoadInfo(paused);
		// A new manager is built so its list is filled from the database that now holds the
		// record.
		DownLoadManagerActivity manager = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
		final ListView list = (ListView) manager.findViewById(R.id.download_lv);
		assertEquals(View.GONE, manager.findViewById(R.id.no_data).getVisibility());
		assertEquals(1, list.getChildCount());
		assertEquals("Notes", text(list, R.id.download_name_tv));
		assertEquals("Downloaded 0%", text(list, R.id.download_percent_tv));
		assertEquals("Continue", text(list, R.id.download_bt));

		list.getChildAt(0).findViewById(R.id.download_bt).performClick();
		// Robolectric records the service start from the Continue tap, and the download only runs
		// once this call runs the service.
		runStartedServices(DownloadListService.class);
		// The download finishes asynchronously, so the test polls the row's button until it reads
		// "Install".
		await("the download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(list, R.id.download_bt).equals("Install");
			}
		});
		assertEquals("Downloaded 100%", text(list, R.id.download_percent_tv));
		list.getChildAt(0).findViewById(R.id.download_bt).performClick();
		// The second tap on the same button now installs instead of downloading.
		Intent install = nextStarted(manager);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/**
	 * Reads only the first row, which is enough because each test holds at most one record.
	 */
	private static String text(ListView list, int id) {
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}
}
