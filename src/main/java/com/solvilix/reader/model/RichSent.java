/*
 * Sentence group whose text is split into one RichTextElement per space-separated word, each
 * tagged with the sentence ID and its word index.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.element.RichTextElement;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 句子
 */
public class RichSent extends OriginSent {

    public RichSent(String id) {
        super(id);
    }

    public void setSent(String ctt) {
        // HTML entities are decoded before trimming, so "&amp;" is stored as "&"; empty input
        // still yields one empty element because splitting "" gives one item.
        content = StringUtils.trimToEmpty(StringEscapeUtils.unescapeHtml(ctt));
        String[] levelWords = content.split(" ");
        int i = 0;
        for (String word : levelWords) {
            RichTextElement richTextElement = new RichTextElement(word, id, i);
            elements.add(richTextElement);
            i++;
        }
    }

    @Override
    public String toString() {
        return content.toString();
    }

    @Override
    protected boolean isLetter(char ele) {
        return ((ele == '_') || ('a' <= ele && ele <= 'z') || ('A' <= ele && ele <= 'Z')
                || ele == '-' || ele == '\'' || ele == '’' || ele == '.');
    }
}
