package com.solvilix.api.ask.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * One page of the comments under an answer; total is the count over all pages.
 */
public class AskAnswerCommentPage extends Model {
    public int total;
    public List<AskAnswerComment> objects;
}
