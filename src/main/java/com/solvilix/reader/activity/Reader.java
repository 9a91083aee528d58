package com.solvilix.reader.activity;

import com.solvilix.commons.reader.model.ArticleContent;
import com.solvilix.reader.model.PaintRenderInfo;

/**
 * A reader fragment as its host sees it: it lays an article out and marks its words.
 */
public interface Reader {

    void renderContent(ArticleContent content, PaintRenderInfo paintInfo);

    void renderMatch();
}
