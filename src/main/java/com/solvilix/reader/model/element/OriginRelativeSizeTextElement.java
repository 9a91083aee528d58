/*
 * Text element that also stores a font size ratio, set after the parent constructor has split the
 * word.
 */
package com.solvilix.reader.model.element;

/**
 * 文章中的一个元素，可自定义比例的字号
 */
public abstract class OriginRelativeSizeTextElement extends OriginTextElement {

    /** 字体比例 */
    public float proportion;

    public OriginRelativeSizeTextElement(String word, String sentID, int pos, float proportion) {
        super(word, sentID, pos);
        this.proportion = proportion;
    }
}
