/*
 * Login response: the session token plus the user's profile in the nested UserInfo, on top of
 * BaseResult's fields. Both are plain bean properties with no checks, so either is null when it
 * was never set, and callers must test for that before use.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Params;

/**
 * @title 登录结果：会话token及用户信息
 */
public class UserInfoResult extends BaseResult {
    /**
     * HttpRequest takes the token it sends from PrefName.getToken(), not from this field, so a
     * value read here affects later requests only once it is stored where that call reads it.
     */
    private String token;
    /**
     * Null until set; every profile field is reached through this object, so check it first.
     */
    private UserInfo userInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * dept is an "ou=A,ou=B" path; domainType 3 is a guest, param holds the push server.
     */
    public static class UserInfo {
        /**
         * Identifier kept as a String; no format is enforced.
         */
        private String id;
        private String name;
        private String domain;
        private String photoURL;
        private String mobilePhone;
        private String ipPhone;
        private String homePhone;
        private String email;
        private String job;
        /**
         * Holds several levels in one String; splitting "ou=A,ou=B" on commas gives two entries,
         * "ou=A" and "ou=B".
         */
        private String dept;
        /**
         * Primitive int, so when it is never set it reads as 0 rather than null, which a caller
         * cannot tell apart from a real 0.
         */
        private int domainType;
        private Params param;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getPhotoURL() {
            return photoURL;
        }

        public void setPhotoURL(String photoURL) {
            this.photoURL = photoURL;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public String getIpPhone() {
            return ipPhone;
        }

        public void setIpPhone(String ipPhone) {
            this.ipPhone = ipPhone;
        }

        public String getHomePhone() {
            return homePhone;
        }

        public void setHomePhone(String homePhone) {
            this.homePhone = homePhone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public String getDept() {
            return dept;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }

        public int getDomainType() {
            return domainType;
        }

        public void setDomainType(int domainType) {
            this.domainType = domainType;
        }

        public Params getParam() {
            return param;
        }

        public void setParam(Params param) {
            this.param = param;
        }
    }
}
