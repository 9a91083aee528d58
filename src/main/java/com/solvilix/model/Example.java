/*
 * Data holder with public fields only: user identity, text pieces, translation, annotation, like
 * and unlike counts, a version and an id.
 */
package com.solvilix.model;

public class Example extends Model
{
    public int userid;
    public String nickname;
    public String translation;
    public String annotation;
    public String first;
    public String last;
    public String mid;
    public int likes;
    public int unlikes;
    public String username;
    public int version;
    public int id;
}
