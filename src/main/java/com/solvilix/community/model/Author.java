/*
 * Public fields for a user's avatar, numeric id, nickname and username.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class Author extends Model {
    public String avatar;
    public long id;
    public String nickname;
    public String username;
}
