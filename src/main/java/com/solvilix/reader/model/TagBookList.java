/*
 * Books listed for one tag, with the total count.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class TagBookList extends Model {

    public List<Book> books;

    public int total;

    public String tag;

}
