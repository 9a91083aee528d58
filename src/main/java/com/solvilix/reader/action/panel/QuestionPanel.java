/*
 * Shows a quiz as swipeable question pages, plus a numbered grid for jumping between questions,
 * and tapping the position text in the drag area toggles between the two. setPageViews maps each
 * question index to the page that holds it and wires the pager. setQuestions then builds one grid
 * circle per mapped question, so it must run after setPageViews or the grid stays empty. Page
 * swipes, circle taps and mode toggles go out through QuestionPanelListener, and refresh redraws
 * circle states and the completed count after answers change.
 */
package com.solvilix.reader.action.panel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.analysis.QuestionItem;
import com.solvilix.reader.model.QuizChoice;
import com.solvilix.reader.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

public class QuestionPanel extends ActionPanel implements View.OnClickListener {

    private AdaptableViewPager questionPager;
    private QuestionPagerAdapter pagerAdapter;
    private TextView positionText;      //正常模式题目序号文字
    private View dragArrow;

    private View selectLayout;
    private GridLayout selectContainer;
    private TextView countText;

    //题目序号 -> 所在页
    private SparseIntArray pagePositions = new SparseIntArray();

    private QuestionPanelListener listener;
    private List<QuizQuestion> questions;
    /**
     * When true, the grid colours each circle by whether a selected choice was correct; when
     * false, by whether the question was visited.
     */
    private boolean reviewMode;

    public QuestionPanel(Context context) {
        super(context);
        bindDragViews();
        bindContentViews();
    }

    private void bindDragViews() {
        positionText = (TextView) getRootView().findViewById(R.id.action_panel_question_pos);
        dragArrow = getRootView().findViewById(R.id.action_panel_question_drag_arrow);
        positionText.setOnClickListener(this);
    }

    private void bindContentViews() {
        questionPager = (AdaptableViewPager) getRootView().findViewById(R.id.apq_question_layout);
        selectLayout = getRootView().findViewById(R.id.apq_select_question_layout);
        selectContainer = (GridLayout) getRootView().findViewById(R.id.apq_select_question_container);
        countText = (TextView) getRootView().findViewById(R.id.apq_number_of_questions);
        // Starts in question-page mode, so the selection grid stays hidden until the position text
        // is tapped.
        switchMode(33);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_action_panel_question_drag;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_action_panel_question_content;
    }

    @Override
    public void onClick(View view) {
        // The position text's activated flag doubles as the mode state: activated means the
        // selection grid is showing, so each tap flips to the other mode.
        if (view == positionText) {
            if (positionText.isActivated()) {
                switchMode(33);
            } else {
                switchMode(34);
            }
            if (listener != null) listener.onPanelToggled();
        }
    }

    //设置每一页的view
    public void setPageViews(ArrayList<QuestionItem> pageList) {
        if (pageList == null || pageList.size() == 0 || questionPager == null) {
            return;
        }
        // Flattens the page item counts into question indices in order; for example, counts 2 and
        // 3 map questions 0 and 1 to page 0 and questions 2, 3 and 4 to page 1.
        int index = 0;
        for (int i = 0; i < pageList.size(); i++) {
            int range = pageList.get(i).getCount();
            for (int j = 0; j < range; j++) {
                pagePositions.append(index, i);
                index++;
            }
        }
        questionPager.setOffscreenPageLimit(1);
        pagerAdapter = new QuestionPagerAdapter(pageList);
        questionPager.setAdapter(pagerAdapter);
        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition = 0;
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the selected page back to a question index. Moving forward, or staying
                // put, picks the first question on the page, and moving back picks the last, so
                // with the mapping above, returning from page 1 to page 0 selects question 1; a
                // page with no mapped question falls back to question 0.
                int pos = 0;
                if (position >= lastPosition) {
                    for (int k = 0; k < pagePositions.size(); k++) {
                        if (pagePositions.valueAt(k) == position) {
                            pos = k;
                            break;
                        }
                    }
                } else {
                    for (int k = pagePositions.size() - 1; k >= 0; k--) {
                        if (pagePositions.valueAt(k) == position) {
                            pos = k;
                            break;
                        }
                    }
                }
                // The listener gets the question's sequence value, not its index.
                if (listener != null && questions != null) {
                    int wordPos = questions.get(pos).getSequence();
                    listener.onWordSelected(wordPos);
                }
                updatePageIndicator(pos);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Starts on the first page in question-page mode and shows 1/N, where N counts the mapped
        // questions.
        setCurrentPage(0);
        updatePageIndicator(0);
    }

    public void refresh(){
        if (selectContainer == null) return;
        // Counts grid children rather than questions, and reads questions by child index, so it
        // relies on setQuestions having filled the grid from the same list.
        int count = 0;
        int finished = 0;
        for (int i = 0; i < selectContainer.getChildCount(); i++) {
            View dotLayout = selectContainer.getChildAt(i);
            OptionCircleView circleView = (OptionCircleView) dotLayout.findViewById(R.id.apq_option_circle_view);
            QuizQuestion question = questions.get(i);
            updateOptionState(circleView, question);
            ++count;
            if (question.isVisited()) finished++;
        }
        String text = "已完成 " + finished + " 题，共 " + count + " 题";
        countText.setText(text);
    }

