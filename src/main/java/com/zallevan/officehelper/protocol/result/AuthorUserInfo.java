/*
 * Plain holder for the authorized user's profile: identity, domain, contact details and photo
 * address. Jackson fills it and drops unknown keys.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * @title 授权用户信息
 * Passed on, serialized, to the app that asked for authorization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorUserInfo {
    /**
     * Kept as text exactly as the server sends it; no format is checked.
     */
    private String id;
    private String name;
    private String domain;
    private String email;
    private String mobilePhone;
    /**
     * Jackson derives the property name "photoURL" from getPhotoURL, so the JSON key must use this
     * exact capitalization.
     */
    private String photoURL;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }
}
