/*
 * Base for units of a paragraph, such as sentences, that hold an ordered Element list and the ID
 * of their paragraph.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.element.Element;

import java.util.ArrayList;
import java.util.List;

public class ElementGroup {

    public String paraID;
    /**
     * getElements returns this list itself, not a copy.
     */
    protected List<Element> elements = new ArrayList<Element>();

    /**
     * 获取当前段落的ID
     */
    public String getParaID() {
        return paraID;
    }

    public List<Element> getElements() {
        return this.elements;
    }
    
    /**
     * 设置当前段落的ID
     */
    public void setParaID(String paraID) {
        this.paraID = paraID;
    }

}
