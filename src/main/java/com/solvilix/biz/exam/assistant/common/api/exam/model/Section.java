package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

import java.util.List;

/** One section of an exam part; userSection is null until the user has answered it. */
public class Section extends Model {
    public String id;
    public String name;
    public String audioKey;
    public List<String> audioUrls;
    /** Written parts: the model answer and the full score of the section. */
    public String modelEssay;
    public float totalScore;
    public UserSection userSection;

    public static class UserSection extends Model {
        public String id;
        public float score;
    }
}
