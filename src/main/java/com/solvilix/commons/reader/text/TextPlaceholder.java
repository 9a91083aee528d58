/*
 * Placeholder grouping a block of TextLines, copied from the given list when constructed (null
 * gives an empty block); toString joins the text of all lines with nothing between them.
 */
package com.solvilix.commons.reader.text;

import java.util.ArrayList;
import java.util.List;

public class TextPlaceholder extends Placeholder{

    private List<TextLine> lines = new ArrayList<TextLine>();

    public TextPlaceholder(List<TextLine> lines) {
        if (lines != null) this.lines.addAll(lines);
    }

    public List<TextLine> getLines() {
        return lines;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (TextLine line : lines) {
            builder.append(line);
        }
        return builder.toString();
    }
}
