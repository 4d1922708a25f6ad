/*
 * Password reset request: it identifies the user by userId and phoneUnique, carries the new
 * password, and records in resetType whether the reset goes by mail or by phone.
 */
package com.zallevan.officehelper.protocol.send;

public class ResetPassword {

    /** 邮箱 */
    public static final int RESET_TYPE_MAIL = 1;

    /** 手机号 */
    public static final int RESET_TYPE_PHONE = 2;

    private String userId;
    private String phoneUnique;
    private String password;
    // 密码找回方式
    private int resetType;

    public String getPhoneUnique() {
        return phoneUnique;
    }

    public void setPhoneUnique(String phoneUnique) {
        this.phoneUnique = phoneUnique;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getResetType() {
        return resetType;
    }

    /**
     * Any int is accepted here. Callers are expected to pass RESET_TYPE_MAIL (1) or
     * RESET_TYPE_PHONE (2); the default of 0 matches neither constant.
     */
    public void setResetType(int resetType) {
        this.resetType = resetType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
