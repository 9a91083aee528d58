/*
 * Chooses the corner logo drawable that matches the running app's package name, so one shared code
 * base can show the right branding in each of five packaged apps.
 */
package com.solvilix.util;

import android.content.Context;

import com.solvilix.R;

public class LogoUtil {

    public static int getAppLogo(Context context) {
        String packageName = context.getPackageName();
        // Packages are compared exactly, in order. Any package that is not listed falls back to
        // the words drawable, so this method never returns 0.
        return "com.solvilix.words".equals(packageName) ? R.drawable.com_solvilix_words_cornor :
                "com.solvilix.news".equals(packageName) ? R.drawable.com_solvilix_news_cornor :
                        "com.solvilix.sentence".equals(packageName) ? R.drawable.com_solvilix_sentence_cornor :
                                "com.solvilix.listen".equals(packageName) ? R.drawable.com_solvilix_listen_cornor :
                                        "com.solvilix.reader".equals(packageName) ? R.drawable.com_solvilix_reader_cornor :
                                                R.drawable.com_solvilix_words_cornor;
    }
}
