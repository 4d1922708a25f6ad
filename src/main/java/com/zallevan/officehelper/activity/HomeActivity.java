/*
 * Shows the launch screen, then opens LoginActivity or MainActivity. The choice depends on the
 * saved token and the remember-login preference. Two flags join a fixed timer with background data
 * initialisation: each path sets its own flag and only moves on if the other is already set, so
 * whichever finishes second calls goToNextActivity. Users who skip login get a further welcome
 * delay before MainActivity opens.
 */
package com.zallevan.officehelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.InitData;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.PhoneContact;
import com.zallevan.officehelper.setting.AppUpdate;
import com.zallevan.officehelper.setting.LanguageSetting;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页.包含InitData数据，timer，goto LoginActivity/MainActivity
 */
public class HomeActivity extends Activity {

    // 程序启动界面展示时间
    private static final int WELCOME_DURING_TIME = 500;
    /**
     * Minimum time in milliseconds before goToNextActivity may run; for a user who skips login,
     * MainActivity opens no sooner than 800 + 500 = 1300 ms after start.
     */
    private static final int MIN_DELAY_TIME = 800;
    private static final int LOGO_HIDDEN_DURING = 300;
    private static Handler handler = new Handler(Looper.myLooper());

    // 是否需要登录，用于判断跳转LoginActivity/MainActivity
    private boolean noNeedLogin = false;

    /**
     * Set when data initialisation reports done, or at once when login is required, since no
     * initialisation runs then.
     */
    private boolean initFinish = false;

    /**
     * Set by the timer callback; paired with initFinish so that navigation waits for both.
     */
    private boolean timerFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 与BaseActivity一样，先应用所选语言
        LanguageSetting.updateLocaleConfig(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // True only if a non-empty token is saved and the remember flag is true; a missing flag
        // counts as false, so login is required by default.
        noNeedLogin = !"".equals(PrefName.getToken()) && MyApplication.getPref().getBoolean("remmberloginstatus", false);
        if (noNeedLogin) {
            InitData initData = new InitData(HomeActivity.this);
            initData.startUpdate(initDataCallBack, false);
        } else {
            // Nothing is loaded before login, so only the timer gates navigation.
            initFinish = true;
        }

        // 启动计时，计时结束且初始化完成后跳转
        startTimer();
    }

    private InitData.InitDataCallBack initDataCallBack = new InitData.InitDataCallBack() {
        @Override
        public void onFinish() {
            // If the timer has not fired yet, its callback sees this flag later and navigates
            // instead.
            initFinish = true;
            if (timerFinish){
                goToNextActivity();
            }
        }
    };

    private void writeVirsicalContact() {
        if (AppUpdate.isVersionChanged())
            PhoneContact.insertOrUpdateVirsicalContact();
    }

    // 设置启动显示时间及初始化完成时的跳转
    private void startTimer() {
        final Timer welcomeTimer = new Timer();
        welcomeTimer.schedule(new TimerTask() {
            @Override
            public void run() { // 到达设置的显示时间
                welcomeTimer.cancel(); // 只用一次，结束计时线程
                // 在主线程置位并判断，与initDataCallBack.onFinish不会交错
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerFinish = true;
                        if (initFinish) {
                            goToNextActivity();
                        }
                    }
                });
            }
        }, MIN_DELAY_TIME);
    }

    protected void goToNextActivity() {
        // Users who skip login get the extra welcome delay; everyone else goes straight to login.
        if (noNeedLogin) {
            startWelcome();
        } else {
            goToLoginActivity();
        }
    }

    // 欢迎界面显示一段时间后进入主界面
    private void startWelcome() {
        final Timer welcomeTimer = new Timer();
        welcomeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                welcomeTimer.cancel(); // 只用一次，结束计时线程
                goToMainActivity();
            }
        }, WELCOME_DURING_TIME);
    }

    /**
     * 跳转到LoginActivity
     */
    private void goToLoginActivity() {
        Intent i = new Intent();
        // 清除其上的Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(this, LoginActivity.class);
        startActivity(i);
        // Called both before and after finish so that neither this screen's exit nor the new
        // screen's entry is animated.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 跳转到MainActivity（若已经登录过，有之前保留的Token信息）
     */
    private synchronized void goToMainActivity() {
        // Set only on the skip-login path; the login path calls cancelForceShowPattern instead.
        MyApplication.setForceShowPattern();
        Intent i = new Intent();
        // 清除其上的Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

}
