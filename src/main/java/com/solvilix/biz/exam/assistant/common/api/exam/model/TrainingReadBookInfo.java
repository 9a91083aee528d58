/*
 * Server model of a reading book: numeric id, nameCn, descriptionCn and cover URL.
 */
package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

public class TrainingReadBookInfo extends Model {
    public long id;
    public String nameCn;
    public String descriptionCn;
    public String coverUrl;
}
