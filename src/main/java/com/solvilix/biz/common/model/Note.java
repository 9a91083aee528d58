package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A note on a word and the nickname of its author.
 */
public class Note extends Model {

    public long id;
    public String content;
    public String nickname;
}
