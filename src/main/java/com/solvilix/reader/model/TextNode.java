/*
 * Node holding the text given at construction and a content string that subclasses set.
 */
package com.solvilix.reader.model;

public class TextNode extends ContentNode {

    protected String content;
    protected String text;

    public TextNode(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // content stays null until a subclass sets it, so calling this earlier throws
        // NullPointerException.
        return content.toString();
    }
}
