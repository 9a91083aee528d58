/*
 * Server model of a sentence book: numeric id, title, description and big cover URL, plus a nested
 * UserInfo that carries the user's isFinished flag.
 */
package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

public class TrainingSentenceBookInfo extends Model {
    public long id;
    public String title;
    public String description;
    public String bigCoverUrl;
    public UserInfo userInfo;

    public static class UserInfo extends Model {
        public boolean isFinished;
    }
}
