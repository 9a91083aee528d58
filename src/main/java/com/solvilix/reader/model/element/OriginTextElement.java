/*
 * Base for word elements. The constructor records the word's position and sentence ID, then splits
 * the word into up to three Text pieces in textList: leading symbols, a ClickableText core and
 * trailing symbols.
 */
package com.solvilix.reader.model.element;

import com.solvilix.reader.model.ClickableText;
import com.solvilix.reader.model.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章中的一个元素
 */
public abstract class OriginTextElement extends Element {

    /** 在段落中单词的位置 */
    public int pos;
    /** 所在句子位置 */
    public String sentID;
    /** 元素单词 */
    public String word;
    /** 拆分后的文本片段（前缀符号、可点击单词、后缀符号） */
    public List<Text> textList = new ArrayList<Text>();

    public OriginTextElement(String word, String sentID, int pos) {
        super();
        this.word = word;
        this.sentID = sentID;
        this.pos = pos;
        // The core runs from the first character isLetter accepts to just past the last one. For
        // example, "(Hello)," gives start 1 and end 6, so the pieces are "(", "Hello" and "),". A
        // word with no accepted character keeps both at -1 and adds nothing, leaving textList
        // empty.
        int start = -1;
        for (int i = 0; i < word.length(); i++){
            if (isLetter(word.charAt(i))) {
                start = i;
                break;
            }
        }
        int end = -1;
        if (start > -1){
            for (int i = word.length() - 1; 0 <= i; i--) {
                if (isLetter(word.charAt(i))){
                    end = i + 1;
                    break;
                }
            }
        }
        if (0 < start)
            textList.add(new Text(word.substring(0, start)));
        if (start < end)
            textList.add(new ClickableText(word.substring(start, end)));
        if (-1 != end && end < word.length()) {
            textList.add(new Text(word.substring(end, word.length())));
        }
    }

    /**
     * Accepts only ASCII letters, digits, hyphen, apostrophe and underscore, so non-ASCII letters
     * count as symbols.
     */
    private boolean isLetter(char c){
        return ('A'<=c && c<='Z') || 'a'<=c && c<='z' || '-'==c
                || '0'<=c && c<='9' || '\''==c || '_'==c;
    }

}
