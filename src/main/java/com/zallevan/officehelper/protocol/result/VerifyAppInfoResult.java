/*
 * Answer to verifying a QR-code app: data wraps a resObj that holds the app's name, brief and
 * logo. Every level is a plain bean, so a missing level leaves its parent's field null, and a
 * caller must check data, then resObj, before reading a value.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * @title 验证二维码应用结果：data.resObj 为应用信息
 */
public class VerifyAppInfoResult extends BaseResult {
    private AppInfoResult data;

    public AppInfoResult getData() {
        return data;
    }

    public void setData(AppInfoResult data) {
        this.data = data;
    }

    /**
     * Intermediate wrapper whose only content is resObj.
     */
    public static class AppInfoResult {
        private AppInfoData resObj;

        public AppInfoData getResObj() {
            return resObj;
        }

        public void setResObj(AppInfoData resObj) {
            this.resObj = resObj;
        }

        /**
         * appLogo is a path on the server.
         */
        public static class AppInfoData {
            private String appLogo;
            private String appBrief;
            private String appName;

            public String getAppLogo() {
                return appLogo;
            }

            public void setAppLogo(String appLogo) {
                this.appLogo = appLogo;
            }

            public String getAppBrief() {
                return appBrief;
            }

            public void setAppBrief(String appBrief) {
                this.appBrief = appBrief;
            }

            public String getAppName() {
                return appName;
            }

            public void setAppName(String appName) {
                this.appName = appName;
            }
        }
    }
}
