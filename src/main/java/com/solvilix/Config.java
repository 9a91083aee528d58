package com.solvilix;

/**
 * Global app settings. Only PREFS_NAME is final; every other field is a mutable static, so it can
 * be reassigned at runtime and code reading it later sees the new value.
 */
public class Config {

    // preference 词典名
    public static final String PREFS_NAME = "SBPrefsFile";

    // 调试开关
    public static boolean DEBUG = true;

    // logcat 中的前缀
    public static String LOG_PREFIX = "";

    // 微信开发的appId
    public static String WEIXIN_APP_ID = "";

    // 友盟能否开启
    public static boolean UMENG_ENABLE = false;

    // 友盟自动更新能否开启
    public static boolean UMENG_AUTO_UPDATE = false;

    // GA统计能否开启
    public static boolean GA_ENABLE = true;

    // 用户代理
    public static String USER_AGENT = "solvilix";

    // timeout
    public static int TIME_OUT = 30*1000;

    // sentry 能不能用
    public static boolean SENTRY_ENABLE = true;
    
    // sentry调试开关
    public static boolean SENTRY_DEBUG = false;
    
    //sentry服务地址
    public static String DSN = "";

}
