/*
 * Wraps one string of text; toString returns it as is.
 */
package com.solvilix.reader.model;

/**
 * 表示内容的一个基本单元，由一些非空白的字母字符构成
 */

public class TextToken {

    public String text;

    public TextToken(String string) {
        this.text = string;

    }

    @Override
    public String toString() {
        return text;
    }

}
