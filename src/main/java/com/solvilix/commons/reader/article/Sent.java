/*
 * One sentence of article text with its id. The text is stored with entities decoded and is turned
 * back into HTML by toString.
 */
package com.solvilix.commons.reader.article;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    // Each match is wrapped in a span and each gap between matches is escaped, so "It's a dog."
    // becomes <span>It's</span> <span>a</span> <span>dog</span>.
    String regex = "[a-z-A-Z_']+";
    Matcher m = Pattern.compile(regex).matcher(sent);
    StringBuilder out = new StringBuilder();
    int last = 0;
    while (m.find()) {
      out.append(StringEscapeUtils.escapeHtml(sent.substring(last, m.start())));
      out.append("<span>").append(m.group()).append("</span>");
      last = m.end();
    }
    out.append(StringEscapeUtils.escapeHtml(sent.substring(last)));
    return out.toString();
  }
}
