/*
 * Runs a sentence-cloze exercise over a list of questions. bindQuestions builds one clickable view
 * per choice of the first question. A click reports getQuestion's id with the clicked choice's id.
 * refresh fills each view from the matching choice in the questions, taken in order.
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

public class SentenceClozePanel extends ExerciseItem
{
    private OnOptionSelectedListener listener;
    private LinearLayout container;
    private ArrayList<PanelOptionView> choiceViews = new ArrayList<PanelOptionView>();

    public SentenceClozePanel(Context context, OnOptionSelectedListener listener)
    {
        super(context, listener);
        this.listener = listener;
        if(getRootView() != null)
        {
            container = (LinearLayout) getRootView().findViewById(R.id.apq_sentence_cloze_container);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.layout_apq_sentence_cloze;
    }

    @Override
    protected void bindQuestions(List<QuizQuestion> questions)
    {
        if(questions != null)
        {
            // Only the first question's choices become views. A null first entry builds nothing,
            // and an empty list makes get(0) throw.
            QuizQuestion sentence = questions.get(0);
            if(sentence != null)
            {
                List<QuizChoice> choices = sentence.getChoices();
                for(int i = 0; i < choices.size(); i++)
                {
                    QuizChoice choice = choices.get(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    PanelOptionView choiceView = new PanelOptionView(context, container, params, 33);
                    choiceView.bindOption(choice);
                    choiceView.setOnOptionClickListener(new PanelOptionView.OnOptionClickListener()
                    {
                        @Override
                        public void onOptionClick(PanelOptionView v)
                        {
                            // The question id comes from getQuestion at click time, not from the
                            // sentence captured above.
                            if(listener != null)
                                listener.onOptionSelected(SentenceClozePanel.this, getQuestion().getId(), v.getOption().getId());
                        }
                    });
                    choiceViews.add(choiceView);
                }
            }
        }
    }

    @Override
    public void refresh()
    {
        List<QuizQuestion> questions = getQuestions();
        if(questions != null)
        {
            // For each view position, each question's choice at that position is bound in turn,
            // stopping at the first question where it is selected. The view ends up showing the
            // selected one, or the last question's if none was selected. Example: position 1
            // selected only in question 2 of 2 binds question 1's choice, then question 2's, then
            // stops. Every question needs at least as many choices as there are views.
            for(int i = 0; i < choiceViews.size(); i++)
            {
                PanelOptionView view = choiceViews.get(i);
                for(QuizQuestion question : questions)
                {
                    List<QuizChoice> choices = question.getChoices();
                    QuizChoice choice = choices.get(i);
                    view.bindOptionWithAnswer(choice, false);
                    if(choice.isSelected())
                        break;
                }
            }
        }
    }
}
