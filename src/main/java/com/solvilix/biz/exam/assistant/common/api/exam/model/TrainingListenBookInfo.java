/*
 * Server model of a listening book: numeric id, title, introduction and big cover URL.
 */
package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

public class TrainingListenBookInfo extends Model {
    public long id;
    public String title;
    public String introduction;
    public String bigCoverUrl;
}
