/*
 * Drives the four-step profile guide, whose steps 0 to 3 show the level, grade, school and done
 * views. loadInitialData fetches the study levels and the current profile together, builds the
 * grade groups and shows step 0. nextStep and goBack move through showStep, and nextStep on step 3
 * submits. The view records choices in fields through the StudyRoomGuideActions methods, and
 * submitProfile sends them in one save call.
 */
package com.solvilix.biz.studyroom.guide.presenter.impl;

import com.solvilix.R;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.toast.ToastUtils;
import com.solvilix.biz.common.model.SchoolPageV2;
import com.solvilix.biz.common.model.StudyLevel;
import com.solvilix.biz.common.model.StudyLevelGrade;
import com.solvilix.biz.common.model.StudyLevelItem;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.guide.api.StudyRoomGuideApi;
import com.solvilix.biz.studyroom.guide.presenter.StudyRoomGuideActions;
import com.solvilix.biz.studyroom.guide.presenter.StudyRoomGuidePresenter;
import com.solvilix.biz.studyroom.guide.view.StudyRoomGuideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Description: 自习室模块-指引页
 */
public class StudyRoomGuidePresenterImpl extends SBMvpGenericPresenter<StudyRoomGuideApi, StudyRoomGuideView>
        implements StudyRoomGuidePresenter, StudyRoomGuideActions {

    private StudyRoomGuideView view;
    /**
     * Only the school search subscription is kept here, so a new search can cancel the previous
     * one; other requests go through addSubscription.
     */
    private Subscription subscription = null;
    private StudyRoomProfile profile;
    /**
     * After loading, this holds the level's grade groups followed by one extra group of degrees,
     * so the last index means graduate.
     */
    private List<StudyLevelGrade> grades = new ArrayList<>();
    /**
     * Current step, 0 to 3; goBack and nextStep switch on it.
     */
    private int step;
    /**
     * Index of the group last passed to getChoices; selectItem takes its items from this group.
     */
    private int gradeIndex = 0;

    /**
     * Selections stay null until set, and null values go into the save call unchanged.
     */
    private Integer levelId = null;
    private Integer degreeId = null;
    private Integer itemId = null;
    private Boolean isLastGrade = null;
    private String schoolId = null;
    private String schoolQuery = null;

    /**
     * Maps each trimmed school name to its school from every search so far; entries are only
     * added, so a name from an earlier search still resolves.
     */
    private HashMap<String, SchoolPageV2.School> schoolMap = new HashMap<>();

    @Override
    protected void onStart() {
        view = getView(StudyRoomGuideView.class);
        view.setModel(this);
    }

    @Override
    protected void onDestroy() {
        view = null;

        // Cancels a school search that is still running, so its result cannot call the view after
        // the view reference is cleared.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void loadInitialData() {
        // Resetting step first means a retry restarts the guide from step 0.
        step = 0;
        // The failure handler reruns this whole load, so a retry refetches both the levels and the
        // profile.
        view.setOnHandleFailureListener(new SBMvpViewContract.FailureHandler() {
            @Override
            public void onHandleFailure() {
                loadInitialData();
            }
        });
        view.showLoading();
        // zip waits for both requests and emits one pair; if either request fails, the failure
        // path shows a toast and the error state.
        addSubscription(Observable
                .zip(getModel().getStudyLevels(), getModel().getProfile(), new Func2<StudyLevel, StudyRoomProfile, GuideLevelProfile>() {
                    @Override
                    public GuideLevelProfile call(StudyLevel level, StudyRoomProfile profile) {
                        GuideLevelProfile data = new GuideLevelProfile();
                        data.studyLevel = level;
                        data.profile = profile;
                        return data;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<GuideLevelProfile>() {
                    @Override
                    public void onSuccess(GuideLevelProfile guideLevelProfile) {
                        applyLevelData(guideLevelProfile);
                    }

                    public void applyLevelData(GuideLevelProfile guideLevelProfile) {
                        StudyLevel studyLevel = guideLevelProfile.studyLevel;
                        profile = guideLevelProfile.profile;
                        // Clearing first keeps a retry from adding the groups twice.
                        grades.clear();

                        for (StudyLevelGrade grade : studyLevel.grades) {
                            grades.add(grade);
                        }

                        // The extra group sinal takes the degrees as its items and the graduated
                        // string as its name. For example, three grade groups give a list of four,
                        // with the degrees at index 3.
                        StudyLevelGrade sinal = new StudyLevelGrade();
                        sinal.grades = studyLevel.degrees;
                        sinal.name = AppContextHolder.getContext().getResources()
                                    .getString(R.string.biz_text_studyroom_guide_study_level_graduated);
                        grades.add(sinal);

                        view.showContent();
                        showStep(0, true);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showRespException(error);
                        view.showError();
                    }
                }));
    }

    /**
     * Steps 1 to 3 move back one step without animation and report the press as handled; step 0
     * returns false so the caller handles it.
     */
    @Override
    public boolean goBack() {
        boolean prevented = false;
        switch (step) {
            case 1:
                showStep(0, false);
                prevented = true;
                break;
            case 2:
                showStep(1, false);
                prevented = true;
                break;
            case 3:
                showStep(2, false);
                prevented = true;
                break;
        }
        return prevented;
    }

    @Override
    public StudyRoomProfile getProfile() {
        return profile;
    }

    /**
     * Steps 0 to 2 advance one step with animation; on step 3 the choices are submitted and the
     * step stays 3.
     */
    @Override
    public void nextStep() {
        switch (step) {
            case 0:
                showStep(1, true);
                break;
            case 1:
                showStep(2, true);
                break;
            case 2:
                showStep(3, true);
                break;
            case 3:
                submitProfile();
                break;
        }
    }

    /**
     * Updates the view first and then records the index; an index outside 0 to 3 changes no view
     * but is still stored as the step.
     */
    private void showStep(int index, boolean animate) {
        switch (index) {
            case 0:
                view.showLevelStep(animate);
                break;
            case 1:
                view.showGradeStep(animate);
                break;
            case 2:
                view.showSchoolStep(animate);
                break;
            case 3:
                view.showDoneStep(animate);
                break;
        }
        step = index;
    }

    /**
     * The index passed is stored directly as levelId and sent unchanged in the save call.
     */
    @Override
    public void setLevelId(int index) {
        levelId = index;
    }

    @Override
    public void clearLevelId() {
        levelId = null;
    }

    @Override
    public List<String> getGradeNames() {
        List<String> gradeNames = new ArrayList<>();
        for (StudyLevelGrade grade : grades) {
            gradeNames.add(grade.name);
        }
        return gradeNames;
    }

    /**
     * Also stores index in gradeIndex. For example, with four groups getChoices(3) sets lastItem
     * to true and lists the degree names.
     */
    @Override
    public GradeChoices getChoices(int index) {
        GradeChoices choices = new GradeChoices();
        choices.lastItem = index == grades.size() - 1;
        choices.items = new ArrayList<>();
        for (StudyLevelItem item : grades.get(index).grades) {
            choices.items.add(item.name);
        }
        this.gradeIndex = index;
        return choices;
    }

    /**
     * Uses the group from the last getChoices call, so index must lie within that group's items.
     * After it runs, exactly one of degreeId and itemId is set.
     */
    @Override
    public void selectItem(int index) {
        StudyLevelGrade grade = grades.get(gradeIndex);
        // the last grade group holds the degrees of graduates
        boolean lastGrade = gradeIndex == grades.size() - 1;
        StudyLevelItem item = grade.grades.get(index);
        this.isLastGrade = lastGrade;
        if (lastGrade) {
            this.degreeId = item.id;
            this.itemId = null;
        } else {
            this.degreeId = null;
            this.itemId = item.id;
        }
    }

    @Override
    public void clearSelection() {
        isLastGrade = null;
        degreeId = null;
        itemId = null;
    }

    /**
     * Each new search unsubscribes the previous one, so only the latest query's results reach the
     * view.
     */
    @Override
    public void searchSchools(String schoolName) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = getModel().searchSchools(schoolName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<SchoolPageV2>() {
                    @Override
                    public void onSuccess(SchoolPageV2 data) {
                        showSchools(data);
                    }

                    public void showSchools(SchoolPageV2 page) {
                        List<String> names = new ArrayList<String>();
                        if (page.objects != null) {
                            for (SchoolPageV2.School school : page.objects) {
                                names.add(school.name.trim());
                                // Names are trimmed for both display and map key; when two schools
                                // share a trimmed name, the later one replaces the earlier in the
                                // map.
                                schoolMap.put(school.name.trim(), school);
                            }
                        }
                        view.showSchools(names);
                    }
                });
    }

    /**
     * Stores the raw name for saving but looks up the trimmed name to match the trimmed map keys;
     * a name with no match gets no id from the map.
     */
    @Override
    public void selectSchool(String schoolName) {
        this.schoolQuery = schoolName;
        SchoolPageV2.School school = schoolMap.get(schoolName.trim());
        if (school != null) {
            this.schoolId = school.id;
        } else {
            this.schoolId = "";
        }
    }

    /**
     * Sends the level, graduate flag, grade item, degree, school name and school id in one call.
     * On failure it shows a toast and calls onSubmitError, and the step stays 3 so nextStep
     * submits again.
     */
    private void submitProfile() {
        view.showSubmitting();
        addSubscription(getModel()
                .saveProfile(levelId, isLastGrade, itemId, degreeId, schoolQuery, schoolId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<StudyRoomProfile>() {
                    @Override
                    public void onSuccess(StudyRoomProfile profile) {
                        onProfileSaved(profile);
                    }

                    public void onProfileSaved(StudyRoomProfile data) {
                        view.onSubmitSuccess();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showRespException(error);
                        view.onSubmitError();
                    }
                }));
    }

    /**
     * Holds the zipped study levels and profile together for the load callback.
     */
    class GuideLevelProfile {
        StudyLevel studyLevel;
        StudyRoomProfile profile;
    }
}
