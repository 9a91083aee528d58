/*
 * A name paired with an integer category value.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

public class Category extends Model {

    public String name;

    public int category;

}
