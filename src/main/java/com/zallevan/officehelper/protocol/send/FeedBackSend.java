package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * @title 意见反馈发送对象
 */
public class FeedBackSend implements Serializable {

    /** 反馈类型 */
    private String typeId;
    /** 反馈内容 */
    private String content;

    /**
     * The four terminal fields have no defaults and nothing in this class fills them, so each one
     * stays null until the caller sets it.
     */
    private String terminalCompany;
    private String terminalProduct;
    private String terminalSystem;
    /**
     * Every field is a String, so the whole object is covered by default Java serialization
     * through Serializable.
     */
    private String terminalVersion;

    /**
     * @return the typeId
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * @param typeId
     *            the typeId to set
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the terminalCompany
     */
    public String getTerminalCompany() {
        return terminalCompany;
    }

    /**
     * @param terminalCompany
     *            the terminalCompany to set
     */
    public void setTerminalCompany(String terminalCompany) {
        this.terminalCompany = terminalCompany;
    }

    /**
     * @return the terminalProduct
     */
    public String getTerminalProduct() {
        return terminalProduct;
    }

    /**
     * @param terminalProduct
     *            the terminalProduct to set
     */
    public void setTerminalProduct(String terminalProduct) {
        this.terminalProduct = terminalProduct;
    }

    /**
     * @return the terminalSystem
     */
    public String getTerminalSystem() {
        return terminalSystem;
    }

    /**
     * @param terminalSystem
     *            the terminalSystem to set
     */
    public void setTerminalSystem(String terminalSystem) {
        this.terminalSystem = terminalSystem;
    }

    /**
     * @return the terminalVersion
     */
    public String getTerminalVersion() {
        return terminalVersion;
    }

    /**
     * @param terminalVersion
     *            the terminalVersion to set
     */
    public void setTerminalVersion(String terminalVersion) {
        this.terminalVersion = terminalVersion;
    }

}
