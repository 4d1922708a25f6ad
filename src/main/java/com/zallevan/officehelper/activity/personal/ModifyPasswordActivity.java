/*
 * Lets the signed-in user change their password. The save button reads the current, new and
 * repeated passwords and checks the new one locally. It then posts the old and new passwords to
 * the server's updatePwd path behind a non-cancelable progress dialog. Every server callback
 * dismisses that dialog, but only success reaches modifySuccess. The "isChange" launch extra
 * decides what follows success: logging off and returning to MainActivity with the "Logoff"
 * action, or saving the new password in shared preferences.
 */
package com.zallevan.officehelper.activity.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.ChangPassword;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

public class ModifyPasswordActivity extends BaseActivityWithPattern {
    /**
     * Read from the "isChange" extra in onCreate, defaulting to false; selects between logging off
     * and storing the new password after a successful change.
     */
    public boolean isChange = false;
    /**
     * Recreated by showProgress before each request; all three RequestResult callbacks dismiss it
     * and assume it is already set.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        isChange = getIntent().getBooleanExtra("isChange", false);
        initView();
        initToolbar();
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        NewToolBar toolBar = new NewToolBar(this);
        toolBar.setToolbarCentreText(ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()));
        NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    /**
     * 布局初始化
     */
    private void initView() {
        // Shows the stored "fullUserid" preference, or an empty string when absent, as the account
        // being changed.
        String currAccount = MyApplication.getPref().getString("fullUserid", "");
        ((TextView) findViewById(R.id.modify_default_passwd_current_user_value_tv)).setText(currAccount);
        findViewById(R.id.modify_default_passwd_save_bt).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        attempSaveNewPassword();
                    }
                });
    }

    protected void attempSaveNewPassword() {

        EditText orgilPasswdEditText = (EditText) findViewById(R.id.modify_default_passwd_current_passwd_value_et);
        final EditText newPasswdEditText = (EditText) findViewById(R.id.modify_default_passwd_new_passwd_value_et);
        EditText repeatPasswdEditText = (EditText) findViewById(R.id.modify_default_passwd_repeat_passwd_value_et);

        String orginPasswd = orgilPasswdEditText.getText().toString();
        // Final so the success callback can hand it to modifySuccess once the request completes.
        final String newPasswd = newPasswdEditText.getText().toString();
        String repeatPasswd = repeatPasswdEditText.getText().toString();

        // Checks run in order and stop at the first failure: empty, under 8, over 20, then
        // mismatch with the repeat field. For example, a 21-character password gets the
        // 20-character toast even if the repeat differs. The current password is sent as typed,
        // with no local check.
        if ("".equals(newPasswd)) {
            newPasswdEditText.setError(getString(R.string.personal_null_password));
        } else if (newPasswd.length() < 8) {
            Util.sendToast(R.string.passwd_8_error);
        } else if (newPasswd.length() > 20) {
            Util.sendToast(R.string.passwd_20_error);
        } else if (!newPasswd.equals(repeatPasswd)) {
            repeatPasswdEditText.setError(getString(R.string.personal_diffrence_password));
        } else {
            // The dialog cannot be cancelled by touch or back, so the screen stays covered until
            // one of the callbacks below dismisses it.
            showProgress();
            ChangPassword password = new ChangPassword();
            password.setNewPassword(newPasswd);
            password.setOldPassword(orginPasswd);

            RequestResult modifyPasswdResult = new RequestResult() {

                @Override
                public void onSuccess(Object result) {
                    progressDialog.dismiss();
                    modifySuccess(newPasswd);
                }

                @Override
                public void onFailure(CharSequence failure) {
                    progressDialog.dismiss();
                    Util.sendToast(failure);
                }

                @Override
                public void OnErrorResult(CharSequence error) {
                    progressDialog.dismiss();
                    Util.sendToast(error);
                }
            };

            // Posts the ChangPassword body to the PrefName server URL with
            // /helper/client/updatePwd appended; the outcome arrives through modifyPasswdResult.
            HttpProtocolService.sendProtocol(
                    PrefName.getServerUrl() + "/helper/client/updatePwd",
                    password, "POST", ProtocolType.BASE, modifyPasswdResult);
        }
    }

    protected void modifySuccess(String newPasswd) {
        Util.sendToast(R.string.personal_change_password_success);

        // The success toast has already shown; only the isChange path leaves this screen, while
        // the other branch stays open.
        if (isChange) {
            LogOff.startLogoff(new LogOff.OnLogoffFinish() {

                @Override
                public void logoffFinish() {
                    Intent intent = new Intent(ModifyPasswordActivity.this, MainActivity.class);
                    intent.setAction("Logoff");
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity so
                    // it receives the Logoff action at the top of the stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            // commit writes synchronously, so the stored password is updated before this method
            // returns.
            getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE).edit().putString("userpasswd", newPasswd).commit();
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.personal_change_password_progress));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void finishActivity() {
        this.finish();
    }
}
