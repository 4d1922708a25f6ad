/*
 * Drives the contact detail screen under Robolectric after signing in, opening it with a cached
 * Contacts object put into the extra the screen reads. Each tap is checked by the intent it
 * starts, read back through nextStarted. Background work, the favourite request and the big photo
 * load, is polled with await until the expected state appears. The helpers open, text, act and
 * favouriteButton serve all three tests, and open needs a prior signIn because it reads the
 * contact from ContactsCache.
 */
package com.zallevan.officehelper.activity.contact;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.model.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

/** A person's detail screen, opened as the tree, the admin row and the search rows open it. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetialActivityTest {

	/** Numbers and mail shown; SMS, call, IP call and mail hand on to the phone; long press copies; the photo opens big. */
	@Test
	public void showsTheNumbersAndActsOnThem() throws Exception {
		signIn("zhangsan", "Zs123456");
		// The contact is taken from the cache before opening so its photo URL can be compared with
		// the one the big-photo screen receives.
		Contacts lina = ContactsCache.getInstance().getContactsByUserId("lina");
		ContactDetialActivity detail = open("lina");
		// The five fields are joined with spaces so one assertion covers name, job, mobile, home
		// phone and mail, and a failure shows all of them at once.
		assertEquals("李娜 Dev 系统管理员 13800000002 010-60000002 lina@example.com", text(detail, R.id.contact_detial_name_tv) + " "
				+ text(detail, R.id.contact_detial_job_tv) + " " + text(detail, R.id.contact_detial_mobile_value_tv) + " "
				+ text(detail, R.id.contact_detial_homephone_value_tv) + " " + text(detail, R.id.contact_detial_mail_value_tv));
		// act returns the started intent's action and data joined by a space, so action and URI
		// scheme are checked together.
		assertEquals("android.intent.action.SENDTO smsto:13800000002", act(detail, R.id.contact_detial_mobile_msg_iv));
		assertEquals("android.intent.action.DIAL tel:13800000002", act(detail, R.id.contact_detial_mobile_call_iv));
		assertEquals("android.intent.action.SENDTO smsto:010-60000002", act(detail, R.id.contact_detial_homephone_msg_iv));
		assertEquals("android.intent.action.DIAL tel:010-60000002", act(detail, R.id.contact_detial_homephone_call_iv));
		// The IP call button dials the same mobile number as the plain call button with this data.
		assertEquals("android.intent.action.DIAL tel:13800000002", act(detail, R.id.contact_detial_ipphone_call_iv));
		assertEquals("android.intent.action.SENDTO mailto:lina@example.com", act(detail, R.id.contact_detial_mail_value_tv));

		// A long press on the mail value puts it on the system clipboard and shows the copy toast,
		// and both are checked.
		detail.findViewById(R.id.contact_detial_mail_value_tv).performLongClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("lina@example.com", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(detail.getString(R.string.copy_info), ShadowToast.getTextOfLatestToast());

		// The photo tap starts the image pager with an image_urls array whose first entry is the
		// photo URL plus a t query value, so only the prefix is compared.
		detail.findViewById(R.id.contact_detial_photo_iv).performClick();
		Intent big = nextStarted(detail);
		final String url = big.getStringArrayExtra("image_urls")[0];
		assertTrue(url, url.startsWith(lina.getPhotoUrl() + "?t="));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, big).setup().get();
		ViewPager pages = (ViewPager) pager.findViewById(R.id.image_pager_vp);
		final ImageView photo = (ImageView) pages.getChildAt(0);
		// The photo loads in the background; the wait ends only when the memory cache holds a
		// bitmap for that URL and the pager's image view shows that same bitmap object.
		await("the big photo", () -> {
			Bitmap loaded = MyApplication.getImgMemCache().getBitmapFromCache(url);
			return loaded != null && ((BitmapDrawable) photo.getDrawable()).getBitmap() == loaded;
		});
		photo.performClick();
		assertTrue(pager.isFinishing());
	}

	/** Add a favourite and remove it; a second opening knows it is one. */
	@Test
	public void addAndRemoveAFavourite() throws Exception {
		StubServer server = server();
		signIn("zhangsan", "Zs123456");
		// favouriteButton first waits for the add label, so the screen has finished its favourite
		// check before the click.
		final Button add = favouriteButton(open("wangwu"), R.string.add_to_commen);
		add.performClick();
		await("the remove button", () -> add.getText().toString().equals(add.getContext().getString(R.string.delete_commen)));
		// The stub server's favourites for the signed-in user show that the add reached the
		// server, not only the label.
		assertEquals(Arrays.asList("wangwu"), server.favourites("zhangsan"));

		// A fresh screen for the same contact must start with the remove label, which shows the
		// favourite state is loaded on opening.
		final Button remove = favouriteButton(open("wangwu"), R.string.delete_commen);
		remove.performClick();
		await("the add button", () -> remove.getText().toString().equals(remove.getContext().getString(R.string.add_to_commen)));
		assertEquals(Collections.emptyList(), server.favourites("zhangsan"));
	}

	/** The mobile line shows the mobile number, which its SMS and call buttons use, not the IP phone. */
	@Test
	public void theMobileLineShowsTheMobileNumber() throws Exception {
		signIn("zhangsan", "Zs123456");
		// The cached contact gets an IP phone before opening, so the mobile field must still show
		// the mobile number rather than that value.
		ContactsCache.getInstance().getContactsByUserId("lina").setIpPhone("8002");
		assertEquals("13800000002", text(open("lina"), R.id.contact_detial_mobile_value_tv));
	}

	private static Button favouriteButton(ContactDetialActivity detail, final int text) throws Exception {
		final Button button = (Button) detail.findViewById(R.id.contact_detial_favorite_bt);
		// Waits for both visibility and the given label, since the label is set only after an
		// asynchronous check.
		await("the favourite button", () -> button.isShown() && button.getText().toString().equals(detail.getString(text)));
		return button;
	}

	private static ContactDetialActivity open(String id) {
		// The Contacts object itself goes into the extra, so the id must already be in the cache.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetialActivity.class)
				.putExtra(ContactDetialActivity.EXT_USER_CONTACT, ContactsCache.getInstance().getContactsByUserId(id));
		return Robolectric.buildActivity(ContactDetialActivity.class, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the action and data of the intent it starts. */
	private static String act(Activity screen, int id) throws Exception {
		// The tap is followed by nextStarted, which reads the intent that the tap started.
		screen.findViewById(id).performClick();
		Intent started = nextStarted(screen);
		return started.getAction() + " " + started.getData();
	}
}
