/*
 * Image node with source, width and height, which stay null, 0 and 0 until set.
 */
package com.solvilix.reader.model;

public class ImageElement extends ContentNode {

    private int width;
    private int height;
    private String source;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Inserts the values as-is. For example, a.png, 40 and 30 give <img src="a.png"
        // width="40px" height="30px">.
        return "<img src=\"" + source + "\" width=\"" + width + "px\" height=\"" + height + "px\">";
    }
}
