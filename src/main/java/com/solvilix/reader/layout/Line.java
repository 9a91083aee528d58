/*
 * Holds a row's index and height plus lists of paragraphs and layout items, with no behaviour
 * beyond the height accessors.
 */
package com.solvilix.reader.layout;

import java.util.ArrayList;
import java.util.List;

public class Line {
    public int lineIndex;// 行下标
    private int height;
    public List<Paragraph> rows = new ArrayList<>();
    public List<LayoutItem> elements = new ArrayList<>();
    public List<Paragraph> blocks = new ArrayList<Paragraph>();

    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }


}
