/*
 * Immutable set of text rendering values: text size, line spacing and paragraph spacing. They are
 * fixed at construction and read through getters.
 */
package com.solvilix.reader.model;

public class PaintRenderInfo {
  private float textsize;
  private float lineSpace;
  private float paraSpace; //段间距

  public PaintRenderInfo(float textsize, float lineSpace, float paraSpace) {
    this.textsize = textsize;
    this.lineSpace = lineSpace;
    this.paraSpace = paraSpace;
  }

  public float getTextsize() {
    return textsize;
  }

  public float getLineSpace() {
    return lineSpace;
  }

  public float getParaSpace() {
    return paraSpace;
  }
}
