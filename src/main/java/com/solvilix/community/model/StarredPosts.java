/*
 * A list of TopicThread entries, held in the public field objects.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

public class StarredPosts extends Model {
    public List<TopicThread> objects;
}
