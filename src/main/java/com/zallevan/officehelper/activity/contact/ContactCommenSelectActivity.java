/*
 * Reuses the common-contacts screen but builds a ContactFavoriteSelectAdapter, handing it the
 * starting intent's action and a selection listener whose callbacks do nothing. Rows open the
 * detail screen with only the user id, which ContactDetialActivity then resolves through
 * ContactsCache. onResume redraws the adapter each time the screen returns to the front.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.view.KeyEvent;

import com.zallevan.officehelper.adapter.ContactFavoriteAdapter;
import com.zallevan.officehelper.adapter.ContactFavoriteSelectAdapter;
import com.zallevan.officehelper.adapter.ContactFavoriteSelectAdapter.OnSelectChange;
import com.zallevan.officehelper.model.Contacts;

public class ContactCommenSelectActivity extends ContactCommenActivity {

	private OnSelectChange onSelectChange = new OnSelectChange() {

		@Override
		public void select(Contacts contacts) {

		}

		@Override
		public void remove(Contacts contacts) {
		}
	};

	@Override
	protected ContactFavoriteAdapter createAdapter() {
		// Called from the parent's initList during onCreate, so the intent is already available.
		mAdapter = new ContactFavoriteSelectAdapter(this, mContactList,
				onSelectChange, getIntent().getAction());
		return mAdapter;
	}

	@Override
	protected void returnContactSelectActivity() {
		this.finish();
	}

	// 设置返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnContactSelectActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onContactItemClick(int position) {
		Intent intent = new Intent(this, ContactDetialActivity.class);
		intent.putExtra(ContactDetialActivity.EXT_USER_ID,
				mContactList.get(position).getId());
		startActivityForResult(intent, REQUEST_CODE_MODIFY_COMMEN_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_MODIFY_COMMEN_CONTACT :
					getListData();
					break;
				default :
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// mAdapter is set in onCreate, which always runs before onResume.
		mAdapter.setLine(true);
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
