/*
 * A plain bean for one exception report, with String fields for the report content, type, app and
 * system versions, device name and locale. Each field has a getter and a setter. A field is null
 * until it is set, and nothing here checks or fills any value.
 */
package com.zallevan.officehelper.base.exception.mode;

/**
 * 异常上报内容
 */
public class SaveException {
    private String expContent;
    private String type;
    private String appVersion;
    private String systemVersion;
    private String deviceName;
    private String locale;

    public String getExpContent() {
        return expContent;
    }

    public void setExpContent(String expContent) {
        this.expContent = expContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
