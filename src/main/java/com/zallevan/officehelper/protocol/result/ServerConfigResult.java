/*
 * Reply whose data is a list of ServerConfig entries directly, with no wrapper object around it.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.ServerConfig;

import java.util.List;

public class ServerConfigResult extends BaseResult {
    /**
     * Null until setData is called.
     */
    private List<ServerConfig> data;

    public List<ServerConfig> getData() {
        return data;
    }

    public void setData(List<ServerConfig> data) {
        this.data = data;
    }

}
