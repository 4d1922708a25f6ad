/*
 * Request carrying one access_token; the property name becomes the parameter name, so keep it
 * unchanged.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 根据授权token获取用户
 */
public class GetAuthorUserId {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
