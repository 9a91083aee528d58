/*
 * Runs a paragraph-ordering exercise. bindQuestions makes one slot option per question, in list
 * order. Fake questions are prefilled with their answer choice, and real ones become empty slots
 * keyed by question id and sequence. It also makes a pool of the first question's choices that no
 * fake slot uses, and passes both lists to the layout. When the layout reports an option fixed
 * into or taken out of a slot, the slot index is mapped back to that slot option's id and sent to
 * the listener.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.APQParagraphSortingLayout;
import com.solvilix.reader.action.panel.OptionItem;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ParagraphSortingPanel extends ExerciseItem
{
    private APQParagraphSortingLayout sortingLayout;
    private OnOptionSelectedListener listener;

    /**
     * Each bindQuestions call appends to these lists. getOptionId indexes options by slot
     * position.
     */
    List<OptionItem> options = new ArrayList<OptionItem>();
    List<OptionItem> extraOptions = new ArrayList<OptionItem>();

    public ParagraphSortingPanel(Context context, OnOptionSelectedListener listener)
    {
        super(context, listener);
        this.listener = listener;
        if(getRootView() != null)
        {
            sortingLayout = (APQParagraphSortingLayout) getRootView().findViewById(R.id.paragraph_sorting_layout);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.layout_apq_paragraph_sorting;
    }

    @Override
    protected void bindQuestions(List<QuizQuestion> questions)
    {
        if(questions != null)
        {
            List<String> answerCodes = new ArrayList<String>();
            for(QuizQuestion question : questions)
            {
                if(question.isFake())
                {
                    // Prefilled slots are marked visited and open ones unvisited.
                    question.setVisited(true);
                    String code = question.getAnswerCode();
                    answerCodes.add(code);
                    for(QuizChoice choice : question.getChoices())
                    {
                        if(StringUtils.equals(choice.getCode(), question.getAnswerCode()))
                        {
                            OptionItem item = new OptionItem(context, choice, 34);
                            options.add(item);
                            break;
                        }
                    }
                }
                else
                {
                    question.setVisited(false);
                    OptionItem option = new OptionItem(context, question.getId(), question.getSequence());
                    options.add(option);
                }
            }

            // The list must hold at least one question, since get(0) is read unguarded. The pool
            // is the first question's choices minus every code a fake slot already uses. Example:
            // choices A to E with fake answers B and D leave A, C and E in the pool.
            List<QuizChoice> choices = questions.get(0).getChoices();
            for(int i = 0; i < choices.size(); i++)
            {
                QuizChoice choice = choices.get(i);
                if(!answerCodes.contains(choice.getCode()))
                {
                    OptionItem item = new OptionItem(context, choice, 33);
                    extraOptions.add(item);
                }
            }

            sortingLayout.bindOptions(options, extraOptions);
            sortingLayout.setOnOptionFixedListener(new APQParagraphSortingLayout.OptionFixedListener()
            {
                @Override
                public void onOptionFixed(OptionItem item)
                {
                    if(listener != null)
                    {
                        // The learning index is the slot position. An index outside the slots
                        // gives -1 and no callback.
                        long id = getOptionId(item.getLearningIndex());
                        if(id >=0)
                            listener.onOptionSelected(ParagraphSortingPanel.this, id, item.getOption().getId());
                    }
                }

                @Override
                public void onOptionUnfixed(int previousIdx)
                {
                    if(listener != null)
                    {
                        long id = getOptionId(previousIdx);
                        // Clearing a slot reports the slot's id with -1 in place of a choice id.
                        if(id != -1)
                            listener.onOptionSelected(ParagraphSortingPanel.this, id, -1);
                    }
                }
            });
        }
    }

    /**
     * Returns the id of the option at that slot, or -1 when the index is out of range. Example:
     * with 4 slots, index 4 or -1 both give -1.
     */
    private long getOptionId(int index)
    {
        return 0 <= index && index < options.size() ? options.get(index).getId() : -1;
    }

    @Override
    public void refresh()
    {
        List<QuizQuestion> questions = getQuestions();
        if(questions == null)
            return;
    }
}
