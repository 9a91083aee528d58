package com.solvilix.reader.model.annotation;

import com.solvilix.reader.layout.LayoutItem;

/**
 * Something a content node carries for layout: each annotation turns into one item on a line.
 * A null item is dropped by the layout.
 */
public abstract class Annotation {

    public abstract LayoutItem createLayoutItem();
}
