package com.solvilix.api.ask.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * One page of answers; total is the count over all pages.
 */
public class AskAnswerPage extends Model {
    public int total;
    public List<AskAnswer> objects;
}
