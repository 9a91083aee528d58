package com.solvilix.commons.reader.article;

/**
 * An image of a paragraph; width and height are in dp.
 */
public class Img extends Element {

  private String url;
  private int width;
  private int height;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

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
}