    private void updateOptionState(OptionCircleView circleView, QuizQuestion question){
        if (reviewMode) { //回顾模式
            // In review mode a question counts as correct when any one of its selected choices is
            // correct, even if other selected choices are wrong.
            boolean correct = false;
            for (QuizChoice choice : question.getChoices()) {
                if (choice.isSelected() && choice.isCorrect()) {
                    correct = true;
                    break;
                }
            }
            if (correct) circleView.setOptionStats(34);
            else circleView.setOptionStats(35);
        } else { //答题模式
            if (question.isVisited()) {
                circleView.setOptionStats(36);
            } else {
                circleView.setOptionStats(32);
            }
        }
    }
    //设置题目并生成选题面板
    public void setQuestions(List<QuizQuestion> questions, boolean reviewMode) {
        if (pagePositions == null || questions == null) {
            return;
        }
        this.questions = questions;
        this.reviewMode = reviewMode;
        int count = questions.size();
        int finished = 0;
        // Makes one circle per mapped question index, so the grid's size comes from the page
        // items; questions.size() only feeds the total in the count text.
        for (int i = 0; i < pagePositions.size(); i++) {
            GridLayout.LayoutParams params;
            // Circles sit five to a row, at row i / 5 and column i % 5. Columns 1 and 3 get weight
            // 1.0, so they absorb spare width between the fixed columns 0, 2 and 4; for example, i
            // = 7 lands at row 1, column 2, with no weight.
            if (i % 5 == 0 || i % 5 == 2 || i % 5 == 4) {
                params = new GridLayout.LayoutParams(GridLayout.spec(i / 5), GridLayout.spec(i % 5));
            } else {
                params = new GridLayout.LayoutParams(GridLayout.spec(i / 5), GridLayout.spec(i % 5, 1.0f));
            }
            params.setGravity(7);
            View item = LayoutInflater.from(context).inflate(R.layout.layout_apq_option_circle_view, null);
            OptionCircleView circleView = (OptionCircleView) item.findViewById(R.id.apq_option_circle_view);
            QuizQuestion question = questions.get(i);
            circleView.setText("" + question.getSequence());
            updateOptionState(circleView, question);
            if (question.isVisited()) finished++;
            // The tag carries the question index so that the shared click handler can look the
            // question up; the listener again receives its sequence value.
            circleView.setTag(i);
            circleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (listener != null) {
                        int wordPos = QuestionPanel.this.questions.get(pos).getSequence();
                        listener.onOptionSelected(wordPos);
                    }
                }
            });
            selectContainer.addView(item, params);
        }
        String text = "已完成 " + finished + " 题，共 " + count + " 题";
        countText.setText(text);
    }

    private void setCurrentPage(int pos) {
        if (questionPager != null) {
            // Any jump to a page also returns the panel to question-page mode.
            questionPager.setCurrentItem(pos);
            switchMode(33);
        }
    }

    /**
     * 更新题目栏序号
     */
    private void updatePageIndicator(int index) {
        if (pagePositions == null) {
            return;
        }
        // Shows a one-based position over the number of mapped questions; for example, index 4 of
        // 12 reads 5/12.
        int size = pagePositions.size();
        positionText.setText((index + 1) + "/" + size);
    }

    public void goToQuestion(int questionId) {
        // SparseIntArray.get returns 0 for an unmapped index, so an unknown question id lands on
        // the first page while the indicator still shows the id plus one.
        int index = pagePositions.get(questionId);
        setCurrentPage(index);
        updatePageIndicator(questionId);
    }

    public final View getQuestion() {
        return positionText;
    }

    //33: 显示题目页, 34: 显示选题面板
    private void switchMode(int mode) {
        // Values other than 33 and 34 leave the views unchanged.
        switch (mode) {
            case 33:
                positionText.setActivated(false);
                questionPager.setVisibility(View.VISIBLE);
                selectLayout.setVisibility(View.GONE);
                break;
            case 34:
                positionText.setActivated(true);
                questionPager.setVisibility(View.GONE);
                selectLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    //适配器类
    class QuestionPagerAdapter extends PagerAdapter {
        private ArrayList<QuestionItem> pages = new ArrayList<>();
        public QuestionPagerAdapter(ArrayList<QuestionItem> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the QuestionItem itself as the page key and attaches its root view through
            // the pager's addPageView; an out-of-range or null entry yields a null key and adds no
            // view.
            QuestionItem view = null;
            if (position >= pages.size()) {
                view = null;
            } else {
                view = pages.get(position);
                if (view == null) {
                    view = null;
                } else{
                    ((AdaptableViewPager) container).addPageView(view.getRootView(), position);
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches only the root view; the QuestionItem stays in the list, so it is reused
            // when the page is instantiated again.
            if (position < pages.size()) {
                QuestionItem quesitem = pages.get(position);
                if (quesitem != null) {
                    container.removeView(quesitem.getRootView());
                }
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches the key from instantiateItem to its root view; a null key never matches.
            QuestionItem page = (QuestionItem)object;
            if (page == null) {
                return false;
            }
            return page != null && view == page.getRootView();
        }
    }

    /**
     * onWordSelected and onOptionSelected receive a question's sequence value; onPanelToggled
     * fires after each switch between pages and grid.
     */
    public interface QuestionPanelListener {
        void onPanelToggled();
        void onWordSelected(int questionId);
        void onOptionSelected(int questionId);
    }

    public void setListener(QuestionPanelListener listener) {
        this.listener = listener;
    }

}
