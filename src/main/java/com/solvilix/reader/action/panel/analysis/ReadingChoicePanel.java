/*
 * Runs a reading-choice question the user answers. bindParagraph builds one clickable option view
 * per choice. A click sends the question id and the clicked choice's id to the listener. refresh
 * rebinds each view by position with bindOptionWithAnswer and a false flag, where the analysis
 * panels pass true.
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

public class ReadingChoicePanel extends ChoicePanelBase
{
    private LinearLayout container;
    private ArrayList<PanelOptionView> choiceViews = new ArrayList<PanelOptionView>();
    private OnOptionSelectedListener listener;

    public ReadingChoicePanel(Context context, OnOptionSelectedListener listener)
    {
        super(context, listener);
        this.listener = listener;
        if(getRootView() != null)
        {
            container = (LinearLayout) getRootView().findViewById(R.id.apq_reading_choice_container);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.layout_apq_reading_choice;
    }

    @Override
    protected void bindParagraph(QuizQuestion paragraph)
    {
        if(paragraph != null)
        {
            List<QuizChoice> choices = paragraph.getChoices();
            for(int i = 0; i < choices.size(); i++)
            {
                QuizChoice choice = choices.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                // -1 and -2 request match-parent width and wrap-content height.
                PanelOptionView choiceView = new PanelOptionView(context, container, params, 33);
                choiceView.bindOption(choice);
                // The handler calls getQuestion at click time, not at bind time, so it reports
                // whichever question is stored then.
                choiceView.setOnOptionClickListener(new PanelOptionView.OnOptionClickListener()
                {
                    @Override
                    public void onOptionClick(PanelOptionView v)
                    {
                        // getQuestion is set by setParagraph before bindParagraph runs. With no
                        // listener, clicks do nothing.
                        if(listener != null)
                            listener.onOptionSelected(ReadingChoicePanel.this, getQuestion().getId(), v.getOption().getId());
                    }
                });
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
                // Views and choices pair by index, so a question with more choices than views
                // makes get throw.
                PanelOptionView view = choiceViews.get(idx);
                view.bindOptionWithAnswer(choice, false);
                idx++;
            }
        }
    }
}
