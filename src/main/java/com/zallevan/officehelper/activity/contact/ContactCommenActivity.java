/*
 * Lists common contacts in a pull-to-refresh list and marks who is online. onCreate builds the
 * toolbar and the list, then getListData merges the server's common list with up to
 * COMMEN_CONTACT_COUNT local ones and refills mContactList. When the result is non-empty,
 * updateOnlineData asks the server for online users, and reOnlineView flags each contact and
 * re-sorts before redrawing. A tapped row opens ContactDetialActivity for a result, and RESULT_OK
 * triggers a reload. The adapter is built over mContactList itself, so the list is refilled and
 * sorted in place.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.adapter.ContactFavoriteAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.CommenContacts;
import com.zallevan.officehelper.contact.CommenContacts.OnCommenListLoad;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.OnlineUser;
import com.zallevan.officehelper.protocol.result.OnlineUserResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.widget.NewToolBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 常用联系戎查询
 *
 */
public class ContactCommenActivity extends BaseActivityWithPattern {

	// 常用联系人数量
	public static final int COMMEN_CONTACT_COUNT = 20;
	protected PullToRefreshListView contactListView;
	/**
	 * Shared with the adapter built in createAdapter, so it must be cleared and refilled rather
	 * than reassigned, or the list view would keep showing the old instance.
	 */
	protected List<Contacts> mContactList = new ArrayList<Contacts>();
	protected ContactFavoriteAdapter mAdapter;
	private ContactDataUpdate mContactDataUpdate;
	public static final int REQUEST_CODE_MODIFY_COMMEN_CONTACT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_commen);
		mContactDataUpdate = ContactDataUpdate.getInstance();
		if (mContactList != null) {
			mContactList.clear();
		}
		initTitleBar();
		initList();
		getListData();
	}

	protected void onContactItemClick(int position) {
		// 进入详情
		Intent intent = new Intent(this, ContactDetialActivity.class);
		intent.putExtra(ContactDetialActivity.EXT_USER_CONTACT,
				mContactList.get(position));
		startActivityForResult(intent, REQUEST_CODE_MODIFY_COMMEN_CONTACT);
	}

	private void initTitleBar() {
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.contact_title_common));
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnContactSelectActivity();
			}
		});
	}

	private void initList() {
		contactListView = (PullToRefreshListView) findViewById(R.id.commen_contact_lv);
		contactListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getListData();
			}
		});
		contactListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 is treated as the list's header row, so tapped position 3 maps to
				// mContactList index 2. Positions outside the list are ignored.
				if (position - 1 >= 0 && position - 1 < mContactList.size()) {
					onContactItemClick(position - 1);
				}
			}
		});
		mAdapter = createAdapter();
		contactListView.setAdapter(mAdapter);
	}

	/**
	 * Hook for subclasses. Any adapter returned must be built over mContactList, which getListData
	 * and reOnlineView change in place.
	 */
	protected ContactFavoriteAdapter createAdapter() {
		return new ContactFavoriteAdapter(this, mContactList);
	}

	/**
	 * Needs initList to have run, since it uses contactListView and mAdapter. It is called on
	 * create, on pull-to-refresh and after a detail screen returns RESULT_OK, and each call
	 * replaces the whole list.
	 */
	public void getListData() {
		contactListView.setRefreshing();
		new CommenContacts().getCommenList(new OnCommenListLoad() {

			@Override
			public void onLoad(List<Contacts> commenContacts) {
				// Combines the server list with at most COMMEN_CONTACT_COUNT (20) contacts from
				// ContactDataUpdate.
				List<Contacts> list = CommenContacts.mergeCommenContacts(
						commenContacts, mContactDataUpdate
								.getCommenContacts(COMMEN_CONTACT_COUNT));
				mContactList.clear();
				mAdapter.setLine(true);
				mContactList.addAll(list);
				updateList();
			}
		});
	}

	private void updateList() {
		mAdapter.setLine(true);
		contactListView.onRefreshComplete();
		// The list is redrawn at once. A non-empty one is redrawn again in reOnlineView, after
		// the online request succeeds.
		mAdapter.notifyDataSetChanged();
		// The online request is skipped for an empty list, so no online flags are set then.
		if (mContactList != null && mContactList.size() > 0) {
			updateOnlineData();
		}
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
	}

	/******************************** 更新在线状态 ********************************/
	private List<OnlineUser> newList;
	/**
	 * On success the online-user list is stored in newList and applied. Failures and errors are
	 * only logged, so the list keeps its previous online flags.
	 */
	private RequestResult onlineResult = new RequestResult() {
		@SuppressWarnings("unchecked")
		public void onSuccess(Object content) {
			OnlineUserResult result = (OnlineUserResult) content;
			newList = result.getData();
			reOnlineView();
		}

		public void onFailure(CharSequence failure) {
			Log.i("ttt", failure.toString());
		}

		public void OnErrorResult(CharSequence error) {
			Log.i("ttt", error.toString());
		}
	};

	private void updateOnlineData() {
		HttpProtocolService
				.sendProtocol(PrefName.getServerUrl()
								+ "/helper/online/getOnlineUser", null, "GET",
						ProtocolType.GETONLINEUSER, onlineResult);
	}

	/**
	 * 设置用户在线状态，并根据在线状态重新排列
	 */
	private void reOnlineView() {
		if (mContactList != null && mContactList.size() > 0) {
			for (Contacts contacts : mContactList) {
				contacts.setIsOnline(isOnLine(contacts.getId()));
			}
			// Compares the online flags as strings, so a contact with flag 1 ("1") sorts before
			// one with 2 ("2") and online contacts move to the top. Collections.sort is stable, so
			// contacts with equal flags keep their merged order.
			Collections.sort(mContactList, new Comparator<Contacts>() {

				@Override
				public int compare(Contacts lhs, Contacts rhs) {
					int flag = String.valueOf(lhs.getIsOnline()).compareTo(
							String.valueOf(rhs.getIsOnline()));
					if (flag == 0) {
						flag = String.valueOf(lhs.getIsOnline()).compareTo(
								String.valueOf(rhs.getIsOnline()));
					}
					return flag;
				}

			});
			mAdapter.setLine(true);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns 1 when newList has an entry whose online field is "1" and whose user id equals id.
	 * Otherwise it returns 2, including when newList is null or empty. For example, with entries
	 * (u1, "1") and (u2, "0"), id u2 gives 2. id must not be null.
	 */
	private int isOnLine(String id) {
		int onlineState = 2;
		if (newList != null && newList.size() > 0) {
			for (OnlineUser onlineUser : newList) {
				if ("1".equals(onlineUser.getOnline())) {
					if (id.equals(onlineUser.getUserId())) {
						onlineState = 1;
						break;
					}
				}
			}
		}
		return onlineState;
	}

	/**
	 * Protected so subclasses can change how the screen is left. Both the toolbar back button and
	 * the Back key come here.
	 */
	protected void returnContactSelectActivity() {
		this.finish();
	}

	// 设置返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and is consumed. Other keys go on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnContactSelectActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
