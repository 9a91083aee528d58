package com.solvilix.biz.common.util;

/**
 * Markdown to HTML for biz screens; the conversion itself is community.utils.MarkdownUtils.
 */
public class MarkdownUtils {

    public static String markdownToHtml(String markdown) {
        return com.solvilix.community.utils.MarkdownUtils.html(markdown);
    }
}
