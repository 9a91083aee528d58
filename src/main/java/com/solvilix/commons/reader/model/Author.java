/*
 * Public-field Model record for the author of an ArticleReview: a numeric id, name strings and an
 * avatar string.
 */
package com.solvilix.commons.reader.model;

import com.solvilix.model.Model;

public class Author extends Model {

    public long id;
    public String user;
    public String username;
    public String avatar;
    public String nickname;
}
