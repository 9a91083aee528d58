/*
 * Shows the review of a reading-choice question. bindParagraph builds a full-width option view for
 * each choice in the container. refresh rebinds the views in the same order with
 * bindOptionWithAnswer and a true flag. Choices and views are matched only by position.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.widget.LinearLayout;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.PanelOptionView;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

public class ReadingChoiceAnlsPanel extends BaseAnalysisView
{
    private LinearLayout choiceContainer;
    private ArrayList<PanelOptionView> choiceViews = new ArrayList<PanelOptionView>();

    public ReadingChoiceAnlsPanel(Context context)
    {
        super(context);
        if(getRootView() != null)
        {
            choiceContainer = (LinearLayout) getRootView().findViewById(R.id.apq_reading_choice_container);
        }
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.layout_apq_reading_choice_anls;
    }

    @Override
    protected void bindParagraph(QuizQuestion paragraph)
    {
        if(paragraph != null)
        {
            List<QuizChoice> choices = paragraph.getChoices();
            // Views are appended each time this runs, and choiceViews is never cleared.
            for(int i = 0; i < choices.size(); i++)
            {
                QuizChoice choice = choices.get(i);
                // Match-parent width (-1) and wrap-content height (-2).
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                PanelOptionView choiceView = new PanelOptionView(context, choiceContainer, params, 33);
                choiceView.bindOption(choice);
                choiceViews.add(choiceView);
            }
        }
    }

    @Override
    public void refresh()
    {
        QuizQuestion question = getQuestion();
        if(question != null)
        {
            int idx = 0;
            for(QuizChoice choice : question.getChoices())
            {
                // The question needs no more choices than there are views, or get throws.
                PanelOptionView view = choiceViews.get(idx);
                view.bindOptionWithAnswer(choice, true);
                idx++;
            }
        }
    }
}
