/*
 * A ContentBlock with highlighted and selectable flags, both false at first, and a title that has
 * no setter.
 */
package com.solvilix.reader.model;

public class Paragraph extends ContentBlock {

    public boolean highlighted = false;
    public boolean selectable = false;
    protected String title;

    public Paragraph(String blockId) {
        super(blockId);
    }

    public String getTitle() {
        return title;
    }
}
