/*
 * Wraps one quiz choice, or a bare number, together with an OptionCircleView whose state and label
 * are fixed at construction by an integer type code. The first constructor picks types 36 and 37,
 * the second 33 and 34, and the third always uses 35. Rank, score and learning index are plain
 * values that callers set and read. setChecked affects only type-35 items, showing or blanking the
 * number.
 */
package com.solvilix.reader.action.panel;

import android.content.Context;

import com.solvilix.reader.model.QuizChoice;

public class OptionItem {

  private long id;

  private int type;

  private Context context;

  private QuizChoice option;

  /**
   * Stays -1 unless the numbered constructor stores its argument here.
   */
  private int number = -1;

  private int rank;

  private int score;

  /**
   * -1 until setLearningIndex is called.
   */
  private int learningIndex = -1;

  private OptionCircleView circleView;

  /**
   * Type 36 picks the circle state from the choice's correctness, type 37 always uses the state a
   * correct choice gets, and any other type leaves the circle unset and unlabelled.
   */
  public OptionItem(Context context, long vocabId, QuizChoice option, int type) {
    this.context = context;
    this.id = vocabId;
    this.option = option;
    this.type = type;
    circleView = new OptionCircleView(context);
    switch(type) {
    case 36 :
      if(option.isCorrect()) {
        circleView.setOptionStats(34);
      }else {
        circleView.setOptionStats(35);
      }
      circleView.setText(option.getCode());
      break;
    case 37 :
      circleView.setOptionStats(34);
      circleView.setText(option.getCode());
      break;
    default :
      break;
    }
  }

  /**
   * The position argument is stored as the type, so getType returns it, and id stays 0. Only 33
   * and 34 label the circle with the choice code.
   */
  public OptionItem(Context context, QuizChoice option, int position) {
    this.context = context;
    this.option = option;
    this.type = position;
    circleView = new OptionCircleView(context);
    switch(position) {
    case 33 :
      circleView.setOptionStats(32);
      circleView.setText(option.getCode());
      break;
    case 34 :
      circleView.setOptionStats(37);
      circleView.setText(option.getCode());
      break;
    default :
      break;
    }
  }

  /**
   * No choice is attached, so getOption returns null. The circle starts labelled with the number;
   * for example, 3 gives "3".
   */
  public OptionItem(Context context, long vocabId, int number) {
    this.context = context;
    this.id = vocabId;
    this.type = 35;
    this.number = number;
    circleView = new OptionCircleView(context);
    circleView.setOptionStats(32);
    circleView.setText("" + number);
  }

  public int getType() {
    return type;
  }

  public OptionCircleView getCircleView() {
    return circleView;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getRank() {
    return rank;
  }

  public int getScore() {
    return score;
  }

  public QuizChoice getOption() {
    return option;
  }

  public long getId() {
    return id;
  }

  public int getLearningIndex() {
    return learningIndex;
  }

  public void setLearningIndex(int learningIndex) {
    this.learningIndex = learningIndex;
  }

  public void setChecked(boolean checked) {
    // only numbered items show or hide their number
    if(type == 35) {
      // Unchecking blanks the label but keeps the circle's state unchanged.
      if(checked) {
        circleView.setText("" + number);
      }else {
        circleView.setText("");
      }
    }
  }

}
