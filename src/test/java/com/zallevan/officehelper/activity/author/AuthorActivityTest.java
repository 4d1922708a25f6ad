package com.zallevan.officehelper.activity.author;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Another app asks this one to sign its user in: with a screen and a result, or without a screen and a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AuthorActivityTest {

	@Test
	public void acceptRepliesTokenAndUserRefuseAndCancelReplyTheirCodes() throws Exception {
		signIn("zhangsan", "Zs123456");
		Activity accept = start(AuthorActivity.class, fromNotes());
		final TextView name = (TextView) accept.findViewById(R.id.des_tv);
		// The client's name arrives later than the screen itself, so the test polls for it before
		// reading the title.
		await("the client's description", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.getText().toString().equals("Notes");
			}
		});
		assertEquals("Notes wants your name and mail address.",
				((TextView) accept.findViewById(R.id.des_title_tv)).getText().toString());
		accept.findViewById(R.id.accept_bt).performClick();
		// Accepting yields a token and the user's id and domain.
		JSONObject reply = reply(accept, ErrorCode.SUCCESSFUL);
		assertTrue(reply.getJSONObject("token").getString("access_token").length() > 0);
		assertEquals("zhangsan", reply.getJSONObject("user").getString("id"));
		assertEquals("corp", reply.getJSONObject("user").getString("domain"));

		Activity refuse = start(AuthorActivity.class, fromNotes());
		refuse.findViewById(R.id.refuse_bt).performClick();
		// Refusing also finishes with RESULT_OK but with its own code, and the JSON has no token.
		assertTrue(reply(refuse, ErrorCode.USER_REFUSE).isNull("token"));
		Activity cancel = start(AuthorActivity.class, fromNotes());
		cancel.findViewById(R.id.toolbar_right_button).performClick();
		// The toolbar's right button cancels, and the JSON then carries no user.
		assertTrue(reply(cancel, ErrorCode.USER_CANCEL).isNull("user"));
	}

	@Test
	public void noUiActivitySignsInFirstWhenNeededAndAnswersByBroadcast() throws Exception {
		// Only the stub server is started and nobody is signed in, which is what sends this test
		// through the login screen.
		server();
		Intent ask = new Intent(Intent.ACTION_VIEW,
				Uri.parse("helper://author?clientId=com.example.notes&secret=notes-secret"));
		Activity noUi = start(AuthorNoUiActivity.class, ask);
		// nobody is signed in: the login screen comes first, in its mode for this
		Intent login = nextStarted(noUi);
		assertTrue(login.getBooleanExtra("isAuthorLogin", false));
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((TextView) loginScreen.findViewById(R.id.user_id)).setText("zhangsan");
		((TextView) loginScreen.findViewById(R.id.password)).setText("Zs123456");
		loginScreen.findViewById(R.id.sign_in_button).performClick();
		await("the login", finishing(loginScreen));
		// The login screen's own result code and intent are handed back, under the intent that
		// started it.
		shadowOf(noUi).receiveResult(login, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
		await("the answer", finishing(noUi));

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the answer; its package restricts delivery to the client named
		// in the URI.
		Intent answer = sent.get(sent.size() - 1);
		assertEquals(AuthorNoUiActivity.HELPER_AUTHOR_ACTION, answer.getAction());
		assertEquals("com.example.notes", answer.getPackage());
		assertEquals("com.example.notes", answer.getStringExtra(Intent.EXTRA_REFERRER));
		assertEquals(ErrorCode.SUCCESSFUL, answer.getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));
		assertEquals("zhangsan", new JSONObject(answer.getStringExtra(Intent.EXTRA_TEXT)).getJSONObject("user").getString("id"));
	}

	@Test
	public void noUiActivityAnswersOnceWithTheErrorOrTheCancel() throws Exception {
		signIn("zhangsan", "Zs123456");
		// The list is fetched once and its size is read again later, so the test relies on it
		// reflecting broadcasts sent afterwards.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Activity unknown = start(AuthorNoUiActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("helper://author?clientId=com.example.unknown&secret=x")));
		await("the answer", finishing(unknown));
		// An unknown client id gets an error code, which is still sent to that package.
		assertEquals(ErrorCode.REGIST_ERROR, sent.get(sent.size() - 1).getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));
		assertEquals("com.example.unknown", sent.get(sent.size() - 1).getPackage());

		// Back on the progress dialog cancels: that is the only answer, also when the server replies later
		int before = sent.size();
		// A one-second reply delay keeps the progress dialog up while Back is pressed.
		server().setReplyDelay(1000);
		Activity noUi = start(AuthorNoUiActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("helper://author?clientId=com.example.notes&secret=notes-secret")));
		Dialog progress = ShadowDialog.getLatestDialog();
		// Back is sent as a full down and up pair, the way a key reaches a dialog.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(noUi.isFinishing());
		// For three seconds the main looper is idled in 50 ms steps while real time passes, long
		// enough for the delayed reply to arrive and be handled.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// Exactly one more broadcast, the cancel, and no second answer from the late reply.
		assertEquals(before + 1, sent.size());
		assertEquals(ErrorCode.USER_CANCEL, sent.get(before).getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));
		server().setReplyDelay(0);
	}

	@Test
	public void noUiActivityAnswersWhenTheLoginIsCancelledOrGivesNoToken() throws Exception {
		server();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The two arrays pair by index: a cancelled login answers USER_CANCEL, and an OK login
		// whose result intent is empty, so it carries no token, answers SERVER_ERROR.
		int[] results = { Activity.RESULT_CANCELED, Activity.RESULT_OK };
		int[] codes = { ErrorCode.USER_CANCEL, ErrorCode.SERVER_ERROR };
		for (int i = 0; i < 2; i++) {
			Activity noUi = start(AuthorNoUiActivity.class, new Intent(Intent.ACTION_VIEW,
					Uri.parse("helper://author?clientId=com.example.notes&secret=notes-secret")));
			// The login screen is never built; its result is given directly under the intent the
			// no-UI screen started.
			shadowOf(noUi).receiveResult(nextStarted(noUi), results[i], new Intent());
			await("the answer", finishing(noUi));
			assertEquals(codes[i], sent.get(sent.size() - 1).getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));
		}
	}

	private static Intent fromNotes() {
		return new Intent().putExtra(Intent.EXTRA_TITLE, "com.example.notes").putExtra(Intent.EXTRA_EMAIL, "notes-secret");
	}

	/** Starts the screen by its name, as another app does, after checking that the manifest lets it. */
	private static Activity start(Class<? extends Activity> screen, Intent intent) {
		intent.setClassName("com.jw.cjzc.c", screen.getName());
		// resolveActivity with the explicit class name finds the manifest entry, and its exported
		// flag must be true for another app to start the screen.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static JSONObject reply(Activity screen, int code) throws Exception {
		await("the reply", finishing(screen));
		// The result code is RESULT_OK for every outcome; the outcome itself is the code in the
		// extra, where -1 means the extra is absent.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(code, result.getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));
		return new JSONObject(result.getStringExtra(Intent.EXTRA_TEXT));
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
