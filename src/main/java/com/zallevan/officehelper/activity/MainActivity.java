/*
 * Hosts the three main tabs in one container, shows the message-push and data services for the
 * session, and routes control intents to other screens. The tab fragments are all added once and
 * then switched by hide/show, so each keeps its own state, while currentTabIndex, imageButtons and
 * tvViews track which tab is highlighted. Resume, the message-update broadcast and app install or
 * uninstall events all end in the same what=1 message to mHandler, which does nothing until a
 * component has called setHandler. onCreate must run initViews before any tab click, because
 * onTabClicked indexes the arrays it fills.
 */
package com.zallevan.officehelper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.fragment.AppMsgFragment;
import com.zallevan.officehelper.activity.fragment.ContactFragment;
import com.zallevan.officehelper.activity.fragment.SetingFragment;
import com.zallevan.officehelper.activity.setting.ActivityNull;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.message.DataUpdateService;
import com.zallevan.officehelper.mina.ServiceManager;
import com.zallevan.officehelper.receiver.AppInstallReciever;
import com.zallevan.officehelper.setting.AppUpdate;
import com.zallevan.officehelper.util.StringUtil;

public class MainActivity extends BaseActivityWithPattern {
	/**
	 * Index into fragments, imageButtons and tvViews of the tab now shown; it starts at 0 to match
	 * the tab that initViews shows.
	 */
	private int currentTabIndex;// 当前fragment的index

	private ImageView[] imageButtons = new ImageView[3]; // 每个tab按钮所对应的image
	private TextView[] tvViews = new TextView[3]; // 每个tab按钮所对应的textview
	private Fragment[] fragments = new Fragment[3];
	private TextView main_title_textview;

	/**
	 * Tab picked by the last click; it keeps its previous value when the clicked view matches no
	 * case.
	 */
	private int index = 0;
	private MessageUpdateReceiver mMessageUpdateReceiver;
	private boolean needLogin;

	/**
	 * Set from outside through setHandler; every refresh path checks it for null first.
	 */
	private Handler mHandler;
	public static final String START_PUSH_WORK_ERROR = "startpushworkerror";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views and fragments first, then the broadcast receiver before push
		// starts, so a push-error broadcast sent during startup is caught.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initParm();
		initViews();// 初始化控件
		registerMsgReceiver();
		startMessagePush();

