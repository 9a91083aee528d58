/*
 * Text node that stores its content and splits it into one TextPart annotation per word.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.annotation.TextPart;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class WordNode extends TextNode {

    public WordNode(String text) {
        super(text);
    }

    public void setContent(String content) {
        // Unescapes HTML entities, trims, then splits on single spaces. "Hi there" gives
        // TextPart("Hi", text, 0) and TextPart("there", text, 1). Empty content still yields one
        // empty word.
        this.content = StringUtils.trimToEmpty(StringEscapeUtils.unescapeHtml(content));
        String[] words = this.content.split(" ");
        int index = 0;
        for (String word : words) {
            // Each call appends to the annotations rather than replacing them.
            annotations.add(new TextPart(word, text, index));
            index += 1;
        }
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
