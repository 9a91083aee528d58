package com.solvilix.model;

/**
 * A recommended app: identifier is its package name, rateUrl its download page.
 */
public class App extends Model {
    public String identifier;
    public String title;
    public String description;
    public String imageUrl;
    public String rateUrl;
}
