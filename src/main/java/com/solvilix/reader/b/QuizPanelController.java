/*
 * Drives the quiz screen of a reading page: it parses the article's XML text, builds the article
 * view that marks questions in the text and the sliding question panel, and keeps both in step as
 * the user answers. Answer state lives in two parallel lists built from the same quizzes:
 * quizItems for the article view and quizStates for the panel. Every answer is written to both
 * lists. Callers set content first, then call refresh (or renderQuestionView and setupActionPanel)
 * to build the views. The finished flag switches between answering views wired to answerListener
 * and analysis views, and it gates the word and answer display methods.
 */
package com.solvilix.reader.b;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.solvilix.reader.action.panel.ActionPanelQuestionLayout;
import com.solvilix.reader.action.panel.QuestionPanel;
import com.solvilix.reader.action.panel.analysis.BankedClozeAnalysisView;
import com.solvilix.reader.action.panel.analysis.BankedClozeView;
import com.solvilix.reader.action.panel.analysis.BaseAnalysisView;
import com.solvilix.reader.action.panel.analysis.ChoicePanelBase;
import com.solvilix.reader.action.panel.analysis.ClozeAnalysisView;
import com.solvilix.reader.action.panel.analysis.ClozeView;
import com.solvilix.reader.action.panel.analysis.ExerciseItem;
import com.solvilix.reader.action.panel.analysis.InsertTextAnalysisView;
import com.solvilix.reader.action.panel.analysis.InsertTextView;
import com.solvilix.reader.action.panel.analysis.MultipleChoiceAnalysisView;
import com.solvilix.reader.action.panel.analysis.MultipleChoiceView;
import com.solvilix.reader.action.panel.analysis.ParagraphMatchingAnalysisView;
import com.solvilix.reader.action.panel.analysis.ParagraphMatchingView;
import com.solvilix.reader.action.panel.analysis.ParagraphSortingAnlsPanel;
import com.solvilix.reader.action.panel.analysis.ParagraphSortingPanel;
import com.solvilix.reader.action.panel.analysis.ParagraphTitleChoiceAnlsPanel;
import com.solvilix.reader.action.panel.analysis.QuestionItem;
import com.solvilix.reader.action.panel.analysis.ReadingChoiceAnlsPanel;
import com.solvilix.reader.action.panel.analysis.ReadingChoicePanel;
import com.solvilix.reader.action.panel.analysis.SentenceClozeAnlsPanel;
import com.solvilix.reader.action.panel.analysis.SentenceClozePanel;
import com.solvilix.reader.action.panel.analysis.TitleChoicePanel;
import com.solvilix.reader.activity.IntensiveReadingActivity;
import com.solvilix.reader.activity.IntensiveReadingAnlsActivity;
import com.solvilix.reader.activity.ReadingActivity;
import com.solvilix.reader.model.ArticleXmlParser;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.Label;
import com.solvilix.reader.model.LanguagePoint;
import com.solvilix.reader.model.Match;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;
import com.solvilix.reader.model.Question;
import com.solvilix.reader.model.Quiz;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.UserAnswers;
import com.solvilix.reader.model.WordGroup;
import com.solvilix.reader.view.ArticleLayout;
import com.solvilix.reader.view.ArticleView;
import com.solvilix.reader.view.BracketQuestionView;
import com.solvilix.reader.view.ColumnHighlightView;
import com.solvilix.reader.view.HighlightQuizView;
import com.solvilix.reader.view.NumberHighlightView;
import com.solvilix.reader.view.ParagraphTitleView;
import com.solvilix.reader.view.QuizHighlightLayout;
import com.solvilix.reader.view.ScrollToMatchView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

public class QuizPanelController {

  /**
   * True once the article is finished. It picks analysis views over answering views and enables
   * word search and the word and answer display methods.
   */
  private boolean finished;

  /**
   * Article-level quiz type from the content. It selects which article view renderQuestionView
   * builds, and whether setupActionPanel tries a combined view.
   */
  private int quizType;
  private ArticleView questionView;
  private ReadingActivity activity;
  private ViewGroup container;
  private TextParagraph parsedContent;
  private List<Quiz> quizzes;
  private List<LanguagePoint> languagePoints;
  private PanelListener listener;

