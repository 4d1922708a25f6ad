/*
 * Paging request for personal contacts: offsetId gives the starting point and length gives how
 * many entries to ask for.
 */
package com.zallevan.officehelper.protocol.send;

public class GetPersonalContact {
    /**
     * Both ints default to 0 until set.
     */
    private int offsetId;
    private int length;

    public int getOffsetId() {
        return offsetId;
    }

    public void setOffsetId(int offsetId) {
        this.offsetId = offsetId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
