package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfo;

/**
 * 
 * @ClassName: AuthorParam
 * @Description: 授权回调查询参数
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorParam {
    /**
     * token信息
     */
    private AuthorTokenInfo token;

    /**
     * 用户信息
     */
    private AuthorUserInfo user;

    /**
     * No-arg constructor for Jackson. JSON keys other than token and user are ignored, per the
     * class annotation.
     */
    public AuthorParam() {
        super();
    }

    /**
     * 获取 token信息
     * 
     * @return token token信息
     */
    public AuthorTokenInfo getToken() {
        // Null when the parsed JSON had no token entry.
        return token;
    }

    /**
     * 设置 token信息
     * 
     * @param token
     *            token信息
     */
    public void setToken(AuthorTokenInfo token) {
        this.token = token;
    }

    /**
     * 获取 用户信息
     * 
     * @return user 用户信息
     */
    public AuthorUserInfo getUser() {
        // Null when the parsed JSON had no user entry.
        return user;
    }

    /**
     * 设置 用户信息
     * 
     * @param user
     *            用户信息
     */
    public void setUser(AuthorUserInfo user) {
        this.user = user;
    }
}
