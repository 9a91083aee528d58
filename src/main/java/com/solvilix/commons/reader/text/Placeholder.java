package com.solvilix.commons.reader.text;

/**
 * One block of a page (text lines, an image or the finish button); index numbers the text blocks
 * in reading order.
 */
public class Placeholder {

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
