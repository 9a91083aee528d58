/*
 * Reads article XML into a ContentEn tree, from either a string or a UTF-8 stream. The document
 * holds article_content, which holds para elements, each with sent and img children. Each read
 * method starts on its element's start tag and returns on that element's end tag, so the caller's
 * loop moves on from there. Unknown elements at any level are passed over whole by skip.
 */
package com.solvilix.commons.reader.article;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentParser {

  // We don't use namespaces
  private static final String ns = null;
  private static final String encoding = "utf-8";

  /**
   * 将字符串解析为 ContentEn 对象
   *
   *
   * @param input String
   * @return ContentEn
   * @throws XmlPullParserException
   * @throws IOException
   */
  public ContentEn parse(String input) throws XmlPullParserException, IOException {
    // String input needs no encoding; the stream version below passes utf-8 instead.
    Reader reader = new StringReader(input);
    XmlPullParser parser = Xml.newPullParser();
    parser.setInput(reader);
    return read(parser);
  }

  /**
   * 将文件流解析为 ContentEn 对象
   *
   *
   * @param in InputStream
   * @return ContentEn
   * @throws XmlPullParserException
   * @throws IOException
   */
  public ContentEn parse(InputStream in) throws XmlPullParserException, IOException {
    XmlPullParser parser = Xml.newPullParser();
    parser.setInput(in, encoding);
    return read(parser);
  }

  private ContentEn read(XmlPullParser parser) throws XmlPullParserException, IOException {
    // The result stays null when no article_content element appears at the top level, so such a
    // document yields null.
    ContentEn content = null;
    while (parser.next() != XmlPullParser.END_TAG) {
      // Stops at the end of the document, which follows the root's end tag once readContent has
      // returned.
      if(parser.getEventType() == XmlPullParser.END_DOCUMENT) {
        break;
      }
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      if (name.equals("article_content")) {
        content = readContent(parser);
      } else {
        skip(parser);
      }
    }
    return content;
  }

  private ContentEn readContent(XmlPullParser parser) throws XmlPullParserException, IOException {
    // Throws XmlPullParserException if the parser is not on an article_content start tag; the id
    // attribute is read with no namespace.
    parser.require(XmlPullParser.START_TAG, ns, "article_content");
    String id = parser.getAttributeValue(ns, "id");
    ContentEn content = new ContentEn(id);
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      if (name.equals("para")) {
        content.addPara(readPara(parser));
      } else {
        skip(parser);
      }
    }
    return content;
  }

  private Para readPara(XmlPullParser parser) throws XmlPullParserException, IOException {
    parser.require(XmlPullParser.START_TAG, ns, "para");
    String id = parser.getAttributeValue(ns, "id");
    Para para = new Para(id);
    // Sentence and image children keep their document order within one paragraph.
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      if (name.equals("sent")) {
        para.addElement(readSent(parser));
      } else if (name.equals("img")) {
        para.addElement(readImage(parser));
      } else {
        skip(parser);
      }
    }
    return para;
  }

  private Img readImage(XmlPullParser parser) throws XmlPullParserException, IOException {
    parser.require(XmlPullParser.START_TAG, ns, "img");
    Img img = new Img();
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      if (name.equals("url")) {
        img.setUrl(safeNextText(parser));
        parser.require(XmlPullParser.END_TAG, ns, "url");
      } else if (name.equals("width")) {
        // A width or height text that is empty or not a whole number makes parseInt throw
        // NumberFormatException.
        img.setWidth(Integer.parseInt(safeNextText(parser)));
        parser.require(XmlPullParser.END_TAG, ns, "width");
      } else if (name.equals("height")) {
        img.setHeight(Integer.parseInt(safeNextText(parser)));
        parser.require(XmlPullParser.END_TAG, ns, "height");
      } else {
        skip(parser);
      }
    }
    return img;
  }

  private Sent readSent(XmlPullParser parser) throws XmlPullParserException, IOException {

    parser.require(XmlPullParser.START_TAG, ns, "sent");
    String id = parser.getAttributeValue(ns, "id");
    Sent sent = new Sent(id);
    // A space is added at the end so that sentences stay apart when their text is joined.
    String text = safeNextText(parser) + " ";
    sent.setSent(text);
    parser.require(XmlPullParser.END_TAG, ns, "sent");
    return sent;
  }

  // 读取文本，并保证返回时停在结束标签上
  private String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
    // nextText normally ends on the element's end tag; if the parser is anywhere else, nextTag
    // moves it on so the callers' END_TAG require checks can pass.
    String result = parser.nextText();
    if (parser.getEventType() != XmlPullParser.END_TAG) {
      //如果不是本级的tag，则前进，去找本级的end tag
      parser.nextTag();
    }
    return result;
  }

  private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    // Depth counts open elements: for <x><y/></x> it goes 1, 2, 1, 0 and stops on the end tag of
    // x, which is where callers expect the parser to be.
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }
}
