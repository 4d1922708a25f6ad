package com.zallevan.officehelper.activity.contact;

import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static com.zallevan.officehelper.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.adapter.ContactSearchSelectAdapter;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.setting.LanguageSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contact search screen on the directory the login fetched. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchActivityTest {

	private ContactSearchActivity screen;
	private ListView list;

	/** By name (Chinese and English UI), pinyin and number, never the user's own entry; a result opens by row and by name. */
	@Test
	public void searchAndOpenAResult() throws Exception {
		open();
		assertEquals("[陈静 移动组]", results("陈"));
		assertEquals("[赵六 销售部]", results("zhaol"));
		assertEquals("[李娜 研发部]", results("13800000002"));
		assertEquals("[]", results("张三"));
		assertEquals("[]", results(""));

		results("陈静");
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("chenjing", ((Contacts) nextStarted(screen).getSerializableExtra("user.contacts")).getId());
		list.getAdapter().getView(1, null, list).findViewById(R.id.contact_list_personal_name_tv).performClick();
		Intent byId = nextStarted(screen);
		ContactDetialActivity detail = Robolectric.buildActivity(ContactDetialActivity.class, byId).setup().get();
		assertFalse(detail.isFinishing());
		assertEquals("陈静", ((TextView) detail.findViewById(R.id.contact_detial_name_tv)).getText().toString());
		LanguageSetting.setLang(LanguageSetting.LANG_TYPE_EN);
		assertEquals("[陈静 移动组]", results("Chen Jing"));
	}

	/** The order: exact matches, then prefix matches, then the rest, each by pinyin, whatever the table order. */
	@Test
	public void exactMatchesFirstThenPrefixThenByPinyin() throws Exception {
		open();
		ContentValues li = new ContentValues();
		li.put("id", "li");
		li.put("name", "李");
		li.put("pinyin", "li");
		li.put("type", "1");
		li.put("dept", "OU=Sales");
		new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("contact_table", null, li);
		assertEquals("[李 销售部, 李娜 研发部, 赵六 销售部]", results("li"));
		assertEquals("[陈静 移动组, 访客 访客, 李娜 研发部, 王五 销售部, 赵六 销售部]", results("1380000000"));
	}

	/** Back first pops the framework's fragment back stack: that must not take the search list away and leave a blank screen. */
	@Test
	public void backDoesNotLeaveABlankScreen() throws Exception {
		screen = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		screen.getFragmentManager().popBackStackImmediate();
		assertNotNull(screen.findViewById(R.id.contact_record_lv));
	}

	/** A result's checkbox keeps its state when the row is drawn again. */
	@Test
	public void aCheckedResultStaysChecked() throws Exception {
		open();
		results("陈静");
		View row = list.getAdapter().getView(1, null, list);
		CheckBox box = (CheckBox) row.findViewById(R.id.contact_list_personal_cb);
		box.performClick();
		list.getAdapter().getView(1, row, list);
		assertTrue(box.isChecked());
	}

	/** A result row rebound to another person while its photo still loads does not get that photo late. */
	@Test
	public void aLatePhotoSkipsARecycledRow() throws Exception {
		Contacts lina = new Contacts();
		lina.setPhotoUrl(server().url() + "/photo/lina");
		assertFalse(ContactCommenActivityTest.latePhotoLands(new ContactSearchSelectAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(lina, new Contacts()), null, null), lina.getPhotoUrl()));
	}

	private void open() throws Exception {
		signIn("zhangsan", "Zs123456");
		LanguageSetting.setLang(LanguageSetting.LANG_TYPE_CN);
		screen = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.contact_record_lv);
	}

	/** Types the key into the search bar and returns the result rows' texts. */
	private String results(String key) {
		((EditText) list.findViewById(R.id.search_bar_et)).setText(key);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows.toString();
	}
}
