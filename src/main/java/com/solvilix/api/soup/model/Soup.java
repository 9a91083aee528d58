package com.solvilix.api.soup.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * A piece of soup content: its images and the page it links to.
 */
public class Soup extends Model {
    public String url;
    public List<String> imgUrls;
}
