/*
 * Actions the guide view may call on its model, and the guide presenter implements them. They read
 * grade groups and their choices, set or clear the level, grade and school, search schools and
 * advance steps.
 */
package com.solvilix.biz.studyroom.guide.presenter;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;

import java.util.List;

public interface StudyRoomGuideActions extends ViewModel {


    /**
     * 取消选择
     */
    void clearSelection();

    /**
     * 获取年级
     */
    List<String> getGradeNames();

    /**
     * 获取选项
     */
    GradeChoices getChoices(int index);

    /**
     * 取消学段
     */
    void clearLevelId();

    /**
     * 选择学段
     */
    void setLevelId(int index);


    /**
     * 搜索学校
     */
    void searchSchools(String schoolName);

    /**
     * 选择学校
     */
    void selectSchool(String schoolName);

    /**
     * 选择年级
     */
    void selectItem(int index);


    /**
     * 下一步
     */
    void nextStep();


    /**
     * 获取当前个人资料
     */
    StudyRoomProfile getProfile();

    /**
     * lastItem is true for the final group, which in the presenter holds the graduates' degrees.
     */
    class GradeChoices {
        public List<String> items;
        public boolean lastItem;
    }
}
