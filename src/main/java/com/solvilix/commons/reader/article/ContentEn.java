/*
 * Parsed article content: an id plus its paragraphs in document order.
 */
package com.solvilix.commons.reader.article;

import java.util.ArrayList;
import java.util.List;

public class ContentEn {

  private String id;
  private ArrayList<Para> paras;

  public ContentEn(String id) {
    this.id = id;
    paras = new ArrayList<Para>();
  }

  public void addPara(Para para) {
    getParas().add(para);
  }

  @Override
  public String toString() {
    // Each paragraph's text is wrapped in a p element, and the results are joined with no
    // separator; with no paragraphs the result is an empty string.
    StringBuilder builder = new StringBuilder();
    for (Para p : getParas()) {
      builder.append("<p>");
      builder.append(p);
      builder.append("</p>");
    }
    return builder.toString();
  }

  public List<Para> getParas() {
    return paras;
  }
}
