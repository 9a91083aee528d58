/*
 * Schools matching a search: the match total, then each school's id (a string here) and name.
 */
package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * Schools that match a search.
 */
public class SchoolPageV2 extends Model {

    public int total;
    public List<School> objects;

    public static class School extends Model {
        public String id;
        public String name;
    }
}
