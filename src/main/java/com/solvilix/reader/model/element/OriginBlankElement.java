/*
 * Text element for a fill-in blank, adding an answer code to its parent's split word.
 */
package com.solvilix.reader.model.element;

/**
 * 可填空的一个元素
 */
public abstract class OriginBlankElement extends OriginTextElement {

    public String answerCode;
    /** 填空序号 */
    public String sequence;

    public OriginBlankElement(String word, String sentID, int pos) {
        super(word, sentID, pos);
    }
}
