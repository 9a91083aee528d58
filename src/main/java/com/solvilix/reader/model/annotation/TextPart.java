package com.solvilix.reader.model.annotation;

import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.TextItem;
import com.solvilix.reader.model.ContentError;
import com.solvilix.reader.model.TextToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One word of a sentence. source is the sentence id and level the word's index in it. spans cut
 * the word into its letter part (ContentError, the part that is highlighted, underlined and
 * looked up) and the characters around it (TextToken), e.g. "end." gives "end" and ".".
 */
public class TextPart extends Annotation {

    public String text;
    public String source;
    public int level;
    public List<TextToken> spans = new ArrayList<TextToken>();

    public TextPart(String text, String source, int level) {
        this.text = text;
        this.source = source;
        this.level = level;
        spans.addAll(tokenize(text));
    }

    static List<TextToken> tokenize(String text) {
        List<TextToken> tokens = new ArrayList<TextToken>();
        if (text == null) return tokens;
        int start = 0;
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || isLetter(text.charAt(i)) != isLetter(text.charAt(start))) {
                String piece = text.substring(start, i);
                tokens.add(isLetter(text.charAt(start)) ? new ContentError(piece) : new TextToken(piece));
                start = i;
            }
        }
        return tokens;
    }

    private static boolean isLetter(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '\'';
    }

    @Override
    public LayoutItem createLayoutItem() {
        return TextItem.fromTextSpec(this);
    }
}
