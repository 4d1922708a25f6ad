/*
 * Runs first-time pattern setup, using the draw-twice flow of PatternModifyActivity plus a skip
 * link. It marks setup as done as soon as the screen opens. After a confirmed pattern is saved, it
 * leaves for MainActivity, or for ModifyDefaultPasswordActivity when a non-guest user's stored
 * account password equals a fixed string.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.content.Intent;
import android.os.Bundle;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.ModifyDefaultPasswordActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

public class PatternInitActivity extends PatternModifyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSkip();
        // The flag is set when the screen opens, so isPasswordNeedInit returns false even if the
        // user skips or leaves without saving a pattern.
        PatternUtil.setPasswordHadInit();
    }

    @Override
    protected void modifyComplate() {
        Intent intent = new Intent();
        Class<?> cls = MainActivity.class;
        boolean isGuestUser = MyApplication.getPref().getBoolean("isGuestUser", false);
        // Guest users go to MainActivity without this password check.
        if (!isGuestUser && "DEFAULT_PASSWORD_PLACEHOLDER".equals(PrefName.getCurrUserPasswd())) {
            cls = ModifyDefaultPasswordActivity.class;
        }

        // FLAG_ACTIVITY_CLEAR_TOP clears activities above the target when the target is already in
        // the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, cls);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
    }
}
