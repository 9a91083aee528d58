package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of short-message threads.
 */
public class ShortMessagePage extends Model {

    public int total;
    public int ipp;
    public List<Message> messages;
}
