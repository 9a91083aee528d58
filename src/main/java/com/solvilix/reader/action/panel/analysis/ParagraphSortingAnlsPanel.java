/*
 * Shows the review of a paragraph-ordering exercise. bindQuestions turns the questions into two
 * option lists: one row per slot showing what ended up there, and a second list holding the
 * correct choice for each slot answered wrongly or left empty. Both lists go to the layout. A text
 * area under a toggle button can be shown or hidden, and setFullText decides whether that whole
 * area appears at all. The views are looked up only when a root view exists, and later methods use
 * them without null checks.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.APQParagraphSortingAnlsLayout;
import com.solvilix.reader.action.panel.OptionItem;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ParagraphSortingAnlsPanel extends ExerciseItem
{
    private TextView showButton;
    private TextView fullTextContent;
    private LinearLayout fullTextContainer;
    private APQParagraphSortingAnlsLayout anlsLayout;
    /**
     * Starts false without touching the view's visibility, so the first click always makes the
     * full text visible, whatever the layout's initial state.
     */
    private boolean expanded = false;
    public ParagraphSortingAnlsPanel(Context context)
    {
        super(context, null);
        if(getRootView() != null)
        {
            anlsLayout = (APQParagraphSortingAnlsLayout) getRootView().findViewById(R.id.paragraph_sorting_anls_layout);
            fullTextContainer = (LinearLayout) getRootView().findViewById(R.id.paragraph_sorting_anls_full_text_container);
            fullTextContent = (TextView) getRootView().findViewById(R.id.paragraph_sorting_anls_full_text_content);
            showButton = (TextView) getRootView().findViewById(R.id.paragraph_sorting_anls_full_text_show_btn);
            showButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    // The flag is flipped first, and the label and visibility are then set from
                    // the new value, so the two always match.
                    expanded = !expanded;
                    if(expanded)
                    {
                        showButton.setText("收起");
                        fullTextContent.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        showButton.setText("展开");
                        fullTextContent.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.layout_apq_paragraph_sorting_anls;
    }

    @Override
    protected void bindQuestions(List<QuizQuestion> questions)
    {
        if(questions != null)
        {
            List<OptionItem> answerOptions = new ArrayList<OptionItem>();
            List<OptionItem> wrongOptions  = new ArrayList<OptionItem>();
            for(QuizQuestion question : questions)
            {
                // A fake slot is fixed to its answer: the choice whose code equals the answer code
                // becomes its row, and it never adds a wrong-answer row. If no code matches, the
                // slot adds nothing.
                if(question.isFake())
                {
                    QuizChoice choice = null;
                    for(QuizChoice c : question.getChoices())
                    {
                        if(StringUtils.equals(c.getCode(), question.getAnswerCode()))
                        {
                            choice = c;
                            break;
                        }
                    }
                    if(choice != null)
                    {
                        answerOptions.add(new OptionItem(context, choice, 34));
                    }
                }
                else
                {
                    QuizChoice correct = null;
                    QuizChoice incorrect = null;
                    // find the correct choice and the one the user selected
                    for(QuizChoice choice : question.getChoices())
                    {
                        if(choice.isCorrect())
                        {
                            if(incorrect != null)
                            {
                                correct = choice;
                                break;
                            }
                            else
                                correct = choice;
                        }

                        if(choice.isSelected())
                        {
                            if(correct != null)
                            {
                                incorrect = choice;
                                break;
                            }
                            else
                                incorrect = choice;
                        }
                    }
                    // With nothing selected, a placeholder choice with empty code and text, marked
                    // not correct, stands in. The slot then shows empty and its correct choice
                    // goes to the wrong list.
                    if(incorrect == null)
                    {
                        incorrect = new QuizChoice(question.getId(), "", "", false);
                    }

                    // Every non-fake slot adds one answer row. A correction row is added only when
                    // the selected choice isn't correct and a correct choice was found.
                    answerOptions.add(new OptionItem(context, question.getId(), incorrect, 36));
                    if(!incorrect.isCorrect() && correct != null)
                    {
                        wrongOptions.add(new OptionItem(context, question.getId(), correct, 37));
                    }
                }
            }
            // Both lists are built fresh on each call, so rebinding replaces the earlier rows.
            anlsLayout.bindOptions(answerOptions, wrongOptions);
        }
    }

    @Override
    public void refresh()
    {
        List<QuizQuestion> questions = getQuestions();
        if(questions == null)
            return;
    }

    public void setFullText(String text)
    {
        // Null, empty or whitespace-only text hides the whole container, toggle button included.
        if(StringUtils.isBlank(text))
        {
            fullTextContainer.setVisibility(View.GONE);
        }
        else
        {
            fullTextContainer.setVisibility(View.VISIBLE);
            fullTextContent.setText(text);
        }
    }
}
