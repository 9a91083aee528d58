/*
 * Mutable holder for one page's test info, user answers, article content and list of Quiz items.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

public class QuizPage {

    private TestInfo testInfo;
    private UserAnswers userAnswers;
    private ArticleContent articleContent;
    /**
     * Starts as an empty list, but setQuizzes stores the given list itself, including null,
     * without copying.
     */
    private List<Quiz> quizzes = new ArrayList<Quiz>();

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
}
