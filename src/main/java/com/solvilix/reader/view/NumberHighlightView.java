/*
 * Inserts a slot for every highlight of every question, showing the question's sequence number as
 * both text and label, and writes the code of an applied choice into its slot. The constructor
 * replaces paint with the shared text paint before fillQuestions measures with it.
 */
package com.solvilix.reader.view;

import android.content.Context;

import com.solvilix.reader.layout.HighlightSpan;
import com.solvilix.reader.model.Quiz;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.item.HighlightItem;
import com.solvilix.reader.session.TextStyle;

import java.util.List;

public class NumberHighlightView extends AnswerArticleView {

    private long selectedId = -1;

    public NumberHighlightView(Context context, TextParagraph articleModel) {
        super(context, articleModel);
        this.paint = TextStyle.getInstance().getTextPaint();
    }

    @Override
    protected void fillQuestions(List<QuizAnswerInfo> questions) {
        for (QuizAnswerInfo q : questions) {
            // Each question's slot width is its sequence number's measured width, truncated to
            // int, plus 10 pixels; for example, "12" measuring 17.6 gives 17 + 10 = 27.
            int width = (int) paint.measureText(String.valueOf(q.getSequence()));
            for (Quiz.HighLight hl : q.getHighlights()) {
                HighlightItem slot = new HighlightItem(String.valueOf(q.getSequence()), hl.sentenceId, hl.offset);
                slot.label = String.valueOf(q.getSequence());
                slot.blankWidth = width + 10;
                slot.answerCode = q.getAnswerCode();
                // Placed by hl.sentenceOffset, while the item itself is built with hl.offset.
                layoutModel.insertAt(q.getParagraphGid(), hl.sentenceId, hl.sentenceOffset, slot);
            }
        }
    }

    @Override
    protected void onOptionApplied(HighlightSpan hl, QuizChoice choice) {
        // The slot shows the choice's code, not its content.
        hl.setText(choice.getCode());
    }
}
