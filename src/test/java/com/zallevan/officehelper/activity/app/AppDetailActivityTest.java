/*
 * Exercises the app detail screen and its download flow under Robolectric with the stub server.
 * Each test signs in and takes the first catalogue app, then either opens the screen directly or
 * first plants a stopped download with leaveStopped (a record in DownLoadDBManager plus a partial
 * file). Button presses are followed by runStartedServices for DownloadListService. Results are
 * checked through the button label, the progress text, the stored record and the file bytes.
 * Download threads sit in the static pool of DownloadListService, keyed by install URL; tests read
 * the pool to wait for a thread to end, and it is cleared after each test.
 */
package com.zallevan.officehelper.activity.app;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.runStartedServices;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.services.DownlaodFileList;
import com.zallevan.officehelper.services.DownloadListService;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.services.download.dao.DownLoadDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The app detail screen: what the server tells of the app, and its download with pause, continue and install. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

	/**
	 * Loaded once for the class from the stub data folder, relative to the working directory;
	 * every finished download is compared with it byte for byte.
	 */
	static final byte[] APK = read("stubs/data/files/apps/notes_1.0.apk");

	@Before
	public void mountStorage() {
		// Downloads write under getExternalFilesDir, so storage is reported as mounted before each
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void forgetDownloads() {
		// the pool of download threads is static: the next test's fresh app must not find this test's threads
		DownloadListService.downloadersPool.clear();
	}

	@Test
	public void detailShowsServerInfoAndDownloadsWithPauseAndContinueThenInstalls() throws Exception {
		signIn("zhangsan", "Zs123456");
		final AppDetailActivity detail = open(MessageDataUpdate.getInstance().getAllApps().get(0));
		final TextView info = (TextView) detail.findViewById(R.id.info_tv);
		await("the detail reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The reply is shown as size and version; waiting for it means the detail
				// fragment's views are filled before they are read below.
				return info.getText().toString().equals("2.5KB  V1.0");
			}
		});
		android.app.Fragment shown = detail.getFragmentManager().findFragmentByTag("detail");
		// One snapshot page and the release notes come from the same server reply.
		assertEquals(1, ((ViewPager) shown.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("First release.", ((TextView) shown.getView().findViewById(R.id.content_tv)).getText().toString());

		Button button = (Button) detail.findViewById(R.id.instal_bt);
		assertEquals("Download", button.getText().toString());
		// The install URL from the intent's app extra is the key of both the download record and
		// the thread pool entry.
		String url = ((App) detail.getIntent().getSerializableExtra("app")).getInstallUrl();
		// the download thread is held at its first record read while the user taps Pause
		synchronized (DownLoadDBManager.getInstance()) {
			// Both presses and both service runs happen while this lock is held, so the pause is
			// recorded before the thread reads anything, and the progress asserted below stays 0.
			button.performClick();
			runStartedServices(DownloadListService.class);
			assertEquals("Pause", button.getText().toString());
			button.performClick();
			runStartedServices(DownloadListService.class);
		}
		// The thread is taken from the pool after the lock is released; waiting for it to end
		// means the record is read after the thread's last update.
		final Thread held = DownloadListService.downloadersPool.get(url);
		await("the paused thread to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !held.isAlive();
			}
		});
		assertEquals("Continue", button.getText().toString());
		// A paused download keeps status 2 and the zero progress it had while it was held.
		assertEquals(2, DownLoadDBManager.getInstance().getDownLoadInfo(url).getDownLoadStatus());
		assertEquals(0, DownLoadDBManager.getInstance().getDownLoadInfo(url).getProgressSize());

		button.performClick();
		runStartedServices(DownloadListService.class);
		await("the download", label(button, "Install"));
		// A finished download shows 100.0% with one decimal, while a partial value shows two, as
		// the 39.67% in the next test does.
		assertEquals("Downloaded 100.0%", ((TextView) detail.findViewById(R.id.progress_num)).getText().toString());
		// The file lands in the app's external files dir under apk, named notes_1.0.apk, the same
		// name leaveStopped uses.
		File apk = new File(detail.getExternalFilesDir("apk"), "notes_1.0.apk");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

		button.performClick();
		// Install starts a view intent of the package-archive type whose path is the downloaded
		// file.
		Intent install = nextStarted(detail);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void interruptedDownloadContinuesWithRangeFromItsProgress() throws Exception {
		signIn("zhangsan", "Zs123456");
		App notes = MessageDataUpdate.getInstance().getAllApps().get(0);
		// The first 1000 bytes are left on disk and recorded as progress, with the full file size
		// stored, so the screen opens straight into the stopped state.
		File apk = leaveStopped(notes, 1000);
		AppDetailActivity detail = open(notes);
		Button button = (Button) detail.findViewById(R.id.instal_bt);
		assertEquals("Continue", button.getText().toString());
		// The percentage is progress over the stored size: 1000 bytes of the full file show
		// 39.67%.
		assertEquals("Downloaded 39.67%", ((TextView) detail.findViewById(R.id.progress_num)).getText().toString());
		button.performClick();
		runStartedServices(DownloadListService.class);
		await("the rest of the file", label(button, "Install"));
		// The final file must equal the whole apk, so the kept first 1000 bytes stay and the zeros
		// after them are overwritten by the rest of the file.
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertEquals(APK.length, DownLoadDBManager.getInstance().getDownLoadInfo(notes.getInstallUrl()).getProgressSize());
	}

	@Test
	public void downloadPausedAfterItsLastChunkFinishesOnContinue() throws Exception {
		signIn("zhangsan", "Zs123456");
		App notes = MessageDataUpdate.getInstance().getAllApps().get(0);
		// Progress equals the full size, so a range request on continue would start at the file's
		// end.
		leaveStopped(notes, APK.length);
		AppDetailActivity detail = open(notes);
		Button button = (Button) detail.findViewById(R.id.instal_bt);
		assertEquals("Continue", button.getText().toString());
		button.performClick();
		runStartedServices(DownloadListService.class);
		// nothing is left to fetch (the server refuses a range from the end): the download is complete
		await("the finish", label(button, "Install"));
		// The record ends with status 3, the state of a finished download, although no bytes were
		// fetched.
		assertEquals(3, DownLoadDBManager.getInstance().getDownLoadInfo(notes.getInstallUrl()).getDownLoadStatus());
	}

	@Test
	public void downloadWithoutNetworkStopsWithToastAndContinuesLater() throws Exception {
		signIn("zhangsan", "Zs123456");
		App notes = MessageDataUpdate.getInstance().getAllApps().get(0);
		AppDetailActivity detail = open(notes);
		Button button = (Button) detail.findViewById(R.id.instal_bt);
		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo now returns null; the real value was saved just above so it can be
		// put back later.
		shadowOf(cm).setActiveNetworkInfo(null);
		button.performClick();
		runStartedServices(DownloadListService.class);
		await("the network error", label(button, "Continue"));
		assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
		// The stopped thread must end before the record is read, so that its last update is
		// already stored.
		final Thread stopped = DownloadListService.downloadersPool.get(notes.getInstallUrl());
		await("the stopped thread to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !stopped.isAlive();
			}
		});
		assertEquals(2, DownLoadDBManager.getInstance().getDownLoadInfo(notes.getInstallUrl()).getDownLoadStatus());

		// Restoring the saved network info lets the same button continue the download to the end.
		shadowOf(cm).setActiveNetworkInfo(network);
		button.performClick();
		runStartedServices(DownloadListService.class);
		await("the download", label(button, "Install"));
	}

	@Test
	public void downloadWhoseServerSentNoSizeAsksForItAgainOnContinue() throws Exception {
		signIn("zhangsan", "Zs123456");
		App notes = MessageDataUpdate.getInstance().getAllApps().get(0);
		// A zero-byte start whose stored size is then set to -1, so the record has no usable size
		// and the download must learn it from the server again.
		File apk = leaveStopped(notes, 0);
		DownLoadDBManager.getInstance().updateFileSize(notes.getInstallUrl(), -1);
		Button button = (Button) open(notes).findViewById(R.id.instal_bt);
		button.performClick();
		runStartedServices(DownloadListService.class);
		await("the download", label(button, "Install"));
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void continuedDownloadOfAFileNoLongerOnTheServerStopsWithAnError() throws Exception {
		signIn("zhangsan", "Zs123456");
		App gone = MessageDataUpdate.getInstance().getAllApps().get(0);
		// Only the file part of the URL is changed, to a name the stub server does not serve; the
		// record and the pool both use this new URL.
		gone.setInstallUrl(gone.getInstallUrl().replace("notes_1.0", "gone"));
		leaveStopped(gone, 1000);
		final Button button = (Button) open(gone).findViewById(R.id.instal_bt);
		button.performClick();
		runStartedServices(DownloadListService.class);
		final Thread thread = DownloadListService.downloadersPool.get(gone.getInstallUrl());
		await("the error", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The label already reads Continue before the press, as it does for any stopped
				// record, so the thread's end is what shows the attempt is over.
				return !thread.isAlive() && button.getText().toString().equals("Continue");
			}
		});
		// The failed attempt leaves the record stopped, ready for another continue.
		assertEquals(2, DownLoadDBManager.getInstance().getDownLoadInfo(gone.getInstallUrl()).getDownLoadStatus());
	}

	@Test
	public void downloadByUrlAloneIsRecordedAndFinishes() throws Exception {
		signIn("zhangsan", "Zs123456");
		final String url = MessageDataUpdate.getInstance().getAllApps().get(0).getInstallUrl();
		// No record exists for the URL at first; downloading by URL alone must create one.
		assertTrue(DownLoadDBManager.getInstance().hasNoInfo(url));
		DownlaodFileList.downloadFile(url);
		runStartedServices(DownloadListService.class);
		await("the download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The record may not exist yet when the first polls run, hence the null check.
				LocalDownInfo info = DownLoadDBManager.getInstance().getDownLoadInfo(url);
				return info != null && info.getDownLoadStatus() == 3;
			}
		});
		assertFalse(DownLoadDBManager.getInstance().hasNoInfo(url));
	}

	@Test
	public void snapshotPagerPagesForwardThroughManyShots() throws Exception {
		signIn("zhangsan", "Zs123456");
		App notes = MessageDataUpdate.getInstance().getAllApps().get(0);
		AppDetailActivity detail = open(notes);
		final TextView info = (TextView) detail.findViewById(R.id.info_tv);
		await("the detail reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.getText().toString().startsWith("2.5KB");
			}
		});
		AppDetailFragment shown = (AppDetailFragment) detail.getFragmentManager().findFragmentByTag("detail");
		// Twelve copies of one image path give the pager twelve pages, and refData rebinds the
		// shown fragment to them.
		notes.setSnapShots(Collections.nCopies(12, "/files/images/shot_notes.png"));
		shown.refData(notes);
		ViewPager pager = (ViewPager) shown.getView().findViewById(R.id.viewpager);
		for (int i = 1; i < 12; i++) {
			// A zero spec is MeasureSpec UNSPECIFIED; the fixed layout after it gives the pager a
			// size, so it can build the pages around each new item.
			pager.measure(0, 0);
			pager.layout(0, 0, 280, 360);
			// Passing false jumps without a smooth scroll, one page at a time up to the last
			// index, 11.
			pager.setCurrentItem(i, false);
		}
		assertEquals(11, pager.getCurrentItem());
	}

	/** A download stopped after this many bytes in an earlier run of the app: its record and its file. */
	private static File leaveStopped(App app, int bytes) throws Exception {
		// The file name is fixed and does not follow the app's install URL.
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("apk"), "notes_1.0.apk");
		// The array has the full length and only the first bytes are copied, so the file is always
		// full size with zeros after the kept part; with 0 bytes it is all zeros.
		byte[] part = new byte[APK.length];
		System.arraycopy(APK, 0, part, 0, bytes);
		Files.write(apk.toPath(), part);
		LocalDownInfo stopped = new LocalDownInfo();
		stopped.setFileUrl(app.getInstallUrl());
		stopped.setFileName(app.getName());
		stopped.setPackageName(app.getPackageName());
		stopped.setDownLoadStatus(2);
		stopped.setProgressSize(bytes);
		DownLoadDBManager.getInstance().insertDownLoadInfo(stopped);
		// The total size is set by a separate update after the record is inserted.
		DownLoadDBManager.getInstance().updateFileSize(app.getInstallUrl(), APK.length);
		return apk;
	}

	static AppDetailActivity open(App app) {
		Intent intent = new Intent().putExtra("app", app);
		// setup takes the activity through create, start and resume, so its views exist and its
		// first requests have started when it returns.
		return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
	}

	static Callable<Boolean> label(final Button button, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return button.getText().toString().equals(text);
			}
		};
	}

	private static byte[] read(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (Exception e) {
			// The exception is wrapped unchecked so that the method can serve the static field's
			// initializer.
			throw new IllegalStateException(e);
		}
	}
}
