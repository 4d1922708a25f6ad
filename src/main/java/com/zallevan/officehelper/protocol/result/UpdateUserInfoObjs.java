/*
 * Plain bean of a user's profile fields, every one kept as a String, each with a getter and setter
 * and no checks or defaults. It does not extend BaseResult, so it carries no status of its own,
 * and any field that is never set stays null.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * @title 个人信息
 * gender is "0" (woman) or "1" (man); employeeType "admin" marks an administrator.
 */
public class UpdateUserInfoObjs {
    /**
     * A String here, while UserInfoSend carries gender as an int, so moving a value between the
     * two needs a conversion such as Integer.parseInt or String.valueOf, e.g. "1" becomes 1.
     */
    private String gender;
    /**
     * Three separate phone fields, telephoneNum, homePhone and mobile; none is derived from
     * another.
     */
    private String telephoneNum;
    private String homePhone;
    private String userName;
    private String position;
    /**
     * mail and loginEmail are independent fields; setting one leaves the other unchanged.
     */
    private String mail;
    private String loginEmail;
    private String mobile;
    /**
     * Free text; nothing in this class limits it to known values.
     */
    private String employeeType;
    private String desc;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTelephoneNum() {
        return telephoneNum;
    }

    public void setTelephoneNum(String telephoneNum) {
        this.telephoneNum = telephoneNum;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
