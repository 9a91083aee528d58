/*
 * Base for panels that hold one question: setParagraph stores it, lets the subclass build views in
 * bindParagraph, sets the content text, then calls refresh, so getQuestion already returns the
 * question while bindParagraph runs.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;

import com.solvilix.reader.model.QuizQuestion;

public abstract class ChoicePanelBase extends QuestionItem
{
    private QuizQuestion paragraph;
    public ChoicePanelBase(Context context, OnOptionSelectedListener listener)
    {
        super(context, listener);
    }

    public final void setParagraph(QuizQuestion paragraph)
    {
        // A null question is ignored, leaving the earlier question and its views in place.
        if(paragraph != null)
        {
            this.paragraph = paragraph;
            bindParagraph(this.paragraph);
            setContent(this.paragraph.getContent());

            refresh();
        }
    }

    protected abstract void bindParagraph(QuizQuestion paragraph);

    @Override
    protected final QuizQuestion getQuestion()
    {
        return paragraph;
    }

    @Override
    public final int getCount()
    {
        // One question per panel, so the count is fixed at 1.
        return 1;
    }
}