		initService();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMsgData();
	}

	private void refreshMsgData() {
		if (mHandler != null) {
			// Message 1 is the only signal sent to the handler in this class: new messages, resume
			// and package changes all use it.
			mHandler.obtainMessage(1).sendToTarget();
		}
	}

	private void initViews() {
		imageButtons[0] = (ImageView) findViewById(R.id.iv_app);
		imageButtons[1] = (ImageView) findViewById(R.id.iv_contact_list);
		imageButtons[2] = (ImageView) findViewById(R.id.iv_setting);
		// The first tab starts highlighted; currentTabIndex is 0 so the first click can clear it.
		imageButtons[0].setSelected(true);
		main_title_textview = (TextView) findViewById(R.id.main_title_textview);
		tvViews[0] = (TextView) findViewById(R.id.tv_app);
		tvViews[1] = (TextView) findViewById(R.id.tv_contact_list);
		tvViews[2] = (TextView) findViewById(R.id.tv_setting);
		tvViews[0].setTextColor(getResources().getColor(R.color.main_title_color));
		// 初始化fragment; after a recreation (e.g. a rotation) the manager has restored them: those are
		// taken back by their tags and not added again
		FragmentManager fm = getSupportFragmentManager();
		fragments[0] = fm.findFragmentByTag("tab0") != null ? fm.findFragmentByTag("tab0") : new AppMsgFragment();
		fragments[1] = fm.findFragmentByTag("tab1") != null ? fm.findFragmentByTag("tab1") : new ContactFragment();
		fragments[2] = fm.findFragmentByTag("tab2") != null ? fm.findFragmentByTag("tab2") : new SetingFragment();
		FragmentTransaction trx = fm.beginTransaction();
		// The three fragments are always added together with their tags, so checking only tab0 is
		// enough to tell a fresh start from a restored one.
		if (!fragments[0].isAdded()) {
			trx.add(R.id.fragment_container, fragments[0], "tab0")
					.add(R.id.fragment_container, fragments[1], "tab1").add(R.id.fragment_container, fragments[2], "tab2");
		}
		// Runs in both cases, so a restored activity also comes back showing tab 0 with the other
		// two hidden.
		trx.hide(fragments[1]).hide(fragments[2]).show(fragments[0]).commit();
	}

	/**
	 * button点击事件
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.re_app:
			index = 0;
			main_title_textview.setText(R.string.main_app);
			break;
		case R.id.re_contact_list:
			index = 1;
			main_title_textview.setText(R.string.main_contact);
			break;
		case R.id.re_seting:
			index = 2;
			main_title_textview.setText(R.string.main_setting);
			break;
		}
		// A click on the tab already shown builds no transaction; the highlight lines below still
		// run and leave that tab selected.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// After initViews all three are already added, so this adds a fragment only if it was
			// not attached at that point.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// The old tab is cleared before the new one is set, so when both indexes are equal the tab
		// still ends up selected.
		imageButtons[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		imageButtons[index].setSelected(true);
		tvViews[currentTabIndex].setTextColor(getResources().getColor(R.color.main_title_text_color_false));
		tvViews[index].setTextColor(getResources().getColor(R.color.main_title_color));
		currentTabIndex = index;
	}

	private void initParm() {
		overridePendingTransition(0, R.anim.activity_alpha_out);
	}

	private void registerMsgReceiver() {
		mMessageUpdateReceiver = new MessageUpdateReceiver();
		// One receiver handles two actions: a finished message update and a failed push start.
		IntentFilter messageIntentFilter = new IntentFilter("messageupdatecomplate");
		messageIntentFilter.addAction(START_PUSH_WORK_ERROR);
		registerReceiver(mMessageUpdateReceiver, messageIntentFilter);
	}

	private void initService() {
		CheckNewVersion();
		addPackageInstallListener();
		startDataService();
		
		// Runs after the update check has been started with toasts turned off, so a silent check
		// happens on every launch.
		AppUpdate.updateSavedVersion();
	}

	private void getPackageInfo() {
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(Environment.getExternalStorageDirectory() + "/app-ehr-11-1.9.02.apk",
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String packageName = info.applicationInfo.packageName; // 得到安装包名称
		}
	}

	private void CheckNewVersion() {
		AppUpdate appUpdate = new AppUpdate(this);
		appUpdate.setShowToast(false);
		appUpdate.checkNewVersion();
	}

	private void addPackageInstallListener() {
		// Registered under the key "appDetail"; install and uninstall both trigger the same
		// refresh, whatever the package name.
		AppInstallReciever.addListener("appDetail", new AppInstallReciever.PackageInstallChange() {

			@Override
			public void uninstall(String packageName) {
				if (mHandler != null) {
					mHandler.obtainMessage(1).sendToTarget();
				}
			}

			@Override
			public void install(String packageName) {
				if (mHandler != null) {
					mHandler.obtainMessage(1).sendToTarget();
				}
			}
		});
	}

	private void startDataService() {
		// The run-status flag is set to false and committed before DataUpdateService is started,
		// each time this activity starts it.
		getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE).edit()
				.putBoolean("getmessagetaskrunstatus", false).commit();
		Intent intent = new Intent(this, DataUpdateService.class);
		startService(intent);
	}

	private void stopDataService() {
		Intent intent = new Intent(this, DataUpdateService.class);
		stopService(intent);
	}

	private class MessageUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("messageupdatecomplate".equals(intent.getAction())) {
				refreshMsgData();
			} else if (START_PUSH_WORK_ERROR.equals(intent.getAction())) {
				// A push-error broadcast starts the push service again through a new
				// ServiceManager, so each failure causes one retry.
				startMessagePush();
			}
		}
	}

	private void startMessagePush() {
		ServiceManager manager = new ServiceManager(this);
		manager.startService();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// A blank or null action is ignored; only the four named actions change screens, and each
		// of those except a kept session finishes this activity.
		if (StringUtil.isNotBlank(action)) {
			if ("change_lang".equals(action)) {
				Intent in = new Intent(this, HomeActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				finish();
			} else if ("out".equals(action)) {
				Intent in = new Intent(this, ActivityNull.class);
				in.setAction("logout");
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				finish();
			} else if ("com.zallevan.officehelper.MainActivity".equals(action)) {
				// The user stays only if a token is stored and the remember-login preference is
				// true; with either missing, control goes to the logout screen.
				boolean noNeedLogin = !"".equals(PrefName.getToken()) && MyApplication.getPref().getBoolean("remmberloginstatus", false);
				if (!noNeedLogin) {
					Intent in = new Intent(this, ActivityNull.class);
					in.setAction("logout");
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();
				}
			} else if ("Logoff".equals(action)) {
				// A nonzero result means the incoming intent carried FLAG_ACTIVITY_CLEAR_TOP;
				// without it a Logoff action is ignored.
				int clearTop = intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP;
				if(clearTop != 0) {
					Intent in = new Intent(this, LoginActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();					
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the data service stopped before super.onDestroy, which
		// ties the service's life to this activity.
		if (mMessageUpdateReceiver != null) {
			unregisterReceiver(mMessageUpdateReceiver);
		}
		stopDataService();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the user to the home screen rather than finishing, so the activity and
			// its services keep running.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
