package com.solvilix.reader.model;

/**
 * Both flags start false.
 */
public class Paragraph extends ContentBlock {

    public boolean highlighted = false;
    public boolean selectable = false;

    public Paragraph(String blockId) {
        super(blockId);
    }
}
