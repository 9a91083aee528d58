package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 精度结果和原文试题的集合类
 */
public class IntensiveReadingAnlsWrapper {

    /**
     * These three objects stay null until their setters are called.
     */
    private TestInfo testInfo;
    private UserAnswers userAnswers;
    private ArticleContent articleContent;
    /**
     * The lists start empty rather than null. The setters store whatever list is passed, including
     * null, and the getters return that live list.
     */
    private List<Quiz> quizList = new ArrayList<>();
    private List<LanguagePoint> languagePointList = new ArrayList<>();


    /**
     * Get {@link TestInfo}
     */
    public TestInfo getTestInfo() {
        return testInfo;
    }

    /**
     * Set {@link TestInfo}
     */
    public void setTestInfo(TestInfo testInfo) {
        this.testInfo = testInfo;
    }

    /**
     * Get {@link UserAnswers}
     */
    public UserAnswers getUserAnswers() {
        return userAnswers;
    }

    /**
     * Set {@link UserAnswers}
     */
    public void setUserAnswers(UserAnswers userAnswers) {
        this.userAnswers = userAnswers;
    }

    /**
     * Get {@link ArticleContent}
     */
    public ArticleContent getArticleContent() {
        return articleContent;
    }

    /**
     * Set {@link ArticleContent}
     */
    public void setArticleContent(ArticleContent articleContent) {
        this.articleContent = articleContent;
    }

    /**
     * Get test quizes
     */
    public List<Quiz> getQuizList() {
        return quizList;
    }

    /**
     * Set test quiz
     */
    public void setQuizList(List<Quiz> quizList) {
        this.quizList = quizList;
    }

    /**
     * Get language point list.
     */
    public List<LanguagePoint> getLanguagePointList() {
        return languagePointList;
    }

    /**
     * Set language point list.
     */
    public void setLanguagePointList(List<LanguagePoint> languagePointList) {
        this.languagePointList = languagePointList;
    }
}
