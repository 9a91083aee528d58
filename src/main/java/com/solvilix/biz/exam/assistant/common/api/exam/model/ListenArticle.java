package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

import java.util.List;

/** A listening passage: its text and audio. */
public class ListenArticle extends Model {
    public int id;
    public String articleContent;
    public String audioKey;
    public List<String> audioAddresses;
}
