package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * One part of an exam (partType 1 listening, 2 reading, 3 writing, 4 translation), with its audio
 * and the user's state in it.
 */
public class ExamPart extends Model {
    public String id;
    public String name;
    public int partType;
    public boolean hasMock;
    public String audioKey;
    public List<String> audioUrls;
    public String tipAudioKey;
    public List<String> tipAudioUrls;
    public UserExamPart userExampart;
}
