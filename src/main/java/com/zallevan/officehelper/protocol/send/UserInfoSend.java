/*
 * Profile-update request adding the editable profile fields to BaseSend's token and lang. When
 * posted as JSON through HttpRequest, the shared ObjectMapper writes unset String fields as JSON
 * null by default, while the GET path leaves null properties out.
 */
package com.zallevan.officehelper.protocol.send;

/**
 * 修改个人信息：gender 0 女，1 男
 */
public class UserInfoSend extends BaseSend {
    /**
     * mobile, telephoneNum and homePhone are separate numbers; none fills in for another.
     */
    private String mobile;
    private String loginEmail;
    private String userName;
    /**
     * Primitive int, so a bean whose gender is never set still sends 0, the same value as an
     * explicit 0 (女).
     */
    private int gender;
    private String position;
    private String homePhone;
    private String telephoneNum;
    private String mail;
    private String desc;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getTelephoneNum() {
        return telephoneNum;
    }

    public void setTelephoneNum(String telephoneNum) {
        this.telephoneNum = telephoneNum;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
