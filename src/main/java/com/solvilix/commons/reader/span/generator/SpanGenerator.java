/*
 * Abstract strategy that turns a sentence's text and its id into an ordered linked list of Spans.
 */
package com.solvilix.commons.reader.span.generator;

import com.solvilix.commons.reader.text.Span;

import java.util.LinkedList;

public abstract class SpanGenerator {

    public abstract LinkedList<Span> generate(String text, String sentId);
}
