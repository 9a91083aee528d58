/*
 * An award, carrying its image and its title as public strings.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class Award extends Model {
    public String img;
    public String title;
}
