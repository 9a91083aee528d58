package com.solvilix.biz.media.bean;

/**
 * One subtitle line: its place in the timeline, the English text (with highlights) and the
 * Chinese translation.
 */
public class Subtitle {

    private int index;
    private CharSequence highlightContent;
    private String translation;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public CharSequence getHighlightContent() {
        return highlightContent;
    }

    public void setHighlightContent(CharSequence highlightContent) {
        this.highlightContent = highlightContent;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
