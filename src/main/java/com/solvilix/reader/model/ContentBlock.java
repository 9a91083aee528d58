/*
 * Base for blocks that hold an ordered list of ContentNodes under a block id; toString joins the
 * children's toString output with no separator.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

public class ContentBlock {

    protected List<ContentNode> children = new ArrayList<ContentNode>();
    protected String blockId;

    public ContentBlock(String blockId) {
        this.blockId = blockId;
    }

    public void addChild(ContentNode child) {
        children.add(child);
    }

    /**
     * Returns the live list, so ArticleEditor's changes act on this block directly.
     */
    public List<ContentNode> getChildren() {
        return children;
    }

    public String getBlockId() {
        return blockId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (ContentNode child : children) {
            builder.append(child);
        }
        return builder.toString();
    }
}
