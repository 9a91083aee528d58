/*
 * A page of book category entries with the total count.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class BookCategory extends Model {
    public int total;
    public List<BookCategoryDetail> objects;
}
