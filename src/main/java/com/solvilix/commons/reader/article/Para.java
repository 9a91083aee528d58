package com.solvilix.commons.reader.article;

import java.util.ArrayList;
import java.util.List;

/**
 * One paragraph of an article: its sentences and images in document order.
 */
public class Para {

  private String id;
  private List<Element> elements = new ArrayList<Element>();

  public Para(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void addElement(Element element) {
    elements.add(element);
  }

  public List<Element> getElements() {
    return elements;
  }
}
