/*
 * Tests the common-contacts screens. Their data comes from two places: favourites saved on the
 * stub server through its contacts endpoints, and messages written straight into the local
 * database, whose sender then appears as a frequent contact. A connect line on the server's push
 * port marks a user online, and the list must show online people first. rows turns each data row
 * into its texts plus an online mark and a star, and latePhotoLands checks both adapters for a
 * photo that arrives after its row was reused.
 */
package com.zallevan.officehelper.activity.contact;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static com.zallevan.officehelper.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.adapter.ContactFavoriteAdapter;
import com.zallevan.officehelper.adapter.ContactFavoriteSelectAdapter;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The common-contacts list: the server's favourites, then the people the user messages most, online first. */
@RunWith(RobolectricTestRunner.class)
public class ContactCommenActivityTest {

	/** Favourites (starred) and a frequent sender (no star), online people first with their mark; a row opens the detail. */
	@Test
	public void listsFavouritesAndFrequentPeopleOnlineFirst() throws Exception {
		// The server is started before sign-in, and favourites are saved after it because each
		// request carries the token.
		final StubServer server = server();
		signIn("zhangsan", "Zs123456");
		SQLiteDatabase db = new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// One received message, stored as a content row and a status row with the same id and the
		// signed-in owner, puts its sender in the frequent part of the list.
		db.execSQL("insert into message_content_table(id, senderId, ownerId, recipients) values (1, 'chenjing', 'zhangsan', 'zhangsan')");
		db.execSQL("insert into message_status_table(id, ownerId) values (1, 'zhangsan')");
		favourite(server, "save", "lina");
		favourite(server, "save", "wangwu");
		Socket wangwu = new Socket("127.0.0.1", server.pushPort());
		try {
			OutputStream out = wangwu.getOutputStream();
			// One CRLF-terminated connect line on the push port makes the server count that user
			// as online.
			out.write("PhoneConn{\"userId\":\"wangwu\",\"domain\":\"corp\"}\r\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			await("wangwu online", () -> server.isOnline("wangwu"));

			ContactCommenActivity screen = Robolectric.buildActivity(ContactCommenActivity.class).setup().get();
			final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.commen_contact_lv)).getRefreshableView();
			// Expected order: the online favourite, then the other favourite, then the frequent
			// sender, who has no star.
			await("the online marks", () -> rows(list).equals(
					"[王五 销售代表 010-60000003 online *, 李娜 系统管理员 010-60000002 *, 陈静 测试工程师 010-60000005]"));
			// Position 1 is the first data row, after one header row, so the online favourite
			// opens.
			list.performItemClick(null, 1, 0);
			assertEquals("wangwu", ((Contacts) nextStarted(screen).getSerializableExtra("user.contacts")).getId());
		} finally {
			// This cleanup also runs when an assertion fails, so the push connection and both
			// favourites do not outlast the test.
			wangwu.close();
			favourite(server, "delete", "lina");
			favourite(server, "delete", "wangwu");
		}
	}

	/** The select form: a tapped person opens the detail; only Back closes it and the list, a volume key does not. */
	@Test
	public void selectFormOpensATappedPersonAndOnlyBackCloses() throws Exception {
		signIn("zhangsan", "Zs123456");
		SQLiteDatabase db = new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("insert into message_content_table(id, senderId, ownerId, recipients) values (1, 'chenjing', 'zhangsan', 'zhangsan')");
		db.execSQL("insert into message_status_table(id, ownerId) values (1, 'zhangsan')");
		ContactCommenSelectActivity select = Robolectric.buildActivity(ContactCommenSelectActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) select.findViewById(R.id.commen_contact_lv)).getRefreshableView();
		await("the list", () -> rows(list).contains("陈静"));
		list.performItemClick(null, 1, 0);
		// The select form passes the person as an id extra, while the list passes a Contacts
		// object.
		assertEquals("chenjing", nextStarted(select).getStringExtra(ContactDetialActivity.EXT_USER_ID));
		for (Activity screen : new Activity[] { select, Robolectric.buildActivity(ContactCommenActivity.class).setup().get() }) {
			// onKeyDown is called directly, so each screen's own key handling decides without
			// normal dispatch.
			screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertFalse(screen.isFinishing());
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(screen.isFinishing());
		}
	}

	/** A row rebound to another person while its photo still loads does not get that photo late (list and select form). */
	@Test
	public void aLatePhotoSkipsARecycledRow() throws Exception {
		server();
		Activity screen = Robolectric.buildActivity(ContactCommenActivity.class).setup().get();
		Contacts lina = new Contacts();
		lina.setPhotoUrl("/photo/lina");
		// The select adapter gets a relative path, yet the photo awaited is keyed by the server
		// URL plus that path, so that adapter is expected to add the prefix; the list adapter
		// below gets the full URL.
		assertFalse(latePhotoLands(new ContactFavoriteSelectAdapter(screen, Arrays.asList(lina, new Contacts()), null, null),
				PrefName.getServerUrl() + "/photo/lina"));
		lina.setPhotoUrl(PrefName.getServerUrl() + "/photo/lina");
		assertFalse(latePhotoLands(new ContactFavoriteAdapter(screen, Arrays.asList(lina, new Contacts())), lina.getPhotoUrl()));
	}

	/**
	 * Binds a row to item 0, whose photo (at url) is then still loading, rebinds it at once to item 1 (no photo), and
	 * tells whether item 0's photo lands on the row when it arrives.
	 */
	public static boolean latePhotoLands(Adapter adapter, final String url) throws Exception {
		// The cached bitmap is dropped first, so the photo must load again and arrive after the
		// rebind.
		AsyncImageLoader.removeImageCache(url);
		View row = adapter.getView(0, null, null);
		// Passing the first row as convertView reuses the same view for item 1.
		adapter.getView(1, row, null);
		ImageView photo = (ImageView) row.findViewById(R.id.contact_list_personal_photo_iv);
		Drawable shown = photo.getDrawable();
		await("the photo", () -> MyApplication.getImgMemCache().getBitmapFromCache(url) != null);
		// After the bitmap is cached, the half-second pause and the looper idle give any callback
		// posted for the old item time to run.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Drawables are compared by identity, so any change at all counts as the late photo
		// landing.
		return photo.getDrawable() != shown;
	}

	private static void favourite(StubServer server, String action, String id) throws Exception {
		// The action word is joined to the endpoint name, giving saveContactsCommonly or
		// deleteContactsCommonly.
		new URL(server.url() + "/helper/contacts/" + action + "ContactsCommonly?userId=" + id + "&token=" + PrefName.getToken())
				.openStream().close();
	}

	/** Each row's texts, then "online" when its online mark shows and "*" when its name carries the star. */
	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Header and footer rows of the pull-to-refresh list are skipped by position.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.contact_list_personal_name_tv);
			// Index 2 of the compound drawables is the right-hand one, where the star follows the
			// name.
			rows.add(texts(row) + (row.findViewById(R.id.contact_list_personal_iv).getVisibility() == View.VISIBLE ? " online" : "")
					+ (name.getCompoundDrawables()[2] != null ? " *" : ""));
		}
		return rows.toString();
	}
}
