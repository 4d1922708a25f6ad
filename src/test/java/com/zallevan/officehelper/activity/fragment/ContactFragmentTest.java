/*
 * Exercises the contact tab of the main screen: when the directory is downloaded, and how the
 * department tree renders, expands, collapses and reports selection. showTab builds a
 * MainActivity, switches to the contact tab and waits until the TreeAdapter behind the
 * pull-to-refresh list has rows. The fields it sets are then used by pullDown, row and rows. rows
 * renders every visible tree row and joins each row's texts, so tree state is compared as one
 * string. dropVisitorsLocally deletes one department from the local table, so its return shows
 * that a redownload happened.
 */
package com.zallevan.officehelper.activity.fragment;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.handlePushLine;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static com.zallevan.officehelper.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.contact.ContactCommenActivityTest;
import com.zallevan.officehelper.adapter.TreeAdapter;
import com.zallevan.officehelper.adapter.TreeSelectAdapter;
import com.zallevan.officehelper.adapter.TreeSelectOneAdapter;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.ContactDataUpdateTest;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Contacts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contact tab of the main screen: its directory download triggers and the tree. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	/**
	 * Set by showTab; the controller is kept so a test can destroy the activity while work is
	 * still running.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;
	private PullToRefreshListView pull;
	private TreeAdapter tree;

	/** First show: when the login fetched no directory (domainType 2), the tab fetches it, also after another user's log-off. */
	@Test
	public void firstShowDownloadsTheDirectory() throws Exception {
		signIn("zhangsan", "Zs123456");
		// Logs off the first user and signs in as one whose login fetched no directory, so the tab
		// has to fetch it itself.
		LogOff.logoffProcess();
		signIn("zhaoliu", "Zl123456");
		// No contact is cached for this id yet, so any rows the tab shows come from the tab's own
		// fetch.
		assertNull(ContactDataUpdate.getInstance().getContacts("lina"));
		showTab();
		assertEquals("[研发部 (3), 销售部 (2), 访客 (1)]", rows());
	}

	/** Pull-to-refresh: the directory is fetched again and the tree rebuilt. */
	@Test
	public void pullToRefreshDownloadsAgain() throws Exception {
		signIn("zhangsan", "Zs123456");
		showTab();
		// With the visitors department deleted locally, the final rows contain it only if the pull
		// really downloaded the directory again.
		dropVisitorsLocally();
		// The root node is captured so the wait can tell when the tree was rebuilt.
		final Node before = tree.getRootNode();
		pullDown();
		// Both conditions are needed: a new root shows the rebuild, and the indicator ending shows
		// the pull finished.
		await("the refresh to end", () -> tree.getRootNode() != before && !pull.isRefreshing());
		assertEquals("[研发部 (3), 销售部 (2), 访客 (1)]", rows());
	}

	/** Push `md:"AD"` type 1: the directory is fetched again (replacing, not adding rows) and the tab redrawn. */
	@Test
	public void contactPushDownloadsAgainAndRedrawsTheTab() throws Exception {
		signIn("zhangsan", "Zs123456");
		showTab();
		dropVisitorsLocally();
		final Node before = tree.getRootNode();
		// A type 1 payload is wrapped into a push line and handled as if it arrived; the wait ends
		// when the tab holds a new root node.
		handlePushLine(ContactDataUpdateTest.push(new JSONObject().put("type", 1)));
		await("the tab to redraw", () -> tree.getRootNode() != before);
		assertEquals("[研发部 (3), 销售部 (2), 访客 (1)]", rows());
		// A total of six people after the redownload shows the rows were replaced rather than
		// appended.
		assertEquals(6, ContactDataUpdate.getInstance().getContactsPeoples().size());
	}

	/** Departments with their member counts, expanding one (sub-departments first), the admin row, a person. */
	@Test
	public void browseTheTree() throws Exception {
		signIn("zhangsan", "Zs123456");
		showTab();
		// Tapping the first department expands it in place: its sub-department comes first, then
		// its direct members.
		row(0).performClick();
		assertEquals("[研发部 (3), 移动组 (2), 李娜 系统管理员 13800000002, 销售部 (2), 访客 (1)]", rows());
		int indent = main.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// The second row is one level deeper and is padded by twice the horizontal margin
		// dimension.
		assertEquals(2 * indent, row(1).getPaddingLeft());

		// A person row starts the detail screen with the Contacts object in the user.contacts
		// extra.
		row(2).performClick();
		assertEquals("lina", ((Contacts) nextStarted(main).getSerializableExtra("user.contacts")).getId());

		ListView list = pull.getRefreshableView();
		View admin = null;
		// The admin row is a list header rather than a tree row, so it is found by scanning the
		// header views for the admin label.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View header = list.getAdapter().getView(i, null, list);
			if (texts(header).contains(main.getString(R.string.contact_admin_str))) {
				admin = header;
			}
		}
		assertEquals("李娜 " + main.getString(R.string.contact_admin_str) + " 13800000002", texts(admin));
		admin.performClick();
		Intent detail = nextStarted(main);
		assertEquals("lina", ((Contacts) detail.getSerializableExtra("user.contacts")).getId());
	}

	/** The tree's levels: a sub-department's members sit one level deeper, and collapsing a department hides them too. */
	@Test
	public void collapsingHidesExpandedSubDepartments() throws Exception {
		signIn("zhangsan", "Zs123456");
		showTab();
		row(0).performClick();
		// Expanding the sub-department inserts its two members right after it.
		row(1).performClick();
		assertEquals("[研发部 (3), 移动组 (2), 张三 工程师 13800000001, 陈静 测试工程师 13800000005, 李娜 系统管理员 13800000002, "
				+ "销售部 (2), 访客 (1)]", rows());
		// The sub-department's first member sits at level 3, one deeper than its department.
		assertEquals(3, ((Node) tree.getItem(2)).getLevel());
		// Collapsing the top department also hides the expanded sub-department's members, not only
		// its direct rows.
		row(0).performClick();
		assertEquals("[研发部 (3), 销售部 (2), 访客 (1)]", rows());
	}

	/** Checking a collapsed department selects its people; expanding it unchecks them and reports them removed. */
	@Test
	public void expandingACheckedDepartmentReportsItsPeopleRemoved() throws Exception {
		signIn("zhangsan", "Zs123456");
		final List<String> selected = new ArrayList<String>();
		// The listener copies the adapter's select and remove callbacks into a list of ids, so the
		// test sees exactly what was reported.
		TreeSelectAdapter t = new TreeSelectAdapter(RuntimeEnvironment.getApplication(), new TreeSelectAdapter.OnSelectChange() {
			public void remove(List<Contacts> removeList) {
				for (Contacts c : removeList) selected.remove(c.getId());
			}

			public void select(List<Contacts> selects) {
				for (Contacts c : selects) selected.add(c.getId());
			}
		});
		// The adapter is fed the tree under the empty-id root straight from ContactDataUpdate,
		// with no screen involved.
		t.setNodes(ContactDataUpdate.getInstance().getNodesById(""));
		// The second row is a department with two people; a null parent is enough to build the row
		// here.
		View sales = t.getView(1, null, null);
		sales.findViewById(R.id.contact_list_dept_cb).performClick();
		assertEquals(2, selected.size());
		// Tapping the row itself expands the department, which unchecks its people and reports
		// them through remove, leaving the list empty.
		sales.performClick();
		assertEquals("[]", selected.toString());
	}

	/** A person row rebound while its photo still loads does not get that photo late (the tree and its pick-one form). */
	@Test
	public void aLatePhotoSkipsARecycledPersonRow() throws Exception {
		server();
		// The same check runs on the plain tree adapter and on its pick-one subclass.
		for (TreeAdapter t : new TreeAdapter[] { new TreeAdapter(RuntimeEnvironment.getApplication()),
				new TreeSelectOneAdapter(RuntimeEnvironment.getApplication()) }) {
			// Two type 1 child nodes under an empty-id root, each with a different relative image
			// path.
			Node root = new Node(), a = new Node(), b = new Node();
			root.setId("");
			a.setId("a");
			a.setType("1");
			a.setImage("/photo/lina");
			b.setId("b");
			b.setType("1");
			b.setImage("/none");
			root.setChild(new ArrayList<Node>(Arrays.asList(a, b)));
			t.setNodes(root);
			// The expected photo URL is the server URL plus the first node's path; latePhotoLands
			// must report that it did not reach a rebound row.
			assertFalse(ContactCommenActivityTest.latePhotoLands(t, PrefName.getServerUrl() + "/photo/lina"));
		}
	}

	/** A pull-to-refresh that ends after the main screen is gone does not crash the app. */
	@Test
	public void aRefreshEndingAfterTheScreenIsGoneDoesNotCrash() throws Exception {
		signIn("zhangsan", "Zs123456");
		showTab();
		dropVisitorsLocally();
		pullDown();
		// The activity is destroyed while the pull's download is still running.
		screen.pause().stop().destroy();
		// The visitors department returning to the cache shows that the download finished after
		// the screen was gone.
		await("the new directory", () -> ContactDataUpdate.getInstance().getContacts("OU=Visitors") != null);
		// The sleep and the main-looper idle let any posted completion work run, so a crash in
		// that late callback fails the test.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void showTab() throws Exception {
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		main.findViewById(R.id.re_contact_list).performClick();
		pull = (PullToRefreshListView) main.findViewById(R.id.contact_lv);
		// The list wraps the tree adapter in a HeaderViewListAdapter because it has header rows,
		// so the inner adapter is unwrapped.
		tree = (TreeAdapter) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		await("the tree", () -> tree.getCount() > 0);
		assertFalse(main.isFinishing());
	}

	/** Drags the list down past its header and lets go, as a user pulls to refresh. */
	private void pullDown() {
		// All events share one timestamp; only the y coordinate changes.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves from y 40 to 1000 in 40-pixel steps, 25 moves, so that the release starts a
		// refresh, which the assertion then checks.
		for (int y = 40; y <= 1000; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
		assertTrue(pull.isRefreshing());
	}

	private static void dropVisitorsLocally() {
		// Deletes the department's own row and every row whose parent is that department.
		new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("delete from contact_table where id='OU=Visitors' or pId='OU=Visitors'");
	}

	private View row(int i) {
		// Each call builds a fresh view with nothing to recycle, so the row reflects the adapter's
		// current state.
		return tree.getView(i, null, pull.getRefreshableView());
	}

	private String rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getCount(); i++) {
			rows.add(texts(row(i)));
		}
		return rows.toString();
	}
}
