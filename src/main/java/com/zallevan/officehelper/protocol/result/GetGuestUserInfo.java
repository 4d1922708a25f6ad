/*
 * Reply carrying a guest account's user id and password as two plain strings next to the fields
 * inherited from BaseResult.
 */
package com.zallevan.officehelper.protocol.result;

public class GetGuestUserInfo extends BaseResult {
    /**
     * Both fields stay null until their setters run.
     */
    private String guestUserId;
    private String password;

    public String getGuestUserId() {
        return guestUserId;
    }

    public void setGuestUserId(String guestUserId) {
        this.guestUserId = guestUserId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
