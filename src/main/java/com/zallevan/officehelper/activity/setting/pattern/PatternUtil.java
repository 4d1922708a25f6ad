/*
 * Stores pattern-lock state in the app's shared preferences. The pattern itself is kept under a
 * key built from a fixed prefix plus the current user id, so each account has its own pattern, and
 * two app-wide flags record whether the feature is on and whether setup has run. Every write uses
 * commit(), which writes synchronously. needShowPattern combines the enabled flag with the
 * presence of a pattern.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

public class PatternUtil {
    private static final String PASSWORD_SAVE_PRIFEX = "pattern_password_for_";

    public static void savePassword(String passwd) {
        MyApplication.getPref().edit().putString(PASSWORD_SAVE_PRIFEX + PrefName.getCurrUserId(), passwd).commit();
    }

    public static String getPassword() {
        // Returns null when the current user has no saved pattern; hasPassword depends on that
        // null.
        return MyApplication.getPref().getString(PASSWORD_SAVE_PRIFEX + PrefName.getCurrUserId(), null);
    }

    public static void clearPasswd() {
        MyApplication.getPref().edit().remove(PASSWORD_SAVE_PRIFEX + PrefName.getCurrUserId()).commit();
    }

    public static boolean hasPassword() {
        return getPassword() != null;
    }

    /**
     * 是否启动手势密码功能
     */
    public static boolean getPatternEnableStatus() {
        // Defaults to true, so the feature counts as on until it is switched off.
        return MyApplication.getPref().getBoolean("use.pattern.passwrod", true);
    }

    public static void setPatternEnableStatus(boolean status) {
        MyApplication.getPref().edit().putBoolean("use.pattern.passwrod", status).commit();
    }

    public static void setPasswordHadInit() {
        MyApplication.getPref().edit().putBoolean("has.init.pattern.passwrod", true).commit();
    }

    public static boolean isPasswordNeedInit() {
        // Negated, with a default of false: this returns true until setPasswordHadInit has been
        // called once.
        return !MyApplication.getPref().getBoolean("has.init.pattern.passwrod", false);
    }

    /**
     * 是否需要显示手势密码验证界面（已启用且已设置密码）
     */
    public static boolean needShowPattern() {
        return getPatternEnableStatus() && hasPassword();
    }
}
