package com.solvilix.biz.exam.assistant.main.common.writing;

import com.solvilix.base.http.Model;

/**
 * What the writing and translation screens pass each other (as JSON in the "exam_meta" extra):
 * the section, its title, the time allowed in seconds and the spoken tip's audio key.
 */
public class WritingExamMetadata extends Model {
    public String bookId;
    public String sectionId;
    public String title;
    public int countdown;
    public String tipAudioKey;
}
