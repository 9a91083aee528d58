package com.solvilix.biz.common.model;

import java.util.List;

/**
 * The Flex bundle's manifest: its current version and the files it is made of.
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
