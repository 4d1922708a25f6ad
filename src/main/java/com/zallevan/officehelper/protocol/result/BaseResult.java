/*
 * Shared envelope for server replies. Every int field defaults to 0 when its key is absent, so a
 * reply that omits result reads as success.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 请求返回结果基类：result 为 0 表示成功，否则 msg 为错误提示，force 为 9 表示需要重新登录。
 * Subclasses declare their own data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResult {
    private int result;
    private String msg;
    /**
     * An int here, while AppVersionInfo reads a boolean force and for that reason does not extend
     * this class.
     */
    private int force;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }
}
