package com.zallevan.officehelper.activity.contact;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;

/**
 * 查询
 *
 */
public class ContactSearchActivity extends BaseActivityWithPattern {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contact_list);
		// The list from the shared layout is hidden. The fragment's view goes into contact_rl.
		findViewById(R.id.contact_lv).setVisibility(View.GONE);
		ContactSearchSelectFragment fragment = new ContactSearchSelectFragment();
		// The fragment was just created, so isAdded is false here and the add branch always runs.
		if (fragment.isAdded()) {
		} else {
			// 操作Frament
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			fragment.reset();
			ft.add(R.id.contact_rl, fragment);
			// Unlike commit, this does not throw when state is already saved. The fragment is the
			// whole screen, so it stays off the back stack and Back closes the screen.
			ft.commitAllowingStateLoss();// 提交
		}
	}
}
