package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

/**
 * A page of the users who liked a check-in, and how many there are in all.
 */
public class CheckinFavors extends Model {
    public int total;
    public List<Favor> favors;

    public static class Favor extends Model {
        public Author user;
        public String date;
    }
}
