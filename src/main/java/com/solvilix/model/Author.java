/*
 * Author data: an id plus nickname, avatar and username.
 */
package com.solvilix.model;

public class Author extends Model {
    public long id;
    public String nickname, avatar, username;
}
