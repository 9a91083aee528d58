package com.solvilix.alipay;

/**
 * Stand-in for the app's reader of the secure-pay result string
 * ("resultStatus={..};memo={..};result={..}"): it gives the resultStatus value ("9000" means paid).
 */
public class ResultChecker {

    private final String mContent;

    public ResultChecker(String content) {
        mContent = content;
    }

    public String getResultStatus() {
        String key = "resultStatus={";
        int start = mContent.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = mContent.indexOf('}', start);
        return end < 0 ? mContent.substring(start) : mContent.substring(start, end);
    }
}
