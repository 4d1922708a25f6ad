package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * @title 最新版本信息
 * Read from the top level of the reply. A blank version means no update; force is a boolean here,
 * so this class does not extend BaseResult.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionInfo {
    private String version;
    private String url;
    private String description;
    private boolean force;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
