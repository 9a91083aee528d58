package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * One exam of a training book with its sections: section, userSectionArticles, articleTitles and
 * articleIds share their indexes.
 */
public class TrainingExamInfo extends Model {
    public String projectId;
    public String bookId;
    public String examName;
    public boolean needHighLight;
    public List<String> section;
    public List<TrainingExam> userSectionArticles;
    public List<String> articleTitles;
    public List<String> articleIds;
}
