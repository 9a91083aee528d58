package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

/** The exam book of the assistant. */
public class BookInfo extends Model {
    public String id;
    public String name;
    public String coverUrl;
    public String description;
}
