/*
 * Sets a new pattern in two steps: the first drawing is held while the user draws it again. A
 * match saves the pattern for the current user and calls modifyComplate. A mismatch shows an error
 * and restarts from the first step. Each step installs its own completion listener through
 * setComplateCallback, and subclasses override modifyComplate to choose where to go next.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.os.Bundle;

import com.syveza.locus.LocusPassWordView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class PatternModifyActivity extends BasePatternActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTip(getString(R.string.pattern_input_tip));
        initFirstPassword();
    }

    private void initFirstPassword() {
        setComplateCallback(new LocusPassWordView.OnCompleteListener() {

            @Override
            public void onError() {
                setError(getString(R.string.pattern_password_lenth_error));
                resetView();
            }

            @Override
            public void onComplete(String password) {
                reInputPassword(password);
                // Clears the first drawing after the second-step listener is installed, so the
                // confirmation starts on an empty grid.
                resetView();
            }
        });
    }

    protected void reInputPassword(final String firstPasswd) {
        setTip(getString(R.string.pattern_re_input_tip));
        setComplateCallback(new LocusPassWordView.OnCompleteListener() {

            @Override
            public void onError() {
                setError(getString(R.string.pattern_password_lenth_error));
                resetView();
            }

            @Override
            public void onComplete(String password) {
                // The first pattern is captured by this listener. Any difference between the two
                // drawings discards it and goes back to the first step.
                if (StringUtil.null2blank(firstPasswd).equals(password)) {
                    PatternUtil.savePassword(password);
                    modifyComplate();
                } else {
                    resetView();
                    setError(getString(R.string.pattern_password_re_input_error));
                    initFirstPassword();
                }
            }
        });
    }

    /**
     * Default finish: a success toast, RESULT_OK and no transition animation. PatternInitActivity
     * overrides this.
     */
    protected void modifyComplate() {
        Util.sendToast(R.string.pattern_password_modify_success);
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }
}
