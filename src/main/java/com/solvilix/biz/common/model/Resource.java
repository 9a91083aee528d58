package com.solvilix.biz.common.model;

import java.util.List;

/**
 * An offline web bundle's manifest as read from its YAML file: its version and the files it
 * holds (paths relative to the bundle's root).
 */
public class Resource {
    private String version;
    private List<String> fileList;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }
}
