/*
 * Shows the downloads recorded in the local download database as a list, or an empty-state text
 * when there are none. onCreate builds the toolbar and binds the list view to the adapter before
 * loading rows, and then registers for package install and uninstall events. The adapter holds the
 * same list object as this activity, so each reload clears and refills that list in place and then
 * notifies the adapter. Both package callbacks simply rerun the same reload.
 */
package com.zallevan.officehelper.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.adapter.AppDownloadMagaerAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.receiver.AppInstallReciever;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.services.download.dao.DownLoadDBManager;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.NewToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *	下载管理
 *
 */
public class DownLoadManagerActivity extends BaseActivityWithPattern {

	private AppDownloadMagaerAdapter adapter;
	private ListView listView;
	private TextView no_data;
	
	/**
	 * Shared by reference with the adapter, so it must be changed in place and never reassigned,
	 * or the adapter would keep drawing the old list.
	 */
	private List<LocalDownInfo> list = new ArrayList<LocalDownInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		
		initToolBar();
		initListView();
		
		// Must come after initListView, because initData uses no_data, listView and adapter, which
		// are only set there.
		initData();
		addPackageInstallListener();
	}
	
	private void addPackageInstallListener() {
		// Install and uninstall both reload the full list from the database; the package name is
		// not used.
		AppInstallReciever.addListener("downloadManager", new AppInstallReciever.PackageInstallChange() {

            @Override
            public void uninstall(String packageName) {
            	initData();
            }

            @Override
            public void install(String packageName) {
            	initData();
            }
        });
	}
	
	private void initData() {
		List<LocalDownInfo> listLocal = DownLoadDBManager.getInstance().getAllLocalResourceList();
		// With no rows, only the visibility changes: the empty-state text is shown and the list
		// view hidden.
		if (listLocal.size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			no_data.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Clearing and refilling the shared list keeps the adapter's reference valid, and
			// notifyDataSetChanged makes it redraw from the new contents.
			list.clear();
			list.addAll(listLocal);
			adapter.notifyDataSetChanged();
		}
	}

	private void initToolBar() {
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.download_manager));
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		String action = intent.getAction();
		// Only the action "download" is handled: this starts the activity again with
		// FLAG_ACTIVITY_CLEAR_TOP and finishes the current instance; any other action is ignored.
		if (StringUtil.isNotBlank(action) && "download".equals(action)) {
			Intent in = new Intent(this, DownLoadManagerActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
		}
    }

	private void initListView() {
		no_data = (TextView) findViewById(R.id.no_data);
		listView = (ListView) findViewById(R.id.download_lv);
		adapter = new AppDownloadMagaerAdapter(this, list);
		listView.setAdapter(adapter);
	}
}
