/*
 * Builds an Article from XML, given as a String or a UTF-8 InputStream, by recursive descent over
 * an XmlPullParser. read looks for an article_content root, readContent turns each para child into
 * a RichPara, and readPara adds sent, img and subtitle children in document order. Each reader
 * starts on its element's START_TAG and returns on its END_TAG, so the calling loop's next()
 * reaches the following sibling. Unknown children of article_content, para and img are passed over
 * by skip.
 */
package com.solvilix.reader.model;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentParser  {

	// We don't use namespaces
    private static final String ns = null;
    /**
     * Used only by the InputStream overload; the String overload hands the parser a Reader, which
     * needs no decoding.
     */
    private static final String encoding = "utf-8";
	
	public ContentParser() {
        super();
	}
	
	public Article parse(String xmlString) throws XmlPullParserException, IOException {
	
        Reader in = new StringReader(xmlString);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in);
        return read(parser);
	}
    public Article parse(InputStream in) throws XmlPullParserException, IOException{
    	XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, encoding);
        return read(parser);
    }
    
    private Article read(XmlPullParser parser) throws XmlPullParserException, IOException {
        Article article = null;
    	while (parser.next() != XmlPullParser.END_TAG) {
            // Hit once the root element has been consumed by readContent or skip; the loop then
            // ends, returning null unless the root was article_content.
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
            	//没有解析到正确的文档
            	break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("article_content")) {
            	article = readContent(parser);
            } else {
                skip(parser);
            }
        }
    	return article;
    }
    
    private Article readContent(XmlPullParser parser) throws XmlPullParserException, IOException {    	
    	// Throws XmlPullParserException unless on article_content's start tag; with the null
    	// namespace the namespace itself is not checked.
    	parser.require(XmlPullParser.START_TAG, ns, "article_content");
        String id = parser.getAttributeValue(ns, "id");
    	Article article = new Article(id);

        while (parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("para")) {
                article.addPara(readPara(parser));
            } else{
                skip(parser);
            }
        }
        return article;
    }
    
    private RichPara readPara(XmlPullParser parser) throws XmlPullParserException, IOException {
    	parser.require(XmlPullParser.START_TAG, ns, "para");
    	String id = parser.getAttributeValue(ns, "id");
    	RichPara para = new RichPara(id);
    	
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
            if (name.equals("sent")) {
                para.addElement(readSent(parser));
            }else if (name.equals("img")) {
                para.addElement(readImage(parser));
            } else if (name.equals("subtitle")) {
                para.addElement(readSubtitle(parser));
            } else {
	            skip(parser);
	        }
	    }
        return para;
    }

    private RichImg readImage(XmlPullParser parser)  throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "img");
        RichImg img = new RichImg();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("url")) {
                img.setUrl(safeNextText(parser));
                parser.require(XmlPullParser.END_TAG, ns, "url");
            } else if (name.equals("width")) {
                String value = safeNextText(parser);
                // Text that is not a plain integer, such as empty text, makes Integer.parseInt
                // throw NumberFormatException, which propagates to the caller.
                img.setWidth(Integer.parseInt(value));
                parser.require(XmlPullParser.END_TAG, ns, "width");
            } else if (name.equals("height")) {
                String value = safeNextText(parser);
                img.setHeight(Integer.parseInt(value));
                parser.require(XmlPullParser.END_TAG, ns, "height");
            } else {
                skip(parser);
            }
        }

        return img;
    }

    private RichSent readSent(XmlPullParser parser)  throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "sent");
        String id = parser.getAttributeValue(ns, "id");
        RichSent sent = new RichSent(id);
        // nextText throws XmlPullParserException if the sent element holds a child element rather
        // than text only.
        sent.setSent(safeNextText(parser) + " ");
        parser.require(XmlPullParser.END_TAG, ns, "sent");
        return sent;
    }
        
    private RichSubtitle readSubtitle(XmlPullParser parser)  throws XmlPullParserException, IOException {
    	parser.require(XmlPullParser.START_TAG, ns, "subtitle");
    	String id = parser.getAttributeValue(ns, "id");
    	RichSubtitle subtitle = new RichSubtitle(id);
    	
    	while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        // The child's tag name, such as h2, picks the heading proportion; with several
	        // children each call overwrites the previous proportion.
	        subtitle.setHeadingTimes(parser.getName());
	        subtitle.setSubtitle(safeNextText(parser));
	    }
    	parser.require(XmlPullParser.END_TAG, ns, "subtitle");
    	return subtitle;
    }
    
    //为了防止xml格式出错引起异常，调用 next() 前判断 事件类型
    private String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException{
    	// Returns the element's text, empty for an empty element, and makes sure the parser ends
    	// on an END_TAG by calling nextTag if nextText left it elsewhere. Callers depend on this:
    	// their loops call next() to reach the following sibling, and several then require the
    	// closing tag.
    	String next = parser.nextText();
    	if (parser.getEventType() != XmlPullParser.END_TAG) {
    		parser.nextTag();
    	}
    	return next;
    }
    
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts open tags from the starting one. Entered at the a tag of <a><b/></a>: b's
        // start gives 2, b's end gives 1, a's end gives 0, so the parser stops on a's end tag and
        // the caller's next() moves past the whole element. Text events leave depth unchanged.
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
