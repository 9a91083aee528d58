/*
 * Turns Markdown into HTML, and HTML into a short plain-text excerpt; a failure in either step
 * yields an empty string.
 */
package com.solvilix.community.utils;

import org.jsoup.Jsoup;
import org.markdown4j.Markdown4jProcessor;

public class MarkdownUtils {

    /**
     * One processor instance is shared by every call.
     */
    private static Markdown4jProcessor markdownProcessor = new Markdown4jProcessor();

    public static String html(String md) {
        String html = "";
        try {
            html = markdownProcessor.process(md);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    public static String tinyText(String html, int maxLength) {
        String text = "";
        if(html != null) {
            try {
                text = Jsoup.parse(html).text();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            // Text longer than maxLength is cut and marked, so "hello world" with maxLength 5
            // gives "_hello_...". Shorter text gives "_hello world_", and a failed parse gives
            // "__".
            text = text.length() > maxLength ?
                    "_" + text.substring(0, maxLength) + "_..." :
                    "_" + text + "_";
        }
        return text;
    }

}
