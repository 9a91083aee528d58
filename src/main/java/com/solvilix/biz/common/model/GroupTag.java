/*
 * A group tag as the server sends it: id and name.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A group tag.
 */
public class GroupTag extends Model {

    public long id;
    public String name;
}
