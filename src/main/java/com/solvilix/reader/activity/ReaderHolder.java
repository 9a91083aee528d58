package com.solvilix.reader.activity;

import com.solvilix.commons.reader.text.RenderContext;
import com.solvilix.reader.fragment.SpanReader;

/**
 * The activity hosting a SpanReader: it is told about word choices, loading and finishing, and
 * gives the reader its article, marking rules and the reader fragment itself.
 */
public interface ReaderHolder {

    void onChoice(String choice);

    void onCancelChoice();

    RenderContext getRenderContext();

    long getArticleId();

    SpanReader getSpanReader();

    void finishReading(long millis);

    void onLoadFinish();
}
