/*
 * Unlocks the app by comparing a drawn pattern with the current user's stored pattern. The user
 * gets five failed attempts; after that the pattern is cleared, the user is logged off and the
 * login screen opens. The forgot link opens a dialog that checks the account password instead; a
 * match clears the pattern and unlocks. The back key asks whether to exit. Success returns
 * RESULT_OK, and cancelling opens MainActivity with the action "out"; both exits call
 * removeBgStartTime.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syveza.locus.LocusPassWordView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class PatternLoginActivity extends BasePatternActivity {
    public static final String EXT_LOGIN_SUCCESS = "login.seccess";
    private static final int MAX_ERROR_TIMES = 5;

    /**
     * Attempts left. It counts down from MAX_ERROR_TIMES, is reset in every onCreate and is not
     * saved anywhere.
     */
    private int errorCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorCount = MAX_ERROR_TIMES;
        // The stored pattern is read once, when the screen is created, and the listener compares
        // every drawing against this value.
        final String passwd = StringUtil.null2blank(PatternUtil.getPassword());
        setComplateCallback(new LocusPassWordView.OnCompleteListener() {

            @Override
            public void onError() {
                onEnterError();
            }

            @Override
            public void onComplete(String password) {
                if (passwd.equals(password)) {
                    finishSuccess();
                } else {
                    onEnterError();
                }
            }

            private void onEnterError() {
                // Example: the count starts at 5, so the fourth wrong drawing leaves 1 and the
                // message shows 1; the fifth brings it to 0 and takes the logoff branch.
                errorCount--;
                if (errorCount == 0) {
                    PatternUtil.clearPasswd();
                    // The order here is: clear the pattern, log off, open MainActivity with "out"
                    // and close this screen, show the toast, then start LoginActivity.
                    LogOff.startLogoff(null);
                    finishCancel();
                    Util.sendToast(R.string.pattern_password_error_to_logoff);
                    startActivity(new Intent(PatternLoginActivity.this, LoginActivity.class));
                } else {
                    // errorCount fills the format argument in the string resource, so the message
                    // shows how many attempts remain.
                    setError(getString(R.string.pattern_password_error, errorCount));
                    resetView();
                }
            }
        });

        TextView forgotView = enableForgotView();
        forgotView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupPasswdDialog();
            }
        });
    }

    /**
     * Shows a bottom-anchored, full-width dialog at 95% opacity, raised by the title-height
     * dimension, and asks for the account password. A match clears the pattern before unlocking; a
     * mismatch only shows a toast. The dialog closes in both cases, so a retry means tapping the
     * forgot link again.
     */
    protected void popupPasswdDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.alert_verify_passwd);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        int yPostion = getResources().getDimensionPixelOffset(R.dimen.title_height_share);
        lp.x = 0;
        lp.y = yPostion;
        lp.alpha = 0.95F;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String passwd = PrefName.getCurrUserPasswd();
                String input = editText.getText().toString();
                if (passwd.equals(input)) {
                    // With no stored pattern, needShowPattern returns false, so this screen is not
                    // required again until a new pattern is saved.
                    PatternUtil.clearPasswd();
                    finishSuccess();
                } else {
                    Util.sendToast(R.string.pattern_input_passwd_error);
                }
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of going to the superclass, and the method
        // returns false. All other keys go to the superclass, and its result is returned.
        boolean flag = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            dialog();
            break;
        default:
            flag = super.onKeyDown(keyCode, event);
            break;
        }
        return flag;
    }

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_app));
        builder.setPositiveButton(getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishCancel();
            }
        });
        builder.setNegativeButton(getString(R.string.exit_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog cannot be dismissed by back or by touching outside it, so the user must pick
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Called when the drawn pattern matches and when the forgot-password check succeeds. It
     * returns RESULT_OK to the caller without a transition animation.
     */
    private void finishSuccess() {
        Util.print("手势认证成功，清除计数");
        BaseActivityWithPattern.removeBgStartTime();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Used by the exit dialog and when attempts run out. It hands control to MainActivity with the
     * action "out" and FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void finishCancel() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("out");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        BaseActivityWithPattern.removeBgStartTime();
        finish();
    }
}
