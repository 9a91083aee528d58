/*
 * Inserts an answer slot into the article layout for every highlight of every question, labels
 * each slot with its question's sequence number, and writes a choice's content into a slot when
 * that choice is applied. All slots share one blank width, so the longest choice text of the first
 * question fits in any slot.
 */
package com.solvilix.reader.view;

import android.content.Context;

import com.solvilix.reader.layout.HighlightSpan;
import com.solvilix.reader.model.Quiz;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.item.HighlightItem;

import java.util.List;

public class ColumnHighlightView extends AnswerArticleView {

    public ColumnHighlightView(Context context, TextParagraph articleModel) {
        super(context, articleModel);
    }

    @Override
    protected void fillQuestions(List<QuizAnswerInfo> questions) {
        // The width is the widest choice content of questions.get(0) only, in paint pixels. For
        // example, choices measuring 40, 72 and 55 give 72 for every slot of every question. The
        // list must not be empty.
        float width = 0;
        for (QuizChoice c : questions.get(0).getChoices()) {
            width = Math.max(width, paint.measureText(c.getContent()));
        }
        for (int i = 0; i < questions.size(); i++) {
            QuizAnswerInfo q = questions.get(i);
            for (Quiz.HighLight hl : q.getHighlights()) {
                // The item is built with hl.offset, while insertAt places it by hl.sentenceOffset.
                HighlightItem slot = new HighlightItem(hl.text, hl.sentenceId, hl.offset);
                slot.label = String.valueOf(q.getSequence());
                slot.blankWidth = width;
                slot.answerCode = q.getAnswerCode();
                layoutModel.insertAt(q.getParagraphGid(), hl.sentenceId, hl.sentenceOffset, slot);
            }
        }
    }

    @Override
    protected void onOptionApplied(HighlightSpan hl, QuizChoice choice) {
        // The slot shows the choice's content, not its code.
        hl.setText(choice.getContent());
    }
}
