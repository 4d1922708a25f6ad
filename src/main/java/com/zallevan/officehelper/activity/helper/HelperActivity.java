/*
 * Shows the first-use guide as four HelperFragment pages in a ViewPager and stores at creation
 * that the guide has been shown. Each page gets a 1-based index, and only the last page gets the
 * finish button.
 */
package com.zallevan.officehelper.activity.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

/**
 * 首次使用的引导页：HelperFragment第1~4页，最后一页带结束按钮
 */
public class HelperActivity extends FragmentActivity {

	/**
	 * Used both for getCount and to find the last page.
	 */
	private static final int PAGE_COUNT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		// 记录引导页已显示，LoginActivity不再打开
		MyApplication.getPref().edit().putBoolean(PrefName.PREF_BOOL_HAS_SHOW_HELP, true).commit();

		ViewPager pager = (ViewPager) findViewById(R.id.helper_vp);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				// ViewPager positions 0 to 3 become guide indices 1 to 4.
				args.putInt(HelperFragment.ARG_INT_HELPER_INDEX, position + 1);
				// Only position 3, the fourth page, shows the button.
				args.putBoolean(HelperFragment.ARG_BOOL_SHOW_BUTTON, position == PAGE_COUNT - 1);
				HelperFragment fragment = new HelperFragment();
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}
		});
	}
}
