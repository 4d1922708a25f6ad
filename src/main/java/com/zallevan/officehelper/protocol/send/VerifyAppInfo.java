/*
 * Request carrying a client id, a fingerprint and an app key as three plain strings, each null
 * until set.
 */
package com.zallevan.officehelper.protocol.send;

public class VerifyAppInfo {
    private String clientid;
    /**
     * A plain string with no format check; whatever is set here is sent as is.
     */
    private String fingerprint;
    private String appkey;

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
