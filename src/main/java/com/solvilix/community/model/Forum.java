/*
 * Forum fields: text, id, ordering, slug, and long post and thread counts.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class Forum extends Model {
    public String description;
    public long id;
    public String ordering;
    public long posts;
    public String slug;
    public long threads;
    public String title;
}
