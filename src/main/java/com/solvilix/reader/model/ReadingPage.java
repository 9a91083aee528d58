/*
 * Mutable holder with the same parts as QuizPage (test info, user answers, article content and
 * quizzes) plus a list of LanguagePoint items.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

public class ReadingPage {

    private TestInfo testInfo;
    private UserAnswers userAnswers;
    private ArticleContent articleContent;
    private List<Quiz> quizzes = new ArrayList<Quiz>();

    /**
     * Both lists start empty, but the setters store the given list itself, without copying, and
     * accept null, so a getter may then return null.
     */
    private List<LanguagePoint> languagePoints = new ArrayList<LanguagePoint>();

    public TestInfo getTestInfo() {
        return testInfo;
    }

    public void setTestInfo(TestInfo testInfo) {
        this.testInfo = testInfo;
    }

    public UserAnswers getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(UserAnswers userAnswers) {
        this.userAnswers = userAnswers;
    }

    public ArticleContent getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(ArticleContent articleContent) {
        this.articleContent = articleContent;
    }

    public List<Quiz> getQuizzes() {
        return quizzes;
    }

    public void setQuizzes(List<Quiz> quizzes) {
        this.quizzes = quizzes;
    }

    public List<LanguagePoint> getLanguagePoints() {
        return languagePoints;
    }

    public void setLanguagePoints(List<LanguagePoint> languagePoints) {
        this.languagePoints = languagePoints;
    }
}
