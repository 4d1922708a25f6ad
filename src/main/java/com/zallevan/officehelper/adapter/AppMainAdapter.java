package com.zallevan.officehelper.adapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.app.AppDetailActivity;
import com.zallevan.officehelper.activity.app.WebAppActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;

import java.util.List;

/**
 * The cells of the home app grid: icon, name and unread badge. A tap opens the app: a web app in
 * WebAppActivity, an installed app directly, any other app on its detail screen.
 */
public class AppMainAdapter extends BaseAdapter {

	private MainActivity mActivity;
	private List<App> mApps;

	/**
	 * The grid owns the list and redraws itself through its handler, so the handler is not kept.
	 */
	public AppMainAdapter(MainActivity activity, List<App> apps, Handler handler) {
		mActivity = activity;
		mApps = apps;
	}

	@Override
	public int getCount() {
		return mApps == null ? 0 : mApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.app_main_grid_item,
					parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon_iv);
			holder.name = (TextView) convertView.findViewById(R.id.app_name_tv);
			holder.badge = (TextView) convertView.findViewById(R.id.app_unread_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final App app = mApps.get(position);
		holder.name.setText(app.getName());
		if (app.getUnreadSize() > 0) {
			holder.badge.setText(app.getUnreadSize() > 99 ? "99+" : String.valueOf(app.getUnreadSize()));
			holder.badge.setVisibility(View.VISIBLE);
		} else {
			holder.badge.setVisibility(View.GONE);
		}
		showIcon(app.getIcon(), holder.icon);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openApp(app);
			}
		});
		return convertView;
	}

	/**
	 * Relative icon paths get the server URL in front. An icon already shown is not loaded again,
	 * and a recycled cell ignores a late image. The download manager's rows show their icons so too.
	 */
	static void showIcon(String url, final ImageView iv) {
		final String fullUrl = StringUtil.isBlank(url) || url.contains("://") ? url
				: PrefName.getServerUrl() + url;
		if (fullUrl != null && fullUrl.equals(iv.getTag())) {
			return;
		}
		iv.setImageResource(R.drawable.empty_photo);
		iv.setTag(fullUrl);
		if (StringUtil.isBlank(fullUrl)) {
			return;
		}
		Bitmap bitmap = new AsyncImageLoader().loadDrawable(fullUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (fullUrl.equals(iv.getTag())) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}

	private void openApp(App app) {
		if (app.getSourceType() == App.SOURCE_TYPE_WEB_APP) {
			String url = app.getInstallUrl();
			if (url != null && !url.contains("://")) {
				url = PrefName.getServerUrl() + url;
			}
			WebAppActivity.start(mActivity, url, app.getName());
		} else if (isInstalled(app.getPackageName())) {
			try {
				AppUtil.startApp(app.getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(mActivity, AppDetailActivity.class);
			intent.putExtra("app", app);
			mActivity.startActivity(intent);
		}
	}

	private boolean isInstalled(String packageName) {
		if (StringUtil.isBlank(packageName)) {
			return false;
		}
		try {
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView badge;
	}
}