  private ActionPanelQuestionLayout questionLayout;
  /**
   * Answer state read by the article view. It is kept in the same order, and with the same
   * selections, as quizStates.
   */
  private List<QuizAnswerInfo> quizItems;
  private List<QuizQuestion> quizStates;
  private QuestionPanel actionPanel;
  private ArrayList<QuestionItem> actionViews = new ArrayList<>();
  /**
   * True when the panel holds one combined view for all questions instead of one view per
   * question. In that case actionViews holds that single view, and a choice id may belong to more
   * than one question.
   */
  private boolean hasCombinedView = false;

  /**
   * Set by advanceToNext when it moves the panel without a combined view. The next onWordSelected
   * call clears it instead of marking a question.
   */
  private boolean pendingRefresh;
  /**
   * Called by the answering views when an option is picked. It updates both answer lists, shows
   * and submits the affected answers, refreshes the views, updates the completion state and moves
   * on.
   */
  private QuestionItem.OnOptionSelectedListener answerListener = new QuestionItem.OnOptionSelectedListener() {
    @Override
    public void onOptionSelected(QuestionItem view, long quizId, long choiceId) {
      // The answer is applied to both lists so they stay equal, but only the quizItems result is
      // used. That result holds the answered quiz id and the id of a quiz that lost this choice,
      // with -1 in any unused slot.
      long success[] = applyAnswer(quizItems, quizId, choiceId);
      applyAnswer(quizStates, quizId, choiceId);
      for (long i : success) {
        if (i != -1) {
          showAnswer(i);  //显示答案
          //收集该题已选中的选项
          int index = -1;
          // The quiz is looked up again to send its current selection, which for a quiz that just
          // lost the choice may be empty. Only the intensive reading activity receives the
          // submission.
          for (QuizAnswerInfo item : quizItems) {
            if (item.getId() == i) {
              index = quizItems.indexOf(item);
              break;
            }
          }
          if (index != -1) {
            QuizAnswerInfo item = quizItems.get(index);
            List<Long> ids = new ArrayList<>();
            for (QuizChoice choice : item.getChoices()) {
              if (choice.isSelected()){
                ids.add(choice.getId());
              }
            }
            if (activity instanceof IntensiveReadingActivity) {
              ((IntensiveReadingActivity) activity).submitAnswer(i, ids);
            }
          }
        }
      }
      view.refresh();
      actionPanel.refresh();
      //根据试题是否全部作答更新面板
      boolean allSelected = false;
      for (QuizQuestion item : quizStates) {
        allSelected = item.isVisited();
        if (!allSelected) {
          break;
        }
      }
      if (allSelected) {
        questionLayout.showCompleted();
      }else {
        questionLayout.showUncompleted();
      }

      // This runs last so the move to the next question sees the updated visited flags.
      advanceToNext(quizId);
    }
  };

  private QuestionPanel.QuestionPanelListener actionPanelListener = new QuestionPanel.QuestionPanelListener() {
    @Override
    public void onWordSelected(int sequence) {
      // The first call after advanceToNext set the flag is skipped and clears it. Later calls mark
      // every quiz with that sequence as selected in the article view.
      if (pendingRefresh) {
        pendingRefresh = false;
      } else {
        for (QuizAnswerInfo item : quizItems) {
          if (item.getSequence() == sequence) {
            setQuestionSelected(item.getId(), true);
          }
        }
      }
    }

    @Override
    public void onOptionSelected(int sequence) {
      // Every quiz with that sequence is marked in the article text, and the panel jumps to it.
      for (QuizAnswerInfo item : quizItems) {
        if (item.getSequence() == sequence) {
          setQuestionSelected(item.getId(), true);
          selectAction(item.getId());
        }
      }
    }

    @Override
    public void onPanelToggled() {
      if (questionLayout != null) {
        questionLayout.expand();
      }
    }
  };
  /**
   * Question to open once the panel reports ready. A value of -1, or any value not above 0, means
   * none.
   */
  private long pendingQuestionId = -1;

