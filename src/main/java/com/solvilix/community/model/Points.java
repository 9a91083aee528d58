package com.solvilix.community.model;

import com.solvilix.model.Model;

/**
 * A user's points and the sun, moon and star levels they make.
 */
public class Points extends Model {
    public String points;
    public Levels levels;

    public static class Levels extends Model {
        public String sun;
        public String moon;
        public String star;
    }
}
