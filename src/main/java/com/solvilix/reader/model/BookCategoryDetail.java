/*
 * One category entry: id, Chinese name and description, author, grade info and cover.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

public class BookCategoryDetail extends Model{

    public long id;

    public String nameCn;

    public String descriptionCn;

    public String author;

    public String gradeInfo;

    public String coverUrl;

}
