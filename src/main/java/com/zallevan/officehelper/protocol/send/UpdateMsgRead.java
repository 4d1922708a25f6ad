package com.zallevan.officehelper.protocol.send;

public class UpdateMsgRead {
    private String msgId;
    /**
     * The unread count is carried as a String, not a number, so callers must convert it
     * themselves.
     */
    private String unReadSize;

    /**
     * @return the msgId
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * @param msgId
     *            the msgId to set
     */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * @return the unReadSize
     */
    public String getUnReadSize() {
        return unReadSize;
    }

    /**
     * @param unReadSize
     *            the unReadSize to set
     */
    public void setUnReadSize(String unReadSize) {
        this.unReadSize = unReadSize;
    }
}
