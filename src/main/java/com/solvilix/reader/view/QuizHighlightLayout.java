/*
 * Puts a blank into an answer article for each quiz highlight and shows the chosen answers in
 * those blanks. fillQuestions sizes each question's blank from the text width of its choices. It
 * then inserts a HighlightItem into the layout model at each highlight's paragraph, sentence and
 * offset. setAnswer later writes the selected choice into the matching answer span.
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

public class QuizHighlightLayout extends AnswerArticleView{

  public QuizHighlightLayout(Context context, TextParagraph article) {
    super(context, article);
  }

  @Override
  protected void fillQuestions(List<QuizAnswerInfo> quizAnswers) {
    for (int i = 0; i < quizAnswers.size(); i++) {
      QuizAnswerInfo qi = quizAnswers.get(i);
      // In answer mode the blank fits the selected choice; otherwise it fits the widest choice. If
      // the width is still 0, as when nothing is selected, it falls back to the first choice's
      // width.
      float width = 0;

      for (QuizChoice choice : qi.getChoices()) {
        if(this.answerMode){
          if(choice.isSelected()){
            width = this.paint.measureText(choice.getContent());
          }
        }else {
          width = Math.max(width, this.paint.measureText(choice.getContent()));
        }

      }
      if(width == 0){
        width = this.paint.measureText(qi.getChoices().get(0).getContent());
      }

      for (Quiz.HighLight h : qi.getHighlights()) {

        HighlightItem item = new HighlightItem(h.text, h.sentenceId, h.offset);
        // The label shows the question's sequence number, and all highlights of one question share
        // the same blank width and answer code.
        item.label = String.valueOf(qi.getSequence());
        item.blankWidth = width;
        item.answerCode = qi.getAnswerCode();
        this.layoutModel.insertAt(qi.getParagraphGid(), h.sentenceId, h.sentenceOffset, item);
      }
    }
  }

  @Override
  public void setAnswer(long quizId) {
    for (int i = 0; i < questions.size(); i++) {
      QuizAnswerInfo qi = questions.get(i);
      // The index i of the matching question also picks its span from answerItems, so the two
      // lists must stay in the same order. Only the first selected choice is applied.
      if (qi.getId() == quizId) {
        for (QuizChoice choice : qi.getChoices()) {
          if (choice.isSelected()) {
            HighlightSpan s = answerItems.get(i);
            s.setText(choice.getContent());
            s.setBackgroundColor(-2246247);
            addPageViews(s);
            break;
          }
        }
      }
    }
  }

  @Override protected void onOptionApplied(HighlightSpan span, QuizChoice choice) {
    span.setText(choice.getContent());
  }
}
