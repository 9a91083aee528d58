package com.solvilix.biz.studyroom.postwrite.widget;

import android.content.Context;
import android.graphics.Point;

import com.bumptech.glide.Glide;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A post's content as the server keeps it (HTML: a &lt;p&gt; per text paragraph, an &lt;img&gt;
 * with its width and height per image) and as the editor holds it (ContentItems).
 */
public class ContentSerializer {

    public static String serialize(List<ContentItem> items) {
        StringBuilder html = new StringBuilder();
        for (ContentItem item : items) {
            if (item.type == ContentItem.TYPE_IMAGE) {
                html.append("<img src=\"").append(escape(item.path)).append("\"");
                if (item.size != null) {
                    html.append(" width=\"").append(item.size.x).append("\" height=\"").append(item.size.y).append("\"");
                }
                html.append("/>");
            } else if (!StringUtils.isBlank(item.text)) {
                html.append("<p>").append(escape(item.text).replace("\n", "<br/>")).append("</p>");
            }
        }
        return html.toString();
    }

    /**
     * Null or empty content gives no items; plain text without tags gives one text item.
     */
    public static List<ContentItem> parseContent(String html) {
        List<ContentItem> items = new ArrayList<ContentItem>();
        if (StringUtils.isBlank(html)) {
            return items;
        }
        Document document = Jsoup.parseBodyFragment(html);
        StringBuilder text = new StringBuilder();
        collect(document.body(), items, text);
        flush(items, text);
        return items;
    }

    private static void collect(Element element, List<ContentItem> items, StringBuilder text) {
        for (Node node : element.childNodes()) {
            if (node instanceof TextNode) {
                text.append(((TextNode) node).getWholeText());
            } else if (node instanceof Element) {
                Element child = (Element) node;
                if ("img".equals(child.tagName())) {
                    flush(items, text);
                    Point size = new Point(toInt(child.attr("width")), toInt(child.attr("height")));
                    items.add(ContentItem.image(child.attr("src"), size));
                } else if ("br".equals(child.tagName())) {
                    text.append("\n");
                } else {
                    collect(child, items, text);
                    if ("p".equals(child.tagName()) || "div".equals(child.tagName())) {
                        flush(items, text);
                    }
                }
            }
        }
    }

    private static void flush(List<ContentItem> items, StringBuilder text) {
        if (text.toString().trim().length() > 0) {
            items.add(ContentItem.text(text.toString().trim()));
        }
        text.setLength(0);
    }

    /**
     * Fetches the post's own images into local files, so the editor shows them as it shows new
     * ones, and answers which local file stands for which image URL. An image that can't be
     * fetched keeps its URL.
     */
    public static Map<String, String> collectAttachments(Context context, List<ContentItem> items) {
        Map<String, String> attachments = new HashMap<String, String>();
        for (ContentItem item : items) {
            if (item.type == ContentItem.TYPE_IMAGE && isRemote(item.path)) {
                try {
                    File file = Glide.with(context).load(item.path)
                            .downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                                    com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get();
                    attachments.put(file.getAbsolutePath(), item.path);
                    item.path = file.getAbsolutePath();
                } catch (Exception e) {
                    // The image stays on its URL.
                }
            }
        }
        return attachments;
    }

    /**
     * Puts the URLs back for the images that are still the post's own, so only new images are
     * uploaded.
     */
    public static void applyAttachments(List<ContentItem> items, Map<String, String> attachments) {
        for (ContentItem item : items) {
            if (item.type == ContentItem.TYPE_IMAGE && attachments.containsKey(item.path)) {
                item.path = attachments.get(item.path);
            }
        }
    }

    private static boolean isRemote(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
