/*
 * Drives the comment tab of the app detail screen against the stub server. It fills the server
 * with 20 comments through its save endpoint, opens the first catalogue app, switches to the
 * comment tab and checks paging by offset. It then opens the write screen from the list header,
 * checks that an empty comment is refused, sends a comment and feeds the write screen's result
 * back to the detail screen. The detail screen must then reload the first page with the new
 * comment on top. The private helpers read rows from the list's wrapped adapter, so their counts
 * and positions leave out header rows.
 */
package com.zallevan.officehelper.activity.app;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.message.MessageDataUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The comment tab of the app detail screen: the pages of comments, and writing one. */
@RunWith(RobolectricTestRunner.class)
public class AppCommentFragmentTest {

	@Test
	public void commentsComeInPagesByOffsetAndAPostedCommentIsShownAfterRefresh() throws Exception {
		// Signing in comes first because each save request below carries the session token.
		signIn("zhangsan", "Zs123456");
		StubServer server = server();
		// more than a page of comments on the server
		for (int i = 0; i < 20; i++) {
			// Each comment is posted by a plain GET to the stub server; opening the stream sends
			// the request, and closing it at once discards the reply.
			InputStream in = new URL(server.url() + "/helper/appMgr/saveAppComment?appId=notes&contents=Note+" + i
					+ "&token=" + PrefName.getToken()).openStream();
			in.close();
		}
		// The server's comments, in its own order; list rows are compared with this list by index.
		List<Map<String, Object>> all = server.comments("notes");
		AppDetailActivity detail = AppDetailActivityTest.open(MessageDataUpdate.getInstance().getAllApps().get(0));
		detail.findViewById(R.id.comment_rb).performClick();
		// Idling the main looper lets the tab switch and the fragment's first request start before
		// polling begins.
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.comment_lv);
		final ListView list = pull.getRefreshableView();
		await("the first page", rows(list, 20));
		assertEquals(all.get(0).get("contents"), content(list, 0));

		// pulling up asks for the items after the first 20
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		// The listener is a private field of the library's base class, so reflection reads it and
		// its pull-up callback is called directly.
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull)).onPullUpToRefresh(pull);
		// If the server holds fewer than 40 comments, the second page is short: with 25 comments
		// the list must reach 25 rows, not 40.
		await("the next page", rows(list, Math.min(all.size(), 40)));
		assertEquals(all.get(20).get("contents"), content(list, 20));

		// the list's header opens the comment screen; an empty comment is refused there
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View header = list.getAdapter().getView(i, null, list);
			if (header.hasOnClickListeners()) {
				header.performClick();
			}
		}
		// The same intent is handed back in receiveResult below, so the detail screen takes the
		// result as the answer to this request.
		Intent write = nextStarted(detail);
		CreateCommentActivity create = Robolectric.buildActivity(CreateCommentActivity.class, write).setup().get();
		create.findViewById(R.id.toolbar_right_button).performClick();
		assertEquals("The comment cannot be empty", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.content_et)).setText("离线也能用, works offline");
		create.findViewById(R.id.toolbar_right_button).performClick();
		await("the comment to be sent", finishing(create));
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertEquals(all.size() + 1, server.comments("notes").size());

		shadowOf(detail).receiveResult(write, Activity.RESULT_OK, null);
		await("the refreshed list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return content(list, 0).equals("离线也能用, works offline");
			}
		});
		// After the refresh the list holds one page again, so a refresh replaces the rows instead
		// of appending to them.
		assertEquals(20, comments(list).getCount());
		assertTrue(info(list, 0).startsWith("From \"Zhang San\" "));
	}

	/**
	 * The list wraps its adapter to add header rows; the inner adapter counts and positions
	 * comment rows only.
	 */
	private static ListAdapter comments(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * A null convertView makes the adapter build a fresh row for the given position on each call.
	 */
	private static String content(ListView list, int row) {
		return ((TextView) comments(list).getView(row, null, list).findViewById(R.id.content)).getText().toString();
	}

	private static String info(ListView list, int row) {
		return ((TextView) comments(list).getView(row, null, list).findViewById(R.id.info)).getText().toString();
	}

	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments(list).getCount() == n;
			}
		};
	}

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}
}