  public QuizPanelController(ReadingActivity activity, ViewGroup container,
                             ActionPanelQuestionLayout questionLayout) {
    this.activity = activity;
    this.container = container;
    this.questionLayout = questionLayout;
  }

  public void setContent(ArticleContent content, List<Quiz> quizzes, UserAnswers userAnswers) {
    setContent(content, quizzes, userAnswers, null);
  }

  public void setContent(ArticleContent content, List<Quiz> quizzes, UserAnswers userAnswers,
                         List<LanguagePoint> languagePoints) {
    this.quizType = content.quizType;
    this.finished = content.isFinished;
    // Parse errors are printed and leave parsedContent null.
    this.parsedContent = parseContent(content.contentEn);
    this.quizzes = quizzes;
    this.languagePoints = languagePoints;
    // Rebuilds both answer lists, dropping any selection made before.
    initState(quizzes, userAnswers);
  }

  private TextParagraph parseContent(String contentEn) {
    ArticleXmlParser parser = new ArticleXmlParser();
    TextParagraph result = null;
    try {
      result = parser.parse(contentEn);
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  private void initState(List<Quiz> quizzes, UserAnswers userAnswers) {
    List<QuizAnswerInfo> quizItemsTemp = new ArrayList<>();
    List<QuizQuestion> quizStatesTemp = new ArrayList<>();
    for (Quiz quiz : quizzes) {
      QuizAnswerInfo item = new QuizAnswerInfo(quiz);
      QuizQuestion state = new QuizQuestion(quiz);
      quizItemsTemp.add(item);
      quizStatesTemp.add(state);
    }
    // Both lists must be assigned before the saved answers are replayed, since markAnswer reads
    // the fields.
    quizItems = quizItemsTemp;
    quizStates = quizStatesTemp;
    if (userAnswers != null) {
      for (UserAnswers.Answer answer : userAnswers.answers) {
        if (answer == null) {
          continue;
        }
        // choiceId holds one or more ids joined by commas, so "12,15" marks choices 12 and 15 on
        // the same quiz. A blank value is skipped, and a non-numeric part makes Long.parseLong
        // throw.
        if (StringUtils.isNotBlank(answer.choiceId)) {
          String[] choices = answer.choiceId.split(",");
          for (String choice : choices) {
            long choiceId = Long.parseLong(choice);
            //复用给quizStates, quizItems赋值
            markAnswer(answer.quizId, choiceId);
          }
        }
      }
    }

  }

  /**
   * Marks the quiz visited and the matching choice selected in both lists without clearing other
   * choices, so repeated calls build up a multi-choice answer. Only the first quiz with that id is
   * touched.
   */
  private void markAnswer(long quizId, long choiceId) {
    for (QuizQuestion state : quizStates) {
      if (state.getId() != quizId) {
        continue;
      }
      state.setVisited(true);
      for (QuizChoice choiceState : state.getChoices()) {
        if (choiceState.getId() == choiceId) {
          choiceState.setSelected(true);
        }
      }
      break;
    }
    for (QuizAnswerInfo item : quizItems) {
      if (item.getId() != quizId) {
        continue;
      }
      item.setVisited(true);
      for (QuizChoice choiceState : item.getChoices()) {
        if (choiceState.getId() == choiceId) {
          choiceState.setSelected(true);
        }
      }
      break;
    }
  }

  public void refresh() {
    renderQuestionView();
    setupActionPanel();
  }

  public void renderQuestionView() {
    // The old view is removed so each call leaves one article view in the container.
    if (questionView != null) {
      container.removeView(questionView);
    }
    // Each supported quiz type gets its own article view, which is added to the container before
    // its questions are set.
    switch (quizType) {
      case 1:
        questionView = new QuizHighlightLayout(activity, parsedContent);
        container.addView(questionView);
        questionView.setQuestions(quizItems, finished);
        break;
      case 3:
        questionView = new ColumnHighlightView(activity, parsedContent);
        container.addView(questionView);
        questionView.setQuestions(quizItems, finished);
        break;
      case 5:
        questionView = new ParagraphTitleView(activity, parsedContent);
        container.addView(questionView);
        questionView.setQuestions(quizItems, finished);
        break;
      case 6:
        questionView = new BracketQuestionView(activity, parsedContent);
        container.addView(questionView);
        questionView.setQuestions(quizItems, finished);
        break;
      case 8:
        questionView = new NumberHighlightView(activity, parsedContent);
        container.addView(questionView);
        questionView.setQuestions(quizItems, finished);
        break;
      case 9:
        questionView = new ScrollToMatchView(activity, parsedContent);
        container.addView(questionView);
        questionView.setQuestions(quizItems, finished);
        break;
      case 11:
        questionView = new HighlightQuizView(activity, parsedContent);
        container.addView(questionView);
        questionView.setQuestions(quizItems, finished);
        break;
    }

    if (questionView != null) {
      //设置是否允许搜索文章中的单词
      questionView.setEnableSearchText(finished);

      // Measure and draw events are forwarded to the listener, if one is set.
      questionView.setOnMeasureArticleListener(new ArticleView.MeasureListener() {
        @Override
        public void onMeasureStart() {

        }

        @Override
        public void onMeasureEnd() {
          if (listener != null) {
            listener.onMeasureEnd();
          }
        }
      });
      questionView.setOnDrawFinishedListener(new ArticleLayout.OnDrawFinishedListener() {
        @Override
        public void onDrawFinished() {
          if (listener != null) {
            listener.onDrawFinished();
          }
        }
      });
      questionView.setOnQuestionPressedListener(new ArticleView.QuestionPressedListener() {
        @Override
        public void onQuestionPressed(long quizId) {
          // In the analysis activity the open panel is closed first. The question panel then moves
          // to the pressed question and expands.
          if (activity instanceof IntensiveReadingAnlsActivity) {
            ((IntensiveReadingAnlsActivity) activity).closePanel();
          }
          selectAction(quizId);
        }
      });
      questionView.setOnNothingChangeListener(new ArticleView.NothingChangeListener() {
        @Override
        public void onNothingChange() {
          // A tap on plain text first closes panels in the analysis activity. The toolbar is
          // toggled only when no sub panel was hidden.
          boolean hidSubPanel = false;
          if (activity instanceof IntensiveReadingAnlsActivity) {
            IntensiveReadingAnlsActivity anlsActivity = (IntensiveReadingAnlsActivity) activity;
            anlsActivity.closePanel();
            hidSubPanel = anlsActivity.hideSubPanel();
          }
          if (!hidSubPanel) {
            if (activity.isToolbarVisible()){
              activity.hideToolbar();
            }else {
              activity.showToolbar();
            }
          }
        }
      });

      //搜索单词
      questionView.setOnSearchWordListener(new ArticleView.SearchWordListener() {
        @Override
        public void onSearchWord(Label chineseLabel) {
          // Word lookup is handled only by the analysis activity.
          if (activity instanceof IntensiveReadingAnlsActivity) {
            IntensiveReadingAnlsActivity anlsActivity = (IntensiveReadingAnlsActivity) activity;
            anlsActivity.searchWord(chineseLabel.getText());
          }
        }
      });
    }
  }

  public void setupActionPanel() {
    // Old panel views are dropped and the layout is reset, so repeated calls rebuild everything
    // from quizStates.
    if (actionViews != null) {
      actionViews.clear();
    }
    if (questionLayout != null) {
      questionLayout.reset();
    }

    hasCombinedView = false;
    if (quizType == 11) {
      //直接加载
      for (QuizQuestion state : quizStates) {
        ChoicePanelBase actionView = createActionView(state);
        actionViews.add(actionView);
      }
    } else {
      //尝试加载ExerciseItem
      ExerciseItem combinedView = createCombinedView(quizStates);
      if (combinedView != null) {
        actionViews.add(combinedView);
        hasCombinedView = true;
      } else {
        //如果不能则直接加载
        for (QuizQuestion state : quizStates) {
          ChoicePanelBase actionView = createActionView(state);
          actionViews.add(actionView);
        }
      }
    }

    // A new panel is built on each call and given the views in order.
    actionPanel = new QuestionPanel(activity);
    actionPanel.setPageViews(actionViews);

    //判断是否是排序题,若是则隐藏header
    if (actionViews != null && (actionViews.get(0) instanceof ParagraphSortingPanel
        || actionViews.get(0) instanceof ParagraphSortingAnlsPanel)) {
      // Sorting panels show no question header; all other panels get the question list for it.
      actionPanel.getQuestion().setVisibility(View.GONE);
    } else {
      actionPanel.setQuestions(quizStates, finished);
    }
    actionPanel.setListener(actionPanelListener);
    questionLayout.setPanelViews(actionPanel.getRootView(), actionPanel.getDragContainer(),
        actionPanel.getQuestion());
    questionLayout.setCallback(new ActionPanelQuestionLayout.Callback() {
      @Override
      public void onReady() {
        //延迟选择题
        if (pendingQuestionId > 0) {
          setQuestionSelected(pendingQuestionId, true);
          selectAction(pendingQuestionId);
          pendingQuestionId = -1;
        }
      }

      @Override
      public void onExpanded() {

      }

      @Override
      public void onCollapsed() {
        ((IntensiveReadingActivity) activity).onQuestionPanelCollapsed();
      }

      @Override
      public void onOffsetChanged(int offset) {
        // The bottom padding of an enclosing ScrollView follows the panel. With a height of 1000
        // and an offset of 600, the padding becomes 400.
        View parent = (View) container.getParent();
        if (parent instanceof ScrollView) {
          parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(),
              parent.getPaddingRight(), parent.getHeight() - offset);
        }
      }
    });
  }

  /**
   * Builds one panel page for a single question. While unfinished it is an answering view wired to
   * answerListener; once finished it is an analysis view given the question text and full text.
   * Types 3 and 8 give null when unfinished, as do unknown types.
   */
  private ChoicePanelBase createActionView(QuizQuestion state) {
    ChoicePanelBase actionView = null;
    switch (state.getQuizType()) {
      case 1: {
        if (!finished) {
          ClozeView view = new ClozeView(activity, answerListener);
          view.setParagraph(state);
          actionView = view;
        } else {
          ClozeAnalysisView view = new ClozeAnalysisView(activity);
          view.setParagraph(state);
          actionView = view;
          bindState(view, state);
        }
        break;
      }
      case 3: {
        if (finished) {
          BankedClozeAnalysisView view = new BankedClozeAnalysisView(activity);
          view.setParagraph(state);
          actionView = view;
          bindState(view, state);
        }
        break;
      }
      case 2: {
        if (!finished) {
          ReadingChoicePanel view = new ReadingChoicePanel(activity, answerListener);
          view.setParagraph(state);
          actionView = view;
        } else {
          ReadingChoiceAnlsPanel view = new ReadingChoiceAnlsPanel(activity);
          view.setParagraph(state);
          actionView = view;
          bindState(view, state);
        }
        break;
      }
      case 10: {
        if (!finished) {
          MultipleChoiceView view = new MultipleChoiceView(activity, answerListener);
          view.setParagraph(state);
          actionView = view;
        } else {
          MultipleChoiceAnalysisView view = new MultipleChoiceAnalysisView(activity);
          view.setParagraph(state);
          actionView = view;
          bindState(view, state);
        }
        break;
      }
      case 9: {
        if (!finished) {
          ParagraphMatchingView view = new ParagraphMatchingView(activity, answerListener);
          view.setParagraph(state);
          actionView = view;
        } else {
          ParagraphMatchingAnalysisView view = new ParagraphMatchingAnalysisView(activity);
          view.setParagraph(state);
          actionView = view;
          bindState(view, state);
        }
        break;
      }
      case 7: {
        if (!finished) {
          InsertTextView view = new InsertTextView(activity, answerListener);
          view.setParagraph(state);
          actionView = view;
        } else {
          InsertTextAnalysisView view = new InsertTextAnalysisView(activity);
          view.setParagraph(state);
          actionView = view;
          bindState(view, state);
        }
        break;
      }
      case 5: {
        if (!finished) {
          TitleChoicePanel view = new TitleChoicePanel(activity, answerListener);
          view.setParagraph(state);
          actionView = view;
        } else {
          ParagraphTitleChoiceAnlsPanel view = new ParagraphTitleChoiceAnlsPanel(activity);
          view.setParagraph(state);
          actionView = view;
          bindState(view, state);
        }
        break;
      }
      case 8: {
        if (finished) {
          SentenceClozeAnlsPanel view = new SentenceClozeAnlsPanel(activity);
          view.setParagraph(state);
          actionView = view;
          bindState(view, state);
        }
        break;
      }
      default:
        break;
    }
    return actionView;
  }

  /**
   * Builds one view for all questions from the first question's type, or returns null when
   * per-question views should be used. The finished sorting panel returns early with its questions
   * and full text already set; the other views get the list at the end.
   */
  private ExerciseItem createCombinedView(List<QuizQuestion> quizes) {
    ExerciseItem exerciseItem;
    switch (quizes.get(0).getQuizType()) {
      case 3: {
        if (!finished) {
          BankedClozeView view = new BankedClozeView(activity, answerListener);
          exerciseItem = view;
        } else {
          return null;
        }
        break;
      }
      case 8: {
        if (!finished) {
          SentenceClozePanel view = new SentenceClozePanel(activity, answerListener);
          exerciseItem = view;
        } else {
          return null;
        }
        break;
      }
      case 6: {
        if (!finished) {
          ParagraphSortingPanel view = new ParagraphSortingPanel(activity, answerListener);
          exerciseItem = view;
        } else {
          ParagraphSortingAnlsPanel view = new ParagraphSortingAnlsPanel(activity);
          view.setQuestions(quizes);
          //增加关联全文区域
          if (languagePoints != null && languagePoints.size() > 0) {
            view.setFullText(this.languagePoints.get(0).content);
          }
          return view;
        }
        break;
      }
      default:
        return null;
    }

    exerciseItem.setQuestions(quizes);
    return exerciseItem;
  }

  /**
   * The full text comes from the first language point only. Without language points, just the
   * question text is set.
   */
  private void bindState(BaseAnalysisView view, QuizQuestion state) {
    if (view == null) {
      return;
    }
    if (state == null) {
      return;
    }

    view.setCurrentQuestionText(state.getLanguagePointContent());
    if (languagePoints != null && languagePoints.size() > 0) {
      view.setFullText(this.languagePoints.get(0).content);//增加关联全文区域
    }
  }

  /**
   * Records the choice on one question and returns two ids, each -1 if unused: the answered
   * question, and a question that lost the choice. Type 10 toggles the choice and keeps the
   * others; other types keep only that choice. Visited stays true while any choice is selected, so
   * unticking the last multi-choice option marks the question unanswered.
   */
  private long[] applyAnswer(List<? extends Question> questions, long questionId, long choiceId) {
    long result[] = new long[2];
    result[0] = -1;
    result[1] = -1;
    for (Question state : questions) {
      if (state.getId() == questionId) {
        //多选题需要进行单独处理,
        //选中该题选项的时候,取反被选中状态
        if (state.getQuizType() == 10) {
          boolean selected = false;
          for (QuizChoice choice : state.getChoices()) {
            if (choice.getId() == choiceId) {
              choice.setSelected(!choice.isSelected());
            }
            selected = selected || choice.isSelected();
          }
          state.setVisited(selected);
        } else {
          boolean selected = false;
          for (QuizChoice choice : state.getChoices()) {
            choice.setSelected(choice.getId() == choiceId);
            selected = selected || choice.isSelected();
          }
          state.setVisited(selected);
        }
        result[0] = state.getId();
      } else {
        // With a combined view, a choice id picked for one question is cleared from any other
        // question holding it, and that question then counts as unanswered. If several lose it,
        // only the last id is returned.
        if (hasCombinedView) {
          for (QuizChoice choice : state.getChoices()) {
            if (choice.getId() == choiceId) {
              if (choice.isSelected()) {
                choice.setSelected(false);
                state.setVisited(false);
                result[1] = state.getId();
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * The word and answer display methods do nothing until the article view exists and the article
   * is finished.
   */
  public void showLearnedWords(List<Match> learned) {
    if (questionView == null) {
      return;
    }
    if (!finished) {
      return;
    }
    questionView.setLearnedWords(learned);
  }

  public void showUnlearnedWords(List<Match> unlearned) {
    if (questionView == null) {
      return;
    }
    if (!finished) {
      return;
    }
    questionView.setUnLearnedWords(unlearned);
  }

  public void showWordGroups(List<WordGroup> wordGroups) {
    if (questionView == null) {
      return;
    }
    if (!finished) {
      return;
    }
    questionView.setWordGroupList(wordGroups);
  }

  public void setWordsVisible(boolean visible) {
    if (questionView == null) {
      return;
    }
    if (!finished) {
      return;
    }
    questionView.setWordsVisible(visible);
  }

  public void setAnswerVisible(boolean visible) {
    if (questionView == null) {
      return;
    }
    if (!finished) {
      return;
    }
    questionView.setAnswerVisible(visible);
  }

  /**
   * Opens the panel and stores the id; onReady applies it once the panel is ready.
   */
  public void setPendingQuestion(long quizId) {
    if (questionLayout != null) {
      questionLayout.expand();
    }
    pendingQuestionId = quizId;
  }

  private void setQuestionSelected(long quizId, boolean selected) {
    if (questionView != null) {
      questionView.onAnswered(quizId, selected);
    }
  }

  /**
   * Finds the question's index in quizStates and moves the panel there, and also tells a combined
   * view which question to show. The layout expands even if no question matched.
   */
  private void selectAction(long quizId) {
    if (actionPanel != null && quizStates != null) {
      for (QuizQuestion item : quizStates) {
        if (item.getId() == quizId) {
          actionPanel.goToQuestion(quizStates.indexOf(item));
          if (hasCombinedView) {
            ExerciseItem view = (ExerciseItem) actionViews.get(0);
            view.setQuestion(item);
          }
        }
      }
    }

    if (questionLayout != null) {
      questionLayout.expand();
    }
  }

  /**
   * Multi-choice questions stay in place so more options can be ticked. For other types the panel
   * moves to the next unanswered question, if there is one, and that question is passed to the
   * article view's onAnswered with false.
   */
  private void advanceToNext(long quizId) {
    if (actionPanel != null && quizStates != null) {
      int seq = 0;
      for (QuizQuestion item : quizStates) {
        if (item.getId() == quizId) {
          if (item.getQuizType() == 10) {
            return;
          }
          int next = nextUnanswered(seq);
          if (seq != next) {
            setQuestionSelected(quizStates.get(next).getId(), false);
            actionPanel.goToQuestion(next);
            if (hasCombinedView) {
              ExerciseItem view = (ExerciseItem) actionViews.get(0);
              view.setQuestion(quizStates.get(next));
            } else {
              pendingRefresh = true;
            }
          }
          return;
        }
        seq++;
      }
    }
  }

  /**
   * Searches forward from start, wrapping to 0, for an unvisited question, and returns start when
   * every other question is visited. With visited flags [true, false, true, true] and start 2, it
   * checks 3, wraps to 0, then stops at 1.
   */
  private int nextUnanswered(int start) {
    int idx = start + 1;
    while (idx != start) {
      if (idx >= quizStates.size()) {
        idx = 0;
        continue;
      }
      if (!quizStates.get(idx).isVisited()) {
        break;
      }
      idx++;
    }
    return idx;
  }

  public void showAnswer(long quizId) {
    if (questionView != null) {
      questionView.setAnswer(quizId);
    }
  }

  public void resetView() {
    if (questionView != null) {
      questionView.clearPageSelections();
    }
  }

  public void setListener(PanelListener listener) {
    this.listener = listener;
  }

  /**
   * Uses the same rule as after an answer: the quiz is complete only when every question is
   * visited, and an empty list counts as not complete.
   */
  public void updateCompletion() {
    boolean allSelected = false;
    for (QuizQuestion item : quizStates) {
      allSelected = item.isVisited();
      if (!allSelected) {
        break;
      }
    }
    questionLayout.setCompleted(allSelected);
  }

  /**
   * Tells the owner when the article view finishes measuring and drawing.
   */
  public static interface PanelListener {

    void onMeasureEnd();

    void onDrawFinished();
  }

}
