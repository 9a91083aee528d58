/*
 * Lays out quiz slots inside an article and styles them by answer state. fillQuestions adds slot
 * items for type 7 questions, and colored word notes for type 2 questions whose paragraph id
 * differs from the article's. During layout, onSpanTouched and onParagraphAdded collect the
 * resulting spans and paragraphs into sentences, highlightMap and blocks. onLayoutFinished styles
 * every slot and scrolls to the first question. After that, setAnswer, applyHighlightColors,
 * clearSpanSelection and invalidate restyle slots through styleSlot, which reads
 * selectedQuestionId and selectedIndex. Slots exist only after layout, so styling or scrolling
 * before onLayoutFinished finds nothing.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.solvilix.reader.R;
import com.solvilix.reader.layout.ColoredSpan;
import com.solvilix.reader.layout.HighlightSpan;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.Paragraph;
import com.solvilix.reader.layout.TextItem;
import com.solvilix.reader.model.ContentNode;
import com.solvilix.reader.model.Quiz;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.WordNode;
import com.solvilix.reader.model.item.HighlightItem;
import com.solvilix.reader.model.item.WordHighlight;
import com.solvilix.reader.session.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HighlightQuizView extends ArticleView {

    /**
     * Laid-out paragraphs in arrival order. Both scroll methods search them by title against a
     * question's paragraph id.
     */
    private List<Paragraph> blocks = new ArrayList<Paragraph>();
    /**
     * Every ColoredSpan the layout touched. scrollToBlock marks the ones whose source equals a
     * highlight's sentence id.
     */
    private List<ColoredSpan> sentences = new ArrayList<ColoredSpan>();
    /**
     * Maps each type 7 question id to its slot spans in touch order. Slot i is paired with choice
     * i of the same question everywhere, so the two orders must line up.
     */
    private Map<Long, ArrayList<HighlightSpan>> highlightMap = new HashMap<Long, ArrayList<HighlightSpan>>();
    /**
     * The selected slot's index within the question selectedQuestionId. It is -1 until a slot is
     * selected or a selected choice is applied.
     */
    private int selectedIndex = -1;
    /**
     * Id of the question that owns the selected slot, -1 before any pick. clearSpanSelection
     * resets only selectedIndex, so this can keep an earlier id.
     */
    private long selectedQuestionId = -1;
    private Paint paint;

    public HighlightQuizView(Context context, TextParagraph articleModel) {
        super(context, articleModel);
        // The shared text paint measures slot labels in addHighlights.
        this.paint = TextStyle.getInstance().getTextPaint();
    }

    @Override
    protected void fillQuestions(List<QuizAnswerInfo> questions) {
        for (QuizAnswerInfo q : questions) {
            // Only types 7 and 2 are handled. A type 2 question on the article's own id gets no
            // word notes.
            if (q.getQuizType() == 7) {
                addHighlights(q);
            } else if (q.getQuizType() == 2 && !StringUtils.equals(q.getParagraphGid(), articleModel.getId())) {
                addWordHighlights(q);
            }
        }
    }

    @Override
    protected void onSpanTouched(LayoutItem span) {
        if (span instanceof ColoredSpan) {
            // Collected for scrollToBlock to match against highlight sentence ids.
            sentences.add((ColoredSpan) span);
        } else if (span instanceof HighlightSpan) {
            // A slot span joins a question's list when its source equals a highlight's sentenceId
            // and its level equals that highlight's sentenceOffset. If the span matches two
            // highlights of one question, it is added twice.
            for (QuizAnswerInfo q : questions) {
                if (q.getQuizType() != 7) {
                    continue;
                }
                ArrayList<HighlightSpan> slots = highlightMap.get(q.getId());
                if (slots == null) {
                    slots = new ArrayList<HighlightSpan>();
                }
                // Put back every time, so each type 7 question gets an entry, possibly empty, once
                // any slot is touched.
                highlightMap.put(q.getId(), slots);
                for (Quiz.HighLight h : q.getHighlights()) {
                    if (StringUtils.equals(((HighlightSpan) span).getSource(), h.sentenceId) && h.sentenceOffset == ((HighlightSpan) span).getLevel()) {
                        slots.add((HighlightSpan) span);
                    }
                }
            }
        }
    }

    @Override
    protected void onParagraphAdded(Paragraph paragraph) {
        blocks.add(paragraph);
    }

    @Override
    protected void onLayoutFinished() {
        // The base layout work runs first, and only then are the collected slots styled.
        super.onLayoutFinished();
        for (int i = 0; i < questions.size(); i++) {
            QuizAnswerInfo q = questions.get(i);
            if (q.getQuizType() != 7) {
                continue;
            }
            ArrayList<HighlightSpan> slots = highlightMap.get(q.getId());
            if (slots == null) {
                continue;
            }
            for (int j = 0; j < slots.size(); j++) {
                // Every slot is styled as unselected here. Outside answer mode, styleSlot still
                // focuses the slot matching selectedQuestionId and selectedIndex.
                styleSlot(q, slots.get(j), false, j);
            }
        }
        if (questions != null && !questions.isEmpty()) {
            // Scrolls with scroll true, so the view opens at the paragraph of questions.get(0).
            onAnswered(questions.get(0).getId(), true);
        }
    }

    @Override
    public void setAnswer(long questionId) {
        // Finds the question by id and rewrites its slots from its choices. Choice i drives slot
        // i, and each slot is then pushed to the pages.
        QuizAnswerInfo answer = null;
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getId() == questionId) {
                answer = questions.get(i);
                break;
            }
        }
        if (answer.getQuizType() != 7) {
            return;
        }
        List<HighlightSpan> slots = highlightMap.get(questionId);
        // A type 7 question whose slots were never touched by layout is left unchanged.
        if (slots == null || slots.isEmpty()) {
            return;
        }
        for (int i = 0; i < answer.getChoices().size(); i++) {
            QuizChoice c = answer.getChoices().get(i);
            HighlightSpan hl = slots.get(i);
            if (c.isSelected()) {
                // A picked choice shows its code, becomes the current selection, and gets the
                // answered style without a box.
                hl.setText(c.getCode());
                selectedIndex = i;
                selectedQuestionId = questionId;
                styleAnswered(hl, false);
            } else {
                // Unpicked slots show 位置 followed by the 1-based position; for example, index 2
                // shows 位置3.
                hl.setText("位置" + (i + 1));
                styleUnanswered(hl);
            }
            addPageViews(hl);
        }
    }

    @Override
    public void onAnswered(long questionId, boolean scroll) {
        // An id not found in questions leaves index at -1, and nothing happens.
        int index = -1;
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getId() == questionId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            QuizAnswerInfo question = questions.get(index);
            if (question.getQuizType() == 2) {
                // Type 2 scrolls to the paragraph and highlights its sentences. Type 7 only
                // scrolls.
                scrollToBlock(question, scroll);
            } else if (question.getQuizType() == 7) {
                scrollToWord(question, scroll);
            }
        }
    }

    @Override
    protected void applyHighlightColors(List<LayoutItem> spans) {
        // The base colors are applied first. Then each touched slot becomes the selection of the
        // question whose list contains it.
        super.applyHighlightColors(spans);
        for (LayoutItem span : spans) {
            if (span instanceof HighlightSpan) {
                for (Long qid : highlightMap.keySet()) {
                    ArrayList<HighlightSpan> slots = highlightMap.get(qid);
                    // If several questions share the id, the lookup keeps the last one.
                    QuizAnswerInfo question = null;
                    for (QuizAnswerInfo q : questions) {
                        if (q.getId() == qid) {
                            question = q;
                        }
                    }
                    int index = slots.indexOf(span);
                    if (index != -1) {
                        // The touched slot's position and owner become the selection that
                        // styleSlot and invalidate read later.
                        selectedIndex = index;
                        selectedQuestionId = qid;
                        // The touched slot is drawn selected and its siblings unselected, and the
                        // owning question is then reported to questionListener.
                        for (int i = 0; i < slots.size(); i++) {
                            HighlightSpan hs = slots.get(i);
                            if (index == i) {
                                styleSlot(question, hs, true, i);
                            } else if (question != null) {
                                styleSlot(question, hs, false, i);
                            }
                        }
                        if (questionListener != null) {
                            questionListener.onQuestionPressed(qid);
                        }
                    }
                }
            }
        }
    }

    private void addHighlights(QuizAnswerInfo q) {
        // Each highlight becomes a slot labelled 位置 plus the highlight text.
        for (Quiz.HighLight hl : q.getHighlights()) {
            String content = "位置" + hl.text;
            float width = paint.measureText(content);
            HighlightItem slot = new HighlightItem(hl.text, hl.sentenceId, hl.sentenceOffset);
            slot.label = content;
            // The blank is the label's measured width plus 20 pixels; for example, a label
            // measuring 48 gives 68.
            slot.blankWidth = width + 20;
            slot.answerCode = q.getAnswerCode();
            // A sentenceOffset of -1 goes to prependNote and 1 goes to addNote. Any other offset
            // adds nothing.
            if (hl.sentenceOffset == -1) {
                layoutModel.prependNote(q.getParagraphGid(), hl.sentenceId, slot);
            } else if (hl.sentenceOffset == 1) {
                layoutModel.addNote(q.getParagraphGid(), hl.sentenceId, slot);
            }
        }
    }

    private void addWordHighlights(QuizAnswerInfo q) {
        // Works only on the article paragraph whose block id equals the question's paragraph id.
        for (com.solvilix.reader.model.Paragraph p : articleModel.getWords()) {
            if (StringUtils.equals(p.getBlockId(), q.getParagraphGid())) {
                List<ContentNode> nodes = p.getChildren();
                for (Quiz.HighLight hl : q.getHighlights()) {
                    // Highlight text is split on single spaces. Each piece gets the next offset
                    // from sentenceOffset; for example, "a b c" at offset 4 sets notes at 4, 5 and
                    // 6.
                    String[] blocks = hl.text.split(" ");
                    for (ContentNode b : nodes) {
                        if (b instanceof WordNode) {
                            WordNode w = (WordNode) b;
                            // The notes are set once for each WordNode whose text equals the
                            // highlight's sentenceId, so equal words repeat the same setNote
                            // calls.
                            if (StringUtils.equals(w.getText(), hl.sentenceId)) {
                                for (int i = 0; i < blocks.length; i++) {
                                    WordHighlight h = new WordHighlight(blocks[i], w.getText(), hl.sentenceOffset + i);
                                    h.color = 0xff209e85;
                                    layoutModel.setNote(q.getParagraphGid(), hl.sentenceId, hl.sentenceOffset + i, h);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void scrollToBlock(QuizAnswerInfo answer, boolean scroll) {
        // Collects every matching sentence across matching paragraphs and hands them to
        // setHighLightObjects.
        List<Object> ranges = new ArrayList<Object>();
        for (int i = 0; i < blocks.size(); i++) {
            Paragraph p = blocks.get(i);
            if (!StringUtils.equals(p.getTitle(), answer.getParagraphGid())) {
                continue;
            }
            for (Quiz.HighLight h : answer.getHighlights()) {
                for (ColoredSpan sentence : sentences) {
                    if (StringUtils.equals(h.sentenceId, sentence.getSource())) {
                        sentence.setColorHighlighted(true);
                        ranges.add(sentence);
                    }
                }
            }
            setHighLightObjects(ranges);
            ViewParent parent = getParent();
            // Walks up the parent chain to the nearest ScrollView, if there is one.
            while (parent != null && !(parent instanceof ScrollView)) {
                parent = parent.getParent();
            }
            // The target is the paragraph offset minus half its bottom spacing; for example,
            // offset 900 with spacing 30 scrolls to 885. The loop stops after the first scroll.
            // With scroll false or no ScrollView, later matching paragraphs are highlighted too.
            if (parent instanceof ScrollView && scroll) {
                ((ScrollView) parent).smoothScrollTo(0, getObjectOffset(p) - (int) (p.bottomSpacing / 2));
                break;
            }
        }
    }

    private void scrollToWord(QuizAnswerInfo answer, boolean scroll) {
        // Scrolls like scrollToBlock but highlights nothing, so with scroll false it has no
        // effect.
        for (int i = 0; i < blocks.size(); i++) {
            Paragraph p = blocks.get(i);
            if (!StringUtils.equals(p.getTitle(), answer.getParagraphGid())) {
                continue;
            }
            ViewParent parent = getParent();
            while (parent != null && !(parent instanceof ScrollView)) {
                parent = parent.getParent();
            }
            if (parent instanceof ScrollView && scroll) {
                ((ScrollView) parent).smoothScrollTo(0, getObjectOffset(p) - (int) (p.bottomSpacing / 2));
                break;
            }
        }
    }

    //页面插入词语填空
    protected void styleUnanswered(HighlightSpan hl) {

        // An empty slot uses the lighter gray fill in answer mode and the darker gray otherwise,
        // with white text.
        int bgColor = answerMode ?
                getContext().getResources().getColor(R.color.color_aaa_gray) : getContext().getResources().getColor(R.color.color_777_gray);
        hl.setBoxedHighlight(false);
        hl.setBackgroundColor(bgColor);
        hl.setTextColor(Color.WHITE);
    }

    //页面插入词语填空 + 正在被选中
    protected void styleUnansweredFocused(HighlightSpan hl) {

        int borderColor = getContext().getResources().getColor(R.color.color_777_gray);
        // Outside answer mode the fill stays 0, which is fully transparent ARGB, and the text
        // turns gray, so the focused empty slot shows as a bordered outline.
        int bgColor = 0;
        int textColor = Color.WHITE;
        if (answerMode) {
            bgColor = getContext().getResources().getColor(R.color.color_aaa_gray);
        } else
            textColor = getContext().getResources().getColor(R.color.color_666_gray);

        hl.setBoxedHighlight(true);
        hl.setBackgroundColor(bgColor);
        hl.setBorderColor(borderColor);
        hl.setTextColor(textColor);
    }

    protected void styleAnswered(HighlightSpan hl, boolean selected) {

        int bgColor = getContext().getResources().getColor(R.color.color_db9_orange);
        int textColor = getContext().getResources().getColor(R.color.color_666_gray);
        // Only the box shows selection; the fill and text colors are the same either way.
        hl.setBoxedHighlight(selected);
        hl.setBackgroundColor(bgColor);
        hl.setTextColor(textColor);
    }

    protected void styleChoice(HighlightSpan hl, boolean correct, boolean selected) {

        int textColor = getContext().getResources().getColor(R.color.color_666_gray);
        // The correct choice is filled green and a wrong pick gets the warning color. Selection
        // shows only as the box, and the text stays white.
        int bgColor = correct ?
                getContext().getResources().getColor(R.color.color_298_green)
                : getContext().getResources().getColor(R.color.color_base_button_warning);
        hl.setBackgroundColor(bgColor);
        hl.setBoxedHighlight(selected);
        hl.setBorderColor(textColor);
        hl.setTextColor(Color.WHITE);
    }

    private void styleSlot(QuizAnswerInfo question, HighlightSpan hl, boolean selected, int index) {
        // In answer mode the correct answer's slot is green, a wrongly picked slot gets the
        // warning color, and any other slot gets the empty style, focused when selected. This
        // branch leaves the text unchanged.
        if (answerMode) {
            QuizChoice choice = question.getChoices().get(index);
            if (StringUtils.equals(question.getAnswerCode(), choice.getCode())) {
                styleChoice(hl, true, selected);
            } else if (choice.isSelected() && !StringUtils.equals(question.getAnswerCode(), choice.getCode())) {
                styleChoice(hl, false, selected);
            } else {
                if (selected) {
                    styleUnansweredFocused(hl);
                } else {
                    styleUnanswered(hl);
                }
            }
        } else {
            QuizChoice choice = question.getChoices().get(index);
            // When not in answer mode, a picked choice shows its code. An unpicked one shows its
            // number and gets the selected look only at the selected slot of its own question.
            if (choice.isSelected()) {
                styleAnswered(hl, selected);
                hl.setText(choice.getCode());
            } else {
                hl.setText("位置" + (index + 1));
                if (question.getId() == selectedQuestionId && index == selectedIndex) {
                    styleUnansweredFocused(hl);
                } else {
                    styleUnanswered(hl);
                }
            }
        }
    }

    private void addPageViews(HighlightSpan hl) {
        // Offers the span to each ReaderPageView child and redraws only pages whose addSpan
        // returns true. Other child views are skipped.
        for (int i = 0; i < this.getChildCount(); i++) {
            View v = this.getChildAt(i);
            if (!(v instanceof ReaderPageView)) {
                continue;
            }
            ReaderPageView page = (ReaderPageView) v;
            if (page.addSpan(hl)) {
                page.invalidate();
            }
        }
    }

    @Override
    protected void clearSpanSelection(TextItem span) {
        // Slots are restyled only when the cleared span is a HighlightSpan. A span in no
        // question's list leaves the selection as it is.
        super.clearSpanSelection(span);
        if (span instanceof HighlightSpan) {
            for (Long qid : highlightMap.keySet()) {
                ArrayList<HighlightSpan> slots = highlightMap.get(qid);
                QuizAnswerInfo question = null;
                for (QuizAnswerInfo q : questions) {
                    if (q.getId() == qid) {
                        question = q;
                    }
                }
                int index = slots.indexOf(span);
                if (index != -1) {
                    // Every slot of the owning question is redrawn unselected. selectedIndex is
                    // reset.
                    selectedIndex = -1;
                    for (int i = 0; i < slots.size(); i++) {
                        HighlightSpan hs = slots.get(i);
                        if (question != null) {
                            styleSlot(question, hs, false, i);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void invalidate() {
        // Before the normal redraw, every slot is restyled and re-offered to the pages. Only the
        // slot at selectedIndex of selectedQuestionId gets the selected look. Slots whose id
        // matches no question are skipped.
        for (Long qid : highlightMap.keySet()) {
            ArrayList<HighlightSpan> slots = highlightMap.get(qid);
            QuizAnswerInfo question = null;
            for (QuizAnswerInfo q : questions) {
                if (q.getId() == qid) {
                    question = q;
                }
            }
            for (int i = 0; i < slots.size(); i++) {
                HighlightSpan hs = slots.get(i);
                if (question != null) {
                    styleSlot(question, hs, qid == selectedQuestionId && i == selectedIndex, i);
                    addPageViews(hs);
                }
            }
        }
        // Called last so that the redraw sees the new slot styles.
        super.invalidate();
    }
}
