/*
 * Builds a TextParagraph tree from an XML string by recursive descent over an Android
 * XmlPullParser. Each parse method starts on its START_TAG, reads children until its own END_TAG
 * and leaves the parser there, so the caller's next() moves past it. article_content gives a
 * TextParagraph of para Paragraphs, which hold sent WordNodes, img ImageBlocks and subtitle
 * SubtitleNodes. Unknown elements at any level are skipped whole.
 */
package com.solvilix.reader.model;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArticleXmlParser {

    /**
     * A null namespace tells require not to check the tag's namespace.
     */
    private static final String namespace = null;

    public TextParagraph parse(String input) throws XmlPullParserException, IOException {
        StringReader reader = new StringReader(input);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        return parseContent(parser);
    }

    private TextParagraph parseContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        TextParagraph template = null;

        // The parser starts at START_DOCUMENT, so the first next() reaches the root. The loop
        // stops at the first END_TAG or at END_DOCUMENT. A root other than article_content is
        // therefore skipped, and the result is null.
        while (parser.next() != XmlPullParser.END_TAG && parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("article_content")) {
                template = parseArticle(parser);
            } else {
                skipElement(parser);
            }
        }

        return template;
    }

    private TextParagraph parseArticle(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "article_content");

        String blockId = parser.getAttributeValue(namespace, "id");
        TextParagraph node = new TextParagraph(blockId);

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("para")) {
                node.addWord(parseParagraph(parser));
            } else {
                skipElement(parser);
            }
        }

        return node;
    }

    private Paragraph parseParagraph(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "para");

        String blockId = parser.getAttributeValue(namespace, "id");
        Paragraph paragraph = new Paragraph(blockId);

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            // sent, img and subtitle children may be mixed in any order and are kept in document
            // order.
            if (name.equals("sent")) {
                paragraph.addChild(parseSentence(parser));
            } else if (name.equals("img")) {
                paragraph.addChild(parseImage(parser));
            } else if (name.equals("subtitle")) {
                paragraph.addChild(parseSubtitle(parser));
            } else {
                skipElement(parser);
            }
        }

        return paragraph;
    }

    private ImageBlock parseImage(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "img");

        ImageBlock block = new ImageBlock();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("url")) {
                block.setSource(readText(parser));
                parser.require(XmlPullParser.END_TAG, namespace, "url");
            } else if (name.equals("width")) {
                // Integer.parseInt throws NumberFormatException on text such as "12px" or an empty
                // string. A missing width or height stays 0.
                block.setWidth(Integer.parseInt(readText(parser)));
                parser.require(XmlPullParser.END_TAG, namespace, "width");
            } else if (name.equals("height")) {
                block.setHeight(Integer.parseInt(readText(parser)));
                parser.require(XmlPullParser.END_TAG, namespace, "height");
            } else {
                skipElement(parser);
            }
        }
        return block;
    }

    private WordNode parseSentence(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "sent");

        String identifier = parser.getAttributeValue(namespace, "id");

        WordNode node = new WordNode(identifier);
        // nextText throws XmlPullParserException if sent contains nested elements. The appended
        // space is trimmed off again by WordNode.setContent.
        node.setContent(readText(parser) + " ");
        parser.require(XmlPullParser.END_TAG, namespace, "sent");
        return node;
    }

    private SubtitleNode parseSubtitle(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "subtitle");

        String identifier = parser.getAttributeValue(namespace, "id");

        SubtitleNode node = new SubtitleNode(identifier);
        // Each child's tag name sets the level before its text is read, so <h2>Intro</h2> makes
        // words with scale 1.414. With several children, each adds words and the last level stays.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            node.setLevel(parser.getName());
            node.setText(readText(parser));
        }
        parser.require(XmlPullParser.END_TAG, namespace, "subtitle");
        return node;
    }

    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Moves on only if nextText did not already stop on an END_TAG, so callers can always
        // require END_TAG afterwards.
        String result = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }

    // Skips the current element together with all of its nested elements.
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on the element's START_TAG; any other position throws IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // Each nested start adds one and each end removes one; depth 0 means the parser sits on
        // this element's own END_TAG. For example, <a><b/></a> goes 1, 2, 1, 0.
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
