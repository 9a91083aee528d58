/*
 * A TextToken built from a text string, adding nothing of its own.
 */
package com.solvilix.reader.model;

public class ContentError extends TextToken {

    public ContentError(String text) {
        super(text);
    }
}
