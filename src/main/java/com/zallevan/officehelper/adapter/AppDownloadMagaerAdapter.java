/*
 * Fills download manager rows from a list of LocalDownInfo records, reusing row views through
 * ViewHolder. getView fills a row from its record and registers a FileDownLoad listener for the
 * record's URL. That listener writes progress, size and status back into the same record and
 * redraws the list. A button tap goes to onButton, which moves the status along and passes the
 * matching action to FileDownLoad, or installs the saved APK at status 3. getLabel turns status
 * codes 0 to 3 into button labels.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.services.download.AppTools;
import com.zallevan.officehelper.services.download.FileDownLoad;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.util.List;

/**
 * One row per download record: icon, name, progress and the button of the app detail screen.
 * The button follows the record's status: 0 download, 1 pause, 2 continue, 3 install. As there,
 * "action_contuine" pauses and "action_stop" resumes a download.
 */
public class AppDownloadMagaerAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference: the listeners and onButton change these records in place.
	 */
	private List<LocalDownInfo> mList;

	public AppDownloadMagaerAdapter(Context context, List<LocalDownInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty one.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_manager_item,
					parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.download_icon_iv);
			holder.name = (TextView) convertView.findViewById(R.id.download_name_tv);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.download_item_pb);
			holder.percent = (TextView) convertView.findViewById(R.id.download_percent_tv);
			holder.button = (Button) convertView.findViewById(R.id.download_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LocalDownInfo info = mList.get(position);
		holder.name.setText(info.getFileName());
		AppMainAdapter.showIcon(info.getPhotourl(), holder.icon);
		// Percent is progressSize * 100 / endPos, and 0 while endPos is 0 or less. Example: 512 of
		// 2048 gives 25.
		int percent = info.getEndPos() > 0 ? (int) (info.getProgressSize() * 100 / info.getEndPos()) : 0;
		holder.progress.setProgress(percent);
		holder.percent.setText(mContext.getString(R.string.progress_num, percent + "%"));
		holder.button.setText(mContext.getString(getLabel(info.getDownLoadStatus())));
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButton(info);
			}
		});
		// One listener per URL: the row keeps its record current and redraws the list.
		FileDownLoad.requestUpdateProgress(info.getFileUrl(), new FileDownLoad.OnDownlaodUpdate() {
			@Override
			public void progressUpdate(LocalDownInfo update) {
				// The update goes into the row's own record, so the redraw from
				// notifyDataSetChanged shows it.
				info.setProgressSize(update.getProgressSize());
				info.setEndPos(update.getEndPos());
				notifyDataSetChanged();
			}

			@Override
			public void downloadFinishError(String url) {
				Util.sendToast(mContext.getString(R.string.connection_no));
				// After a failure the record is set to status 2 and sent "action_contuine", so the
				// button then offers to continue.
				info.setDownLoadStatus(2);
				FileDownLoad.downloadFile(info, "action_contuine");
				notifyDataSetChanged();
			}

			@Override
			public void downloadFinish(LocalDownInfo update) {
				info.setProgressSize(update.getProgressSize());
				// Status 3 makes the button the install action on the next redraw.
				info.setDownLoadStatus(3);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Status 0 and any unknown status show the download label.
	 */
	private int getLabel(int status) {
		switch (status) {
		case 1:
			return R.string.download_stop;
		case 2:
			return R.string.download_contnine;
		case 3:
			return R.string.download_opean;
		default:
			return R.string.download_load;
		}
	}

	private void onButton(LocalDownInfo info) {
		// Without an SD card a tap does nothing and the row is not redrawn.
		if (!AppTools.isSDCardAvailable()) {
			return;
		}
		switch (info.getDownLoadStatus()) {
		case 1:
			// Status 1 is running; a tap moves it to 2 and pauses it.
			info.setDownLoadStatus(2);
			FileDownLoad.downloadFile(info, "action_contuine");
			break;
		case 3:
			String url = info.getFileUrl();
			// The APK is looked for under getApkSavePath() by the part of the URL after its last
			// slash, e.g. app.apk.
			AppUtil.instanllFile(new File(AppTools.getApkSavePath() + "/"
					+ url.substring(url.lastIndexOf("/") + 1)), mContext);
			break;
		default:
			// The record exists already, so status 0 resumes it as well.
			info.setDownLoadStatus(1);
			FileDownLoad.downloadFile(info, "action_stop");
			break;
		}
		// Redraws so the button shows the new status label.
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		ProgressBar progress;
		TextView percent;
		Button button;
	}
}
