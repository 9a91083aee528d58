package com.solvilix.biz.exam.assistant.main.common.selection;

import com.solvilix.base.http.Model;

/**
 * What the exam screens pass each other (as JSON in an extra): the book, exam and part, the
 * part's type (1 listening, 2 reading) and the sibling-app books for review.
 */
public class ExamMetadata extends Model {
    public String bookId;
    public String examId;
    public String examTitle;
    public String examPartId;
    public int examPartType;
    public String userExamPartId;
    public String exBookListen;
    public String exBookRead;
}
