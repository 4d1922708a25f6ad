/*
 * Checks the app grid on the main screen: the app list stored in the unread_size table after
 * login, the grid's own fetch that replaces it, redraws on the DataUpdateService completion
 * broadcast, the service's periodic refresh, and what tapping a cell starts. The cells helper
 * measures and lays out the grid on each poll, because the grid creates no child views without
 * layout. It also covers upgrading a version-1 database to the current columns, and checks that
 * destroying the refresh service cancels its timer. Activities and services built here are torn
 * down at the end of their tests.
 */
package com.zallevan.officehelper.activity.fragment;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.app.AppDetailActivity;
import com.zallevan.officehelper.activity.app.WebAppActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.message.DataUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/** The app tab's grid: what is stored after login and by the refreshes, and what the cells show. */
@RunWith(RobolectricTestRunner.class)
public class AppGridTest {

	@Test
	public void gridShowsStoredAppsWithBadgesAndRedrawsOnUpdateBroadcast() throws Exception {
		signIn("zhangsan", "Zs123456");
		DataBase db = new DataBase(MyApplication.getContext());
		assertEquals("the list fetched after login is stored", 2,
				db.getCount("select count(*) from unread_size", null));
		// the table as an earlier refresh left it, with an app the server no longer lists
		db.getWritableDatabase().execSQL("delete from unread_size");
		// A stale row with an unread count of 5 under an app the server no longer lists; the
		// grid's own fetch must replace it.
		db.getWritableDatabase().execSQL("insert into unread_size(uid, name, unreadSize) values ('old', 'Old app', 5)");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final GridView grid = (GridView) main.get().findViewById(R.id.app_layout);
		// the tab asks for the list itself, which replaces the stored one, and redraws on its reply
		await("the grid's own fetch", cells(grid, 2));
		assertEquals("Notes", text(grid, 0, R.id.app_name_tv));
		assertEquals("Leave Request", text(grid, 1, R.id.app_name_tv));
		// The first app shows a badge of 2, while a cell with no unread count hides its badge
		// entirely rather than showing empty text.
		assertEquals("2", text(grid, 0, R.id.app_unread_tv));
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.app_unread_tv).getVisibility());

		// an older list in the table is shown when the update broadcast comes
		db.getWritableDatabase().execSQL("update unread_size set unreadSize = 0");
		// Every count in the table is zeroed first, so after the completion broadcast the redraw
		// comes from the table alone and the badge disappears.
		main.get().sendBroadcast(new Intent(DataUpdateService.MESSAGE_UPDATE_COMPLATE));
		await("the redraw", badgeHidden(grid));
		// the periodic refresh fetches the list again, stores it and broadcasts: the badge is back
		ServiceController<DataUpdateService> refresh = Robolectric.buildService(DataUpdateService.class).create();
		try {
			// Creating the service starts its periodic refresh, which fetches and broadcasts
			// again; the badge returning with a count of 2 shows the table was rewritten.
			await("the periodic refresh", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return grid.getChildAt(0).findViewById(R.id.app_unread_tv).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals("2", text(grid, 0, R.id.app_unread_tv));
		} finally {
			// The service and the activity are torn down in finally, so their timer and receiver
			// stop even if an assertion fails.
			refresh.destroy();
			main.pause().stop().destroy();
		}
	}

	@Test
	public void tapOpensWebAppWithLoginOrNativeAppDetail() throws Exception {
		signIn("zhangsan", "Zs123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		GridView grid = (GridView) main.get().findViewById(R.id.app_layout);
		await("the grid", cells(grid, 2));
		// Expected URLs are built from the configured server URL, so they follow whatever server
		// the sign-in set.
		String server = PrefName.getServerUrl();

		// The second cell is a web app: tapping it starts WebAppActivity, whose WebView first
		// loads the app's login page under the server.
		grid.getChildAt(1).performClick();
		Intent web = nextStarted(main.get());
		WebAppActivity webApp = Robolectric.buildActivity(WebAppActivity.class, web).setup().get();
		WebView view = (WebView) webApp.findViewById(R.id.regist_web_view);
		String page = server + "/webapp/leave/login.jsp";
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		// a page with the no-share flag hides the share button that other pages show
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page);
		assertEquals(View.VISIBLE, webApp.findViewById(R.id.toolbar_right_iv).getVisibility());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page + "?wafer_action=no");
		assertEquals(View.GONE, webApp.findViewById(R.id.toolbar_right_iv).getVisibility());
		// the login page under the server gets the stored account; a login page elsewhere gets nothing
		shadowOf(view).getWebViewClient().onPageFinished(view, page);
		assertEquals("javascript:login('zhangsan@corp','Zs123456')", shadowOf(view).getLastLoadedUrl());
		// Two pages also named login.jsp are tried: one on another host, and one whose URL merely
		// starts with the server URL text. In both cases the last loaded URL stays the page
		// itself, so no login call is loaded.
		for (String elsewhere : new String[] {"http://elsewhere.invalid/login.jsp", server + ".elsewhere.invalid/login.jsp"}) {
			view.loadUrl(elsewhere);
			shadowOf(view).getWebViewClient().onPageFinished(view, elsewhere);
			assertEquals(elsewhere, shadowOf(view).getLastLoadedUrl());
		}

		// The first cell is a native app that is not yet installed, so it opens AppDetailActivity
		// with the App in the app extra and an install URL under the server's files path.
		grid.getChildAt(0).performClick();
		Intent detail = nextStarted(main.get());
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		App app = (App) detail.getSerializableExtra("app");
		assertEquals("notes", app.getUid());
		assertEquals(server + "/files/apps/notes_1.0.apk", app.getInstallUrl());
		// once it is installed, the cell starts it
		ComponentName launcher = new ComponentName("com.example.notes", "com.example.notes.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.get().getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(main.get().getPackageManager()).addIntentFilterForActivity(launcher, filter);
		grid.getChildAt(0).performClick();
		assertEquals(launcher, nextStarted(main.get()).getComponent());
		main.pause().stop().destroy();
	}

	@Test
	public void anInstallAtVersion1IsUpgradedToTheCurrentTables() {
		// Builds a database by hand with only the id and uid columns at version 1.
		SQLiteDatabase old = MyApplication.getContext().openOrCreateDatabase(DataBase.DATABASE_NAME, 0, null);
		old.execSQL("create table contact_table(id TEXT)");
		old.execSQL("create table unread_size(uid TEXT)");
		old.setVersion(1);
		old.close();
		// Opening through DataBase runs the upgrade; the inserts then fail with an SQL error
		// unless the loginEmail, msgType and backkey columns were added.
		SQLiteDatabase db = new DataBase(MyApplication.getContext()).getWritableDatabase();
		db.execSQL("insert into contact_table(id, loginEmail) values ('zhangsan', 'zhangsan@corp')");
		db.execSQL("insert into unread_size(uid, msgType, backkey) values ('notes', 'IM', 'back')");
	}

	@Test
	public void theRefreshTimerEndsWithTheService() throws Exception {
		ServiceController<DataUpdateService> refresh = Robolectric.buildService(DataUpdateService.class).create();
		// The timer field is read by reflection after destroy. Timer.schedule throws
		// IllegalStateException on a cancelled timer, so the catch is the passing path and
		// reaching fail means the timer was left running.
		Field timer = DataUpdateService.class.getDeclaredField("messageTimer");
		timer.setAccessible(true);
		refresh.destroy();
		try {
			((Timer) timer.get(refresh.get())).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 1000);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	private static Callable<Boolean> cells(final GridView grid, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll measures with unspecified specs and lays out at 720 by 1280 before
				// counting, since children appear only through layout.
				grid.measure(0, 0);
				grid.layout(0, 0, 720, 1280);
				return grid.getChildCount() == n;
			}
		};
	}

	private static Callable<Boolean> badgeHidden(final GridView grid) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the first cell is checked, the one that showed a badge of 2.
				return grid.getChildAt(0).findViewById(R.id.app_unread_tv).getVisibility() == View.GONE;
			}
		};
	}

	private static String text(GridView grid, int cell, int id) {
		return ((TextView) grid.getChildAt(cell).findViewById(id)).getText().toString();
	}
}
