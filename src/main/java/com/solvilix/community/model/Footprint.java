/*
 * A page of articles, as the articles list plus the ipp and total fields. Article is a non-static
 * inner class carrying content, counts, status and a share link.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

public class Footprint extends Model {

    public class Article extends Model {
        public String content;
        public boolean favored;
        public long id;
        public int numComments;
        public int numFavor;
        public String publishDate;
        public String shareUrl;
        public int status;
        public String summary;
        public String title;
    }

    public List<Article> articles;
    public int ipp;
    public int total;
}
