/*
 * Produces the same span kinds as the standard generator: letter cores become WordSpan objects
 * carrying their offset, TYPE_SPACE becomes a Space, and any other type becomes a plain TextSpan.
 */
package com.solvilix.commons.reader.text.impl;

import com.solvilix.commons.reader.text.Space;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanGenerator;
import com.solvilix.commons.reader.text.TextSpan;

/**
 * 为每个单词建span
 */
public class WordSpanGenerator extends SpanGenerator.Standard {

  /*
   * (non-Javadoc)
   *
   * @see
   * com.solvilix.commons.reader.text.SpanGenerator.Standard#generateSpan(java.lang.String
   * , int, int)
   */
  @Override
  public Span generateSpan(String str, int type, int offset) {
    Span span;
    switch (type) {
      case TYPE_LETTER:
        span = new WordSpan(str, offset);
        break;
      case TYPE_SPACE:
        span = new Space();
        break;
      case TYPE_OTHER:
      default:
        span = new TextSpan(str);
        break;
    }
    return span;
  }

}
