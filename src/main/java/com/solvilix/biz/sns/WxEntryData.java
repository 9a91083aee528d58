package com.solvilix.biz.sns;

/**
 * What the WeChat answer screen needs to know about the share it answers.
 */
public class WxEntryData {

    /** The link of the last web page shared to WeChat. */
    public static String lastShareUrl;
}
