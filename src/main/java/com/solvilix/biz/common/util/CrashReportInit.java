package com.solvilix.biz.common.util;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Release builds report crashes through Bugly.
 */
public class CrashReportInit {

    public static void init(Context context) {
        CrashReport.initCrashReport(context);
    }
}
