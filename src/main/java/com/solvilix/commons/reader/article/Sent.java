package com.solvilix.commons.reader.article;

import org.apache.commons.lang.StringEscapeUtils;

public class Sent extends Element {

  private String id;
  private String sent;

  public Sent(String id) {
    this.id = id;
  }

  public void setSent(String sent) {
    // Entities are decoded once here, e.g. &amp; is stored as &.
    this.sent = StringEscapeUtils.unescapeHtml(sent);
  }

  public String getSent() {
    return sent;
  }

  public String getId() {
    return id;
  }

  @Override
  public String toString() {
    // Each run of letters, hyphens, underscores and apostrophes is wrapped in a span; spaces,
    // digits and other punctuation stay outside.
    String regex = "[a-z-A-Z_']+";
    return sent.replaceAll(regex, "<span>$0</span>");
  }
}
