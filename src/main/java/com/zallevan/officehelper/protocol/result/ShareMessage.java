/*
 * Holds a single resObj string; unlike the reply classes here, it does not extend BaseResult.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * @title 分享消息
 */
public class 	ShareMessage {
    private String resObj;

    public String getResObj() {
        return resObj;
    }

    public void setResObj(String resObj) {
        this.resObj = resObj;
    }
}
