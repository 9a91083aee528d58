/*
 * Shows quiz answers inside an article as inline HighlightSpan markers, one per question, and
 * keeps their colours in step with the selected choices. Layout reports spans through
 * onSpanTouched, which fills answerItems. After that, answerItems and the inherited questions list
 * are read by the same index, so the i-th span stands for the i-th question. Focus is tracked in
 * highlightedId: onAnswered and a touch on a span set it, and invalidate and setAnswer restyle
 * spans from it. Styling depends on answerMode, which switches between correct/incorrect colours
 * and plain answered/unanswered colours.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.solvilix.reader.R;
import com.solvilix.reader.layout.HighlightSpan;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.TextItem;
import com.solvilix.reader.session.TextStyle;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.TextParagraph;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class AnswerArticleView extends ArticleView {

    /**
     * Spans in the order layout reported them; a span's index here is the index of its question in
     * questions.
     */
    protected List<HighlightSpan> answerItems = new ArrayList<>();

    /**
     * Text paint taken from the shared TextStyle each time init runs.
     */
    protected Paint paint;

    /**
     * Id of the question whose span is focused; -1 before any question is focused, which matches
     * no question unless one has that id.
     */
    protected long highlightedId = -1;

    public AnswerArticleView(Context context, TextParagraph article) {
        super(context, article);
        init();
    }

    @Override
    protected void init(){
        super.init();
        paint = TextStyle.getInstance().getTextPaint();
    }

    /**
     * Only HighlightSpan items are collected, each appended on every call, so a span reported
     * twice is added twice.
     */
    @Override
    protected void onSpanTouched(LayoutItem item) {
        if (item instanceof HighlightSpan) {
            answerItems.add((HighlightSpan) item);
        }
    }

    /**
     * Needs at least one span per question, since question i reads answerItems.get(i). After every
     * span is styled unfocused, the first question is focused and scrolled to when any span
     * exists.
     */
    @Override
    protected void onLayoutFinished() {
        super.onLayoutFinished();

        for (int i = 0; i < questions.size(); i++) {
            updateAnswerView(questions.get(i), answerItems.get(i), false);
        }
        if (answerItems.size() > 0) {
            onAnswered(questions.get(0).getId(), true);
        }
    }

    /**
     * Restyles the span of each question with this id. The first selected choice goes to
     * onOptionApplied and gets the answered style, focused only when this question holds
     * highlightedId. With no selection the span shows the question's sequence number in the
     * unanswered style.
     */
    @Override
    public void setAnswer(long id) {
        boolean selected = false;
        for (int i = 0; i < questions.size(); i++) {
            QuizAnswerInfo answer = questions.get(i);
            if (answer.getId() == id) {
                HighlightSpan highlightSpan = answerItems.get(i);
                String oldText = highlightSpan.getText();
                for (QuizChoice option : answer.getChoices()) {
                    if (option.isSelected()) {
                        onOptionApplied(highlightSpan, option);
                        if (highlightedId == id) {
                            styleAnswer(highlightSpan, true);
                        } else {
                            styleAnswer(highlightSpan, false);
                        }
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    highlightSpan.setText(String.valueOf(answer.getSequence()));
                    styleUnanswered(highlightSpan);
                }
                // Pages get the span again only when its text changed; onOptionApplied is empty
                // here, so changes come from overrides or the sequence-number branch.
                if (!StringUtils.equals(oldText, highlightSpan.getText())) {
                    addPageViews(highlightSpan);
                }
            }
        }
    }

    /**
     * Clears every span's highlight, then finds the first question with this id, restyles its span
     * focused and makes it the only highlighted object on the pages. An unknown id still updates
     * highlightedId and leaves all highlights cleared. With scroll set, it scrolls the nearest
     * ScrollView ancestor only when the span is out of view.
     */
    @Override
    public void onAnswered(long id, boolean scroll) {
        highlightedId = id;
        createPageView();
        int index = -1;
        for (int i = 0; i < questions.size(); i++) {
            QuizAnswerInfo answer = questions.get(i);
            if (answer.getId() == id) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            List<Object> objects = new ArrayList<>();
            HighlightSpan span = answerItems.get(index);
            updateAnswerView(questions.get(index), span, true);
            ViewParent parent = getParent();
            objects.add(span);
            setHighLightObjects(objects);
            // Stops at the first ScrollView ancestor or at the top of the hierarchy, where parent
            // becomes null.
            while (true) {
                if (parent == null || parent instanceof ScrollView) {
                    break;
                } else {
                    parent = parent.getParent();
                }
            }

            if (parent instanceof ScrollView && scroll) {
                ScrollView scrollView = (ScrollView) parent;
                int top = this.getObjectOffset(span);

                int scrollTop = scrollView.getScrollY();
                // Visible bottom in content coordinates, reduced by the scroll view's vertical
                // padding.
                int bottom = scrollView.getHeight() + scrollTop - scrollView.getPaddingTop() - scrollView.getPaddingBottom();

                // 答案不在显示区域时滚动
                if (top <= scrollTop) {
                    // A span starting at or above the viewport top is scrolled up to the top edge.
                    scrollView.smoothScrollTo(0, top);
                } else if (span.height + top >= bottom) {
                    // Example: scrollY 200, height 800 and no padding give bottom 1000; a span at
                    // top 950 with height 60 ends at 1010, so the view scrolls to
                    // 950+60+200-1000+15 = 225, leaving 15 pixels below the span.
                    scrollView.smoothScrollTo(0, top + span.height + scrollTop - bottom + 15);
                }
            }
        }
    }

    /**
     * After the base class colours the touched items, the first answer span among them is restyled
     * focused, stored in highlightedId and reported to questionListener if one is set; later spans
     * in the list are ignored.
     */
    @Override
    protected void applyHighlightColors(List<LayoutItem> items) {
        super.applyHighlightColors(items);

        for (LayoutItem item : items) {
            if (!(item instanceof HighlightSpan)) {
                continue;
            }

            int index = answerItems.indexOf(item);
            if (index != -1) {
                updateAnswerView(questions.get(index), (HighlightSpan) item, true);
                highlightedId = questions.get(index).getId();
                if (questionListener != null) {
                    questionListener.onQuestionPressed(highlightedId);
                }
                break;
            }
        }
    }

    /**
     * Unfocused with no answer: grey background, white text, highlight flag off.
     */
    protected void styleUnanswered(HighlightSpan span) {
        int bg = getContext().getResources().getColor(R.color.color_777_gray);
        span.setHighlighted(false);
        span.setBackgroundColor(bg);
        span.setTextColor(Color.WHITE);
    }

    /**
     * Focused with no answer: grey border, transparent background and grey text.
     */
    protected void styleUnansweredFocused(HighlightSpan span) {
        int color = getContext().getResources().getColor(R.color.color_666_gray);
        int border = getContext().getResources().getColor(R.color.color_777_gray);
        span.setHighlighted(true);
        span.setBorderColor(border);
        span.setBackgroundColor(Color.TRANSPARENT);
        span.setTextColor(color);
    }

    /**
     * Answered style; hover only sets the highlight flag, the colours are the same either way.
     */
    protected void styleAnswer(HighlightSpan span, boolean hover) {
        int selectedBgColor = getContext().getResources().getColor(R.color.color_db9_orange);
        int color = getContext().getResources().getColor(R.color.color_666_gray);
        int border = getContext().getResources().getColor(R.color.color_777_gray);
        span.setHighlighted(hover);
        span.setBackgroundColor(selectedBgColor);
        span.setTextColor(color);
        span.setBorderColor(border);
    }

    /**
     * Answer-mode style: the background shows correctness, and the warning colour is also used for
     * unanswered questions; highlight sets the focus flag.
     */
    protected void styleAnswerWithFlags(HighlightSpan span, boolean correct, boolean highlight) {
        int color = getContext().getResources().getColor(R.color.color_666_gray);
        int selectedColor = getContext().getResources().getColor(R.color.color_fff_white_tfff_white);
        int selectedBgColor;
        if (correct) {
            selectedBgColor = getContext().getResources().getColor(R.color.color_298_green_186_green);
        } else {
            selectedBgColor = getContext().getResources().getColor(R.color.color_base_button_warning);
        }

        span.setBackgroundColor(selectedBgColor);
        span.setHighlighted(highlight);
        span.setBorderColor(color);
        span.setTextColor(selectedColor);
    }

    /**
     * Hook given the span and the selected choice it is being styled for; does nothing here.
     */
    protected void onOptionApplied(HighlightSpan span, QuizChoice option) {
    }

    /**
     * In answer mode, styles by the first selected option's correctness. An unanswered question
     * gets the incorrect colour and empty text. Outside answer mode, a single-choice question
     * gets the answered style when an option is selected, otherwise the unanswered style.
     */
    protected void updateAnswerView(QuizAnswerInfo answer, HighlightSpan span, boolean focus) {
        if (answerMode) {
            boolean selected = false;
            for (QuizChoice option : answer.getChoices()) {
                if (option.isSelected()) {
                    styleAnswerWithFlags(span, option.isCorrect(), focus);
                    selected = true;
                    onOptionApplied(span, option);
                    break;
                }
            }
            if (!selected) {
                styleAnswerWithFlags(span, false, focus);
                span.setText("");
            }
        } else if (answer.isMultipleChoice()) {
            for (QuizChoice option : answer.getChoices()) {
                if (option.isSelected()) {
                    styleAnswer(span, focus);
                    onOptionApplied(span, option);
                }
            }
        } else {
            for (QuizChoice option : answer.getChoices()) {
                if (option.isSelected()) {
                    styleAnswer(span, focus);
                    onOptionApplied(span, option);
                    return;
                }
            }
            if (focus) {
                styleUnansweredFocused(span);
            } else {
                styleUnanswered(span);
            }
        }
    }

    /**
     * Turns off the highlight flag on every span; onAnswered calls it before focusing a single
     * span.
     */
    protected void createPageView() {
        for (HighlightSpan span : answerItems) {
            span.setHighlighted(false);
        }
    }

    /**
     * Offers the span to every ReaderPageView child; only pages whose addSpan returns true are
     * redrawn.
     */
    protected void addPageViews(HighlightSpan span) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof ReaderPageView) {
                ReaderPageView pageView = (ReaderPageView) view;
                boolean added = pageView.addSpan(span);
                if (added) {
                    pageView.invalidate();
                }
            }
        }
    }

    /**
     * After the base clears the selection, an answer span gets back its unfocused style.
     */
    @Override
    protected void clearSpanSelection(TextItem selectedItem) {
        super.clearSpanSelection(selectedItem);

        if (selectedItem instanceof HighlightSpan) {
            int index = answerItems.indexOf(selectedItem);
            if (index != -1) {
                updateAnswerView(questions.get(index), (HighlightSpan) selectedItem, false);
            }
        }
    }

    /**
     * Restyles every span with its current highlight flag as focus and hands it to the pages
     * again, then forces the focused style on the span of highlightedId before the base redraw.
     * Questions are read by span position, so questions must be at least as long as answerItems.
     */
    @Override
    public void invalidate() {
        for (int i = 0; i < answerItems.size(); i++) {
            QuizAnswerInfo question = questions.get(i);
            HighlightSpan span = answerItems.get(i);
            updateAnswerView(question, span, span.isHighlighted());
            addPageViews(span);
        }

        int index = -1;
        for (int i = 0; i < questions.size(); i++) {
            QuizAnswerInfo answer = questions.get(i);
            if (answer.getId() == highlightedId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            HighlightSpan span = answerItems.get(index);
            updateAnswerView(questions.get(index), span, true);
        }
        super.invalidate();
    }
}
