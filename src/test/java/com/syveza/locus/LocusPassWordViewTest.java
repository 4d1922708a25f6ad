package com.syveza.locus;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pattern view's rules: minimum length, order of the points, and when it takes touches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocusPassWordViewTest {

	private final StringBuilder heard = new StringBuilder();

	@Test
	public void handsOnTheDrawnOrderFromTheMinimumLengthAndRefusesShorterPatterns() {
		LocusPassWordView view = view(4);
		draw(view, 4, 0, 8, 2);
		assertEquals("4,0,8,2;", heard.toString());
		// finished: touches wait for clearPassword
		draw(view, 0, 1, 2, 5);
		assertEquals("4,0,8,2;", heard.toString());

		view.clearPassword();
		heard.setLength(0);
		// three points (one touched twice): too short; one point: a slip, nothing to tell
		draw(view, 0, 1, 1, 0, 2);
		draw(view, 6);
		draw(view, 6, 3, 0, 1, 2);
		assertEquals("error;6,3,0,1,2;", heard.toString());
	}

	private LocusPassWordView view(int min) {
		LocusPassWordView view = new LocusPassWordView(RuntimeEnvironment.getApplication());
		view.setPasswordMinLength(min);
		view.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				heard.append(password).append(';');
			}

			@Override
			public void onError() {
				heard.append("error;");
			}
		});
		view.layout(0, 0, 300, 300);
		return view;
	}

	/** Draws through the points (0-8, row by row) with one finger: down on the first, up on the last. */
	public static void draw(View view, int... points) {
		long t = SystemClock.uptimeMillis();
		float side = Math.min(view.getWidth(), view.getHeight()) / 3f;
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			float x = (view.getWidth() - 3 * side) / 2 + side * (points[i] % 3 + 0.5f);
			float y = (view.getHeight() - 3 * side) / 2 + side * (points[i] / 3 + 0.5f);
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == points.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
