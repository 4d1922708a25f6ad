package com.zallevan.officehelper.model;

/**
 * 应用列表请求协议
 * 
 * @ClassName: GetAppInfo
 * 
 */
public class GetAppInfo {

    /**
     * 应用UID
     */
    private String appId;
    /**
     * android
     */
    private String appFormat = "android";

    public GetAppInfo() {
        super();
    }

    /**
     * 获取 应用UID
     * 
     * @return appId 应用UID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 设置 应用UID
     * 
     * @param appId
     *            应用UID
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * appFormat starts as "android" and changes only through setAppFormat. appId stays null until
     * set.
     */
    public String getAppFormat() {
        return appFormat;
    }

    public void setAppFormat(String appFormat) {
        this.appFormat = appFormat;
    }
}
