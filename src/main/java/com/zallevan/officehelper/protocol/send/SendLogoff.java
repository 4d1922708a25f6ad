/*
 * Request bean whose only property, devToken, identifies the device for the call.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 注销设备
 */
public class SendLogoff {
    private String devToken;

    public String getDevToken() {
        return devToken;
    }

    public void setDevToken(String devToken) {
        this.devToken = devToken;
    }
}
