/*
 * Non-text element identified only by an integer type; TYPE_FLAG is the one defined value.
 */
package com.solvilix.reader.model.element;

/**
 * 带类型标记的元素
 */
public abstract class OriginFlagElement extends Element {

    public static final int TYPE_FLAG = 1;// flag类型
    public int mType;

    public OriginFlagElement(int type) {
        this.mType = type;
    }

}
