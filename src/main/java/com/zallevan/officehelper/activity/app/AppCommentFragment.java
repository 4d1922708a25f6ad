/*
 * Lists one app's comments in a pull-to-refresh list that can page in both directions. Pulling
 * down reloads from offset 0; pulling up asks for the next page of LIST_LENGHT items at the
 * current offset. Both result callbacks change mComments in place, the same list the adapter
 * holds, then notify the adapter. A header row opens CreateCommentActivity, and an OK result from
 * it triggers a reload. noDataView is shown as an extra header only while the list is empty.
 */
package com.zallevan.officehelper.activity.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.model.AppComment;
import com.zallevan.officehelper.protocol.result.AppCommentsResult;
import com.zallevan.officehelper.protocol.send.GetAppComments;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;

public class AppCommentFragment extends Fragment {
	public static final String EXT_APP = "extApp";
	public static final int REQUEST_CODE_ADD_COMMENT = 0x0a;
	private View rootView;
	private PullToRefreshListView listView;
	private CommentAdapter adapter;
	private App mApp;
	private List<AppComment> mComments;
	/**
	 * Page size sent with every request and the step by which offset grows after each successful
	 * load.
	 */
	private static final int LIST_LENGHT = 20;
	/**
	 * Offset of the next page: 0 after a refresh request, then 20, 40 and so on after each
	 * successful load.
	 */
	private int offset = 0;
	private NoDataView noDataView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_app_comment, container, false);
		noDataView = new NoDataView(getActivity());
		// The app must be passed under EXT_APP; when it is missing nothing is set up and the bare
		// layout is returned.
		mApp = (App) getArguments().getSerializable(EXT_APP);
		if (mApp != null) {
			// The app's own comment list is shown first, so the screen has content before the
			// first request returns.
			mComments = mApp.getComments();
			if (mComments == null) {
				mComments = new ArrayList<AppComment>();
			}
			initList();
			refreshList();
		}

		return rootView;
	}

	private void initList() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.comment_lv);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View headView = inflater.inflate(R.layout.app_comment_list_head, listView.getRefreshableView(),
				false);
		headView.setOnClickListener(onCreateComment);
		listView.getRefreshableView().addHeaderView(headView);
		adapter = new CommentAdapter(mComments);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// The header is added only if the preloaded list is empty; the result callbacks take it
		// over afterwards.
		if (mComments.size() == 0) {
			listView.getRefreshableView().addHeaderView(noDataView);
		}

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				refreshList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				loadMoreList();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_ADD_COMMENT) {
				refreshList();
			}
		}
	}

	private View.OnClickListener onCreateComment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(getActivity(), CreateCommentActivity.class);
			it.putExtra("appInfo", mApp);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult with code 0x0a.
			startActivityForResult(it, REQUEST_CODE_ADD_COMMENT);
		}
	};

	private void refreshList() {
		listView.setRefreshing();
		// Reset before the request so the reload starts at the first page; onSuccess then moves it
		// to 20 for the next pull-up.
		this.offset = 0;

		GetAppComments getAppComments = new GetAppComments();
		getAppComments.setAppId(mApp.getUid());
		getAppComments.setLength(LIST_LENGHT);
		getAppComments.setOffsetId(offset);
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/appMgr/getAppComments",
				getAppComments, "GET", ProtocolType.APPCOMENT,
				refreshResult);
	}

	private void loadMoreList() {
		listView.setRefreshing();

		GetAppComments getAppComments = new GetAppComments();
		getAppComments.setAppId(mApp.getUid());
		getAppComments.setLength(LIST_LENGHT);
		getAppComments.setOffsetId(offset);
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/appMgr/getAppComments",
				getAppComments, "GET", ProtocolType.APPCOMENT,
				loadMoreResult);
	}

	private RequestResult refreshResult = new RequestResult() {
		@Override
		public void onSuccess(Object o) {
			// The offset grows by the full page size, however many comments came back: a reload
			// ends at 20 and each later page adds 20.
			offset += LIST_LENGHT;
			listView.onRefreshComplete();
			AppCommentsResult result = (AppCommentsResult) o;
			List<AppComment> comments = result.getData().getResObjs();
			// Cleared and refilled rather than replaced, because the adapter keeps a reference to
			// this same list object.
			mComments.clear();
			mComments.addAll(comments);
			if(mComments.size() == 0) {
				// The view is removed before it is added again, so it never appears twice as a
				// header.
				listView.getRefreshableView().removeHeaderView(noDataView);
				listView.getRefreshableView().addHeaderView(noDataView);
			} else {
				listView.getRefreshableView().removeHeaderView(noDataView);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(CharSequence failure) {
			listView.onRefreshComplete();
			Util.sendToast(failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			listView.onRefreshComplete();
			Util.sendToast(R.string.get_comments_error);
		}
	};
	private RequestResult loadMoreResult = new RequestResult() {
		@Override
		public void onSuccess(Object o) {
			offset += LIST_LENGHT;
			listView.onRefreshComplete();
			AppCommentsResult result = (AppCommentsResult) o;
			List<AppComment> comments = result.getData().getResObjs();
			// Appends to the list already shown; the no-data header can only come back if the list
			// is still empty after this.
			mComments.addAll(comments);
			if(mComments.size() == 0) {
				listView.getRefreshableView().removeHeaderView(noDataView);
				listView.getRefreshableView().addHeaderView(noDataView);
			} else {
				listView.getRefreshableView().removeHeaderView(noDataView);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(CharSequence failure) {
			listView.onRefreshComplete();
			Util.sendToast(failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			listView.onRefreshComplete();
			Util.sendToast(R.string.get_comments_error);
		}
	};

	private class CommentAdapter extends BaseAdapter {
		private List<AppComment> comments;
		private ContactDataUpdate mContactDataUpdate;

		public CommentAdapter(List<AppComment> list) {
			comments = list;
			mContactDataUpdate = ContactDataUpdate.getInstance();
		}

		@Override
		public int getCount() {
			// Reports zero rows for a null list, so the adapter works before any data arrives.
			return null == comments ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are reused: a new row is inflated and its TextViews stored in a ViewHolder tag
			// only when no recycled view is given.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.app_comment_list_row, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				viewHolder.infoView = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.contentView.setText(comments.get(position).getContents());
			// The part of the user name before the first '@' is used as a contact id, e.g.
			// "u123@domain" gives "u123", which is then looked up for a display name.
			String userId = comments.get(position).getUserName().split("@")[0];
			String info = getString(R.string.app_comment_author_pre) + "\""
					+ mContactDataUpdate.getNameById(userId) + "\" "
					+ TimeUtil.getTimeZh(comments.get(position).getCommentDate());
			viewHolder.infoView.setText(info);
			return convertView;
		}

		private class ViewHolder {
			public TextView contentView;
			public TextView infoView;
		}

	}
}
