package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

import java.util.List;

/** A prize offered for an exam part: its text and pictures. */
public class Award extends Model {
    public String id;
    public String description;
    public List<String> imageUrls;
}
