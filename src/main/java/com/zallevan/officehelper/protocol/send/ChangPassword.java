/*
 * Password-change request with the old and new passwords as two String properties; the bean checks
 * neither for emptiness nor equality.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 修改密码，新旧密码均为明文
 */
public class ChangPassword {
    private String oldPassword;
    private String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
