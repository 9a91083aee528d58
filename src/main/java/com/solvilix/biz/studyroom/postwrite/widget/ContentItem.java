package com.solvilix.biz.studyroom.postwrite.widget;

import android.graphics.Point;

/**
 * One paragraph of a post being written: text (type 1) or an image (type 2) with its file path or
 * URL and its size in pixels.
 */
public class ContentItem {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    public int type;
    public String text;
    public String path;
    public Point size;

    public static ContentItem text(String text) {
        ContentItem item = new ContentItem();
        item.type = TYPE_TEXT;
        item.text = text;
        return item;
    }

    public static ContentItem image(String path, Point size) {
        ContentItem item = new ContentItem();
        item.type = TYPE_IMAGE;
        item.path = path;
        item.size = size;
        return item;
    }
}
