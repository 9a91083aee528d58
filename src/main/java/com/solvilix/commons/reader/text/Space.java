/*
 * Span whose text form is a single space, so TextLine.toString separates words. It draws nothing,
 * and copy gives null.
 */
package com.solvilix.commons.reader.text;

public class Space extends Span {

    @Override
    public Span copy() {
        return null;
    }

    @Override
    public String toString() {
        return " ";
    }
}
