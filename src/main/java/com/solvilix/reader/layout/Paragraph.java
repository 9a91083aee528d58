/*
 * Breaks a model paragraph into lines of layout items and draws those lines stacked from a
 * vertical offset. layout opens a first line, then sends each word or subtitle annotation through
 * placeItem and each image through layoutImage. placeItem appends to the current line while the
 * item fits; otherwise it justifies the finished line, opens a new one, and cuts text too wide for
 * an empty line with splitText. currentLine and currentLineWidth carry the fill state between
 * calls, so items must arrive in reading order after layout has created the first line.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solvilix.reader.model.ContentError;
import com.solvilix.reader.model.ContentNode;
import com.solvilix.reader.model.ImageBlock;
import com.solvilix.reader.model.SubtitleNode;
import com.solvilix.reader.model.WordNode;
import com.solvilix.reader.model.annotation.Annotation;
import com.solvilix.reader.session.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {
    /**
     * Lines in display order; draw and computeHeight stack them by their heights.
     */
    public List<Block> lines = new ArrayList<>();
    public float bottomSpacing;
    /**
     * Horizontal space already used on currentLine, counting one space width after every item.
     */
    private int currentLineWidth = 0;
    private int endOffset;
    private int height;
    private int indent;
    private Block currentLine;
    private Listener listener;
    private int rightIndent;
    private int startOffset;
    private String title;
    private int width;

    public Paragraph(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void reset() {
    }

    /**
     * @param offset        offset of the paragraph from top.
     */
    public void draw(Canvas canvas, int offset, int mainOffset, int leftIndent, int rightIndent) {
        Paint paint = TextStyle.getInstance().getTextPaint();
        paint.setColor(Color.BLACK);
        int t = 0;
        // t sums the heights of lines already drawn, so each line starts right under the previous
        // one. The arguments follow LayoutItem.draw's top, left, baseline, right order.
        for (int i = 0; i < lines.size(); i++) {
            Block block = lines.get(i);
            int l = indent;
            int top = startOffset + (offset + t);
            int r = block.width - this.rightIndent;
            int b = offset + t + block.height - endOffset;
            block.draw(canvas, paint, top, l, b, r);
            t += block.height;
        }
    }

    public int computeHeight() {
        // The height field is overwritten with the sum of line heights, then bottomSpacing is
        // added and truncated; for example, lines of 40, 40 and 60 with 12.5 spacing give 152.
        height = 0;
        for (Block line : lines) {
            height += line.height;
        }
        return height + (int) bottomSpacing;
    }

    public int getWidth() {
        return width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Layout children text & images with inline-block model.
     */
    public void layout(com.solvilix.reader.model.Paragraph paragraph, float startOffset, float bottomSpacing, int maxImageHeight) {
        // The first line is created before any item so placeItem and layoutImage always have a
        // currentLine; lines is not cleared here.
        currentLineWidth = 0;
        int remainWidth = width - indent - rightIndent;
        currentLine = new JustifiedLine(
                remainWidth,
                (int) (TextStyle.getInstance().getTextHeight() + startOffset),
                TextStyle.getInstance().getSpaceWidth()
        );
        lines.add(currentLine);
        if (listener != null)
            listener.onLineAdded(currentLine);

        // Only word, subtitle and image nodes produce items; other node kinds are skipped.
        for (ContentNode token : paragraph.getChildren()) {
            if (token instanceof WordNode || token instanceof SubtitleNode) {
                for(Annotation fragment : token.getAnnotations()) {
                    layoutFragment(this, fragment, startOffset);
                }
            } else if (token instanceof ImageBlock) {
                layoutImage(this, (ImageBlock) token, maxImageHeight);
            }
        }
        this.bottomSpacing = bottomSpacing;
    }

    public void layoutFragment(Paragraph paragraph, Annotation fragment, float startOffset) {
        LayoutItem item = fragment.createLayoutItem();
        if (item != null)
            placeItem(paragraph, item, startOffset);
    }

    private void placeItem(Paragraph paragraph, LayoutItem item, float startOffset) {
        if (currentLine.fits(currentLineWidth, item.width)) {
            currentLine.children.add(item);
            if (listener != null)
                listener.onItemAdded(item);
            currentLineWidth += item.width + TextStyle.getInstance().getSpaceWidth();
            currentLine.setHeight(Math.max(currentLine.getHeight(), item.height));
        } else {
            // The line being left is complete, so its justification gap is computed now.
            if (currentLine.children.size() > 1)
                currentLine.getElements();
            // An empty current line is reused rather than followed by a new one, so no blank line
            // is left before an item that did not fit.
            if (currentLine.children.size() != 0) {
                int remainWidth = width - indent - rightIndent;
                currentLine = new JustifiedLine(
                        remainWidth,
                        (int) (item.height + startOffset),
                        TextStyle.getInstance().getSpaceWidth()
                );
                currentLine.ratio = startOffset;
                paragraph.lines.add(currentLine);
                if (listener != null)
                    listener.onLineAdded(currentLine);
            }
            // Non-text items are placed whole even when wider than the line; only TextItems are
            // split.
            if (currentLine.fits(0, item.width) || !(item instanceof TextItem)) {
                currentLine.children.add(item);
                if (listener != null)
                    listener.onItemAdded(item);
                currentLineWidth = item.width + (int)TextStyle.getInstance().getSpaceWidth();
            } else {
                List<LayoutItem> splitBlocks = splitText(
                        (TextItem)item,
                        currentLine.width - currentLine.paddingStart - currentLine.paddingEnd);
                // Each piece goes on its own line. A new line is opened after every piece but the
                // last, so the last piece's line stays current and later items continue after it.
                for (int i = 0; i < splitBlocks.size(); i++) {
                    LayoutItem piece = splitBlocks.get(i);
                    currentLine.children.add(piece);
                    if (listener != null)
                        listener.onItemAdded(piece);
                    if (i != splitBlocks.size() - 1) {
                        int remainWidth = width - indent - rightIndent;
                        currentLine = new JustifiedLine(
                                remainWidth,
                                (int) (item.height + startOffset),
                                TextStyle.getInstance().getSpaceWidth()
                        );
                        currentLine.ratio = startOffset;
                        paragraph.lines.add(currentLine);
                        if (listener != null)
                            listener.onLineAdded(currentLine);
                    }
                    currentLineWidth = piece.width + (int)TextStyle.getInstance().getSpaceWidth();
                }
            }
        }
    }

    /**
     * Unlike placeItem, this skips the fit check and the listener. It sets the line height to the
     * image's height rather than the larger of the two.
     */
    public void layoutImage(Paragraph paragraph, ImageBlock imageToken, int maxImageHeight) {
        LayoutItem item = com.solvilix.reader.layout.ImageBlock.create(imageToken, width, maxImageHeight);
        currentLine.children.add(item);
        currentLineWidth += item.width + TextStyle.getInstance().getSpaceWidth();
        currentLine.setHeight(item.height);
    }

    /**
     * Cuts text into pieces narrower than remainWidth, measuring one character at a time with the
     * unscaled text paint. When the running width reaches the limit at index i, the piece ends
     * before character i-1, which overflowed, and that character starts the next piece. Example:
     * limit 100 and six characters each 30 wide; at i=4 the sum is 120, so characters 0 to 2 (90)
     * are cut, the sum restarts at 30, and characters 3 to 5 form the last piece.
     */
    private List<LayoutItem> splitText(TextItem textBlock, int remainWidth) {
        List<LayoutItem> texts = new ArrayList<>();

        String text = textBlock.getText();

        float accumulatedLen = 0;
        int from = 0;
        for (int i=0; i<=text.length(); i++) {
            if (accumulatedLen >= remainWidth) {
                String piece = text.substring(from, i - 1);
                TextItem fragment = new TextItem(piece, textBlock.getSource(), textBlock.getLevel());
                fragment.width = (int) TextStyle.getInstance().getTextPaint().measureText(text, from, i - 1);
                fragment.height = (int) TextStyle.getInstance().getTextHeight();
                // Each piece carries one ContentError span covering all its text, so highlighted
                // drawing marks the whole piece.
                fragment.spans.add(new ContentError(piece));
                fragment.continued = true;
                texts.add(fragment);

                // the character that overflowed starts the next piece
                from = i - 1;
                accumulatedLen = TextStyle.getInstance().getTextPaint().measureText(text, i - 1, i);
            }

            // The final index only runs the cut check, so nothing past the end is measured.
            if (i < text.length())
                accumulatedLen += TextStyle.getInstance().getTextPaint().measureText(text, i, i + 1);
        }

        String lastPiece = text.substring(from, text.length());
        TextItem fragment = new TextItem(lastPiece, textBlock.getSource(), textBlock.getLevel());
        fragment.width = (int) TextStyle.getInstance().getTextPaint().measureText(text, from, text.length());
        fragment.height = (int) TextStyle.getInstance().getTextHeight();
        fragment.spans.add(new ContentError(lastPiece));
        fragment.continued = true;
        texts.add(fragment);

        return texts;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getIndent() {
        return indent;
    }

    public void setRightIndent(int rightIndent) {
        this.rightIndent = rightIndent;
    }

    public int getRightIndent() {
        return rightIndent;
    }

    /**
     * onLineAdded fires when a line is opened, and onItemAdded when placeItem puts an item on a
     * line.
     */
    public interface Listener {
        void onLineAdded(Block block);
        void onItemAdded(LayoutItem item);
    }
}
