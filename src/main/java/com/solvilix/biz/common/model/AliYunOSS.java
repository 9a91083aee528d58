package com.solvilix.biz.common.model;

/**
 * The app server's answer to the object store's upload callback: the stored file's URL.
 */
public class AliYunOSS {

    public Data data;

    public static class Data {

        public String url;
    }
}
