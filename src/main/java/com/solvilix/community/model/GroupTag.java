/*
 * A group tag, which holds nothing but its name as a string.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class GroupTag extends Model {
    public String name;
}
