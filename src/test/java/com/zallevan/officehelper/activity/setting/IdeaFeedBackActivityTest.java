/*
 * Tests the feedback screen. It counts the feedback the server already holds, checks the default
 * type, and checks that content of spaces only is refused with a toast. It then picks the fourth
 * type in the dialog, sends real content, and waits for the confirmation dialog. The server must
 * then hold exactly one more entry with type id 4, the content, the user and "Android", and the
 * form must reset to its defaults.
 */
package com.zallevan.officehelper.activity.setting;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.jw.cjzc.c.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Feedback. */
@RunWith(RobolectricTestRunner.class)
public class IdeaFeedBackActivityTest {

	@Test
	public void refusesBlankContentAndSendsTheChosenTypeToTheServer() throws Exception {
		signIn("zhangsan", "Zs123456");
		// The server's feedback list outlives this test, so the new entry is found by its index
		// after the existing ones.
		final int kept = server().feedback().size();
		final IdeaFeedBackActivity f = Robolectric.buildActivity(IdeaFeedBackActivity.class).setup().get();
		String[] types = f.getResources().getStringArray(R.array.feedback_type_array);
		TextView type = (TextView) f.findViewById(R.id.user_detial_type_value_tv);
		EditText content = (EditText) f.findViewById(R.id.user_detial_feedback_message_tv);
		// The type shown by default is the second entry of `feedback_type_array`.
		assertEquals(types[1], type.getText().toString());

		// Three spaces count as empty content, so the send is refused with a toast.
		content.setText("   ");
		f.findViewById(R.id.toolbar_right_button).performClick();
		assertEquals(f.getString(R.string.content_can_not_be_null), ShadowToast.getTextOfLatestToast());

		f.findViewById(R.id.select_feedback_type).performClick();
		// The fourth dialog option picks `types[3]`.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_content4).performClick();
		assertEquals(types[3], type.getText().toString());
		content.setText("The contact list scrolls slowly");
		f.findViewById(R.id.toolbar_right_button).performClick();
		// Sending is asynchronous, and the confirmation dialog with `feedback_alert_string` marks
		// that the server has answered.
		await("the feedback on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
						.getMessage().toString().equals(f.getString(R.string.feedback_alert_string));
			}
		});
		List<Map<String, String>> all = server().feedback();
		assertEquals(kept + 1, all.size());
		// The new entry sits at index `kept`, right after the entries counted at the start.
		Map<String, String> sent = all.get(kept);
		// `typeId` is "4" for the option at index 3, so the id sent is the array index plus one.
		assertEquals("4|The contact list scrolls slowly|zhangsan|Android", sent.get("typeId") + "|" + sent.get("content") + "|"
				+ sent.get("userId") + "|" + sent.get("terminalSystem"));
		// After sending, the type returns to its default and the content is cleared.
		assertEquals(types[1], type.getText().toString());
		assertEquals("", content.getText().toString());
	}
}
