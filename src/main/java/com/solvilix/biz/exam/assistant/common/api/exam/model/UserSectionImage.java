package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

/** A photo of the user's written answer to a section. */
public class UserSectionImage extends Model {
    public String id;
}
