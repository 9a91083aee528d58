/*
 * Public-field Model record holding two numeric ids, a mid string, user names, four text parts
 * (first, annotation, translation, last), a version number, and like and unlike counts.
 */
package com.solvilix.commons.reader.model;

import com.solvilix.model.Model;

public class Example extends Model {

    public long id;
    public long userid;
    public String mid;
    public String username;
    public String nickname;
    public String first;
    public String annotation;
    public String translation;
    public String last;
    public int version;
    public int likes;
    public int unlikes;

}
