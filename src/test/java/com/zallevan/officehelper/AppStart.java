package com.zallevan.officehelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jw.cjzc.c.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command, not a test (surefire's default patterns skip this name):
 * <pre>mvn -B -q test -Dtest=AppStart -Dserver=http://127.0.0.1:8080 [-Duser=ID -Dpassword=PW]</pre>
 * Starts HomeActivity from the launcher intent, runs the main looper until the next screen starts, prints
 * that screen's visible texts and writes it to target/app-start/N-Screen.png. With a user and a password it
 * signs in through the login screen, passes the first-run screens (pattern, default password) by their skip
 * buttons, and shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	private int shots;

	@Test
	public void start() throws Exception {
		String server = System.getProperty("server");
		if (server != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE).edit()
					.putString("serverURL", server).commit();
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), "com.zallevan.officehelper.activity.HomeActivity");
		Activity screen = show(build(launch));
		screen = show(next(screen));
		String user = System.getProperty("user");
		String password = System.getProperty("password");
		if (screen.getClass().getSimpleName().equals("LoginActivity") && user != null && password != null) {
			for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
				System.out.println("(LoginActivity also started " + i.getComponent().getShortClassName() + ")");
			}
			((TextView) screen.findViewById(R.id.user_id)).setText(user);
			((TextView) screen.findViewById(R.id.password)).setText(password);
			screen.findViewById(R.id.sign_in_button).performClick();
			screen = show(next(screen));
			// the first-run screens on the way to the main screen: skip the pattern, keep the password
			for (String skip : new String[] {"pattern_skip", "cancel_tv"}) {
				View view = screen.findViewById(screen.getResources().getIdentifier(skip, "id", screen.getPackageName()));
				if (view != null && view.isShown()) {
					view.performClick();
					screen = show(next(screen));
				}
			}
		}
	}

	/** Runs the main looper until {@code from} starts another screen, then builds that screen. */
	private Activity next(Activity from) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		for (int n = 0; n < 600; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent started = shadowOf(from).getNextStartedActivity();
			if (started != null) {
				return build(started);
			}
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				toasts = ShadowToast.shownToastCount();
			}
			Thread.sleep(50);
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started no other screen within 60 s");
	}

	private static Activity build(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Prints the visible texts of the screen and writes its picture. */
	private Activity show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		File file = new File("target/app-start", (++shots) + "-" + name + ".png");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + "  (" + file + ")");
		printTexts(root);
		return activity;
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
