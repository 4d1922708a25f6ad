/*
 * Base request bean supplying token and lang to each subclass, such as UserInfoSend, so they
 * travel together with the subclass's own fields.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 带token和语言的请求参数
 */
public class BaseSend {
    private String token;
    private String lang;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
