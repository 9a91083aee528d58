/*
 * Turns an article's paragraphs into justified lines, then groups those lines into pages of
 * placeholders for drawing. setupLines walks each paragraph and collects its sentence spans. A
 * greedy line breaker measures those spans with the shared paint and stretches the spaces to fill
 * the width. Images become lines of their own, and a tall finish line closes the list.
 * setupPlaceHolders merges runs of text lines into numbered placeholders and wraps image and
 * finish lines. When paragraph splitting is on, it starts a new page whenever the next line would
 * overflow the content height.
 */
package com.solvilix.commons.reader.utils;

import com.solvilix.commons.reader.article.Element;
import com.solvilix.commons.reader.article.Img;
import com.solvilix.commons.reader.article.Para;
import com.solvilix.commons.reader.article.Sent;
import com.solvilix.commons.reader.text.FinishLine;
import com.solvilix.commons.reader.text.FinishPlaceholder;
import com.solvilix.commons.reader.text.ImageLine;
import com.solvilix.commons.reader.text.ImagePlaceholder;
import com.solvilix.commons.reader.text.Line;
import com.solvilix.commons.reader.text.Placeholder;
import com.solvilix.commons.reader.text.Space;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanHelper;
import com.solvilix.commons.reader.text.SpanPaint;
import com.solvilix.commons.reader.text.TextLine;
import com.solvilix.commons.reader.text.TextPlaceholder;
import com.solvilix.commons.reader.text.TextSpan;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpanUtils {

    /**
     * 通过自动换行算法，生成 TextLine 列表
     * 
     * @param spans
     * @param paint
     * @param width
     * @return
     */
    private static List<TextLine> setupSpans(List<Span> spans, SpanPaint paint, float width) {
        List<TextLine> lines = new ArrayList<TextLine>();
        List<Span> tmpSpans = new ArrayList<Span>();
        List<Span> spaceSpans = new ArrayList<Span>();
        float cw = 0;
        for (int i = 0; i < spans.size(); i++) {
            Span span = spans.get(i);
            // Widths are recomputed on every call; any span that is not a TextSpan counts as one
            // space wide.
            if (span instanceof TextSpan) {
                span.width = paint.measureText(((TextSpan) span).getText());
            } else {
                span.width = paint.getSpaceWidth();
            }

            // 累加span，如果超出范围，则重新开始新行
            if (span.width + cw <= width || tmpSpans.isEmpty()) {
                cw += span.width;
                tmpSpans.add(span);
                if (span instanceof Space) {
                    spaceSpans.add(span);
                }
            } else if (!tmpSpans.isEmpty()) {
                // 去掉起始或者结束的 space
                if (tmpSpans.get(0) instanceof Space) {
                    cw -= paint.getSpaceWidth();
                    tmpSpans.remove(0);
                    spaceSpans.remove(0);
                }
                if (!tmpSpans.isEmpty() && tmpSpans.get(tmpSpans.size() - 1) instanceof Space) {
                    cw -= paint.getSpaceWidth();
                    tmpSpans.remove(tmpSpans.size() - 1);
                    spaceSpans.remove(spaceSpans.size() - 1);
                }
                // 调整中间的 space
                if (!spaceSpans.isEmpty()) {
                    // Leftover width is split evenly among the inner spaces to justify the line;
                    // for example, width 300, cw 288 and 3 spaces add 4 to each space. A line with
                    // no inner space is left unstretched.
                    float remain = (width - cw) / spaceSpans.size();
                    for (Span s : spaceSpans)
                        s.width += remain;
                }
                // 生成 TextLine
                if (!tmpSpans.isEmpty()) {
                    TextLine line = new TextLine(tmpSpans);
                    line.setHeight(paint.getLineHeight());
                    lines.add(line);
                }
                cw = 0;
                tmpSpans.clear();
                spaceSpans.clear();
                // 跳过新行的 space 直接重新开始新行
                if (!(span instanceof Space)) {
                    cw = span.width;
                    tmpSpans.add(span);
                }
            }
        }
        // 生成最后一行
        if (!tmpSpans.isEmpty()) {
            TextLine line = new TextLine(tmpSpans);
            line.setHeight(paint.getLineHeight());
            lines.add(line);
        }

        if (lines.size() > 0)
            lines.get(lines.size() - 1).setParaLastLine(true);

        return lines;
    }

    /**
     * 组装 Line 列表
     *
     * @param spanHelper
     * @param paras
     * @return
     */
    public static List<Line> setupLines(SpanHelper spanHelper, List<Para> paras) {
        List<Line> lines = new LinkedList<Line>();
        List<Span> spans = new LinkedList<Span>();
        // 遍历各段落
        for (Para para : paras) {
            // 遍历段落下的元素: img 或者 sent
            for (Element e : para.getElements()) {
                // 遇到 img 元素
                if (e instanceof Img) {
                    // Text gathered before an image is broken into lines first, so the image sits
                    // after them; the last of those lines is also marked paragraph-last.
                    if (!spans.isEmpty()) {
                        lines.addAll(setupSpans(spans, spanHelper.getPaint(), spanHelper.getWidth()));
                        spans.clear();
                    }
                    // The image line gets the full width and height, plus the sum of line and
                    // paragraph spacing.
                    lines.add(new ImageLine((Img) e, spanHelper.getWidth(), spanHelper.getHeight(), spanHelper.getContext(), spanHelper.getPaint().getLineSpace()+spanHelper.getPaint().getParaSpace()));
                } else {
                    // 遇到 sent 元素，生成句子的 span
                    Sent sent = (Sent) e;
                    // All sentences of one paragraph are collected together, so they flow and
                    // justify as one block.
                    spans.addAll(spanHelper.getGenerator().generate(sent.getSent(), sent.getId()));
                }
            }
            // 遇到段落最后一个元素，如果 spans 不为空，生成换行文本行，再接着遍历段落
            if (!spans.isEmpty()) {
                lines.addAll(setupSpans(spans, spanHelper.getPaint(), spanHelper.getWidth()));
                spans.clear();
            }
        }
        
        // 添加 FinishLine 行
        FinishLine finishLine = new FinishLine();
        // The closing line is two and a half text lines tall, for example 100 for a line height of
        // 40.
        finishLine.setHeight(spanHelper.getPaint().getLineHeight()*2.5f);
        lines.add(finishLine);

        return lines;
    }

    /**
     * 组装 PlaceHolder
     * @param splitPageByParagraph
     * @param srcLines Line
     * @param paint
     * @param pageContentHeight：分页时用的，画图用不到
     * @return
     */
    public static List<List<Placeholder>> setupPlaceHolders(boolean splitPageByParagraph, List<Line> srcLines, SpanPaint paint, float pageContentHeight) {
        List<List<Placeholder>> pages = new ArrayList<List<Placeholder>>();
        List<Placeholder> eachPage = new ArrayList<Placeholder>();
        List<TextLine> tmpLines = new ArrayList<TextLine>();

        // 无内容则返回
        if (srcLines == null || srcLines.size() == 0) {
            return pages;
        }
        float ch = 0;

        // 按页面高度分页，每页的内容放入 eachPage 里
        int index = 0;
        TextPlaceholder tph;
        for (int i = 0 ; i < srcLines.size() ; i++) {
            Line line = srcLines.get(i);
            boolean textlineOk = true;
            // Without paragraph splitting no break ever happens, and everything lands on one page.
            // The check adds only the next line's height, not its spacing.
            if (splitPageByParagraph && line.getHeight()+ch > pageContentHeight ) {
                textlineOk = false;
            }
            if (!textlineOk) {
                // 本页结束前，先把剩余的 TextLine 生成 TextPlaceHolder
                if( !tmpLines.isEmpty() ) {
                    tph = new TextPlaceholder(tmpLines);
                    tph.setIndex( index++ );
                    eachPage.add(tph);
                    tmpLines.clear();
                }

                // 每页结束，新建一页
                pages.add(eachPage);
                eachPage = new ArrayList<Placeholder>();
                ch = 0;
            }

            if (line instanceof TextLine) {
                // 如果是 TextLine，则放入 tmpLines 里
                tmpLines.add((TextLine) line);
            } else {
                // 如果本页有 TextLine，则先生成 TextPlaceHolder，再生成这个元素
                if (!tmpLines.isEmpty()) {
                    tph = new TextPlaceholder(tmpLines);
                    // The index keeps counting across pages, so text placeholders are numbered
                    // through the whole article.
                    tph.setIndex(index++);
                    eachPage.add(tph);
                    tmpLines.clear();
                }

                if (line instanceof ImageLine) {
                    // 如果是图片元素，则创建图片 placeholder
                    eachPage.add(new ImagePlaceholder((ImageLine) line));
                }
                
                if (line instanceof FinishLine) {
                    // 如果是收尾信息元素，则创建收尾信息 placeholder
                    eachPage.add(new FinishPlaceholder());
                }
            }
            
            // Each line adds its height plus line spacing. With height 40, spacing 10 and page
            // height 600, twelve lines bring ch to 600, and the thirteenth (40 + 600 > 600) starts
            // a new page.
            ch += line.getHeight() + paint.getLineSpace();
            // Paragraph spacing is added after a paragraph's last text line, and only while
            // splitting by paragraph.
            if(splitPageByParagraph && (line instanceof TextLine) && ((TextLine)line).isParaLastLine() ) {
                ch += paint.getParaSpace();
            }
        }
        
        // 结束时，如果本页还有TextLine，生成 TextPlaceholder
        if (!tmpLines.isEmpty()) {
            tph = new TextPlaceholder(tmpLines);
            tph.setIndex(index++);
            eachPage.add(tph);
        }

        // The page in progress always holds the last line processed, so it is added here.
        pages.add(eachPage);
        return pages;
    }

}
