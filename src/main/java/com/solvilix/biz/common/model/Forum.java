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
    /** The newer API names the forum by title and slug, with its icon under icon. */
    public String title;
    public String slug;
    public String icon;
    public int numThreads;
}
