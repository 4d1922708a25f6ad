/*
 * Builds the settings screen and keeps it in step with stored preferences. onCreateView inflates
 * the layout, binds the child views and registers this fragment as the click listener for every
 * row and switch. Each onResume then refreshes the user name, department and job, the version
 * line, the language label, the two notification switches and the round user photo, so edits made
 * on other screens show on return. onClick dispatches on the view id: it opens another screen,
 * flips a notification preference and redraws its switch pair, or starts an update check.
 */
package com.zallevan.officehelper.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.ServerActivity;
import com.zallevan.officehelper.activity.personal.PersonalActivity;
import com.zallevan.officehelper.activity.setting.DownLoadManagerActivity;
import com.zallevan.officehelper.activity.setting.IdeaFeedBackActivity;
import com.zallevan.officehelper.activity.setting.LanguageSettingActivity;
import com.zallevan.officehelper.activity.setting.pattern.SettingPatternActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.setting.AppUpdate;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

/**
 * 设置界面
 *
 */
public class SetingFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView finds every child view through it, so onCreateView
     * must set it first.
     */
    private View view;
    private RelativeLayout download_manager;
    private RelativeLayout re_password_patarn;
    private RelativeLayout re_lanague;
    private RelativeLayout re_feedback;
    private RelativeLayout re_version;
    private RelativeLayout re_server;
    private RelativeLayout personal_info;
    /**
     * The four switch images form two pairs, one for message push and one for system
     * notifications. In each pair exactly one image is visible: the open image while the
     * preference is on, the close image otherwise.
     */
    private ImageView switch_close_msg;
    private ImageView switch_open_msg;
    private ImageView switch_open_systems;
    private ImageView switch_close_systems;
    private TextView version;
    private ImageView iv_photo;
    private TextView tv_name;
    private TextView tv_job;
    private TextView tv_lang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the root's layout parameters from the XML are not resolved against a
        // container; the returned view is attached by the fragment machinery.
        view = inflater.inflate(R.layout.activity_setting, null);
        // initView must run before setListener, because setListener calls methods on the fields
        // that initView fills.
        initView();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so values saved by the personal,
        // language or notification screens appear when the user comes back.
        updateUserInfo();
        initSettingData();
        updatePhoto();
    }

    /**
     * The job line joins department and job with two spaces only when the department is non-blank,
     * so "Sales" and "Clerk" give "Sales  Clerk" and a blank department gives just "Clerk". Any
     * exception, such as a failed package lookup, is swallowed and skips the remaining steps, so
     * later fields keep their previous text.
     */
    private void updateUserInfo() {
        try {
            tv_name.setText(MyApplication.getPref().getString("username", getActivity().getString(R.string.no_name)));
            String dept = MyApplication.getPref().getString("userdept", "");
            String job = MyApplication.getPref().getString("userjob", "");
            if (StringUtil.isNotBlank(dept)) {
                tv_job.setText(dept + "  " + job);
            } else {
                tv_job.setText(job);
            }
            // Reads the versionName of this app's own installed package.
            String number = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            String str = getActivity().getString(R.string.setting_version) + "  ";
            String numStr = str + number;
            // Only the version number after the label is coloured: with a label "V" the prefix is
            // "V  " (length 3), numStr "V  1.2" has length 6, and the span covers indexes 3 to 6,
            // that is "1.2".
            SpannableStringBuilder s = buildSearchColor(numStr, str.length(), numStr.length());
            version.setText(s);
            showSelectImage(LanguageSetting.getCurrLang());
        } catch (Exception e) {
        }
    }

    /**
     * Returns str as a span builder and colours the range [start, end) with text_color1 only when
     * start is non-negative and below end, str is non-blank and end fits in str. Any other input
     * returns the text uncoloured rather than throwing.
     */
    private SpannableStringBuilder buildSearchColor(String str, int start,
                                                    int end) {
        SpannableStringBuilder ss = new SpannableStringBuilder(str);
        if (start < 0 || start >= end || StringUtil.isBlank(str)) {
            return ss;
        }
        if (end <= str.length()) {
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_color1));
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Maps the current language code to its label: the system option uses a localized string,
     * Chinese and English use fixed names, and any other code leaves the label unchanged.
     */
    private void showSelectImage(int i) {
        switch (i) {
            case LanguageSetting.LANG_TYPE_SYSTEM:
                tv_lang.setText(getString(R.string.setting_language_by_system));
                break;
            case LanguageSetting.LANG_TYPE_CN:
                tv_lang.setText(LanguageSetting.LANG_NAME_CN);
                break;
            case LanguageSetting.LANG_TYPE_EN:
                tv_lang.setText(LanguageSetting.LANG_NAME_EN);
                break;
        }
    }

    /**
     * Shows the cached photo at once if the loader returns it, otherwise the default login icon;
     * the callback, when the loader calls it, replaces the image with a rounded version of the
     * downloaded bitmap.
     */
    private void updatePhoto() {
        AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                iv_photo.setImageBitmap(ImageTool.getRoundedBlodBitmap(imageDrawable));
            }
        };
        // An empty default is passed to the loader when no photo URL has been stored.
        String photoUrl = MyApplication.getPref()
                .getString("userphotoweb", "");
        Bitmap bitmap = new AsyncImageLoader().loadDrawable(photoUrl,
                imageCallback);
        if (bitmap != null) {
            iv_photo.setImageBitmap(ImageTool.getRoundedBlodBitmap(bitmap));
        } else {
            iv_photo.setImageResource(R.drawable.ico_login);
        }
    }

    /**
     * Casts must match the view types in activity_setting, or a ClassCastException is thrown here.
     */
    private void initView() {
        personal_info = (RelativeLayout) view.findViewById(R.id.personal_info);
        re_server = (RelativeLayout) view.findViewById(R.id.re_server);
        download_manager = (RelativeLayout) view
                .findViewById(R.id.download_manager);
        re_password_patarn = (RelativeLayout) view
                .findViewById(R.id.re_password_patarn);
        re_lanague = (RelativeLayout) view.findViewById(R.id.re_lanague);
        re_feedback = (RelativeLayout) view.findViewById(R.id.re_feedback);
        re_version = (RelativeLayout) view.findViewById(R.id.re_version);
        switch_open_msg = (ImageView) view
                .findViewById(R.id.iv_switch_open_notification_msg);
        switch_close_msg = (ImageView) view
                .findViewById(R.id.iv_switch_close_notification_msg);
        switch_open_systems = (ImageView) view
                .findViewById(R.id.iv_switch_open_systems);
        switch_close_systems = (ImageView) view
                .findViewById(R.id.iv_switch_close_systems);
        iv_photo = (ImageView) view
                .findViewById(R.id.iv_photo);
        tv_name = (TextView) view
                .findViewById(R.id.tv_name);
        tv_job = (TextView) view
                .findViewById(R.id.tv_job);
        tv_lang = (TextView) view
                .findViewById(R.id.tv_lang);

        version = (TextView) view.findViewById(R.id.version);
    }

    /**
     * A single listener serves all rows; onClick tells them apart by view id, so a new row needs
     * both a registration here and a case there.
     */
    private void setListener() {
        personal_info.setOnClickListener(this);
        re_password_patarn.setOnClickListener(this);
        re_lanague.setOnClickListener(this);
        re_feedback.setOnClickListener(this);
        re_version.setOnClickListener(this);
        switch_open_msg.setOnClickListener(this);
        switch_close_msg.setOnClickListener(this);
        switch_open_systems.setOnClickListener(this);
        switch_close_systems.setOnClickListener(this);
        download_manager.setOnClickListener(this);
        re_server.setOnClickListener(this);
    }

    private void initSettingData() {
        initNotifyStatus();
    }

    /**
     * Redraws both switch pairs from the stored preferences, so what is shown always follows the
     * saved value and not the last tap.
     */
    private void initNotifyStatus() {
        if (PrefName.getIsMsgNotify()) {
            switch_open_msg.setVisibility(View.VISIBLE);
            switch_close_msg.setVisibility(View.GONE);
        } else {
            switch_open_msg.setVisibility(View.GONE);
            switch_close_msg.setVisibility(View.VISIBLE);
        }
        if (PrefName.getIsSystemsNotify()) {
            switch_open_systems.setVisibility(View.VISIBLE);
            switch_close_systems.setVisibility(View.GONE);
        } else {
            switch_open_systems.setVisibility(View.GONE);
            switch_close_systems.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 个人信息
            case R.id.personal_info:
                Intent intent = new Intent(getActivity(),
                        PersonalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            // 下载管理
            case R.id.download_manager:
                Intent inte = new Intent(getActivity(),
                        DownLoadManagerActivity.class);
                inte.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(inte);
                break;
            // 关闭信息推送
            case R.id.iv_switch_open_notification_msg:
                // Only the visible image of a pair can be tapped, so tapping the open image turns
                // the preference off and initNotifyStatus then swaps the pair; the three cases
                // below work the same way.
                PrefName.setIsMsgNotify(false);
                initNotifyStatus();
                break;
            // 开启信息推送
            case R.id.iv_switch_close_notification_msg:
                PrefName.setIsMsgNotify(true);
                initNotifyStatus();
                break;
            // 关闭系统通知推送
            case R.id.iv_switch_open_systems:
                PrefName.setIsSystemsNotify(false);
                initNotifyStatus();
                break;
            // 开启系统通知推送
            case R.id.iv_switch_close_systems:
                PrefName.setIsSystemsNotify(true);
                initNotifyStatus();
                break;
            // 密码模式
            case R.id.re_password_patarn:
                startActivity(new Intent(getActivity(),
                        SettingPatternActivity.class));
                break;
            // 语言设置
            case R.id.re_lanague:
                // Started for a result with request code 12, which the fragment's result callback
                // receives when the language screen returns.
                startActivityForResult(new Intent(getActivity(),
                        LanguageSettingActivity.class), 12);
                break;
            // 意见反馈
            case R.id.re_feedback:
                startActivity(new Intent(getActivity(),
                        IdeaFeedBackActivity.class));
                break;
            // 服务器
            case R.id.re_server:
                Intent intentt = new Intent();
                intentt.setClass(getActivity(), ServerActivity.class);
                startActivity(intentt);
                break;
            // 检查新版本
            case R.id.re_version:
                // The progress dialog flag is set on this AppUpdate instance before
                // checkNewVersion is called.
                AppUpdate appUpdate = new AppUpdate(getActivity());
                appUpdate.showProgressDialog(true);
                appUpdate.checkNewVersion();
                break;
            // Clicks from views not listed above are ignored.
            default:
                break;
        }
    }
}
