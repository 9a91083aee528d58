package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

/** A section in a list of sections. */
public class SectionBrief extends Model {
    public String id;
    public String name;
}
