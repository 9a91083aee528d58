/*
 * Inflates one option row into a parent group and uses its type code to decide which child views
 * it drives: a lettered circle, a check box, or only the content text. bindOption fills in the
 * text. bindOptionWithAnswer routes to setSelected or setResultState, and both switch on the type
 * fixed at construction. A click anywhere on the row goes to the optional listener, with this view
 * as the argument. Child views the type does not use stay null, so every update checks for null
 * first.
 */
package com.solvilix.reader.action.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.view.BorderLinearLayout;

public class PanelOptionView {

  public interface OnOptionClickListener {
    public void onOptionClick(PanelOptionView view);
  }

  private boolean selected;

  private boolean showAnswer;

  private Context context;
  private int type;
  private QuizChoice option;

  private BorderLinearLayout rootView;
  private TextView contentView;

  private OptionCircleView letterView;
  private View checkView;

  private OnOptionClickListener listener;

  public PanelOptionView(final Context context, ViewGroup viewGroup, ViewGroup.LayoutParams layoutParams,
                         int type) {
    this.context = context;
    // Inflated without a parent so that the params passed to addView are the ones applied. The row
    // is attached immediately, so constructing one already adds it to viewGroup.
    rootView = (BorderLinearLayout)LayoutInflater.from(context).inflate(R.layout.layout_apq_option, null);
    viewGroup.addView(rootView, layoutParams);
    // The listener is read at click time, so setOnOptionClickListener can be called after
    // construction.
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(listener != null) {
          listener.onOptionClick(PanelOptionView.this);
        }
      }
    });
    // 33: option with letter, 34: option with check box, 35: content only
    switch(type) {
    case 33 :
      letterView = (OptionCircleView)rootView.findViewById(R.id.apq_option_letter);
      contentView = (TextView)rootView.findViewById(R.id.apq_option_content);
      letterView.setVisibility(View.VISIBLE);
      letterView.setOptionStats(32);
      break;
    case 34 :
      checkView = rootView.findViewById(R.id.apq_option_check);
      contentView = (TextView)rootView.findViewById(R.id.apq_option_content);
      checkView.setVisibility(View.VISIBLE);
      break;
    case 35 :
      contentView = (TextView)rootView.findViewById(R.id.apq_option_content);
      break;
    default :
      break;
    }
    // An unknown type leaves all three child references null, so text binding and state changes do
    // nothing for it.
    this.type = type;
  }

  /**
   * Sets the text, and on lettered rows the choice code. Selection and result styling are left as
   * they were. The choice must be non-null whenever a content view exists.
   */
  public void bindOption(QuizChoice option) {
    this.option = option;
    if(contentView != null) {
      contentView.setText(this.option.getContent());
    }
    if(letterView != null) {
      letterView.setText(this.option.getCode());
    }
  }

  public void setContent(String content) {
    if(contentView != null) {
      contentView.setText(content);
    }
  }

  public QuizChoice getOption() {
    return option;
  }

  public void bindOptionWithAnswer(QuizChoice quizChoice, boolean showAnswer) {
    this.option = quizChoice;
    this.showAnswer = showAnswer;
    // In answer mode all four borders of the row are hidden and the row shows correctness;
    // otherwise it shows only whether the choice is selected.
    if(showAnswer) {
      rootView.setHiddenSides(true, true, true, true);
      setResultState(quizChoice.isCorrect(), quizChoice.isSelected());
    }else {
      setSelected(quizChoice.isSelected());
    }
  }

  /**
   * Content-only rows (35) have no marker, so selection is shown by the row's background colour
   * instead.
   */
  private void setSelected(boolean selected) {
    this.selected = selected;
    switch(type) {
    case 33 :
      if(letterView != null) {
        if(selected) {
          letterView.setOptionStats(33);
        }else {
          letterView.setOptionStats(32);
        }
      }
      break;
    case 34 :
      if(checkView != null) {
        if(selected) {
          checkView.setBackgroundDrawable(context.getResources().getDrawable
              (R.drawable.icon_check_selected));
        }else {
          checkView.setBackgroundDrawable(context.getResources().getDrawable
              (R.drawable.icon_check_unselected));
        }
      }
      break;
    case 35 :
      if(contentView != null) {
        if(selected) {
          rootView.setBackgroundColor(context.getResources().getColor(R.color.color_333_gray));
          contentView.setTextColor(context.getResources().getColor(R.color.color_fff_white));
        }else {
          rootView.setBackgroundResource(android.R.color.transparent);
          contentView.setTextColor(context.getResources().getColor(R.color.color_fff_white));
        }
      }
      break;
    default :
      break;
    }
  }

  /**
   * On lettered rows correctness wins over selection: a correct choice shows the correct state
   * even if unselected, a wrong selected choice shows the wrong state, and anything else reverts
   * to the plain state. Check rows cover all four combinations, and wrong-unselected uses the
   * ordinary unchecked icon. Content-only rows get no result styling.
   */
  private void setResultState(boolean isCorrect, boolean selected) {
    switch(type) {
    case 33 :
      if(letterView != null) {
        if(isCorrect) {
          letterView.setOptionStats(34);
        }else if(selected){
          letterView.setOptionStats(35);
        }else {
          letterView.setOptionStats(32);
        }
      }
      break;
    case 34 :
      if(checkView != null) {
        if(isCorrect) {
          if(selected) {
            checkView.setBackgroundDrawable(context.getResources().getDrawable
                (R.drawable.icon_check_right_selected));
          }else {
            checkView.setBackgroundDrawable(context.getResources().getDrawable
                (R.drawable.icon_check_right_unselected));
          }
        }else {
          if(selected) {
            checkView.setBackgroundDrawable(context.getResources().getDrawable
                (R.drawable.icon_check_wrong_selected));
          }else {
            checkView.setBackgroundDrawable(context.getResources().getDrawable
                (R.drawable.icon_check_unselected));
          }
        }
      }
      break;
    default :
      break;
    }
  }

  public void setOnOptionClickListener(OnOptionClickListener listener) {
    this.listener = listener;
  }

}
