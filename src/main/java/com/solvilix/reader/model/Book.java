package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

/**
 * Plain book record; status and price are kept as raw integers.
 */
public class Book extends Model {

    public long id;

    public String date;

    public String author;

    public String nameCn;

    public String coverUrl;

    public String url;

    public int status;

    public int price;

}
