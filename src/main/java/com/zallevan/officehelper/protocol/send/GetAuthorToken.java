/*
 * Request for an authorization token. Jackson names properties after the getters, so getClient_id
 * yields the name client_id; renaming a getter renames the sent parameter.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 获取授权token（属性名即请求参数名）
 */
public class GetAuthorToken {
    private String client_id;
    private String client_secret;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }
}
