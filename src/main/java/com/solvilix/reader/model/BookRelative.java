package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

/**
 * A book shown under "related books" on a book's detail page.
 */
public class BookRelative extends Model {

    private long id;
    private String nameCn;
    private String coverUrl;

    public long getId() {
        return id;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
