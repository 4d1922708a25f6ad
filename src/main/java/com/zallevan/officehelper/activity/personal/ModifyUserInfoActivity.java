/*
 * Shows the signed-in user's profile, lets the user edit it, and posts the changes back to the
 * server. initData requests getUserInfo, and initValueInfo fills the TextViews, putting the
 * modify_no_info placeholder in empty optional fields. Tapping a row opens InputInfoActivity with
 * a request code, and onActivityResult writes the returned text into the matching TextView; gender
 * is picked in a dialog instead. The toolbar confirm button calls sengUserInfo, which reads the
 * TextViews, turns placeholders into empty strings, checks name and gender, then posts. On success
 * it caches the values in shared preferences and finishes with RESULT_OK.
 */
package com.zallevan.officehelper.activity.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.UpdateUserInfoObjs;
import com.zallevan.officehelper.protocol.result.UpdateUserInfoResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.UserInfoSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

public class ModifyUserInfoActivity extends BaseActivityWithPattern implements View.OnClickListener {
    /**
     * Clickable rows. re_mobile_phone and re_account_email are looked up but get no click listener
     * in setListener, so those two rows only display values.
     */
    private RelativeLayout re_name, re_mobile_phone, re_account_email, re_sex, re_job, re_work_number, re_mail,
            re_telephoneNum, re_desc;
    /**
     * The TextViews carry the edited state: sengUserInfo reads its request values from them. Empty
     * optional fields hold the modify_no_info placeholder text, not an empty string.
     */
    private TextView tv_name, tv_email_account, tv_sex, tv_job, tv_mobile_phone, tv_work_number, tv_mail,
            tv_telephoneNum, tv_desc;
    /**
     * Hidden by initValueInfo when the server returns neither a mobile number nor a login email.
     */
    private TextView cannot_modify_title;

    /**
     * Request codes for startActivityForResult, each tied to one TextView in onActivityResult;
     * HOMEPHONE pairs with tv_work_number.
     */
    private static final int NAME = 1;
    private static final int JOB = 2;
    private static final int HOMEPHONE = 3;
    private static final int EMAIL = 4;
    private static final int TELEPHONE = 5;
    private static final int DESC = 6;

