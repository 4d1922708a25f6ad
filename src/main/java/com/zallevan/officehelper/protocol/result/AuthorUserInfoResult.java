package com.zallevan.officehelper.protocol.result;

/**
 * Result carrying a single AuthorUserInfo in data.resObj. Both data and resObj start as null.
 */
public class AuthorUserInfoResult extends BaseResult {
    private AuthorUserInfoData data;

    /**
     * @return the data
     */
    public AuthorUserInfoData getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(AuthorUserInfoData data) {
        this.data = data;
    }

    /**
     * This class is static, so it needs no enclosing AuthorUserInfoResult to be created.
     */
    public static class AuthorUserInfoData {
        private AuthorUserInfo resObj;

        /**
         * @return the resObj
         */
        public AuthorUserInfo getResObj() {
            return resObj;
        }

        /**
         * @param resObj
         *            the resObj to set
         */
        public void setResObj(AuthorUserInfo resObj) {
            this.resObj = resObj;
        }
    }

}
