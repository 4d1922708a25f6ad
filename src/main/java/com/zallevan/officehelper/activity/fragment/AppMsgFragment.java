/*
 * Shows the app grid: the grid is first filled from the local store, then a GETAPPS request is
 * sent, and a good result is written to the store and redrawn through mHandler. The fragment must
 * be attached to a MainActivity, which is given mHandler in onAttach, and the same handler goes to
 * the adapter. A message with what == 1 reloads baseApps from the store and notifies the adapter.
 */
package com.zallevan.officehelper.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.adapter.AppMainAdapter;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.protocol.result.GetAppsResult;
import com.zallevan.officehelper.protocol.send.GetAllApps;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class AppMsgFragment extends Fragment {
	private View view;
	private NoScrollGridView appLayout;
	private AppMainAdapter adapter;
	private List<App> baseApps = new ArrayList<App>();

	/**
	 * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// clear and addAll keep the list object the adapter received in initView;
				// assigning a new list would leave the grid stale.
				baseApps.clear();
				baseApps.addAll(getDataFromDataBase());
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host other than MainActivity fails here with a ClassCastException.
		MainActivity mActivity = (MainActivity) activity;
		mActivity.setHandler(mHandler);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_message, null);
		initView();
		initData();
		return view;
	}

	private void initView() {
		// The list is replaced before the adapter exists, so the adapter gets this list; later
		// reloads go through mHandler instead.
		baseApps = getDataFromDataBase();
		appLayout = (NoScrollGridView) view.findViewById(R.id.app_layout);
		adapter = new AppMainAdapter((MainActivity) getActivity(), baseApps,
				mHandler);
		appLayout.setAdapter(adapter);
	}

	private List<App> getDataFromDataBase() {
		return MessageDataUpdate.getInstance().getAllApps();
	}

	private void initData() {
		RequestResult getAppsResult = new RequestResult()
		{
			@Override
			public ProtocolType getType()
			{
				return ProtocolType.GETAPPS;
			}

			@Override
			public void onSuccess(Object response)
			{
				try {
					GetAppsResult result = (GetAppsResult) response;
					// A response with no data or no resObj is ignored, and any exception,
					// including a failed cast, is dropped silently.
					if (result != null && result.getData() != null
							&& result.getData().getResObj() != null) {
						// This local shadows the field, so the grid list is untouched. The request
						// writes the apps to the database, and mHandler's what == 1 redraws the
						// grid from there.
						List<App> baseApps = result.getData().getResObj().getIntegrate();
						MessageDataUpdate.getInstance().insertUnReadSize(baseApps);
						// Posts what == 1 to mHandler, so the reload and redraw run on the
						// handler's thread, not the callback's.
						mHandler.obtainMessage(1).sendToTarget();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(CharSequence failure) {
			}
			
			@Override
			public void OnErrorResult(CharSequence error) {
			}

		};

		// A GET to the server URL plus this path; the outcome arrives through getAppsResult, whose
		// failure and error callbacks do nothing.
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/appMgr/getAppBriefsV2", new GetAllApps(), "GET",
				ProtocolType.GETAPPS, getAppsResult);
	}

	/**
	 * Returns the live list the grid shows, not a copy.
	 */
	public List<App> getList() {
		return baseApps;
	}
}
