/*
 * Splits a text into spans. Words are separated by single spaces, and within each word a core run
 * of letter characters is found. Every non-letter character before or after that core becomes its
 * own TextSpan. The core becomes a span made by generateSpan with a running word offset, and a
 * Space span follows every word. Subclasses can override generateSpan or the character tests to
 * change which span classes are produced.
 */
package com.solvilix.commons.reader.text;

import com.solvilix.commons.reader.text.impl.WordSpan;

import java.util.LinkedList;

/**
 * 将文本分解成span序列
 */
public abstract class SpanGenerator {

  public abstract LinkedList<Span> generate(String str);

  public abstract Span generateSpan(String str, int type, int offset);

  public abstract int getType(char c);

  public static class Standard extends SpanGenerator {

    protected static final int TYPE_START = 0;
    protected static final int TYPE_LETTER = 1;
    protected static final int TYPE_SPACE = 2;
    protected static final int TYPE_OTHER = 3;
    protected static final int OFFSET_NONE = -1;

    /**
     * The sentence id given to each word span at the moment generate runs; it is static, so it is
     * shared by all generators.
     */
    public static String sSentID;

    @Override
    public LinkedList<Span> generate(String str) {

      // Runs of spaces give empty words, which add only a Space span; trailing empty strings are
      // dropped by split.
      String[] sentence = str.split(" ");
      LinkedList<Span> leftSpans = new LinkedList<Span>();

      // Reused one character at a time because count is reset after each emit, so every non-letter
      // becomes a one-character span.
      char[] tmp = new char[64];
      int count = 0;

      // Counts letter cores only and restarts at 0 on each call, so offsets index words within one
      // generated text.
      int offset = 0;

      Span span;

      for (String word : sentence) {
        int start = 0;
        int end = word.length();

        String subStr;

        boolean isFindStart = false;
        boolean isFindEnd = false;

        // This loop scans inward from both ends. Leading non-letters are emitted as they are
        // passed, and the end index moves left until a letter is found. For "(Hi)," this emits
        // "(", then takes core "Hi", and leaves end at 3.
        while (start < end) {

          char cStart;
          if (!isFindStart) {
            cStart = word.charAt(start++);
            if (getType(cStart) == TYPE_LETTER) {
              start--;
              isFindStart = true;
            } else {
              tmp[count++] = cStart;
              span = generateSpan(new String(tmp, 0, count), TYPE_OTHER, OFFSET_NONE);
              leftSpans.add(span);
              count = 0;
            }
          }
          // Trailing non-letters are not emitted here; the later loop emits them in left-to-right
          // order.
          if (!isFindEnd && start < end) {
            char cEnd = word.charAt(--end);
            if (getType(cEnd) == TYPE_LETTER) {
              end++;
              isFindEnd = true;
            }
          }

          if (isFindStart && isFindEnd) {
            subStr = word.substring(start, end);
            // The word span receives the next offset and the current sSentID.
            span = generateSpan(subStr, TYPE_LETTER, offset++);
            ((TextSpan) span).setSentId(sSentID);
            leftSpans.add(span);
            break;
          }
        }

        // Emits whatever follows the core, such as ")" and "," in "(Hi),". For a word with no
        // letters, such as "!?", this emits the characters the first loop did not.
        while (end < word.length()) {
          char cEnd = word.charAt(end++);
          tmp[count++] = cEnd;
          span = generateSpan(new String(tmp, 0, count), TYPE_OTHER, OFFSET_NONE);
          leftSpans.add(span);
          count = 0;
        }

        // A Space is added even after the last word.
        span = generateSpan(null, TYPE_SPACE, OFFSET_NONE);
        leftSpans.add(span);
      }

      return leftSpans;
    }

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

    @Override
    public int getType(char c) {
      return isLetter(c) ? TYPE_LETTER : isSpace(c) ? TYPE_SPACE : TYPE_OTHER;
    }

    /**
     * Hyphens, apostrophes and digits count as letters, so "don't" and "e-mail" each give one word
     * span.
     */
    protected boolean isLetter(char c) {
      // XXX Are there any other letters rather than ascii?
      return c == '-' || 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || c == '\'' || '0' <= c && c <= '9';
    }

    protected boolean isSpace(char c) {
      return c == ' ';
    }
  }
}