    /**
     * Replaced by each showProgress call; closed by the save callbacks and again in onDestroy if
     * still showing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews can find views, views must exist
        // before listeners are attached, and initData runs last because its callback writes into
        // those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
        initToolBar();
        initViews();
        setListener();
        initData();
    }

    private void setListener() {
        re_name.setOnClickListener(this);
        re_sex.setOnClickListener(this);
        re_job.setOnClickListener(this);
        re_work_number.setOnClickListener(this);
        re_mail.setOnClickListener(this);
        re_telephoneNum.setOnClickListener(this);
        re_desc.setOnClickListener(this);
    }

    private void initViews() {
        re_name = (RelativeLayout) findViewById(R.id.re_name);
        re_mobile_phone = (RelativeLayout) findViewById(R.id.re_mobile_phone);
        re_account_email = (RelativeLayout) findViewById(R.id.re_account_email);
        re_sex = (RelativeLayout) findViewById(R.id.re_sex);
        re_job = (RelativeLayout) findViewById(R.id.re_job);
        re_work_number = (RelativeLayout) findViewById(R.id.re_work_number);
        re_mail = (RelativeLayout) findViewById(R.id.re_mail);
        re_telephoneNum = (RelativeLayout) findViewById(R.id.re_telephoneNum);
        re_desc = (RelativeLayout) findViewById(R.id.re_desc);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_email_account = (TextView) findViewById(R.id.tv_email_account);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_mobile_phone = (TextView) findViewById(R.id.tv_mobile_phone);
        tv_work_number = (TextView) findViewById(R.id.tv_work_number);
        tv_mail = (TextView) findViewById(R.id.tv_mail);
        tv_telephoneNum = (TextView) findViewById(R.id.tv_telephoneNum);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        cannot_modify_title = (TextView) findViewById(R.id.cannot_modify_title);
    }

    /**
     * Cannot be cancelled by touch or back, so only the request callbacks or onDestroy close it
     * while the save is in flight.
     */
    private void showProgress(String title) {
        progressDialog = new ProgressDialog(ModifyUserInfoActivity.this);
        progressDialog.setMessage(title);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Builds the update request from what the screen shows. Mobile and login email are sent as
     * displayed, without placeholder stripping; the other text fields go through getText.
     * Validation happens before the progress dialog opens, so an early return leaves nothing to
     * dismiss.
     */
    private void sengUserInfo() {
        UserInfoSend send = new UserInfoSend();
        send.setToken(PrefName.getToken());
        send.setMobile(tv_mobile_phone.getText().toString());
        send.setLoginEmail(tv_email_account.getText().toString());
        send.setToken(PrefName.getToken());
        send.setLang(LanguageSetting.getCurrLangStr());
        // Name is required: a blank name or one equal to the placeholder shows a toast and aborts
        // the save.
        if (StringUtil.isNotBlank(getText(tv_name.getText().toString()))) {
            send.setUserName(getText(tv_name.getText().toString()));
        } else {
            Util.sendToast(getString(R.string.modify_no_name_toast));
            return;
        }
        // Gender maps woman to 0 and man to 1, the same values initValueInfo reads back from the
        // usersex preference. Blank or placeholder text aborts; any other text sets no gender.
        String sex = tv_sex.getText().toString();
        if (StringUtil.isBlank(sex) || sex.equals(getString(R.string.modify_no_info))) {
            Util.sendToast(getString(R.string.modify_no_sex_toast));
            return;
        } else if (sex.equals(getString(R.string.sex_woman))) {
            send.setGender(0);
        } else if (sex.equals(getString(R.string.sex_man))) {
            send.setGender(1);
        }
        // Optional fields: the placeholder becomes "" and real text is trimmed, so "  Engineer "
        // is sent as "Engineer".
        send.setPosition(getText(tv_job.getText().toString()));
        send.setHomePhone(getText(tv_work_number.getText().toString()));
        send.setTelephoneNum(getText(tv_telephoneNum.getText().toString()));
        send.setMail(getText(tv_mail.getText().toString()));
        send.setDesc(getText(tv_desc.getText().toString()));
        RequestResult saveResult = new RequestResult() {

            @Override
            public ProtocolType getType() {
                return ProtocolType.BASE;
            }

            @Override
            public void onSuccess(Object result) {
                // Dismisses the dialog, caches the sent values locally, then finishes with
                // RESULT_OK so the caller can react to the change.
                progressDialog.dismiss();
                saveValueInfo(send);
                Util.sendToast(getString(R.string.save_person_info_ok));
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(CharSequence failure) {
                // Failure and error both just close the dialog and toast; the screen stays open
                // with the edits intact for another try.
                progressDialog.dismiss();
                Util.sendToast(getString(R.string.save_person_info_failed));
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                progressDialog.dismiss();
                Util.sendToast(getString(R.string.save_person_info_failed));
            }
        };
        showProgress(getString(R.string.modify_user_dialog));

        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/user/updateUserInfo", send, "POST",
                ProtocolType.BASE, saveResult);

    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    private void putString(String key, String value) {
        MyApplication.getPref().edit().putString(key, value).commit();
    }

    private void putInt(String key, int value) {
        MyApplication.getPref().edit().putInt(key, value).commit();
    }

    /**
     * Caches the saved profile in the app preferences. The home-phone value is written under both
     * "userhomephone" and "worknumber". Mobile and login email are not cached. "usersex" is what
     * initValueInfo later uses to show gender.
     */
    private void saveValueInfo(UserInfoSend send) {
        putString("username", send.getUserName());
        putString("userjob", send.getPosition());
        putString("userhomephone", send.getHomePhone());
        putString("useremail", send.getMail());
        putInt("usersex", send.getGender());
        putString("worknumber", send.getHomePhone());
        putString("telemobilenumber", send.getTelephoneNum());
    }

    /**
     * Normalises displayed text for sending: null or blank gives "", the placeholder gives "",
     * anything else is trimmed.
     */
    private String getText(String text) {
        if (StringUtil.isNotBlank(text)) {
            if (text.equals(getString(R.string.modify_no_info))) {
                return "";
            } else {
                return text.trim();
            }
        }
        return "";
    }

    /**
     * Loads the current profile. The failure and error callbacks do nothing, so on a failed load
     * the fields keep their layout defaults and no message appears.
     */
    private void initData() {
        RequestResult userInfoResult = new RequestResult() {

            @Override
            public ProtocolType getType() {
                return ProtocolType.UPDATEUSERINFORESULT;
            }

            @Override
            public void onSuccess(Object result) {
                initValueInfo((UpdateUserInfoResult) result);
            }

            @Override
            public void onFailure(CharSequence failure) {

            }

            @Override
            public void OnErrorResult(CharSequence error) {

            }
        };
        BaseSend send = new BaseSend();
        send.setToken(PrefName.getToken());
        send.setLang(LanguageSetting.getCurrLangStr());
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/user/getUserInfo", send, "POST",
                ProtocolType.UPDATEUSERINFORESULT, userInfoResult);
    }

    /**
     * Only a response with exactly one result object fills the screen; zero or several objects
     * leave every view as it was.
     */
    private void initValueInfo(UpdateUserInfoResult result) {
        final int size = result.getData().getResObjs().size();
        if (size == 0) {
            return;
        }
        if (size == 1) {
            UpdateUserInfoObjs obj = result.getData().getResObjs().get(0);
            // Mobile and login email show an empty string when blank, while the optional fields
            // below show the placeholder instead.
            if (StringUtil.isNotBlank(obj.getMobile())) {
                tv_mobile_phone.setText(obj.getMobile());
            } else {
                tv_mobile_phone.setText("");
            }
            if (StringUtil.isNotBlank(obj.getLoginEmail())) {
                tv_email_account.setText(obj.getLoginEmail());
            } else {
                tv_email_account.setText("");
            }
            // Hides the title only when both mobile and login email are blank.
            if (!StringUtil.isNotBlank(obj.getMobile()) && !StringUtil.isNotBlank(obj.getLoginEmail())) {
                cannot_modify_title.setVisibility(View.GONE);
            }
            // Name is set as returned, with no placeholder fallback.
            tv_name.setText(obj.getUserName());
            if (isBlank(obj.getPosition())) {
                tv_job.setText(getString(R.string.modify_no_info));
            } else {
                tv_job.setText(obj.getPosition());
            }
            if (isBlank(obj.getHomePhone())) {
                tv_work_number.setText(getString(R.string.modify_no_info));
            } else {
                tv_work_number.setText(obj.getHomePhone());
            }
            if (isBlank(obj.getMail())) {
                tv_mail.setText(getString(R.string.modify_no_info));
            } else {
                tv_mail.setText(obj.getMail());
            }
            if (isBlank(obj.getTelephoneNum())) {
                tv_telephoneNum.setText(getString(R.string.modify_no_info));
            } else {
                tv_telephoneNum.setText(obj.getTelephoneNum());
            }
            if (isBlank(obj.getDesc())) {
                tv_desc.setText(getString(R.string.modify_no_info));
            } else {
                tv_desc.setText(obj.getDesc());
            }
            // Gender does not come from the server response but from the cached "usersex"
            // preference. It defaults to 0, so a user who never saved shows as woman. 2 shows the
            // no_name string, and any other value leaves tv_sex unchanged.
            int sex = MyApplication.getPref().getInt("usersex", 0);

            if (sex == 0) {
                tv_sex.setText(getString(R.string.sex_woman));
            } else if (sex == 1) {
                tv_sex.setText(getString(R.string.sex_man));
            } else if (sex == 2) {
                tv_sex.setText(getString(R.string.no_name));
            }
        }
    }

    /**
     * True for null or blank input, the inverse of StringUtil.isNotBlank.
     */
    private boolean isBlank(String info) {
        return !StringUtil.isNotBlank(info);
    }

    /**
     * left_btn and right_text_btn are reached as static fields of NewToolBar after the toolbar is
     * built with this activity.
     */
    private void initToolBar() {
        NewToolBar toolBar = new NewToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.modify_user_info));
        toolBar.showRightTextButton();
        // Leaving via the toolbar back button returns RESULT_OK even when nothing was saved.
        NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        NewToolBar.right_text_btn.setText(getString(R.string.modify_user_ok));
        NewToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sengUserInfo();
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            this.finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.re_name:
            intent.putExtra("title", getString(R.string.input_user_info_name));
            intent.putExtra("msg", getString(R.string.input_user_info_name_msg));
            if (isNullString(tv_name.getText().toString())) {
                intent.putExtra("info", "");
            } else {
                intent.putExtra("info", tv_name.getText().toString());
            }
            toActivity(intent, NAME);
            break;
        // Gender uses an in-place dialog, not a child activity, so it has no request code.
        case R.id.re_sex:
            showInfoDialog();
            break;
        case R.id.re_job:
            intent.putExtra("title", getString(R.string.input_user_info_job));
            intent.putExtra("msg", getString(R.string.input_user_info_job_msg));
            if (isNullString(tv_job.getText().toString())) {
                intent.putExtra("info", "");
            } else {
                intent.putExtra("info", tv_job.getText().toString());
            }
            toActivity(intent, JOB);
            break;
        case R.id.re_work_number:
            intent.putExtra("title", getString(R.string.input_user_info_homephone));
            intent.putExtra("msg", getString(R.string.input_user_info_homephone_msg));
            if (isNullString(tv_work_number.getText().toString())) {
                intent.putExtra("info", "");
            } else {
                intent.putExtra("info", tv_work_number.getText().toString());
            }
            toActivity(intent, HOMEPHONE);
            break;
        case R.id.re_telephoneNum:
            intent.putExtra("title", getString(R.string.input_user_info_telephone_num_msg));
            intent.putExtra("msg", getString(R.string.input_user_info_telephone_num));
            if (isNullString(tv_telephoneNum.getText().toString())) {
                intent.putExtra("info", "");
            } else {
                intent.putExtra("info", tv_telephoneNum.getText().toString());
            }
            toActivity(intent, TELEPHONE);
            break;
        case R.id.re_mail:
            intent.putExtra("title", getString(R.string.input_user_info_email));
            intent.putExtra("msg", getString(R.string.input_user_info_email_msg));
            if (isNullString(tv_mail.getText().toString())) {
                intent.putExtra("info", "");
            } else {
                intent.putExtra("info", tv_mail.getText().toString());
            }
            toActivity(intent, EMAIL);
            break;
        case R.id.re_desc:
            intent.putExtra("title", getString(R.string.input_user_info_desc_msg));
            intent.putExtra("msg", getString(R.string.input_user_info_desc));
            if (isNullString(tv_desc.getText().toString())) {
                intent.putExtra("info", "");
            } else {
                intent.putExtra("info", tv_desc.getText().toString());
            }
            toActivity(intent, DESC);
            break;
        }
    }

    /**
     * True only when the text equals the placeholder. Blank text returns false, but that text is
     * then passed on as is, which is still blank.
     */
    private boolean isNullString(String str) {
        if (StringUtil.isNotBlank(str)) {
            if (str.equals(getString(R.string.modify_no_info))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled edit keeps the old text. The returned text is
        // written verbatim: an emptied field shows blank instead of the placeholder, and getText
        // sends it as "" either way. Unknown request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            String info = data.getStringExtra("info");
            switch (requestCode) {
            case NAME:
                tv_name.setText(info);
                break;
            case JOB:
                tv_job.setText(info);
                break;
            case HOMEPHONE:
                tv_work_number.setText(info);
                break;
            case EMAIL:
                tv_mail.setText(info);
                break;
            case TELEPHONE:
                tv_telephoneNum.setText(info);
                break;
            case DESC:
                tv_desc.setText(info);
                break;
            }
        }
    }

    /**
     * Opens InputInfoActivity for a result, carrying the extras filled in by onClick and the
     * request code that onActivityResult uses to pick the field.
     */
    private void toActivity(final Intent intent, final int requestCode) {
        intent.setClass(ModifyUserInfoActivity.this, InputInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
    }

    private void showInfoDialog() {
        // The dialog is shown first so its window exists before the width, gravity and custom
        // content view are applied.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Width comes from the window_width dimension and height wraps the content, centred on
        // screen.
        int width = this.getResources().getDimensionPixelOffset(R.dimen.window_width);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(R.layout.setting_userinfo_dialog);
        LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
        TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
        LinearLayout ll_content1 = (LinearLayout) window.findViewById(R.id.ll_content1);
        LinearLayout ll_content2 = (LinearLayout) window.findViewById(R.id.ll_content2);
        tv_title.setText(getString(R.string.sex));
        // The first option is man and the second is woman. A choice only changes tv_sex;
        // sengUserInfo turns that text into 1 or 0 when saving.
        tv_content1.setText(getString(R.string.sex_man));
        tv_content2.setText(getString(R.string.sex_woman));
        ll_content1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_sex.setText(getString(R.string.sex_man));
                dialog.cancel();
            }
        });
        ll_content2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_sex.setText(getString(R.string.sex_woman));
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed, for example mid-save,
        // so its window is not left attached to a dead activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
