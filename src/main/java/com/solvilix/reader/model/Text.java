package com.solvilix.reader.model;

/**
 * Text holds "text portion" of an element.
 */
public class Text {
    public String chararcters;

    /**
     * Non-clickable fragment; toString returns chararcters as stored, even null.
     */
    public Text(String chararcters) {
        this.chararcters = chararcters;
    }

    @Override
    public String toString() {
        return this.chararcters;
    }
}
