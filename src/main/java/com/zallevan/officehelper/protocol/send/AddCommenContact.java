/*
 * Request bean with a single userId property naming the contact the call acts on.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 添加/删除常用联系人
 */
public class AddCommenContact {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
