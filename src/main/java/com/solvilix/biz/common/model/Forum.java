package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A forum.
 */
public class Forum extends Model {

    public long id;
    public String name;
    public String description;
    public String iconUrl;
    public int numThreads;
}
