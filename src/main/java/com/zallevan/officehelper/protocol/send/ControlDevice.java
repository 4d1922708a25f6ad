/*
 * Request naming target devices together with an integer level to apply to them.
 */
package com.zallevan.officehelper.protocol.send;

public class ControlDevice {
    /**
     * A single String, even though the name is plural.
     */
    private String deviceIds;
    /**
     * Defaults to 0 if never set.
     */
    private int level;

    public String getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
