/*
 * Drives the study-room guide on one page whose parts are shown or hidden by step. Step 0 lists
 * the levels, 1 lists grade groups and then a group's grades, 2 takes a school name with
 * suggestions, and 3 is the done step. Each show…Step method sets the step. A list tap records the
 * choice and, except when a grade group is picked, calls nextStep at once; steps 2 and 3 advance
 * through the next button. On a submit result the page either opens the study-room home and
 * closes, or just drops the progress indicator.
 */
package com.solvilix.biz.studyroom.guide.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.studyroom.guide.presenter.StudyRoomGuideActions;
import com.solvilix.biz.studyroom.guide.view.StudyRoomGuideView;
import com.solvilix.biz.studyroom.home.activity.StudyRoomHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The guide's steps share one page: a title, a list of choices (levels, then grade groups and
 * their grades), a school box with suggestions, and the next button. Choosing in a list moves on
 * by itself; the school step and the done step use the button.
 */
public class StudyRoomGuideViewImpl extends SBMvpView<StudyRoomGuideActions> implements StudyRoomGuideView {

    private final TextView titleView;
    private final ListView choiceList;
    private final AutoCompleteTextView schoolInput;
    private final TextView nextButton;
    private final View content;
    private final AutoCompleteAdapter schoolAdapter;
    /**
     * Backing list of choiceAdapter; setChoices refills it in place so the adapter sees the new
     * items.
     */
    private final List<String> choices = new ArrayList<>();
    private final ArrayAdapter<String> choiceAdapter;
    /**
     * Current step, -1 until the first show…Step call; list taps and the next button branch on it.
     */
    private int step = -1;
    /** In the grade step: -1 while the grade groups are listed, else the group whose grades show. */
    private int gradeGroup = -1;

    public StudyRoomGuideViewImpl(Activity activity) {
        super(activity);
        content = activity.findViewById(R.id.layout_studyroom_guide_content);
        titleView = (TextView) activity.findViewById(R.id.tv_studyroom_guide_title);
        choiceList = (ListView) activity.findViewById(R.id.list_studyroom_guide_choices);
        schoolInput = (AutoCompleteTextView) activity.findViewById(R.id.edit_studyroom_guide_school);
        nextButton = (TextView) activity.findViewById(R.id.tv_studyroom_guide_next);

        choiceAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, choices);
        choiceList.setAdapter(choiceAdapter);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onChoice(position);
            }
        });

        schoolAdapter = new AutoCompleteAdapter(activity);
        schoolInput.setAdapter(schoolAdapter);
        // Suggestions may open after one typed character.
        schoolInput.setThreshold(1);
        schoolInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Every edit, even a blank one, is reported as the chosen school, so typed text
                // counts without picking a suggestion.
                getModel().selectSchool(text);
                // No search runs while a suggestion is being filled in, since that text came from
                // the list, and none runs for blank text.
                if (schoolInput.isPerformingCompletion() || text.trim().isEmpty()) {
                    return;
                }
                getModel().searchSchools(text.trim());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the school step a blank box shows a message and stays put; on the done step
                // the button always goes on.
                if (step == 2 && schoolInput.getText().toString().trim().isEmpty()) {
                    showToast(getActivity().getString(R.string.biz_text_studyroom_guide_school_empty));
                    return;
                }
                getModel().nextStep();
            }
        });
    }

    @Override
    protected int getIndicatorId() {
        return R.id.indicator_wrapper;
    }

    private void onChoice(int position) {
        if (step == 0) {
            // The position is the level id: tapping the third level sends 2.
            getModel().setLevelId(position);
            getModel().nextStep();
        } else if (step == 1) {
            // This step takes two taps: the first picks a group and relists its grades, the second
            // picks a grade and moves on. Taps in steps 2 and 3 are ignored.
            if (gradeGroup == -1) {
                gradeGroup = position;
                StudyRoomGuideActions.GradeChoices gradeChoices = getModel().getChoices(position);
                setChoices(gradeChoices.items);
            } else {
                getModel().selectItem(position);
                getModel().nextStep();
            }
        }
    }

    private void setChoices(List<String> items) {
        choices.clear();
        // A null list just empties the choices.
        if (items != null) {
            choices.addAll(items);
        }
        choiceAdapter.notifyDataSetChanged();
    }

    private void showStep(int index, int titleRes, boolean animate) {
        step = index;
        titleView.setText(titleRes);
        // For example, step 3 leaves only the title and the button, while steps 0 and 1 hide the
        // button.
        choiceList.setVisibility(index <= 1 ? View.VISIBLE : View.GONE);
        schoolInput.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(index >= 2 ? View.VISIBLE : View.GONE);
        // The fade runs only when asked and when the layout has the content view.
        if (animate && content != null) {
            content.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        }
    }

    @Override
    public void showLevelStep(boolean animate) {
        getModel().clearLevelId();
        showStep(0, R.string.biz_text_studyroom_guide_level_title, animate);
        setChoices(Arrays.asList(getActivity().getResources()
                .getStringArray(com.solvilix.R.array.biz_studyroom_guide_levels)));
    }

    @Override
    public void showGradeStep(boolean animate) {
        getModel().clearSelection();
        // Reset so coming back to this step starts at the groups, not inside the last one.
        gradeGroup = -1;
        showStep(1, R.string.biz_text_studyroom_guide_grade_title, animate);
        setChoices(getModel().getGradeNames());
    }

    @Override
    public void showSchoolStep(boolean animate) {
        showStep(2, R.string.biz_text_studyroom_guide_school_title, animate);
        nextButton.setText(R.string.biz_text_studyroom_guide_next);
    }

    @Override
    public void showDoneStep(boolean animate) {
        showStep(3, R.string.biz_text_studyroom_guide_done_title, animate);
        nextButton.setText(R.string.biz_text_studyroom_guide_enter);
    }

    @Override
    public void showSchools(List<String> names) {
        schoolAdapter.replaceItems(names);
        // The dropdown opens only for a non-empty result while the box still has focus.
        if (!names.isEmpty() && schoolInput.hasFocus()) {
            schoolInput.showDropDown();
        }
    }

    @Override
    public void showSubmitting() {
        showProgress();
    }

    @Override
    public void onSubmitSuccess() {
        dismissProgress();
        // The guide finishes after starting home, so back does not return to it.
        getActivity().startActivity(new Intent(getActivity(), StudyRoomHomeActivity.class));
        getActivity().finish();
    }

    @Override
    public void onSubmitError() {
        // Only the progress is dismissed; the page stays where it was.
        dismissProgress();
    }
}
