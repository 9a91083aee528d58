/*
 * Hosts an article laid out into ReaderPageView children and routes their selection, focus and
 * word-search callbacks to the listeners set on this view. setQuestions drives setup: it calls
 * init, stores the questions and answerMode, lets the subclass fill questions, then lays out the
 * article if one was given, with layout start and end forwarded to MeasureListener.
 * getObjectOffset and setHighLightObjects walk the same page data, rows of paragraphs made of
 * lines of items, to locate an item vertically and to mark items as highlighted.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvilix.reader.listener.AnswerListener;
import com.solvilix.reader.layout.Block;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.Line;
import com.solvilix.reader.layout.Paragraph;
import com.solvilix.reader.model.ArticleEditor;
import com.solvilix.reader.model.Label;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.TextParagraph;

import java.util.List;

public abstract class ArticleView extends ArticleLayout implements AnswerListener {

    /**
     * Article given to the constructor; layoutModel is built from it once, right there.
     */
    protected TextParagraph articleModel;
    protected ArticleEditor layoutModel;
    /**
     * Null until setQuestions is called.
     */
    protected List<QuizAnswerInfo> questions;
    /**
     * Selects answer styling in subclasses; set by setQuestions and setAnswerVisible.
     */
    protected boolean answerMode;
    private MeasureListener measureListener;
    private NothingChangeListener nothingChangeListener;
    protected QuestionPressedListener questionListener;
    private SearchWordListener searchWordListener;

    public ArticleView(Context context, TextParagraph art) {
        super(context);
        this.articleModel = art;
        layoutModel = new ArticleEditor(articleModel);
        this.setOrientation(LinearLayout.VERTICAL);
        setArticleMode(1);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayoutStart() {
        if (this.measureListener != null) {
            this.measureListener.onMeasureStart();
        }
    }

    @Override
    protected void onLayoutFinished() {
        if (this.measureListener != null) {
            this.measureListener.onMeasureEnd();
        }
    }

    /**
     * Wires each new page: a span or paragraph selection on one page resets word spans on every
     * other page, and losing focus clears selections on all pages before notifying the
     * nothing-change listener.
     */
    @Override
    protected void onPageCreated(final ReaderPageView pageView) {
        pageView.setOnFocusChangeListener(new ReaderPageView.FocusChangeListener() {

            @Override
            public void onSpansSelected(ReaderPageView source, List<LayoutItem> items) {
                applyHighlightColors(items);
                onParagraphReset(source);
            }

            @Override
            public void onParagraphsSelected(ReaderPageView view, List<Paragraph> paragraphs) {
                onPagesChanged(paragraphs);
                onParagraphReset(view);
            }

            @Override
            public void onFocusLost(ReaderPageView view) {
                ArticleView.this.clearPageSelections();
                if (ArticleView.this.nothingChangeListener != null) {
                    ArticleView.this.nothingChangeListener.onNothingChange();
                }
            }
        });

        pageView.setOnSearchWordListener(new ReaderPageView.SearchWordListener() {
            @Override
            public void onSearchWord(Label label) {
                if (searchWordListener != null) {
                    ArticleView.this.searchWordListener.onSearchWord(label);
                }
            }
        });
    }

    /**
     * Resets word spans on every page except source, so the page that raised the selection keeps
     * its own.
     */
    private void onParagraphReset(ReaderPageView source) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((child instanceof ReaderPageView) && child != source) {
                ReaderPageView pageView = (ReaderPageView) child;
                pageView.resetWordSpans();
            }
        }
    }

    /**
     * Clears selections on every page child; other child views are skipped.
     */
    public void clearPageSelections() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ReaderPageView) {
                ReaderPageView pageView = (ReaderPageView) child;
                pageView.clearSelections();
            }
        }
    }

    /**
     * init runs first, and fillQuestions before layoutArticle, so the questions are in place when
     * layout runs; with no article nothing is laid out.
     */
    public void setQuestions(List<QuizAnswerInfo> questions, boolean answerMode) {
        init();
        this.questions = questions;
        this.answerMode = answerMode;
        fillQuestions(this.questions);
        if (articleModel != null) {
            layoutArticle(articleModel);
        }
    }

    protected abstract void fillQuestions(List<QuizAnswerInfo> questions);

    /** Shows or hides the learned and unlearned word colouring together. */
    public void setWordsVisible(boolean visible) {
        setHighlightEnabled(visible);
        setUnderlineEnabled(visible);
    }

    /**
     * Turns the correct/incorrect answer styling on or off and restyles every question.
     */
    public void setAnswerVisible(boolean visible) {
        answerMode = visible;
        // With no questions yet only the redraw runs.
        if (questions != null) {
            for (QuizAnswerInfo question : questions) {
                setAnswer(question.getId());
            }
        }
        invalidate();
    }

    protected int getObjectOffset(Object object) {
        int offset = -1;
        int parentPadding = ((View) getParent()).getHeight() - getHeight();
        // items and paragraphs are measured with separate running offsets
        int top = -1;
        int paragraphTop = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ReaderPageView) {
                ReaderPageView pageView = (ReaderPageView) child;
                Line pageCache = pageView.getPageData();
                for (Paragraph para : pageCache.rows) {
                    if (object instanceof Paragraph) {
                        if (object == para) {
                            return paragraphTop + parentPadding;
                        }
                        // Paragraph offsets add whole paragraph heights, with no separate line or
                        // spacing terms.
                        paragraphTop += para.computeHeight();
                    } else {
                        for (Block line : para.lines) {
                            for (LayoutItem item : line.children) {
                                if (object instanceof LayoutItem && object == item) {
                                    return top + parentPadding;
                                }
                            }
                            top += line.getHeight();
                        }
                        // Item offsets add each line's height and then the paragraph's bottom
                        // spacing.
                        top += para.bottomSpacing;
                    }
                }
            }
        }
        return offset;
    }

    /**
     * First every page drops selections not among objects, then each page adds matching paragraphs
     * to its blocks and matching items to its elements. A page is redrawn only when either
     * collection is non-empty afterwards.
     */
    protected void setHighLightObjects(List<Object> objects) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ReaderPageView) {
                ReaderPageView pageView = (ReaderPageView) child;
                pageView.clearSelectionExcept(objects);
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ReaderPageView) {
                ReaderPageView pageView = (ReaderPageView) child;
                Line pageCache = pageView.getPageData();
                for (Paragraph row : pageCache.rows) {
                    for (Object object : objects) {
                        if (object instanceof Paragraph && object == row) {
                            pageCache.blocks.add(row);
                        }
                    }
                    for (Block line : row.lines) {
                        for (Object object : objects) {
                            if (line.children.contains(object)) {
                                // The cast holds because only objects found in a line's children
                                // reach this point.
                                pageCache.elements.add((LayoutItem) object);
                            }
                        }
                    }
                }
                if (!pageCache.blocks.isEmpty() || !pageCache.elements.isEmpty()) {
                    pageView.invalidate();
                }
            }
        }
    }

    /**
     * Each setter keeps one listener and replaces any earlier one; passing null stops the
     * callbacks.
     */
    public void setOnQuestionPressedListener(QuestionPressedListener questionListener) {
        this.questionListener = questionListener;
    }

    public void setOnMeasureArticleListener(MeasureListener measureListener) {
        this.measureListener = measureListener;
    }

    public interface MeasureListener {
        public void onMeasureStart();

        public void onMeasureEnd();
    }

    public interface NothingChangeListener {
        void onNothingChange();
    }

    public void setOnNothingChangeListener(NothingChangeListener nothingChangeListener) {
        this.nothingChangeListener = nothingChangeListener;
    }

    public void setOnSearchWordListener(SearchWordListener searchWordListener) {
        this.searchWordListener = searchWordListener;
    }

    public interface QuestionPressedListener {
        public void onQuestionPressed(long id);
    }

    public interface SearchWordListener {
        public void onSearchWord(Label label);
    }
}
