/*
 * WordNode variant whose setContent records WordAnnotation entries instead of TextPart ones.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.annotation.WordAnnotation;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SplitTextNode extends WordNode {

    public SplitTextNode(String text) {
        super(text);
    }

    @Override
    public void setContent(String content) {
        this.content = StringUtils.trimToEmpty(StringEscapeUtils.unescapeHtml(content));
        // "a&amp;b c" gives "a&b" at index 0 and "c" at index 1. A double space yields an empty
        // word between them. Each call appends to the existing annotations.
        String[] words = this.content.split(" ");
        int index = 0;
        for (String word : words) {
            annotations.add(new WordAnnotation(word, text, index));
            index += 1;
        }
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
